/*
 * Stand-in for a cast device (a Chromecast), which is not rebuilt here. It announces itself over
 * mDNS on loopback as a cast device and speaks the cast channel protocol over TLS as far as the
 * player SDK's sender uses it: the device-auth challenge (answered without a signature), pings,
 * status requests, and the launch and stop of a receiver app by its id. What the sender sends to
 * the app's namespace is recorded. It plays nothing.
 */
package stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;


public class CastDeviceStandIn implements Closeable {

    private static final String RECEIVER = "urn:x-cast:com.google.cast.receiver";
    private static final String CONNECTION = "urn:x-cast:com.google.cast.tp.connection";

    /** What the sender sent to the running app: its namespace and its JSON, a space between. */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    /** The id of the receiver app that runs, or null. */
    public volatile String runningApp;

    private final SSLServerSocket server;
    private final JmDNS mdns;

    public CastDeviceStandIn(String name, String title) throws Exception {
        char[] password = "stand-in".toCharArray();
        Path store = Files.createTempDirectory("cast").resolve("device.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=" + name, "-alias", "device", "-storetype", "PKCS12", "-keystore", store.toString(),
                "-storepass", new String(password), "-validity", "2").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 5, loopback);
        Thread accepting = new Thread(this::accept, "cast device " + name);
        accepting.setDaemon(true);
        accepting.start();
        mdns = JmDNS.create(loopback, name);
        mdns.registerService(ServiceInfo.create("_googlecast._tcp.local.", name, server.getLocalPort(), 0, 0,
                Map.of("fn", title, "md", "Stand-in")));
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                // The cast message's fields: 2 source, 3 destination, 4 namespace, 5 payload type
                // (1 binary), 6 text payload.
                Map<Integer, Object> message = new HashMap<>();
                CodedInputStream fields = CodedInputStream.newInstance(frame);
                for (int tag; (tag = fields.readTag()) != 0; ) {
                    message.put(tag >>> 3, (tag & 7) == 0 ? (Object) fields.readInt32() : fields.readBytes().toStringUtf8());
                }
                String namespace = (String) message.get(4);
                Reply reply = new Reply(out, (String) message.get(3), (String) message.get(2), namespace);
                if (Integer.valueOf(1).equals(message.get(5))) {
                    reply.send(null); // the device-auth answer, without a signature
                    continue;
                }
                JsonObject json = JsonParser.parseString((String) message.get(6)).getAsJsonObject();
                String type = json.has("type") ? json.get("type").getAsString() : "";
                if (type.equals("PING")) {
                    reply.send("{\"type\":\"PONG\"}");
                } else if (namespace.equals(RECEIVER)) {
                    if (type.equals("LAUNCH")) runningApp = json.get("appId").getAsString();
                    if (type.equals("STOP")) runningApp = null;
                    String app = runningApp;
                    String applications = app == null ? "" : "{\"appId\":\"" + app + "\",\"displayName\":\"" + app
                            + "\",\"sessionId\":\"session-" + app + "\",\"transportId\":\"transport-" + app
                            + "\",\"statusText\":\"\",\"namespaces\":[]}";
                    reply.send("{\"type\":\"RECEIVER_STATUS\",\"requestId\":" + json.get("requestId")
                            + ",\"status\":{\"applications\":[" + applications + "],\"volume\":{\"level\":1.0,\"muted\":false}}}");
                } else if (!namespace.equals(CONNECTION)) {
                    messages.add(namespace + " " + json);
                }
            }
        } catch (IOException closed) {
            // the sender closed the channel
        }
    }

    /** A cast message back to the sender: text, or an empty binary payload where text is null. */
    private record Reply(DataOutputStream out, String source, String destination, String namespace) {
        void send(String payload) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream message = CodedOutputStream.newInstance(bytes);
            message.writeInt32(1, 0);
            message.writeString(2, source);
            message.writeString(3, destination);
            message.writeString(4, namespace);
            message.writeInt32(5, payload == null ? 1 : 0);
            if (payload == null) message.writeBytes(7, ByteString.EMPTY);
            else message.writeString(6, payload);
            message.flush();
            synchronized (out) {
                out.writeInt(bytes.size());
                bytes.writeTo(out);
                out.flush();
            }
        }
    }

    @Override
    public void close() throws IOException {
        mdns.close();
        server.close();
    }
}
