/*
 * Stand-in for the shop's server, for tests and for running the app here.
 * ShopServer: main, HTTPS on 127.0.0.1 and routing by path (every host the app names is
 * mapped to this one server by the hosts file beside seed.json).
 *
 * Run: java -cp <classes>:gson.jar:zxing-core.jar shopserver.ShopServer keystore.jks password seed.json [port]
 */
package shopserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ShopServer implements HttpHandler {

    static final String API = "/api/client_api_v2/";

    static class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    final Store store;

    ShopServer(Store store) { this.store = store; }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: shopserver.ShopServer keystore.jks keystorePassword seed.json [port]");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        Store store = Store.load(Paths.get(args[2]));
        char[] pass = args[1].toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(args[0])) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new ShopServer(store));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("shop server ready on " + port);
    }

    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> q = params(ex);
            synchronized (store) {
                r = route(ex.getRequestURI().getPath(), q);
            }
            if (r == null) r = json(404, Store.gagal("Alamat tidak dikenal: " + ex.getRequestURI().getPath()));
        } catch (Exception e) {
            e.printStackTrace();
            r = json(500, Store.gagal("Terjadi kesalahan di server."));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    /** Routing by path only, whatever the host. null = unknown path. */
    Reply route(String path, Map<String, String> q) throws Exception {
        if (path.equals(API + "status2")) return Pages.status(store, q);
        if (path.startsWith(API)) {
            JsonObject o = store.api(path.substring(API.length()).replaceAll("/+$", ""), q);
            return o == null ? null : json(200, o);
        }
        if (path.startsWith("/gambar/")) return Pages.gambar(store, path.substring("/gambar/".length()));
        if (path.equals("/qr/files/new/qrlogoproduk.php")) return Pages.qr(store, q);
        String p = path.endsWith("/") ? path : path + "/";
        if (p.equals("/data/hubungi/")) return Pages.hubungi(store, q);
        if (p.equals("/data/pembayaran/")) return Pages.pembayaran(store, q);
        if (p.equals("/data/pemberitahuan/")) return Pages.pemberitahuan(store, q);
        if (p.equals("/data/banner/")) return Pages.banner(store, q);
        if (p.equals("/ekspor/pesanan/")) return Pages.ekspor(store, q);
        if (p.equals("/reset/")) return Pages.reset(store, q);
        return null;
    }

    static Reply json(int code, JsonObject o) {
        return new Reply(code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Query-string and form-body (x-www-form-urlencoded) parameters together; the body wins. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        decode(ex.getRequestURI().getRawQuery(), q);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) decode(new String(body.toByteArray(), StandardCharsets.UTF_8), q);
        return q;
    }

    static void decode(String s, Map<String, String> q) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                q.put(k, v); // a stray '%' (e.g. an unencoded name): keep it as sent
            }
        }
    }
}
