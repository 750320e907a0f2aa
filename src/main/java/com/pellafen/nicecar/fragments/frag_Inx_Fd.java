/*
 * Shows a scrollable feed of car posts for the member in UserData.getMB_SEQ, with a header card
 * that opens Car_Activity, and handles likes, comments, sharing and profile links on each post.
 * CAR_INX_FD_QRY_UP reloads the first page and CAR_INX_FD_QRY_DOWN appends the next page when the
 * last row scrolls into view. Both parse server rows into four static collections keyed by
 * "CAR_DT,CAR_NO", and INXAdapter reads these on every bind. Row clicks store the target post in
 * Main fields and static view references, then post MBL_CAR_LIKE, MBL_CAR_MSG or CAR_INX_MSG_QRY,
 * whose responses update those same collections and views. m_OnRefresh is notified after each feed
 * load, whatever its outcome.
 */
package com.pellafen.nicecar.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pellafen.Assymetric.AsymmetricRecyclerView;
import com.pellafen.Assymetric.AsymmetricRecyclerViewAdapter;
import com.pellafen.Assymetric.Utils;
import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.model.ItemImage;
import com.pellafen.nicecar.Car_Activity;
import com.pellafen.nicecar.Car_Dtl_Activity;
import com.pellafen.nicecar.Car_PPL_Activity;
import com.pellafen.nicecar.IndexActivity;
import com.pellafen.nicecar.PPL_DT_Activity;
import com.pellafen.nicecar.R;
import com.pellafen.tools.ChildAdapter;
import com.pellafen.tools.NoScrollListView;
import com.pellafen.tools.OnDataRefreshListener;
import com.pellafen.tools.OnPostFailedListener;
import com.pellafen.tools.OnPostSuccessListener;
import com.pellafen.tools.SpacesItemDecoration;
import com.pellafen.tools.aes_http_post;
import com.pellafen.utils.widgets.BezelImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All feed state lives in static fields, so every instance of this fragment and every runnable
 * below share one feed. onCreateView and CAR_INX_FD_QRY_UP replace the collections with new
 * objects rather than clearing them, and the adapter picks up the new ones because it reads the
 * static fields each time it is asked.
 */
public class frag_Inx_Fd extends Fragment {
    /**
     * Static so the runnables and adapter callbacks can reach the list after the request returns,
     * without holding the inflated view themselves.
     */
    public static ListView list_view_inx;
    /**
     * The comment list of the row whose comments are being loaded or posted. A click handler sets
     * it before CAR_INX_MSG_QRY runs, and that query fills whatever list this field points to when
     * its response arrives.
     */
    public static NoScrollListView mlist_view_inx_msg;
    /**
     * One adapter per onCreateView. It keeps no copy of the data and reads the static collections
     * directly, so replacing them and calling setAdapter or notifyDataSetChanged is how the list
     * learns of new rows.
     */
    private static INXAdapter adapter;
    private static final String KEY_POSITION = "position";
    private static OnDataRefreshListener m_OnRefresh = null;
    /**
     * Display order of the feed. Each entry is the text "CAR_DT,CAR_NO", and the adapter position
     * is an index into this list. If a row repeats an earlier key, this list holds the key twice
     * while the three maps keep only the later row, so both positions show the later row.
     */
    private static List<String> inx_keys = new ArrayList<String>();
    /**
     * Field name to text value for each post, copied from the server row. Absent JSON values
     * arrive as the text "null", which is why the code compares against "null" rather than testing
     * for null.
     */
    private static HashMap<String, HashMap<String,String>> inx_datas = new HashMap<String, HashMap<String,String>>();
    /**
     * Grid tiles for each post, holding at most Main.display_img_max entries, with the spans
     * already chosen at parse time.
     */
    private static HashMap<String, ArrayList<ItemImage>> inx_images = new HashMap<String, ArrayList<ItemImage>>();
    /**
     * Every image URL of each post, including those beyond Main.display_img_max that get no tile.
     * It is handed to ChildAdapter together with the tiles.
     */
    private static HashMap<String, ArrayList<String>> inx_image_url = new HashMap<String, ArrayList<String>>();
    private static AlertDialog LoadDialog = null;
    /**
     * Shown only when a successful first-page load returns no rows.
     */
    private static TextView txt_msg;
    /**
     * Shown when the first-page load fails with nothing loaded. Tapping it retries the load.
     */
    private static TextView txt_network;
    private static String Title = "朋友動態";
    /**
     * Guards the like request. "" means idle and lets a like click through, "0" means a like is
     * being added, and "1" means one is being removed. It returns to "" after each success, parse
     * error or failure.
     */
    private static String mLIKE = "";
    /**
     * Row index used by both the like flow and the message flow to find which post a response
     * updates. Whichever of those clicks ran last decides the row.
     */
    private static int mLIKE_INX = -1;
    /**
     * The like button of the row whose like request is in flight. With m_txt_text and
     * m_btn_car_ppl it is recovered from the button's tag chain, so the response can repaint that
     * row without a full rebind.
     */
    private static ImageButton m_btn_car = null;
    private static TextView m_txt_text = null;
    private static TextView m_btn_car_ppl = null;
    public static CardView cardview_tit;
    /**
     * Text of the comment being sent, copied from the dialog before MBL_CAR_MSG is posted.
     */
    private static String mMSG = "";
    public static TextView mtxt_msg_event;
    /**
     * The comment-entry dialog. It is assigned when shown, and its send button dismisses it
     * through this field.
     */
    public static AlertDialog dialog_msg = null;
    /**
     * Records whether the target row's comments were expanded when the comment dialog opened.
     * MBL_CAR_MSG uses it to decide between reloading the comment list and a plain rebind.
     */
    public static boolean isMSOP = false;
    /**
     * Row offset of the next page to request. It restarts at 0 on every first-page load and grows
     * by the page size after each load.
     */
    public static int mListPage = 0;
    /**
     * Stores the position in the arguments under KEY_POSITION. This is the only way the value
     * reaches the fragment.
     */
    public static frag_Inx_Fd newInstance(int position) {
        frag_Inx_Fd frag = new frag_Inx_Fd();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        frag.setArguments(args);
        return frag;
    }
    /**
     * One listener for all instances, since the field is static. It is called after every outcome
     * of both feed loads, but not after like or comment requests.
     */
    public static void setOnRefresh(OnDataRefreshListener listener){
        m_OnRefresh = listener;
    }
    public static String getTitle() {
        return Title;
    }
    /**
     * Pulse animation started on the like, share, more and comment buttons when they are tapped.
     */
    private Animation scale;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters are not applied against the
        // container.
        View result = inflater.inflate(R.layout.frag_inx_fd, null);
        // Publishes the root layout through Main.view so other screens can reach it.
        Main.view = (RelativeLayout) result.findViewById(R.id.mRelativeLayout);
        getArguments().getInt(KEY_POSITION, -1);
        scale = AnimationUtils.loadAnimation(Main.tmpavity, R.anim.gps_button_animation);

        txt_msg = (TextView) result.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.INVISIBLE);

        txt_network = (TextView) result.findViewById(R.id.txt_network);
        txt_network.setVisibility(View.INVISIBLE);
        // Retry path: hides the label, turns on the refresh indicator, then reloads the first page
        // after 500 ms.
        txt_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_network.setVisibility(View.INVISIBLE);
                Main.tmpavity.runOnUiThread(new Runnable() {
                    public void run() {
                        IndexActivity.onRefreshingStateChanged(true);
                    }
                });
                Handler hl_timeout = new Handler();
                hl_timeout.postDelayed(CAR_INX_FD_QRY_UP, 500);

            }
        });
        // The adapter and all four collections are rebuilt here, so a fresh view never shows rows
        // left over in the static fields.
        list_view_inx = (ListView) result.findViewById(R.id.list_view_inx);
        adapter = new INXAdapter(Main.tmpavity);
        inx_keys = new ArrayList<String>();
        inx_datas = new HashMap<String, HashMap<String, String>>();
        inx_images = new HashMap<String, ArrayList<ItemImage>>();
        inx_image_url = new HashMap<String, ArrayList<String>>();
        /**
         *  ListView Header -> tit_View
         */
        View tit_View = Main.tmpavity.getLayoutInflater().inflate(R.layout.inx_listview_tit, null);
        cardview_tit = (CardView) tit_View.findViewById(R.id.cardview_tit);
        // The first branch runs when neither ad is loaded, or whenever Main.isDebug is set,
        // because && binds tighter than ||.
        cardview_tit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Main.mInterstitialAd.isLoaded() && !Main.mRewardedVideoAd.isLoaded() || Main.isDebug) {
                    Intent intent = new Intent(Main.tmpavity, Car_Activity.class);
                    startActivityForResult(intent, 8888);
                } else {
                    // An ad is shown only while the CRT_CUT counter is below 1. Main.randomCRT_CUT
                    // is called each time an ad is shown.
                    if (Main.mRewardedVideoAd.isLoaded() && UserData.getCRT_CUT()<1) {
                        // Picks a random entry of Main.ads_random. Only the value 1 chooses the
                        // rewarded video; any other value falls through to the interstitial.
                        int ads_random = Main.ads_random[(int)(Math.random()*100000) % Main.ads_random.length];
                        if (ads_random == 1) {
                            Main.randomCRT_CUT();
                            Main.mRewardedVideoAd.show();
                        } else {
                            if (Main.mInterstitialAd.isLoaded() && UserData.getCRT_CUT()<1) {
                                Main.randomCRT_CUT();
                                Main.mInterstitialAd.show();
                            } else {
                                // When an ad is skipped, a positive CRT_CUT is lowered by one
                                // before Car_Activity opens. For example, a counter of 2 skips ads
                                // on the next two taps, and the third tap can show an ad.
                                if (UserData.getCRT_CUT()>0) {
                                    UserData.setCRT_CUT(UserData.getCRT_CUT()-1);
                                }
                                Intent intent = new Intent(Main.tmpavity, Car_Activity.class);
                                startActivityForResult(intent, 8888);
                            }
                        }
                    } else {
                        if (Main.mInterstitialAd.isLoaded() && UserData.getCRT_CUT()<1) {
                            Main.randomCRT_CUT();
                            Main.mInterstitialAd.show();
                        } else {
                            // Same countdown as the rewarded branch: a skipped ad lowers a
                            // positive CRT_CUT, so ads come back once it reaches 0.
                            if (UserData.getCRT_CUT()>0) {
                                UserData.setCRT_CUT(UserData.getCRT_CUT()-1);
                            }
                            Intent intent = new Intent(Main.tmpavity, Car_Activity.class);
                            startActivityForResult(intent, 8888);
                        }
                    }
                }
            }
        });
        // The header takes the first list slot, but ListView wraps the adapter, so the positions
        // INXAdapter sees still start at 0 for the first post.
        list_view_inx.addHeaderView(tit_View);
        BezelImageView bz_img = (BezelImageView) tit_View.findViewById(R.id.bz_img);
        // Uses the member's own icon when one is set. Otherwise it falls back by SEX, where "0"
        // picks sex_0 and any other value picks sex_1.
        if (!UserData.getICON_SRC().toString().equals("")) {
            ImageLoader.getInstance().displayImage(UserData.getICON_SRC().toString(), bz_img);
        } else {
            if (UserData.getSEX().toString().equals("0")) {
                bz_img.setImageResource(R.drawable.sex_0);
            } else {
                bz_img.setImageResource(R.drawable.sex_1);
            }
        }
        /*
          #### [ List View OnScrollListener] ####
         */
        list_view_inx.setAdapter(adapter);
        // Only onScroll acts. The state callback handles no case.
        list_view_inx.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                switch (arg1) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://被觸動捲動後，慣性捲動也停止
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://開始觸動捲動
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING://被觸動捲動後，放開
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loading the next page needs both the last item to be visible and no refresh
                // already running. Turning the indicator on first stops the repeated onScroll
                // calls at the bottom from queuing more loads while it stays on.
                if (IndexActivity.mSwipeRefreshLayout != null && !IndexActivity.mSwipeRefreshLayout.isRefreshing()) {
                    if (list_view_inx != null && Main.isLastItemVisible(list_view_inx)) {
                        IndexActivity.mSwipeRefreshLayout.setRefreshing(true);
                        Handler mHandler = new Handler();
                        // The next page is fetched after a 500 ms delay, posted on the main
                        // thread's Handler.
                        mHandler.postDelayed(CAR_INX_FD_QRY_DOWN, 500);
                    }
                }
            }
        });
        /**
         *	setImage
         */
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // Sets in-memory and on-disk caching as the default options for every displayImage call
        // made through the shared ImageLoader, including the feed avatars.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Main.tmpavity)
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoader.getInstance().init(config);

        /*
          ####[CAR_INX_FD_QRY_UP]########
         */
        IndexActivity.onRefreshingStateChanged(true);
        // Initial load: the indicator is turned on, then the first page is queued with no delay,
        // so it runs after onCreateView has returned the view.
        Handler hl_timeout = new Handler();
        hl_timeout.postDelayed(CAR_INX_FD_QRY_UP, 0);
        return result;
    }
    /**
     * Reloads the feed from the start. It resets the offset and collections, sends a paged query
     * for Main.mFDF_ListPage rows from offset 0, rebuilds the collections from the reply, and sets
     * which of list, empty label and network label is visible.
     */
    public Runnable CAR_INX_FD_QRY_UP = new Runnable() {
        @Override
        public void run() {
            mListPage = 0;
            inx_keys = new ArrayList<String>();
            inx_datas = new HashMap<String, HashMap<String, String>>();
            inx_images = new HashMap<String, ArrayList<ItemImage>>();
            inx_image_url = new HashMap<String, ArrayList<String>>();
            // Rebinding right away makes the list drop its old rows, since getCount now reads the
            // new empty key list.
            list_view_inx.setAdapter(adapter);
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            // SVC_ID selects the server-side query that WS_SQL_AES.php runs. The feed pages and
            // the comment list all use this same endpoint with different IDs.
            param.add(new BasicNameValuePair("SVC_ID", "CAR_INX_FD_QRY03"));
            JSONObject I_Json = new JSONObject();
            try {
                // The same member sequence is sent under four keys, while the caller is identified
                // by UserData.getMacAddress.
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ1", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ2", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ3", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ4", UserData.getMB_SEQ().toString());
                // iPage is a row offset rather than a page number: it grows by the rows-per-page
                // count after each load.
                I_Json.put("iPage", mListPage);
                I_Json.put("iRowsPerPage", Main.mFDF_ListPage);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {
                    // Parsing and all view changes run on the UI thread through runOnUiThread,
                    // whatever thread the callback arrives on.
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();
                            try {
                                datajson = new JSONObject(data.toString());
                                // The data field is compared as text, so an empty JSON array skips
                                // parsing but still runs the visibility updates below.
                                if (!datajson.getString("data").toString().equals("[]")) {
                                    jsonary = new JSONArray(datajson.getString("data").toString());
                                    for (int i = 0; i < jsonary.length(); i++) {
                                        // get throws JSONException when a field is missing. That
                                        // ends the loop in the catch below, and rows parsed before
                                        // the bad one stay in the collections.
                                        JSONObject datajson1 = new JSONObject(jsonary.get(i).toString());
                                        HashMap<String, String> indata = new HashMap<String, String>();
                                        indata.put("CAR_DT", datajson1.get("CAR_DT").toString());
                                        indata.put("CAR_NO", datajson1.get("CAR_NO").toString());
                                        indata.put("CAR_SEQ", datajson1.get("CAR_SEQ").toString());
                                        indata.put("TIT", datajson1.get("TIT").toString());
                                        indata.put("TYP_M", datajson1.get("TYP_M").toString());
                                        indata.put("TYP_D", datajson1.get("TYP_D").toString());
                                        indata.put("TYP_M_NAM", datajson1.get("TYP_M_NAM").toString());
                                        indata.put("TYP_D_NAM", datajson1.get("TYP_D_NAM").toString());
                                        indata.put("CCT", datajson1.get("CCT").toString());
                                        indata.put("CRE_MB", datajson1.get("CRE_MB").toString());
                                        indata.put("CRE_DT", datajson1.get("CRE_DT").toString());
                                        indata.put("NAME", datajson1.get("NAME").toString());
                                        indata.put("ICON_SRC", datajson1.get("ICON_SRC").toString());
                                        indata.put("SHOW_TAG", datajson1.get("SHOW_TAG").toString());
                                        indata.put("mLIKE", datajson1.get("mLIKE").toString());
                                        indata.put("mCUT", datajson1.get("mCUT").toString());
                                        indata.put("MBSG_NAME", datajson1.get("MBSG_NAME").toString());
                                        indata.put("MSG_CUT", datajson1.get("MSG_CUT").toString());
                                        indata.put("IMG_CUT", datajson1.get("IMG_CUT").toString());
                                        indata.put("IMG_UIDS", datajson1.get("IMG_UIDS").toString());
                                        // mURLitems collects every image URL of the post and
                                        // mPathitems only the displayed tiles. currentOffset stays
                                        // 0, so each tile's position is just the row index i.
                                        final ArrayList<String> mURLitems = new ArrayList<String>();
                                        final ArrayList<ItemImage> mPathitems = new ArrayList<ItemImage>();
                                        final int currentOffset = 0;
                                        // A post without images has IMG_UIDS as the text "null"
                                        // and keeps empty lists, so its key still appears in both
                                        // image maps.
                                        if (!datajson1.get("IMG_UIDS").toString().equals("null")) {
                                            // IMG_UIDS is a comma-separated list of image ids,
                                            // with each id fetched separately.
                                            String[] UIDS = datajson1.get("IMG_UIDS").toString().split(",");
                                            for (int x = 0; x < UIDS.length; x++) {
                                                JSONObject I_JsonIMG = new JSONObject();
                                                try {
                                                    I_JsonIMG.put("seq", datajson1.get("CAR_SEQ").toString());
                                                    I_JsonIMG.put("id", UIDS[x]);
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                                String mP = "I_Json=" + I_JsonIMG.toString();
                                                // Each URL carries a small JSON object with the
                                                // post's CAR_SEQ and one image id, appended
                                                // unencoded after "I_Json=".
                                                String imgstr = Main.webServerHost + "service/appcall/MBL_CAR_IMG.php?" + mP;
                                                mURLitems.add(imgstr);
                                                // Only the first Main.display_img_max ids become
                                                // tiles, while every id still adds a URL above.
                                                if (x < Main.display_img_max) {
                                                    ItemImage image = new ItemImage(i + 1, imgstr, imgstr);
                                                    // Spans for the two-column grid set up in getView.
                                                    // One image takes the full 2x2 block. With exactly
                                                    // two images, each takes one column and the row span
                                                    // is left as ItemImage sets it. With three or more,
                                                    // the first is one column by two rows and the rest
                                                    // are 1x1, so a three-image post shows one tall tile
                                                    // beside two small ones.
                                                    if (UIDS.length == 1) {
                                                        image.setColumnSpan(2);
                                                        image.setRowSpan(2);
                                                    } else {
                                                        image.setColumnSpan(1);
                                                        if (UIDS.length > 2) {
                                                            image.setRowSpan(x == 0 ? 2 : 1);
                                                        }
                                                    }
                                                    image.setPosition(currentOffset + i);
                                                    mPathitems.add(image);
                                                }
                                            }
                                        }
                                        // All four collections share one key built from CAR_DT and
                                        // CAR_NO. For example, CAR_DT "A" with CAR_NO "7" gives
                                        // "A,7".
                                        inx_image_url.put(datajson1.get("CAR_DT").toString() + "," + datajson1.get("CAR_NO").toString(), mURLitems);
                                        inx_images.put(datajson1.get("CAR_DT").toString() + "," + datajson1.get("CAR_NO").toString(), mPathitems);
                                        inx_datas.put(datajson1.get("CAR_DT").toString() + "," + datajson1.get("CAR_NO").toString(), indata);
                                        inx_keys.add(datajson1.get("CAR_DT").toString() + "," + datajson1.get("CAR_NO").toString());
                                    }
                                }
                                // The offset grows even when the reply is empty. With
                                // Main.mFDF_ListPage at 10, the next page is requested from offset
                                // 10.
                                mListPage = mListPage+Main.mFDF_ListPage;
                                // After a successful reply the empty label shows only when no rows
                                // arrived, and the network label is always hidden.
                                txt_msg.setVisibility((inx_keys.size()==0)?View.VISIBLE:View.INVISIBLE);
                                list_view_inx.setVisibility(View.VISIBLE);
                                txt_network.setVisibility(View.INVISIBLE);
                                list_view_inx.setAdapter(adapter);
                                if (m_OnRefresh != null) {
                                    m_OnRefresh.OnRefresh();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                txt_msg.setVisibility(View.INVISIBLE);
                                txt_network.setVisibility((inx_keys.size()==0)?View.VISIBLE:View.INVISIBLE);
                                list_view_inx.setVisibility((inx_keys.size()==0)?View.INVISIBLE:View.VISIBLE);
                                if (m_OnRefresh != null) {
                                    m_OnRefresh.OnRefresh();
                                }
                                list_view_inx.setAdapter(adapter);
                                Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(final String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Because this load empties inx_keys before sending, a failed first
                            // load normally finds it empty, so the network label shows and the
                            // list hides.
                            txt_msg.setVisibility(View.INVISIBLE);
                            txt_network.setVisibility((inx_keys.size()==0)?View.VISIBLE:View.INVISIBLE);
                            list_view_inx.setVisibility((inx_keys.size()==0)?View.INVISIBLE:View.VISIBLE);
                            if (m_OnRefresh != null) {
                                m_OnRefresh.OnRefresh();
                            }
                            Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };
    /**
     * Appends the next page after the rows already loaded. It sends the current offset with
     * Main.mDF_ListPage rows per page, adds the parsed rows to the existing collections, and
     * refreshes the adapter in place.
     */
    public Runnable CAR_INX_FD_QRY_DOWN = new Runnable() {
        @Override
        public void run() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID", "CAR_INX_FD_QRY03"));
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ1", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ2", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ3", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ4", UserData.getMB_SEQ().toString());
                // The append query also sends the member sequence as sOWN_MB and sUSR_MB, which
                // the first-page query does not.
                I_Json.put("sOWN_MB", UserData.getMB_SEQ().toString());
                I_Json.put("sUSR_MB", UserData.getMB_SEQ().toString());
                I_Json.put("iPage", mListPage);
                I_Json.put("iRowsPerPage", Main.mDF_ListPage);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();
                            try {
                                datajson = new JSONObject(data.toString());
                                // Rows are added to the current collections rather than fresh
                                // ones, so earlier pages stay in place.
                                if (!datajson.getString("data").toString().equals("[]")) {
                                    jsonary = new JSONArray(datajson.getString("data").toString());
                                    for (int i = 0; i < jsonary.length(); i++) {
                                        JSONObject datajson1 = new JSONObject(jsonary.get(i).toString());
                                        HashMap<String, String> indata = new HashMap<String, String>();
                                        indata.put("CAR_DT", datajson1.get("CAR_DT").toString());
                                        indata.put("CAR_NO", datajson1.get("CAR_NO").toString());
                                        indata.put("CAR_SEQ", datajson1.get("CAR_SEQ").toString());
                                        indata.put("TIT", datajson1.get("TIT").toString());
                                        indata.put("TYP_M", datajson1.get("TYP_M").toString());
                                        indata.put("TYP_D", datajson1.get("TYP_D").toString());
                                        indata.put("TYP_M_NAM", datajson1.get("TYP_M_NAM").toString());
                                        indata.put("TYP_D_NAM", datajson1.get("TYP_D_NAM").toString());
                                        indata.put("CCT", datajson1.get("CCT").toString());
                                        indata.put("CRE_MB", datajson1.get("CRE_MB").toString());
                                        indata.put("CRE_DT", datajson1.get("CRE_DT").toString());
                                        indata.put("NAME", datajson1.get("NAME").toString());
                                        indata.put("ICON_SRC", datajson1.get("ICON_SRC").toString());
                                        indata.put("SHOW_TAG", datajson1.get("SHOW_TAG").toString());
                                        indata.put("mLIKE", datajson1.get("mLIKE").toString());
                                        indata.put("mCUT", datajson1.get("mCUT").toString());
                                        indata.put("MBSG_NAME", datajson1.get("MBSG_NAME").toString());
                                        indata.put("MSG_CUT", datajson1.get("MSG_CUT").toString());
                                        indata.put("IMG_CUT", datajson1.get("IMG_CUT").toString());
                                        indata.put("IMG_UIDS", datajson1.get("IMG_UIDS").toString());
                                        final ArrayList<String> mURLitems = new ArrayList<String>();
                                        final ArrayList<ItemImage> mPathitems = new ArrayList<ItemImage>();
                                        final int currentOffset = 0;
                                        if (!datajson1.get("IMG_UIDS").toString().equals("null")) {
                                            String[] UIDS = datajson1.get("IMG_UIDS").toString().split(",");
                                            for (int x = 0; x < UIDS.length; x++) {
                                                JSONObject I_JsonIMG = new JSONObject();
                                                try {
                                                    I_JsonIMG.put("seq", datajson1.get("CAR_SEQ").toString());
                                                    I_JsonIMG.put("id", UIDS[x]);
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                                String mP = "I_Json=" + I_JsonIMG.toString();
                                                String imgstr = Main.webServerHost + "service/appcall/MBL_CAR_IMG.php?" + mP;
                                                mURLitems.add(imgstr);
                                                if (x < Main.display_img_max) {
                                                    ItemImage image = new ItemImage(i + 1, imgstr, imgstr);
                                                    if (UIDS.length == 1) {
                                                        image.setColumnSpan(2);
                                                        image.setRowSpan(2);
                                                    } else {
                                                        image.setColumnSpan(1);
                                                        if (UIDS.length > 2) {
                                                            image.setRowSpan(x == 0 ? 2 : 1);
                                                        }
                                                    }
                                                    image.setPosition(currentOffset + i);
                                                    mPathitems.add(image);
                                                }
                                            }
                                        }
                                        inx_image_url.put(datajson1.get("CAR_DT").toString() + "," + datajson1.get("CAR_NO").toString(), mURLitems);
                                        inx_images.put(datajson1.get("CAR_DT").toString() + "," + datajson1.get("CAR_NO").toString(), mPathitems);
                                        inx_datas.put(datajson1.get("CAR_DT").toString() + "," + datajson1.get("CAR_NO").toString(), indata);
                                        inx_keys.add(datajson1.get("CAR_DT").toString() + "," + datajson1.get("CAR_NO").toString());
                                    }
                                    // The offset grows only when rows arrived. For example, at
                                    // offset 10 with Main.mDF_ListPage at 5, the next request
                                    // starts at 15, while an empty reply leaves it at 10 and the
                                    // same offset is asked for again next time.
                                    mListPage = mListPage+Main.mDF_ListPage;
                                    adapter.notifyDataSetChanged();
                                }
                                // The listener runs on success whether or not rows arrived, and
                                // also on both failure paths below.
                                if (m_OnRefresh != null) {
                                    m_OnRefresh.OnRefresh();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (m_OnRefresh != null) {
                                    m_OnRefresh.OnRefresh();
                                }
                                // notifyDataSetChanged shows any rows parsed before the error.
                                adapter.notifyDataSetChanged();
                                Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(final String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (m_OnRefresh != null) {
                                m_OnRefresh.OnRefresh();
                            }
                            Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };
    /**
     * Caches one feed row's child views so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public CardView view_card;
        public BezelImageView bz_img;
        public TextView txt_name;
        public TextView txt_crt_time;
        public ImageView mSTag;
        public TextView txt_tit;
        public TextView txt_typ;
        public TextView txt_text;
        public TextView txt_cct;
        public TextView txt_msg_event;
        public TextView btn_car_ppl;
        public ImageButton btn_car;
        public ImageButton btn_share;
        public ImageButton btn_moer;
        public ImageButton btn_msg;
        public AsymmetricRecyclerView recyclerView;
        public NoScrollListView list_view_inx_msg;
    }
    /**
     * Binds each post in inx_keys order to a listview_inx row. Every click handler reads its row
     * index back from a view tag and looks the post up again at click time, so it acts on whatever
     * post occupies that position then.
     */
    public class INXAdapter extends BaseAdapter {
        private LayoutInflater myInflater;

        public INXAdapter(Context c) {
            myInflater = LayoutInflater.from(c);
        }
        /**
         * Reads the static key list at call time, so replacing inx_keys takes effect on the next
         * layout pass.
         */
        public int getCount() {
            return inx_keys.size();
        }
        public Object getItem(int position) {
            // Returns the row key string, not the data map.
            return inx_keys.get(position);
        }
        public long getItemId(int position) {
            return position;
        }
        /**
         * Inflates or reuses the row, then fills it from the post's data map. It also stores the
         * position and sibling views in tags, so the click handlers can find both the post and the
         * neighbouring views to update.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final HashMap<String,String> mdata = inx_datas.get(inx_keys.get(position).toString());
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.listview_inx, null);
                holder = new ViewHolder();
                holder.view_card = (CardView)convertView.findViewById(R.id.view_card);
                holder.bz_img = (BezelImageView) convertView.findViewById(R.id.bz_img);
                holder.txt_name = (TextView)convertView.findViewById(R.id.txt_name);
                holder.txt_crt_time = (TextView)convertView.findViewById(R.id.txt_crt_time);
                holder.mSTag = (ImageView)convertView.findViewById(R.id.mSTag);
                holder.txt_tit = (TextView)convertView.findViewById(R.id.txt_tit);
                holder.txt_typ = (TextView)convertView.findViewById(R.id.txt_typ);
                holder.txt_text = (TextView)convertView.findViewById(R.id.txt_text);
                holder.txt_cct = (TextView)convertView.findViewById(R.id.txt_cct);
                holder.btn_car_ppl = (TextView)convertView.findViewById(R.id.btn_car_ppl);
                holder.btn_car = (ImageButton)convertView.findViewById(R.id.btn_car);
                holder.btn_msg = (ImageButton)convertView.findViewById(R.id.btn_msg);
                holder.btn_share = (ImageButton)convertView.findViewById(R.id.btn_share);
                holder.btn_moer = (ImageButton)convertView.findViewById(R.id.btn_moer);
                holder.txt_msg_event = (TextView)convertView.findViewById(R.id.txt_msg_event);
                holder.list_view_inx_msg = (NoScrollListView)convertView.findViewById(R.id.list_view_inx_msg);
                holder.recyclerView = (AsymmetricRecyclerView)convertView.findViewById(R.id.recyclerView);
                // The grid is configured only when the row is first inflated, so a recycled row
                // does not collect a second spacing decoration.
                holder.recyclerView.setRequestedColumnCount(2);
                holder.recyclerView.setRequestedHorizontalSpacing(Utils.dpToPx(Main.tmpavity.getApplicationContext(), 2));
                holder.recyclerView.setDebugging(false);
                holder.recyclerView.addItemDecoration(new SpacesItemDecoration(Main.tmpavity.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.recycler_padding)));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The view is bound only when the key has a data map. Otherwise the row is returned as
            // it was inflated or recycled.
            if (inx_keys.contains(inx_keys.get(position)) && inx_datas.containsKey(inx_keys.get(position))) {
                // The image grid shows when IMG_CUT is not "0". IMG_CUT must be numeric text,
                // because Integer.valueOf throws for anything else.
                if (!mdata.get("IMG_CUT").toString().equals("0")) {
                    holder.recyclerView.setVisibility(View.VISIBLE);
                    ArrayList<ItemImage> mimages = inx_images.get(inx_keys.get(position).toString());
                    ArrayList<String> mimage_url = inx_image_url.get(inx_keys.get(position).toString());
                    // A new adapter is built on every bind, so a recycled row always shows its
                    // current post's tiles.
                    ChildAdapter adapter_img = new ChildAdapter(mimages, Main.display_img_max, Integer.valueOf(mdata.get("IMG_CUT").toString()), mimage_url);
                    holder.recyclerView.setAdapter(
                            new AsymmetricRecyclerViewAdapter<>(Main.tmpavity.getApplicationContext(), holder.recyclerView, adapter_img));
                } else {
                    holder.recyclerView.setVisibility(View.GONE);
                }
                if (!mdata.get("ICON_SRC").toString().equals("")) {
                    ImageLoader.getInstance().displayImage(mdata.get("ICON_SRC").toString(), holder.bz_img);
                } else {
                    // the feed rows carry no SEX value, so the lookup may be null
                    if ("0".equals(mdata.get("SEX"))) {
                        holder.bz_img.setImageResource(R.drawable.sex_0);
                    } else {
                        holder.bz_img.setImageResource(R.drawable.sex_1);
                    }
                }
                // The position is kept as text in tags and parsed back with Integer.valueOf by the
                // click handlers.
                String mbtnTag = String.valueOf(position);
                holder.bz_img.setTag(mbtnTag.toString());
                holder.bz_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int mSEQ = Integer.valueOf(view.getTag().toString());
                        // Opens the profile of the post's author (CRE_MB) by passing it through
                        // Main.PPL_DT_MB_SEQ.
                        Main.PPL_DT_MB_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CRE_MB").toString();
                        Intent intent = new Intent(Main.tmpavity, PPL_DT_Activity.class);
                        startActivityForResult(intent, 5555);
                    }
                });
                holder.txt_name.setText(mdata.get("NAME").toString());
                String mSWTAG = mdata.get("SHOW_TAG").toString();;
                // SHOW_TAG "0" shows the public icon, "1" the friend icon, "2" the lock icon, and
                // any other value the group icon.
                if (mSWTAG.toString().equals("0")) {
                    holder.mSTag.setImageResource(R.drawable.public_icon);
                } else if (mSWTAG.toString().equals("1")) {
                    holder.mSTag.setImageResource(R.drawable.friend_icon);
                } else if (mSWTAG.toString().equals("2")) {
                    holder.mSTag.setImageResource(R.drawable.lock_icon);
                } else {
                    holder.mSTag.setImageResource(R.drawable.group_icon_inx);
                }
                holder.txt_crt_time.setText(mdata.get("CRE_DT").toString());
                holder.txt_tit.setText(mdata.get("TIT").toString());
                // The type line is hidden when the main type name is the text "null". Otherwise it
                // reads "main - sub".
                if (!mdata.get("TYP_M_NAM").toString().equals("null")) {
                    holder.txt_typ.setText((mdata.get("TYP_M_NAM").toString())+" - "+(mdata.get("TYP_D_NAM").toString()));
                    holder.txt_typ.setVisibility(View.VISIBLE);
                } else {
                    holder.txt_typ.setVisibility(View.GONE);
                }

                String mPPL_CUT = mdata.get("mCUT").toString();
                holder.txt_cct.setText(mdata.get("CCT").toString());
                // Builds the like summary. "你" appears when the current member has liked the post
                // (mLIKE not "null"), otherwise MBSG_NAME; counts above 1 add the others. For
                // example, mCUT "3" liked by the member reads "你  和  其他2人  都說推！". mCUT must be
                // numeric text.
                if (Integer.valueOf(mPPL_CUT.toString()) > 0) {
                    if (!mdata.get("mLIKE").toString().equals("null")) {
                        holder.btn_car_ppl.setText("你");
                    } else {
                        holder.btn_car_ppl.setText(mdata.get("MBSG_NAME").toString());
                    }
                    if (!mPPL_CUT.toString().equals("1")) {
                        holder.btn_car_ppl.setText((holder.btn_car_ppl.getText()+"  和  其他"+String.valueOf(Integer.valueOf(mPPL_CUT.toString())-1)+"人  都說推！"));
                    }
                }
                holder.btn_car_ppl.setTag(mbtnTag.toString());
                holder.btn_car_ppl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int mSEQ = Integer.valueOf(view.getTag().toString());
                        // Passes the post's identifiers to Car_PPL_Activity through Main fields.
                        Main.INX_CAR_DT = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_DT").toString();
                        Main.INX_CAR_NO = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_NO").toString();
                        Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();
                        Main.INX_MB_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CRE_MB").toString();
                        Intent intent = new Intent(Main.tmpavity, Car_PPL_Activity.class);
                        startActivityForResult(intent, 1111);
                    }
                });
                // The summary hides at a count of "0". Its text is not reset in that case, since
                // it stays hidden.
                holder.btn_car_ppl.setVisibility((mPPL_CUT.equals("0"))?View.GONE:View.VISIBLE);
                // The like button shows the pressed image when the current member has liked this
                // post.
                if (!mdata.get("mLIKE").toString().equals("null")) {
                    holder.btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car_down));
                } else {
                    holder.btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car));
                }
                // Tag chain for the like click: the button's tag is txt_text, txt_text's tag is
                // the summary view, and the summary's tag is the position. This lets the response
                // update all three without a rebind.
                holder.txt_text.setTag(holder.btn_car_ppl);
                holder.btn_car.setTag(holder.txt_text);
                holder.btn_car.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // A tap while a like request is pending (mLIKE not "") is ignored.
                        if (mLIKE.equals("")) {
                            view.startAnimation(scale);
                            m_btn_car = (ImageButton)view;
                            m_txt_text = (TextView)m_btn_car.getTag();
                            m_btn_car_ppl = (TextView)m_txt_text.getTag();
                            mLIKE_INX = Integer.valueOf(m_btn_car_ppl.getTag().toString());
                            Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_SEQ").toString();
                            // mLIKE "null" means the member has not liked the post, so "0" is sent
                            // to add a like. Otherwise "1" is sent to remove it.
                            if (inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("mLIKE").toString().equals("null")) {
                                mLIKE = "0";
                                Handler hl_timeout = new Handler();
                                hl_timeout.postDelayed(MBL_CAR_LIKE, 0);
                            } else {
                                mLIKE = "1";
                                Handler hl_timeout = new Handler();
                                hl_timeout.postDelayed(MBL_CAR_LIKE, 0);
                            }
                        }
                    }
                });
                holder.btn_share.setTag(mbtnTag.toString());
                holder.btn_share.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        view.startAnimation(scale);
                        final int mSEQ = Integer.valueOf(view.getTag().toString());
                        // Main.INX_CAR_SEQ is set first because the share URL below reads it.
                        Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();
                        String mTIT = inx_datas.get(inx_keys.get(mSEQ).toString()).get("TIT").toString();
                        String mCCT = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CCT").toString();
                        CallbackManager.Factory.create();
                        new ShareDialog(Main.tmpavity);
                        ShareLinkContent.Builder shareLinkContentBuilder = new ShareLinkContent.Builder();
                        ShareLinkContent shareLinkContent;
                        shareLinkContentBuilder.setContentTitle(mTIT.toString());
                        shareLinkContentBuilder.setContentDescription(mCCT.toString());
                        // The shared link points at SHOW_CAR_SHARE.php with the post's CAR_SEQ,
                        // with the title and text as its preview.
                        shareLinkContentBuilder.setContentUrl(Uri.parse(Main.webServerHost+"service/appcall/SHOW_CAR_SHARE.php?SEQ="+Main.INX_CAR_SEQ));
                        shareLinkContent = shareLinkContentBuilder.build();
                        // The dialog is shown only when ShareDialog reports that link content can
                        // be shown on this device.
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareDialog.show(Main.tmpavity, shareLinkContent);
                        }
                    }
                });
                holder.btn_moer.setTag(mbtnTag.toString());
                holder.btn_moer.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        view.startAnimation(scale);
                        final int mSEQ = Integer.valueOf(view.getTag().toString());
                        // Passes the same post identifiers as the like-list button, but opens
                        // Car_Dtl_Activity.
                        Main.INX_CAR_DT = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_DT").toString();
                        Main.INX_CAR_NO = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_NO").toString();
                        Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();
                        Main.INX_MB_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CRE_MB").toString();
                        Intent intent = new Intent(Main.tmpavity, Car_Dtl_Activity.class);
                        startActivityForResult(intent, 1111);
                    }
                });
                /*
                    MSG_CUT
                 */
                if (mdata.get("MSG_CUT").toString().equals("")
                    || mdata.get("MSG_CUT").toString().equals("0")
                    || mdata.get("MSG_CUT").toString().equals("null")) {
                    // A count that is blank, "0" or "null" hides the "view more" label. Otherwise
                    // the label shows the number of comments.
                    holder.txt_msg_event.setVisibility(View.GONE);
                } else {
                    holder.txt_msg_event.setText("觀看更多(還有"+mdata.get("MSG_CUT").toString()+"個留言)");
                    holder.txt_msg_event.setVisibility(View.VISIBLE);
                }
                // The comment list is collapsed on every bind, so a recycled row never shows
                // another post's expanded comments.
                holder.list_view_inx_msg.setVisibility(View.GONE);
                holder.txt_msg_event.setTag(holder.list_view_inx_msg);
                holder.txt_msg_event.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Tag chain: the label's tag is the row's comment list and the list's tag
                        // is the position. Storing the list in mlist_view_inx_msg before posting
                        // the query is what makes the response fill this row.
                        mlist_view_inx_msg = (NoScrollListView)view.getTag();
                        final int mSEQ = Integer.valueOf(mlist_view_inx_msg.getTag().toString());
                        // The label's own text records the state. The hide text means the comments
                        // are open, so the tap collapses them and restores the count label.
                        if (((TextView) view).getText().toString().equals("隱藏留言")) {
                            HashMap<String, String> mdata = inx_datas.get(inx_keys.get(mSEQ).toString());
                            ((TextView) view).setText("觀看更多(還有" + mdata.get("MSG_CUT").toString() + "個留言)");
                            mlist_view_inx_msg.setVisibility(View.GONE);
                        } else {
                            isMSOP = false;
                            ((TextView) view).setText("隱藏留言");
                            Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();
                            Handler mHandler = new Handler();
                            // Expanding marks the label first, then loads the comments for
                            // Main.INX_CAR_SEQ.
                            mHandler.postDelayed(CAR_INX_MSG_QRY, 0);
                        }
                    }
                });
                // The position goes on the comment list so the label and the comment button can
                // both reach it through their tag chains.
                holder.list_view_inx_msg.setTag(mbtnTag.toString());
                holder.txt_msg_event.setTag(holder.list_view_inx_msg);
                holder.btn_msg.setTag(holder.txt_msg_event);
                holder.btn_msg.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        view.startAnimation(scale);
                        mtxt_msg_event = (TextView)view.getTag();
                        mlist_view_inx_msg = (NoScrollListView)mtxt_msg_event.getTag();
                        // Reuses mLIKE_INX, so MBL_CAR_MSG updates MSG_CUT on this row.
                        mLIKE_INX = Integer.valueOf(mlist_view_inx_msg.getTag().toString());
                        Main.INX_CAR_DT = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_DT").toString();
                        Main.INX_CAR_NO = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_NO").toString();
                        Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_SEQ").toString();
                        Main.INX_MB_SEQ = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CRE_MB").toString();
                        LayoutInflater inflater = LayoutInflater.from(Main.tmpavity);
                        final View item = inflater.inflate(R.layout.ent_car_msg, null);
                        EditText editText = (EditText) item.findViewById(R.id.ed_msg);
                        InputFilter[] filterArray = new InputFilter[1];
                        // Caps the comment at 250 characters.
                        filterArray[0] = new InputFilter.LengthFilter(250);
                        editText.setFilters(filterArray);
                        // Set from the label text, which shows the hide text only while this row's
                        // comments are expanded.
                        isMSOP = mtxt_msg_event.getText().toString().equals("隱藏留言");
                        Button btn_send = (Button)item.findViewById(R.id.btn_send);
                        btn_send.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                EditText editText = (EditText) item.findViewById(R.id.ed_msg);
                                // An empty comment just closes the dialog. A non-empty one is
                                // stored in mMSG before MBL_CAR_MSG is posted.
                                if (editText.getText().toString().length()>0) {
                                    mMSG = editText.getText().toString();
                                    dialog_msg.dismiss();
                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(MBL_CAR_MSG, 0);
                                } else {
                                    dialog_msg.dismiss();
                                }
                            }
                        });
                        dialog_msg = new AlertDialog.Builder(Main.tmpavity).setView(item).show();
                    }
                });
            }
            return convertView;
        }
    }
    /**
     * Sends the like toggle for Main.INX_CAR_SEQ, with mLIKE as the delete flag. It then repaints
     * the stored row views from the reply and clears mLIKE on every outcome.
     */
    public Runnable MBL_CAR_LIKE = new Runnable() {
        @Override
        public void run() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
                I_Json.put("sCAR_SEQ", Main.INX_CAR_SEQ);
                // sDEL_TAG carries mLIKE as is: "0" to add a like, "1" to remove it.
                I_Json.put("sDEL_TAG", mLIKE);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/MBL_CAR_LIKE.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();
                            try {
                                datajson = new JSONObject(data.toString());
                                if (!datajson.getString("data").toString().equals("[]")) {
                                    jsonary = new JSONArray(datajson.getString("data").toString());
                                    // The new like count is taken from CUT only when the reply
                                    // holds exactly one row. Any other reply sets the count to
                                    // "0".
                                    if (jsonary.length()==1) {
                                        final JSONObject datajson1 = new JSONObject(jsonary.get(0).toString());
                                        inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mCUT",datajson1.get("CUT").toString());
                                    } else {
                                        inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mCUT","0");
                                    }
                                } else {
                                    inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mCUT","0");
                                }
                                // The local like state follows the request that was sent: adding
                                // stores the member sequence, removing stores the text "null", and
                                // the button image flips to match.
                                if (mLIKE.toString().equals("0")) {
                                    inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mLIKE", UserData.getMB_SEQ().toString());
                                    m_btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car_down));
                                } else {
                                    inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mLIKE", "null");
                                    m_btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car));
                                }
                                HashMap<String,String> mdata = inx_datas.get(inx_keys.get(mLIKE_INX).toString());
                                String mTEXT = "標題 : "+mdata.get("TIT").toString();
                                if (!mdata.get("TYP_M_NAM").toString().equals("null")) {
                                    mTEXT = mTEXT+"\n類別 : "+mdata.get("TYP_M_NAM").toString()+" - "+mdata.get("TYP_D_NAM").toString();
                                } else {
                                    mTEXT = mTEXT+"\n類別 : 無";
                                }
                                // Rebuilds the like summary the same way getView does, on the view
                                // saved at click time rather than through a full rebind.
                                String mPPL_CUT = mdata.get("mCUT").toString();
                                if (Integer.valueOf(mPPL_CUT.toString())>0) {
                                    if (!mdata.get("mLIKE").toString().equals("null")) {
                                        m_btn_car_ppl.setText("你");
                                    } else {
                                        m_btn_car_ppl.setText(mdata.get("MBSG_NAME").toString());
                                    }
                                    if (!mPPL_CUT.toString().equals("1")) {
                                        m_btn_car_ppl.setText(m_btn_car_ppl.getText()+"  和  其他"+String.valueOf(Integer.valueOf(mPPL_CUT.toString())-1)+"人  都說推！");
                                    }
                                }
                                m_btn_car_ppl.setVisibility((mPPL_CUT.equals("0"))?View.GONE:View.VISIBLE);
                                // Clearing mLIKE re-enables like clicks. It happens on success, on
                                // a parse error and on failure.
                                mLIKE = "";
                            } catch (JSONException e) {
                                e.printStackTrace();
                                 mLIKE = "";
                            }
                        }
                    });
                }
            });
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(final String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            mLIKE = "";
                            // The failure toast appears only when the message is non-empty.
                            if (!Message.toString().equals("")) {
                                Toast.makeText(Main.tmpavity, Message.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    };
    /**
     * Posts the comment text in mMSG for Main.INX_CAR_SEQ. It then stores the new comment count
     * and either reloads the open comment list or rebinds the feed.
     */
    public Runnable MBL_CAR_MSG = new Runnable() {
        @Override
        public void run() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sCAR_SEQ", Main.INX_CAR_SEQ.toString());
                I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
                I_Json.put("sCCT", mMSG.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/MBL_CAR_MSG.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();
                            try {
                                datajson = new JSONObject(data.toString());
                                if (!datajson.getString("data").toString().equals("[]")) {
                                    jsonary = new JSONArray(datajson.getString("data").toString());
                                    if (jsonary.length()==1) {
                                        final JSONObject datajson1 = new JSONObject(jsonary.get(0).toString());
                                        // MSG_CUT is updated only from a one-row reply. Otherwise
                                        // the old count is kept.
                                        inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("MSG_CUT", datajson1.get("CUT").toString());
                                    }
                                }
                                // When the row's comments were open, they are reloaded so the new
                                // comment appears. isMSOP is cleared so a later send starts from
                                // the value the dialog sets.
                                if (isMSOP) {
                                    isMSOP = false;
                                    mtxt_msg_event.setText("隱藏留言");
                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(CAR_INX_MSG_QRY, 0);
                                } else {
                                    // With comments collapsed, a rebind redraws the label with the
                                    // new MSG_CUT.
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(final String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Main.tmpavity, Message.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };
    /**
     * One comment row as returned by the comment query, used as the element type of MSGAdapter.
     */
    class Struct {
        public String ICON_SRC;
        public String MB_SEQ;
        public String NAME;
        public String CCT;
        public String S_DT;
        Struct(String mICON_SRC, String mMB_SEQ, String mNAME, String mCCT, String mS_DT) {
            this.ICON_SRC = mICON_SRC;
            this.MB_SEQ = mMB_SEQ;
            this.NAME = mNAME;
            this.CCT = mCCT;
            this.S_DT = mS_DT;
        }
    }
    /**
     * Caches one comment row's child views for reuse.
     */
    public static class ViewHolder_MSG {
        public BezelImageView bz_img;
        public TextView txt_name;
        public TextView txt_crt_time;
        public TextView txt_cct;
    }
    /**
     * Shows a fixed array of comments in a row's comment list. The array is supplied once, and a
     * new adapter is made for each load.
     */
    public class MSGAdapter extends BaseAdapter {
        private LayoutInflater myInflater;
        private Struct[] mStruct;

        public MSGAdapter(Context c) {
            myInflater = LayoutInflater.from(c);
        }
        public MSGAdapter(Context context, Struct[] struct) {
            this.myInflater = LayoutInflater.from(context);
            this.mStruct = struct;
        }
        public int getCount() {
            return mStruct.length;
        }
        public Struct getItem(int position) {
            return mStruct[position];
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder_MSG holder;

            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.listview_inx_msg, null);
                holder = new ViewHolder_MSG();
                holder.bz_img = (BezelImageView) convertView.findViewById(R.id.bz_img);
                holder.txt_name = (TextView)convertView.findViewById(R.id.txt_name);
                holder.txt_crt_time = (TextView)convertView.findViewById(R.id.txt_crt_time);
                holder.txt_cct = (TextView)convertView.findViewById(R.id.txt_cct);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder_MSG) convertView.getTag();
            }
            // A comment without an icon hides the avatar, unlike the feed rows, which fall back to
            // a default image.
            if (!this.getItem(position).ICON_SRC.toString().equals("")) {
                holder.bz_img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(this.getItem(position).ICON_SRC, holder.bz_img);
            } else {
                holder.bz_img.setVisibility(View.GONE);
            }
            holder.bz_img.setTag(String.valueOf(position));
            holder.bz_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int mSEQ = Integer.valueOf(view.getTag().toString());
                    // Tapping a commenter's avatar opens that member's profile, taking MB_SEQ from
                    // the comment at the tagged position.
                    Main.PPL_DT_MB_SEQ = MSGAdapter.this.getItem(mSEQ).MB_SEQ;
                    Intent intent = new Intent(Main.tmpavity, PPL_DT_Activity.class);
                    startActivityForResult(intent, 5555);
                }
            });
            holder.txt_name.setText(this.getItem(position).NAME);
            holder.txt_cct.setText(this.getItem(position).CCT);
            holder.txt_crt_time.setText(this.getItem(position).S_DT);
            return convertView;
        }
    }
    /**
     * Loads every comment of Main.INX_CAR_SEQ and fills the list in mlist_view_inx_msg, which must
     * be set before this runs.
     */
    public Runnable CAR_INX_MSG_QRY = new Runnable() {
        @Override
        public void run() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID", "CAR_INX_MSG_QRY01"));
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sCAR_SEQ", Main.INX_CAR_SEQ.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();
                            try {
                                // An empty reply leaves a zero-length array, so the list is still
                                // shown, with no rows.
                                Struct[] array = new Struct[0];
                                datajson = new JSONObject(data.toString());
                                if (!datajson.getString("data").toString().equals("[]")) {
                                    jsonary = new JSONArray(datajson.getString("data").toString());
                                    array = new Struct[jsonary.length()];
                                    for (int i = 0; i < jsonary.length(); i++) {
                                        JSONObject datajson1 = new JSONObject(jsonary.get(i).toString());
                                        array[i] = new Struct(datajson1.get("ICON_SRC").toString()
                                                , datajson1.get("MB_SEQ").toString()
                                                , datajson1.get("NAME").toString()
                                                , datajson1.get("CCT").toString()
                                                , datajson1.get("S_DT").toString());
                                    }
                                }
                                // The new adapter is set on the list captured in
                                // mlist_view_inx_msg when the reply arrives, not when the request
                                // was sent.
                                final MSGAdapter adapter = new MSGAdapter(Main.tmpavity, array);
                                mlist_view_inx_msg.setAdapter(adapter);
                                mlist_view_inx_msg.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(final String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            // On failure the list keeps its current adapter and visibility.
                            Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };

}
