/*
 * Serves three small HTML pages from a JDK HttpServer on loopback and runs CheckVersionAsyncTask
 * for installed version 1.0 against each page, and against a port with nothing behind it. The
 * result arrives through the task's OnPostSuccessListener after the main looper runs, so check
 * keeps idling that looper until a result is set or about five seconds pass. A different
 * softwareVersion gives "false"; the same version, no version mark or no reachable page gives
 * "true".
 */
package com.pellafen.nicecar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pellafen.tools.CheckVersionAsyncTask;
import com.pellafen.tools.OnPostSuccessListener;
import com.sun.net.httpserver.HttpServer;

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

/** The version check against a store page served on loopback: "false" asks for an update. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private HttpServer store;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, which is read back through getAddress; a backlog of 0 takes
        // the system default.
        store = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The spaces around the number test that " 1.0 " counts as the installed 1.0, as the /same
        // case expects.
        page("/newer", "<div itemprop=\"softwareVersion\"> 1.1 </div>");
        page("/same", "<div itemprop=\"softwareVersion\"> 1.0 </div>");
        page("/none", "<html><body>no version here</body></html>");
        store.start();
    }

    @After
    public void tearDown() {
        store.stop(0);
    }

    private void page(String path, String html) {
        // Each request gets the same body with its length declared, and closing the stream ends
        // the response.
        store.createContext(path, ex -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** What the check reports for the installed version 1.0 against this URL. */
    private static String check(String url) throws Exception {
        // A one-element array lets the anonymous listener store its result where check can read
        // it.
        final String[] result = new String[1];
        CheckVersionAsyncTask task = new CheckVersionAsyncTask(RuntimeEnvironment.getApplication(), "1.0");
        task.setOnSuccess(new OnPostSuccessListener() {
            @Override
            public void OnSuccess(String data) {
                result[0] = data;
            }
        });
        task.execute(url);
        // Up to 500 rounds of a 10 ms sleep followed by idling the main looper, about five seconds
        // in all, give the background work time to finish and its posted result time to be
        // delivered; on timeout null is returned.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void anotherVersionOnTheStorePageAsksForAnUpdate() throws Exception {
        assertEquals("false", check("http://localhost:" + store.getAddress().getPort() + "/newer"));
    }

    @Test
    public void theSameVersionNoVersionOrNoPageGoOnWithTheStart() throws Exception {
        String base = "http://localhost:" + store.getAddress().getPort();
        assertEquals("true", check(base + "/same"));
        assertEquals("true", check(base + "/none"));
        // A failed connection is also reported as "true", so the start is not held back.
        assertEquals("true", check("http://localhost:9/unreachable"));
    }
}
