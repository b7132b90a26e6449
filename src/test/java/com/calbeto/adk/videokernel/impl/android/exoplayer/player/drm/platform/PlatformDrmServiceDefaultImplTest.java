/*
 * Checks that the default platform DRM service, given entitlements that carry a licence URL,
 * fetches the licence from that URL over HTTP and returns the response body unchanged. A loopback
 * HTTP server answers every path with the same fixed body and logs each request's method and URI,
 * so the test can check the exact request that was made.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.platform;

import com.calbeto.adk.drm.Entitlements;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Without a replaced HttpTool, a licence call is a real GET of the entitlements' URL.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformDrmServiceDefaultImplTest {

    private HttpServer server;
    /**
     * Each entry is the method, a space, then the raw request URI, query string included.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws IOException {
        // Loopback, any free port; the test reads the port back to build its licence URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                byte[] body = "licence".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void licenceCallGetsTheEntitlementsUrl() throws Exception {
        URL licenceUrl = new URL("http://localhost:" + server.getAddress().getPort() + "/licence?account=test");
        PlatformDrmServiceDefaultImpl drmService = new PlatformDrmServiceDefaultImpl(new Entitlements(licenceUrl));

        // The challenge bytes passed in are not echoed by the server, so the returned body must
        // come from the licence URL alone.
        byte[] response = drmService.callLicenseServer(new byte[] {1, 2, 3});

        // Exactly one request, a GET with the query string kept as given, and the body comes back
        // byte for byte.
        assertEquals(1, requests.size());
        assertEquals("GET /licence?account=test", requests.get(0));
        assertArrayEquals("licence".getBytes("UTF-8"), response);
    }
}
