/*
 * Keeps app-wide state in static fields that screens read and write directly: the backend and
 * timeout, sign-in data, the post or member a screen opens, brand and model lists, and ad objects.
 * Helpers cover toasts, resources, connectivity, the wlan0 MAC address, email and phone checks,
 * the keyboard and list scrolling. Set ApplicationContext before calling getString or
 * haveInternet.
 */
package com.pellafen;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Process-wide state, settings and small helpers shared by every screen.
 */
public final class Main {

    /** The backend; a setting (system property nicecar.server) that points at this machine. */
    public static String webServerHost = System.getProperty("nicecar.server", "http://localhost:8765/");
    public static int http_timeout = 3000;
    public static final String AES_key = "NiceCarPellafen!";
    public static final String AES_iv = "pellafen-nicecar";
    public static boolean isDebug = false;
    public static final String AppPathName = "com.pellafen.nicecar";

    /** Notification type ids: all open the friends tab but [4], which forwards a car's SEQ. */
    public static final String[] sys_id_typ = {"-1", "-2", "-4", "-5", "-6"};
    /** 3 of 10 entries are 1: the chance of a rewarded video instead of an interstitial. */
    public static final int[] ads_random = {0, 1, 0, 0, 1, 0, 0, 1, 0, 0};
    public static final int display_img_max = 3;
    public static final int mFDF_ListPage = 10;
    public static final int mDF_ListPage = 5;

    public static float SpinnerTextSize = 14;
    public static float ScaleX = 1;

    /**
     * Set by a screen before its fragment is made, as Friends_Tsk_Activity does. When it is set,
     * showmsg and exit use it instead of the application context.
     */
    public static Activity tmpavity = null;
    public static Context ApplicationContext = null;
    public static RelativeLayout view = null;

    public static boolean f_login = false;
    public static String token = "";
    public static AccessToken accessToken = null;
    public static String msAccessToken = "";

    /**
     * INX_* and PPL_DT_MB_SEQ carry which post or member a host screen opens, as those screens'
     * comments say. Set them before starting that screen.
     */
    public static int POST_TYP = 0;
    public static String INX_CAR_DT = "";
    public static String INX_CAR_NO = "";
    public static String INX_CAR_SEQ = "";
    public static String INX_MB_SEQ = "";
    public static String PPL_DT_MB_SEQ = "";

    /**
     * TYP_M and TYP_M_KEY are filled in step, as are TYP_D and TYP_D_KEY, so a name and its key
     * map share an index.
     */
    public static ArrayList<String> TYP_M = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> TYP_M_KEY = new ArrayList<>();
    public static ArrayList<ArrayList<String>> TYP_D = new ArrayList<>();
    public static ArrayList<ArrayList<HashMap<String, String>>> TYP_D_KEY = new ArrayList<>();

    static {
        // Gives each list the same first entry, a name whose key code is "%%". Index 0 therefore
        // exists before any data is loaded.
        HashMap<String, String> m = new HashMap<>();
        m.put("M_NO", "%%");
        m.put("M_NAM", "全部廠牌");
        TYP_M.add("全部廠牌");
        TYP_M_KEY.add(m);
        HashMap<String, String> d = new HashMap<>();
        d.put("D_NO", "%%");
        d.put("D_NAM", "全部車型");
        TYP_D.add(new ArrayList<>(Collections.singletonList("全部車型")));
        TYP_D_KEY.add(new ArrayList<>(Collections.singletonList(d)));
    }

    public static android.graphics.Bitmap bimap;
    public static AdView mAdView;
    public static AdRequest adRequest;
    public static InterstitialAd mInterstitialAd;
    public static RewardedVideoAd mRewardedVideoAd;
    public static String mADS_TYP = "";

    private Main() {
    }

    /** Screen metrics for the spinners' text, read by the index tabs. */
    public static void Initialize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Scales against a screen 720 px wide: a width of 1080 px gives 1.5.
        ScaleX = dm.widthPixels / 720f;
        // scaledDensity includes the user's font scale, so at 3.0 the size becomes 42 px.
        SpinnerTextSize = 14 * dm.scaledDensity;
    }

    public static String getString(int resId) {
        return ApplicationContext.getString(resId);
    }

    public static boolean haveInternet() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showmsg(String msg) {
        Toast.makeText(tmpavity != null ? tmpavity : ApplicationContext, msg, Toast.LENGTH_SHORT).show();
    }

    /** Leaves the whole app. */
    public static void exit() {
        if (tmpavity != null) {
            // finishAffinity closes this screen and those below it in its task. Killing the
            // process then resets every static field here as well.
            tmpavity.finishAffinity();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** The wlan0 MAC address, or "" when there is none. */
    public static String getHardwareAddress() throws SocketException {
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = nif.getHardwareAddress();
            // Only the interface named wlan0 counts, and only if it reports a hardware address.
            if (!nif.getName().equalsIgnoreCase("wlan0") || mac == null) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Formatter prints a negative byte as unsigned, so each byte gives two digits:
                // bytes 0x0A and 0xFF build "0A:FF:", which is cut to "0A:FF".
                sb.append(String.format("%02X:", b));
            }
            return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
        }
        return "";
    }

    public static boolean isValidEmail(String s) {
        // The whole string must match: a local part, @, dot-separated labels and a final label of
        // two or more letters. An address without a dot after @ fails.
        return s != null && Pattern.matches("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}", s);
    }

    public static boolean isValidPhoneNumber(String s) {
        // Accepts an optional leading + and 8 to 15 digits, with no spaces or dashes.
        return s != null && Pattern.matches("\\+?\\d{8,15}", s);
    }

    public static void hideSystemKeyBoard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /** True when the list's last item is shown in full. */
    public static boolean isLastItemVisible(AbsListView list) {
        int count = list.getCount();
        // An empty list counts as fully scrolled.
        if (count == 0) {
            return true;
        }
        int last = list.getLastVisiblePosition();
        if (last < count - 1) {
            return false;
        }
        // Children are indexed from the first visible position, so this is the last item's view.
        View child = list.getChildAt(last - list.getFirstVisiblePosition());
        // getBottom() - getTop() is the list's own height, the limit in its child coordinates. The
        // last item must end inside it.
        return child != null && child.getBottom() <= list.getBottom() - list.getTop();
    }

    /** After an ad: a new random count (0..3) of posts that go without one. */
    public static void randomCRT_CUT() {
        UserData.setCRT_CUT((int) (Math.random() * 4));
    }
}
