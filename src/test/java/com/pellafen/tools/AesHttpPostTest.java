/*
 * Sends real aes_http_post calls to BackendServer on a free loopback port and turns each reply
 * into "ok:" plus the data or "failed:" plus the message, through a CompletableFuture that the
 * listeners complete. The tests cover a normal reply with the seeded brand list, a refusal from
 * the server, a stopped server, and listeners set well after Init. Main.webServerHost and
 * Main.ApplicationContext are static, so setUp sets both before any call.
 */
package com.pellafen.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pellafen.Main;

import backend.BackendServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** aes_http_post against the stand-in backend: the encrypted round trip and its failures. */
@RunWith(RobolectricTestRunner.class)
public class AesHttpPostTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        Main.ApplicationContext = RuntimeEnvironment.getApplication();
        server = new BackendServer(0).start();
        // url() gives the base with a trailing slash, which the relative path passed to Init
        // follows.
        Main.webServerHost = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Posts SVC_ID and I_Json as the app does, setting the listeners after Init, this long after;
     * "ok:" + data or "failed:" + message.
     */
    private String post(String svcId, JSONObject json, long listenersAfterMillis) throws Exception {
        ArrayList<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("SVC_ID", svcId));
        // I_Json carries the call's input as a JSON string; the server decrypts each field and
        // parses I_Json into the call's input object.
        param.add(new BasicNameValuePair("I_Json", json.toString()));
        CompletableFuture<String> result = new CompletableFuture<>();
        aes_http_post post = new aes_http_post();
        // Init is called before any listener is set, in the same order the app uses.
        post.Init("service/appcall/WS_SQL_AES.php", param);
        Thread.sleep(listenersAfterMillis);
        post.setOnSuccess(new OnPostSuccessListener() {
            @Override
            public void OnSuccess(String data) {
                result.complete("ok:" + data);
            }
        });
        post.setOnFailed(new OnPostFailedListener() {
            @Override
            public void OnFailed(String msg) {
                result.complete("failed:" + msg);
            }
        });
        // The wait is capped at ten seconds, so a lost reply fails the test instead of hanging it.
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void carTypesComeBackDecryptedWithTheSeededBrandsAndModels() throws Exception {
        // CAR_TYP_ALL01 ignores sUSR_ID and answers all eight seeded model rows.
        String reply = post("CAR_TYP_ALL01", new JSONObject().put("sUSR_ID", "02:00:00:00:00:01"), 0);
        assertTrue(reply, reply.startsWith("ok:"));
        // The data given to OnSuccess is the reply's data object, and its data field holds the
        // rows: Toyota's Altis first and Ford's Kuga last.
        JSONArray rows = new JSONArray(new JSONObject(reply.substring(3)).getString("data"));
        assertEquals(8, rows.length());
        assertEquals("Toyota", rows.getJSONObject(0).getString("M_NAM"));
        assertEquals("Kuga", rows.getJSONObject(7).getString("D_NAM"));
    }

    @Test
    public void anotherCodeReachesOnFailedWithItsMessage() throws Exception {
        // A SVC_ID with a stray space is the same call; an unknown member is refused.
        String reply = post(" MBL_PF_LGI_UPD02", new JSONObject().put("sUSR_ID", "x")
                .put("sPF_USR_ID", "nobody").put("sPF_TYP", "FB"), 0);
        // No member has PF_USR_ID "nobody", so the call answers code "0", and its sMSG reaches
        // OnFailed unchanged.
        assertEquals("failed:查無此會員", reply);
    }

    @Test
    public void aServerThatIsDownReachesOnFailed() throws Exception {
        server.stop();
        // With the socket closed, the connection fails and aes_http_post reports its own
        // no-connection message, not one from the server.
        assertEquals("failed:無網路連線,請確任網路是否開啟",
                post("CAR_TYP_ALL01", new JSONObject().put("sUSR_ID", "x"), 0));
    }

    @Test
    public void aReplyWaitsForListenersThatTheCallerSetsAfterInit() throws Exception {
        // Every caller in the app sets its listeners after Init; a fast reply must not be lost.
        assertTrue(post("CAR_TYP_ALL01", new JSONObject().put("sUSR_ID", "x"), 500).startsWith("ok:"));
    }
}
