package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * A plain stand-in for the maker's web service, which can't be had: a small HTTP server on
 * 127.0.0.1. For a request to {@code <base>/<Operation>} (any method, any path prefix) it answers
 * the file {@code <Operation>.json} of its data folder as it is, or 404 where there is none (a
 * segment after the operation, such as a code, is passed over), and
 * appends each request (method, path, query, body) to {@code requests.log} in that folder. It holds
 * no answers itself.
 */
public final class StubServer {

    private final HttpServer server;
    private final File dataFolder;

    private StubServer(File dataFolder, int port) throws IOException {
        this.dataFolder = dataFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server answering from {@code dataFolder} on the given port (0: any free port). */
    public static StubServer start(File dataFolder, int port) throws IOException {
        StubServer stubServer = new StubServer(dataFolder, port);
        stubServer.server.start();
        return stubServer;
    }

    /** The base URL that the app's setting points at, e.g. {@code http://127.0.0.1:8080/}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (this) {
            String line = exchange.getRequestMethod() + " " + path + (query == null ? "" : " ?" + query)
                    + " " + body.replace("\n", " ") + "\n";
            Files.write(new File(dataFolder, "requests.log").toPath(), line.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        // The operation is the last path segment that has an answer file, so that a code the app
        // appends after the operation (<base>/GetTeachersList/<code>) still reaches it.
        String[] segments = path.split("/");
        String operation = segments.length == 0 ? "" : segments[segments.length - 1];
        for (int i = segments.length - 1; i >= 0; i--) {
            if (!segments[i].isEmpty() && new File(dataFolder, segments[i] + ".json").isFile()) {
                operation = segments[i];
                break;
            }
        }
        File answer = new File(dataFolder, operation + ".json");
        byte[] bytes;
        int status;
        if (!operation.isEmpty() && answer.isFile()) {
            bytes = Files.readAllBytes(answer.toPath());
            status = 200;
        } else {
            bytes = ("no answer for " + operation).getBytes(StandardCharsets.UTF_8);
            status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** {@code java stubserver.StubServer DATA_FOLDER [PORT]}: serves until stopped. */
    public static void main(String[] args) throws IOException {
        StubServer stubServer = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Stand-in server at " + stubServer.baseUrl() + " answering from " + args[0]);
    }
}
