package core.lib.base.net

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

object HttpManager {
    // The system property "server" (http://127.0.0.1:8080, say) takes every request's scheme, host and port.
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request()
        val server = System.getProperty("server")?.toHttpUrl()
        chain.proceed(if (server == null) request else request.newBuilder()
            .url(request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build())
            .build())
    }.build()

    fun client() = client
}
