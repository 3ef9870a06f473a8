/*
 * Stand-in for the game's back end, for tests and trials on this machine. From data/backend.json it
 * serves the signed SdkConfig (GET /config/<game>/<version>), login verification (POST /login),
 * orders (POST /pay), the WDJ gift report (POST /report), the consent log
 * (POST /api/log_report!gdprAgreeLog.action over https), the html zip of data/html (GET /html.zip)
 * and monitor events (POST /monitor/<plug>). It prints and records each request. The same requests
 * are served over https with the key that the build puts in target/stub-tls.p12; port + 1 is an https
 * proxy (the JVM's https.proxyHost/https.proxyPort settings) that joins every CONNECT to that side.
 * By hand: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.pritatix.stub.BackendServer -Dexec.args=18765
 */
package com.pritatix.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves each request through handle, which records it and then routes it by path, whether it
 * arrives on the http port, the https port or the proxy tunnel; an unmatched path or any exception
 * gives a 404 with no body. The constructor needs data/backend.json and target/stub-tls.p12. It
 * starts the http server, then the https server on a free port, then the proxy thread. stop closes
 * all three, which also ends the proxy loop. Login, pay and the gift report are synchronized
 * because they change knownSids, giftSids and orderSeq. That state lives only in memory, so a new
 * instance sees every sid as new.
 */
public class BackendServer {

    /** Each request as "METHOD path body". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Signs the served config. */
    public String secret;
    /** The https side's key; it also trusts that key's certificate, for a client. */
    public final SSLContext tls;

    private final File dataDir;
    private final JsonObject data;
    private final HttpServer server;
    private final HttpsServer httpsServer;
    private final ServerSocket proxy;
    private final Set<String> knownSids = new HashSet<>();
    private final Set<String> giftSids = new HashSet<>();
    private long orderSeq = 0;

    public BackendServer(int port, String dataDir) throws IOException, GeneralSecurityException {
        this.dataDir = new File(dataDir);
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "backend.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        secret = data.get("secret").getAsString();
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                BackendServer.this.handle(exchange);
            }
        };
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.start();
        tls = tls(new File("target/stub-tls.p12"), "stubtls".toCharArray());
        httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        httpsServer.createContext("/", handler);
        httpsServer.start();
        proxy = new ServerSocket(port + 1, 50, InetAddress.getByName("127.0.0.1"));
        tunnel(httpsServer.getAddress().getPort());
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        new BackendServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/data");
        System.out.println("[backend] listening on 127.0.0.1:" + args[0]);
    }

    public void stop() throws IOException {
        server.stop(0);
        httpsServer.stop(0);
        proxy.close();
    }

    private static SSLContext tls(File keyStore, char[] password) throws IOException, GeneralSecurityException {
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(store, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        }
    }

    /** Answers each CONNECT on the proxy port and then copies bytes both ways to the https side. */
    private void tunnel(final int httpsPort) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!proxy.isClosed()) {
                    try {
                        Socket client = proxy.accept();
                        InputStream in = client.getInputStream();
                        StringBuilder head = new StringBuilder();
                        int c;
                        // Reads the request head up to the blank line without checking its target,
                        // so every CONNECT goes to the local https side.
                        while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) {
                            head.append((char) c);
                        }
                        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        Socket https = new Socket("127.0.0.1", httpsPort);
                        pipe(in, https.getOutputStream(), https);
                        pipe(https.getInputStream(), client.getOutputStream(), client);
                    } catch (IOException e) {
                        // the proxy was closed
                    }
                }
            }
        }).start();
    }

    /** Copies in to out until in ends or fails, then closes the socket that out writes to. */
    private static void pipe(final InputStream in, final OutputStream out, final Socket socket) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buffer = new byte[4096];
                    for (int len; (len = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                } catch (IOException ignored) {
                    // either side closed
                }
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }).start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body);
        System.out.println("[backend] " + line);
        requests.add(line);
        byte[] answer;
        try {
            if (path.startsWith("/config/")) {
                // For /config/g1/3 the split gives "", config, g1 and 3, so the game is g1 and the
                // version is ignored.
                answer = config(path.split("/")[2]);
            } else if (path.equals("/login")) {
                answer = login(params(body)).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/pay")) {
                answer = pay(params(body)).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/report")) {
                answer = giftReport(form(body)).getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("gdprAgreeLog.action")) {
                answer = consentLog(params(body)).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/html.zip")) {
                answer = htmlZip();
            } else if (path.startsWith("/monitor/")) {
                answer = "{\"status\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                answer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = null;
        }
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    /** {"token": md5(SdkConfig + secret), "SdkConfig": the game's config, DES-encrypted}, or null for an unknown game. */
    private byte[] config(String game) throws Exception {
        JsonObject config = data.getAsJsonObject("configs").getAsJsonObject(game);
        if (config == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(data.get("desKey").getAsString().getBytes(StandardCharsets.UTF_8))));
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal(config.toString().getBytes(StandardCharsets.UTF_8)));
        JsonObject answer = new JsonObject();
        answer.addProperty("token", md5(encrypted + secret));
        answer.addProperty("SdkConfig", encrypted);
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Verifies a channel sid: the gameId must be the channel's appId and the sid a known account's. */
    private synchronized JsonObject login(JsonObject params) {
        JsonObject config = data.getAsJsonObject("configs").getAsJsonObject(params.get("game").getAsString());
        // The appId comes from the first channel only, whose value is a JSON string that is parsed
        // a second time.
        String appId = JsonParser.parseString(config.getAsJsonArray("channels").get(0).getAsJsonObject()
                .get("value").getAsString()).getAsJsonObject().get("appId").getAsString();
        String sid = params.get("sid").getAsString();
        JsonObject account = data.getAsJsonObject("accounts").getAsJsonObject(sid);
        if (!appId.equals(params.get("gameId").getAsString()) || account == null) {
            return fail(account == null ? "unknown sid" : "wrong gameId");
        }
        JsonObject user = account.deepCopy();
        user.addProperty("sid", sid);
        user.addProperty("isNew", knownSids.add(sid) ? "1" : "0");
        return success(user);
    }

    /** Makes an order with a unique pritatixNo and its sign; refuses a missing or non-positive amount. */
    private synchronized JsonObject pay(JsonObject params) {
        if (!params.has("amount") || params.get("amount").getAsDouble() <= 0) {
            return fail("bad order");
        }
        // The counter keeps apart two orders made in the same millisecond.
        String pritatixNo = "PT" + System.currentTimeMillis() + (++orderSeq);
        JsonObject order = new JsonObject();
        order.addProperty("pritatixNo", pritatixNo);
        order.addProperty("signType", "MD5");
        order.addProperty("sign", md5(pritatixNo + params.get("amount").getAsString() + secret));
        return success(order);
    }

    /** {"result":0} the first time a sid gets the gift, 1 after that, -1 for a bad sign. */
    private synchronized String giftReport(Map<String, String> form) {
        // A missing field enters the sign as the text null.
        String sign = md5(form.get("sid") + form.get("gift") + form.get("ip") + data.get("giftKey").getAsString());
        if (!sign.equals(form.get("sign"))) {
            return "{\"result\":-1}";
        }
        return giftSids.add(form.get("sid")) ? "{\"result\":0}" : "{\"result\":1}";
    }

    private String consentLog(JsonObject params) {
        String sign = md5(params.get("updateTime").getAsString() + data.get("reportSalt").getAsString());
        return sign.equals(params.get("sign").getAsString()) ? "{\"status\":\"success\"}" : "{\"status\":\"fail\"}";
    }

    private byte[] htmlZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        File[] files = new File(dataDir, "html").listFiles();
        for (File file : files == null ? new File[0] : files) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** The JSON of a "params=<json>" body. */
    private static JsonObject params(String body) {
        // Everything after the first '=' is parsed, so a body with no '=' is parsed whole.
        return JsonParser.parseString(body.substring(body.indexOf('=') + 1)).getAsJsonObject();
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    private static JsonObject success(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject fail(String memo) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "fail");
        answer.addProperty("memo", memo);
        return answer;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        return bytes.toByteArray();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
