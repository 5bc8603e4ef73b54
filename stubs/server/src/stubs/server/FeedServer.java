package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The replacement for the app's servers (a small working replacement, test code only): one JDK
 * HttpServer on 127.0.0.1:80 that answers the app's own URLs, which the tests' hosts file maps to
 * 127.0.0.1. Endpoint groups register their paths with {@link #handle}; DataFeedEndpoints is the
 * hotspot data feed and the connectivity ping.
 * Start: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.server.FeedServer}.
 */
public class FeedServer {

    /** Answers one request: the query or form parameters in, the status and body out. */
    public interface Endpoint {
        Reply answer(Map<String, String> params, HttpExchange exchange) throws Exception;
    }

    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer server;
    public final FeedData data;

    public FeedServer(int port) throws Exception {
        Path root = Paths.get(System.getProperty("feed.root", "stubs/server"));
        data = new FeedData(root.resolve("data"), Paths.get("target", "feed-files"));
        server = HttpServer.create(new InetSocketAddress(System.getProperty("feed.host", "127.0.0.1"), port), 0);
        new DataFeedEndpoints(this);
        new ConnectEndpoints(this);
        new PushRegistrationEndpoints(this);
        new ProviderEndpoints(this, root.resolve("data"));
        new FinderEndpoints(this);
        new PolicyEndpoints(this, root.resolve("data"));
    }

    /** Registers an endpoint for a path (a path prefix, as HttpServer contexts go). */
    public void handle(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            try {
                Reply reply = endpoint.answer(params(exchange), exchange);
                exchange.getResponseHeaders().set("Content-Type", reply.type);
                exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    public FeedServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The query string and, for a POST, the form body, decoded. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            parse(body.toString("UTF-8"), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                params.put(key, value);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        new FeedServer(args.length > 0 ? Integer.parseInt(args[0]) : 80).start();
        System.out.println("Replacement server listening on 127.0.0.1");
    }
}
