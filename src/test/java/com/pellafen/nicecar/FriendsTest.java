/*
 * Tests the friend features end to end. Members and friend relations are set up directly on the
 * server with server.run, then the app is launched as one member. Rows are found by name in the
 * static ListViews held by the friend fragments, and a row's buttons and labels show the relation.
 * Several tests relaunch as the other member to check the same relation from the other side. row()
 * builds each view afresh from the adapter, so it reflects the adapter's data after the last
 * settle.
 */
package com.pellafen.nicecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellafen.nicecar.fragments.frag_Friends;
import com.pellafen.nicecar.fragments.frag_Friends_Tsk;
import com.pellafen.nicecar.fragments.frag_Inx_FDLS;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Friends: the Facebook import, requests accepted and refused, the member search, suggestions. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends WithBackend {
    /** Members A (1), B (2) and C (3) of the stand-in accounts; A and B are Facebook friends. */
    private void threeMembers() throws Exception {
        // The order of adding fixes the seqs that request() uses and the query numbers the search
        // uses; for example, the third member is found as 100003.
        server.addMember("1000001", "FB", "Alice Chen", "0", "alice@example.com", "", "t");
        server.addMember("1000002", "FB", "Bob Lin", "1", "bob@example.com", "", "t");
        server.addMember("1000003", "FB", "Carol Wu", "0", "carol@example.com", "", "t");
    }

    /** A returning member's device opening the app, then its friends tab. */
    private static void launchAs(String facebookId) throws Exception {
        signedIn(facebookId);
        Activity index = AppHost.launch();
        ((ViewPager) index.findViewById(R.id.view_pager)).setCurrentItem(3, false);
        AppHost.settle();
    }

    private void request(String from, String to) throws Exception {
        // sMB_SEQ2 is the sender and sMB_SEQ the recipient: after request("1", "2"), member 2 sees
        // an accept button on member 1's row.
        server.run("MBL_CAR_FD_INS.php", new JSONObject().put("sMB_SEQ2", from).put("sMB_SEQ", to), new HashMap<>());
    }

    /** The row of the list that shows this name. */
    private static View row(ListView list, String name) {
        // Scans linearly and returns the first match, or null when no row matches, which the tests
        // use to assert that a row was deleted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView shown = v.findViewById(R.id.txt_name);
            // Rows without txt_name are skipped. Matching on a prefix also finds refused rows,
            // whose name carries a suffix in parentheses.
            if (shown != null && shown.getText().toString().startsWith(name)) {
                return v;
            }
        }
        return null;
    }

    private static String event(View row) {
        return ((TextView) row.findViewById(R.id.txt_event)).getText().toString();
    }

    @Test
    public void theFirstRunImportsFacebookFriendsAndAnAddSendsARequest() throws Exception {
        server.addMember("1000002", "FB", "Bob Lin", "1", "bob@example.com", "", "t");
        // A first sign-in imports the Facebook friends; the second member is one of them, so that
        // member's row offers the add label before the tap and shows the invited label after it.
        LoginTest.signInAndAgree("1000001");
        View bob = row(frag_Inx_FDLS.list_view_friends, "Bob Lin");
        assertEquals("加朋友", event(bob));

        bob.findViewById(R.id.btn_event).performClick();
        AppHost.settle();
        assertEquals("已邀請", event(row(frag_Inx_FDLS.list_view_friends, "Bob Lin")));
    }

    @Test
    public void anAcceptedRequestMakesBothFriends() throws Exception {
        threeMembers();
        request("1", "2");
        launchAs("1000002");
        // Accepting hides the button bar on the recipient's side; the relaunch as member 1 checks
        // that the sender sees a friend as well.
        row(frag_Inx_FDLS.list_view_friends, "Alice Chen").findViewById(R.id.btn_add).performClick();
        AppHost.settle();
        assertEquals(View.GONE, row(frag_Inx_FDLS.list_view_friends, "Alice Chen").findViewById(R.id.layout_btn).getVisibility());

        launchAs("1000001");
        assertEquals(View.GONE, row(frag_Inx_FDLS.list_view_friends, "Bob Lin").findViewById(R.id.layout_btn).getVisibility());
    }

    @Test
    public void aRefusedRequestShowsAsRefusedAndItsSenderDeletesIt() throws Exception {
        threeMembers();
        request("1", "3");
        launchAs("1000003");
        // The recipient refuses with the delete button; the sender then sees the refused suffix, a
        // delete label, and loses the row after deleting it.
        row(frag_Inx_FDLS.list_view_friends, "Alice Chen").findViewById(R.id.btn_del).performClick();
        AppHost.settle();

        launchAs("1000001");
        View carol = row(frag_Inx_FDLS.list_view_friends, "Carol Wu");
        assertEquals("Carol Wu(拒絕)", ((TextView) carol.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("刪除", ((TextView) carol.findViewById(R.id.txt_del)).getText().toString());
        carol.findViewById(R.id.btn_del).performClick();
        AppHost.settle();
        assertNull(row(frag_Inx_FDLS.list_view_friends, "Carol Wu"));
    }

    @Test
    public void theFriendsScreenListsFriendsRequestsToTheMemberAndRefusedOnesOnly() throws Exception {
        threeMembers();
        server.addMember("1000004", "FB", "Dan Ho", "1", "dan@example.com", "", "t");
        server.addMember("1000005", "FB", "Eve Hsu", "0", "eve@example.com", "", "t");
        // Setup for member 1: member 2 sent a request that was accepted, so they are friends.
        // Member 3 sent a request that is still pending. Member 1's request to member 4 was
        // refused. Member 5 appears only in the uploaded Facebook friend list.
        request("2", "1");
        server.run("MBL_CAR_FD_AGR.php", new JSONObject().put("sMB_SEQ", "2").put("sMB_SEQ2", "1"), new HashMap<>());
        request("3", "1");
        request("1", "4");
        server.run("MBL_PF_FRIENDS_NO01", new JSONObject().put("sMB_SEQ", "1").put("sMB_SEQ2", "4"), new HashMap<>());
        server.run("MBL_PF_FRIENDS_UPD01", new JSONObject().put("sMB_SEQ", "1").put("$data",
                new org.json.JSONArray().put(new JSONObject().put("sPF_USR_ID", "1000005"))), new HashMap<>());
        launchAs("1000001");
        AppHost.open(FriendsActivity.class);
        ListView list = frag_Friends.list_view_friends;
        // The list holds exactly the friend, the pending request and the refused one; the
        // Facebook-only friend is left out, and no row shows the add button.
        assertEquals(3, list.getAdapter().getCount());
        assertNull(row(list, "Eve Hsu"));
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, list.getAdapter().getView(i, null, list).findViewById(R.id.btn_event).getVisibility());
        }

        row(list, "Carol Wu").findViewById(R.id.btn_add).performClick();
        AppHost.settle();
        assertEquals(View.GONE, row(frag_Friends.list_view_friends, "Carol Wu").findViewById(R.id.layout_btn).getVisibility());
        View dan = row(frag_Friends.list_view_friends, "Dan Ho");
        assertEquals("刪除", ((TextView) dan.findViewById(R.id.txt_del)).getText().toString());
        dan.findViewById(R.id.btn_del).performClick();
        AppHost.settle();
        assertNull(row(frag_Friends.list_view_friends, "Dan Ho"));
    }

    @Test
    public void theSearchFindsAMemberByNumberAndSaysWhenThereIsNone() throws Exception {
        threeMembers();
        launchAs("1000001");
        // The search box sits in the same window as the list, so it is reached through the list's
        // root view; pressing Enter starts the search.
        EditText search = frag_Inx_FDLS.list_view_friends.getRootView().findViewById(R.id.ed_qry);
        search.setText("100003");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.settle();
        Dialog found = ShadowDialog.getLatestDialog();
        assertEquals("Carol Wu", ((TextView) found.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("加朋友", ((TextView) found.findViewById(R.id.txt_event)).getText().toString());
        found.dismiss();

        search.setText("999999");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.settle();
        // An unknown number still opens a dialog, but that dialog shows its message layout instead
        // of a member.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.layout_msg).getVisibility());
    }

    @Test
    public void suggestionsListFacebookFriendsWhoAreMembersToInvite() throws Exception {
        threeMembers();
        launchAs("1000001");
        // The upload lists member 2 as a Facebook friend, so the suggestions hold that member but
        // not member 3, who is a member without being a Facebook friend.
        server.run("MBL_PF_FRIENDS_UPD01", new JSONObject().put("sMB_SEQ", "1").put("$data",
                new org.json.JSONArray().put(new JSONObject().put("sPF_USR_ID", "1000002").put("sPF_USR_NAME", "Bob Lin"))), new HashMap<>());
        AppHost.open(Friends_Tsk_Activity.class);
        View bob = row(frag_Friends_Tsk.list_view_friends, "Bob Lin");
        assertNull(row(frag_Friends_Tsk.list_view_friends, "Carol Wu"));
        bob.findViewById(R.id.btn_event).performClick();
        AppHost.settle();
        assertEquals("已邀請", event(row(frag_Friends_Tsk.list_view_friends, "Bob Lin")));
    }
}
