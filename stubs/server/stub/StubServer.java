/*
 * Stand-in for the app's server, for the tests and the start: a loopback HTTP server (the JDK's)
 * that serves the files under its data folder (stubs/data): the channel list, each channel's HLS
 * playlist and segment, and the preview images; and tvguide.bin, made from schedule.txt with
 * programmes around the current time. It keeps the paths it was asked for.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {

    private static final Map<String, String> TYPES = Map.of(
            "txt", "text/plain; charset=utf-8",
            "m3u8", "application/vnd.apple.mpegurl",
            "ts", "video/mp2t",
            "png", "image/png");

    private final Path data;
    private final HttpServer server;
    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public StubServer(Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serveFile);
        server.createContext("/tvguide.bin", this::serveGuide);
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
        Path file = data.resolve(path.substring(1)).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", ("Not found: " + path).getBytes());
            return;
        }
        String name = file.getFileName().toString();
        send(exchange, 200, TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream"),
                Files.readAllBytes(file));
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
        Calendar time = Calendar.getInstance();
        for (String line : Files.readAllLines(data.resolve("schedule.txt"))) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] fields = line.split(";");
            if (!channels.contains(fields[0])) {
                channels.add(fields[0]);
                time = Calendar.getInstance();
                time.set(Calendar.MINUTE, 0);
                time.set(Calendar.SECOND, 0);
                time.add(Calendar.HOUR_OF_DAY, -1);
            }
            String start = format.format(time.getTime());
            time.add(Calendar.MINUTE, Integer.parseInt(fields[2]));
            programmes.add("Program;" + channels.size() + ";" + fields[1] + ";" + start + ";" + format.format(time.getTime()));
        }
        StringBuilder guide = new StringBuilder();
        for (int i = 0; i < channels.size(); i++) {
            guide.append("Channel;").append(channels.get(i)).append(';').append(i + 1).append('\n');
        }
        programmes.forEach(p -> guide.append(p).append('\n'));
        send(exchange, 200, "application/octet-stream", guide.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
