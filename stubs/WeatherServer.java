// Stand-in for the weather server, which can't be had here: java stubs/WeatherServer.java DIR PORT
// GET /PATH?location=L answers DIR/PATH/L.json, any other GET /PATH the file DIR/PATH; 404 when there is none.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class WeatherServer {
    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args[0]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String location = query != null && query.startsWith("location=") ? "/" + query.substring(9) + ".json" : "";
            Path file = dir.resolve("." + exchange.getRequestURI().getPath() + location).normalize();
            byte[] body = file.startsWith(dir) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
