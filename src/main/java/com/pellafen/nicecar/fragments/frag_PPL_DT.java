/*
 * Shows one member's profile header and a paged list of that member's car posts, loaded from a
 * server through aes_http_post requests. onCreateView resets the shared lists and posts
 * MEMBER_ONL. That runnable fetches the member named by Main.PPL_DT_MB_SEQ, fills the header and
 * friend button, and on a one-row result starts PPL_DT_ALL_QRY_UP for the first page; later pulls
 * at either edge, or scrolling to the end, run PPL_DT_ALL_QRY_UP or PPL_DT_ALL_QRY_DOWN.
 * INXAdapter draws rows from the static inx_keys list and its three companion maps, and row
 * buttons start the like, comment and comment-list requests, which find their target row through
 * static fields the click handler sets just before posting the runnable.
 */
package com.pellafen.nicecar.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.pellafen.nicecar.Car_Dtl_Activity;
import com.pellafen.nicecar.Car_PPL_Activity;
import com.pellafen.nicecar.PPL_DT_Activity;
import com.pellafen.nicecar.R;
import com.pellafen.tools.ChildAdapter;
import com.pellafen.tools.NoScrollListView;
import com.pellafen.tools.OnDataRefreshListener;
import com.pellafen.tools.OnPostFailedListener;
import com.pellafen.tools.OnPostSuccessListener;
import com.pellafen.tools.SpacesItemDecoration;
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
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also answers the scroll questions of MultiSwipeRefreshLayout and the
 * direction-aware refresh of SwipyRefreshLayout. Almost every field is static, so the runnables,
 * both adapters and all click handlers read and write one shared set of views, lists and request
 * flags. Each onCreateView overwrites those views and lists with its own.
 */
@SuppressWarnings({"rawtypes", "serial"})
public class frag_PPL_DT extends Fragment implements SwipyRefreshLayout.OnRefreshListener,MultiSwipeRefreshLayout.CanChildScrollUpCallback,MultiSwipeRefreshLayout.CanChildScrollDownCallback {

    private static final String KEY_POSITION = "position";
    // List adapter built in onCreateView; PPL_DT_ALL_QRY_UP and the page callbacks re-attach it or
    // notify it after changing the row data.
    private static INXAdapter adapter;
    private Animation scale;
    private static OnDataRefreshListener m_OnRefresh = null;
    // Progress dialog shared by the profile load and the friend request; each callback dismisses
    // whatever dialog is stored here at that moment, and MEMBER_ONL and the friend button each
    // create a fresh one before their request runs.
    private static AlertDialog LoadDialog = null;
    // Row order of the post list: each entry is a key "CAR_DT,CAR_NO", so CAR_DT "A" with CAR_NO
    // "7" gives "A,7". The three maps below use the same key, so a row is its key plus the
    // matching field map, preview tiles and full image URL list. A key returned twice is added to
    // this list twice, while the maps keep only its latest values, so both rows draw the same
    // data.
    private static List<String> inx_keys = new ArrayList<String>();
    // Per-post field strings copied from the server row and keyed as in inx_keys; JSON nulls are
    // stored as the text "null", which the adapter and callbacks test for.
    private static HashMap<String,HashMap<String,String>> inx_datas = new HashMap<String,HashMap<String,String>>();
    // Up to Main.display_img_max preview tiles per post, with their spans already set for the
    // asymmetric grid.
    private static HashMap<String,ArrayList<ItemImage>> inx_images = new HashMap<String,ArrayList<ItemImage>>();
    // Every image URL of a post, including those past the preview limit, handed to ChildAdapter
    // together with the tiles.
    private static HashMap<String,ArrayList<String>> inx_image_url = new HashMap<String,ArrayList<String>>();

    // Like-request state: "" when no like request is running, "0" while adding a like and "1"
    // while removing one. It is sent as sDEL_TAG, and MBL_CAR_LIKE sets it back to "" on success,
    // on a parse error and on failure, so taps on any like button are ignored until the previous
    // request answers.
    private static String mLIKE   = "";
    // Adapter position of the row targeted by the running like or comment request; set by the
    // btn_car and btn_msg clicks and used by their callbacks to find that row's field map.
    private static int mLIKE_INX  = -1;

    // Views of the row whose like button was tapped last, kept so the like callback can change the
    // icon and the like text in place without rebinding the list.
    private static ImageButton m_btn_car    = null;
    private static TextView m_txt_text      = null;
    private static TextView m_btn_car_ppl  = null;

    // Comment text taken from the dialog's edit box just before MBL_CAR_MSG is posted; that
    // runnable sends it as sCCT.
    private static String mMSG             = "";
    // Comment-entry dialog opened by a row's message button; its send button dismisses it through
    // this field.
    public static AlertDialog dialog_msg   = null;
    // True when the row's comment list was open as the comment dialog appeared; MBL_CAR_MSG then
    // reloads that list instead of only redrawing the rows.
    public static boolean isMSOP           = false;
    // Row offset sent as iPage. PPL_DT_ALL_QRY_UP sets it to 0 and adds Main.mFDF_ListPage after
    // its answer; PPL_DT_ALL_QRY_DOWN adds Main.mDF_ListPage only when rows arrive. With both
    // sizes at 10, the first load leaves 10 and the next two non-empty scroll loads ask from 10
    // and then from 20.
    public static int mListPage            = 0 ;

    // Header views from ppl_dt_tit for the friend button; MEMBER_ONL sets their colour, text,
    // click handler and visibility from the profile's TAG.
    public static LinearLayout layout_btn = null;
    public static CardView btn_event      = null;
    public static TextView txt_event      = null;

    // Identity of the member being shown, copied from the MEMBER_ONL row. The page queries compare
    // it with UserData to pick the own or other service and send mAD_MB_SEQ as sPPL_SEQ, and
    // MBL_CAR_FD_INS sends all of these as the invite target.
    private static String mAD_MB_SEQ    = "";
    private static String mAD_PF_TYP    = "";
    private static String mAD_PF_USR_ID = "";
    private static String mAD_PF_NAME   = "";
    private static String mAD_DEL_TAG   = "";

    // Header avatar and name, filled by MEMBER_ONL.
    public static BezelImageView profile_img;
    public static TextView txt_name;


/////////////SWIPE////////////
    public static SwipyRefreshLayout mSwipeRefreshLayout;
    // Tells the refresh layout whether the post list can still move up. An empty list answers
    // false; otherwise the answer is true when the first visible position is past the start, when
    // the list is not visible, or when the first child's top sits above the list edge, as after
    // scrolling a few pixels into the header.
    @Override
    public boolean canSwipeRefreshChildScrollUp() {

        if (list_view_inx.getCount() == 0) {
            return false;
        }
        boolean canscroll = ((list_view_inx.getFirstVisiblePosition() != 0) || (list_view_inx.getVisibility() != ListView.VISIBLE) || list_view_inx.getChildAt(0).getTop() < 0) ? true : false;
        return canscroll;
    }

    // Bottom-edge counterpart: an empty list answers true, and otherwise the list counts as
    // scrollable until Main.isLastItemVisible reports the last item shown, or whenever the list is
    // hidden.
    @Override
    public boolean canSwipeRefreshChildScrollDown() {
        if (list_view_inx.getCount() == 0) {
            return true;
        }
        boolean canscroll = (!Main.isLastItemVisible(list_view_inx) || (list_view_inx.getVisibility() != ListView.VISIBLE)) ? true : false;
        return canscroll;
    }

    ////////////////////////

    public static void setOnRefresh(OnDataRefreshListener listener) {
        m_OnRefresh = listener;
    }

    // Creates the fragment with its position saved in the arguments under KEY_POSITION.
    public static frag_PPL_DT newInstance(int position) {
        frag_PPL_DT frag = new frag_PPL_DT();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        frag.setArguments(args);
        return frag;
    }

    // Numbers positions from one, so position 0 gives "position at 1".
    public static String getTitle(int position) {
        return String.format("position at %d", position + 1);
    }

    // Root view of the last onCreateView.
    public static View mView;
    // Shown when the profile query does not return exactly one row; hidden while the list is
    // visible.
    private static TextView txt_msg;
    // Shown after a failed or unparsable profile load; tapping it retries MEMBER_ONL.
    private static TextView txt_network;
    public static ListView list_view_inx;
    // Inner comment list of the row whose comments were last opened or commented on;
    // CAR_INX_MSG_QRY fills whichever list this field holds when its answer arrives.
    public static NoScrollListView mlist_view_inx_msg;
    // Toggle label of that same row, relabelled by MBL_CAR_MSG when it reloads an open list.
    public static TextView mtxt_msg_event;

    // Builds the view in a fixed order: swipe layout and callbacks, status texts, then the list
    // with fresh empty data, the header and the adapter, then the image loader, and last the
    // profile request. The data lists are replaced before the first load, so a recreated view does
    // not show rows from an earlier one.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.frag_ppl_dt, null);

        mView = result;
        mSwipeRefreshLayout= (SwipyRefreshLayout) result.findViewById(R.id.swipe_refresh_layout);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                    R.color.refresh_progress_2, R.color.refresh_progress_3);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            // Only the MultiSwipeRefreshLayout subclass accepts the scroll callbacks; a plain
            // SwipyRefreshLayout gets just the refresh listener.
            if (mSwipeRefreshLayout instanceof MultiSwipeRefreshLayout) {
                MultiSwipeRefreshLayout mswrl = (MultiSwipeRefreshLayout) mSwipeRefreshLayout;
                mswrl.setCanChildScrollUpCallback(this);
                mswrl.setCanChildScrollDownCallback(this);
            }
        }

        // One shared animation played on the like, share, more and message buttons when tapped.
        scale = AnimationUtils.loadAnimation(PPL_DT_Activity.tmpavity, R.anim.gps_button_animation);
        txt_msg = (TextView)  result.findViewById(R.id.txt_msg);
        // Both status texts start hidden; the first profile answer decides which one, if either,
        // appears.
        txt_msg.setVisibility(View.INVISIBLE);

        txt_network = (TextView)  result.findViewById(R.id.txt_network);
        txt_network.setVisibility(View.INVISIBLE);
        txt_network.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                txt_network.setVisibility(View.INVISIBLE);

                // A Handler made on the UI thread posts to that thread's looper, so a zero delay
                // queues MEMBER_ONL to run right after this click returns.
                Handler hl_timeout = new Handler();
                hl_timeout.postDelayed(MEMBER_ONL, 0);
            }
        });

        list_view_inx = (ListView)  result.findViewById(R.id.list_view_inx);

        // The adapter reads the static key list and maps at call time, so the reassignments below
        // are what it will draw.
        adapter = new INXAdapter(PPL_DT_Activity.tmpavity);

        inx_keys      = new ArrayList<String>();
        inx_datas     = new HashMap<String,HashMap<String,String>>();
        inx_images    = new HashMap<String,ArrayList<ItemImage>>();
        inx_image_url = new HashMap<String,ArrayList<String>>();

        // The header is inflated with the activity's inflater and without a parent, then attached
        // to the list as a header view.
        View tit_View = PPL_DT_Activity.tmpavity.getLayoutInflater().inflate(R.layout.ppl_dt_tit, null);

        layout_btn = (LinearLayout) tit_View.findViewById(R.id.layout_btn);
        btn_event = (CardView) tit_View.findViewById(R.id.btn_event);
        txt_event = (TextView) tit_View.findViewById(R.id.txt_event);
        profile_img = (BezelImageView) tit_View.findViewById(R.id.profile_img);
        txt_name = (TextView) tit_View.findViewById(R.id.txt_name);

        // The header is added before setAdapter, as ListView requires on older Android releases.
        // It occupies list position 0, while the adapter's own positions still start at 0 for the
        // first post.
        list_view_inx.addHeaderView(tit_View);
        list_view_inx.setAdapter(adapter);

        // Loads the next page when the last row comes into view.
        list_view_inx.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case 0:
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The isRefreshing check keeps the many onScroll calls that follow from queueing
                // more loads; the spinner stays on until a PPL_DT_ALL_QRY_DOWN callback turns it
                // off.
                if (!mSwipeRefreshLayout.isRefreshing() && Main.isLastItemVisible(list_view_inx)) {
                    mSwipeRefreshLayout.setRefreshing(true);

                    Handler mHandler = new Handler();
                    mHandler.postDelayed(PPL_DT_ALL_QRY_DOWN, 500);
                }
            }
        });

        // Images are cached in memory and on disk; the global ImageLoader gets these defaults on
        // each onCreateView, before the header or any row loads an image.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(PPL_DT_Activity.tmpavity)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

        // First network step; the rest of the screen follows from this profile load.
        Handler hl_timeout = new Handler();
        hl_timeout.postDelayed(MEMBER_ONL, 0);

        return result;
    }

    // Loads the profile of Main.PPL_DT_MB_SEQ with service MEMBER_ONL01, sending this device's id
    // and the user's MB_SEQ with it. A one-row answer fills the mAD_* fields, the header and the
    // friend button, then starts the first page with the spinner on. Any other answer shows the
    // no-data text, and a failure or parse error shows the retry text and a toast. The progress
    // dialog made here is dismissed on success, on a parse error and on failure.
    public Runnable MEMBER_ONL = new Runnable() {
        public void run() {
            LoadDialog = UIUtils.getProgressDialog(PPL_DT_Activity.tmpavity);
            LoadDialog.setCancelable(false);

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            // Profile and page queries all go to WS_SQL_AES.php, and SVC_ID picks the query; the
            // like, comment and invite requests use scripts of their own.
            param.add(new BasicNameValuePair("SVC_ID", "MEMBER_ONL01"));
            JSONObject I_Json=new JSONObject();
            // A JSONException here is only printed, so the request still goes out with the keys
            // added before it.
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
                I_Json.put("sPPL_SEQ", Main.PPL_DT_MB_SEQ.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

            aes_http_post m_http_post=new aes_http_post();

            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);

            m_http_post.setOnSuccess(new OnPostSuccessListener() {

                @Override
                public void OnSuccess(final String data) {

                    // The aes_http_post callbacks are moved to the UI thread because every branch
                    // below changes views.
                    PPL_DT_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();
                            boolean isdata = false;

                            try {
                                datajson = new JSONObject(data.toString());
                                // The server wraps rows in a "data" field; comparing its text with
                                // "[]" is the empty-result test, and an empty answer goes straight
                                // to the no-data display.
                                if(!datajson.getString("data").toString().equals("[]")){

                                    jsonary = new JSONArray(datajson.getString("data").toString());

                                    // Only exactly one row counts as a profile; zero or several
                                    // rows leave isdata false.
                                    if(jsonary.length()==1) {
                                        isdata                    = true;
                                        JSONArray jsonary1        = new JSONArray(datajson.getString("data").toString());
                                        JSONObject datajson1      = new JSONObject(jsonary1.get(0).toString());

                                        mAD_MB_SEQ                = datajson1.get("MB_SEQ").toString();
                                        mAD_PF_TYP                = datajson1.get("PF_TYP").toString();
                                        mAD_PF_USR_ID             = datajson1.get("PF_USR_ID").toString();
                                        mAD_PF_NAME               = datajson1.get("NAME").toString();
                                        mAD_DEL_TAG               = "";
                                        txt_name.setText(datajson1.get("NAME").toString());

                                        // The profile is the user's own when platform type, MB_SEQ
                                        // and PF_USR_ID all match UserData; then no friend button
                                        // is offered.
                                        if(UserData.getPlatform().equals(datajson1.get("PF_TYP").toString()) && UserData.getMB_SEQ().toString().equals(datajson1.get("MB_SEQ").toString()) && UserData.getPF_USR_ID().toString().equals(datajson1.get("PF_USR_ID").toString())) {
                                            layout_btn.setVisibility(View.GONE);
                                        } else {
                                            // TAG "1" hides the button. "0", "2" or a JSON null
                                            // show "加朋友" and attach the send handler. "4" and "3"
                                            // only restyle the button and clear that handler.
                                            if(datajson1.get("TAG").toString().equals("1")) {
                                                layout_btn.setVisibility(View.GONE);
                                            } else if(datajson1.get("TAG").toString().equals("0") || datajson1.get("TAG").toString().equals("2") || datajson1.get("TAG").toString().equals("null") ) {
                                                layout_btn.setVisibility(View.VISIBLE);
                                                btn_event.setCardBackgroundColor(getResources().getColor(R.color.inx_list_start));
                                                txt_event.setText("加朋友");
                                                btn_event.setVisibility(View.VISIBLE);
                                                // The handler reads the mAD_* fields when tapped,
                                                // and this answer has just set them.
                                                btn_event.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View arg0) {
                                                        // A fresh progress dialog is made before posting
                                                        // because MBL_CAR_FD_INS dismisses the one stored in
                                                        // LoadDialog.
                                                        LoadDialog = UIUtils.getProgressDialog(PPL_DT_Activity.tmpavity);
                                                        LoadDialog.setCancelable(false);

                                                        Handler hl_timeout = new Handler();
                                                        hl_timeout.postDelayed(MBL_CAR_FD_INS, 0);
                                                    }
                                                });
                                            } else if(datajson1.get("TAG").toString().equals("4")) {
                                                layout_btn.setVisibility(View.GONE);
                                                layout_btn.setVisibility(View.VISIBLE);
                                                btn_event.setCardBackgroundColor(getResources().getColor(R.color.inx_list_end));
                                                txt_event.setText("拒絕");
                                                btn_event.setVisibility(View.VISIBLE);
                                                btn_event.setOnClickListener(null);

                                            } else if(datajson1.get("TAG").toString().equals("3")) {
                                                layout_btn.setVisibility(View.GONE);
                                                layout_btn.setVisibility(View.VISIBLE);
                                                btn_event.setCardBackgroundColor(getResources().getColor(R.color.inx_list_df));
                                                txt_event.setText("已邀請");
                                                btn_event.setVisibility(View.VISIBLE);
                                                btn_event.setOnClickListener(null);
                                            }
                                        }

                                        // A non-empty ICON_SRC is loaded through ImageLoader;
                                        // otherwise SEX "0" gives sex_0 and any other value,
                                        // including "null", gives sex_1.
                                        if(!datajson1.get("ICON_SRC").toString().equals("")) {
                                            ImageLoader.getInstance().displayImage(datajson1.get("ICON_SRC").toString(), profile_img);
                                        } else {
                                            if(datajson1.get("SEX").toString().equals("0")) {
                                                profile_img.setImageResource(R.drawable.sex_0);
                                            } else {
                                                profile_img.setImageResource(R.drawable.sex_1);
                                            }
                                        }
                                    }
                                }

                                // With one row the list shows and the no-data text hides,
                                // otherwise the reverse; the network text is hidden in both cases.
                                txt_msg.setVisibility((isdata)?View.INVISIBLE:View.VISIBLE);
                                txt_network.setVisibility(View.INVISIBLE);
                                list_view_inx.setVisibility((isdata)?View.VISIBLE:View.INVISIBLE);
                                LoadDialog.dismiss();

                                // The spinner is turned on before the first page query so that its
                                // callbacks can turn it off, the same way as after a pull.
                                if(isdata) {
                                    mSwipeRefreshLayout.setRefreshing(true);
                                    Handler hl_timeout = new Handler();
                                    hl_timeout.postDelayed(PPL_DT_ALL_QRY_UP, 0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                txt_msg.setVisibility(View.INVISIBLE);
                                txt_network.setVisibility(View.VISIBLE);
                                list_view_inx.setVisibility(View.INVISIBLE);
                                LoadDialog.dismiss();
                                Toast toast=Toast.makeText(PPL_DT_Activity.tmpavity,"網路異常,讀取失敗!!",Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    });
                }
            });

            // Transport failure: the same display as a parse error, with the retry text visible.
            m_http_post.setOnFailed(new OnPostFailedListener() {

                @Override
                public void OnFailed(String Message) {
                    PPL_DT_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            txt_msg.setVisibility(View.INVISIBLE);
                            txt_network.setVisibility(View.VISIBLE);
                            list_view_inx.setVisibility(View.INVISIBLE);
                            LoadDialog.dismiss();
                            Toast toast=Toast.makeText(PPL_DT_Activity.tmpavity,"網路異常,讀取失敗!!",Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
            });
        }
    };

    // Sends a friend invite from the current user to the member shown, with target fields from the
    // mAD_* values and sender fields from UserData. On success it dismisses the progress dialog
    // and reruns MEMBER_ONL, which redraws the button from the new TAG and reloads the first page.
    // On failure it only dismisses the dialog and shows a toast.
    public Runnable MBL_CAR_FD_INS = new Runnable() {
        public void run() {
            // Set before the JSON is built because it travels as sDEL_TAG; MEMBER_ONL clears it
            // again on its next one-row answer.
            mAD_DEL_TAG = "2";
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

            JSONObject I_Json=new JSONObject();
            try {
                I_Json.put("sUSR_ID",UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ",mAD_MB_SEQ.toString());
                I_Json.put("sPF_USR_ID",mAD_PF_USR_ID.toString());
                I_Json.put("sPF_USR_NAME",mAD_PF_NAME.toString());
                I_Json.put("sPF_TYP",mAD_PF_TYP.toString());
                I_Json.put("sMB_SEQ2",UserData.getMB_SEQ().toString());
                I_Json.put("sPF_USR_ID2",UserData.getPF_USR_ID().toString());
                I_Json.put("sPF_USR_NAME2",UserData.getNAME().toString());
                I_Json.put("sDEL_TAG",mAD_DEL_TAG.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post=new aes_http_post();
            m_http_post.Init("service/appcall/MBL_CAR_FD_INS.php", param);

            m_http_post.setOnSuccess(new OnPostSuccessListener() {

                @Override
                public void OnSuccess(final String data) {
                    PPL_DT_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            LoadDialog.dismiss();
                            Handler hl_timeout = new Handler();
                            hl_timeout.postDelayed(MEMBER_ONL, 0);

                        }
                    });
                }
            });

            m_http_post.setOnFailed(new OnPostFailedListener() {

                @Override
                public void OnFailed(String Message) {
                    PPL_DT_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            LoadDialog.dismiss();

                            Toast toast=Toast.makeText(PPL_DT_Activity.tmpavity,"網路異常,操作失敗!!",Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
            });
        }
    };

    // Reloads from the top. It clears the offset and all row data and re-attaches the adapter so
    // the list redraws empty, then asks for the first Main.mFDF_ListPage rows. On success it
    // rebuilds the rows, moves the offset even when none came back, and re-attaches the adapter.
    // Parse errors and failures turn off the spinner and show a toast.
    public Runnable PPL_DT_ALL_QRY_UP = new Runnable() {
        public void run() {
            mListPage              = 0;
            inx_keys      = new ArrayList<String>();
            inx_datas     = new HashMap<String,HashMap<String,String>>();
            inx_images    = new HashMap<String,ArrayList<ItemImage>>();
            inx_image_url = new HashMap<String,ArrayList<String>>();

            // Setting the adapter again makes the ListView reread the newly emptied lists at once.
            list_view_inx.setAdapter(adapter);

            //WS_SQL_AES.php
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            // The own-profile test from MEMBER_ONL, applied to the stored mAD_* fields: the user's
            // own posts use PPL_DT_ALL_M_QRY02 and anyone else's use PPL_DT_ALL_O_QRY02.
            if(UserData.getPlatform().equals(mAD_PF_TYP.toString()) && UserData.getMB_SEQ().toString().equals(mAD_MB_SEQ.toString()) && UserData.getPF_USR_ID().toString().equals(mAD_PF_USR_ID.toString())) {
                param.add(new BasicNameValuePair("SVC_ID","PPL_DT_ALL_M_QRY02"));
            } else {
                param.add(new BasicNameValuePair("SVC_ID","PPL_DT_ALL_O_QRY02"));
            }
            JSONObject I_Json=new JSONObject();
            try {
                I_Json.put("sUSR_ID",UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ",UserData.getMB_SEQ().toString());
                // Both member keys name the profile being shown, while sOWN_MB and sUSR_MB both
                // name the user.
                I_Json.put("sPPL_SEQ",mAD_MB_SEQ.toString());
                I_Json.put("sPPL_SEQ2",mAD_MB_SEQ.toString());
                I_Json.put("sOWN_MB",UserData.getMB_SEQ().toString());
                I_Json.put("sUSR_MB",UserData.getMB_SEQ().toString());
                I_Json.put("iPage",mListPage);
                // The first page uses Main.mFDF_ListPage rows, and later pages use
                // Main.mDF_ListPage.
                I_Json.put("iRowsPerPage",Main.mFDF_ListPage);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post=new aes_http_post();

            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);

            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {
                    PPL_DT_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();

                            try {

                                datajson = new JSONObject(data.toString());
                                if(!datajson.getString("data").toString().equals("[]")){
                                    jsonary      = new JSONArray(datajson.getString("data").toString());

                                    // Each row is copied field by field; a row missing any of
                                    // these keys throws, which ends the loop and leaves the rows
                                    // already added in place.
                                    for (int i = 0; i < jsonary.length(); i++) {

                                        JSONObject datajson1 = new JSONObject(jsonary.get(i).toString());

                                        HashMap<String,String> indata = new HashMap<String,String>();
                                        indata.put("CAR_DT"              ,datajson1.get("CAR_DT").toString());
                                        indata.put("CAR_NO"              ,datajson1.get("CAR_NO").toString());
                                        indata.put("CAR_SEQ"             ,datajson1.get("CAR_SEQ").toString());
                                        indata.put("POST_TYP"            ,datajson1.get("POST_TYP").toString());
                                        indata.put("TIT"                 ,datajson1.get("TIT").toString());
                                        indata.put("POST_NAM"            ,datajson1.get("POST_NAM").toString());
                                        indata.put("TYP_M"               ,datajson1.get("TYP_M").toString());
                                        indata.put("TYP_D"               ,datajson1.get("TYP_D").toString());
                                        indata.put("TYP_M_NAM"           ,datajson1.get("TYP_M_NAM").toString());
                                        indata.put("TYP_D_NAM"           ,datajson1.get("TYP_D_NAM").toString());
                                        indata.put("LOC"                 ,datajson1.get("LOC").toString());
                                        indata.put("YEAR"                ,datajson1.get("YEAR").toString());
                                        indata.put("MIL"                 ,datajson1.get("MIL").toString());
                                        indata.put("COL1"                ,datajson1.get("COL1").toString());
                                        indata.put("COL2"                ,datajson1.get("COL2").toString());
                                        indata.put("PRICE"               ,datajson1.get("PRICE").toString());
                                        indata.put("CCT"                 ,datajson1.get("CCT").toString());
                                        indata.put("CRE_MB"              ,datajson1.get("CRE_MB").toString());
                                        indata.put("CRE_DT"              ,datajson1.get("CRE_DT").toString());
                                        indata.put("NAME"                ,datajson1.get("NAME").toString());
                                        indata.put("ICON_SRC"            ,datajson1.get("ICON_SRC").toString());
                                        indata.put("SHOW_TAG"            ,datajson1.get("SHOW_TAG").toString());
                                        indata.put("mLIKE"               ,datajson1.get("mLIKE").toString());
                                        indata.put("mCUT"                ,datajson1.get("mCUT").toString());
                                        indata.put("MBSG_NAME"           ,datajson1.get("MBSG_NAME").toString());
                                        indata.put("MSG_CUT"             ,datajson1.get("MSG_CUT").toString());
                                        indata.put("IMG_CUT"             ,datajson1.get("IMG_CUT").toString());
                                        indata.put("IMG_UIDS"            ,datajson1.get("IMG_UIDS").toString());

                                        ArrayList<String>    mURLitems  = new ArrayList<String>();
                                        ArrayList<ItemImage> mPathitems = new ArrayList<ItemImage>();
                                        // The offset stays 0, so each tile's position is the row
                                        // index i.
                                        int currentOffset = 0;

                                        // A JSON null ID list reads as "null" and gives a post
                                        // with no images. Otherwise each comma-separated ID
                                        // becomes one image URL whose I_Json query holds the car's
                                        // CAR_SEQ and that ID.
                                        if(!datajson1.get("IMG_UIDS").toString().equals("null")) {
                                            String[] UIDS = datajson1.get("IMG_UIDS").toString().split(",");
                                            for (int x = 0; x < UIDS.length; x++)
                                            {
                                                JSONObject I_JsonIMG=new JSONObject();
                                                try {
                                                    I_JsonIMG.put("seq",datajson1.get("CAR_SEQ").toString());
                                                    I_JsonIMG.put("id",(UIDS[x]));
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                                String mP        = "I_Json=" + I_JsonIMG.toString();
                                                String imgstr          = Main.webServerHost + "service/appcall/MBL_CAR_IMG.php?" + mP;

                                                mURLitems.add(imgstr);

                                                // only the first three images go into the preview grid
                                                if(x<Main.display_img_max) {
                                                    ItemImage image = new ItemImage(i+1, imgstr, imgstr);

                                                    // Spans for the two-column grid. One image takes two
                                                    // columns by two rows; with two images each is one
                                                    // column wide and keeps its default row span; with
                                                    // three or more the first is one column by two rows
                                                    // and the rest are one by one. For example IDs
                                                    // "a,b,c" give tiles of 1x2, 1x1 and 1x1.
                                                    if(UIDS.length==1){
                                                        image.setColumnSpan(2);
                                                        image.setRowSpan(2);
                                                    } else {
                                                        image.setColumnSpan(1);

                                                        if(UIDS.length>2) {
                                                            image.setRowSpan((x==0)?2:1);
                                                        }
                                                    }

                                                    image.setPosition(currentOffset+i);
                                                    mPathitems.add(image);
                                                }
                                            }
                                        }

                                        // All four structures are written with the same key, and
                                        // the order list is written last.
                                        inx_image_url.put(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString(),mURLitems);
                                        inx_images.put(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString(),mPathitems);

                                        inx_datas.put(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString(),indata);
                                        inx_keys.add(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString());
                                    }
                                }

                                // Moved before the views are updated, so the next scroll load asks
                                // from the new offset.
                                mListPage += Main.mFDF_ListPage;

                                txt_network.setVisibility(View.INVISIBLE);
                                // Re-attaching rather than notifying rebinds the list from its
                                // first row after a reload.
                                list_view_inx.setAdapter(adapter);
                                mSwipeRefreshLayout.setRefreshing(false);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                txt_msg.setVisibility(View.INVISIBLE);
                                mSwipeRefreshLayout.setRefreshing(false);
                                list_view_inx.setAdapter(adapter);
                                Toast toast=Toast.makeText(PPL_DT_Activity.tmpavity,"網路異常,讀取失敗!!",Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    });
                }
            });

            m_http_post.setOnFailed(new OnPostFailedListener() {

                @Override
                public void OnFailed(String Message) {
                    PPL_DT_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                            Toast toast=Toast.makeText(PPL_DT_Activity.tmpavity,"網路異常,讀取失敗!!",Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
            });
        }
    };

    // Appends the next page at offset mListPage with Main.mDF_ListPage rows, using the same
    // service choice and parameters as the top reload. Rows are parsed the same way but also need
    // TIME_TYP, so an answer without it fails here with a toast. On success the offset moves and
    // the adapter is notified; the spinner is turned off on success, on a parse error and on
    // failure.
    public Runnable PPL_DT_ALL_QRY_DOWN = new Runnable() {
        public void run() {
            //WS_SQL_AES.php
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            if(UserData.getPlatform().equals(mAD_PF_TYP.toString()) && UserData.getMB_SEQ().toString().equals(mAD_MB_SEQ.toString()) && UserData.getPF_USR_ID().toString().equals(mAD_PF_USR_ID.toString())) {
                param.add(new BasicNameValuePair("SVC_ID","PPL_DT_ALL_M_QRY02"));
            } else {
                param.add(new BasicNameValuePair("SVC_ID","PPL_DT_ALL_O_QRY02"));
            }

            JSONObject I_Json=new JSONObject();
            try {
                I_Json.put("sUSR_ID",UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ",UserData.getMB_SEQ().toString());
                I_Json.put("sPPL_SEQ",mAD_MB_SEQ.toString());
                I_Json.put("sPPL_SEQ2",mAD_MB_SEQ.toString());
                I_Json.put("sOWN_MB",UserData.getMB_SEQ().toString());
                I_Json.put("sUSR_MB",UserData.getMB_SEQ().toString());
                I_Json.put("iPage",mListPage);
                I_Json.put("iRowsPerPage",Main.mDF_ListPage);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post=new aes_http_post();

            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);

            m_http_post.setOnSuccess(new OnPostSuccessListener() {

                @Override
                public void OnSuccess(final String data) {
                    PPL_DT_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();

                            try {

                                datajson = new JSONObject(data.toString());
                                if(!datajson.getString("data").toString().equals("[]")){

                                    jsonary      = new JSONArray(datajson.getString("data").toString());

                                    for (int i = 0; i < jsonary.length(); i++) {

                                        JSONObject datajson1 = new JSONObject(jsonary.get(i).toString());
                                        HashMap<String,String> indata = new HashMap<String,String>();
                                        indata.put("CAR_DT"              ,datajson1.get("CAR_DT").toString());
                                        indata.put("CAR_NO"              ,datajson1.get("CAR_NO").toString());
                                        indata.put("CAR_SEQ"             ,datajson1.get("CAR_SEQ").toString());
                                        indata.put("POST_TYP"            ,datajson1.get("POST_TYP").toString());
                                        indata.put("TIT"                 ,datajson1.get("TIT").toString());
                                        indata.put("POST_NAM"            ,datajson1.get("POST_NAM").toString());
                                        indata.put("TYP_M"               ,datajson1.get("TYP_M").toString());
                                        indata.put("TYP_D"               ,datajson1.get("TYP_D").toString());
                                        indata.put("TYP_M_NAM"           ,datajson1.get("TYP_M_NAM").toString());
                                        indata.put("TYP_D_NAM"           ,datajson1.get("TYP_D_NAM").toString());
                                        indata.put("LOC"                 ,datajson1.get("LOC").toString());
                                        indata.put("YEAR"                ,datajson1.get("YEAR").toString());
                                        indata.put("MIL"                 ,datajson1.get("MIL").toString());
                                        indata.put("COL1"                ,datajson1.get("COL1").toString());
                                        indata.put("COL2"                ,datajson1.get("COL2").toString());
                                        indata.put("PRICE"               ,datajson1.get("PRICE").toString());
                                        indata.put("CCT"                 ,datajson1.get("CCT").toString());
                                        indata.put("CRE_MB"              ,datajson1.get("CRE_MB").toString());
                                        indata.put("CRE_DT"              ,datajson1.get("CRE_DT").toString());
                                        indata.put("NAME"                ,datajson1.get("NAME").toString());
                                        indata.put("ICON_SRC"            ,datajson1.get("ICON_SRC").toString());
                                        indata.put("SHOW_TAG"            ,datajson1.get("SHOW_TAG").toString());
                                        indata.put("mLIKE"               ,datajson1.get("mLIKE").toString());
                                        indata.put("mCUT"                ,datajson1.get("mCUT").toString());
                                        indata.put("MBSG_NAME"           ,datajson1.get("MBSG_NAME").toString());
                                        indata.put("MSG_CUT"             ,datajson1.get("MSG_CUT").toString());
                                        indata.put("TIME_TYP"            ,datajson1.get("TIME_TYP").toString());
                                        indata.put("IMG_CUT"             ,datajson1.get("IMG_CUT").toString());
                                        indata.put("IMG_UIDS"            ,datajson1.get("IMG_UIDS").toString());

                                        ArrayList<String>    mURLitems  = new ArrayList<String>();
                                        ArrayList<ItemImage> mPathitems = new ArrayList<ItemImage>();

                                        int currentOffset = 0;

                                        if(!datajson1.get("IMG_UIDS").toString().equals("null")) {
                                            String[] UIDS = datajson1.get("IMG_UIDS").toString().split(",");
                                            for (int x = 0; x < UIDS.length; x++)
                                            {
                                                JSONObject I_JsonIMG=new JSONObject();
                                                try {
                                                    I_JsonIMG.put("seq",datajson1.get("CAR_SEQ").toString());
                                                    I_JsonIMG.put("id",(UIDS[x]));
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                                String mP        = "I_Json=" + I_JsonIMG.toString();
                                                String imgstr          = Main.webServerHost + "service/appcall/MBL_CAR_IMG.php?" + mP;

                                                mURLitems.add(imgstr);

                                                // only the first three images go into the preview grid
                                                if(x<Main.display_img_max) {
                                                    ItemImage image = new ItemImage(i+1, imgstr, imgstr);

                                                    if(UIDS.length==1) {
                                                        image.setColumnSpan(2);
                                                        image.setRowSpan(2);
                                                    } else {
                                                        image.setColumnSpan(1);

                                                        if(UIDS.length>2) {
                                                            image.setRowSpan((x==0)?2:1);
                                                        }
                                                    }

                                                    image.setPosition(currentOffset+i);
                                                    mPathitems.add(image);
                                                }
                                            }
                                        }

                                        inx_image_url.put(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString(),mURLitems);
                                        inx_images.put(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString(),mPathitems);

                                        inx_datas.put(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString(),indata);
                                        inx_keys.add(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString());
                                    }

                                    // The offset only moves when rows arrive, so an empty page
                                    // leaves it alone and the next scroll to the end asks for the
                                    // same offset again.
                                    mListPage += Main.mDF_ListPage;

                                    // Notifying instead of re-attaching keeps the list's scroll
                                    // position while the new rows are appended.
                                    adapter.notifyDataSetChanged();
                                }
                                mSwipeRefreshLayout.setRefreshing(false);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Rows parsed before the error stay and are drawn, but the offset
                                // is not moved for them.
                                mSwipeRefreshLayout.setRefreshing(false);
                                adapter.notifyDataSetChanged();
                                Toast toast=Toast.makeText(PPL_DT_Activity.tmpavity,"網路異常,讀取失敗!!",Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    });
                }
            });

            m_http_post.setOnFailed(new OnPostFailedListener() {

                @Override
                public void OnFailed(String Message) {
                    PPL_DT_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                            Toast toast=Toast.makeText(PPL_DT_Activity.tmpavity,"網路異常,讀取失敗!!",Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
            });
        }
    };

    // Adds or removes the user's like on Main.INX_CAR_SEQ, with mLIKE sent as sDEL_TAG. On success
    // the row at mLIKE_INX gets a new like count and own-like marker, and the saved button and
    // like text of that row are redrawn in place without a list rebind. mLIKE is cleared on
    // success, on a parse error and on failure, so the next tap can start another request.
    public Runnable MBL_CAR_LIKE = new Runnable() {
        public void run() {
            //MBL_CAR_LIKE.php
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            JSONObject I_Json=new JSONObject();
            try {
                I_Json.put("sUSR_ID",UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ",UserData.getMB_SEQ().toString());
                I_Json.put("sCAR_SEQ",Main.INX_CAR_SEQ);
                I_Json.put("sDEL_TAG",mLIKE);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post=new aes_http_post();

            m_http_post.Init("service/appcall/MBL_CAR_LIKE.php", param);

            m_http_post.setOnSuccess(new OnPostSuccessListener() {

                @Override
                public void OnSuccess(final String data) {
                    PPL_DT_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();

                            try {

                                datajson = new JSONObject(data.toString());
                                if(!datajson.getString("data").toString().equals("[]")){

                                    jsonary      = new JSONArray(datajson.getString("data").toString());

                                    // A single-row answer carries the new total in CUT; an empty
                                    // or multi-row answer sets the count to "0".
                                    if(jsonary.length()==1) {
                                        JSONObject datajson1 = new JSONObject(jsonary.get(0).toString());
                                        // The row is found by position in inx_keys; mLIKE_INX was
                                        // set by the tap that started this request.
                                        HashMap<String,String> mdata = inx_datas.get(inx_keys.get(mLIKE_INX).toString());
                                        mdata.put("mCUT",datajson1.get("CUT").toString());
                                    } else {
                                        HashMap<String,String> mdata = inx_datas.get(inx_keys.get(mLIKE_INX).toString());
                                        mdata.put("mCUT","0");
                                    }
                                } else{
                                    HashMap<String,String> mdata = inx_datas.get(inx_keys.get(mLIKE_INX).toString());
                                    mdata.put("mCUT","0");
                                }

                                // "0" meant a like was added, so the row's mLIKE field takes the
                                // user's MB_SEQ, which the adapter reads as liked; a removal
                                // stores "null", the value read as not liked.
                                if(mLIKE.toString().equals("0")) {
                                    HashMap<String,String> mdata = inx_datas.get(inx_keys.get(mLIKE_INX).toString());
                                    mdata.put("mLIKE",UserData.getMB_SEQ().toString());

                                    m_btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car_down));
                                } else {
                                    HashMap<String,String> mdata = inx_datas.get(inx_keys.get(mLIKE_INX).toString());
                                    mdata.put("mLIKE", "null");

                                    m_btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car));
                                }

                                HashMap<String,String> mdata = inx_datas.get(inx_keys.get(mLIKE_INX).toString());
                                String mTEXT                  = "標題 : " + mdata.get("TIT").toString();
                                if (!mdata.get("TYP_M_NAM").toString().equals("null")) {
                                    mTEXT += "\n類別 : " + mdata.get("TYP_M_NAM").toString() + " - " + mdata.get("TYP_D_NAM").toString();
                                } else {
                                    mTEXT += "\n類別 : 無";
                                }
                                String mPPL_CUT               = mdata.get("mCUT").toString();

                                // Builds the same like text as the adapter. For example mCUT "3"
                                // on a row the user liked reads "你  和  其他2人  都說推！", while mCUT "1"
                                // on a row the user has not liked shows only MBSG_NAME.
                                if(Integer.valueOf(mPPL_CUT.toString())>0) {
                                    if(!mdata.get("mLIKE").toString().equals("null")) {
                                        m_btn_car_ppl.setText("你");
                                    } else {
                                        m_btn_car_ppl.setText(mdata.get("MBSG_NAME").toString());
                                    }

                                    if (!mPPL_CUT.toString().equals("1")) {
                                        m_btn_car_ppl.setText(m_btn_car_ppl.getText() + "  和  其他" +
                                                String.valueOf(Integer.valueOf(mPPL_CUT.toString()) - 1) + "人" + "  都說推！");
                                    }
                                }

                                // A count of "0" hides the text; mCUT must be an integer string,
                                // because Integer.valueOf above throws otherwise.
                                m_btn_car_ppl.setVisibility((mPPL_CUT.equals("0")?View.GONE:View.VISIBLE));
                                mLIKE           = "";
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mLIKE           = "";
                            }
                        }
                    });
                }
            });

            m_http_post.setOnFailed(new OnPostFailedListener() {

                @Override
                public void OnFailed(String Message) {
                    PPL_DT_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            mLIKE           = "";
                            // Only a non-empty failure message is toasted.
                            if(!Message.toString().equals("")){
                                Toast toast=Toast.makeText(PPL_DT_Activity.tmpavity,Message.toString(),Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    });
                }
            });
        }
    };

    // Posts the text in mMSG as a comment on Main.INX_CAR_SEQ. A one-row answer stores the new
    // comment count in the row at mLIKE_INX. If that row's comment list was open, the label is
    // reset and CAR_INX_MSG_QRY reloads the list; otherwise the adapter is notified so the count
    // label is redrawn. Failures toast the server message.
    public Runnable MBL_CAR_MSG = new Runnable() {
        public void run() {
            //MBL_CAR_MSG.php
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            JSONObject I_Json=new JSONObject();
            try {
                I_Json.put("sUSR_ID",UserData.getMacAddress().toString());
                I_Json.put("sCAR_SEQ",Main.INX_CAR_SEQ.toString());
                I_Json.put("sMB_SEQ",UserData.getMB_SEQ().toString());
                I_Json.put("sCCT",mMSG.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post=new aes_http_post();

            m_http_post.Init("service/appcall/MBL_CAR_MSG.php", param);

            m_http_post.setOnSuccess(new OnPostSuccessListener() {

                @Override
                public void OnSuccess(final String data) {
                    PPL_DT_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();

                            try {

                                datajson = new JSONObject(data.toString());
                                if(!datajson.getString("data").toString().equals("[]")){

                                    jsonary      = new JSONArray(datajson.getString("data").toString());

                                    if(jsonary.length()==1) {
                                        JSONObject datajson1 = new JSONObject(jsonary.get(0).toString());
                                        HashMap<String,String> mdata = inx_datas.get(inx_keys.get(mLIKE_INX).toString());
                                        mdata.put("MSG_CUT",datajson1.get("CUT").toString());
                                    }
                                }

                                // The reload path does not notify the adapter, because each
                                // getView bind hides the row's comment list and would close the
                                // one just posted to.
                                if(isMSOP) {
                                    isMSOP = false;
                                    mtxt_msg_event.setText("隱藏留言");
                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(CAR_INX_MSG_QRY, 0);
                                } else {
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
                public void OnFailed(String Message) {
                    PPL_DT_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast toast=Toast.makeText(PPL_DT_Activity.tmpavity,Message.toString(),Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
            });
        }
    };

    // Loads all comments of Main.INX_CAR_SEQ with service CAR_INX_MSG_QRY01 and shows them in
    // whichever inner list mlist_view_inx_msg holds when the answer arrives. Each row becomes a
    // Struct, and an empty "[]" answer yields a zero-length array, so the list is shown empty
    // rather than keeping old entries.
    public Runnable CAR_INX_MSG_QRY = new Runnable() {
        public void run() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID","CAR_INX_MSG_QRY01"));
            JSONObject I_Json=new JSONObject();
            try {
                I_Json.put("sUSR_ID",UserData.getMacAddress().toString());
                I_Json.put("sCAR_SEQ",Main.INX_CAR_SEQ.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post=new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);

            m_http_post.setOnSuccess(new OnPostSuccessListener() {

                @Override
                public void OnSuccess(final String data) {
                    PPL_DT_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();

                            try {

                                // Starts empty so that an empty answer still builds an adapter
                                // with a count of 0.
                                Struct[] array = {};
                                datajson = new JSONObject(data.toString());
                                if(!datajson.getString("data").toString().equals("[]")){
                                    jsonary      = new JSONArray(datajson.getString("data").toString());

                                    array =  new Struct[jsonary.length()];

                                    for (int i = 0; i < jsonary.length(); i++) {
                                        JSONObject datajson1 = new JSONObject(jsonary.get(i).toString());

                                        array[i] = new Struct(datajson1.get("ICON_SRC").toString(),datajson1.get("MB_SEQ").toString(),datajson1.get("NAME").toString(),datajson1.get("CCT").toString(),datajson1.get("S_DT").toString());
                                    }
                                }

                                // This local adapter shadows the post-list adapter field; only the
                                // inner list receives it.
                                MSGAdapter adapter = new MSGAdapter(PPL_DT_Activity.tmpavity,array);
                                mlist_view_inx_msg.setAdapter(adapter);
                                mlist_view_inx_msg.setVisibility(View.VISIBLE);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast toast=Toast.makeText(PPL_DT_Activity.tmpavity,"網路異常,讀取失敗!!",Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    });
                }
            });

            m_http_post.setOnFailed(new OnPostFailedListener() {

                @Override
                public void OnFailed(String Message) {
                    PPL_DT_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast toast=Toast.makeText(PPL_DT_Activity.tmpavity,"網路異常,讀取失敗!!",Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
            });
        }
    };

    // One comment: author icon URL, author MB_SEQ, name, text and time string, in the order the
    // constructor takes them.
    class Struct {
        public String ICON_SRC;
        public String MB_SEQ;
        public String NAME;
        public String CCT;
        public String S_DT;
        Struct(String mICON_SRC,String mMB_SEQ,String mNAME ,String mCCT,String mS_DT) {
            ICON_SRC = mICON_SRC;
            MB_SEQ   = mMB_SEQ;
            NAME     = mNAME;
            CCT      = mCCT;
            S_DT     = mS_DT;
        }
    }

    // A pull at the top reloads from the first page and a pull at the bottom appends the next one;
    // the zero delay queues the query behind the current event.
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {

        Handler mHandler = new Handler();

        if(direction==SwipyRefreshLayoutDirection.TOP) mHandler.postDelayed(PPL_DT_ALL_QRY_UP, 0);
        if(direction==SwipyRefreshLayoutDirection.BOTTOM) mHandler.postDelayed(PPL_DT_ALL_QRY_DOWN, 0);
    }

    // Adapter for one inner comment list, holding the Struct array it is given and drawing one
    // listview_inx_msg row per entry.
    public class MSGAdapter extends BaseAdapter {

        private LayoutInflater myInflater;
        private Struct[] mStruct;
        public MSGAdapter(Context c) {
            myInflater = LayoutInflater.from(c);
        }
        public MSGAdapter(Context c,Struct[] struct) {
            myInflater = LayoutInflater.from(c);
            mStruct=struct;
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

        /**
         * Binds one comment, reusing the holder stored as the view's tag. The avatar's tag holds
         * the position so the click handler finds the comment at click time, and the avatar opens
         * another profile only for authors other than the member shown here.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder_MSG holder;

            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.listview_inx_msg, null);
                holder = new ViewHolder_MSG();

                holder.bz_img    = (BezelImageView) convertView.findViewById(R.id.bz_img);
                holder.txt_name  = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txt_crt_time = (TextView) convertView.findViewById(R.id.txt_crt_time);
                holder.txt_cct   = (TextView) convertView.findViewById(R.id.txt_cct);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder_MSG) convertView.getTag();
            }

            // An empty ICON_SRC hides the avatar instead of showing a default picture.
            if(!getItem(position).ICON_SRC.toString().equals("")) {
                holder.bz_img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(getItem(position).ICON_SRC, holder.bz_img);
            } else {
                holder.bz_img.setVisibility(View.GONE);
            }

            holder.bz_img.setTag(position);
            if(!Main.PPL_DT_MB_SEQ.toString().equals(getItem(position).MB_SEQ)) {
                holder.bz_img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int mSEQ = Integer.valueOf(v.getTag().toString());

                        // Stored in Main.PPL_DT_MB_SEQ, the field MEMBER_ONL sends as sPPL_SEQ,
                        // before PPL_DT_Activity is started with request code 5555.
                        Main.PPL_DT_MB_SEQ     = getItem(mSEQ).MB_SEQ;

                        Intent intent = new Intent(Main.tmpavity, PPL_DT_Activity.class);
                        startActivityForResult(intent,5555);
                    }
                });
            }
            holder.txt_name.setText(getItem(position).NAME);
            holder.txt_cct.setText(getItem(position).CCT);
            holder.txt_crt_time.setText(getItem(position).S_DT);

            return convertView;
        }
    }

    // Views of one post row, found once per inflated row and reused whenever the ListView recycles
    // it.
    public static class ViewHolder {
        public CardView view_card;
        public BezelImageView bz_img;
        public TextView txt_name;
        public ImageView mSTag;
        public TextView txt_crt_time;
        public TextView txt_loc;
        public TextView txt_post;
        public TextView txt_tit;
        public TextView txt_typ;
        public TextView txt_text;
        public TextView lb_cct;
        public TextView txt_cct;

        public TextView btn_car_ppl;
        public ImageButton btn_car;
        public ImageButton btn_msg;
        public ImageButton btn_share;
        public ImageButton btn_moer;

        public TextView txt_msg_event;
        public NoScrollListView list_view_inx_msg;
        public AsymmetricRecyclerView recyclerView;
    }

    // Views of one comment row, cached the same way.
    public static class ViewHolder_MSG {
        public BezelImageView bz_img;
        public TextView txt_name;
        public TextView txt_crt_time;
        public TextView txt_cct;
    }

    // Draws post rows from the static inx_keys list and maps, looked up at call time, so replacing
    // or extending them takes effect at the next setAdapter or notifyDataSetChanged. Positions
    // here are adapter positions, starting at 0 for the first post below the header.
    public class INXAdapter extends BaseAdapter {

        private LayoutInflater myInflater;

        public INXAdapter(Context c) {
            myInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return inx_keys.size();
        }

        public Object getItem(int position) {
            return inx_keys.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one post: image grid, avatar, visibility icon, texts, like text and the action
         * buttons. Each handler finds its row through tags set during this bind, not through the
         * position captured when the handler was made, because recycled views get new positions.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A position with no entry in inx_datas gives null here, and the bind below is then
            // skipped.
            HashMap<String,String> mdata = inx_datas.get(inx_keys.get(position).toString());

            ViewHolder holder;

            // Grid setup runs once per inflated row: two columns, 2 dp spacing and one spacing
            // decoration, so recycled rows do not pile up extra decorations.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.listview_inx, null);

                holder = new ViewHolder();

                holder.view_card = (CardView) convertView.findViewById(R.id.view_card);
                holder.bz_img    = (BezelImageView) convertView.findViewById(R.id.bz_img);
                holder.txt_name  = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txt_crt_time = (TextView) convertView.findViewById(R.id.txt_crt_time);
                holder.txt_loc   = (TextView) convertView.findViewById(R.id.txt_loc);
                holder.mSTag     = (ImageView) convertView.findViewById(R.id.mSTag);
                holder.txt_post  = (TextView) convertView.findViewById(R.id.txt_post);
                holder.txt_tit   = (TextView) convertView.findViewById(R.id.txt_tit);
                holder.txt_typ   = (TextView) convertView.findViewById(R.id.txt_typ);
                holder.txt_text  = (TextView) convertView.findViewById(R.id.txt_text);
                holder.lb_cct    = (TextView) convertView.findViewById(R.id.lb_cct);
                holder.txt_cct   = (TextView) convertView.findViewById(R.id.txt_cct);
                holder.btn_car_ppl = (TextView) convertView.findViewById(R.id.btn_car_ppl);
                holder.btn_car   = (ImageButton) convertView.findViewById(R.id.btn_car);
                holder.btn_msg   = (ImageButton) convertView.findViewById(R.id.btn_msg);
                holder.btn_share = (ImageButton) convertView.findViewById(R.id.btn_share);
                holder.btn_moer  = (ImageButton) convertView.findViewById(R.id.btn_moer);

                holder.txt_msg_event = (TextView) convertView.findViewById(R.id.txt_msg_event);
                holder.list_view_inx_msg  = (NoScrollListView) convertView.findViewById(R.id.list_view_inx_msg);

                holder.recyclerView = (AsymmetricRecyclerView)convertView.findViewById(R.id.recyclerView);
                holder.recyclerView.setRequestedColumnCount(2);
                holder.recyclerView.setRequestedHorizontalSpacing(Utils.dpToPx(PPL_DT_Activity.tmpavity.getApplicationContext(), 2));
                holder.recyclerView.setDebugging(false);
                holder.recyclerView.addItemDecoration( new SpacesItemDecoration(PPL_DT_Activity.tmpavity.getApplicationContext().getResources().
                        getDimensionPixelSize(R.dimen.recycler_padding)));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The bind runs only when the key has a field map; otherwise the view is returned as
            // it was.
            if(inx_keys.contains(inx_keys.get(position)) && inx_datas.containsKey(inx_keys.get(position))) {

                // IMG_CUT is the total image count. A non-zero count builds a new ChildAdapter
                // from this post's preview tiles, the preview limit, that count and all URLs, and
                // wraps it for the asymmetric grid.
                if(!mdata.get("IMG_CUT").toString().equals("0")) {
                    holder.recyclerView.setVisibility(View.VISIBLE);

                    ArrayList<ItemImage> mimages = inx_images.get(inx_keys.get(position).toString());
                    ArrayList<String> mimage_url = inx_image_url.get(inx_keys.get(position).toString());

                    ChildAdapter adapter_img = new ChildAdapter(mimages, Main.display_img_max, Integer.valueOf(mdata.get("IMG_CUT").toString()),mimage_url);
                    holder.recyclerView.setAdapter(new AsymmetricRecyclerViewAdapter<ItemImage>(PPL_DT_Activity.tmpavity.getApplicationContext(), holder.recyclerView,
                            adapter_img));

                } else {
                    holder.recyclerView.setVisibility(View.GONE);
                }

                if(!mdata.get("ICON_SRC").toString().equals("")) {
                    ImageLoader.getInstance().displayImage(mdata.get("ICON_SRC").toString(), holder.bz_img);
                } else {
                    if("0".equals(mdata.get("SEX"))) {
                        holder.bz_img.setImageResource(R.drawable.sex_0);
                    } else {
                        holder.bz_img.setImageResource(R.drawable.sex_1);
                    }
                }

                // The row position as text goes into several views' tags, and each click handler
                // parses it when tapped to find the row currently bound there.
                String mbtnTag = String.valueOf(position);

                holder.bz_img.setTag(mbtnTag.toString());
                // The avatar opens the poster's profile only when the post is not by the member
                // already shown.
                if(!Main.PPL_DT_MB_SEQ.toString().equals(mdata.get("CRE_MB").toString())) {
                    holder.bz_img.setOnClickListener(new OnClickListener() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onClick(View v) {

                            int mSEQ = Integer.valueOf(v.getTag().toString());

                            HashMap<String,String> mdata = inx_datas.get(inx_keys.get(mSEQ).toString());

                            Main.PPL_DT_MB_SEQ      = mdata.get("CRE_MB").toString();

                            Intent intent = new Intent(Main.tmpavity, PPL_DT_Activity.class);
                            startActivityForResult(intent,5555);
                        }
                    });
                }

                holder.txt_name.setText(mdata.get("NAME").toString());

                // SHOW_TAG "0", "1" and "2" pick the public, friend and lock icons; any other
                // value, including "null", picks the group icon.
                String mSWTAG = mdata.get("SHOW_TAG").toString();
                if(mSWTAG.toString().equals("0")) {
                    holder.mSTag.setImageResource(R.drawable.public_icon);
                } else if(mSWTAG.toString().equals("1")) {
                    holder.mSTag.setImageResource(R.drawable.friend_icon);
                } else if(mSWTAG.toString().equals("2")) {
                    holder.mSTag.setImageResource(R.drawable.lock_icon);
                } else {
                    holder.mSTag.setImageResource(R.drawable.group_icon_inx);
                }

                holder.txt_crt_time.setText(mdata.get("CRE_DT").toString());
                holder.txt_loc.setText(mdata.get("LOC").toString());
                holder.txt_post.setText(mdata.get("POST_NAM").toString());
                holder.txt_post.setVisibility(View.VISIBLE);
                holder.txt_tit.setText(mdata.get("TIT").toString());

                String mPPL_CUT  = mdata.get("mCUT").toString();

                // A newline is added only when text already exists, and the car type line always
                // comes first, so every later line starts on a row of its own. POST_TYP "0" adds
                // year, mileage, both colours and budget; "1" adds year, mileage and price; any
                // other type adds COL1 as a grade; empty values are skipped. For example POST_TYP
                // "1" with only MIL "5000" set gives two lines.
                String mText           = "";
                mText += (mText.equals("")?"":"\n") + "．車型：" + mdata.get("TYP_M_NAM").toString() + " - " + mdata.get("TYP_D_NAM").toString();

                if(mdata.get("POST_TYP").toString().equals("0")) {
                    if (!mdata.get("YEAR").toString().equals(""))
                        mText += (mText.equals("")?"":"\n") + "．年份：" + mdata.get("YEAR").toString();
                    if (!mdata.get("MIL").toString().equals(""))
                        mText += (mText.equals("")?"":"\n") + "．公里數：" + mdata.get("MIL").toString();
                    if (!mdata.get("COL1").toString().equals(""))
                        mText += (mText.equals("")?"":"\n") + "．外觀顏色：" + mdata.get("COL1").toString();
                    if (!mdata.get("COL2").toString().equals(""))
                        mText += (mText.equals("")?"":"\n") + "．內裝顏色：" + mdata.get("COL2").toString();
                    if (!mdata.get("PRICE").toString().equals(""))
                        mText += (mText.equals("")?"":"\n") + "．預算：" + mdata.get("PRICE").toString();

                    // Each post type also gets its own label for the CCT text.
                    holder.lb_cct.setText("．特別需求：");
                }else if(mdata.get("POST_TYP").toString().equals("1")) {
                    if (!mdata.get("YEAR").toString().equals(""))
                        mText += (mText.equals("")?"":"\n") + "．年份：" + mdata.get("YEAR").toString();
                    if (!mdata.get("MIL").toString().equals(""))
                        mText += (mText.equals("")?"":"\n") + "．公里數：" + mdata.get("MIL").toString();
                    if (!mdata.get("PRICE").toString().equals(""))
                        mText += (mText.equals("")?"":"\n") + "．售價：" + mdata.get("PRICE").toString();

                    holder.lb_cct.setText("．車況介紹：");
                }else{
                    if (!mdata.get("COL1").toString().equals(""))
                        mText += (mText.equals("")?"":"\n") + "．等級：" + mdata.get("COL1").toString();

                    holder.lb_cct.setText("．標配內容：");
                }

                holder.txt_text.setText(mText);

                // The content label and its text both hide when CCT is empty.
                holder.lb_cct.setVisibility((mdata.get("CCT").toString().equals("")?View.GONE:View.VISIBLE));
                holder.txt_cct.setVisibility((mdata.get("CCT").toString().equals("")?View.GONE:View.VISIBLE));
                holder.txt_cct.setText(mdata.get("CCT").toString());

                holder.btn_car_ppl.setTag(mbtnTag.toString());
                // Like text: "你" when the user has liked the post, otherwise MBSG_NAME, then a
                // count of the others when more than one person liked it. For example mCUT "2" on
                // a post the user has not liked shows MBSG_NAME followed by "其他1人". mCUT must
                // parse as an integer.
                if(Integer.valueOf(mPPL_CUT.toString())>0) {
                    if(!mdata.get("mLIKE").toString().equals("null")) {
                        holder.btn_car_ppl.setText("你");
                    } else {
                        holder.btn_car_ppl.setText(mdata.get("MBSG_NAME").toString());
                    }

                    if (!mPPL_CUT.toString().equals("1")) {
                        holder.btn_car_ppl.setText(holder.btn_car_ppl.getText() + "  和  其他" +
                                String.valueOf(Integer.valueOf(mPPL_CUT.toString()) - 1) + "人" + "  都說推！");
                    }

                }

                // Sets the Main.INX_* fields for the row, then opens Car_PPL_Activity with request
                // code 1111.
                holder.btn_car_ppl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int mSEQ = Integer.valueOf(v.getTag().toString());

                        HashMap<String,String> mdata = inx_datas.get(inx_keys.get(mSEQ).toString());

                        Main.INX_CAR_DT   = mdata.get("CAR_DT").toString();
                        Main.INX_CAR_NO   = mdata.get("CAR_NO").toString();
                        Main.INX_CAR_SEQ  = mdata.get("CAR_SEQ").toString();
                        Main.INX_MB_SEQ   = mdata.get("CRE_MB").toString();

                        Intent intent = new Intent(PPL_DT_Activity.tmpavity, Car_PPL_Activity.class);
                        startActivityForResult(intent,1111);
                    }
                });
                // Hidden when nobody has liked the post.
                holder.btn_car_ppl.setVisibility((mPPL_CUT.equals("0")?View.GONE:View.VISIBLE));

                // The icon follows the stored marker: any mLIKE value but "null" shows the pressed
                // car icon.
                if(!mdata.get("mLIKE").toString().equals("null")) {
                    holder.btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car_down));
                } else {
                    holder.btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car));
                }

                // tag chain: btn_car -> txt_text -> btn_car_ppl -> row position
                holder.txt_text.setTag(holder.btn_car_ppl);
                holder.btn_car.setTag(holder.txt_text);
                // A tap is ignored while mLIKE is non-empty, so only one like request runs at a
                // time. The tapped button and the views reached through its tag chain are saved
                // for the callback, and Main.INX_CAR_SEQ is set because MBL_CAR_LIKE sends it.
                holder.btn_car.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(mLIKE.equals("")) {
                            ImageButton mbutton = (ImageButton) v;
                            mbutton.startAnimation(scale);

                            m_btn_car     = (ImageButton)v;
                            m_txt_text    = (TextView)m_btn_car.getTag();
                            m_btn_car_ppl = (TextView)m_txt_text.getTag();
                            mLIKE_INX     = Integer.valueOf(m_btn_car_ppl.getTag().toString());

                            HashMap<String,String> mdata = inx_datas.get(inx_keys.get(mLIKE_INX).toString());

                            Main.INX_CAR_SEQ = mdata.get("CAR_SEQ").toString();
                            // A post not yet liked sends "0" to add the like; a liked post sends
                            // "1" to remove it.
                            if(mdata.get("mLIKE").toString().equals("null")) {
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
                // Shares a link to the post through the Facebook share dialog, with TIT as title,
                // CCT as description and SHOW_CAR_SHARE.php with the post's CAR_SEQ as the URL.
                // Nothing is shown when ShareDialog.canShow returns false.
                holder.btn_share.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageButton mbutton = (ImageButton) v;
                        mbutton.startAnimation(scale);

                        int mSEQ = Integer.valueOf(v.getTag().toString());
                        HashMap<String,String> mdata = inx_datas.get(inx_keys.get(mSEQ).toString());
                        Main.INX_CAR_SEQ     = mdata.get("CAR_SEQ").toString();

                        String mTIT                  = mdata.get("TIT").toString();

                        String mCCT                  = mdata.get("CCT").toString();

                        CallbackManager.Factory.create();
                        new ShareDialog(PPL_DT_Activity.tmpavity);

                        ShareLinkContent.Builder shareLinkContentBuilder = new ShareLinkContent.Builder();
                        shareLinkContentBuilder.setContentTitle(mTIT.toString());
                        shareLinkContentBuilder.setContentDescription(mCCT.toString());
                        shareLinkContentBuilder.setContentUrl(Uri.parse(Main.webServerHost + "service/appcall/SHOW_CAR_SHARE.php?SEQ=" + Main.INX_CAR_SEQ));

                        ShareLinkContent shareLinkContent = shareLinkContentBuilder.build();
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareDialog.show(PPL_DT_Activity.tmpavity, shareLinkContent);
                        }
                    }
                });
                holder.btn_moer.setTag(mbtnTag.toString());
                // Sets the Main.INX_* fields for the row and opens Car_Dtl_Activity with request
                // code 1111.
                holder.btn_moer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageButton mbutton = (ImageButton) v;
                        mbutton.startAnimation(scale);

                        int mSEQ = Integer.valueOf(v.getTag().toString());
                        HashMap<String,String> mdata = inx_datas.get(inx_keys.get(mSEQ).toString());

                        Main.INX_CAR_DT   = mdata.get("CAR_DT").toString();
                        Main.INX_CAR_NO   = mdata.get("CAR_NO").toString();
                        Main.INX_CAR_SEQ  = mdata.get("CAR_SEQ").toString();
                        Main.INX_MB_SEQ   = mdata.get("CRE_MB").toString();

                        Intent intent = new Intent(PPL_DT_Activity.tmpavity, Car_Dtl_Activity.class);
                        startActivityForResult(intent,1111);
                    }
                });
                // An empty, "0" or "null" MSG_CUT hides the toggle; any other value shows it with
                // the count.
                if(mdata.get("MSG_CUT").toString().equals("") || mdata.get("MSG_CUT").toString().equals("0") || mdata.get("MSG_CUT").toString().equals("null")){
                    holder.txt_msg_event.setVisibility(View.GONE);
                } else {
                    holder.txt_msg_event.setText("觀看更多(還有" + mdata.get("MSG_CUT").toString() + "個留言)");
                    holder.txt_msg_event.setVisibility(View.VISIBLE);
                }
                // Collapsed on each bind, so a freshly bound row starts with its comments hidden.
                holder.list_view_inx_msg.setVisibility(View.GONE);
                holder.txt_msg_event.setTag(holder.list_view_inx_msg);
                // The label text holds the toggle state. "隱藏留言" means the list is open, so a tap
                // hides it and restores the count label; any other text means closed, so a tap
                // sets that label, sets Main.INX_CAR_SEQ and loads the comments. In both cases the
                // tapped row's list is recorded in mlist_view_inx_msg.
                holder.txt_msg_event.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mlist_view_inx_msg = (NoScrollListView)v.getTag();
                        int mSEQ = Integer.valueOf(mlist_view_inx_msg.getTag().toString());

                        TextView mbtn_msg_event = (TextView) v;
                        if(mbtn_msg_event.getText().toString().equals("隱藏留言")) {
                            HashMap<String,String> mdata = inx_datas.get(inx_keys.get(mSEQ).toString());
                            mbtn_msg_event.setText("觀看更多(還有" + mdata.get("MSG_CUT").toString() + "個留言)");

                            mlist_view_inx_msg.setVisibility(View.GONE);
                        } else {
                            isMSOP = false;
                            mbtn_msg_event.setText("隱藏留言");
                            Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();

                            Handler mHandler = new Handler();
                            mHandler.postDelayed(CAR_INX_MSG_QRY, 0);
                        }
                    }
                });

                // Tag chain for the message button: btn_msg -> txt_msg_event -> list_view_inx_msg
                // -> row position.
                holder.list_view_inx_msg.setTag(mbtnTag.toString());
                holder.txt_msg_event.setTag(holder.list_view_inx_msg);
                holder.btn_msg.setTag(holder.txt_msg_event);
                // Opens the comment dialog for this row. The label, list and position reached
                // through the tag chain are saved for MBL_CAR_MSG and CAR_INX_MSG_QRY, and the
                // Main.INX_* fields are set for the row.
                holder.btn_msg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ImageButton mbutton = (ImageButton) v;
                        mbutton.startAnimation(scale);

                        mtxt_msg_event       = (TextView)v.getTag();
                        mlist_view_inx_msg   = (NoScrollListView)mtxt_msg_event.getTag();
                        // mLIKE_INX doubles as the comment target, so MBL_CAR_MSG updates the
                        // MSG_CUT of this row.
                        mLIKE_INX            = Integer.valueOf(mlist_view_inx_msg.getTag().toString());

                        HashMap<String,String> mdata = inx_datas.get(inx_keys.get(mLIKE_INX).toString());
                        Main.INX_CAR_DT   = mdata.get("CAR_DT").toString();
                        Main.INX_CAR_NO   = mdata.get("CAR_NO").toString();
                        Main.INX_CAR_SEQ  = mdata.get("CAR_SEQ").toString();
                        Main.INX_MB_SEQ   = mdata.get("CRE_MB").toString();

                        LayoutInflater inflater =
                                LayoutInflater.from(PPL_DT_Activity.tmpavity);

                        final View item =
                                inflater.inflate(R.layout.ent_car_msg, null);

                        EditText editText = (EditText)item.findViewById(R.id.ed_msg);
                        InputFilter[] filterArray = new InputFilter[1];
                        // The edit box accepts at most 250 characters.
                        filterArray[0] = new InputFilter.LengthFilter(250);
                        editText.setFilters(filterArray);

                        // Taken from the label when the dialog opens, so MBL_CAR_MSG knows whether
                        // to reload an open list.
                        isMSOP = (mtxt_msg_event.getText().toString().equals("隱藏留言"));

                        Button  btn_send = (Button)   item.findViewById(R.id.btn_send);

                        btn_send.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText editText = (EditText)item.findViewById(R.id.ed_msg);
                                // Non-empty text is stored in mMSG and sent after the dialog
                                // closes; empty text only closes the dialog.
                                if(editText.getText().toString().length()>0) {

                                    mMSG = editText.getText().toString();

                                    dialog_msg.dismiss();

                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(MBL_CAR_MSG, 0);
                                } else {
                                    dialog_msg.dismiss();
                                }

                            }
                        });

                        // The send handler reads dialog_msg when tapped, and by then this field
                        // holds the dialog built here.
                        dialog_msg = new AlertDialog.Builder(PPL_DT_Activity.tmpavity)
                                .setView(item)
                                .show();
                    }
                });
            }

            return convertView;
        }
    }
}
