package com.pellafen.nicecar;

import backend.BackendServer;

import com.pellafen.Main;
import com.pellafen.UserData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** A test of the app against the stand-in backend, started on a free loopback port for each test. */
public abstract class WithBackend {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Port 0 takes a free port, so each test has its own server and its own member numbering
        // from 1.
        server = new BackendServer(0).start();
        // url() ends with "/", so paths are joined to it without a leading slash.
        Main.webServerHost = server.url();
        // Robolectric makes a new application for each test, so this is set again every time.
        Main.ApplicationContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() throws InterruptedException {
        // Screens close while the backend still answers.
        AppHost.close();
        server.stop();
        // Keeps an account set by one test from reaching the next.
        System.clearProperty("nicecar.fb.account");
    }

    /** A returning member's device: signed in with this Facebook account, past its first run. */
    protected static void signedIn(String facebookId) {
        UserData.setSign(true);
        UserData.setPF_USR_ID(facebookId);
        UserData.setFirst(false);
    }

    /** The member posts a car of this type, visibility, brand and model; its CAR_SEQ. */
    protected String post(String member, String type, String showTag, String brand, String model, String title)
            throws Exception {
        JSONObject in = new JSONObject().put("sPOST_TYP", type).put("sCRE_MB", member).put("sSHOW_TAG", showTag)
                .put("sTYP_M", brand).put("sTYP_D", model).put("sTIT", title);
        // The rest of a post's fields, left blank.
        for (String key : new String[]{"sLOC", "sYEAR", "sMIL", "sCOL1", "sCOL2", "sPRICE", "sCCT"}) {
            in.put(key, "");
        }
        // run casts the answer to rows; the new car is row 0.
        return server.run("MBL_CAR_INS.php", in, new HashMap<>()).getJSONObject(0).getString("CAR_SEQ");
    }
}
