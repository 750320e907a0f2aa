/*
 * Shows a paged feed of car posts from a server query, filtered by a main-category spinner and a
 * sub-category spinner in the list header. Rows live in static collections keyed by
 * "CAR_DT,CAR_NO". CAR_INX_ALL_QRY_UP rebuilds them from offset zero, CAR_INX_ALL_QRY_DOWN appends
 * the next page when the list is scrolled to its end, and INXAdapter draws them. Row buttons
 * either copy row fields into Main.INX_* statics before starting another activity, or post the
 * like, message and comment-query runnables. Those runnables read the row index, views and flags
 * saved in static fields by the click that started them. onCreateView must run before any
 * runnable, because they all read the spinners, list view and text views it assigns.
 */
package com.pellafen.nicecar.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.pellafen.utils.ImageItem;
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
 * Nearly all state is held in static fields. A second instance of this fragment therefore shares
 * and overwrites the same row collections, views, pending-like flag and dialog.
 */
public class frag_Inx_ALL extends Fragment {
    private Animation scale;
    /**
     * Called after each reload or append finishes, whether it succeeded or failed. When it is
     * null, nobody is told that loading stopped.
     */
    private static OnDataRefreshListener m_OnRefresh = null;
    /**
     * Their selected positions index Main.TYP_M_KEY and Main.TYP_D_KEY to get the category codes
     * sent with every feed query.
     */
    public static Spinner ed_type_m, ed_type_d;
    public static ListView list_view_inx;
    public static CardView cardview_tit;
    private static INXAdapter adapter;
    /**
     * Display order of rows. Each entry is a "CAR_DT,CAR_NO" key. The parse loops add a key only
     * after putting the same key into the three maps below, so every listed key resolves in all of
     * them. If a reply repeats a key, the maps keep the last copy but the key is listed twice, so
     * two identical rows appear.
     */
    private static List<String> inx_keys = new ArrayList<String>();
    /**
     * Per-row field map built from the reply. Some like and comment fields are later overwritten
     * in place by the like and message callbacks.
     */
    private static HashMap<String, HashMap<String, String>> inx_datas = new HashMap<String, HashMap<String, String>>();
    /**
     * Grid tiles for a row, capped at Main.display_img_max entries. The URL list below keeps every
     * image.
     */
    private static HashMap<String, ArrayList<ItemImage>> inx_images = new HashMap<String, ArrayList<ItemImage>>();
    /**
     * Full image URL list for a row, one entry per id in IMG_UIDS, handed to ChildAdapter together
     * with the capped tile list.
     */
    private static HashMap<String, ArrayList<String>> inx_image_url = new HashMap<String, ArrayList<String>>();

    ArrayAdapter<String> ArrayAdapter_type_m;
    ArrayAdapter<String> ArrayAdapter_type_d;
    private static AlertDialog LoadDialog = null;

    //標題
    private static String Title = "找好車";
    private static TextView txt_msg;
    private static TextView txt_network;
    /**
     * Like request state. "" means idle, "0" means a like is being added, "1" means a like is
     * being removed. The like button ignores taps unless this is "", so only one like request is
     * in flight at a time. Every like callback path sets it back to "".
     */
    private static String mLIKE = "";
    /**
     * Adapter position of the row the last like or message button acted on. The like and message
     * callbacks use it to find which row's fields to update.
     */
    private static int mLIKE_INX = -1;
    /**
     * Views of the row whose like button was tapped, saved so the like callback can redraw that
     * row's icon and like text without rebinding the list.
     */
    private static ImageButton m_btn_car = null;
    private static TextView m_txt_text = null;
    private static TextView m_btn_car_ppl = null;
    /**
     * Text typed into the message dialog, read by MBL_CAR_MSG when it builds its request.
     */
    private static String mMSG = "";
    public static AlertDialog dialog_msg = null;

    /**
     * True when the row's comment list was open as the message dialog was shown. After the message
     * is posted, this makes MBL_CAR_MSG reload the comments instead of only refreshing the count.
     */
    public static boolean isMSOP = false;

    /**
     * Offset sent as iPage. A reload resets it to 0 and then adds Main.mFDF_ListPage; each append
     * that returns rows adds Main.mDF_ListPage. With 10 and 5, the offsets go 0, 10, 15, 20 as the
     * user keeps scrolling.
     */
    public static int mListPage = 0;

    /**
     * One comment row from the comment query, as displayed by MSGAdapter.
     */
    class Struct {

        public String ICON_SRC;
        public String MB_SEQ;
        public String NAME;
        public String CCT;
        public String S_DT;

        Struct( String mICON_SRC, String mMB_SEQ, String mNAME, String mCCT, String mS_DT) {
            this.ICON_SRC = mICON_SRC;
            this.MB_SEQ = mMB_SEQ;
            this.NAME = mNAME;
            this.CCT = mCCT;
            this.S_DT = mS_DT;
        }
    }


    /**
     * Comment list of the row last acted on. CAR_INX_MSG_QRY fills whichever list this field holds
     * when its reply is handled.
     */
    public static NoScrollListView mlist_view_inx_msg;
    private static final String KEY_POSITION = "position";
    /**
     * The "view more" toggle text of the row whose message button was last tapped. MBL_CAR_MSG
     * sets its text when it reopens the comments.
     */
    public static TextView mtxt_msg_event;

    /**
     * Static, so the listener is shared by all instances and replaced by each call.
     */
    public static void setOnRefresh(OnDataRefreshListener listener) {
        m_OnRefresh = listener;
    }

    /**
     * Stores the pager position under KEY_POSITION in the fragment arguments.
     */
    public static frag_Inx_ALL newInstance(int position) {
        frag_Inx_ALL frag = new frag_Inx_ALL();
        Bundle b = new Bundle();
        b.putInt(KEY_POSITION, position);
        frag.setArguments(b);

        return frag;
    }

    //有設定指標，取得標題
    public static String getTitle() {
        return Title;
    }

    /**
     * Builds the header, spinners and list, resets the static row collections, configures
     * ImageLoader, then shows the refresh indicator and posts the first reload.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout params come from whatever container
        // later holds it.
        View result = inflater.inflate(R.layout.frag_inx_all, null);
        Main.view = (RelativeLayout) result.findViewById(R.id.mRelativeLayout);
        getArguments().getInt(KEY_POSITION, -1);
        // 按鈕動畫設定
        scale = AnimationUtils.loadAnimation(Main.tmpavity, R.anim.gps_button_animation);

        //外觀
        {
            //設定訊息文字
            txt_msg = (TextView) result.findViewById(R.id.txt_msg);
            // Stays hidden until a reload finishes with no rows.
            txt_msg.setVisibility(View.INVISIBLE);

            // Acts as a retry prompt, shown when a load fails or a reply cannot be parsed while no
            // rows are listed. Tapping it hides it, turns on the refresh indicator on the UI
            // thread, and reloads after 500 ms.
            txt_network = (TextView) result.findViewById(R.id.txt_network);
            txt_network.setVisibility(View.INVISIBLE);
            txt_network.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(txt_network.getVisibility() == View.VISIBLE) {
                        txt_network.setVisibility(View.GONE);
                        Main.tmpavity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                IndexActivity.onRefreshingStateChanged(true);
                            }
                        });

                        Handler hl_timeout = new Handler();
                        hl_timeout.postDelayed(CAR_INX_ALL_QRY_UP, 500);
                    }
                }
            });

            // Each new view gets a fresh adapter and empty collections, so rows from a previous
            // view are not shown while the first reload runs.
            list_view_inx = (ListView) result.findViewById(R.id.list_view_inx);
            adapter = new INXAdapter(Main.tmpavity);
            inx_keys = new ArrayList<String>();
            inx_datas = new HashMap<String, HashMap<String, String>>();
            inx_images = new HashMap<String, ArrayList<ItemImage>>();
            inx_image_url = new HashMap<String, ArrayList<String>>();

            //設定Header
            View tit_View = Main.tmpavity.getLayoutInflater().inflate(R.layout.inx_listview_tit, null);
            TextView txt_tit = (TextView) tit_View.findViewById(R.id.txt_tit);
            txt_tit.setText(Main.getString(R.string.def_inx_tit));
            cardview_tit = (CardView) tit_View.findViewById(R.id.cardview_tit);
            // Sets Main.POST_TYP to 0 before opening Car_Activity with request code 8888.
            cardview_tit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Main.POST_TYP = 0;
                    Intent intent = new Intent();
                    intent.setClass(Main.tmpavity, Car_Activity.class);
                    startActivityForResult(intent, 8888);
                }
            });

            //類別
            ed_type_m = (Spinner) tit_View.findViewById(R.id.ed_type_m);
            // The selected text is sized in pixels as Main.SpinnerTextSize times Main.ScaleX. For
            // example, 30 times 1.5 gives 45 px. The sub-category adapters below do the same.
            ArrayAdapter_type_m = new ArrayAdapter<String>(Main.tmpavity.getBaseContext(), android.R.layout.simple_spinner_item, Main.TYP_M) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (Main.SpinnerTextSize * Main.ScaleX));
                    return v;
                }
            };
            ArrayAdapter_type_m.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ed_type_m.setAdapter(ArrayAdapter_type_m);

            // A new main category swaps in the sub-category list at Main.TYP_D for that position,
            // so the sub spinner only offers matching entries. It then reloads the feed from the
            // first page.
            ed_type_m.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    IndexActivity.onRefreshingStateChanged(true);
                    // ed_type_d is assigned further down in this method; this listener reads it
                    // only when a selection event runs.
                    ArrayAdapter_type_d = new ArrayAdapter<String>(Main.tmpavity.getBaseContext(), android.R.layout.simple_spinner_item, Main.TYP_D.get(ed_type_m.getSelectedItemPosition())) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (Main.SpinnerTextSize * Main.ScaleX));
                            return v;
                        }
                    };
                    ArrayAdapter_type_d.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    ed_type_d.setAdapter(ArrayAdapter_type_d);
                    Handler hl_timeout = new Handler();
                    hl_timeout.postDelayed(CAR_INX_ALL_QRY_UP, 0);
                }

                public void onNothingSelected(AdapterView<?> parentView) {

                }

            });


            //分類
            ed_type_d = (Spinner) tit_View.findViewById(R.id.ed_type_d);
            // The initial sub-category list is taken from the main spinner's current position, the
            // same way the main listener rebuilds it.
            ArrayAdapter_type_d = new ArrayAdapter<String>(Main.tmpavity.getBaseContext(), android.R.layout.simple_spinner_item, Main.TYP_D.get(ed_type_m.getSelectedItemPosition())) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (Main.SpinnerTextSize * Main.ScaleX));
                    return v;
                }
            };
            ArrayAdapter_type_d.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ed_type_d.setAdapter(ArrayAdapter_type_d);
            // Any sub-category choice reloads the feed from offset 0 with the new code.
            ed_type_d.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    IndexActivity.onRefreshingStateChanged(true);
                    Handler hl_timeout = new Handler();
                    hl_timeout.postDelayed(CAR_INX_ALL_QRY_UP, 0);
                }

                public void onNothingSelected(AdapterView<?> parentView) {

                }

            });


            // The header is added before setAdapter, as older platform versions require for list
            // headers.
            list_view_inx.addHeaderView(tit_View);
            BezelImageView bz_img = (BezelImageView) tit_View.findViewById(R.id.bz_img);
            // The header avatar uses the user's icon URL when there is one; otherwise it shows a
            // drawable chosen by whether SEX is "0".
            if(!UserData.getICON_SRC().toString().equals("")) {
                ImageLoader.getInstance().displayImage(UserData.getICON_SRC().toString(), bz_img);
            }
            else if(UserData.getSEX().toString().equals("0")) {
                bz_img.setImageResource(R.drawable.sex_0);
            }
            else {
                bz_img.setImageResource(R.drawable.sex_1);
            }


            list_view_inx.setAdapter(adapter);
            // The scroll-state callback does nothing; paging is driven entirely by onScroll.
            list_view_inx.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case SCROLL_STATE_IDLE:
                            break;
                        case SCROLL_STATE_TOUCH_SCROLL:
                            break;
                    }
                }

                // The swipe indicator serves as a busy flag. A next-page load starts only while it
                // is not refreshing and the last item is visible. Setting it to refreshing before
                // posting the load keeps further scroll events from posting more loads.
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if(IndexActivity.mSwipeRefreshLayout != null) {
                        if (!IndexActivity.mSwipeRefreshLayout.isRefreshing()) {
                            if (Main.isLastItemVisible(list_view_inx)) {
                                IndexActivity.mSwipeRefreshLayout.setRefreshing(true);
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(CAR_INX_ALL_QRY_DOWN, 500);
                            }
                        }
                    }
                }
            });

            // Images are cached in memory and on disk by default for every displayImage call in
            // this fragment.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Main.tmpavity)
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            ImageLoader.getInstance().init(config);

            // The first page is requested right after the view is built; the indicator is turned
            // on first so scrolling cannot start an append at the same time.
            IndexActivity.onRefreshingStateChanged(true);
            Handler hl_timeout = new Handler();
            hl_timeout.postDelayed(CAR_INX_ALL_QRY_UP, 0);
        }
        return result;
    }

    /**
     * Reloads the feed from offset 0. It replaces all four collections with new objects and
     * rebinds the adapter, so the old rows vanish at once. The new key list is captured as
     * sentKeys so the reply can tell whether a later reload has replaced it.
     */
    public Runnable CAR_INX_ALL_QRY_UP = new Runnable() {
        @Override
        public void run() {
            mListPage = 0;
            inx_keys = new ArrayList<String>();
            final List<String> sentKeys = inx_keys;
            inx_datas = new HashMap<String, HashMap<String, String>>();
            inx_images = new HashMap<String, ArrayList<ItemImage>>();
            inx_image_url = new HashMap<String, ArrayList<String>>();
            list_view_inx.setAdapter(adapter);

            // Category codes come from the spinners' positions. With main position 2 and sub
            // position 1, the sub code is Main.TYP_D_KEY.get(2).get(1).get("D_NO").
            String m_TYP_M_NO = Main.TYP_M_KEY.get(ed_type_m.getSelectedItemPosition()).get("M_NO").toString();
            String m_TYP_D_NO = Main.TYP_D_KEY.get(ed_type_m.getSelectedItemPosition()).get(ed_type_d.getSelectedItemPosition()).get("D_NO").toString();

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            // SVC_ID selects the query run by the shared WS_SQL_AES endpoint; the comment query
            // uses the same endpoint with another id.
            param.add(new BasicNameValuePair("SVC_ID", "CAR_INX_ALL_QRY01"));

            // The service receives each value under numbered keys. The same member sequence, post
            // type "0" and category codes fill every numbered slot, so a filter change must update
            // all of them together. The append query builds the same object.
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ1", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ2", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ3", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ4", UserData.getMB_SEQ().toString());
                I_Json.put("sPOST_TYP1", "0");
                I_Json.put("sPOST_TYP2", "0");
                I_Json.put("sPOST_TYP3", "0");
                I_Json.put("sTYP_M1", m_TYP_M_NO);
                I_Json.put("sTYP_M2", m_TYP_M_NO);
                I_Json.put("sTYP_M3", m_TYP_M_NO);
                I_Json.put("sTYP_D1", m_TYP_D_NO);
                I_Json.put("sTYP_D2", m_TYP_D_NO);
                I_Json.put("sTYP_D3", m_TYP_D_NO);

                // A reload always asks for offset 0 and the first-page size Main.mFDF_ListPage,
                // which may differ from the append page size.
                I_Json.put("iPage", mListPage);
                I_Json.put("iRowsPerPage", Main.mFDF_ListPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {

                    // The reply is handled on the UI thread because it changes views and the
                    // shared collections the adapter reads while drawing.
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A later reload has replaced the lists since this request was sent: its
                            // own reply fills them, so this one would only list the rows twice.
                            if (inx_keys != sentKeys) {
                                return;
                            }
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();

                            try {
                                // The reply must be an object whose "data" entry holds the row
                                // array. The literal "[]" means no rows, so the loop is skipped
                                // and the offset still advances.
                                datajson = new JSONObject(data.toString());
                                if (!datajson.getString("data").toString().equals("[]")) {
                                    jsonary = new JSONArray(datajson.getString("data").toString());

                                    for (int i = 0; i < jsonary.length(); i++) {
                                        datajson = new JSONObject(jsonary.get(i).toString());

                                        HashMap<String, String> indata = new HashMap<String, String>();

                                        // Each get throws JSONException when a field is absent,
                                        // which stops the loop and sends the whole reply to the
                                        // catch below. Rows stored before that point stay listed.
                                        // A JSON null is stored as the text "null", which is why
                                        // later checks compare against "null".
                                        indata.put("CAR_DT", datajson.get("CAR_DT").toString());
                                        indata.put("CAR_NO", datajson.get("CAR_NO").toString());
                                        indata.put("CAR_SEQ", datajson.get("CAR_SEQ").toString());
                                        indata.put("POST_TYP", datajson.get("POST_TYP").toString());
                                        indata.put("TIT", datajson.get("TIT").toString());
                                        indata.put("TYP_M", datajson.get("TYP_M").toString());
                                        indata.put("TYP_D", datajson.get("TYP_D").toString());
                                        indata.put("TYP_M_NAM", datajson.get("TYP_M_NAM").toString());
                                        indata.put("TYP_D_NAM", datajson.get("TYP_D_NAM").toString());
                                        indata.put("LOC", datajson.get("LOC").toString());
                                        indata.put("YEAR", datajson.get("YEAR").toString());
                                        indata.put("MIL", datajson.get("MIL").toString());
                                        indata.put("COL1", datajson.get("COL1").toString());
                                        indata.put("COL2", datajson.get("COL2").toString());
                                        indata.put("PRICE", datajson.get("PRICE").toString());
                                        indata.put("CCT", datajson.get("CCT").toString());
                                        indata.put("CRE_MB", datajson.get("CRE_MB").toString());
                                        indata.put("CRE_DT", datajson.get("CRE_DT").toString());
                                        indata.put("NAME", datajson.get("NAME").toString());
                                        indata.put("ICON_SRC", datajson.get("ICON_SRC").toString());
                                        indata.put("SHOW_TAG", datajson.get("SHOW_TAG").toString());

                                        indata.put("mLIKE",datajson.get("mLIKE").toString());
                                        indata.put("mCUT",datajson.get("mCUT").toString());
                                        indata.put("MBSG_NAME",datajson.get("MBSG_NAME").toString());
                                        indata.put("MSG_CUT",datajson.get("MSG_CUT").toString());

                                        indata.put("IMG_CUT",datajson.get("IMG_CUT").toString());
                                        indata.put("IMG_UIDS",datajson.get("IMG_UIDS").toString());
                                        ArrayList<String> mURLitems = new ArrayList<String>();//取得所有圖片
                                        ArrayList<ItemImage> mPathitems = new ArrayList<ItemImage>();//取得所有圖片

                                        // Always zero, so each tile's position is simply the row's
                                        // index within this reply.
                                        int currentOffset=0;
                                        // A row with no images has IMG_UIDS "null"; it keeps empty
                                        // URL and tile lists.
                                        if(!datajson.get("IMG_UIDS").toString().equals("null")) {
                                            // One URL per comma-separated image id. Each passes a
                                            // JSON object holding the row's CAR_SEQ and that id as
                                            // the I_Json query value, built by plain string
                                            // concatenation.
                                            String[] UIDS = datajson.get("IMG_UIDS").toString().split(",");
                                            for (int x = 0; x < UIDS.length; x++) {

                                                JSONObject I_JsonIMG = new JSONObject();
                                                try {
                                                    I_JsonIMG.put("seq", datajson.get("CAR_SEQ").toString());
                                                    I_JsonIMG.put("id", UIDS[x]);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                String mP = "I_Json=" + I_JsonIMG.toString();
                                                String imgstr = Main.webServerHost + "service/appcall/MBL_CAR_IMG.php?" + mP;


                                                mURLitems.add(imgstr);//取得所有圖片

                                                // Tiles for a two-column grid. With one image it
                                                // spans 2 columns and 2 rows. With two images each
                                                // takes 1 column and keeps its default row span.
                                                // With three or more, the first takes 1 column and 2
                                                // rows and the rest 1 by 1. Ids beyond
                                                // display_img_max are left out of the tiles but stay
                                                // in the URL list.
                                                if (x < Main.display_img_max) {
                                                    ItemImage image = new ItemImage(i + 1, imgstr, imgstr);
                                                    //只有一張圖片
                                                    if (UIDS.length == 1) {
                                                        //全螢幕顯示
                                                        image.setColumnSpan(2);
                                                        //倍數
                                                        image.setRowSpan(2);
                                                    } else {
                                                        image.setColumnSpan(1);
                                                        //子軸
                                                        if (UIDS.length > 2) {
                                                            //倍數
                                                            image.setRowSpan((x == 0) ? 2 : 1);
                                                        }
                                                    }
                                                    image.setPosition(currentOffset + i);

                                                    mPathitems.add(image);
                                                }
                                            }
                                        }
                                        // All four collections share one key built from CAR_DT, a
                                        // comma, and CAR_NO. For example, CAR_DT "A" and CAR_NO
                                        // "12" give "A,12".
                                        inx_image_url.put(datajson.get("CAR_DT").toString()+","+datajson.get("CAR_NO").toString(), mURLitems);
                                        inx_images.put(datajson.get("CAR_DT").toString()+","+datajson.get("CAR_NO").toString(), mPathitems);
                                        inx_datas.put(datajson.get("CAR_DT").toString()+","+datajson.get("CAR_NO").toString(), indata);
                                        inx_keys.add(datajson.get("CAR_DT").toString()+","+datajson.get("CAR_NO").toString());
                                    }
                                }

                                // The offset advances by the page size even when the reply held no
                                // rows, so the next append asks past this first page.
                                mListPage +=Main.mFDF_ListPage;
                                // The "no rows" text and the retry prompt are never both shown
                                // after a successful parse.
                                txt_msg.setVisibility((inx_keys.size() == 0) ? View.VISIBLE : View.INVISIBLE);
                                list_view_inx.setVisibility(View.VISIBLE);

                                txt_network.setVisibility(View.GONE);

                                // Rebinding the adapter redraws the list and puts it back at the
                                // top; the append path uses notifyDataSetChanged instead, so the
                                // scroll position is kept there.
                                list_view_inx.setAdapter(adapter);

                                if (m_OnRefresh != null)
                                    m_OnRefresh.OnRefresh();
                                //如果從通知過來，自動開啟詳細資料
                                if(IndexActivity.SEQ.toString().length()==13){
                                    Intent intent = new Intent();
                                    intent.setClass(Main.tmpavity, Car_Dtl_Activity.class);
                                    IndexActivity.SEQ = "";
                                    startActivityForResult(intent, 1111);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                txt_msg.setVisibility(View.INVISIBLE);
                                txt_network.setVisibility((inx_keys.size() == 0) ? View.VISIBLE : View.GONE);
                                list_view_inx.setVisibility((inx_keys.size() == 0) ? View.INVISIBLE : View.VISIBLE);

                                if (m_OnRefresh != null)
                                    m_OnRefresh.OnRefresh();
                                list_view_inx.setAdapter(adapter);
                                Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                }
            });
            // A failed request leaves the offset alone and applies the same visibility rule as a
            // parse error.
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(final String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txt_msg.setVisibility(View.INVISIBLE);
                            txt_network.setVisibility((inx_keys.size() == 0) ? View.VISIBLE : View.GONE);
                            list_view_inx.setVisibility((inx_keys.size() == 0) ? View.INVISIBLE : View.VISIBLE);

                            if (m_OnRefresh != null)
                                m_OnRefresh.OnRefresh();
                            Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            });
        }
    };


    /**
     * Appends the next page at offset mListPage with Main.mDF_ListPage rows. It has no
     * reply-staleness check, so rows go into whichever collections are current when the reply is
     * handled.
     */
    public Runnable CAR_INX_ALL_QRY_DOWN = new Runnable() {
        @Override
        public void run() {

            String m_TYP_M_NO = Main.TYP_M_KEY.get(ed_type_m.getSelectedItemPosition()).get("M_NO").toString();
            String m_TYP_D_NO = Main.TYP_D_KEY.get(ed_type_m.getSelectedItemPosition()).get(ed_type_d.getSelectedItemPosition()).get("D_NO").toString();

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID", "CAR_INX_ALL_QRY01"));

            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ1", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ2", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ3", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ4", UserData.getMB_SEQ().toString());
                I_Json.put("sPOST_TYP1", "0");
                I_Json.put("sPOST_TYP2", "0");
                I_Json.put("sPOST_TYP3", "0");
                I_Json.put("sTYP_M1", m_TYP_M_NO);
                I_Json.put("sTYP_M2", m_TYP_M_NO);
                I_Json.put("sTYP_M3", m_TYP_M_NO);
                I_Json.put("sTYP_D1", m_TYP_D_NO);
                I_Json.put("sTYP_D2", m_TYP_D_NO);
                I_Json.put("sTYP_D3", m_TYP_D_NO);

                // The offset is whatever the last reload or append left, so pages follow on from
                // rows already shown.
                I_Json.put("iPage", mListPage);
                I_Json.put("iRowsPerPage", Main.mDF_ListPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {

                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();

                            try {
                                datajson = new JSONObject(data.toString());
                                if (!datajson.getString("data").toString().equals("[]")) {
                                    jsonary = new JSONArray(datajson.getString("data").toString());

                                    for (int i = 0; i < jsonary.length(); i++) {
                                        datajson = new JSONObject(jsonary.get(i).toString());

                                        HashMap<String, String> indata = new HashMap<String, String>();

                                        indata.put("CAR_DT", datajson.get("CAR_DT").toString());
                                        indata.put("CAR_NO", datajson.get("CAR_NO").toString());
                                        indata.put("CAR_SEQ", datajson.get("CAR_SEQ").toString());
                                        indata.put("POST_TYP", datajson.get("POST_TYP").toString());
                                        indata.put("TIT", datajson.get("TIT").toString());
                                        indata.put("TYP_M", datajson.get("TYP_M").toString());
                                        indata.put("TYP_D", datajson.get("TYP_D").toString());
                                        indata.put("TYP_M_NAM", datajson.get("TYP_M_NAM").toString());
                                        indata.put("TYP_D_NAM", datajson.get("TYP_D_NAM").toString());
                                        indata.put("LOC", datajson.get("LOC").toString());
                                        indata.put("YEAR", datajson.get("YEAR").toString());
                                        indata.put("MIL", datajson.get("MIL").toString());
                                        indata.put("COL1", datajson.get("COL1").toString());
                                        indata.put("COL2", datajson.get("COL2").toString());
                                        indata.put("PRICE", datajson.get("PRICE").toString());
                                        indata.put("CCT", datajson.get("CCT").toString());
                                        indata.put("CRE_MB", datajson.get("CRE_MB").toString());
                                        indata.put("CRE_DT", datajson.get("CRE_DT").toString());
                                        indata.put("NAME", datajson.get("NAME").toString());
                                        indata.put("ICON_SRC", datajson.get("ICON_SRC").toString());
                                        indata.put("SHOW_TAG", datajson.get("SHOW_TAG").toString());

                                        indata.put("mLIKE",datajson.get("mLIKE").toString());
                                        indata.put("mCUT",datajson.get("mCUT").toString());
                                        indata.put("MBSG_NAME",datajson.get("MBSG_NAME").toString());
                                        indata.put("MSG_CUT",datajson.get("MSG_CUT").toString());

                                        indata.put("IMG_CUT",datajson.get("IMG_CUT").toString());
                                        indata.put("IMG_UIDS",datajson.get("IMG_UIDS").toString());
                                        ArrayList<String> mURLitems = new ArrayList<String>();//取得所有圖片
                                        ArrayList<ItemImage> mPathitems = new ArrayList<ItemImage>();//取得所有圖片

                                        int currentOffset=0;
                                        if(!datajson.get("IMG_UIDS").toString().equals("null")) {
                                            String[] UIDS = datajson.get("IMG_UIDS").toString().split(",");
                                            for (int x = 0; x < UIDS.length; x++) {
                                                JSONObject I_JsonIMG = new JSONObject();
                                                try {
                                                    I_JsonIMG.put("seq", datajson.get("CAR_SEQ").toString());
                                                    I_JsonIMG.put("id", UIDS[x]);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                String mP = "I_Json=" + I_JsonIMG.toString();
                                                String imgstr = Main.webServerHost + "service/appcall/MBL_CAR_IMG.php?" + mP;


                                                mURLitems.add(imgstr);//取得所有圖片

                                                if (x < Main.display_img_max) {
                                                    ItemImage image = new ItemImage(i + 1, imgstr, imgstr);
                                                    //只有一張圖片
                                                    if (UIDS.length == 1) {
                                                        //全螢幕顯示
                                                        image.setColumnSpan(2);
                                                        //倍數
                                                        image.setRowSpan(2);
                                                    } else {
                                                        image.setColumnSpan(1);
                                                        //子軸
                                                        if (UIDS.length > 2) {
                                                            //倍數
                                                            image.setRowSpan((x == 0) ? 2 : 1);
                                                        }
                                                    }
                                                    image.setPosition(currentOffset + i);

                                                    mPathitems.add(image);
                                                }
                                            }
                                        }
                                        // Appended rows use the same "CAR_DT,CAR_NO" key scheme. A
                                        // key already present from an earlier page overwrites its
                                        // maps and is listed once more.
                                        inx_image_url.put(datajson.get("CAR_DT").toString()+","+datajson.get("CAR_NO").toString(), mURLitems);
                                        inx_images.put(datajson.get("CAR_DT").toString()+","+datajson.get("CAR_NO").toString(), mPathitems);
                                        inx_datas.put(datajson.get("CAR_DT").toString()+","+datajson.get("CAR_NO").toString(), indata);
                                        inx_keys.add(datajson.get("CAR_DT").toString()+","+datajson.get("CAR_NO").toString());

                                    }

                                    // The offset moves only when the page had rows, so an empty
                                    // page lets the next scroll ask for the same offset again.
                                    mListPage +=Main.mDF_ListPage;
                                    adapter.notifyDataSetChanged();
                                }
                                // The listener is called even when the page was empty, so whoever
                                // listens can stop the busy indicator.
                                if (m_OnRefresh != null)
                                    m_OnRefresh.OnRefresh();
                            } catch (JSONException e) {
                                e.printStackTrace();

                                if (m_OnRefresh != null)
                                    m_OnRefresh.OnRefresh();
                                adapter.notifyDataSetChanged();
                                Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            // On failure nothing is added and the offset is unchanged, so the next scroll to the
            // end retries the same page.
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(final String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (m_OnRefresh != null)
                                m_OnRefresh.OnRefresh();
                            Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };

    /**
     * Grid of bitmaps from an ImageItem list, one cell per entry.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<ImageItem> tempSelectBitmap;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }


        /**
         * Keeps a reference to the caller's list, so later changes to it appear after
         * notifyDataSetChanged.
         */
        public GridAdapter(Context context, ArrayList<ImageItem> SelectBitmap) {

            inflater = LayoutInflater.from(context);
            this.tempSelectBitmap = SelectBitmap;

        }


        /**
         * Redraws the grid from the current contents of the list.
         */
        public void update() {

            Message message = new Message();
            message.what = 1;

            this.notifyDataSetChanged();
        }

        public int getCount() {
            return tempSelectBitmap.size();
        }

        public Object getItem(int arg0) {

            return null;
        }

        public long getItemId(int arg0) {

            return 0;
        }

        /**
         * -1 means no cell is selected; the value is only stored and returned here.
         */
        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Reuses a recycled cell's holder through its tag. A position beyond the list leaves the
         * cell's old image in place instead of throwing.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (tempSelectBitmap != null && tempSelectBitmap.size() > position)
                holder.image.setImageBitmap(tempSelectBitmap.get(position)
                        .getBitmap());
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

    }


    //留言列表
    public class MSGAdapter extends BaseAdapter {
        private LayoutInflater myInflater;
        private Struct[] mStruct;

        public MSGAdapter(Context c) {
            myInflater = LayoutInflater.from(c);
        }

        public MSGAdapter(Context context, Struct[] struct) {
            myInflater = LayoutInflater.from(context);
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

        /**
         * Reuses recycled rows through ViewHolder_MSG tags. Each bind sets the avatar visibility,
         * tag and click listener again, so a recycled row never keeps another comment's avatar or
         * position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder_MSG holder;
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.listview_inx_msg, null);
                holder = new ViewHolder_MSG();
                holder.bz_img = (BezelImageView) convertView.findViewById(R.id.bz_img);
                holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txt_crt_time = (TextView) convertView.findViewById(R.id.txt_crt_time);
                holder.txt_cct = (TextView) convertView.findViewById(R.id.txt_cct);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder_MSG) convertView.getTag();
            }

            // With no icon URL the avatar is hidden; a row with one shows it again.
            if(!getItem(position).ICON_SRC.toString().equals("")) {
                holder.bz_img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(getItem(position).ICON_SRC, holder.bz_img);
            }
            else {
                holder.bz_img.setVisibility(View.GONE);
            }
            // The tag carries the comment index, so the click resolves the commenter from this
            // adapter's array. It sets Main.PPL_DT_MB_SEQ before opening PPL_DT_Activity with
            // request code 5555.
            holder.bz_img.setTag(position);
            holder.bz_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mSEQ = Integer.valueOf(v.getTag().toString());
                    Main.PPL_DT_MB_SEQ =getItem(mSEQ).MB_SEQ;
                    Intent intent = new Intent();
                    intent.setClass(Main.tmpavity,PPL_DT_Activity.class);

                    startActivityForResult(intent,5555);
                }
            });

            holder.txt_name.setText(getItem(position).NAME);

            holder.txt_cct.setText(getItem(position).CCT);
            holder.txt_crt_time.setText(getItem(position).S_DT);
            return convertView;
        }

    }

    //設定元件與元件變數
    public static class ViewHolder {
        public CardView view_card;

        public BezelImageView bz_img ;
        public TextView txt_name ;
        public TextView txt_crt_time ;
        public TextView txt_loc ;
        public ImageView mSTag;

        public TextView txt_tit ;
        public TextView txt_typ ;
        public TextView txt_text ;
        public TextView lb_cct ;
        public TextView txt_cct ;
        public TextView btn_car_ppl ;
        public ImageButton btn_car ;
        public ImageButton btn_msg ;
        public ImageButton btn_share;
        public ImageButton btn_moer;

        public TextView txt_msg_event ;
        public NoScrollListView list_view_inx_msg;
        public AsymmetricRecyclerView recyclerView;
    }

    public static class ViewHolder_MSG {
        public BezelImageView bz_img ;
        public TextView txt_name ;
        public TextView txt_crt_time ;
        public TextView txt_cct ;

    }

    /**
     * Reads the static collections each time it is asked, so after a reload replaces them, the
     * next getView or getCount sees the new rows.
     */
    public class INXAdapter extends BaseAdapter {
        private LayoutInflater myInflater;

        public INXAdapter(Context c) {
            myInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return inx_keys.size();
        }

        /**
         * Returns the row's "CAR_DT,CAR_NO" key, not its field map.
         */
        public Object getItem(int position) {
            return inx_keys.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // The field map is fetched by the row's key before binding; every listed key has a
            // map, as the parse loops guarantee.
            HashMap<String, String> mdata = inx_datas.get(inx_keys.get(position).toString());

            ViewHolder holder;
            // The image grid is set up only when a row view is first inflated: 2 columns, 2 dp
            // spacing and one spacing decoration. Recycled rows keep this setup, so the decoration
            // is not added twice.
            if (convertView == null) {

                convertView = myInflater.inflate(R.layout.listview_inx, null);
                holder = new ViewHolder();

                holder.view_card = (CardView) convertView.findViewById(R.id.view_card);
                holder.bz_img = (BezelImageView) convertView.findViewById(R.id.bz_img);
                holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txt_crt_time = (TextView) convertView.findViewById(R.id.txt_crt_time);
                holder.txt_loc = (TextView) convertView.findViewById(R.id.txt_loc);
                holder.mSTag = (ImageView) convertView.findViewById(R.id.mSTag);


                holder.txt_tit = (TextView) convertView.findViewById(R.id.txt_tit);
                holder.txt_typ = (TextView) convertView.findViewById(R.id.txt_typ);
                holder.txt_text = (TextView) convertView.findViewById(R.id.txt_text);
                holder.lb_cct = (TextView) convertView.findViewById(R.id.lb_cct);
                holder.txt_cct = (TextView) convertView.findViewById(R.id.txt_cct);
                holder.btn_car_ppl = (TextView) convertView.findViewById(R.id.btn_car_ppl);
                holder.btn_car = (ImageButton) convertView.findViewById(R.id.btn_car);
                holder.btn_msg = (ImageButton) convertView.findViewById(R.id.btn_msg);
                holder.btn_share = (ImageButton) convertView.findViewById(R.id.btn_share);
                holder.btn_moer = (ImageButton) convertView.findViewById(R.id.btn_moer);

                holder.txt_msg_event = (TextView) convertView.findViewById(R.id.txt_msg_event);
                holder.list_view_inx_msg = (NoScrollListView) convertView.findViewById(R.id.list_view_inx_msg);

                //新增圖片顯示元件
                holder.recyclerView = (AsymmetricRecyclerView) convertView.findViewById(R.id.recyclerView);
                holder.recyclerView.setRequestedColumnCount(2);
                holder.recyclerView.setRequestedHorizontalSpacing(Utils.dpToPx(Main.tmpavity.getApplicationContext(), 2f));
                holder.recyclerView.setDebugging(false);
                holder.recyclerView.addItemDecoration(new SpacesItemDecoration(Main.tmpavity.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.recycler_padding)));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if(inx_keys.contains(inx_keys.get(position)))
                if(inx_datas.containsKey(inx_keys.get(position))) {

                    // A fresh ChildAdapter is built on every bind from the row's tiles, the
                    // display cap, the IMG_CUT count and the full URL list. IMG_CUT must be an
                    // integer string, or Integer.valueOf throws NumberFormatException.
                    if(!mdata.get("IMG_CUT").toString().equals("0")) {
                        holder.recyclerView.setVisibility(View.VISIBLE);
                        ArrayList<ItemImage> mimages = inx_images.get(inx_keys.get(position).toString());
                        ArrayList<String> mimage_url = inx_image_url.get(inx_keys.get(position).toString());
                        ChildAdapter adapter_img = new ChildAdapter(mimages, Main.display_img_max, Integer.valueOf(mdata.get("IMG_CUT").toString()), mimage_url);
                        holder.recyclerView.setAdapter(new AsymmetricRecyclerViewAdapter<ItemImage>(Main.tmpavity.getApplicationContext(), holder.recyclerView, adapter_img));
                    }
                    else {
                        holder.recyclerView.setVisibility(View.GONE);
                    }

                    // The literal is written first in the SEX comparison, so a row map with no SEX
                    // entry gives false instead of throwing and falls to the last drawable.
                    if(!mdata.get("ICON_SRC").toString().equals("")) {
                        ImageLoader.getInstance().displayImage(mdata.get("ICON_SRC").toString(), holder.bz_img);
                    }
                    else if("0".equals(mdata.get("SEX"))) {
                        holder.bz_img.setImageResource(R.drawable.sex_0);
                    }
                    else {
                        holder.bz_img.setImageResource(R.drawable.sex_1);
                    }
                    // Row position as text, put on several row views so their click listeners can
                    // find the row again without capturing the holder.
                    String mbtnTag = String.valueOf(position);
                    holder.bz_img.setTag(mbtnTag.toString());
                    holder.bz_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int mSEQ = Integer.valueOf(v.getTag().toString());
                            Main.PPL_DT_MB_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CRE_MB").toString();

                            Intent intent = new Intent();
                            intent.setClass(Main.tmpavity,PPL_DT_Activity.class);

                            startActivityForResult(intent,5555);
                        }
                    });

                    holder.txt_name.setText(mdata.get("NAME").toString());

                    // SHOW_TAG "0", "1" and "2" each pick their own icon; any other value,
                    // including "null", gets the group icon.
                    String mSWTAG = mdata.get("SHOW_TAG").toString();
                    if(mSWTAG.toString().equals("0"))
                        holder.mSTag.setImageResource(R.drawable.public_icon);
                    else if(mSWTAG.toString().equals("1"))
                        holder.mSTag.setImageResource(R.drawable.friend_icon);
                    else if(mSWTAG.toString().equals("2"))
                        holder.mSTag.setImageResource(R.drawable.lock_icon);
                    else
                        holder.mSTag.setImageResource(R.drawable.group_icon_inx);

                    holder.txt_crt_time.setText(mdata.get("CRE_DT").toString());
                    holder.txt_loc.setText(mdata.get("LOC").toString());
                    holder.txt_tit.setText(mdata.get("TIT").toString());
                    String mPPL_CUT = mdata.get("mCUT").toString();
                    String mText = "";
                    {
                        // The category line always comes first, so each later line is prefixed
                        // with a newline. For POST_TYP "0" with YEAR filled and MIL empty, the
                        // text has two lines: category and year.
                        mText += ((mText.equals("")) ? "" : "\n") + "．車型：" + mdata.get("TYP_M_NAM").toString() + " - " + mdata.get("TYP_D_NAM").toString();
                        // POST_TYP "0" lists year, mileage, both colours and a budget; "1" lists
                        // year, mileage and a price; any other value lists only COL1, as a grade.
                        // Each branch also sets its own label for the description text.
                        if (mdata.get("POST_TYP").toString().equals("0")) {
                            if (!mdata.get("YEAR").toString().equals(""))
                                mText += ((mText.equals("")) ? "" : "\n") + "．年份：" + mdata.get("YEAR").toString();
                            if (!mdata.get("MIL").toString().equals(""))
                                mText += ((mText.equals("")) ? "" : "\n") + "．公里數：" + mdata.get("MIL").toString();

                            if (!mdata.get("COL1").toString().equals(""))
                                mText += ((mText.equals("")) ? "" : "\n") + "．外觀顏色：" + mdata.get("COL1").toString();
                            if (!mdata.get("COL2").toString().equals(""))
                                mText += ((mText.equals("")) ? "" : "\n") + "．內裝顏色：" + mdata.get("COL2").toString();
                            if (!mdata.get("PRICE").toString().equals(""))
                                mText += ((mText.equals("")) ? "" : "\n") + "．預算：" + mdata.get("PRICE").toString();
                            holder.lb_cct.setText("．特別需求：");
                        }
                        else if (mdata.get("POST_TYP").toString().equals("1")) {
                            if (!mdata.get("YEAR").toString().equals(""))
                                mText += ((mText.equals("")) ? "" : "\n") + "．年份：" + mdata.get("YEAR").toString();
                            if (!mdata.get("MIL").toString().equals(""))
                                mText += ((mText.equals("")) ? "" : "\n") + "．公里數：" + mdata.get("MIL").toString();

                            if (!mdata.get("PRICE").toString().equals(""))
                                mText += ((mText.equals("")) ? "" : "\n") + "．售價：" + mdata.get("PRICE").toString();

                            holder.lb_cct.setText("．車況介紹：");
                        }
                        else {
                            if (!mdata.get("COL1").toString().equals(""))
                                mText += ((mText.equals("")) ? "" : "\n") + "．等級：" + mdata.get("COL1").toString();

                            holder.lb_cct.setText("．標配內容：");
                        }
                    }
                    holder.txt_text.setText(mText);
                    // 有描述才顯示，否則就讓他消失吧~~
                    holder.lb_cct.setVisibility(!mdata.get("CCT").toString().equals("") ? View.VISIBLE : View.GONE);
                    holder.txt_cct.setVisibility(!mdata.get("CCT").toString().equals("") ? View.VISIBLE : View.GONE);
                    holder.txt_cct.setText(mdata.get("CCT").toString());

                    holder.btn_car_ppl.setTag(mbtnTag.toString());

                    // mCUT is the like count and must be an integer string. The name shown is "你"
                    // when the current user's like is recorded, otherwise MBSG_NAME; counts above
                    // one add the remaining number. For example, mCUT "3" with the user's like
                    // gives "你  和  其他2人  都說推！".
                    if (Integer.valueOf(mPPL_CUT.toString()) > 0) {
                        if (!mdata.get("mLIKE").toString().equals("null")) {
                            holder.btn_car_ppl.setText("你");
                        }
                        else {
                            holder.btn_car_ppl.setText(mdata.get("MBSG_NAME").toString());
                        }
                        if (!mPPL_CUT.toString().equals("1")) {
                            holder.btn_car_ppl.setText(holder.btn_car_ppl.getText() + "  和  其他" + String.valueOf(Integer.valueOf(mPPL_CUT.toString()) - 1) + "人  都說推！");
                        }
                    }

                    // Copies the row's identifiers into Main.INX_* before opening Car_PPL_Activity
                    // with request code 1111.
                    holder.btn_car_ppl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int mSEQ = Integer.valueOf(v.getTag().toString());
                            Main.INX_CAR_DT = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_DT").toString();
                            Main.INX_CAR_NO = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_NO").toString();
                            Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();
                            Main.INX_MB_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CRE_MB").toString();

                            Intent intent = new Intent();
                            intent.setClass(Main.tmpavity, Car_PPL_Activity.class);
                            startActivityForResult(intent, 1111);
                        }
                    });

                    // Hidden when no one has liked the post. A count of "0" skips the text branch
                    // above, so the view may keep older text while hidden.
                    holder.btn_car_ppl.setVisibility((mPPL_CUT.equals("0")) ? View.GONE : View.VISIBLE);


                    // mLIKE holds "null" when the current user has not liked the row; any other
                    // value draws the pressed car icon.
                    if (!mdata.get("mLIKE").toString().equals("null")) {
                        holder.btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car_down));
                    }
                    else {
                        holder.btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car));
                    }


                    //設定給lick按下後，取得對應資料

                    holder.txt_text.setTag(holder.btn_car_ppl);
                    holder.btn_car.setTag(holder.txt_text);
                    holder.btn_car.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Taps are ignored while a like request is pending; mLIKE is cleared
                            // only by the like callbacks.
                            if (mLIKE.equals("")) {
                                view.startAnimation(scale);
                                //holder.btn_car
                                m_btn_car = (ImageButton) view;
                                //holder.txt_text
                                m_txt_text = (TextView) m_btn_car.getTag();
                                //holder.btn_car_ppl
                                m_btn_car_ppl = (TextView) m_txt_text.getTag();
                                mLIKE_INX = Integer.valueOf(m_btn_car_ppl.getTag().toString());


                                Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_SEQ").toString();

                                // sDEL_TAG is sent as "0" to add a like when the row has none
                                // recorded, and as "1" to remove it otherwise.
                                if(inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("mLIKE").toString().equals("null")) {
                                    mLIKE = "0";
                                    Handler hl_timeout = new Handler();
                                    hl_timeout.postDelayed(MBL_CAR_LIKE, 0);
                                }
                                else {
                                    mLIKE = "1";
                                    Handler hl_timeout = new Handler();
                                    hl_timeout.postDelayed(MBL_CAR_LIKE, 0);
                                }
                            }
                        }
                    });

                    holder.btn_share.setTag(mbtnTag.toString());

                    // Shares a link to SHOW_CAR_SHARE.php with the row's CAR_SEQ, using the title
                    // and description as content. The Facebook share dialog is shown only when the
                    // platform reports it can show link content.
                    holder.btn_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ImageButton)v).startAnimation(scale);
                            String mSEQ = v.getTag().toString();

                            int Pos = Integer.valueOf(mSEQ.toString());

                            Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(Pos).toString()).get("CAR_SEQ").toString();

                            String mTIT = inx_datas.get(inx_keys.get(Pos).toString()).get("TIT").toString();
                            String mCCT= inx_datas.get(inx_keys.get(Pos).toString()).get("CCT").toString();
                            /* handle the shereing event here */
                            CallbackManager.Factory.create();

                            new ShareDialog(Main.tmpavity);

                            ShareLinkContent.Builder shareLinkContentBuilder = new ShareLinkContent.Builder();
                            shareLinkContentBuilder.setContentTitle(mTIT.toString());
                            shareLinkContentBuilder.setContentDescription(mCCT.toString());
                            shareLinkContentBuilder.setContentUrl(Uri.parse(Main.webServerHost+"service/appcall/SHOW_CAR_SHARE.php?SEQ=" + Main.INX_CAR_SEQ)
                            );
                            ShareLinkContent shareLinkContent = shareLinkContentBuilder.build();

                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                ShareDialog.show(Main.tmpavity, shareLinkContent);
                            }

                        }
                    });

                    holder.btn_moer.setTag(mbtnTag.toString());

                    // Copies the row's identifiers into Main.INX_* before opening Car_Dtl_Activity
                    // with request code 1111.
                    holder.btn_moer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ImageButton)v).startAnimation(scale);

                            int mSEQ = Integer.valueOf(v.getTag().toString());

                            Main.INX_CAR_DT = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_DT").toString();
                            Main.INX_CAR_NO = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_NO").toString();
                            Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();
                            Main.INX_MB_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CRE_MB").toString();

                            Intent intent = new Intent();
                            intent.setClass(Main.tmpavity, Car_Dtl_Activity.class);

                            startActivityForResult(intent, 1111);
                        }
                    });

                    // MSG_CUT values "", "0" and "null" all mean no comments, so the toggle is
                    // hidden. Otherwise it shows the count.
                    if(mdata.get("MSG_CUT").toString().equals("") || mdata.get("MSG_CUT").toString().equals("0") || mdata.get("MSG_CUT").toString().equals("null")) {
                        holder.txt_msg_event.setVisibility(View.GONE);
                    }
                    else {
                        holder.txt_msg_event.setText("觀看更多(還有"+  mdata.get("MSG_CUT").toString() + "個留言)");
                        holder.txt_msg_event.setVisibility(View.VISIBLE);
                    }

                    // Every bind collapses the comment list, so a recycled row never shows another
                    // row's comments. The toggle text is reset above to match.
                    holder.list_view_inx_msg.setVisibility(View.GONE);
                    holder.txt_msg_event.setTag(holder.list_view_inx_msg);
                    holder.txt_msg_event.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The comment list's tag holds the row position, set during the bind
                            // before any click can happen.
                            mlist_view_inx_msg = (NoScrollListView) v.getTag();

                            int mSEQ = Integer.valueOf(mlist_view_inx_msg.getTag().toString());

                            // The toggle's current text is its state. The hide label means the
                            // list is open, so a click collapses it and restores the count label;
                            // any other text makes the click fetch comments into this row's list.
                            if (((TextView) v).getText().toString().equals("隱藏留言")){

                                final HashMap<String, String> mdata = inx_datas.get(inx_keys.get(mSEQ).toString());
                                ((TextView) v).setText("觀看更多(還有"+ mdata.get("MSG_CUT").toString() + "個留言)");
                                mlist_view_inx_msg.setVisibility(View.GONE);
                            }
                            else {
                                isMSOP = false;
                                ((TextView) v).setText("隱藏留言");

                                // CAR_INX_MSG_QRY reads the post to query from Main.INX_CAR_SEQ,
                                // so it is set before the runnable is posted.
                                Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();

                                Handler mHandler = new Handler();
                                mHandler.postDelayed(CAR_INX_MSG_QRY, 0);

                            }
                        }

                    });

                    holder.list_view_inx_msg.setTag(mbtnTag.toString());

                    holder.txt_msg_event.setTag(holder.list_view_inx_msg);

                    holder.btn_msg.setTag(holder.txt_msg_event);
                    // Follows the tag chain from the message button to the toggle text, then to
                    // the comment list, then to the row position. It saves the toggle and the list
                    // in static fields, because MBL_CAR_MSG and CAR_INX_MSG_QRY update them later.
                    holder.btn_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            ((ImageButton)v).startAnimation(scale);
                            mtxt_msg_event = (TextView) v.getTag();
                            mlist_view_inx_msg = (NoScrollListView) mtxt_msg_event.getTag();

                            mLIKE_INX = Integer.valueOf(mlist_view_inx_msg.getTag().toString());

                            Main.INX_CAR_DT = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_DT").toString();
                            Main.INX_CAR_NO = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_NO").toString();
                            Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_SEQ").toString();
                            Main.INX_MB_SEQ = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CRE_MB").toString();

                            LayoutInflater inflater = LayoutInflater.from(Main.tmpavity);
                            final View item = inflater.inflate(R.layout.ent_car_msg, null);

                            EditText editText = (EditText) item.findViewById( R.id.ed_msg);
                            // Message text is limited to 250 characters.
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(250);
                            editText.setFilters(filterArray);


                            // Records whether this row's comments are open now, which decides
                            // after posting whether they are reloaded or only the count is
                            // refreshed.
                            isMSOP = mtxt_msg_event.getText().toString().equals("隱藏留言");
                            Button btn_send = (Button) item.findViewById( R.id.btn_send);
                            btn_send.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EditText editText = (EditText) item.findViewById( R.id.ed_msg);

                                    // Empty text just closes the dialog without sending anything.
                                    if(editText.getText().toString().length() >0) {
                                        mMSG = editText.getText().toString();
                                        dialog_msg.dismiss();

                                        Handler mHandler = new Handler();
                                        mHandler.postDelayed(MBL_CAR_MSG, 0);
                                    }
                                    else {
                                        dialog_msg.dismiss();
                                    }
                                }

                            });
                            // Stored in a static field so the send button's listener, created
                            // before the dialog exists, can dismiss it.
                            dialog_msg = new AlertDialog.Builder(Main.tmpavity).setView(item).show();
                        }
                    });

                }

            return convertView;
        }
    }


    /**
     * Adds or removes the current user's like on Main.INX_CAR_SEQ, as chosen by mLIKE. The reply's
     * CUT becomes the row's new like count. The row's stored like state and the saved views are
     * updated without rebinding the list.
     */
    public Runnable MBL_CAR_LIKE = new Runnable() {
        @Override
        public void run() {

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID",   UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
                I_Json.put("sCAR_SEQ", Main.INX_CAR_SEQ);
                I_Json.put("sDEL_TAG", mLIKE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 用來加密傳遞
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/MBL_CAR_LIKE.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data)
                {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        JSONObject datajson = new JSONObject();
                        JSONArray jsonary = new JSONArray();
                        try {
                            datajson = new JSONObject(data.toString());
                            if(!datajson.getString("data").toString().equals("[]")) {
                                jsonary = new JSONArray(datajson.getString("data").toString());
                                // Only a reply with exactly one row carries a count; any other
                                // shape sets the count to "0".
                                if(jsonary.length() == 1) {
                                    datajson = new JSONObject(jsonary.get(0).toString());
                                    // 推薦人數
                                    inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mCUT", datajson.get("CUT").toString());
                                }
                                else {
                                    inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mCUT", "0");
                                }
                            }
                            else {
                                inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mCUT", "0");
                            }

                            // After adding a like, the row's mLIKE is set to the user's member
                            // sequence, so later binds see a value other than "null" and draw the
                            // pressed icon. After a removal it goes back to "null".
                            if(mLIKE.toString().equals("0")) {
                                inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mLIKE", UserData.getMB_SEQ().toString());
                                m_btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car_down));
                            } else {
                                inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mLIKE", "null");
                                m_btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car));
                            }
                            HashMap<String, String> mdata = inx_datas.get(inx_keys.get(mLIKE_INX).toString());

                            String mTEXT = "標題 : " + mdata.get("TIT").toString();

                            //類別
                            if (!mdata.get("TYP_M_NAM").toString().equals("null"))
                                mTEXT += "\n類別 : " + (mdata.get("TYP_M_NAM").toString() + " - " + mdata.get("TYP_D_NAM").toString());
                            else
                                mTEXT+= "\n類別 : 無";
                            //推薦人數
                            String mPPL_CUT = mdata.get("mCUT").toString();
                            // Rebuilds the like text exactly as INXAdapter does, but on the saved
                            // like-count view, so it shows without a list refresh.
                            if (Integer.valueOf(mPPL_CUT.toString()) > 0) {
                                if (!mdata.get("mLIKE").toString().equals("null")) {
                                    m_btn_car_ppl.setText("你");
                                } else {
                                    m_btn_car_ppl.setText(mdata.get("MBSG_NAME").toString());
                                }
                                if (!mPPL_CUT.toString().equals("1")) {
                                    m_btn_car_ppl.setText(m_btn_car_ppl.getText() + "  和  其他" + String.valueOf(Integer.valueOf(mPPL_CUT.toString()) - 1) + "人  都說推！");
                                }
                            }
                            m_btn_car_ppl.setVisibility((mPPL_CUT.equals("0")) ? View.GONE : View.VISIBLE);
                            // Clearing mLIKE unlocks the like button for the next tap; the
                            // parse-error and failure paths do the same.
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
                        @Override
                        public void run() {
                            mLIKE = "";
                            // The failure toast is shown only when the message text is non-empty.
                            if(!Message.toString().equals(""))
                                Toast.makeText(Main.tmpavity, Message.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };

    /**
     * Posts mMSG as a comment on Main.INX_CAR_SEQ. The reply's CUT becomes the MSG_CUT of the row
     * at mLIKE_INX.
     */
    public Runnable MBL_CAR_MSG = new Runnable() {
        @Override
        public void run() {

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID",   UserData.getMacAddress().toString());
                I_Json.put("sCAR_SEQ", Main.INX_CAR_SEQ.toString());
                I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
                I_Json.put("sCCT", mMSG.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 用來加密傳遞
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/MBL_CAR_MSG.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data)
                {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();
                            try {
                                datajson = new JSONObject(data.toString());
                                if(!datajson.getString("data").toString().equals("[]")) {
                                    jsonary = new JSONArray(datajson.getString("data").toString());

                                    // Only a one-row reply updates MSG_CUT; other shapes leave the
                                    // stored count unchanged.
                                    if(jsonary.length() == 1) {
                                        datajson = new JSONObject(jsonary.get(0).toString());
                                        inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("MSG_CUT", datajson.get("CUT").toString());
                                    }
                                }
                                //開始直接搜尋
                                if(isMSOP) {
                                    isMSOP = false;
                                    mtxt_msg_event.setText("隱藏留言");
                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(CAR_INX_MSG_QRY, 0);
                                }
                                else {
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
                        @Override
                        public void run() {
                            Toast.makeText(Main.tmpavity, Message.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };


    //這是留言
    public Runnable CAR_INX_MSG_QRY = new Runnable() {
        @Override
        public void run() {

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID", "CAR_INX_MSG_QRY01"));

            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sCAR_SEQ", Main.INX_CAR_SEQ.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {

                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        JSONObject datajson = new JSONObject();
                        JSONArray jsonary = new JSONArray();

                        try {
                            // Starts empty, so a "[]" reply still installs an adapter with no rows
                            // and shows the list.
                            Struct[] array = {};

                            datajson = new JSONObject(data.toString());
                            if (!datajson.getString("data").toString().equals("[]")) {
                                jsonary = new JSONArray(datajson.getString("data").toString());
                                array = new Struct[jsonary.length()];

                                for (int i = 0; i < jsonary.length(); i++) {
                                    datajson = new JSONObject(jsonary.get(i).toString());

                                    // Each comment needs all five fields; a missing one throws
                                    // JSONException and the whole reply ends in the toast, leaving
                                    // the list unchanged.
                                    array[i] = new Struct(
                                            datajson.get("ICON_SRC").toString(),
                                            datajson.get("MB_SEQ").toString(),
                                            datajson.get("NAME").toString(),
                                            datajson.get("CCT").toString(),
                                            datajson.get("S_DT").toString()
                                    );
                                }
                            }
                            MSGAdapter adapter_d = new MSGAdapter(Main.tmpavity, array);
                            mlist_view_inx_msg.setAdapter(adapter_d);
                            mlist_view_inx_msg.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
                        }
                        }
                    });
                }
            });
            // A failed request shows only a toast; the list's visibility and the toggle text stay
            // as they were.
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(final String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };
}
