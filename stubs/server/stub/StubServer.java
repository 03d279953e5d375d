/*
 * Stand-in for the app's server, for the tests and the start: a loopback HTTP server (the JDK's)
 * that serves the files under its data folder (stubs/data): the channel list, each channel's HLS
 * playlist and segment, and the preview images; and tvguide.bin, made from schedule.txt with
 * programmes around the current time. In its text files {server} stands for its own address.
 * It keeps the paths it was asked for; a test's own call can change what a path answers.
 * It also answers the account API (api/auth, api/auth/google, api/auth/register,
 * api/auth/recover, api/groups) from a user store that starts with users.txt and grows by
 * registration and Google log in; each user's site subscriptions come from subscriptions.txt.
 * For the player SDK (valvoro/): its remote config and the files it names, the EPG made from the
 * schedule (valvoro/epg.json), and the tracking events (valvoro/track), which it records.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves HTTP on a loopback port that the system picks, and the JDK server sends each request to
 * the context with the longest matching path. A file request checks the down set first, then a
 * test's answers, then the data folder, and gives 404 for a path that normalizes outside that
 * folder. Every handler adds what it was asked for to requests, so a test can check the order of
 * calls. The guide and EPG rebuild the schedule from the clock on each request. Each log in gives
 * the user a new random token, which PUT api/auth and GET api/groups then look for in the
 * Authorization header.
 */
public class StubServer {

    private static final Map<String, String> TYPES = Map.of(
            "txt", "text/plain; charset=utf-8",
            "m3u8", "application/vnd.apple.mpegurl",
            "m3u", "audio/x-mpegurl; charset=utf-8",
            "json", "application/json; charset=utf-8",
            "xml", "application/xml; charset=utf-8",
            "html", "text/html; charset=utf-8",
            "mp4", "video/mp4",
            "ts", "video/mp2t",
            "png", "image/png");

    private final Path data;
    private final HttpServer server;
    /** The users by e-mail; each is name, surname, patronymic, email, password, id and token. */
    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** For a test: what a path answers instead of its file. */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    /** For a test: the paths that answer 503. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    private final AtomicLong liveSequence = new AtomicLong();

    public StubServer(Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serveFile);
        server.createContext("/tvguide.bin", this::serveGuide);
        server.createContext("/api/", this::serveApi);
        server.createContext("/valvoro/epg.json", this::serveEpg);
        server.createContext("/valvoro/track", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            send(exchange, 200, "text/plain", "ok".getBytes());
        });
        for (String line : Files.readAllLines(this.data.resolve("users.txt"))) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] fields = line.split(";");
            addUser(fields[0], fields[1], fields[2], fields[3], fields[4]);
        }
        server.start();
    }

    /** The server's address, ending in '/', for the app's server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        if (down.contains(path)) {
            send(exchange, 503, "text/plain", ("Down: " + path).getBytes());
            return;
        }
        if (answers.containsKey(path)) {
            send(exchange, 200, "application/json", answers.get(path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = data.resolve(path.substring(1)).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", ("Not found: " + path).getBytes());
            return;
        }
        String name = file.getFileName().toString();
        byte[] body = Files.readAllBytes(file);
        if (TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "").contains("charset")) {
            body = new String(body, StandardCharsets.UTF_8).replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
        }
        if (name.equals("live.m3u8")) {
            // The live playlist moves on one segment at each reload, as a live stream's does.
            body = new String(body, StandardCharsets.UTF_8).replace("SEQUENCE:0", "SEQUENCE:" + liveSequence.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream"), body);
    }

    /**
     * The guide as the app reads it: "Channel;name;id" for each channel of schedule.txt, then
     * "Program;channel id;name;start;end" with times as yyyyMMddHHmmss in Moscow time, each
     * channel's programmes end to end from the start of the hour before this one.
     */
    private void serveGuide(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        List<String> channels = new ArrayList<>();
        List<String> programmes = new ArrayList<>();
        for (String[] programme : schedule()) {
            if (!channels.contains(programme[0])) channels.add(programme[0]);
            programmes.add("Program;" + channels.size() + ";" + programme[1] + ";"
                    + format.format(new Date(Long.parseLong(programme[2]) * 1000)) + ";"
                    + format.format(new Date(Long.parseLong(programme[3]) * 1000)));
        }
        StringBuilder guide = new StringBuilder();
        for (int i = 0; i < channels.size(); i++) {
            guide.append("Channel;").append(channels.get(i)).append(';').append(i + 1).append('\n');
        }
        programmes.forEach(p -> guide.append(p).append('\n'));
        send(exchange, 200, "application/octet-stream", guide.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The programmes of schedule.txt as channel, name, start and end (epoch seconds), each
     * channel's end to end from the start of the hour before this one.
     */
    private List<String[]> schedule() throws IOException {
        List<String[]> programmes = new ArrayList<>();
        String channel = null;
        Calendar time = Calendar.getInstance();
        for (String line : Files.readAllLines(data.resolve("schedule.txt"))) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] fields = line.split(";");
            if (!fields[0].equals(channel)) {
                channel = fields[0];
                time = Calendar.getInstance();
                time.set(Calendar.MINUTE, 0);
                time.set(Calendar.SECOND, 0);
                time.add(Calendar.HOUR_OF_DAY, -1);
            }
            long start = time.getTimeInMillis() / 1000;
            time.add(Calendar.MINUTE, Integer.parseInt(fields[2]));
            programmes.add(new String[]{fields[0], fields[1], String.valueOf(start), String.valueOf(time.getTimeInMillis() / 1000)});
        }
        return programmes;
    }

    /** The player SDK's EPG: the schedule's programmes of the SDK's channel, Первый канал. */
    private void serveEpg(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        JsonArray programmes = new JsonArray();
        for (String[] programme : schedule()) {
            if (!programme[0].equals("Первый канал")) continue;
            JsonObject json = new JsonObject();
            json.addProperty("id", programmes.size() + 1);
            json.addProperty("title", programme[1]);
            json.addProperty("project_id", 100 + programmes.size());
            json.addProperty("begin_ts", Long.parseLong(programme[2]));
            json.addProperty("end_ts", Long.parseLong(programme[3]));
            programmes.add(json);
        }
        JsonObject epg = new JsonObject();
        epg.addProperty("id", 1);
        epg.addProperty("current_ts", System.currentTimeMillis() / 1000);
        epg.add("programmes", programmes);
        send(exchange, 200, "application/json", epg.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, String> addUser(String email, String password, String name, String surname, String patronymic) {
        Map<String, String> user = new ConcurrentHashMap<>(Map.of("email", email, "name", name, "surname", surname,
                "patronymic", patronymic, "id", String.valueOf(users.size() + 1), "token", ""));
        if (password != null) user.put("password", password);
        users.put(email, user);
        return user;
    }

    private void serveApi(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        requests.add(route);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (pair.contains("=")) {
                form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
            }
        }
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        Map<String, String> byToken = users.values().stream()
                .filter(u -> token != null && !token.isEmpty() && token.equals(u.get("token"))).findFirst().orElse(null);
        String email = form.getOrDefault("email", "");
        JsonObject answer = new JsonObject();
        switch (route) {
            case "POST /api/auth":
                if (!users.containsKey(email)) {
                    answer = fieldError("email", "Пользователь с таким email не найден");
                } else if (!form.getOrDefault("password", "").equals(users.get(email).get("password"))) {
                    answer = fieldError("password", "Неверный пароль");
                } else {
                    answer = logIn(users.get(email));
                }
                break;
            case "POST /api/auth/google":
                try {
                    String[] parts = form.getOrDefault("access_token", "").split("\\.");
                    JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                    String googleEmail = claims.get("email").getAsString();
                    Map<String, String> user = users.get(googleEmail);
                    answer = logIn(user != null ? user : addUser(googleEmail, null, claims.get("given_name").getAsString(),
                            claims.get("family_name").getAsString(), ""));
                } catch (RuntimeException e) {
                    answer.addProperty("error", "Неверный токен Google");
                }
                break;
            case "POST /api/auth/register":
                if (users.containsKey(email)) {
                    answer = fieldError("email", "Пользователь с таким email уже существует");
                } else if (form.getOrDefault("password", "").length() < 8) {
                    answer = fieldError("password", "Пароль должен быть больше 7 символов");
                } else {
                    answer.addProperty("id", addUser(email, form.get("password"), form.getOrDefault("name", ""),
                            form.getOrDefault("surname", ""), form.getOrDefault("patronymic", "")).get("id"));
                }
                break;
            case "POST /api/auth/recover":
                if (users.containsKey(email)) {
                    answer.addProperty("status", "sent");
                } else {
                    answer = fieldError("email", "Пользователь с таким email не найден");
                }
                break;
            case "PUT /api/auth":
                if (byToken == null) {
                    send(exchange, 401, "application/json", "{\"error\":\"Неверный токен\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                for (String field : new String[]{"name", "surname", "patronymic"}) {
                    if (form.getOrDefault(field, "").isBlank()) {
                        answer = fieldError(field, "Поле не должно быть пустым");
                        break;
                    }
                }
                if (!answer.has("error")) {
                    for (String field : new String[]{"name", "surname", "patronymic"}) byToken.put(field, form.get(field));
                    answer = userJson(byToken);
                }
                break;
            case "GET /api/groups":
                if (byToken == null) {
                    send(exchange, 401, "application/json", "{\"error\":\"Неверный токен\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonArray groups = new JsonArray();
                for (String line : Files.readAllLines(data.resolve("subscriptions.txt"))) {
                    String[] fields = line.split(";");
                    if (fields[0].equals(byToken.get("email"))) {
                        JsonObject group = new JsonObject();
                        group.addProperty("name_id", fields[1]);
                        group.addProperty("status", fields[2]);
                        group.addProperty("title", fields[3]);
                        groups.add(group);
                    }
                }
                send(exchange, 200, "application/json", groups.toString().getBytes(StandardCharsets.UTF_8));
                return;
            default:
                send(exchange, 404, "text/plain", ("Not found: " + route).getBytes());
                return;
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject logIn(Map<String, String> user) {
        user.put("token", UUID.randomUUID().toString());
        return userJson(user);
    }

    private static JsonObject userJson(Map<String, String> user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", Integer.parseInt(user.get("id")));
        for (String field : new String[]{"name", "surname", "patronymic", "email", "token"}) json.addProperty(field, user.get(field));
        return json;
    }

    /** The shape of a field's error: {"error": {"field": ["message"]}}. */
    private static JsonObject fieldError(String field, String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject fields = new JsonObject();
        fields.add(field, messages);
        JsonObject answer = new JsonObject();
        answer.add("error", fields);
        return answer;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
