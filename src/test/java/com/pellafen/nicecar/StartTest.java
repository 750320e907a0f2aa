/*
 * Launches the app from its launcher entry against BackendServer and checks where the start chain
 * ends and what it leaves in Main and UserData. Signed out, it still loads the brand and model
 * lists. Signed in, it makes the sign-in, login-update and car-type calls in that order and builds
 * the four home tabs. With the server stopped, it still reaches the login screen.
 */
package com.pellafen.nicecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.utils.widgets.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The app's start through InitActivity's chain: signed out, signed in, and with the server down. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithBackend {
    @Test
    public void signedOutTheStartFillsTheBrandListsAndEndsOnTheLoginScreen() throws Exception {
        Activity screen = AppHost.launch();
        assertTrue(screen instanceof LoginActivity);
        // Main.TYP_M is the seeded brand list with an all-brands entry put first, so Toyota at
        // index 1 is M_NO "01" and Ford at index 3 is "03".
        assertEquals(Arrays.asList("全部廠牌", "Toyota", "Honda", "Ford"), Main.TYP_M);
        // Models are grouped by brand index: TYP_D.get(3) is Ford's list, again led by an
        // all-models entry, so Kuga at index 2 has D_NO "0302".
        assertEquals(Arrays.asList("全部車型", "Focus", "Kuga"), Main.TYP_D.get(3));
        assertEquals("0302", Main.TYP_D_KEY.get(3).get(2).get("D_NO"));
    }

    @Test
    public void signedInTheStartSignsInAgainAndEndsOnTheHomeScreen() throws Exception {
        server.addMember("1000001", "FB", "Alice Chen", "0", "alice@example.com", "", "token-1");
        // What a returning user's device holds.
        UserData.setSign(true);
        // MB_SEQ "1" matches what addMember gives the first member on a fresh server.
        UserData.setPF_USR_ID("1000001");
        UserData.setMB_SEQ("1");

        Activity screen = AppHost.launch();

        assertTrue(screen.getClass().getName(), screen instanceof IndexActivity);
        // MEMBER_PF_LGI.php is recorded by its path; the other two come through WS_SQL_AES.php and
        // are recorded by their SVC_ID.
        assertEquals(Arrays.asList("MEMBER_PF_LGI.php", "MBL_PF_LGI_UPD02", "CAR_TYP_ALL01"), server.received.subList(0, 3));
        // MB_QRYNO is 100000 plus the member count including the new member, so the first member
        // gets 100001.
        assertEquals("100001", UserData.getMB_QRYNO());
        // The PF_TOKEN stored with the member ends up as the app's access token.
        assertEquals("token-1", Main.msAccessToken);
        // The tab strip is the SlidingTabLayout's first child, with one TextView per tab.
        ViewGroup strip = (ViewGroup) ((SlidingTabLayout) screen.findViewById(R.id.sliding_tabs)).getChildAt(0);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            tabs.append(((TextView) strip.getChildAt(i)).getText()).append(' ');
        }
        assertEquals("找好車 賣好車 找好新車 好友 ", tabs.toString());
        assertEquals(4, ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void withTheServerDownTheStartStillReachesTheLoginScreen() throws Exception {
        // Stopping closes the socket, so every call fails to connect.
        server.stop();
        assertTrue(AppHost.launch() instanceof LoginActivity);
    }
}
