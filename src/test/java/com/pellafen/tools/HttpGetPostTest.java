/*
 * Runs the plain http_get and http_post helpers against a JDK HttpServer on a free loopback port,
 * whose handlers answer with set statuses and bodies after set delays. Each helper reports through
 * its listeners into a CompletableFuture as "ok:" plus the body or "failed:" plus the message,
 * with the listeners set before Init. The tests check a body of declared length, error statuses on
 * a chunked reply and on an empty reply, and that two posts in flight together each get their own
 * reply.
 */
package com.pellafen.tools;

import static org.junit.Assert.assertEquals;

import com.pellafen.Main;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The plain http_get and http_post helpers against a loopback server: replies, statuses, overlap. */
@RunWith(RobolectricTestRunner.class)
public class HttpGetPostTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Main.ApplicationContext = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // /ok answers with a declared length, /chunked404 with a chunked error page, /fail with 500;
        // /slow answers after a while, /fast at once.
        reply("/ok", 200, "hello", 0, false);
        reply("/chunked404", 404, "not here", 0, true);
        reply("/fail", 500, "", 0, false);
        reply("/slow", 200, "{\"code\":\"1\",\"data\":\"slow\"}", 800, false);
        reply("/fast", 200, "{\"code\":\"1\",\"data\":\"fast\"}", 0, false);
        server.start();
        // http_post takes a path that is joined to Main.webServerHost, while http_get takes a full
        // URL, so the host is set to this server's bound port.
        Main.webServerHost = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void reply(String path, int status, String body, long delay, boolean chunked) {
        server.createContext(path, exchange -> {
            try {
                // No executor is set, so handlers run on the server's single dispatcher thread,
                // and /slow's delay also holds back requests that arrive during it.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and answers at once.
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For HttpServer, a length of 0 means a chunked body and -1 means no body at all; so
            // /chunked404 is sent chunked, /fail sends no body, and the others declare their exact
            // length.
            exchange.sendResponseHeaders(status, chunked ? 0 : bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /**
     * Both listener helpers complete the same future, so whichever fires first decides the result;
     * any later complete is ignored.
     */
    private static OnPostSuccessListener success(CompletableFuture<String> result) {
        return new OnPostSuccessListener() {
            @Override
            public void OnSuccess(String data) {
                result.complete("ok:" + data);
            }
        };
    }

    private static OnPostFailedListener failed(CompletableFuture<String> result) {
        return new OnPostFailedListener() {
            @Override
            public void OnFailed(String msg) {
                result.complete("failed:" + msg);
            }
        };
    }

    private static String get(String url) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        http_get get = new http_get();
        get.setOnSuccess(success(result));
        get.setOnFailed(failed(result));
        // Both listeners are in place before Init, so no reply can come before they are set.
        get.Init(url, "a=1");
        return result.get(10, TimeUnit.SECONDS);
    }

    private static CompletableFuture<String> post(String path) {
        CompletableFuture<String> result = new CompletableFuture<>();
        http_post post = new http_post();
        post.setOnSuccess(success(result));
        post.setOnFailed(failed(result));
        post.Init(path, new ArrayList<NameValuePair>());
        return result;
    }

    @Test
    public void getPassesOnABodyOfDeclaredLengthAndReportsAnErrorStatus() throws Exception {
        assertEquals("ok:hello", get(Main.webServerHost + "/ok"));
        // The 404 page is sent chunked with a body, yet the failure message holds only the status
        // code.
        assertEquals("failed:HttpStatusCode:404", get(Main.webServerHost + "/chunked404"));
    }

    @Test
    public void postReportsAnErrorStatus() throws Exception {
        // The 500 reply has no body, and the failure message is the status code alone.
        assertEquals("failed:HttpStatusCode:500", post("/fail").get(10, TimeUnit.SECONDS));
    }

    @Test
    public void overlappingPostsEachReachTheirOwnCaller() throws Exception {
        // Both posts are started before either reply is awaited, so two helper instances are in
        // flight together and each future must receive its own path's data.
        CompletableFuture<String> slow = post("/slow");
        CompletableFuture<String> fast = post("/fast");
        assertEquals("ok:fast", fast.get(10, TimeUnit.SECONDS));
        assertEquals("ok:slow", slow.get(10, TimeUnit.SECONDS));
    }
}
