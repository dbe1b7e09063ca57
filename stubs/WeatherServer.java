// Stand-in for the weather server, which can't be had here. Run: java stubs/WeatherServer.java DIR PORT
// GET /P?location=L answers DIR/P/L.json, any other GET /P the file DIR/P, else 404.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.*;

public class WeatherServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            Path file = Path.of(args[0], exchange.getRequestURI().getPath().replace("..", "")
                + (query == null ? "" : "/" + query.replace("location=", "") + ".json"));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
