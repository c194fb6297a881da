/*
 * Site stand-in: a small HTTP server for the site's JSON API, which can't be reached here. It
 * serves the posts in stubs/site/posts.json, newest first, with real paging and category
 * filtering, and the pictures in stubs/site/images at its own address ({site} in the file).
 * The app keeps base_url naming the real site: runs point http.proxyHost/http.proxyPort at
 * this server, which reads the full URL of each request. Pages put in with page() are served
 * as they are, for the HTML sites.
 */
package com.melberel.singlesite.site;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers every request through handle(), which tries pages put in with page() first, then
 * pictures under /images/, then the three JSON API endpoints, and otherwise gives 404. An
 * IOException or RuntimeException thrown while handling becomes a 500 carrying the exception text.
 * start() has to run before the app makes requests, since it sets the proxy properties. post() and
 * image() let a run compare what the app shows with what was served.
 */
public class SiteServer {

    private static final Path ROOT = Paths.get("stubs", "site");
    private static SiteServer running;

    private final HttpServer server;
    private final String address;
    private final JsonArray posts;
    private final Map<String, String> pages = new HashMap<>();

    private SiteServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(ROOT.resolve("posts.json")), StandardCharsets.UTF_8);
        posts = JsonParser.parseString(text.replace("{site}", address)).getAsJsonArray();
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the stand-in once and points this JVM's HTTP proxy at it.
     */
    public static synchronized SiteServer start() throws IOException {
        if (running == null) {
            running = new SiteServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(running.server.getAddress().getPort()));
        }
        return running;
    }

    /** The post at this place, newest first (0 is the newest). */
    public JsonObject post(int index) {
        return posts.get(index).getAsJsonObject();
    }

    /** The picture bytes behind one of its addresses. */
    public byte[] image(String url) throws IOException {
        return Files.readAllBytes(ROOT.resolve(url.substring(address.length() + 1)));
    }

    /** Serves this page at this full URL until it is replaced. */
    public void page(String url, String html) {
        pages.put(url, html);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        // Through a proxy the request line carries the absolute URL, so the scheme is set; a
        // direct request has only the path, so this server's address is put in front.
        String full = uri.getScheme() == null ? address + uri : uri.toString();
        Map<String, String> query = query(uri.getRawQuery());
        String path = uri.getPath();
        try {
            if (pages.containsKey(full)) {
                send(exchange, 200, "text/html", pages.get(full).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", Files.readAllBytes(ROOT.resolve(path.substring(1))));
            } else if (path.endsWith("/get_recent_posts/")) {
                sendPosts(exchange, query, null);
            } else if (path.endsWith("/get_category_posts/")) {
                sendPosts(exchange, query, query.get("slug"));
            } else if (path.endsWith("/get_post/")) {
                for (JsonElement post : posts) {
                    if (post.getAsJsonObject().get("id").getAsString().equals(query.get("id"))) {
                        JsonObject root = new JsonObject();
                        root.addProperty("status", "ok");
                        root.add("post", post);
                        sendJson(exchange, root);
                        return;
                    }
                }
                send(exchange, 404, "text/plain", "no such post".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sendPosts(HttpExchange exchange, Map<String, String> query, String slug) throws IOException {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int count = Integer.parseInt(query.getOrDefault("count", "10"));
        String exclude = query.getOrDefault("exclude", "");
        JsonArray matching = new JsonArray();
        for (JsonElement post : posts) {
            if (slug == null || hasCategory(post.getAsJsonObject(), slug)) {
                matching.add(post);
            }
        }
        JsonArray shown = new JsonArray();
        // Page numbers start at 1: with 25 matches and count 10, page 3 takes indices 20 to 24 and
        // pages comes to 3.
        for (int i = (page - 1) * count; i < Math.min(page * count, matching.size()); i++) {
            JsonObject post = matching.get(i).getAsJsonObject().deepCopy();
            for (String field : exclude.split(",")) {
                post.remove(field);
            }
            shown.add(post);
        }
        JsonObject root = new JsonObject();
        root.addProperty("status", "ok");
        root.addProperty("count", shown.size());
        root.addProperty("count_total", matching.size());
        root.addProperty("pages", (matching.size() + count - 1) / count);
        root.add("posts", shown);
        sendJson(exchange, root);
    }

    private static boolean hasCategory(JsonObject post, String slug) {
        for (JsonElement category : post.getAsJsonArray("categories")) {
            if (category.getAsJsonObject().get("slug").getAsString().equals(slug)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, JsonObject root) throws IOException {
        send(exchange, 200, "application/json", root.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
