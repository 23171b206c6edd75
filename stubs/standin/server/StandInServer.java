package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's cloud servers, which can't be had: the cloud socket server (main socket,
 * "A"), the Wi-Fi socket server ("B"), the HTTP auth server
 * ("D") and, on its own port, the local socket a gateway or Wi-Fi plug opens in AP mode while it
 * is being added ("C"). A plain program on java.* and Gson only; it runs on any JVM.
 *
 * <p>It holds an in-memory home loaded at start from a JSON data file (by default
 * stubs/standin/server/home.json): accounts, gateways with members, rooms and floors, devices of
 * every type the app's controls know, scenes, timers, binds, defense settings, messages, Wi-Fi
 * plugs. Every list it answers comes from that home and every request changes it; nothing is
 * written back to the file.
 *
 * <p>Wire rules it keeps: one JSON object per line ended by a bare \n, envelope
 * {"api","retcode","message","data"} with data never null (at least {}), replies matched by api
 * name and sent about 150 ms after the request, pushes after the reply, the exact pings
 * {"type":"ping"} (main) and {"type_wifi":"ping_wifi"} (Wi-Fi) every 30 s, echoes never answered.
 * Main and Wi-Fi sockets share one port and are told apart by their first message (identify or
 * identify_wifi). HTTP replies are {"code":0,"msg":"ok","data":{...}}, errors a non-zero code.
 * SMS codes it makes are written to its log ("SMS code for <phone>: <code>").
 *
 * <p>Start it from the repository root (defaults: socket 2229, HTTP 8080, gateway 8888,
 * bound to 127.0.0.1, -Dstandin.bind=0.0.0.0 to serve a phone on the LAN):
 * <pre>
 * mvn -q compile &amp;&amp; java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.8.6/gson-2.8.6.jar standin.server.StandInServer [socketPort [httpPort [gatewayPort [dataFile]]]]
 * </pre>
 * and point the app at it with -Dsmarthome.server=127.0.0.1:2229:8080:8888.
 * In a test: {@code StandInServer s = StandInServer.start(0, 0, 0);} then {@link #socketPort()},
 * {@link #httpPort()}, {@link #gatewayPort()}, {@link #lastSmsCode(String)}, {@link #home()},
 * {@link #reportDeviceState}, {@link #stop()}.
 */
public final class StandInServer {
    public static final String DEFAULT_DATA_FILE = "stubs/standin/server/home.json";
    static final String PING_MAIN = "{\"type\":\"ping\"}";
    static final String PING_WIFI = "{\"type_wifi\":\"ping_wifi\"}";
    static final long REPLY_DELAY_MS = 300;
    static final long PING_PERIOD_S = 30;

    /** The in-memory home. All access holds the lock of this server object. */
    final JsonObject home;
    /** One thread runs every request, push and timer, so they happen in order. */
    final ScheduledExecutorService loop = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "standin-loop"));
    final List<Conn> conns = new CopyOnWriteArrayList<>();
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    final Path fileDir;
    final SocketApis apis;
    private final ServerSocket socketServer;
    private final ServerSocket gatewayServer;
    private final HttpServer http;
    private volatile boolean running = true;
    private final Thread[] acceptors;

    private StandInServer(JsonObject home, int socketPort, int httpPort, int gatewayPort) throws IOException {
        this.home = home;
        this.apis = new SocketApis(this);
        this.fileDir = Files.createTempDirectory("standin-files");
        InetAddress bind = InetAddress.getByName(System.getProperty("standin.bind", "127.0.0.1"));
        socketServer = new ServerSocket(socketPort, 50, bind);
        gatewayServer = new ServerSocket(gatewayPort, 50, bind);
        http = HttpServer.create(new InetSocketAddress(bind, httpPort), 0);
        AuthHttp.install(this, http);
        http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "standin-http")));
        http.start();
        acceptors = new Thread[] {daemon(() -> accept(socketServer, 'S'), "standin-accept-socket"),
                daemon(() -> accept(gatewayServer, 'C'), "standin-accept-gateway")};
        for (Thread t : acceptors) t.start();
        loop.scheduleAtFixedRate(this::ping, PING_PERIOD_S, PING_PERIOD_S, TimeUnit.SECONDS);
        loop.scheduleAtFixedRate(() -> {
            synchronized (this) {
                apis.tick(System.currentTimeMillis());
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    // ------------------------------------------------------------------ in-process API

    /** Starts with the default data file; a port of 0 picks a free one. */
    public static StandInServer start(int socketPort, int httpPort, int gatewayPort) throws IOException {
        return start(socketPort, httpPort, gatewayPort, DEFAULT_DATA_FILE);
    }

    public static StandInServer start(int socketPort, int httpPort, int gatewayPort, String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataFile).toPath()), StandardCharsets.UTF_8);
        JsonObject home = J.parse(text).getAsJsonObject();
        SocketApis.prepare(home, System.currentTimeMillis() / 1000);
        StandInServer s = new StandInServer(home, socketPort, httpPort, gatewayPort);
        log("started: socket " + s.socketPort() + ", http " + s.httpPort() + ", gateway " + s.gatewayPort()
                + " (data " + dataFile + ", files " + s.fileDir + ")");
        return s;
    }

    public int socketPort() {
        return socketServer.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int gatewayPort() {
        return gatewayServer.getLocalPort();
    }

    /** The value for -Dsmarthome.server that points the app here. */
    public String settingValue() {
        return "127.0.0.1:" + socketPort() + ":" + httpPort() + ":" + gatewayPort();
    }

    /** The last SMS code made for a phone number, or null. */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A copy of the whole in-memory home (same layout as the data file). */
    public synchronized JsonObject home() {
        return home.deepCopy();
    }

    /** A copy of one gateway's part of the home (rooms, devices, scenes...), or null. */
    public synchronized JsonObject gateway(String sn) {
        JsonObject g = J.find(J.a(home, "gateways"), "sn", sn);
        return g == null ? null : g.deepCopy();
    }

    /** Changes the in-memory home in place, as changes made elsewhere (another app, the vendor) would. */
    public synchronized void change(java.util.function.Consumer<JsonObject> change) {
        change.accept(home);
    }

    /** A copy of one device's record, with its state map under "status", or null. */
    public synchronized JsonObject device(String sn, String devId) {
        JsonObject g = J.find(J.a(home, "gateways"), "sn", sn);
        JsonObject d = g == null ? null : J.find(J.a(g, "devices"), "dev_id", devId);
        return d == null ? null : d.deepCopy();
    }

    /**
     * Plays the gateway reporting a device change (a sensor firing, a lock opened by hand): merges
     * the values into the device state, pushes it, fires matching scene triggers and, for an
     * armed security sensor with a war_time, records the alarm.
     */
    public void reportDeviceState(String sn, String devId, Map<String, String> state) {
        loop.execute(() -> {
            synchronized (this) {
                apis.deviceEvent(sn, devId, state);
            }
        });
    }

    /** Plays a gateway going off or on line (pushes gw_on_off). */
    public void setGatewayOnline(String sn, boolean online) {
        loop.execute(() -> {
            synchronized (this) {
                apis.gatewayOnline(sn, online);
            }
        });
    }

    /** Plays the network dropping: closes every socket connection, keeping the home and its logins. */
    public void dropConnections() {
        for (Conn c : conns) c.close();
    }

    public void stop() {
        running = false;
        closeQuietly(socketServer);
        closeQuietly(gatewayServer);
        // A closed listener keeps its port until the thread blocked in accept() has left it, and a
        // restart binds the same ports at once.
        for (Thread t : acceptors) {
            try {
                t.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        http.stop(0);
        for (Conn c : conns) c.close();
        loop.shutdownNow();
        log("stopped");
    }

    /** java standin.server.StandInServer [socketPort [httpPort [gatewayPort [dataFile]]]] */
    public static void main(String[] args) throws IOException, InterruptedException {
        int socketPort = args.length > 0 ? Integer.parseInt(args[0]) : 2229;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        int gatewayPort = args.length > 2 ? Integer.parseInt(args[2]) : 8888;
        String dataFile = args.length > 3 ? args[3] : DEFAULT_DATA_FILE;
        StandInServer s = start(socketPort, httpPort, gatewayPort, dataFile);
        log("run the app with -Dsmarthome.server=" + s.settingValue());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        new java.util.concurrent.CountDownLatch(1).await(); // the server threads are daemons
    }

    // ------------------------------------------------------------------ connections

    /** One TCP connection: kind '?' until its first message, then 'A' (main) or 'B' (Wi-Fi); 'C' = AP socket. */
    static final class Conn {
        final Socket socket;
        final OutputStream out;
        volatile char kind;
        volatile JsonObject user;
        volatile String sn;

        Conn(Socket socket, char kind) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.kind = kind;
        }

        synchronized void send(String line) {
            try {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            closeQuietly(socket);
        }

        String name() {
            return kind + "#" + socket.getPort() + (user == null ? "" : "/" + J.s(user, "phone"));
        }
    }

    private void accept(ServerSocket server, char kind) {
        while (running) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                Conn c = new Conn(s, kind == 'C' ? 'C' : '?');
                conns.add(c);
                log("connect " + c.name());
                daemon(() -> read(c), "standin-conn-" + s.getPort()).start();
            } catch (IOException e) {
                if (running) log("accept failed: " + e);
            }
        }
    }

    private void read(Conn c) {
        try (InputStream in = c.socket.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int depth = 0;
            boolean inString = false;
            boolean escaped = false;
            int b;
            while ((b = in.read()) != -1) {
                if (c.kind != 'C') {
                    // A and B: newline framing
                    if (b == '\n') {
                        String line = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
                        buf.reset();
                        if (!line.isEmpty()) onLine(c, line);
                    } else {
                        buf.write(b);
                    }
                    continue;
                }
                // C: the app sends bare JSON with no newline, so an object ends where its braces close
                if (depth == 0 && b != '{') continue;
                buf.write(b);
                if (inString) {
                    if (escaped) escaped = false;
                    else if (b == '\\') escaped = true;
                    else if (b == '"') inString = false;
                } else if (b == '"') {
                    inString = true;
                } else if (b == '{') {
                    depth++;
                } else if (b == '}' && --depth == 0) {
                    String text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
                    buf.reset();
                    log("C " + c.name() + " <- " + text);
                    loop.schedule(() -> {
                        synchronized (this) {
                            apis.provision(c, J.asObj(safeParse(text)));
                        }
                    }, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
                }
            }
        } catch (IOException ignored) {
            // connection dropped
        } finally {
            conns.remove(c);
            c.close();
            log("disconnect " + c.name());
        }
    }

    private void onLine(Conn c, String line) {
        JsonElement msg = safeParse(line);
        if (msg == null || !msg.isJsonObject() || !J.has(msg, "api")) {
            // the app's ping echo (or anything else that is not a request) gets no answer
            if (!line.equals(PING_MAIN) && !line.equals(PING_WIFI)) log(c.name() + " ignored: " + line);
            return;
        }
        String api = J.s(msg, "api");
        JsonElement data = msg.getAsJsonObject().get("data");
        if (c.kind == '?') c.kind = api.endsWith("_wifi") ? 'B' : 'A';
        log(c.name() + " <- " + line);
        loop.schedule(() -> {
            synchronized (this) {
                try {
                    JsonElement reply = apis.handle(c, api, data);
                    if (reply != null) reply(c, api, 0, "ok", reply);
                } catch (SocketApis.Fail f) {
                    reply(c, api, f.code, f.getMessage(), new JsonObject());
                } catch (RuntimeException e) {
                    log("error in " + api + ": " + e);
                    e.printStackTrace();
                    reply(c, api, 500, "服务器内部错误: " + e.getMessage(), new JsonObject());
                }
            }
        }, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private static JsonElement safeParse(String text) {
        try {
            return J.parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Writes one envelope line now. */
    void reply(Conn c, String api, int retcode, String message, JsonElement data) {
        JsonObject env = new JsonObject();
        env.addProperty("api", api);
        env.addProperty("retcode", retcode);
        env.addProperty("message", message);
        env.add("data", data == null || data.isJsonNull() ? new JsonObject() : data);
        String line = J.str(env);
        log(c.name() + " -> " + line);
        c.send(line);
    }

    /** Pushes to main connections showing gateway sn (and, if unionId is set, only that user's). */
    void pushMain(String sn, String unionId, String api, JsonElement data) {
        later(() -> {
            for (Conn c : conns) {
                if (c.kind == 'A' && c.user != null && sn.equals(c.sn)
                        && (unionId == null || unionId.equals(J.s(c.user, "union_id")))) {
                    reply(c, api, 0, "ok", data);
                }
            }
        });
    }

    /** Pushes to a user's main connections whatever gateway they show. */
    void pushUser(String unionId, String api, JsonElement data) {
        later(() -> {
            for (Conn c : conns) {
                if (c.kind == 'A' && c.user != null && unionId.equals(J.s(c.user, "union_id"))) reply(c, api, 0, "ok", data);
            }
        });
    }

    /** Pushes to the Wi-Fi connections of the given Wi-Fi user ids. */
    void pushWifi(List<String> wifiUserIds, String api, JsonElement data) {
        List<String> ids = new ArrayList<>(wifiUserIds);
        later(() -> {
            for (Conn c : conns) {
                if (c.kind == 'B' && c.user != null && ids.contains(J.s(c.user, "wifi_user_id"))) reply(c, api, 0, "ok", data);
            }
        });
    }

    boolean hasMainConnection(String unionId) {
        for (Conn c : conns) {
            if (c.kind == 'A' && c.user != null && unionId.equals(J.s(c.user, "union_id"))) return true;
        }
        return false;
    }

    /** Runs a step on the loop after the reply delay, holding the home lock. */
    void later(Runnable r) {
        after(REPLY_DELAY_MS, r);
    }

    void after(long delayMs, Runnable r) {
        if (loop.isShutdown()) return;
        loop.schedule(() -> {
            synchronized (this) {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    log("error: " + e);
                    e.printStackTrace();
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private void ping() {
        for (Conn c : conns) {
            if (c.kind == 'A') c.send(PING_MAIN);
            else if (c.kind == 'B') c.send(PING_WIFI);
        }
    }

    // ------------------------------------------------------------------ small things

    static void log(String text) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [standin] " + text);
    }

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
