/*
 * Builds Retrofit service implementations that map JSON with a Gson instance shaped by the given
 * deserializers and return RxJava 2 types. The two factories differ only in the credentials
 * header: one sends Basic auth from an app id and token, the other a fixed cookie. Each builds its
 * own OkHttp client whose interceptors add headers in the order they are passed.
 */
package com.estimote.cloud_plugin.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Interceptors run Accept, then Authorization, then User-Agent, each adding its header to the
 * request it forwards.
 */
fun <T> createRestApi(
    apiClass: Class<T>,
    baseUrl: String,
    appId: String,
    appToken: String,
    sdkInfo: SdkInfo,
    deviceInfo: DeviceInfo,
    vararg deserializers: DeserializerConfig<*>
): T =
    Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(createGson(*deserializers)))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(
            getHttpClient(
                ContentTypeHeaderInterceptor(),
                AuthorizationHeaderInterceptor(appId, appToken),
                UserAgentHeaderInterceptor(sdkInfo, deviceInfo)
            )
        )
        .build()
        .create(apiClass)

/**
 * Same setup as the app-token variant, but the cookie interceptor stands where the Authorization
 * one was.
 */
fun <T> createRestApi(
    apiClass: Class<T>,
    baseUrl: String,
    cookie: String,
    sdkInfo: SdkInfo,
    deviceInfo: DeviceInfo,
    vararg deserializers: DeserializerConfig<*>
): T =
    Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(createGson(*deserializers)))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(
            getHttpClient(
                ContentTypeHeaderInterceptor(),
                CookieHeaderInterceptor(cookie),
                UserAgentHeaderInterceptor(sdkInfo, deviceInfo)
            )
        )
        .build()
        .create(apiClass)

/**
 * A new client is built on every call, so services made by separate calls share no connection pool
 * or settings.
 */
private fun getHttpClient(vararg interceptors: Interceptor): OkHttpClient {
    val builder = OkHttpClient().newBuilder()

    for (interceptor in interceptors) builder.addInterceptor(interceptor)

    return builder.build()
}

private fun createGson(vararg deserializers: DeserializerConfig<*>): Gson {
    val builder = GsonBuilder()

    // Destructures each config into its components; every one becomes a type adapter for its
    // token's type.
    for ((typeToken, jsonDeserializer) in deserializers) {
        // The star-projected deserializer must be cast before registering; the cast is unchecked
        // because generics are erased.
        @Suppress("UNCHECKED_CAST")
        builder.registerTypeAdapter(
            typeToken.type,
            jsonDeserializer as com.google.gson.JsonDeserializer<Any>
        )
    }

    // These settings shape request bodies: nulls are written out, complex map keys become arrays,
    // output is indented.
    builder
        .enableComplexMapKeySerialization()
        .serializeNulls()
        .setPrettyPrinting()

    return builder.create()
}
