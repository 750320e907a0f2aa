/*
 * Drives the Facebook sign-in: the consent dialog, registration of a new member, e-mail binding
 * and the upload of friends and the push token. The Facebook id to sign in as goes through a
 * system property set before launch. signInAndAgree is also used by FriendsTest to reach the home
 * screen as a new member. The checks look at UserData and at the order of calls in
 * server.received.
 */
package com.pellafen.nicecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.pellafen.Main;
import com.pellafen.UserData;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in with the Facebook stand-in: consent, registration, e-mail binding, friends upload. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithBackend {
    /** From the login screen, taps the Facebook button as the given stand-in account and agrees. */
    static Activity signInAndAgree(String facebookId) throws Exception {
        // Set before the launch so the button tap signs in as this Facebook id.
        System.setProperty("nicecar.fb.account", facebookId);
        Activity login = AppHost.launch();
        assertTrue(login instanceof LoginActivity);
        login.findViewById(R.id.login_button).performClick();
        AppHost.settle();
        // The latest dialog is the consent dialog, and btn_send agrees to it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
        return AppHost.settle();
    }

    private static void bind(String mailOrPhone) throws Exception {
        // The bind dialog stays open after a failed attempt, so each call types into the same
        // latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_acc)).setText(mailOrPhone);
        dialog.findViewById(R.id.btn_send).performClick();
        AppHost.settle();
    }

    @Test
    public void aNewMemberIsRegisteredSignedInAndFriendsAndPushTokenUploaded() throws Exception {
        Activity screen = signInAndAgree("1000001");

        assertTrue(screen instanceof IndexActivity);
        // The first member registered gets seq 1 and query number 100001.
        assertEquals("1", UserData.getMB_SEQ());
        assertEquals("100001", UserData.getMB_QRYNO());
        assertEquals("alice@example.com", UserData.getMAIL());
        assertTrue(UserData.getSign());
        // The mail insert must come right after the profile check; if MEMBER_PF_CK01 were missing,
        // indexOf would return -1 and the assertion would read item 0.
        assertEquals("MEMBER_MAIL_INS01", server.received.get(server.received.indexOf("MEMBER_PF_CK01") + 1));
        assertTrue(server.received.contains("MBL_PF_FRIENDS_UPD01"));
        JSONArray friends = server.fbFriends.get("1");
        assertEquals("Bob Lin", friends.getJSONObject(0).getString("sPF_USR_NAME"));
        // The server keys the uploaded push token by the device's MAC address and stores the FCM
        // id with it.
        assertEquals(UserData.getFCM_ID(), server.pushTokens.get(UserData.getMacAddress()).getString("FCM_ID"));
    }

    @Test
    public void aReturningUserSignsStraightInOnTheNextLaunch() throws Exception {
        signInAndAgree("1000001");
        // Clearing makes received.get(0) the first call of the relaunch.
        server.received.clear();

        Activity screen = AppHost.launch();

        assertTrue(screen instanceof IndexActivity);
        assertEquals("MEMBER_PF_LGI.php", server.received.get(0));
        // A second sign-in must not register a second member.
        assertEquals(1, server.members.size());
    }

    @Test
    public void theBoundEmailMustBeGivenWellFormedAndFree() throws Exception {
        // This member already holds the mail that the third attempt below tries to bind.
        server.addMember("1000009", "FB", "Dan", "1", "dan@example.com", "", "");
        Activity screen = signInAndAgree("1000003");
        assertTrue("no e-mail: the bind dialog asks", screen instanceof LoginActivity);

        // Empty input, a malformed address and a taken address each fail with their own toast; a
        // phone number is accepted and stored as the mail.
        bind("");
        assertEquals("發送失敗，資料不得空白!!", ShadowToast.getTextOfLatestToast());
        bind("carol@");
        assertEquals("發送失敗，資料格式錯誤!!", ShadowToast.getTextOfLatestToast());
        bind("dan@example.com");
        assertEquals("綁定失敗,已有人使用!!", ShadowToast.getTextOfLatestToast());
        bind("0912345678");

        // The bind finishes on the home screen, read through Main.tmpavity.
        assertTrue(Main.tmpavity instanceof IndexActivity);
        assertEquals("0912345678", UserData.getMAIL());
    }
}
