/*
 * Declares the Retrofit suspend endpoints for log upload, SDK init and token lookup. The first two
 * send their map as a request body serialized by the converter, while getTokenInfo sends it as
 * form fields. Every reply is parsed into CloudCountBaseResponse.
 */
package com.dravator.client.count

import com.dravator.client.count.model.CloudCountBaseResponse
import com.dravator.client.count.model.CloudCountInitResponse

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * 统计相关的网络接口
 */
interface CountApi {
    
    /**
     * 日志上报接口
     */
    @POST("coinLog/sdk/log/acceptLog")
    suspend fun acceptLog(@Body param: Map<String, String?>): CloudCountBaseResponse<Any?>

    /**
     * 初始化接口
     */
    @POST("coinApi/clapi/sdk/init")
    suspend fun initSdk(@Body param: Map<String, String?>, @Header("token") token: String): CloudCountBaseResponse<CloudCountInitResponse>

    /**
     * Each map entry becomes one form field, and Retrofit rejects a null value in a FieldMap, so
     * both values must be non-null.
     */
    @FormUrlEncoded
    @POST("token/api/token/getTokenInfo")
    suspend fun getTokenInfo(@FieldMap param: Map<String, String?>): CloudCountBaseResponse<String?>
}
