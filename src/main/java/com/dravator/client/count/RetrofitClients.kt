/*
 * Lazily builds two Retrofit instances, one per base URL, and caches them. Both share one
 * OkHttpClient with 30-second connect, read and write timeouts and use a Gson converter. Whichever
 * of ryApi or mkApi runs first creates the shared client, and later calls return the cached
 * objects.
 */
package com.dravator.client.count

import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClients {
    
    private var ryRetrofit: Retrofit? = null
    private var mkRetrofit: Retrofit? = null
    /**
     * Shared by both Retrofit instances, so they use one connection pool and the same timeouts.
     */
    private var httpClient: OkHttpClient? = null

    /**
     * RY API
     */
    @JvmStatic
    fun ryApi(): Retrofit {
        if (ryRetrofit == null) {
            // Retrofit requires a base URL ending in '/'; relative paths such as
            // coinLog/sdk/log/acceptLog are appended to it.
            val builder = Retrofit.Builder()
                .baseUrl("https://ryapi.example/")
                
            // mkApi has the same check, so the client is built once, whichever method runs first.
            if (httpClient == null) {
                 httpClient = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build()
            }
            
            ryRetrofit = builder.client(httpClient!!)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build()
        }
        return ryRetrofit!!
    }

    /**
     * MK API (Init)
     */
    @JvmStatic
    fun mkApi(): Retrofit {
         // Same pattern as ryApi, but with its own base URL and cache field.
         if (mkRetrofit == null) {
            val builder = Retrofit.Builder()
                .baseUrl("https://mkapi.example/")
                
            if (httpClient == null) {
                 httpClient = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build()
            }
            
            mkRetrofit = builder.client(httpClient!!)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build()
        }
        return mkRetrofit!!
    }
}
