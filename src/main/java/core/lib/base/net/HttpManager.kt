/*
 * One shared OkHttp client whose interceptor, when the server system property is set, sends each
 * request to that property's scheme, host and port while keeping the request's path.
 */
package core.lib.base.net

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

object HttpManager {
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val url = chain.request().url.newBuilder()
        System.getProperty("server")?.toHttpUrl()?.let { url.scheme(it.scheme).host(it.host).port(it.port) }
        chain.proceed(chain.request().newBuilder().url(url.build()).build())
    }.build()

    fun client() = client
}
