// Stand-in for the app's info server, which can't be had here: a small HTTP server on this machine,
// built on the JDK's own, that answers GET /?i=<app id> with the lines that the data file holds for
// that app id, and 404 for an unknown id. In the data file a line "[app id]" starts each app's lines.
// Run: java stubs/infoserver/InfoServer.java <port> <data file>
package infoserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class InfoServer {
    /** How many requests it has answered, so that a run can see whether the app asked. */
    public static volatile int requests;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Info server stand-in on port " + args[0] + ", serving " + args[1]);
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            requests++;
            String appId = "";
            String query = exchange.getRequestURI().getQuery();
            for (String parameter : query == null ? new String[0] : query.split("&")) {
                if (parameter.startsWith("i=")) appId = parameter.substring(2);
            }
            String lines = linesFor(data, appId);
            byte[] body = (lines == null ? "" : lines).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(lines == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The lines that the data file holds for appId, one per line, or null when it holds none. */
    static String linesFor(Path data, String appId) throws IOException {
        StringBuilder lines = null;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.startsWith("[") && line.endsWith("]")) {
                if (lines != null) break;
                if (line.equals("[" + appId + "]")) lines = new StringBuilder();
            } else if (lines != null) {
                lines.append(line).append('\n');
            }
        }
        return lines == null ? null : lines.toString();
    }
}
