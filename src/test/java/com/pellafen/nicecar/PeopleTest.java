/*
 * Covers the list of members who liked a post, where the friend button depends on the relation,
 * and the profile screen with the posts the viewer may see. setUp registers five members whose
 * seqs follow the order of NAMES and signs in as the first one. Posts, likes and friend relations
 * are set up with server.run through call(), and only the app's own requests show up in
 * server.received.
 */
package com.pellafen.nicecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellafen.nicecar.fragments.frag_Car_PPL;
import com.pellafen.nicecar.fragments.frag_Inx_ALL;
import com.pellafen.nicecar.fragments.frag_PPL_DT;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Who liked a post, with the friend button by relation, and a member's profile with their posts. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest extends WithBackend {
    private static final String[] NAMES = {"Alice", "Bob", "Carol", "Dan", "Eve"};
    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < NAMES.length; i++) {
            // Eve alone has a picture.
            server.addMember("100000" + (i + 1), "FB", NAMES[i], "1", NAMES[i] + "@example.com",
                    i == 4 ? server.url() + "eve.png" : "", "t");
        }
        signedIn("1000001");
    }

    private void call(String key, String... pairs) throws Exception {
        JSONObject in = new JSONObject();
        // Pairs are flat key/value entries; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            in.put(pairs[i], pairs[i + 1]);
        }
        server.run(key, in, new HashMap<>());
    }

    private int invites() {
        int n = 0;
        // Counts invites sent by the app; calls made through call() are not recorded, since three
        // such inserts still leave the first test's count at 0.
        for (String call : server.received) {
            n += call.equals("MBL_CAR_FD_INS.php") ? 1 : 0;
        }
        return n;
    }

    private static String button(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        // "-" stands for a hidden button, which is how self and friend rows appear.
        return v.findViewById(R.id.btn_event).getVisibility() == View.VISIBLE
                ? ((TextView) v.findViewById(R.id.txt_event)).getText().toString() : "-";
    }

    @Test
    public void theLikersShowTheFriendButtonByRelationAndAnInviteShowsInvited() throws Exception {
        String seq = post("1", "0", "0", "01", "0101", "Altis");
        for (int member = 1; member <= 5; member++) {
            // All five members like the post, so the likers list has one row per member, in seq
            // order.
            call("MBL_CAR_LIKE.php", "sMB_SEQ", String.valueOf(member), "sCAR_SEQ", seq, "sDEL_TAG", "0");
        }
        // Relations seen by member 1: member 3 has a pending invite, member 4 refused, and member
        // 5 is a friend after accepting; member 2 has no relation, giving the labels in expected.
        call("MBL_CAR_FD_INS.php", "sMB_SEQ2", "1", "sMB_SEQ", "3");
        call("MBL_CAR_FD_INS.php", "sMB_SEQ2", "1", "sMB_SEQ", "4");
        call("MBL_PF_FRIENDS_NO01", "sMB_SEQ", "1", "sMB_SEQ2", "4");
        call("MBL_CAR_FD_INS.php", "sMB_SEQ2", "5", "sMB_SEQ", "1");
        call("MBL_CAR_FD_AGR.php", "sMB_SEQ", "5", "sMB_SEQ2", "1");
        AppHost.launch();
        // Child 1 of the home list is the post's row; its people button opens the likers screen.
        frag_Inx_ALL.list_view_inx.getChildAt(1).findViewById(R.id.btn_car_ppl).performClick();
        assertTrue(AppHost.settle() instanceof Car_PPL_Activity);
        ListView likers = frag_Car_PPL.list_view_ppl;
        String[] expected = {"-", "加朋友", "已邀請", "拒絕", "-"};
        for (int i = 0; i < 5; i++) {
            assertEquals(NAMES[i], expected[i], button(likers, i));
        }

        // Rows reused for others: Alice's, with no picture, for Eve's; Bob's add button for Carol's
        // invited one, whose tap sends nothing.
        View alice = likers.getAdapter().getView(0, null, likers);
        // Alice's row has no picture; reused for Eve, whose member has one, the picture must
        // become visible again, so getView sets the visibility on every row.
        assertEquals(View.VISIBLE, likers.getAdapter().getView(4, alice, likers).findViewById(R.id.bz_img).getVisibility());
        View bob = likers.getAdapter().getView(1, null, likers);
        // Bob's row, reused for Carol, must lose its add listener: the tap sends no invite because
        // Carol is already invited.
        likers.getAdapter().getView(2, bob, likers).findViewById(R.id.btn_event).performClick();
        AppHost.settle();
        assertEquals(0, invites());

        likers.getAdapter().getView(1, null, likers).findViewById(R.id.btn_event).performClick();
        AppHost.settle();
        assertEquals("已邀請", button(frag_Car_PPL.list_view_ppl, 1));
    }

    @Test
    public void anotherMembersProfileListsOnlyThePostsTheViewerMaySee() throws Exception {
        post("2", "0", "2", "01", "0101", "Bob 自己");
        post("2", "0", "1", "01", "0101", "Bob 朋友");
        post("2", "0", "0", "01", "0101", "Bob 公開");
        AppHost.launch();
        // Tapping the poster's picture in the post row opens that member's profile.
        frag_Inx_ALL.list_view_inx.getChildAt(1).findViewById(R.id.bz_img).performClick();
        Activity profile = AppHost.settle();
        assertTrue(profile instanceof PPL_DT_Activity);
        assertEquals("Bob", frag_PPL_DT.txt_name.getText().toString());
        assertEquals("加朋友", frag_PPL_DT.txt_event.getText().toString());
        ListView posts = frag_PPL_DT.list_view_inx;
        // One row of the adapter is not a post, so 1 is subtracted; a viewer who is not a friend
        // sees only the post made with third argument "0".
        assertEquals(1, posts.getAdapter().getCount() - 1);
        assertEquals("Bob 公開", ((TextView) posts.getAdapter().getView(1, null, posts).findViewById(R.id.txt_tit)).getText().toString());

        frag_PPL_DT.btn_event.performClick();
        AppHost.settle();
        assertEquals("已邀請", frag_PPL_DT.txt_event.getText().toString());
        // A second tap on the invited button sends nothing, so exactly one invite is recorded.
        frag_PPL_DT.btn_event.performClick();
        AppHost.settle();
        assertEquals(1, invites());
    }

    @Test
    public void yourOwnProfileListsAllYourPosts() throws Exception {
        post("1", "0", "2", "01", "0101", "Alice 自己");
        post("1", "0", "0", "01", "0101", "Alice 公開");
        AppHost.launch();
        frag_Inx_ALL.list_view_inx.getChildAt(1).findViewById(R.id.bz_img).performClick();
        AppHost.settle();
        // The owner sees both posts, including the one only the owner may see, and no friend
        // buttons.
        assertEquals(2, frag_PPL_DT.list_view_inx.getAdapter().getCount() - 1);
        assertEquals(View.GONE, frag_PPL_DT.layout_btn.getVisibility());
    }
}
