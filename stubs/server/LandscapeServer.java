// Stand-in for the landscape server: it keeps likes and downloads per landscape id in memory and serves the
// cover, photo and manifest files, the location records (locations.json) and weather of a folder, on this machine.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * GET /api/landscape/ID answers {"likes": n, "downloads": n}; POST .../like and .../dislike change the
 * likes. Any other GET serves the file at that raw path under the folder: built-in covers as
 * cover/CODE.jpg, a landscape's files as landscape/ID/NAME with ID url-encoded, the location records
 * as locations.json, a location's weather as weather/ID.json. Serving a landscape's photo.jpg counts a download.
 */
public class LandscapeServer {
    private static final String API = "/api/landscape/";
    private final Map<String, int[]> counts = new HashMap<>();
    private final File folder;
    private final HttpServer http;

    /** Port 0 takes a free port. */
    public LandscapeServer(int port, File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** java -cp target/classes server.LandscapeServer PORT FOLDER */
    public static void main(String[] args) throws IOException {
        LandscapeServer server = new LandscapeServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Landscape server on http://127.0.0.1:" + server.getPort() + ", files from " + args[1]);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        byte[] body = null;
        if (path.startsWith(API)) {
            String[] parts = path.substring(API.length()).split("/");
            String action = parts.length > 1 ? parts[1] : "";
            synchronized (counts) {
                int[] count = counts.computeIfAbsent(decode(parts[0]), id -> new int[2]);
                if (method.equals("POST") && action.equals("like")) {
                    count[0]++;
                } else if (method.equals("POST") && action.equals("dislike")) {
                    count[0] = Math.max(0, count[0] - 1);
                } else if (!method.equals("GET") || !action.isEmpty()) {
                    count = null;
                }
                if (count != null) {
                    body = ("{\"likes\": " + count[0] + ", \"downloads\": " + count[1] + "}").getBytes(StandardCharsets.UTF_8);
                }
            }
        } else {
            File file = new File(folder, path);
            if (method.equals("GET") && !path.contains("..") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                String[] parts = path.split("/");
                if (parts.length == 4 && parts[1].equals("landscape") && parts[3].equals("photo.jpg")) {
                    synchronized (counts) {
                        counts.computeIfAbsent(decode(parts[2]), id -> new int[2])[1]++;
                    }
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String decode(String segment) {
        return URLDecoder.decode(segment, StandardCharsets.UTF_8);
    }
}
