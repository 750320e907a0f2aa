/*
 * Serves as the shared base for the app's drawer screens: it loads the banner, interstitial and
 * rewarded-video ads, builds a hand-made navigation drawer, wires an optional swipe-refresh layout
 * and handles the car menu action and logout. Ads load in onCreate only when Main.isDebug is false
 * and UserData.getADS_LOCK() is 1, and ad clicks and rewards queue ADS_LOG_INS, which reports to
 * the server and can switch ads off by setting the lock to 2. The drawer is built from
 * onCreateOptionsMenu through setupNavDrawer, populateNavDrawer, createNavDrawerItems and
 * makeNavDrawerItem, and item clicks travel through onNavDrawerItemClicked to goToNavDrawerItem.
 * State is shared through static fields on Main (the ad objects, the current screen in
 * Main.tmpavity, the ad type label) and on UserData. Subclasses supply the layout and may name
 * their own drawer entry.
 */
package com.pellafen.nicecar;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.tools.OnPostFailedListener;
import com.pellafen.tools.OnPostSuccessListener;
import com.pellafen.tools.aes_http_post;
import com.pellafen.utils.UIUtils;
import com.pellafen.utils.widgets.BezelImageView;
import com.pellafen.utils.widgets.MultiSwipeRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public abstract class BaseActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, SwipyRefreshLayout.OnRefreshListener,
        MultiSwipeRefreshLayout.CanChildScrollUpCallback, MultiSwipeRefreshLayout.CanChildScrollDownCallback {
    /**
     * Progress dialog for logout, created in goToNavDrawerItem and dismissed by the logout failure
     * callback; it stays null until logout is chosen.
     */
    private AlertDialog LoadDialog = null;
    /**
     * Main-thread handler that delays drawer launches so the drawer can start closing first.
     */
    private Handler mHandler;
    /**
     * Drawer header views, held statically, so they point at the header of the screen that last
     * built its drawer in setupNavDrawer.
     */
    public static BezelImageView profile_image;
    public static TextView profile_name_text;
    public static TextView profile_email_text;
    /**
     * Views of the drawer rows, kept in the same order as mNavDrawerItems so index i in both lists
     * refers to the same entry.
     */
    private View mNavDrawerItemViews[] = null;
    private int mProgressBarTopWhenActionBarShown;
    /**
     * Static, so onRefreshingStateChanged acts on the layout of whichever screen last ran
     * trySetupSwipeRefresh, or on null if that screen's layout has no refresh view.
     */
    public static SwipyRefreshLayout mSwipeRefreshLayout;
    MaterialTapTargetPrompt mFabPrompt;
    /**
     * Icons indexed by drawer item id: ids 0 to 3 pick entries here and in the matching title
     * table below, so both tables must keep the same order as the ids.
     */
    private static final int[] NAVDRAWER_ICON_RES_ID = new int[]{
            R.drawable.ic_index, // Index
            R.drawable.ic_settings, // Settings
            R.drawable.ic_facebook, // Facebook
            R.drawable.ic_logout, // Logout
    };
    private static final int[] NAVDRAWER_TITLE_RES_ID = new int[]{
            R.string.action_index, // Index
            R.string.action_settings, // Settings
            R.string.action_facebook, // Facebook
            R.string.action_logout, // Logout
    };

    DrawerLayout mDrawerLayout;
    /**
     * Ordered ids of the drawer rows, with negative ids standing for separators; rebuilt by
     * populateNavDrawer.
     */
    private ArrayList<Integer> mNavDrawerItems = new ArrayList<>();
    private ViewGroup mDrawerItemsListContainer;
    protected static final int NAVDRAWER_ITEM_INVALID = -1;
    protected static final int NAVDRAWER_ITEM_SEPARATOR = -2;
    protected static final int NAVDRAWER_ITEM_SEPARATOR_SPECIAL = -3;
    /**
     * Real entries use their id as an index into the icon and title tables; negative ids are
     * separators or "no item".
     */
    protected static final int NAVDRAWER_ITEM_IndexActivity = 0;
    protected static final int NAVDRAWER_ITEM_SettingActivity = 1;
    protected static final int NAVDRAWER_ITEM_FaceBook = 2;
    protected static final int NAVDRAWER_ITEM_Logout = 3;
    protected static final int NAVDRAWER_ITEM_FriendsActivity = 5;
    private static final int MAIN_CONTENT_FADEOUT_DURATION = 150;
    private static final int MAIN_CONTENT_FADEIN_DURATION = 250;
    /**
     * Milliseconds between a drawer click and the launch of its target, giving the close animation
     * time to begin.
     */
    private static final int NAVDRAWER_LAUNCH_DELAY = 250;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout from getLayoutResource must contain adView, toolbar, drawer_layout and
        // nav_view, because the lines below use them without null checks.
        setContentView(getLayoutResource());
        //添加廣告
        Main.mAdView = (AdView) this.findViewById(R.id.adView);
        Main.mAdView.setVisibility(View.VISIBLE);
        Main.adRequest = new AdRequest.Builder().build();
        Main.mInterstitialAd = new InterstitialAd(this);
        Main.mInterstitialAd.setAdUnitId(Main.getString(R.string.banner_ad_unit_id2));
        MobileAds.initialize(this, Main.getString(R.string.banner_ad_app_id));
        Main.mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Ads are requested only outside debug builds and while the server lock is 1; once
        // ADS_LOG_INS stores 2, screens created afterwards keep the ad views idle.
        if (!Main.isDebug && UserData.getADS_LOCK() == 1) {
            Main.mInterstitialAd.loadAd(new AdRequest.Builder().build());
            Main.mRewardedVideoAd.loadAd(Main.getString(R.string.banner_ad_unit_id3), new AdRequest.Builder().build());
            Main.mAdView.loadAd(Main.adRequest);
        }
        //添加廣告End

        Main.tmpavity = this;
        FacebookSdk.sdkInitialize(Main.tmpavity);
        mHandler = new Handler();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //<editor-fold desc="添加廣告監聽-----start">
        Main.mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                // The label is stored in the shared Main.mADS_TYP and read by ADS_LOG_INS when it
                // runs, so it must be set before the upload is queued.
                Main.mADS_TYP = "橫幅";
                Handler mHandler = new Handler();
                // A zero delay still queues the upload, so it runs after this callback returns
                // instead of inside it.
                mHandler.postDelayed(ADS_LOG_INS, 0);
            }

            @Override
            public void onAdClosed() {
            }
        });
        Main.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                Main.mADS_TYP = "插頁";
                Handler mHandler = new Handler();
                mHandler.postDelayed(ADS_LOG_INS, 0);
            }

            @Override
            public void onAdClosed() {
                // The next interstitial is requested before Car_Activity opens, so a later car
                // action can show a loaded ad again.
                Main.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                // An interstitial stands in front of the car screen, so closing it continues to
                // Car_Activity with the same request code 8888 used by the direct path.
                Intent intent = new Intent(Main.tmpavity, Car_Activity.class);
                startActivityForResult(intent, 8888);
            }
        });
        Main.mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                //這地方是廣告加載完成
            }

            @Override
            public void onRewardedVideoAdOpened() {
                //這地方是廣告開啟時監聽
            }

            @Override
            public void onRewardedVideoStarted() {
                //這地方是廣告開始播放時監聽
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Closing the rewarded video continues to the car screen, as for the interstitial.
                Intent intent = new Intent(Main.tmpavity, Car_Activity.class);
                startActivityForResult(intent, 8888);
                //這地方是廣告關閉時監聽
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                //這地方是廣告播放完成時監聽
                Main.mRewardedVideoAd.loadAd(Main.getString(R.string.banner_ad_unit_id3), new AdRequest.Builder().build());
                Main.mADS_TYP = "獎勵";
                Handler mHandler = new Handler();
                mHandler.postDelayed(ADS_LOG_INS, 0);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                //這地方是廣告離開APP時監聽
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                //這地方是廣告載入失敗監聽

                Main.mRewardedVideoAd.loadAd(Main.getString(R.string.banner_ad_unit_id3), new AdRequest.Builder().build());
            }
        });

        //</editor-fold>
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's menu button to the drawer; syncState aligns its icon with
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // Images are cached in memory and on disk; the drawer header uses this loader for the
        // profile picture URL.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(imageLoaderConfig);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has set the content view, so the refresh layout can be found.
        trySetupSwipeRefresh();
    }

    /**
     * The default -1 marks no drawer entry as this screen's own, so no row is highlighted and
     * every click navigates; subclasses return their own id to change this.
     */
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_INVALID;
    }

    private void trySetupSwipeRefresh() {
        mSwipeRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(
                    R.color.refresh_progress_1,
                    R.color.refresh_progress_2,
                    R.color.refresh_progress_3);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            // The scroll-check callbacks are attached only when the layout is the
            // MultiSwipeRefreshLayout subclass; a plain SwipyRefreshLayout gets colors and the
            // refresh listener alone.
            if (mSwipeRefreshLayout instanceof MultiSwipeRefreshLayout) {
                MultiSwipeRefreshLayout mswrl = (MultiSwipeRefreshLayout) mSwipeRefreshLayout;
                mswrl.setCanChildScrollUpCallback(this);
                mswrl.setCanChildScrollDownCallback(this);
            }
        }
    }

    /**
     * Layout resource passed to setContentView in onCreate.
     */
    protected abstract int getLayoutResource();

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The default refresh has no work to do and stops the spinner after 1000 ms, whichever
        // direction was pulled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity.onRefreshingStateChanged(false);
            }
        }, 1000);

    }

    /**
     * Static so code without a reference to the screen can stop or start the spinner; it does
     * nothing when the current screen has no refresh layout.
     */
    public static void onRefreshingStateChanged(boolean refreshing) {
        if (null != mSwipeRefreshLayout)
            mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    private void setupNavDrawer() {
        getSelfNavDrawerItem();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout == null) {
            Log.e("Skeleton", "DrawerLayout is null");
            return;
        }

        // The drawer paints the status bar area in the dark theme color while it is open.
        mDrawerLayout.setStatusBarBackgroundColor(
                getResources().getColor(R.color.theme_primary_dark));

        profile_image = (BezelImageView) findViewById(R.id.profile_image);
        // A profile picture URL is used only when the icon flag is set and the URL is not empty;
        // otherwise a drawable is chosen by sex, where "0" picks sex_0 and any other value,
        // including the empty string left after logout, picks sex_1.
        if (UserData.getIcon() && !UserData.getICON_SRC().equals("")) {
            ImageLoader.getInstance().displayImage(UserData.getICON_SRC(), profile_image);
        } else {
            if (UserData.getSEX().equals("0")) {
                profile_image.setImageResource(R.drawable.sex_0);
            } else {
                profile_image.setImageResource(R.drawable.sex_1);
            }

        }

        profile_name_text = (TextView) findViewById(R.id.profile_name_text);
        profile_name_text.setText(UserData.getNAME().toString());
        profile_email_text = (TextView) findViewById(R.id.profile_email_text);
        profile_email_text.setText(UserData.getMAIL().toString());
        // The rows are rebuilt after the header, so each call replaces the whole drawer list.
        populateNavDrawer();
    }


    /**
     * Back first closes an open drawer; only with the drawer closed does it leave the screen.
     */
    public void onBackPressed() {
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The drawer is built here, after the options menu, so it is rebuilt each time the menu is
        // created.
        setupNavDrawer();
        return true;
    }

    protected boolean isNavDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    protected void closeNavDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    private void populateNavDrawer() {
        // Cleared first so repeated calls do not append a second copy of the rows; the order here
        // is the order on screen: index, separator, settings, separator, Facebook, separator,
        // logout.
        mNavDrawerItems.clear();
        mNavDrawerItems.add(NAVDRAWER_ITEM_IndexActivity);
        mNavDrawerItems.add(NAVDRAWER_ITEM_SEPARATOR);
        mNavDrawerItems.add(NAVDRAWER_ITEM_SettingActivity);
        mNavDrawerItems.add(NAVDRAWER_ITEM_SEPARATOR_SPECIAL);
        mNavDrawerItems.add(NAVDRAWER_ITEM_FaceBook);
        mNavDrawerItems.add(NAVDRAWER_ITEM_SEPARATOR_SPECIAL);
        mNavDrawerItems.add(NAVDRAWER_ITEM_Logout);

        createNavDrawerItems();
    }

    private void createNavDrawerItems() {
        mDrawerItemsListContainer = (ViewGroup) findViewById(R.id.navdrawer_items_list);
        if (mDrawerItemsListContainer == null) {
            return;
        }

        // The array is sized from the current list and the container emptied, so both stay in step
        // with mNavDrawerItems.
        mNavDrawerItemViews = new View[mNavDrawerItems.size()];
        mDrawerItemsListContainer.removeAllViews();
        int i = 0;
        for (int itemId : mNavDrawerItems) {
            mNavDrawerItemViews[i] = makeNavDrawerItem(itemId, mDrawerItemsListContainer);
            mDrawerItemsListContainer.addView(mNavDrawerItemViews[i]);
            ++i;
        }
    }

    private View makeNavDrawerItem(final int itemId, ViewGroup container) {
        // Computed per row, so only the row whose id equals getSelfNavDrawerItem starts
        // highlighted.
        boolean selected = getSelfNavDrawerItem() == itemId;
        int layoutToInflate = 0;
        // Both separator kinds inflate the same layout, so on screen they look alike.
        if (itemId == NAVDRAWER_ITEM_SEPARATOR) {
            layoutToInflate = R.layout.navdrawer_separator;
        } else if (itemId == NAVDRAWER_ITEM_SEPARATOR_SPECIAL) {
            layoutToInflate = R.layout.navdrawer_separator;
        } else {
            layoutToInflate = R.layout.navdrawer_item;
        }

        View view = getLayoutInflater().inflate(layoutToInflate, container, false);

        // Separators get no icon, title or click listener and are hidden from accessibility.
        if (isSeparator(itemId)) {
            // we are done
            setAccessibilityIgnore(view);
            return view;
        }

        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        // Ids outside the tables give 0; for example id 2 yields ic_facebook and action_facebook,
        // while id 5 falls outside the 4-entry tables.
        int iconId = itemId >= 0 && itemId < NAVDRAWER_ICON_RES_ID.length ? NAVDRAWER_ICON_RES_ID[itemId] : 0;
        int titleId = itemId >= 0 && itemId < NAVDRAWER_TITLE_RES_ID.length ? NAVDRAWER_TITLE_RES_ID[itemId] : 0;

        // set icon and text
        iconView.setVisibility(iconId > 0 ? View.VISIBLE : View.GONE);
        if (iconId > 0) {
            iconView.setImageResource(iconId);
        }
        titleView.setText(getString(titleId));

        formatNavDrawerItem(view, itemId, selected);

        // The id is captured final so each row reports its own entry when clicked.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavDrawerItemClicked(itemId);
            }
        });

        return view;
    }


    private boolean isSeparator(int itemId) {
        return itemId == NAVDRAWER_ITEM_SEPARATOR || itemId == NAVDRAWER_ITEM_SEPARATOR_SPECIAL;
    }

    /**
     * Selection only changes the title color and the icon tint; separators are left untouched.
     */
    private void formatNavDrawerItem(View view, int itemId, boolean selected) {
        if (isSeparator(itemId)) {
            // not applicable
            return;
        }

        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        TextView titleView = (TextView) view.findViewById(R.id.title);

        // configure its appearance according to whether or not it's selected
        titleView.setTextColor(selected ?
                getResources().getColor(R.color.navdrawer_text_color_selected) :
                getResources().getColor(R.color.navdrawer_text_color));
        iconView.setColorFilter(selected ?
                getResources().getColor(R.color.navdrawer_icon_tint_selected) :
                getResources().getColor(R.color.navdrawer_icon_tint));
    }

    private void onNavDrawerItemClicked(final int itemId) {
        // Tapping this screen's own entry just closes the drawer and starts nothing.
        if (itemId == getSelfNavDrawerItem()) {
            mDrawerLayout.closeDrawer(Gravity.START);
            return;
        }

        // None of the ids added by populateNavDrawer is -99, so clicks on the built rows take the
        // delayed path below.
        if (isSpecialItem(itemId)) {
            goToNavDrawerItem(itemId);
        } else {
            // launch the target Activity after a short delay
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToNavDrawerItem(itemId);
                }
            }, NAVDRAWER_LAUNCH_DELAY);


            // Facebook opens an outside view and leaves this screen running, so its row is not
            // highlighted; other entries move the highlight at once, before the delayed launch.
            if (NAVDRAWER_ITEM_FaceBook != itemId)
                setSelectedNavDrawerItem(itemId);
        }
        // The drawer starts closing right away, during the 250 ms wait.
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    protected void goToNavDrawerItem(int item) {
        switch (item) {
            case NAVDRAWER_ITEM_IndexActivity:
                startActivity(new Intent(this, IndexActivity.class));
                finish();
                break;
            case NAVDRAWER_ITEM_SettingActivity:
                startActivity(new Intent(this, SettingActivity.class));
                finish();
                break;
            case NAVDRAWER_ITEM_FriendsActivity:
                startActivity(new Intent(this, FriendsActivity.class));
                finish();
                break;
            case NAVDRAWER_ITEM_FaceBook:
                Uri uri = Uri.parse("fb://page/100000000000001");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
            case NAVDRAWER_ITEM_Logout:
                // Logout makes a non-cancelable progress dialog, then queues the server call that
                // removes this device's push registration.
                LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);
                LoadDialog.setCancelable(false);
                Handler mHandler = new Handler();
                mHandler.postDelayed(PUSH_GCM_DEL, 0);
                break;

        }
    }

    /**
     * Walks the parallel view and id lists, giving the selected look only to the row whose id
     * matches; the size check keeps the index inside mNavDrawerItems.
     */
    private void setSelectedNavDrawerItem(int itemId) {
        if (mNavDrawerItemViews != null) {
            for (int i = 0; i < mNavDrawerItemViews.length; i++) {
                if (i < mNavDrawerItems.size()) {
                    int thisItemId = mNavDrawerItems.get(i);
                    formatNavDrawerItem(mNavDrawerItemViews[i], thisItemId, itemId == thisItemId);
                }
            }
        }
    }

    private boolean isSpecialItem(int itemId) {
        return itemId == -99;
    }

    /**
     * Makes a view inert: not clickable or focusable, with an empty description, and from API 16
     * on it is also excluded from accessibility services.
     */
    public static void setAccessibilityIgnore(View view) {
        view.setClickable(false);
        view.setFocusable(false);
        view.setContentDescription("");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rst = true;
        int id = item.getItemId();
        // The car action always ends in Car_Activity with request code 8888, either directly or
        // after an ad closes; UserData's CRT_CUT counter decides when an ad comes first.
        if (id == R.id.car_ins) {
            //先判定Google廣告是否已載入
            if ((Main.mInterstitialAd.isLoaded() || Main.mRewardedVideoAd.isLoaded()) && !Main.isDebug) {
                //判定是否顯示vd，否則Google插頁
                if (Main.mRewardedVideoAd.isLoaded() && UserData.getCRT_CUT() < 1) {
                    //先拿到編號，以辨識是否顯示Google Vd
                    int randomNo = (int) (Math.random() * 100000);
                    // randomNo falls in 0..99999, and the modulo maps it onto ads_random. The odds of
                    // a video equal the share of 1 entries, so 3 ones in a 10-entry table give
                    // about 30%.
                    if (Main.ads_random[randomNo % Main.ads_random.length] == 1) {
                        // Showing an ad hands the counter to Main.randomCRT_CUT; the ad's close
                        // callback then opens the car screen.
                        Main.randomCRT_CUT();
                        Main.mRewardedVideoAd.show();
                    } else if (Main.mInterstitialAd.isLoaded() && UserData.getCRT_CUT() < 1) {
                        Main.randomCRT_CUT();
                        Main.mInterstitialAd.show();
                    } else {
                        // With no ad chosen, a positive counter counts down by one per direct
                        // visit: starting at 2, two visits bring it to 0 and the next visit can
                        // show an ad.
                        if (UserData.getCRT_CUT() > 0) UserData.setCRT_CUT(UserData.getCRT_CUT() - 1);
                        Intent intent = new Intent(Main.tmpavity, Car_Activity.class);
                        startActivityForResult(intent, 8888);
                    }

                } else if (Main.mInterstitialAd.isLoaded() && UserData.getCRT_CUT() < 1) {
                    Main.randomCRT_CUT();
                    Main.mInterstitialAd.show();
                } else {
                    if (UserData.getCRT_CUT() > 0) UserData.setCRT_CUT(UserData.getCRT_CUT() - 1);
                    Intent intent = new Intent(Main.tmpavity, Car_Activity.class);
                    startActivityForResult(intent, 8888);
                }
            } else {
                Intent intent = new Intent(Main.tmpavity, Car_Activity.class);
                startActivityForResult(intent, 8888);
            }
        } else {
            // Other menu items go to the default handling.
            rst = super.onOptionsItemSelected(item);
        }
        return rst;
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The NavigationView's own menu items only close the drawer; navigation comes from the
        // custom rows built by createNavDrawerItems.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Logout request: asks the server to delete this device's push registration and, on success,
     * wipes the stored login.
     */
    private Runnable PUSH_GCM_DEL = new Runnable() {

        @Override
        public void run() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            // SVC_ID names the server service, and I_Json carries the arguments as a JSON string.
            param.add(new BasicNameValuePair("SVC_ID", "PUSH_GCM_DEL01"));
            JSONObject I_Json = new JSONObject();
            try {
                // Both the user id and the device field take the stored MAC address value.
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMBL_MAC", UserData.getMacAddress().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            // The request goes through aes_http_post to the shown service path, and its outcome
            // arrives through the two listeners set below.
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {
                    // 將UI放入Mainthread處理
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            //清除登入資訊
                            //ShortcutBadger
                            ShortcutBadger.applyCount(Main.tmpavity, 0);
                            UserData.setPlatform("");
                            UserData.setMB_SEQ("");
                            UserData.setPWD("");
                            UserData.setNAME("");
                            UserData.setMAIL("");
                            UserData.setSEX("");
                            UserData.setPF_USR_ID("");
                            UserData.setDEL_TAG("");
                            UserData.setIcon(false);
                            UserData.setICON_SRC("");
                            UserData.setSign(false);
                            // Facebook login is ended too, so the login screen starts without a
                            // session, and the current screen is finished so Back cannot return to
                            // it.
                            LoginManager.getInstance().logOut();
                            Intent intent = new Intent();
                            intent.setClass(Main.tmpavity, LoginActivity.class);
                            Main.tmpavity.startActivity(intent);
                            Main.tmpavity.finish();

                        }
                    });

                }
            });
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(String Message) {
                    //登出失敗
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {

                            // On failure the dialog is removed and the user stays logged in, with
                            // a short toast asking them to try again.
                            LoadDialog.dismiss();
                            Toast.makeText(Main.tmpavity, "登出失敗,請重新操作", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });
        }


    };


    /**
     * The rewarded ad is paused and resumed with the activity. The instance is shared through
     * Main, so it is destroyed only with the screen that holds it last.
     */
    @Override
    public void onResume() {
        // The screen shown again is the one that logout and the ad log act on, though another
        // screen took Main.tmpavity while this one was covered.
        Main.tmpavity = this;
        if (Main.mRewardedVideoAd != null) {
            Main.mRewardedVideoAd.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pausing the shared rewarded ad here matches the resume in onResume.
        if (Main.mRewardedVideoAd != null) {
            Main.mRewardedVideoAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A drawer move destroys this screen after the next one has taken the shared ad and
        // Main.tmpavity, so only the screen still in front destroys the ad.
        if (Main.mRewardedVideoAd != null && Main.tmpavity == this) {
            Main.mRewardedVideoAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Ad log upload: sends the member number, the ad type label from Main.mADS_TYP and the device
     * MAC to the server.
     */
    private Runnable ADS_LOG_INS = new Runnable() {
        @Override
        public void run() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
                I_Json.put("sTYP", Main.mADS_TYP.toString());
                I_Json.put("sMBL_MAC", UserData.getMacAddress().toString());
                // The member number fills both the member field and the creator field.
                I_Json.put("sCRE_MB", UserData.getMB_SEQ().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/ADS_LOG_INS.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {
                    // 將UI放入Mainthread處理
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            // A reply of "2" turns ads off by setting the lock to 2 and restarts
                            // IndexActivity, whose onCreate then skips loading ads; any other
                            // reply changes nothing.
                            if (data.equals("2")) {
                                UserData.setADS_LOCK(2);
                                startActivity(new Intent(Main.tmpavity, IndexActivity.class));
                                Main.tmpavity.finish();
                            }
                        }
                    });

                }
            });
            // Failed log uploads are ignored, so ads stay as they were.
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(String Message) {
                }
            });

        }

    };


}
