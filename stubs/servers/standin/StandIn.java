/*
 * Stand-in for the app's remote servers, which can't be had here. One HTTP server on 127.0.0.1:80 (and https on
 * :443 for the community host) answers for every host name the app uses (stubs/hosts maps them to this machine; the
 * JVM reads it through -Djdk.net.hosts.file):
 *   account.partner.example      the partner account service (AccountService: a plain sign-in stand-in; pay unpaid)
 *   api.downloader.example       the CMS (Cms)
 *   api.bbs.downloader.example   the community and mall API (Bbs, Mall, Im, Stars)
 *   upload.bbs.downloader.example, files: the upload host and the file host (Files)
 *   web.tribe.example            the web pages the app opens (a cloud's calculation page, Mall)
 *   face.tribe.example           the face host (Stars)
 *   www.66play.com               the outside video site's link lookup (Play66)
 * and the customer-service XMPP server kf.downloader.example on 127.0.0.1:5222 (Apache Vysper, see xmpp()).
 * The data lives in memory, seeded from stubs/data/seed.json. Started by the tests (StandInListener) and by the
 * README's Start command; `java standin.StandIn` runs it alone.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.modules.extension.xep0077_inbandreg.InBandRegistrationModule;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class StandIn {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A request as the handlers see it: query and form fields merged, files of a multipart body apart. */
    public static final class Req {
        public String method, host, path, range, body = "";
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> cookies = new HashMap<>();
        public final List<String[]> files = new ArrayList<>();   // {field, filename, content type}
        public final List<byte[]> fileData = new ArrayList<>();
        public final Map<String, String> setCookies = new LinkedHashMap<>();

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** An answer: a status, a content type and the bytes. */
    public static final class Resp {
        final int status;
        final String type;
        final byte[] data;
        final Map<String, String> headers = new LinkedHashMap<>();
        int rate;   // bytes a second, as a network would carry them; 0 = at once

        Resp(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }
    }

    public interface Host {
        Resp handle(Req r) throws Exception;
    }

    private static HttpServer server;
    private static HttpsServer tlsServer;
    private static XMPPServer xmppServer;
    static JsonObject seed;
    private static final Map<String, Host> hosts = new HashMap<>();

    public static synchronized void start() throws IOException {
        if (server != null) return;
        load();
        server = HttpServer.create(new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), 80), 50);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", StandIn::exchange);
        server.start();
        System.out.println("[stand-in] servers listening on " + server.getAddress());
        try {
            tls(System.getProperty("standin.ip", "127.0.0.1"));
        } catch (Exception e) {
            throw new IOException("the https stand-in can't start", e);
        }
    }

    /**
     * The community host over https too (the app reads its letters from https://<FieldConfig/domainim>): a certificate
     * made here with the JDK's keytool for api.bbs.downloader.example, and this JVM, the device, told to trust it alone
     * (javax.net.ssl.trustStore), as a device would trust a certificate its owner installed.
     */
    private static void tls(String ip) throws Exception {
        File dir = Files.createTempDirectory("standin-tls").toFile();
        File keys = new File(dir, "standin.p12"), trust = new File(dir, "trust.p12");
        char[] pass = "standin".toCharArray();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.bbs.downloader.example",
                "-ext", "SAN=dns:api.bbs.downloader.example", "-storetype", "PKCS12", "-keystore", keys.getPath(),
                "-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
        readAll(p.getInputStream());
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        tlsServer = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(ctx));
        tlsServer.setExecutor(Executors.newFixedThreadPool(4));
        tlsServer.createContext("/", StandIn::exchange);
        tlsServer.start();
        xmpp(ip, keys);
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, null);
        ts.setCertificateEntry("standin", ks.getCertificate("standin"));
        try (OutputStream out = new FileOutputStream(trust)) {
            ts.store(out, pass);
        }
        // one handshake now, before the tests' Android puts its own security provider first: the JDK's TLS classes
        // set themselves up once and can't with that provider in front
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(ts);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket(ip, 443)) {
            socket.startHandshake();
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /**
     * The customer-service XMPP server (the KF SDK's kf.downloader.example:5222): Apache Vysper, accounts in memory, in-band
     * registration (XEP-0077), SASL PLAIN login. Its endpoint differs from Vysper's own in three ways:
     * - it is bound to the stand-ins' address alone (Vysper's listens on every address);
     * - it works on a connection's stanzas in turn, on the connection's thread: Vysper hands them to a pool of threads in
     *   no set order, and a stream restarted after login could overtake the end of the login (smack then read a stray
     *   <?xml?> and the connection hung, about one in thirty);
     * - streams stay plain (the SDK's smack allows that): each session starts as if TLS were done, so no STARTTLS is
     *   offered. Vysper 0.7's STARTTLS (MINA 2.0.2) lost the stream under the tests' Android TLS (Conscrypt). Vysper won't
     *   start without a certificate: it gets the one above, unused.
     */
    private static void xmpp(String ip, File keys) throws Exception {
        xmppServer = new XMPPServer("kf.downloader.example");
        xmppServer.setStorageProviderRegistry(new MemoryStorageProviderRegistry());
        xmppServer.setTLSCertificateInfo(keys, "standin");
        xmppServer.addEndpoint(new Endpoint() {
            final NioSocketAcceptor acceptor = new NioSocketAcceptor();
            final ProtocolWorker inTurn = new ProtocolWorker();
            ServerRuntimeContext context;
            final XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
                @Override
                public void sessionOpened(IoSession session) throws Exception {
                    super.sessionOpened(session);
                    ((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER)).setState(SessionState.ENCRYPTED);
                }

                @Override
                public void messageReceived(IoSession session, Object message) throws Exception {
                    if (!(message instanceof Stanza)) {
                        super.messageReceived(session, message);
                        return;
                    }
                    inTurn.processStanza(context, (SessionContext) session.getAttribute(ATTRIBUTE_VYSPER_SESSION), (Stanza) message,
                            (SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER));
                }
            };

            public void setServerRuntimeContext(ServerRuntimeContext context) {
                this.context = context;
                handler.setServerRuntimeContext(context);
            }

            public void start() throws IOException {
                acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
                acceptor.setHandler(handler);
                acceptor.setReuseAddress(true);
                acceptor.bind(new InetSocketAddress(ip, 5222));
            }

            public void stop() {
                acceptor.dispose();
            }
        });
        xmppServer.start();
        xmppServer.addModule(new InBandRegistrationModule());
    }

    /** (Re)loads the data from the seed file: every host starts afresh. */
    static synchronized void load() throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(dataFile("seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        hosts.put("account.partner.example", new AccountService());
        hosts.put("api.downloader.example", new Cms());
        Bbs bbs = new Bbs(seed);
        hosts.put("api.bbs.downloader.example", r -> r.path.equals("/util/qrcode") ? Qr.png(r) : bbs.handle(r));
        hosts.put("upload.bbs.downloader.example", new FileHost(bbs));
        hosts.put("web.tribe.example", r -> r.path.equals("/compute_details") ? bbs.mall.computeDetails(r) : null);
        hosts.put("face.tribe.example", bbs.stars);
        hosts.put("www.66play.com", new Play66(seed.getAsJsonObject("play66")));
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        if (tlsServer != null) tlsServer.stop(0);
        if (xmppServer != null) xmppServer.stop();
        server = null;
        tlsServer = null;
        xmppServer = null;
    }

    static File dataFile(String name) {
        File dir = new File("stubs/data");
        if (!dir.isDirectory()) dir = new File(System.getProperty("standin.data", "stubs/data"));
        return new File(dir, name);
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            r.path = ex.getRequestURI().getRawPath();
            r.range = ex.getRequestHeaders().getFirst("Range");
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) r.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, r);
            } else {
                r.body = new String(body, StandardCharsets.UTF_8);
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseQuery(r.body, r.params);
            }
            Host h = hosts.get(r.host);
            if (r.path.equals("/__standin/reset")) {   // the tests' own control: each test starts from the seed
                load();
                resp = bytes("text/plain", new byte[0]);
            } else {
                resp = h == null ? new Resp(404, "text/plain", ("no such host " + r.host).getBytes(StandardCharsets.UTF_8)) : h.handle(r);
            }
            if (resp == null) resp = new Resp(404, "text/plain", ("not found " + r.path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            resp = new Resp(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, String> c : r.setCookies.entrySet()) {
            // the community session is shared with the upload host (upload.bbs.downloader.example)
            String domain = r.host.endsWith("bbs.downloader.example") ? "; Domain=.bbs.downloader.example" : "";
            ex.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + domain + "; Path=/");
        }
        for (Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", resp.type);
        if ("HEAD".equals(r.method)) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(resp.data.length));
            ex.sendResponseHeaders(resp.status, -1);
        } else {
            ex.sendResponseHeaders(resp.status, resp.data.length == 0 ? -1 : resp.data.length);
            try (OutputStream os = ex.getResponseBody()) {
                int step = resp.rate > 0 ? Math.max(1, resp.rate / 20) : Math.max(1, resp.data.length);
                for (int off = 0; off < resp.data.length; off += step) {
                    os.write(resp.data, off, Math.min(step, resp.data.length - off));
                    if (resp.rate > 0) {
                        os.flush();
                        pause(50);
                    }
                }
            } catch (IOException e) {   // the client stopped reading (a paused download)
                ex.close();
                return;
            }
        }
        ex.close();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseQuery(String q, Map<String, String> into) throws UnsupportedEncodingException {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {   // the app appends some values unencoded (a bare '%')
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String type, Req r) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename != null) {
                String ct = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) ct = line.substring(13).trim();
                }
                r.files.add(new String[]{name, filename, ct});
                r.fileData.add(data);
            } else if (name != null) {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- answers

    static Resp json(JsonElement o) {
        return new Resp(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    /** The account server's and the CMS's envelope: {errno, errinfo, data}. */
    static Resp imbar(int errno, String errinfo, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", errno);
        o.addProperty("errinfo", errinfo);
        o.add("data", data);
        return json(o);
    }

    /** The community and mall API's envelope: {code, message, ...payload at the top}. */
    static JsonObject ok() {
        return code(0, "");
    }

    static JsonObject code(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static Resp bytes(String type, byte[] data) {
        return new Resp(200, type, data);
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    public static void main(String[] args) throws Exception {
        start();
    }
}
