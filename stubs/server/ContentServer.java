// Stand-in for the app's content server (its ringtone API and mp3 storage), which can't be had here: a small local
// server on 127.0.0.2 that answers the URLs of src/main/res/raw/request_config.properties from the files in
// stubs/server/data and records the click, feedback and request reports and the by-id lookups (download pings) it gets.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class ContentServer {
    private static final String SETTINGS = "src/main/res/raw/request_config.properties";
    private static final Path DATA = Paths.get("stubs/server/data");
    private static final Path STORAGE = DATA.resolve("ringstorage").toAbsolutePath().normalize();
    private static final Path LOG = Paths.get("target/content-server/submissions.log");
    private static final String REST = "/ringtonegz/rest/";
    private static final List<String> SUBMISSIONS = new CopyOnWriteArrayList<>();

    private static HttpServer server;
    private static JsonObject config;
    private static JsonObject origin;
    private static List<JsonObject> ringtones;
    private static List<JsonObject> collections;
    private static List<JsonObject> notifications;
    private static JsonArray keywords;
    private static JsonArray moreApps;

    private ContentServer() {
    }

    /**
     * Starts the server once, on 127.0.0.2 and the port of the settings file's domain; later calls do nothing.
     */
    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        try {
            Properties settings = new Properties();
            try (Reader reader = Files.newBufferedReader(Paths.get(SETTINGS), StandardCharsets.UTF_8)) {
                settings.load(reader);
            }
            int port = URI.create(settings.getProperty("domain")).getPort();
            String host = "http://127.0.0.2:" + port;
            ringtones = objects(load("ringtones.json", host));
            collections = objects(load("collections.json", host));
            notifications = objects(load("notifications.json", host));
            keywords = load("keywords.json", host).getAsJsonArray();
            moreApps = load("moreapps.json", host).getAsJsonArray();
            origin = load("origin.json", host).getAsJsonObject();
            config = load("config.json", host).getAsJsonObject();
            // The default sets: "ot" for every country without its own, and one for Germany.
            JsonArray serverInfo = new JsonArray();
            String[][] defaultSets = {{"ot", "0", "popular"}, {"de", "3", "popular_de"}};
            for (String[] set : defaultSets) {
                JsonArray rings = new JsonArray();
                for (JsonObject r : select(r -> in(r, "lists", set[2]))) {
                    JsonObject ring = new JsonObject();
                    ring.add("id", r.get("id"));
                    ring.add("name", r.get("name"));
                    ring.add("path", r.get("url"));
                    rings.add(ring);
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("country", set[0]);
                entry.addProperty("pageId", set[1]);
                entry.add("ringtones", rings);
                serverInfo.add(entry);
            }
            config.add("ServerInfo", serverInfo);

            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.2", port), 0);
            s.createContext("/", ContentServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, task -> {
                Thread thread = new Thread(task, "content-server");
                thread.setDaemon(true);
                return thread;
            }));
            // The server's dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("content server did not start", e);
        }
    }

    /**
     * The click, feedback and request reports and by-id lookups received so far by this JVM, one line each.
     */
    public static List<String> submissions() {
        return new ArrayList<>(SUBMISSIONS);
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("content server on http://" + server.getAddress().getHostString() + ":"
                + server.getAddress().getPort() + "/");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
            if (path.equals("/config.json")) {
                send(exchange, 200, "application/json; charset=utf-8", config.toString());
                return;
            }
            if (path.startsWith("/ringstorage/")) {
                Path file = STORAGE.resolve(path.substring("/ringstorage/".length())).normalize();
                if (file.startsWith(STORAGE) && Files.isRegularFile(file)) {
                    send(exchange, 200, "audio/mpeg", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "not found");
                }
                return;
            }
            String route = path.startsWith(REST) ? path.substring(REST.length()) : "";
            List<JsonObject> list;
            switch (route) {
                case "list":
                    list = "suggestion".equals(q.get("type")) ? matching(q.get("q")) : feed(q.get("q"));
                    int from = Math.max(0, Integer.parseInt(q.getOrDefault("from", "0")));
                    int size = Integer.parseInt(q.getOrDefault("size", "40"));
                    list = list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
                    break;
                case "top":
                case "new":
                case "requested":
                    list = select(r -> in(r, "lists", route));
                    break;
                case "collection":
                    list = collection(q.get("by"), q.get("value"));
                    break;
                case "ringtone":
                    record(route, q);
                    list = select(r -> r.get("id").getAsString().equals(q.get("id")));
                    break;
                case "keywords":
                    answer(exchange, keywords);
                    return;
                case "moreapps":
                    answer(exchange, moreApps);
                    return;
                case "collections":
                    answer(exchange, array(collections));
                    return;
                case "notify":
                    answer(exchange, notifies(q.getOrDefault("status", "none"), q.getOrDefault("ids", "")));
                    return;
                case "origin":
                    send(exchange, 200, "application/json; charset=utf-8", origin.toString());
                    return;
                case "click":
                case "feedback":
                case "request":
                    record(route, q);
                    send(exchange, 200, "application/json; charset=utf-8", "{\"status\":\"ok\",\"data\":[]}");
                    return;
                default:
                    send(exchange, 404, "text/plain", "not found");
                    return;
            }
            JsonArray data = new JsonArray();
            for (JsonObject r : list) {
                JsonObject ringtone = new JsonObject();
                for (String key : new String[]{"id", "name", "url", "count"}) {
                    ringtone.add(key, r.get(key));
                }
                data.add(ringtone);
            }
            answer(exchange, data);
        } finally {
            exchange.close();
        }
    }

    /**
     * Ringtones for a list query: the named feeds, else names containing the query (all for an empty query).
     */
    private static List<JsonObject> feed(String query) {
        String name = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        switch (name) {
            case "topdown":
                return select(r -> in(r, "lists", "top"));
            case "topnew":
                return select(r -> in(r, "lists", "new"));
            case "downworldwide":
                List<JsonObject> byCount = select(r -> true);
                byCount.sort((a, b) -> Integer.compare(b.get("count").getAsInt(), a.get("count").getAsInt()));
                return byCount;
            case "newworldwide":
                List<JsonObject> byId = select(r -> true);
                byId.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
                return byId;
            default:
                return matching(query);
        }
    }

    /**
     * A blank text matches nothing, as a search with no words finds nothing.
     */
    private static List<JsonObject> matching(String query) {
        String text = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        return text.isEmpty() ? new ArrayList<>() : select(r -> r.get("name").getAsString().toLowerCase(Locale.ROOT).contains(text));
    }

    private static List<JsonObject> collection(String by, String value) {
        for (JsonObject c : collections) {
            if ("id".equals(by) ? c.get("id").getAsString().equals(value)
                    : "tag".equals(by) && c.get("hashtag").getAsString().equalsIgnoreCase(value)) {
                String id = c.get("id").getAsString();
                return select(r -> in(r, "collections", id));
            }
        }
        return new ArrayList<>();
    }

    private static JsonArray notifies(String status, String ids) {
        List<String> known = Arrays.asList(ids.split(","));
        JsonArray data = new JsonArray();
        for (JsonObject n : notifications) {
            if (n.get("status").getAsString().equals(status) && !known.contains(n.get("id").getAsString())) {
                JsonObject notify = n.deepCopy();
                notify.remove("status");
                data.add(notify);
            }
        }
        return data;
    }

    private static void record(String route, Map<String, String> q) throws IOException {
        StringBuilder line = new StringBuilder(route);
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!e.getKey().equals("lc")) {
                line.append(' ').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        synchronized (SUBMISSIONS) {
            SUBMISSIONS.add(line.toString());
            Files.createDirectories(LOG.getParent());
            Files.write(LOG, (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    /**
     * Decoded query parameters in order, up to mobileid (the device key and any tail after it are dropped).
     */
    private static Map<String, String> params(String rawQuery) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery == null) {
            return q;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (key.equals("mobileid")) {
                break;
            }
            q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static void answer(HttpExchange exchange, JsonArray data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", "ok");
        envelope.addProperty("message", "");
        envelope.add("data", data);
        send(exchange, 200, "application/json; charset=utf-8", envelope.toString());
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonElement load(String name, String host) throws IOException {
        String text = new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("@HOST@", host));
    }

    private static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray data = new JsonArray();
        list.forEach(data::add);
        return data;
    }

    private static List<JsonObject> select(Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : ringtones) {
            if (test.test(r)) {
                list.add(r);
            }
        }
        return list;
    }

    private static boolean in(JsonObject ringtone, String field, String value) {
        for (JsonElement e : ringtone.getAsJsonArray(field)) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
