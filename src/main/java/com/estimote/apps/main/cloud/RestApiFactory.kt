/*
 * Builds a RestApi on Retrofit, with OkHttp request logging, Gson for bodies and RxJava2 adapters
 * for the Observable and Flowable return types.
 */
package com.estimote.apps.main.cloud

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RestApiFactory() {
    /**
     * The cloud.url system property overrides the default host. Retrofit rejects a base URL
     * without a trailing slash, and the slash lets relative paths such as v3/attachments append to
     * it.
     */
    private val basicUrl = System.getProperty("cloud.url", "https://cloud.estimote.com") + "/"

    /**
     * Each call builds a new client and Retrofit instance.
     */
    fun createRestApiFactory(): RestApi {
        val logging = HttpLoggingInterceptor()
        // Request line and status only, so Cookie/Authorization headers are not logged
        logging.level = HttpLoggingInterceptor.Level.BASIC
        val httpClient = OkHttpClient.Builder()
                .addInterceptor(logging)
                .build()

        return Retrofit.Builder()
                .baseUrl(basicUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RestApi::class.java)
    }
}
