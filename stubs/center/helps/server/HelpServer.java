/*
 * Stand-in for the help-centre server (https://mobile.helps.center), which can't be had here.
 * It serves HTTPS on port 443 of this machine with the key store named by -Dstub.keystore.
 * POST /index/init reads the multipart form the SDK sends, decrypts key and data with the key
 * store's own key pair when the form carries a key, refuses an unknown or missing app id, and
 * answers the url of a help page built from app id, language and role; GET /help serves that page.
 */
package center.helps.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class HelpServer implements AutoCloseable {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern PART = Pattern.compile("^Content-Disposition: form-data; name=\"([^\"]*)\"\r\n\r\n");

    private final Set<String> appIds;
    private final PrivateKey privateKey;
    private final String publicKey;
    private final HttpsServer server;

    /** Starts serving, knowing the given app ids. */
    public HelpServer(String... appIds) throws IOException, GeneralSecurityException {
        this.appIds = new HashSet<>(Arrays.asList(appIds));
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            store.load(in, PASSWORD);
        }
        // The certificate's key pair also serves to carry the request's AES key.
        privateKey = (PrivateKey) store.getKey("stub", PASSWORD);
        publicKey = Base64.getEncoder().encodeToString(store.getCertificate("stub").getPublicKey().getEncoded());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/index/init", this::init);
        server.createContext("/help", this::page);
        server.start();
    }

    /** The public key as Base64 X.509, the form HelpsCenter.setPubKey takes. */
    public String publicKey() {
        return publicKey;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void init(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        String appId = form.get("appid");
        String answer;
        if (!appIds.contains(appId)) {
            answer = "{\"retcode\":1,\"retmsg\":\"unknown appid\"}";
        } else {
            String lang = form.containsKey("lang") ? form.get("lang") : "en";
            String role = "";
            try {
                // Without a key the data can't be read, and the page names no role.
                if (form.containsKey("key")) role = new JSONObject(decrypt(form.get("key"), form.get("data"))).optString("roleId");
                String url = "https://mobile.helps.center/help?appid=" + URLEncoder.encode(appId, "UTF-8")
                        + "&lang=" + URLEncoder.encode(lang, "UTF-8") + "&role=" + URLEncoder.encode(role, "UTF-8");
                answer = "{\"retcode\":0,\"retmsg\":\"ok\",\"data\":{\"url\":" + JSONObject.quote(url) + ",\"token\":"
                        + JSONObject.quote(UUID.randomUUID().toString()) + ",\"pubKey\":" + JSONObject.quote(publicKey) + "}}";
            } catch (Exception e) {
                answer = "{\"retcode\":2,\"retmsg\":\"unreadable data\"}";
            }
        }
        send(exchange, 200, "application/json", answer);
    }

    private void page(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        if (!appIds.contains(query.get("appid"))) {
            send(exchange, 404, "text/plain", "no such help page");
            return;
        }
        String text = "Help centre of " + query.get("appid") + " (" + query.get("lang") + "), role " + query.get("role");
        send(exchange, 200, "text/html; charset=utf-8",
                "<html><body><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>");
    }

    /** Splits the form as CommonUtil.openUrl writes it: "--boundary" lines between text parts, "--boundary--" at the end. */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return form;
        String boundary = type.substring(type.indexOf("boundary=") + 9);
        String body = "\r\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : body.split(Pattern.quote("\r\n--" + boundary) + "(--)?\r\n")) {
            Matcher m = PART.matcher(part);
            if (m.find()) form.put(m.group(1), part.substring(m.end()));
        }
        return form;
    }

    private String decrypt(String key, String data) throws GeneralSecurityException {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(Base64.getDecoder().decode(key)), "AES"));
        return new String(aes.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
