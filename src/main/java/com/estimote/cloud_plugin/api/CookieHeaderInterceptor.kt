package com.estimote.cloud_plugin.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Authenticates every request with the stored login cookie, sent as it is in the Cookie header.
 */
internal class CookieHeaderInterceptor(private val cookie: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(buildCookieHeader(chain))

    private fun buildCookieHeader(chain: Interceptor.Chain) =
        chain.request().newBuilder()
            .addHeader("Cookie", cookie)
            .build()
}
