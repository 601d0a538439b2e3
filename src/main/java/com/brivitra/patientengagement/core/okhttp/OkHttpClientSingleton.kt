package com.brivitra.patientengagement.core.okhttp

import okhttp3.OkHttpClient

/**
 * The one OkHttp client the app shares, so all its requests use one connection pool and cache.
 */
object OkHttpClientSingleton {
    private val instance: OkHttpClient by lazy { OkHttpClient() }

    @JvmStatic
    fun getClient(): OkHttpClient = instance
}
