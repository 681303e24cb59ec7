/*
 * Exercises Http against a JDK HttpServer on loopback with three endpoints. One sends two lines,
 * gzipped when the client asks for it; one sends a serialized Integer; and one redirects to the
 * first. Each test gets a fresh server from startServer and loses it in stopServer.
 */
package ralnorex.freezoneplus;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpTest {
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which url then reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/lines", exchange -> {
            // A missing header list prints as "null", so only a client that asks for gzip gets a
            // compressed body.
            boolean gzip = String.valueOf(exchange.getRequestHeaders().get("Accept-Encoding")).contains("gzip");
            if (gzip) exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            // A length of 0 sends the body chunked, with no length given in advance.
            exchange.sendResponseHeaders(200, 0);
            OutputStream body = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody();
            body.write("one\ntwo\n".getBytes());
            body.close();
        });
        server.createContext("/number", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody())) {
                out.writeObject(1);
            }
        });
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().set("Location", url + "/lines");
            // -1 means that no body follows.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void sendJoinsLinesAndSendFullKeepsThem() {
        assertEquals("onetwo", Http.send(url + "/lines", null, null));
        assertEquals("one\ntwo\n", Http.sendFull(url + "/lines", null, null).toString());
    }

    @Test
    public void sendRawFollowsOneRedirect() throws IOException {
        HttpURLConnection conn = Http.sendRaw(url + "/moved", null, null);
        assertEquals(200, conn.getResponseCode());
        assertEquals(url + "/lines", conn.getURL().toString());
    }

    @Test
    public void encodeEncodesEachValue() {
        // Only the query values are encoded: the space becomes +, the slash becomes %2F, é becomes
        // its UTF-8 bytes %C3%A9, and an empty value stays empty.
        assertEquals("http://h/p?a=x+y%2Fz&b=%C3%A9&c=", Http.encode("http://h/p?a=x y/z&b=é&c="));
    }

    @Test
    public void failuresGiveNullAndLastError() {
        // The two-argument send with an authstring is expected to fail while reading the
        // serialized Integer, giving null and an InvalidClassException message.
        assertNull(Http.send(url + "/number", new String[][]{{"authstring", "1"}}));
        assertTrue(Http.lastError.startsWith("java.io.InvalidClassException"));
        // Once the server is stopped the connection is refused, so both calls are expected to give
        // null.
        server.stop(0);
        assertNull(Http.send(url + "/lines", null, null));
        assertNotNull(Http.lastError);
        assertNull(Http.sendFull(url + "/lines", null, null));
    }
}
