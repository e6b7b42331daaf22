/*
 * Attaches the token given at construction as the Authorization header to every request that
 * passes through this OkHttp interceptor.
 */
package com.welrotec.intutracksct.Retrofit.api

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val authToken: String) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // Request customization: add request headers
        val requestBuilder = original.newBuilder()
            .addHeader("Authorization", authToken) // Adding Authorization token
        val request = requestBuilder.build()
        return chain.proceed(request)
    }

}
