/*
 * Unit tests for CommonUtil and Base64. They cover AES and DES round trips with their bad-key
 * return values, Base64 against the JDK encoder and the tolerance of both decoders, zlib inflation
 * of Base64 text, query and URL parsing, and openUrl against a local echo server. The echo server
 * sends back the method, URI, Accept header, Content-Type header and body, joined by bars, so each
 * openUrl check reads what was actually sent.
 */
package center.helps.sdk.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void aesAndDesRoundTrip() {
        String plain = "{\"roleId\":\"r42\"}";
        // A 16-character ASCII key is 16 bytes, a valid AES key length.
        String aes = CommonUtil.aesEncrypt(plain, "0123456789abcdef");
        // Only checks that the text changed; the exact cipher text is not pinned.
        assertNotEquals(plain, aes);
        assertEquals(plain, CommonUtil.aesDecrypt(aes, "0123456789abcdef"));
        // AES takes 16, 24 or 32 byte keys; a broken message decrypts to "".
        assertNull(CommonUtil.aesEncrypt(plain, "short"));
        assertEquals("", CommonUtil.aesDecrypt("not a cipher", "0123456789abcdef"));

        String des = CommonUtil.encrypt(plain, "8charKey");
        assertNotEquals(plain, des);
        assertEquals(plain, CommonUtil.decrypt(des, "8charKey"));
        // DES keys under 8 characters give "".
        assertEquals("", CommonUtil.encrypt(plain, "7charKy"));
        assertEquals("", CommonUtil.decrypt(des, "7charKy"));
    }

    @Test
    public void base64AndZlib() throws Exception {
        // Seed 1 gives the same bytes on every run, so a failing length can be reproduced.
        Random random = new Random(1);
        // Lengths 0 to 39 cover every remainder mod 3, so zero, one and two padding characters are
        // all exercised, along with the empty array.
        for (int n = 0; n < 40; n++) {
            byte[] bytes = new byte[n];
            random.nextBytes(bytes);
            String text = java.util.Base64.getEncoder().encodeToString(bytes);
            // Encoding must match the JDK's standard Base64 exactly, padding included.
            assertEquals(text, CommonUtil.base64Encode(bytes));
            assertArrayEquals(bytes, CommonUtil.base64Decode(text));
            // HWDecode must accept unbroken standard output too.
            assertArrayEquals(bytes, Base64.HWDecode(text));
        }
        // decode skips whatever is outside the alphabet; HWDecode skips whitespace and wants whole groups.
        assertEquals("AB", new String(Base64.decode("Q U\nI")));
        assertEquals("AB", new String(Base64.HWDecode("QU\r\nI=")));
        assertNull(Base64.HWDecode("QUI"));
        assertNull(Base64.HWDecode("QUJ="));
        // A non-whitespace character outside the alphabet also gives null.
        assertNull(Base64.HWDecode("QU\u00e9="));

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // Closing the stream flushes the last deflate block and the checksum before toByteArray;
        // DeflaterOutputStream's default Deflater writes the zlib wrapper that unZlib reads after
        // Base64-decoding.
        try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
            out.write("help centre".getBytes());
        }
        assertEquals("help centre", CommonUtil.unZlib(CommonUtil.base64Encode(zipped.toByteArray())));
        // Empty input yields null, not an empty string.
        assertNull(CommonUtil.unZlib(""));
    }

    @Test
    public void urlAndJsonHelpers() {
        Bundle params = new Bundle();
        params.putString("q", "a b&c");
        params.putInt("n", 1);
        // Only string values are sent.
        assertEquals("q=a+b%26c", CommonUtil.encodeUrl(params));
        Bundle decoded = CommonUtil.decodeUrl("q=a+b%26c&bare&x=1=2");
        // Entries with no value (bare) or with a second = (x=1=2) are dropped, so only q survives,
        // decoded back to a b&c.
        assertEquals(1, decoded.size());
        assertEquals("a b&c", decoded.getString("q"));
        // parseUrl reads both the query and the fragment, so x from ?x=1 and y from #y=2 land in
        // one Bundle.
        Bundle parsed = CommonUtil.parseUrl("https://h/p?x=1#y=2");
        assertEquals("1", parsed.getString("x"));
        assertEquals("2", parsed.getString("y"));
        // Text that is not a URL gives an empty Bundle, not null.
        assertTrue(CommonUtil.parseUrl("no url").isEmpty());
        // Non-string items are written as strings: 1 becomes "1".
        assertEquals("[\"a\",\"1\"]", CommonUtil.listToJson(java.util.Arrays.asList("a", 1)));
    }

    @Test
    public void openUrlGetAndPost() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress, so this test
        // needs no fixed port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] echo = (exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + "|" + exchange.getRequestHeaders().getFirst("Accept")
                    + "|" + exchange.getRequestHeaders().getFirst("Content-Type")
                    + "|" + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            String path = exchange.getRequestURI().getPath();
            boolean empty = path.equals("/empty");
            // /missing answers 404 with the echo body, /empty answers 500 with no body (length
            // -1), and every other path answers 200.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : empty ? 500 : 200, empty ? -1 : echo.length);
            if (!empty) exchange.getResponseBody().write(echo);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Bundle params = new Bundle();
        params.putString("q", "a b");
        try {
            // GET joins the Bundle onto the existing query with &, so /echo?x=1 plus q=a b becomes
            // /echo?x=1&q=a+b; the fourth argument arrives as the Accept header.
            assertTrue(CommonUtil.openUrl(base + "/echo?x=1", "GET", params, "application/json")
                    .startsWith("GET /echo?x=1&q=a+b|application/json|"));
            // POST sends string values as text parts, adds "method", and byte arrays as file parts.
            params.putByteArray("file", "raw".getBytes());
            String post = CommonUtil.openUrl(base + "/echo", "POST", params, "");
            assertTrue(post, post.startsWith("POST /echo|"));
            // POST switches Content-Type to multipart/form-data with a boundary parameter.
            assertTrue(post.contains("|multipart/form-data;boundary="));
            assertTrue(post.contains("Content-Disposition: form-data; name=\"q\"\r\n\r\na b\r\n"));
            assertTrue(post.contains("Content-Disposition: form-data; name=\"method\"\r\n\r\nPOST\r\n"));
            // Parts are separated by the boundary line, with no empty part, and the body closes with "--".
            assertTrue(post.contains("filename=\"file\"\r\nContent-Type: content/unknown\r\n\r\nraw\r\n----\r\n"));
            assertFalse(post.contains("\r\n--\r\n\r\n--\r\n"));
            // An error status still gives its body.
            assertTrue(CommonUtil.openUrl(base + "/missing", "GET", null, "").startsWith("GET /missing"));
            try {
                // An error status with no body throws, and the message is HTTP plus the code.
                CommonUtil.openUrl(base + "/empty", "GET", null, "");
                fail();
            } catch (Exception e) {
                assertEquals("HTTP 500", e.getMessage());
            }
        } finally {
            // Stopped in finally so the port is freed even if an assertion fails; the last request
            // depends on the server being gone.
            server.stop(0);
        }
        try {
            // Nothing listens on the port any more, so the call fails with ConnectException
            // instead of an HTTP status.
            CommonUtil.openUrl(base, "GET", null, "");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ConnectException);
        }
    }
}
