// Stand-in for the template server: serves the template files of a folder on 127.0.0.1.
package templateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Executors;

public class TemplateServer {
    public static HttpServer start(File root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try { handle(ex, root, server.getAddress().getPort()); } finally { ex.close(); }
        });
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, File root, int port) throws IOException {
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String pkg = "";
            for (String kv : body.split("&")) {
                String[] p = kv.split("=", 2);
                if (p.length == 2 && URLDecoder.decode(p[0], StandardCharsets.UTF_8).equals("package"))
                    pkg = URLDecoder.decode(p[1], StandardCharsets.UTF_8);
            }
            List<String> posts = new ArrayList<>();
            File[] files = pkg.isEmpty() || pkg.contains("..") || pkg.contains("/") ? null
                    : new File(root, pkg).listFiles((d, n) -> n.endsWith(".mp4") && new File(d, n).isFile());
            if (files != null) {
                Arrays.sort(files, Comparator.comparing(File::getName));
                for (File f : files)
                    posts.add("{\"file_name\":\"http://127.0.0.1:" + port + "/" + pkg + "/" + f.getName() + "\"}");
            }
            send(ex, 200, "application/json", ("{\"data\":{\"posts\":[" + String.join(",", posts) + "]}}")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = ex.getRequestURI().getPath();
        File f = new File(root, path);
        if (path.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
        ex.sendResponseHeaders(200, head ? -1 : f.length());
        if (!head) try (OutputStream out = ex.getResponseBody()) { Files.copy(f.toPath(), out); }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    public static void main(String[] args) throws IOException {
        HttpServer s = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("TemplateServer on http://127.0.0.1:" + s.getAddress().getPort() + "/");
    }
}
