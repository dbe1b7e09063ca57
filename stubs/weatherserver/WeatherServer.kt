// Stand-in for the weather server, which can't be had here: GET /P?location=L answers DIR/P/L.json,
// another GET /P the file DIR/P, else 404.
package weatherserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

fun main(args: Array<String>) {
    serveWeather(File(args[0]), args[1].toInt())
}

fun serveWeather(dir: File, port: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
    createContext("/") { exchange ->
        val location = exchange.requestURI.query?.removePrefix("location=")?.let { "/$it.json" } ?: ""
        val file = File(dir, exchange.requestURI.path.replace("..", "") + location)
        val body = if (file.isFile) file.readBytes() else ByteArray(0)
        exchange.sendResponseHeaders(if (body.isEmpty()) 404 else 200, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.write(body)
        exchange.close()
    }
    start()
}
