/*
 * Exercises the app's frame: the navigation drawer, the settings screen, logout, the toolbar's
 * post item and the ad units. Each test begins with the member with Facebook id 1000001 registered
 * and signed in, and launches the app through AppHost. It then acts by tapping a drawer item,
 * clicking a menu item or calling an ad listener directly. The checks cover the screen
 * AppHost.settle leaves on top, the values in UserData, what the server recorded (push tokens, ad
 * clicks) and the ad objects held in Main's static fields. Main and UserData hold static state, so
 * every check is made after a settle.
 */
package com.pellafen.nicecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.nicecar.fragments.frag_Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The app's frame: the drawer, settings, logout, the toolbar's post item and the ads. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest extends WithBackend {
    /**
     * These are child positions in the drawer's item list, not item ids, so they must follow the
     * order of the views in navdrawer_items_list; positions 1, 3 and 5 are never tapped here.
     */
    private static final int INDEX = 0;
    private static final int SETTINGS = 2;
    private static final int FACEBOOK = 4;
    private static final int LOGOUT = 6;
    @Before
    public void setUp() throws Exception {
        // Every test runs as this member, signed in before the app is launched, so AppHost.launch
        // lands on the home screen and not on the login screen.
        server.addMember("1000001", "FB", "Alice Chen", "0", "", "", "t");
        signedIn("1000001");
    }

    /** Taps a drawer item of the screen on top. */
    private static Activity drawer(int item) throws Exception {
        // Settling first makes the lookup hit the activity that is on top once pending work has
        // run; the second settle makes the returned activity the one the tap led to.
        ViewGroup items = AppHost.settle().findViewById(R.id.navdrawer_items_list);
        items.getChildAt(item).performClick();
        return AppHost.settle();
    }

    /**
     * Builds the row again from the adapter with no recycled view, so the value is the one getView
     * binds, whatever rows the ListView happens to have laid out.
     */
    private static String setting(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void theDrawerOpensSettingsTheFacebookPageAndTheHomeScreen() throws Exception {
        AppHost.launch();
        assertTrue(drawer(SETTINGS) instanceof SettingActivity);
        drawer(FACEBOOK);
        // The Facebook item opens no screen in the app; AppHost.outside holds the intents that
        // leave it, and the first one carries the page URI.
        assertEquals("fb://page/100000000000001", AppHost.outside.get(0).getData().toString());
        assertTrue(drawer(INDEX) instanceof IndexActivity);
    }

    @Test
    public void settingsShowTheMemberAndKeepThePushSoundSwitch() throws Exception {
        AppHost.launch();
        Activity settings = drawer(SETTINGS);
        ListView list = settings.findViewById(R.id.list_view_setting);
        // Rows 0 to 3 show the query number, the name, the label for gender "0" and the mail; the
        // member was added with an empty mail, so row 3 shows the placeholder text in red.
        assertEquals("100001", setting(list, 0));
        assertEquals("Alice Chen", setting(list, 1));
        assertEquals("女士", setting(list, 2));
        TextView mail = list.getAdapter().getView(3, null, list).findViewById(R.id.value);
        assertEquals("尚未設定", mail.getText().toString());
        assertEquals(Color.RED, mail.getCurrentTextColor());
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.txt_ver)).getText().toString());

        // The switch is taken from the laid-out child so the click reaches the listener bound to
        // it, and the new state is written to UserData at once.
        SwitchCompat sound = list.getChildAt(4).findViewById(R.id.sc_tag);
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(UserData.getPMSG_SOUND());
        // After a relaunch the switch is read through a fresh getView, so its unchecked state can
        // only come from the stored setting.
        AppHost.launch();
        list = drawer(SETTINGS).findViewById(R.id.list_view_setting);
        assertFalse(((SwitchCompat) list.getAdapter().getView(4, null, list).findViewById(R.id.sc_tag)).isChecked());
    }

    @Test
    public void logoutForgetsThePushTokenSignsOutAndARestartStaysSignedOut() throws Exception {
        AppHost.launch();
        // The signed-in launch has uploaded exactly one push token; logout must remove it on the
        // server and clear the sign flag, MB_SEQ and the Facebook access token, so the relaunch
        // below opens the login screen.
        assertEquals(1, server.pushTokens.size());
        assertTrue(drawer(LOGOUT) instanceof LoginActivity);
        assertTrue(server.pushTokens.isEmpty());
        assertFalse(UserData.getSign());
        assertEquals("", UserData.getMB_SEQ());
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(AppHost.launch() instanceof LoginActivity);
    }

    @Test
    public void aDrawerMoveKeepsTheAdAndLogoutClosesTheScreenShown() throws Exception {
        Activity index = AppHost.launch();
        drawer(SETTINGS);
        // The rewarded unit stays loaded across the move to settings, so no reload is needed when
        // the user comes back.
        assertTrue(Main.mRewardedVideoAd.isLoaded());
        index = drawer(INDEX);
        // A screen that takes Main.tmpavity is opened over the home screen and closed again.
        AppHost.open(Friends_Tsk_Activity.class).finish();
        // Closing that screen leaves the same home-screen instance on top, not a new one.
        assertEquals(index, AppHost.settle());
        assertTrue(drawer(LOGOUT) instanceof LoginActivity);
        // Logout still finishes the home screen, even though another screen took Main.tmpavity in
        // the meantime.
        assertTrue(index.isFinishing());
    }

    @Test
    public void recreatedSettingsHoldOneSettingsList() throws Exception {
        AppHost.launch();
        // Built outside AppHost so recreate can be driven directly; the restored state must not
        // lead to a second frag_Setting being added next to the restored one.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.recreate();
        int lists = 0;
        for (Object f : settings.get().getSupportFragmentManager().getFragments()) {
            lists += f instanceof frag_Setting ? 1 : 0;
        }
        assertEquals(1, lists);
    }

    @Test
    public void aFailedLogoutSaysSoAndStays() throws Exception {
        AppHost.launch();
        // With the server down, the logout request fails: the app shows a toast, stays on the home
        // screen and keeps the sign flag.
        server.stop();
        assertTrue(drawer(LOGOUT) instanceof IndexActivity);
        assertEquals("登出失敗,請重新操作", ShadowToast.getTextOfLatestToast());
        assertTrue(UserData.getSign());
    }

    @Test
    public void thePostItemShowsALoadedAdAndItsClosingOpensThePostForm() throws Exception {
        Activity index = AppHost.launch();
        // Both units load on launch, yet tapping the post item shows exactly one of them (the show
        // counts add up to 1) before the post form opens.
        assertTrue(Main.mInterstitialAd.isLoaded() && Main.mRewardedVideoAd.isLoaded());
        shadowOf(index).clickMenuItem(R.id.car_ins);
        assertTrue(AppHost.settle() instanceof Car_Activity);
        assertEquals(1, Main.mInterstitialAd.shows + Main.mRewardedVideoAd.shows);
    }

    @Test
    public void withoutALoadedAdThePostItemOpensThePostFormAtOnce() throws Exception {
        // Ads are off for today: no ad unit loads.
        UserData.setADS_LOCK(2);
        // Sets the login date to today in yyyy-MM-dd form, so the lock of 2 applies to the current
        // day.
        UserData.setLoginDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        Activity index = AppHost.launch();
        assertFalse(Main.mInterstitialAd.isLoaded() || Main.mRewardedVideoAd.isLoaded());
        shadowOf(index).clickMenuItem(R.id.car_ins);
        assertTrue(AppHost.settle() instanceof Car_Activity);
        assertEquals(0, Main.mInterstitialAd.shows + Main.mRewardedVideoAd.shows);
    }

    @Test
    public void anAdClickIsLoggedAndTheReplyTwoTurnsAdsOff() throws Exception {
        Activity index = AppHost.launch();
        // A banner click is reported with its type label and raises ADS_LOCK from 0 to 1, but the
        // home screen stays as it was.
        Main.mAdView.getAdListener().onAdLeftApplication();
        assertEquals(index, AppHost.settle());
        assertEquals("橫幅", server.adClicks.get(0).getString("TYP"));
        assertEquals(1, UserData.getADS_LOCK());

        // Queues the server's reply to the next ad-click report; after the interstitial click,
        // ADS_LOCK becomes 2 and the home screen is replaced by a new IndexActivity instance.
        server.adsOff.add("1");
        Main.mInterstitialAd.getAdListener().onAdLeftApplication();
        Activity after = AppHost.settle();
        assertEquals("插頁", server.adClicks.get(1).getString("TYP"));
        assertEquals(2, UserData.getADS_LOCK());
        assertTrue(after instanceof IndexActivity && after != index);
    }
}
