/*
 * Adds HTTP Basic authentication to each request passed through the interceptor chain.
 */
package com.estimote.cloud_plugin.api

import okhttp3.Interceptor
import okhttp3.Response
import okio.ByteString

@Suppress("ConvertSecondaryConstructorToPrimary")
internal class AuthorizationHeaderInterceptor constructor(appId: String, appToken: String) :
    Interceptor {

    /**
     * Computed once in the constructor: UTF-8 bytes of appId, a colon and appToken, then Base64.
     */
    private val authString = ByteString.encodeUtf8("$appId:$appToken").base64()

    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(buildBasicAuthHeader(chain))

    private fun buildBasicAuthHeader(chain: Interceptor.Chain) =
        chain.request().newBuilder()
            .addHeader("Authorization", "Basic $authString")
            .build()
}
