/*
 * Stand-in for the app's back ends (the remote config file, the "sonar" news API, the "ms"
 * streaming-platform API and the "snp" account API), for running the app and its tests on this
 * machine. It listens on localhost only, loads one JSON data file at start and computes every
 * answer from that data. The literal "{base}" in any served string becomes this server's base URL.
 *
 * Data file layout: {"config":{...}, "highlights":[...], "topics":[...], "tv":[...], "shows":[...],
 * "schedule":[{_id, stream, name, show?, recurrency}], "accounts":[{email, password, customer}]}.
 * Each topic's relative_url, resolved against the news site, serves that topic's page as plain HTML.
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInBackend {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path mediaDir;
    private final JsonObject data;
    private final JsonArray devices = new JsonArray();
    private final AtomicInteger sessions = new AtomicInteger();

    /** Thrown by handlers to answer an error status with {"error": message}. */
    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    private StandInBackend(Path dataFile, Path mediaDir, int port) throws IOException {
        this.mediaDir = mediaDir;
        JsonObject raw = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        data = substitute(raw, baseUrlFor(server.getAddress().getPort())).getAsJsonObject();
        JsonObject config = data.has("config") ? data.getAsJsonObject("config") : new JsonObject();
        config.addProperty("baseAPIURL", baseUrl() + "ms/");
        config.addProperty("baseProntusURL", baseUrl() + "sonar/");
        data.add("config", config);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on localhost; port 0 picks any free port. */
    public static StandInBackend start(Path dataFile, Path mediaDir, int port) {
        try {
            return new StandInBackend(dataFile, mediaDir, port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return baseUrlFor(port()); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        Path dataFile = Paths.get(args.length > 0 ? args[0] : "stubs/backend/sample-data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        Path media = Paths.get(args.length > 2 ? args[2] : "stubs/backend/media");
        StandInBackend backend = start(dataFile, media, port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println(backend.baseUrl());
        Thread.currentThread().join();
    }

    private static String baseUrlFor(int port) { return "http://localhost:" + port + "/"; }

    /** Deep copy of e with "{base}" replaced by base in every string value. */
    private static JsonElement substitute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) o.add(m.getKey(), substitute(m.getValue(), base));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(substitute(x, base));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) return new JsonPrimitive(e.getAsString().replace("{base}", base));
        return e.deepCopy();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String[] p = path.replaceAll("^/+|/+$", "").split("/");
            if (p.length == 2 && p[0].equals("media") && (method.equals("GET") || method.equals("HEAD"))) {
                serveMedia(ex, URLDecoder.decode(p[1], StandardCharsets.UTF_8), method.equals("HEAD"));
                return;
            }
            String page = method.equals("GET") ? topicPage(path) : null;
            if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", page);
                return;
            }
            JsonElement answer;
            if (method.equals("POST")) answer = post("/" + String.join("/", p), readBody(ex));
            else if (method.equals("GET")) answer = get(p, query);
            else throw new HttpError(405, "method not allowed: " + method);
            send(ex, 200, answer);
        } catch (HttpError e) {
            send(ex, e.status, error(e.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private JsonElement get(String[] p, Map<String, String> query) {
        String path = String.join("/", p);
        switch (path) {
            case "config.json": return data.get("config").deepCopy();
            case "sonar/highlights": return wrap(list("highlights"));
            case "sonar/topics": return wrap(list("topics"));
            case "sonar/tv": return wrap(list("tv"));
            case "ms/show": return wrap(showsOf(query.get("producer")));
            case "ms/episodes":
                return wrap(one(episodesBetween(findShow(query.get("show")), instant(query, "from"), instant(query, "to"))));
            case "snp/devices": synchronized (devices) { return wrap(devices.deepCopy()); }
            default: break;
        }
        if (p.length == 3 && p[0].equals("ms") && p[1].equals("show")) return wrap(one(findShow(p[2])));
        if (p.length == 3 && p[0].equals("ms") && p[1].equals("schedule")) return wrap(schedule(p[2]));
        throw new HttpError(404, "not found: /" + path);
    }

    private JsonElement post(String path, JsonObject body) {
        switch (path) {
            case "/snp/login": return login(body);
            case "/snp/device": return registerDevice(body);
            default: throw new HttpError(404, "not found: " + path);
        }
    }

    // ---- ms ----

    private JsonArray showsOf(String producer) {
        JsonArray out = new JsonArray();
        for (JsonElement s : list("shows")) {
            if (producer == null || producer.equals(str(s.getAsJsonObject(), "producer"))) out.add(s.deepCopy());
        }
        return out;
    }

    private JsonObject findShow(String id) {
        for (JsonElement s : list("shows")) {
            if (str(s.getAsJsonObject(), "_id").equals(id)) return s.getAsJsonObject();
        }
        return null;
    }

    /** Copy of show keeping only episodes whose first content was recorded in [from, to). */
    private static JsonObject episodesBetween(JsonObject show, Instant from, Instant to) {
        if (show == null) return null;
        JsonObject copy = show.deepCopy();
        JsonArray seasons = new JsonArray();
        for (JsonElement se : arr(copy, "seasons")) {
            JsonArray kept = new JsonArray();
            for (JsonElement ep : arr(se.getAsJsonObject(), "episodes")) {
                Instant recorded = recordedAt(ep.getAsJsonObject());
                if (recorded != null && !recorded.isBefore(from) && recorded.isBefore(to)) kept.add(ep);
            }
            if (kept.size() > 0) {
                se.getAsJsonObject().add("episodes", kept);
                seasons.add(se);
            }
        }
        copy.add("seasons", seasons);
        return copy;
    }

    private static Instant recordedAt(JsonObject episode) {
        JsonArray content = arr(episode, "content");
        if (content.size() == 0 || !content.get(0).getAsJsonObject().has("value")) return null;
        String date = str(content.get(0).getAsJsonObject().getAsJsonObject("value"), "date_recorded");
        try {
            return date == null ? null : Instant.parse(date);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private JsonArray schedule(String streamId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("schedule")) {
            JsonObject entry = e.getAsJsonObject();
            if (!streamId.equals(str(entry, "stream"))) continue;
            JsonObject item = new JsonObject();
            item.add("_id", entry.get("_id"));
            item.add("name", entry.get("name"));
            item.add("recurrency", entry.get("recurrency").deepCopy());
            JsonObject show = entry.has("show") ? findShow(str(entry, "show")) : null;
            if (show != null) item.add("show_info", field("show_id", show.deepCopy()));
            out.add(item);
        }
        return out;
    }

    // ---- the news site's pages ----

    /** The page of the topic whose relative_url, resolved against the news site, is path; else null. */
    private String topicPage(String path) {
        URI site = URI.create(str(data.getAsJsonObject("config"), "baseProntusURL"));
        for (JsonElement t : list("topics")) {
            JsonObject topic = t.getAsJsonObject();
            String relative = str(topic, "relative_url");
            if (relative == null || !site.resolve(relative).getRawPath().equals(path)) continue;
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(escape(str(topic, "title"))).append("</title></head><body><h1>")
                    .append(escape(str(topic, "title"))).append("</h1><ul>");
            for (JsonElement a : arr(topic, "artics")) {
                html.append("<li><a href=\"").append(escape(str(a.getAsJsonObject(), "url"))).append("\">")
                        .append(escape(str(a.getAsJsonObject(), "title"))).append("</a></li>");
            }
            return html.append("</ul></body></html>").toString();
        }
        return null;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- snp ----

    private JsonObject login(JsonObject body) {
        String email = str(body, "email");
        String password = str(body, "password");
        for (JsonElement a : list("accounts")) {
            JsonObject account = a.getAsJsonObject();
            if (email != null && email.equalsIgnoreCase(str(account, "email")) && password != null
                    && password.equals(str(account, "password"))) {
                JsonObject customer = account.getAsJsonObject("customer").deepCopy();
                customer.addProperty("email", str(account, "email"));
                customer.remove("password");
                JsonObject session = new JsonObject();
                session.addProperty("id", "sess-" + sessions.incrementAndGet());
                session.add("customer", customer.get("id"));
                JsonObject result = field("customer", customer);
                result.add("session", session);
                return field("data", result);
            }
        }
        throw new HttpError(401, "invalid email or password");
    }

    private JsonObject registerDevice(JsonObject body) {
        String token = str(body, "token");
        String uuid = str(body, "uuid");
        if (token == null || uuid == null) throw new HttpError(400, "token and uuid are required");
        JsonObject device = new JsonObject();
        device.addProperty("token", token);
        device.addProperty("uuid", uuid);
        device.addProperty("username", str(body, "username"));
        synchronized (devices) {
            for (int i = devices.size() - 1; i >= 0; i--) {
                if (uuid.equals(str(devices.get(i).getAsJsonObject(), "uuid"))) devices.remove(i);
            }
            devices.add(device);
        }
        return wrap(device);
    }

    // ---- media ----

    private void serveMedia(HttpExchange ex, String name, boolean head) throws IOException {
        Path file = mediaDir.resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")
                || !file.startsWith(mediaDir.normalize()) || !Files.isRegularFile(file)) {
            send(ex, 404, error("no such media: " + name));
            return;
        }
        long length = Files.size(file);
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "none");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, length);
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    // ---- helpers ----

    private JsonArray list(String key) {
        return data.has(key) && data.get(key).isJsonArray() ? data.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        if (o != null) a.add(o.deepCopy());
        return a;
    }

    private static JsonObject wrap(JsonElement items) { return field("data", items.deepCopy()); }

    private static JsonObject error(String message) { return field("error", new JsonPrimitive(message)); }

    private static JsonObject field(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static Instant instant(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) throw new HttpError(400, "missing query parameter: " + name);
        try {
            return Instant.parse(value);
        } catch (DateTimeParseException e) {
            throw new HttpError(400, "bad date in " + name + ": " + value);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            JsonElement e = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!e.isJsonObject()) throw new HttpError(400, "body must be a JSON object");
            return e.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            throw new HttpError(400, "body is not JSON");
        }
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
