/*
 * Stand-in for the remote email service, for local runs and tests; it is not the real service and
 * sends no email. It accepts a POST at the configured path only with a bearer token, prints the
 * request it received, and answers 200 at /actuator/health.
 *
 * Run: java stubs/EmailServiceStub.java [port] [path]   (defaults: 8090 /email/send)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class EmailServiceStub {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String path = args.length > 1 ? args[1] : "/email/send";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/actuator/health", exchange -> answer(exchange, 200, "{\"status\":\"UP\"}"));
        server.createContext(path, exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().equals(path)) {
                answer(exchange, 404, "{\"error\":\"not found\"}");
            } else if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() == 7) {
                answer(exchange, 401, "{\"error\":\"bearer token required\"}");
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("RECEIVED " + body);
                answer(exchange, 200, "{\"status\":\"SENT\"}");
            }
        });
        server.start();
        System.out.println("Email service stand-in listening on port " + port + ", path " + path);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
