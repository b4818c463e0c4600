// Stands in for the game's servers: the remote config server, the resource CDN (catalogues, picture
// zips, covers, textures) and the XiApi reporting API. Serves a folder (stubs/server) on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    /** Bodies of the XiApi posts, in arrival order. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private static HttpServer server;
    private static ExecutorService executor;
    private static String base;

    /** Starts the server once on a free port and returns its base URL, e.g. http://127.0.0.1:41234. */
    public static synchronized String start(File root) {
        if (server != null) return base;
        try {
            File dir = root.getCanonicalFile();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            String url = base;
            server.createContext("/", ex -> {
                try {
                    handle(ex, dir, url);
                } finally {
                    ex.close();
                }
            });
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.start();
            return base;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        base = null;
    }

    private static void handle(HttpExchange ex, File root, String url) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if ("POST".equals(ex.getRequestMethod())) {
            if (path.equals("/config")) {
                send(ex, root, new File(root, "config.json"), url);
            } else if (path.startsWith("/xiapi/")) {
                received.add(new String(body, StandardCharsets.UTF_8));
                reply(ex, 200, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 404, null);
            }
            return;
        }
        send(ex, root, new File(root, path).getCanonicalFile(), url);
    }

    /** Sends a file under root, with ${host} replaced in .json files and "Range: bytes=N-" honoured. */
    private static void send(HttpExchange ex, File root, File file, String url) throws IOException {
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            reply(ex, 404, null);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".json")) {
            data = new String(data, StandardCharsets.UTF_8).replace("${host}", url).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        // Only the open-ended "bytes=N-" form is honoured here; a closed or suffix range such as
        // "bytes=0-99" or "bytes=-500" gets the whole file with 200, which HTTP allows a server to
        // do in place of a partial reply.
        if (m != null && m.matches()) {
            long from = Long.parseLong(m.group(1));
            if (from >= data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                reply(ex, 416, null);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            reply(ex, 206, Arrays.copyOfRange(data, (int) from, data.length));
            return;
        }
        reply(ex, 200, data);
    }

    private static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data == null || data.length == 0 ? -1 : data.length);
        if (data != null && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
