package com.pellafen.nicecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.nicecar.fragments.frag_Car_PPL;
import com.pellafen.nicecar.fragments.frag_Inx_ALL;
import com.pellafen.nicecar.fragments.frag_PPL_DT;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Who liked a post, with the friend button by relation, and a member's profile with their posts. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    private static final String[] NAMES = {"Alice", "Bob", "Carol", "Dan", "Eve"};
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0).start();
        Main.webServerHost = server.url();
        Main.ApplicationContext = RuntimeEnvironment.getApplication();
        for (int i = 0; i < NAMES.length; i++) {
            server.addMember("100000" + (i + 1), "FB", NAMES[i], "1", NAMES[i] + "@example.com", "", "t");
        }
        UserData.setSing(true);
        UserData.setPF_USR_ID("1000001");
        UserData.setFist(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String post(String member, String showTag, String title) throws Exception {
        JSONObject in = new JSONObject().put("sPOST_TYP", "0").put("sCRE_MB", member).put("sSHOW_TAG", showTag)
                .put("sTYP_M", "01").put("sTYP_D", "0101").put("sTIT", title);
        for (String key : new String[]{"sLOC", "sYEAR", "sMIL", "sCOL1", "sCOL2", "sPRICE", "sCCT"}) {
            in.put(key, "");
        }
        return server.run("MBL_CAR_INS.php", in, new HashMap<>()).getJSONObject(0).getString("CAR_SEQ");
    }

    private void call(String key, String... pairs) throws Exception {
        JSONObject in = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            in.put(pairs[i], pairs[i + 1]);
        }
        server.run(key, in, new HashMap<>());
    }

    private static String button(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        return v.findViewById(R.id.btn_event).getVisibility() == View.VISIBLE
                ? ((TextView) v.findViewById(R.id.txt_event)).getText().toString() : "-";
    }

    @Test
    public void theLikersShowTheFriendButtonByRelationAndAnInviteShowsInvited() throws Exception {
        String seq = post("1", "0", "Altis");
        for (int member = 1; member <= 5; member++) {
            call("MBL_CAR_LIKE.php", "sMB_SEQ", String.valueOf(member), "sCAR_SEQ", seq, "sDEL_TAG", "0");
        }
        call("MBL_CAR_FD_INS.php", "sMB_SEQ2", "1", "sMB_SEQ", "3");
        call("MBL_CAR_FD_INS.php", "sMB_SEQ2", "1", "sMB_SEQ", "4");
        call("MBL_PF_FRIENDS_NO01", "sMB_SEQ", "1", "sMB_SEQ2", "4");
        call("MBL_CAR_FD_INS.php", "sMB_SEQ2", "5", "sMB_SEQ", "1");
        call("MBL_CAR_FD_AGR.php", "sMB_SEQ", "5", "sMB_SEQ2", "1");
        AppHost.launch();
        frag_Inx_ALL.list_view_inx.getChildAt(1).findViewById(R.id.btn_car_ppl).performClick();
        assertTrue(AppHost.settle() instanceof Car_PPL_Activity);
        ListView likers = frag_Car_PPL.list_view_ppl;
        String[] expected = {"-", "加朋友", "已邀請", "拒絕", "-"};
        for (int i = 0; i < 5; i++) {
            assertEquals(NAMES[i], expected[i], button(likers, i));
        }

        likers.getAdapter().getView(1, null, likers).findViewById(R.id.btn_event).performClick();
        AppHost.settle();
        assertEquals("已邀請", button(frag_Car_PPL.list_view_ppl, 1));
    }

    @Test
    public void anotherMembersProfileListsOnlyThePostsTheViewerMaySee() throws Exception {
        post("2", "2", "Bob 自己");
        post("2", "1", "Bob 朋友");
        post("2", "0", "Bob 公開");
        AppHost.launch();
        frag_Inx_ALL.list_view_inx.getChildAt(1).findViewById(R.id.bz_img).performClick();
        Activity profile = AppHost.settle();
        assertTrue(profile instanceof PPL_DT_Activity);
        assertEquals("Bob", frag_PPL_DT.txt_name.getText().toString());
        assertEquals("加朋友", frag_PPL_DT.txt_event.getText().toString());
        ListView posts = frag_PPL_DT.list_view_inx;
        assertEquals(1, posts.getAdapter().getCount() - 1);
        assertEquals("Bob 公開", ((TextView) posts.getAdapter().getView(1, null, posts).findViewById(R.id.txt_tit)).getText().toString());
    }

    @Test
    public void yourOwnProfileListsAllYourPosts() throws Exception {
        post("1", "2", "Alice 自己");
        post("1", "0", "Alice 公開");
        AppHost.launch();
        frag_Inx_ALL.list_view_inx.getChildAt(1).findViewById(R.id.bz_img).performClick();
        AppHost.settle();
        assertEquals(2, frag_PPL_DT.list_view_inx.getAdapter().getCount() - 1);
        assertEquals(View.GONE, frag_PPL_DT.layout_btn.getVisibility());
    }
}
