// Stand-in for the app's config server (not available here): a small HTTP server on this machine
// that answers GET /appid with the config JSON, by default stubs/config/appid.json.
package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class ConfigServer {
    private final HttpServer server;
    private volatile String json;

    private ConfigServer(int port, String json) throws IOException {
        this.json = json;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/appid", exchange -> {
            byte[] body = this.json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * Serves json on the port of baseUrl (the app's config_base_url setting).
     */
    public static ConfigServer start(String baseUrl, String json) throws IOException {
        return new ConfigServer(URI.create(baseUrl).getPort(), json);
    }

    public static String defaultJson() throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/config/appid.json")), StandardCharsets.UTF_8);
    }

    public void stop() {
        server.stop(0);
    }
}
