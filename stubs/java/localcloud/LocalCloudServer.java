// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls. One HTTPS server on loopback plays every host the client talks to: the client
// (system property cloud.server) sends each request here with its original path and names the
// original host in X-Cloud-Host. Requests are routed by path alone, as no two services share a
// path (the X-Cloud-Host header would tell them apart). TLS uses a self-signed certificate that
// keytool makes at first start.
package localcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class LocalCloudServer {
    static final String STORE_PASSWORD = "localcloud";
    static final String KEY_FILE = "localcloud.p12";

    /** The gateway host the portal hands out (any name works: the client rewrites every service host). */
    static final String SERVICE_GATEWAY = "servicegateway.local/sg";

    interface Handler {
        void handle(Call c) throws Exception;
    }

    private static final class Route {
        final String path;
        final boolean prefix;
        final Handler handler;

        Route(String path, Handler handler) {
            this.prefix = path.endsWith("*");
            this.path = norm(prefix ? path.substring(0, path.length() - 1) : path).toLowerCase(Locale.ROOT);
            this.handler = handler;
        }
    }

    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final Path dir;
    private HttpsServer server;
    private ExecutorService executor;

    private LocalCloudServer(Path dir) {
        this.dir = dir;
        ServiceGateway.register(this);
        Portal.register(this);
        InfoRelay.register(this);
        Shares.register(this);
        WebRelay.register(this);
        Uploads.register(this);
        SearchServer.register(this);
        MailRelay.register(this);
        Wopi.register(this);
        Documents.register(this);
        MoveCopyMark.register(this);
        ItemActions.register(this);
        ChameleonDb.register(this);
        Downloads.register(this);
        Oidc.register(this);
        Acls.register(this);
        Previews.register(this);
        Dpm.register(this);
        Purchases.register(this);
        History.register(this);
        CameraUpload.register(this);
    }

    // ---- in-process API

    /** Starts on 127.0.0.1 (0 = a free port), certificate under target/localcloud. */
    public static LocalCloudServer start(int port) throws Exception {
        return start(port, Paths.get("target", "localcloud"));
    }

    /** Starts as start(port) does, with every /version call reporting that older version. */
    public static LocalCloudServer start(int port, String version) throws Exception {
        LocalCloudServer s = start(port);
        reportedVersion = version;
        return s;
    }

    public static LocalCloudServer start(int port, Path certDir) throws Exception {
        reportedVersion = CURRENT_VERSION;
        LocalCloudServer s = new LocalCloudServer(certDir);
        s.listen(port);
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the client's cloud.server property, host:port. */
    public String address() {
        return server.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public Store store() {
        return store;
    }

    public Store.Account addAccount(String userid, String password) {
        return store.addAccount(userid, password);
    }

    public Store.Account account(String userid) {
        return store.account(userid);
    }

    /** What the server mailed the user, oldest first. */
    public List<Store.Mail> outbox(String userid) {
        return store.outbox(userid);
    }

    /** The PKCS12 file holding the server's certificate, to use as the client's trust store. */
    public Path trustStore() {
        return dir.resolve(KEY_FILE).toAbsolutePath();
    }

    /**
     * Points this JVM's client at the server: sets cloud.server, and javax.net.ssl.trustStore,
     * trustStorePassword and trustStoreType to the server's certificate, and installs a default
     * SSLContext built from them (the JVM reads those properties only once).
     */
    public void configureClient() throws Exception {
        System.setProperty("cloud.server", address());
        System.setProperty("javax.net.ssl.trustStore", trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(load(trustStore()));
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    /** Command line: port, then accounts as userid:password. Mails are printed as they are sent. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        LocalCloudServer s = start(port);
        for (int k = 1; k < args.length; k++) {
            int i = args[k].indexOf(':');
            if (i <= 0) throw new IllegalArgumentException("account must be userid:password: " + args[k]);
            s.addAccount(args[k].substring(0, i), args[k].substring(i + 1));
        }
        s.store.mailListener = m -> System.out.println("---- mail\n" + m + "\n----");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("local cloud service on https://" + s.address());
        System.out.println("client JVM: -Dcloud.server=" + s.address() + " -Djavax.net.ssl.trustStore=" + s.trustStore()
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
        System.out.println("service URL to type at sign-in: " + SERVICE_GATEWAY.replace("/sg", ""));
        Thread.currentThread().join();
    }

    // ---- routing

    /** Registers a route; a path ending in * matches by prefix. */
    void on(String path, Handler h) {
        routes.add(new Route(path, h));
    }

    /** No repeated or trailing slash: "/sg//member/getinfo/" is "/sg/member/getinfo". */
    static String norm(String path) {
        String p = path.replaceAll("/{2,}", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    /** The exact route of a path, else its longest prefix route. */
    private Route route(String path) {
        Route best = null;
        for (Route r : routes) {
            if (!r.prefix && path.equals(r.path)) return r;
            if (r.prefix && (path.startsWith(r.path + "/") || path.equals(r.path))
                    && (best == null || r.path.length() > best.path.length())) best = r;
        }
        return best;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Call c = new Call(ex);
            Route r = route(c.path.toLowerCase(Locale.ROOT));
            if (r == null) c.reply(404, "text/plain", ("no such call: " + c.path).getBytes(StandardCharsets.UTF_8));
            else r.handler.handle(c);
        } catch (Exception e) {
            byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, msg.length);
            ex.getResponseBody().write(msg);
        } finally {
            ex.close();
        }
    }

    /** One request: its path, the host it was meant for, its fields, and the reply. */
    static final class Call {
        final HttpExchange ex;
        final String path;
        private final Map<String, String> query = new LinkedHashMap<>();
        private byte[] body;
        private Map<String, String> fields;

        Call(HttpExchange ex) {
            this.ex = ex;
            this.path = norm(ex.getRequestURI().getRawPath());
            Wire.form(ex.getRequestURI().getRawQuery(), query);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        byte[] body() throws IOException {
            if (body == null) {
                try (InputStream in = ex.getRequestBody()) {
                    body = in.readAllBytes();
                }
            }
            return body;
        }

        /** The value of a field named in the query, else in the body (case-insensitive), else null. */
        String p(String name) throws IOException {
            String k = name.toLowerCase(Locale.ROOT);
            if (query.containsKey(k)) return query.get(k);
            if (fields == null) fields = Wire.fields(body());
            return fields.get(k);
        }

        /** https://host:port of this server as the client reached it, for links it follows itself. */
        String origin() {
            return "https://" + header("Host");
        }

        void reply(int status, String type, byte[] data) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }

        void xml(Wire.Doc d) throws IOException {
            reply(200, "text/xml; charset=UTF-8", d.xml().getBytes(StandardCharsets.UTF_8));
        }

        void json(Wire.Doc d) throws IOException {
            reply(200, "application/json; charset=UTF-8", d.json().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The version the /version calls report: above every version the client compares with. */
    static final String CURRENT_VERSION = "2.1.0";
    private static volatile String reportedVersion = CURRENT_VERSION;

    /** The JSON every version call answers: the client reads "version" (and status). */
    static Wire.Doc version(String name) {
        return version(name, reportedVersion);
    }

    static Wire.Doc version(String name, String version) {
        return new Wire.Doc("version").el("status", 0).el("version", version).el("name", name)
                .el("omnistore", "1.0.0").el("omnisearch", "1.0.0");
    }

    // ---- TLS

    private void listen(int port) throws Exception {
        ensureCertificate();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(dir.resolve(KEY_FILE)), STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localcloud");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    private static KeyStore load(Path p) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(p)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        return ks;
    }

    /**
     * Makes the key pair and self-signed certificate with keytool unless the file exists. The one
     * PKCS12 file is the server's key store and the client's trust store (Java trusts the
     * certificate of a key entry).
     */
    private void ensureCertificate() throws Exception {
        Files.createDirectories(dir);
        // a lock file keeps two JVMs (or two servers of one JVM) from making two different pairs
        synchronized (LocalCloudServer.class) {
            try (FileChannel ch = FileChannel.open(dir.resolve(KEY_FILE + ".lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                 FileLock ignored = ch.lock()) {
                if (Files.exists(dir.resolve(KEY_FILE))) return;
                Path tmp = dir.resolve(KEY_FILE + ".tmp");
                Files.deleteIfExists(tmp);
                keytool("-genkeypair", "-alias", "localcloud", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=localhost", "-ext", "SAN=ip:" + InetAddress.getLoopbackAddress().getHostAddress() + ",dns:localhost",
                        "-keystore", tmp.toString(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
                Files.move(tmp, dir.resolve(KEY_FILE), StandardCopyOption.ATOMIC_MOVE);
            }
        }
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }
}
