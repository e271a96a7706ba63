// Stand-in for the maker's apps server (www.appsource.example), which cannot be had here.
// It serves the files of a folder by the request's path (404 for any other path) on 127.0.0.1.
// The app reaches it through the JVM's http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
// Run: java stubs/appserver/AppServer.java <port> [folder, default stubs/appserver/www]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AppServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/appserver/www").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> serve(exchange, root));
        server.start();
        System.out.println("AppServer serving " + root + " on 127.0.0.1:" + port);
    }

    static void serve(HttpExchange exchange, Path root) throws IOException {
        // through a proxy the request line holds the absolute URI: only its path counts
        String path = URI.create(exchange.getRequestURI().toString()).getPath();
        Path file = root.resolve("." + path).normalize();
        byte[] body;
        int status;
        if (file.startsWith(root) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            status = 200;
            exchange.getResponseHeaders().set("Content-Type",
                    path.endsWith(".json") ? "application/json" : "image/png");
        } else {
            body = "not found".getBytes();
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
