/*
 * ApiClient builds Retrofit service proxies that share one Gson setup and can carry HTTP Basic
 * credentials plus a shared table of extra headers. Callers register headers with addHeader, then
 * call createAuthenticatedService or createService. Each createService call starts a fresh OkHttp
 * builder, attaches the interceptors and rebuilds the shared retrofit from the same
 * Retrofit.Builder. Headers are read from the map at request time, so headers added after a
 * service is created still reach its later calls.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.text.TextUtils
import com.google.gson.GsonBuilder
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {

    /**
     * Read once when the object is initialised, since retrofitBuilder takes it a single time
     * below.
     */
    private var baseUrl =  System.getProperty("api.base.url", "https://api.service.example/v1/")
    private val headers = HashMap<String, String>()
    private var httpBuilder = OkHttpClient.Builder()
    private val gson = GsonBuilder()
        .enableComplexMapKeySerialization()
        .serializeNulls()
        .setPrettyPrinting()
        .setLenient()
        .setVersion(1.0)
        .create()
    private val retrofitBuilder = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(gson))

    private var retrofit = retrofitBuilder.build()

    @JvmStatic
    fun getBaseUrl(): String{
        return baseUrl
    }

    @JvmStatic
    fun getHeaders(): HashMap<String, String>{
        return headers
    }

    @JvmStatic
    fun addHeader(key: String, value: String){
        headers[key] = value
    }

    @JvmStatic
    fun <S> createAuthenticatedService(serviceClass: Class<S>, username: String, password: String): S {
        // Both values must be non-empty: username "a" with password "" falls to the empty token,
        // and then no auth interceptor is added.
        return if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            val authToken: String = Credentials.basic(username, password)
            createService(serviceClass, authToken)
        } else {
            createService(serviceClass, "");
        }
    }

    @JvmStatic
    fun <S> createService(serviceClass: Class<S>, authToken: String?): S {
        // A fresh builder keeps interceptors from earlier calls off this client.
        httpBuilder = OkHttpClient.Builder()

        val logging = HttpLoggingInterceptor()
        // BASIC logs each call's method, URL, status and size, but no headers or bodies, so the
        // Authorization header and the tokens and passwords in bodies stay out of the device log.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC)

        // isEmpty returns true for null, so the !! below only runs on a non-null token.
        if (!TextUtils.isEmpty(authToken)) {
            val interceptor = AuthInterceptor(authToken!!)
            if (!httpBuilder.interceptors().contains(interceptor)) {
                httpBuilder.addInterceptor(interceptor)
            }
        }

        if (!httpBuilder.interceptors().contains(logging)) {
            httpBuilder.addInterceptor(logging)
        }

        httpBuilder.networkInterceptors()
        httpBuilder.connectTimeout(10, TimeUnit.SECONDS)
        httpBuilder.readTimeout(10, TimeUnit.SECONDS)

        // As a network interceptor it runs for every network request, including redirect
        // follow-ups.
        httpBuilder.addNetworkInterceptor(HeaderInterceptor)
        // Services created earlier keep their own Retrofit instance and client.
        retrofitBuilder.client(httpBuilder.build())
        retrofit = retrofitBuilder.build()
        return retrofit.create(serviceClass)
    }

    // Adds every stored header to each request, keeping its method and body
    private val HeaderInterceptor = Interceptor { chain ->

        val originalRequest: Request = chain.request()
        val builder: Request.Builder = originalRequest.newBuilder()

        getHeaders().keys.forEach {
            // header() replaces any value already set under the same name.
            builder.header(it, getHeaders()[it]!!)
        }

        builder.method(originalRequest.method(), originalRequest.body())

        chain.proceed(builder.build())

    }
}
