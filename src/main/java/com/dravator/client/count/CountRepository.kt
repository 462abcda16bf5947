/*
 * Builds the parameter maps for the count endpoints and sends them through two CountApi proxies,
 * one per base URL. Log upload and token info go to the ry client, and SDK init goes to the mk
 * client.
 */
package com.dravator.client.count

import com.dravator.client.count.model.CloudCountBaseResponse
import com.dravator.client.count.model.CloudCountInitResponse

/**
 * 统计数据Repository
 */
class CountRepository {
    
    /**
     * Creating the repository also creates both Retrofit clients if they do not exist yet.
     */
    private val ryService = RetrofitClients.ryApi().create(CountApi::class.java)
    private val mkService = RetrofitClients.mkApi().create(CountApi::class.java)
    
    /**
     * 上报日志
     */
    suspend fun uploadLog(appKey: String?, data: String?): CloudCountBaseResponse<Any?> {
        // A null data is sent as an empty string, but a null appKey stays null in the map.
        val param = mapOf(
            "appKey" to appKey,
            "data" to (data ?: "")
        )
        return ryService.acceptLog(param)
    }

    /**
     * 执行SDK初始化
     */
    suspend fun initSdk(token: String?, deviceId: String?): CloudCountBaseResponse<CloudCountInitResponse> {
        val param = mapOf(
            "token" to token,
            "deviceId" to deviceId
        )
        // The token goes both in the body and in a token header; that header parameter is
        // non-null, so a null token is sent as an empty value.
        return mkService.initSdk(param, token ?: "")
    }

    suspend fun fetchTokenInfo(timeStamp: String?, params: String?): CloudCountBaseResponse<String?> {
        val param = mapOf(
            "timeStamp" to timeStamp,
            "params" to params
        )
        return ryService.getTokenInfo(param)
    }
}
