/*
 * Appends an Accept header asking for JSON to each request it forwards; it sets no Content-Type
 * header.
 */
package com.estimote.cloud_plugin.api

import okhttp3.Interceptor
import okhttp3.Response

internal class ContentTypeHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(buildHeader(chain))

    private fun buildHeader(chain: Interceptor.Chain) =
        chain.request().newBuilder()
            .addHeader("Accept", "application/json")
            .build()
}
