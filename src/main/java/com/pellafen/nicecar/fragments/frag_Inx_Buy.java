/*
 * Shows a paged feed of car posts filtered by a main-type and a sub-type spinner, and lets the
 * user like, comment on, share and open each post. CAR_INX_ALL_QRY_UP swaps in new static key and
 * data collections and loads the first page. CAR_INX_ALL_QRY_DOWN appends the next page when the
 * last row scrolls into view, and INXAdapter draws each row from those shared collections by
 * position. Row buttons carry the row position in view tags, copy the chosen post's identifiers
 * into static fields of Main or this class, then post a request runnable whose reply updates the
 * collections and the same views. Every server call goes through aes_http_post, and each reply is
 * handled on the UI thread through runOnUiThread.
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
import android.view.View.OnClickListener;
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

public class frag_Inx_Buy extends Fragment {
    /**
     * Bundle key for the position that newInstance puts in the fragment's arguments.
     */
    private static final String KEY_POSITION = "position";
    /**
     * One adapter shared by the list; reloads attach it to list_view_inx again instead of building
     * a new one, since it reads the static collections directly.
     */
    private static INXAdapter adapter;

    /**
     * Empty-state label, made visible only when a first-page load parses successfully and yields
     * no rows.
     */
    private static TextView txt_msg;
    /**
     * Retry label, shown after a failed first-page load that left the list empty; tapping it hides
     * it and reloads after 500 ms.
     */
    private static TextView txt_network;


    /**
     * Listener told when a feed load ends, on success, parse error or request failure, for both
     * first-page and append loads; while it is null nobody is told.
     */
    private static OnDataRefreshListener m_OnRefresh=null;


    /**
     * Feed list; its header row holds the avatar, the new-post card and both type spinners, and
     * the posts follow it.
     */
    public static ListView list_view_inx;
    /**
     * Row keys in display order, each built as CAR_DT, a comma, then CAR_NO; the adapter's count
     * and positions come from this list. A first-page reload replaces the list object, which is
     * how its reply recognises that it is out of date.
     */
    private static List<String> inx_keys = new ArrayList<>();
    /**
     * Post fields by row key, all stored as strings; a JSON null arrives as the text "null", which
     * several checks below compare against.
     */
    private static HashMap<String, HashMap<String, String>> inx_datas = new HashMap<>();
    /**
     * Preview-grid images per row key, at most Main.display_img_max for each post.
     */
    private static HashMap<String, ArrayList<ItemImage>> inx_images = new HashMap<>();
    /**
     * Every image URL per row key, including the images beyond the preview limit.
     */
    private static HashMap<String, ArrayList<String>> inx_image_url = new HashMap<>();

    private static AlertDialog LoadDialog = null;
    private Animation scale;
    private static String Title = "賣好車";
    /**
     * Main-type spinner; its position indexes Main.TYP_M, Main.TYP_D, Main.TYP_M_KEY and
     * Main.TYP_D_KEY.
     */
    public static Spinner ed_type_m;
    /**
     * Sub-type spinner; its position indexes the sub-list that Main.TYP_D and Main.TYP_D_KEY give
     * for the current main type.
     */
    public static Spinner ed_type_d;
    /**
     * Like-request state: "" while idle, "0" while a like is being added and "1" while it is being
     * removed. The like button ignores taps until a reply, parse error or failure sets it back to
     * "", so a second tap during a pending request does nothing.
     */
    private static String mLIKE = "";
    /**
     * Adapter position of the row from which the last like or comment was started; the replies of
     * MBL_CAR_LIKE and MBL_CAR_MSG update that row's data.
     */
    private static int mLIKE_INX = -1;
    /**
     * Views of the row whose like button was tapped last, reached through the tag chain that
     * getView sets; the MBL_CAR_LIKE reply redraws the icon and like line on these saved views
     * directly.
     */
    private static ImageButton m_btn_car = null;
    private static TextView m_txt_text = null;
    private static TextView m_btn_car_ppl = null;
    /**
     * Comment text taken from the dialog, read by MBL_CAR_MSG when it runs.
     */
    private static String mMSG = "";
    /**
     * Open comment dialog; its send button dismisses it in both the empty and the non-empty case.
     */
    public static AlertDialog dialog_msg = null;
    /**
     * Whether the tapped row's comment list was open when the comment dialog appeared; if so, the
     * MBL_CAR_MSG reply reloads that list instead of redrawing the feed.
     */
    public static boolean isMSOP = false;
    /**
     * Row offset for the next page request, set back to 0 by a first-page load and raised by the
     * number of rows asked for. For example, with a first-page size of 10 and a later page size of
     * 5, requests go out with 0, then 10, then 15.
     */
    public static int mListPage = 0;
    public static CardView cardview_tit;
    /**
     * Comment toggle label and comment list of the row acted on last; CAR_INX_MSG_QRY fills
     * whichever list this field holds when its reply arrives.
     */
    public static TextView mtxt_msg_event;
    public static NoScrollListView mlist_view_inx_msg;

    /**
     * Stores the position in the arguments Bundle, the form in which a Fragment keeps its
     * construction data when the system recreates it.
     */
    public static frag_Inx_Buy newInstance(int position) {
        frag_Inx_Buy frag = new frag_Inx_Buy();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        frag.setArguments(args);
        return frag;
    }


    /**
     * Static, so one listener serves every instance of this fragment and a later call replaces the
     * earlier listener.
     */
    public static void setOnRefresh(OnDataRefreshListener listener) {
        m_OnRefresh = listener;
    }

    public static String getTitle() {
        return Title;
    }

    /**
     * Inflates the feed layout, builds the header with its spinners and avatar, replaces the
     * static row collections, wires scroll paging and starts the first load. The load is posted
     * through a Handler on the UI thread, so it runs only after this method has returned the view.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.frag_inx_all, null);
        // Publishes the root layout through Main.view for other code to reach.
        Main.view = (RelativeLayout) result.findViewById(R.id.mRelativeLayout);

        getArguments().getInt(KEY_POSITION, -1);
        // Scale animation played on the like, share, detail and comment buttons when they are
        // tapped.
        scale = AnimationUtils.loadAnimation(Main.tmpavity, R.anim.gps_button_animation);
        txt_msg = (TextView) result.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.INVISIBLE);

        txt_network = (TextView) result.findViewById(R.id.txt_network);
        txt_network.setVisibility(View.INVISIBLE);
        txt_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the retry label is showing; hiding it at once means a second tap
                // during the 500 ms wait finds it gone and starts no second reload.
                if (txt_network.getVisibility() == View.VISIBLE) {
                    txt_network.setVisibility(View.GONE);
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows IndexActivity's refreshing indicator for the duration of the
                            // reload.
                            IndexActivity.onRefreshingStateChanged(true);
                        }
                    });
                    Handler hl_timeout = new Handler();
                    // Runs the first-page load after 500 ms, which resets the offset and the row
                    // collections again.
                    hl_timeout.postDelayed(CAR_INX_ALL_QRY_UP, 500);
                }
            }
        });

        list_view_inx = (ListView) result.findViewById(R.id.list_view_inx);
        // The adapter reads the static collections by name, so replacing them below needs no new
        // adapter.
        adapter = new INXAdapter(Main.tmpavity);
        // New collections for this view; a first-page reply still pending from before compares its
        // own key list with this one and is dropped.
        inx_keys = new ArrayList<>();
        inx_datas = new HashMap<String, HashMap<String, String>>();
        inx_images = new HashMap<String, ArrayList<ItemImage>>();
        inx_image_url = new HashMap<String, ArrayList<String>>();


        // Header view holding the avatar, the new-post card and the type spinners; it is added to
        // the list as its header further down.
        View tit_View = Main.tmpavity.getLayoutInflater().inflate(R.layout.inx_listview_tit, null);

        TextView txt_tit = (TextView) tit_View.findViewById(R.id.txt_tit);
        txt_tit.setText(Main.getString(R.string.def_buy_tit));

        cardview_tit=(CardView)tit_View.findViewById(R.id.cardview_tit);
        cardview_tit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets Main.POST_TYP to 1 for the new-post screen, then opens Car_Activity under
                // request code 8888.
                Main.POST_TYP = 1;
                Intent intent2 = new Intent(Main.tmpavity, Car_Activity.class);
                startActivityForResult(intent2, 8888);
            }
        });

        ed_type_m = (Spinner) tit_View.findViewById(R.id.ed_type_m);
        // Main-type adapter over Main.TYP_M whose collapsed view uses a pixel text size of
        // Main.SpinnerTextSize times Main.ScaleX, so the text scales with the screen.
        ArrayAdapter_type_m = new ArrayAdapter<String>(Main.tmpavity.getBaseContext(),
                android.R.layout.simple_spinner_item, Main.TYP_M) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, Main.SpinnerTextSize * Main.ScaleX);
                //设置文字大小
                return v;
            }
        };

        ArrayAdapter_type_m.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ed_type_m.setAdapter(ArrayAdapter_type_m);
        ed_type_m.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Rebuilds the sub-type spinner from the list Main.TYP_D holds for the new main type,
            // then reloads page one. Main.TYP_D must hold one sub-list per main-type entry or this
            // lookup throws.
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                IndexActivity.onRefreshingStateChanged(true);

                ArrayAdapter_type_d = new ArrayAdapter<String>(Main.tmpavity.getBaseContext(),
                        android.R.layout.simple_spinner_item, Main.TYP_D.get(ed_type_m.getSelectedItemPosition())) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, Main.SpinnerTextSize * Main.ScaleX);
                        //设置文字大小
                        return v;
                    }
                };

                ArrayAdapter_type_d.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Setting a new adapter moves the sub-type selection back to the first entry, so
                // the reload sends that entry's D_NO.
                ed_type_d.setAdapter(ArrayAdapter_type_d);

                Handler hl_timeout = new Handler();
                // A zero delay still defers the load until this callback has returned, so it reads
                // both spinners' updated positions.
                hl_timeout.postDelayed(CAR_INX_ALL_QRY_UP, 0);
            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // Sub-type adapter built from the sub-list of the main type selected at creation time; the
        // main-type listener replaces it on every main-type change.
        ed_type_d = (Spinner) tit_View.findViewById(R.id.ed_type_d);
        ArrayAdapter_type_d = new ArrayAdapter<String>(Main.tmpavity.getBaseContext(),
                android.R.layout.simple_spinner_item, Main.TYP_D.get(ed_type_m.getSelectedItemPosition())) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, Main.SpinnerTextSize * Main.ScaleX);
                //设置文字大小
                return v;
            }
        };

        ArrayAdapter_type_d.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ed_type_d.setAdapter(ArrayAdapter_type_d);
        ed_type_d.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Any sub-type choice shows the refreshing indicator and reloads page one with the new
            // D_NO.
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                IndexActivity.onRefreshingStateChanged(true);
                Handler hl_timeout = new Handler();
                hl_timeout.postDelayed(CAR_INX_ALL_QRY_UP, 0);
            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });


        // Add the title view as the header view
        list_view_inx.addHeaderView(tit_View);

        // Header avatar: the user's icon URL when it is non-empty, otherwise a drawable chosen by
        // sex code, where "0" picks sex_0 and any other value sex_1.
        BezelImageView bz_img = (BezelImageView) tit_View.findViewById(R.id.bz_img);

        if (!UserData.getICON_SRC().toString().equals("")) {
            ImageLoader.getInstance().displayImage(UserData.getICON_SRC().toString(), bz_img);
        } else {

            if (UserData.getSEX().toString().equals("0")) {
                bz_img.setImageResource(R.drawable.sex_0);
            } else {
                bz_img.setImageResource(R.drawable.sex_1);
            }
        }

        list_view_inx.setAdapter(adapter);
        list_view_inx.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        break;
                }
            }

            // Pages in more posts: when the last row is visible and no refresh is running, it
            // marks the refresh as running and posts the append load 500 ms later. Marking it
            // first makes later scroll events fail the isRefreshing test, so no further append is
            // queued while the refresh flag stays set.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (IndexActivity.mSwipeRefreshLayout != null && !IndexActivity.mSwipeRefreshLayout.isRefreshing()) {
                    if (Main.isLastItemVisible(list_view_inx)) {
                        IndexActivity.mSwipeRefreshLayout.setRefreshing(true);
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(CAR_INX_ALL_QRY_DOWN, 500);
                    }
                }

            }
        });


        // Create global configuration and initialize ImageLoader with this config
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();


        // Image loader setup whose default options keep loaded images in memory and on disk; feed,
        // header and comment avatars all go through ImageLoader.getInstance().
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Main.tmpavity)
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoader.getInstance().init(config);

        // Starts the first load the same way a retry does, but without the 500 ms delay.
        IndexActivity.onRefreshingStateChanged(true);
        Handler hl_timeout = new Handler();
        hl_timeout.postDelayed(CAR_INX_ALL_QRY_UP, 0);

        return result;
    }


    /**
     * View slots for one comment row, kept as the row view's tag by MSGAdapter.
     */
    public static class ViewHolder_MSG {
        public BezelImageView bz_img;
        public TextView txt_cct;
        public TextView txt_name, txt_crt_time;
    }

    /**
     * View slots for one feed row, kept as the row view's tag so a recycled view skips the
     * findViewById calls.
     */
    public static class ViewHolder {

        public BezelImageView bz_img;
        public TextView txt_name, txt_crt_time, txt_tit, txt_loc, txt_typ, txt_text, txt_cct, lb_cct, txt_msg_event, btn_car_ppl;
        public ImageButton btn_moer, btn_car, btn_msg, btn_share;
        public NoScrollListView list_view_inx_msg;
        public AsymmetricRecyclerView recyclerView;
        public CardView view_card;
        public ImageView mSTag;
    }


    /**
     * Adapters for the two type spinners; the sub-type adapter is replaced whenever the main type
     * changes.
     */
    ArrayAdapter<String> ArrayAdapter_type_m;
    ArrayAdapter<String> ArrayAdapter_type_d;

    /**
     * Feed adapter whose count and positions come from inx_keys and whose row fields come from
     * inx_datas under each key. Row buttons carry the row position, directly or through a chain of
     * view tags, so their click handlers can look the post up again.
     */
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
         * Fills one post card: image grid, avatar, visibility icon, summary text, like line and
         * the button handlers. Each handler looks the post up by position at click time, so it
         * sees counts changed after the row was drawn.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Looked up before the check below; a key with no entry in inx_datas gives null here,
            // and the row is then returned without being filled.
            HashMap<String, String> mdata = inx_datas.get(inx_keys.get(position).toString());

            // A recycled view already carries its holder; only a new view inflates listview_inx
            // and sets up the image grid once.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.listview_inx, null);
                holder = new ViewHolder();
                holder.view_card = (CardView) convertView.findViewById(R.id.view_card);
                holder.bz_img = (BezelImageView) convertView.findViewById(R.id.bz_img);
                holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txt_crt_time = (TextView) convertView.findViewById(R.id.txt_crt_time);
                holder.txt_loc = (TextView) convertView.findViewById(R.id.txt_loc);
                holder.mSTag=(ImageView) convertView.findViewById(R.id.mSTag);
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

                holder.recyclerView = (AsymmetricRecyclerView) convertView.findViewById(R.id.recyclerView);

                // Two-column grid with 2 dp spacing; the column and row spans set while parsing
                // decide how the preview images fill it.
                holder.recyclerView.setRequestedColumnCount(2);
                holder.recyclerView.setRequestedHorizontalSpacing(Utils.dpToPx(Main.tmpavity.getApplicationContext(), 2));
                holder.recyclerView.setDebugging(false);
                holder.recyclerView.addItemDecoration(new com.pellafen.tools.SpacesItemDecoration(Main.tmpavity.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.recycler_padding)));


                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row is filled only when its key has an entry in inx_datas.
            if (inx_keys.contains(inx_keys.get(position)) && inx_datas.containsKey(inx_keys.get(position))) {

                // An IMG_CUT of "0" hides the grid; any other value must parse as an integer,
                // because it is passed to ChildAdapter together with the preview images and the
                // full URL list.
                if (!mdata.get("IMG_CUT").toString().equals("0")) {
                    holder.recyclerView.setVisibility(View.VISIBLE);
                    ArrayList<ItemImage> mimages = inx_images.get(inx_keys.get(position).toString());
                    ArrayList<String> mimage_url = inx_image_url.get(inx_keys.get(position).toString());
                    ChildAdapter adapter_img = new ChildAdapter(mimages, Main.display_img_max, Integer.valueOf(mdata.get("IMG_CUT").toString()), mimage_url);
                    // A new adapter is set each time the row is drawn, because a recycled grid may
                    // still hold another post's images.
                    holder.recyclerView.setAdapter(new AsymmetricRecyclerViewAdapter<>(Main.tmpavity.getApplicationContext(), holder.recyclerView, adapter_img));
                } else {
                    holder.recyclerView.setVisibility(View.GONE);
                }

                // An empty ICON_SRC falls back to a drawable chosen by the SEX field, as the
                // header avatar does.
                if (!mdata.get("ICON_SRC").toString().equals("")) {
                    ImageLoader.getInstance().displayImage(mdata.get("ICON_SRC").toString(), holder.bz_img);
                } else {

                    if ("0".equals(mdata.get("SEX"))) {
                        holder.bz_img.setImageResource(R.drawable.sex_0);
                    } else {
                        holder.bz_img.setImageResource(R.drawable.sex_1);
                    }
                }

                // Row position as text; the avatar, like line, share, detail and comment-list
                // views carry it as their tag so the click handlers can find the post.
                String mbtnTag = String.valueOf(position);

                holder.bz_img.setTag(mbtnTag.toString());
                holder.bz_img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the poster's profile: CRE_MB goes into Main.PPL_DT_MB_SEQ before
                        // PPL_DT_Activity starts under request code 5555.
                        int mSEQ = Integer.valueOf(view.getTag().toString());
                        Main.PPL_DT_MB_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CRE_MB").toString();

                        Intent intent = new Intent(Main.tmpavity, PPL_DT_Activity.class);
                        startActivityForResult(intent, 5555);
                    }
                });

                holder.txt_name.setText(mdata.get("NAME").toString());

                // SHOW_TAG values "0", "1" and "2" pick the public, friend and lock icons; any
                // other value, including "null", picks the group icon.
                String mSWTAG=mdata.get("SHOW_TAG").toString();

                if(mSWTAG.toString().equals("0")){
                    holder.mSTag.setImageResource( R.drawable.public_icon);
                }
                else if(mSWTAG.toString().equals("1")){
                    holder.mSTag.setImageResource( R.drawable.friend_icon);
                }
                else if(mSWTAG.toString().equals("2")){
                    holder.mSTag.setImageResource( R.drawable.lock_icon);
                }else{
                    holder.mSTag.setImageResource( R.drawable.group_icon_inx);
                }
                holder.txt_crt_time.setText(mdata.get("CRE_DT").toString());
                holder.txt_loc.setText(mdata.get("LOC").toString());
                holder.txt_tit.setText(mdata.get("TIT").toString());

                // Like count as text; it must parse as an integer for the like line below.
                String mPPL_CUT = mdata.get("mCUT").toString();
                String mText = "";
                // Summary lines start with the car type; the prefix adds a newline only when text
                // is already there, so lines are joined with no leading break.
                mText += (mText.equals("") ? "" : "\n") + "．車型：" + mdata.get("TYP_M_NAM").toString() + " - " + mdata.get("TYP_D_NAM").toString();

                // POST_TYP picks the fields: "0" adds year, mileage, both colours and budget; "1"
                // adds year, mileage and sale price; any other value adds only COL1 as the grade.
                // Empty fields are skipped, and the heading above CCT also changes with the type.
                if (mdata.get("POST_TYP").toString().equals("0")) {

                    if (!mdata.get("YEAR").toString().equals("")) {
                        mText += (mText.equals("") ? "" : "\n") + "．年份：" + mdata.get("YEAR").toString();
                    }
                    if (!mdata.get("MIL").toString().equals("")) {
                        mText += (mText.equals("") ? "" : "\n") + "．公里數：" + mdata.get("MIL").toString();
                    }
                    if (!mdata.get("COL1").toString().equals("")) {
                        mText += (mText.equals("") ? "" : "\n") + "．外觀顏色：" + mdata.get("COL1").toString();
                    }
                    if (!mdata.get("COL2").toString().equals("")) {
                        mText += (mText.equals("") ? "" : "\n") + "．內裝顏色：" + mdata.get("COL2").toString();
                    }
                    if (!mdata.get("PRICE").toString().equals("")) {
                        mText += (mText.equals("") ? "" : "\n") + "．預算：" + mdata.get("PRICE").toString();
                    }

                    holder.lb_cct.setText("．特別需求：");

                } else if (mdata.get("POST_TYP").toString().equals("1")) {

                    if (!mdata.get("YEAR").toString().equals("")) {
                        mText += (mText.equals("") ? "" : "\n") + "．年份：" + mdata.get("YEAR").toString();
                    }
                    if (!mdata.get("MIL").toString().equals("")) {
                        mText += (mText.equals("") ? "" : "\n") + "．公里數：" + mdata.get("MIL").toString();
                    }
                    if (!mdata.get("PRICE").toString().equals("")) {
                        mText += (mText.equals("") ? "" : "\n") + "．售價：" + mdata.get("PRICE").toString();
                    }

                    holder.lb_cct.setText("．車況介紹：");
                } else {
                    if (!mdata.get("COL1").toString().equals("")) {
                        mText += (mText.equals("") ? "" : "\n") + "．等級：" + mdata.get("COL1").toString();
                    }

                    holder.lb_cct.setText("．標配內容：");
                }

                holder.txt_text.setText(mText);

                // The CCT heading and body are hidden together when CCT is empty.
                holder.lb_cct.setVisibility((mdata.get("CCT").toString().equals("") ? View.GONE : View.VISIBLE));
                holder.txt_cct.setVisibility((mdata.get("CCT").toString().equals("") ? View.GONE : View.VISIBLE));
                holder.txt_cct.setText(mdata.get("CCT").toString());


                holder.btn_car_ppl.setTag(mbtnTag.toString());

                // Builds the like line: an mLIKE other than "null" marks the user's own like and
                // shows "你", otherwise MBSG_NAME names a liker. For example, mCUT "3" with the
                // user among the likers reads "你  和  其他2人  都說推！", while mCUT "1" shows only the
                // first name.
                if (Integer.valueOf(mPPL_CUT.toString()) > 0) {


                    if (!mdata.get("mLIKE").toString().equals("null")) {
                        holder.btn_car_ppl.setText("你");
                    } else {
                        holder.btn_car_ppl.setText(mdata.get("MBSG_NAME").toString());
                    }

                    if (!mPPL_CUT.toString().equals("1")) {
                        holder.btn_car_ppl.setText(holder.btn_car_ppl.getText() + "  和  其他" + String.valueOf(Integer.valueOf(mPPL_CUT.toString()) - 1) + "人  都說推！");
                    }


                }


                // Opens the list of likers; the post's date, number, sequence and creator go into
                // Main's static fields first, since the intent carries no extras.
                holder.btn_car_ppl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int mSEQ = Integer.valueOf(view.getTag().toString());

                        Main.INX_CAR_DT = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_DT").toString();
                        Main.INX_CAR_NO = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_NO").toString();
                        Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();
                        Main.INX_MB_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CRE_MB").toString();

                        Intent intent = new Intent(Main.tmpavity, Car_PPL_Activity.class);
                        startActivityForResult(intent, 1111);
                    }
                });

                // Hidden when mCUT is "0", so a recycled row's old like text never shows.
                holder.btn_car_ppl.setVisibility((mPPL_CUT.equals("0") ? View.GONE : View.VISIBLE));

                // Liked-state icon: btn_car_down when the user's like is recorded for this post,
                // btn_car otherwise.
                if (!mdata.get("mLIKE").toString().equals("null")) {
                    holder.btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car_down));
                } else {
                    holder.btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car));
                }

                // Tag chain from btn_car to txt_text to btn_car_ppl to the position text, so the
                // like handler reaches the like line and the row position from the tapped button
                // alone.
                holder.txt_text.setTag(holder.btn_car_ppl);
                holder.btn_car.setTag(holder.txt_text);

                holder.btn_car.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Runs only when no like request is pending; the post's current mLIKE
                        // decides whether this tap adds the like ("0") or removes it ("1"), and
                        // MBL_CAR_LIKE sends that value as sDEL_TAG.
                        if (mLIKE.equals("")) {
                            ((ImageButton) view).startAnimation(scale);
                            m_btn_car = (ImageButton) view;
                            m_txt_text = (TextView) m_btn_car.getTag();
                            m_btn_car_ppl = (TextView) m_txt_text.getTag();
                            mLIKE_INX = Integer.valueOf(m_btn_car_ppl.getTag().toString());
                            // MBL_CAR_LIKE reads the post sequence from Main.INX_CAR_SEQ, so it
                            // has to be set before the request is posted.
                            Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_SEQ").toString();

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
                // Shares a link to the post through the Facebook share dialog, titled with TIT,
                // described with CCT and pointing at SHOW_CAR_SHARE.php with CAR_SEQ as the SEQ
                // parameter; nothing opens when the dialog cannot show link content.
                holder.btn_share.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ImageButton) view).startAnimation(scale);

                        int mSEQ = Integer.valueOf(view.getTag().toString());
                        Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();
                        String mTIT = inx_datas.get(inx_keys.get(mSEQ).toString()).get("TIT").toString();
                        String mCCT = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CCT").toString();
                        CallbackManager.Factory.create();
                        new ShareDialog(Main.tmpavity);
                        ShareLinkContent.Builder shareLinkContentBuilder = new ShareLinkContent.Builder();
                        shareLinkContentBuilder.setContentTitle(mTIT.toString());
                        shareLinkContentBuilder.setContentDescription(mCCT.toString());
                        shareLinkContentBuilder.setContentUrl(Uri.parse(Main.webServerHost + "service/appcall/SHOW_CAR_SHARE.php?SEQ=" + Main.INX_CAR_SEQ));
                        ShareLinkContent shareLinkContent = shareLinkContentBuilder.build();
                        if (ShareDialog.canShow(ShareLinkContent.class)) {

                            ShareDialog.show(Main.tmpavity, shareLinkContent);
                        }

                    }
                });


                holder.btn_moer.setTag(mbtnTag.toString());


                // Opens the post detail screen under request code 1111 after copying the post's
                // date, number, sequence and creator into Main.
                holder.btn_moer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ImageButton) view).startAnimation(scale);
                        int mSEQ = Integer.valueOf(view.getTag().toString());

                        Main.INX_CAR_DT = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_DT").toString();
                        Main.INX_CAR_NO = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_NO").toString();
                        Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();
                        Main.INX_MB_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CRE_MB").toString();

                        Intent intent = new Intent(Main.tmpavity, Car_Dtl_Activity.class);
                        startActivityForResult(intent, 1111);
                    }
                });

                // The comment-count link is hidden for an empty, "0" or "null" MSG_CUT; otherwise
                // it shows the count, e.g. MSG_CUT "4" gives "觀看更多(還有4個留言)".
                if (mdata.get("MSG_CUT").toString().equals("") || mdata.get("MSG_CUT").toString().equals("0") || mdata.get("MSG_CUT").toString().equals("null")) {
                    holder.txt_msg_event.setVisibility(View.GONE);
                } else {
                    holder.txt_msg_event.setText("觀看更多(還有" + mdata.get("MSG_CUT").toString() + "個留言)");
                    holder.txt_msg_event.setVisibility(View.VISIBLE);

                }


                // Each redraw collapses the row's comment list, and a shown label goes back to the
                // count text, so the toggle always starts closed.
                holder.list_view_inx_msg.setVisibility(View.GONE);

                holder.txt_msg_event.setTag(holder.list_view_inx_msg);
                // Toggles by label text: the hide label collapses the list and restores the count
                // text; any other text switches to the hide label and loads comments into this
                // row's list. The list and Main.INX_CAR_SEQ are stored in shared fields because
                // the CAR_INX_MSG_QRY reply reads them.
                holder.txt_msg_event.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mlist_view_inx_msg = (NoScrollListView) view.getTag();
                        int mSEQ = Integer.valueOf(mlist_view_inx_msg.getTag().toString());

                        if (((TextView) view).getText().toString().equals("隱藏留言")) {
                            HashMap<String, String> mdata = inx_datas.get(inx_keys.get(mSEQ).toString());
                            ((TextView) view).setText("觀看更多(還有" + mdata.get("MSG_CUT").toString() + "個留言)");
                            mlist_view_inx_msg.setVisibility(View.GONE);
                        } else {
                            isMSOP = false;
                            ((TextView) view).setText("隱藏留言");
                            Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(CAR_INX_MSG_QRY, 0);
                        }
                    }
                });

                // The list carries the row position, which the comment handlers reach through the
                // label's tag.
                holder.list_view_inx_msg.setTag(mbtnTag.toString());
                holder.txt_msg_event.setTag(holder.list_view_inx_msg);

                holder.btn_msg.setTag(holder.txt_msg_event);
                // Opens the comment dialog for this row: the tag chain btn_msg, label, list,
                // position text gives the row, and the post's identifiers go into Main for
                // MBL_CAR_MSG.
                holder.btn_msg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ImageButton) view).startAnimation(scale);
                        mtxt_msg_event = (TextView) view.getTag();
                        mlist_view_inx_msg = (NoScrollListView) mtxt_msg_event.getTag();
                        mLIKE_INX = Integer.valueOf(mlist_view_inx_msg.getTag().toString());


                        Main.INX_CAR_DT = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_DT").toString();
                        Main.INX_CAR_NO = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_NO").toString();
                        Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_SEQ").toString();
                        Main.INX_MB_SEQ = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CRE_MB").toString();

                        final View item = LayoutInflater.from(Main.tmpavity).inflate(R.layout.ent_car_msg, null);
                        EditText editText = (EditText) item.findViewById(R.id.ed_msg); // 限定EditText的最大输入值为250
                        InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(250)};
                        editText.setFilters(filterArray);

                        // Records whether the comment list is open right now, judged by the toggle
                        // label, so the reply to the sent comment knows whether to reload it.
                        isMSOP = false;
                        if (mtxt_msg_event.getText().toString().equals("隱藏留言")) {
                            isMSOP = true;
                        }

                        Button btn_send = (Button) item.findViewById(R.id.btn_send);
                        btn_send.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EditText editText = (EditText) item.findViewById(R.id.ed_msg);

                                // Non-empty text is stored in mMSG and sent after the dialog
                                // closes; empty text only closes the dialog.
                                if (editText.getText().toString().length() > 0) {
                                    mMSG = editText.getText().toString();
                                    dialog_msg.dismiss();
                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(MBL_CAR_MSG, 0);
                                } else {
                                    dialog_msg.dismiss();
                                }

                            }
                        });

                        // Kept in a static field so the send button, whose listener is built
                        // before the dialog exists, can dismiss it when clicked.
                        dialog_msg = new AlertDialog.Builder(Main.tmpavity).setView(item).show();
                    }
                });

            }

            return convertView;
        }
    }

    /**
     * Loads page one from scratch: resets the offset, swaps in new collections and sends
     * CAR_INX_ALL_QRY01 with the selected type codes. The reply fills the new collections,
     * reattaches the adapter, updates the empty and retry labels and notifies m_OnRefresh.
     */
    public Runnable CAR_INX_ALL_QRY_UP = new Runnable() {
        @Override
        public void run() {
            mListPage = 0;
            inx_keys = new ArrayList<>();
            final List<String> sentKeys = inx_keys;
            inx_datas = new HashMap<String, HashMap<String, String>>();
            inx_images = new HashMap<String, ArrayList<ItemImage>>();
            inx_image_url = new HashMap<String, ArrayList<String>>();

            // Reattaching the adapter makes the list show the now-empty collections at once.
            list_view_inx.setAdapter(adapter);

            String m_TYP_M_NO, m_TYP_D_NO;
            // Type codes come from key tables indexed like the spinners: the main position gives
            // M_NO, and the sub-table for that main position at the sub position gives D_NO.
            m_TYP_M_NO = Main.TYP_M_KEY.get(ed_type_m.getSelectedItemPosition()).get("M_NO").toString();
            m_TYP_D_NO = Main.TYP_D_KEY.get(ed_type_m.getSelectedItemPosition()).get(ed_type_d.getSelectedItemPosition()).get("D_NO").toString();


            // The request carries a service id and one JSON string; the member sequence, post type
            // "1", M_NO and D_NO are each sent under several numbered names.
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

            param.add(new BasicNameValuePair("SVC_ID", "CAR_INX_ALL_QRY01"));

            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());

                I_Json.put("sMB_SEQ1", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ2", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ3", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ4", UserData.getMB_SEQ().toString());

                I_Json.put("sPOST_TYP1", "1");
                I_Json.put("sPOST_TYP2", "1");
                I_Json.put("sPOST_TYP3", "1");

                I_Json.put("sTYP_M1", m_TYP_M_NO);
                I_Json.put("sTYP_M2", m_TYP_M_NO);
                I_Json.put("sTYP_M3", m_TYP_M_NO);

                I_Json.put("sTYP_D1", m_TYP_D_NO);
                I_Json.put("sTYP_D2", m_TYP_D_NO);
                I_Json.put("sTYP_D3", m_TYP_D_NO);

                // iPage holds a row offset, not a page number, since mListPage grows by the rows
                // per page.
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

                                datajson = new JSONObject(data.toString());

                                // A data string of exactly "[]" means no rows; any other text must
                                // parse as a JSON array, or the reply goes to the error branch.
                                if (!datajson.getString("data").toString().equals("[]")) {
                                    jsonary = new JSONArray(datajson.getString("data").toString());

                                    for (int i = 0; i < jsonary.length(); i++) {
                                        // Every listed field must exist in the row object, since
                                        // JSONObject.get throws for a missing name and sends the
                                        // rest of the reply to the error branch.
                                        JSONObject datajson1 = new JSONObject(jsonary.get(i).toString());
                                        HashMap<String, String> indata = new HashMap<String, String>();
                                        indata.put("CAR_DT", datajson1.get("CAR_DT").toString());
                                        indata.put("CAR_NO", datajson1.get("CAR_NO").toString());
                                        indata.put("CAR_SEQ", datajson1.get("CAR_SEQ").toString());
                                        indata.put("POST_TYP", datajson1.get("POST_TYP").toString());
                                        indata.put("TIT", datajson1.get("TIT").toString());
                                        indata.put("TYP_M", datajson1.get("TYP_M").toString());
                                        indata.put("TYP_D", datajson1.get("TYP_D").toString());
                                        indata.put("TYP_M_NAM", datajson1.get("TYP_M_NAM").toString());
                                        indata.put("TYP_D_NAM", datajson1.get("TYP_D_NAM").toString());
                                        indata.put("LOC", datajson1.get("LOC").toString());
                                        indata.put("YEAR", datajson1.get("YEAR").toString());
                                        indata.put("MIL", datajson1.get("MIL").toString());
                                        indata.put("COL1", datajson1.get("COL1").toString());
                                        indata.put("COL2", datajson1.get("COL2").toString());
                                        indata.put("PRICE", datajson1.get("PRICE").toString());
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

                                        ArrayList<String> mURLitems = new ArrayList<String>();
                                        ArrayList<ItemImage> mPathitems = new ArrayList<ItemImage>();

                                        int currentOffset = 0;
                                        // A JSON-null IMG_UIDS reads as "null" and yields no
                                        // images; otherwise each comma-separated id gives one
                                        // image URL whose query is a JSON object of the post
                                        // sequence and that id.
                                        if (!datajson1.get("IMG_UIDS").toString().equals("null")) {

                                            String[] UIDS = datajson1.get("IMG_UIDS").toString().split(",");

                                            for (int x = 0; x < UIDS.length; x++) {

                                                JSONObject I_JsonIMG = new JSONObject();
                                                try {
                                                    I_JsonIMG.put("seq", datajson1.get("CAR_SEQ").toString());
                                                    I_JsonIMG.put("id", UIDS[x]);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                String mP = "I_Json=" + I_JsonIMG.toString();
                                                String imgstr = Main.webServerHost + "service/appcall/MBL_CAR_IMG.php?" + mP;

                                                mURLitems.add(imgstr);

                                                // Only the first three images are laid out in the preview grid
                                                if (x < Main.display_img_max) {
                                                    // Grid spans: a single image spans 2 columns by 2
                                                    // rows, with two images each takes 1 column and
                                                    // keeps the row span ItemImage gives it, and with
                                                    // three or more the first spans 1 column by 2 rows
                                                    // and the rest 1 by 1.
                                                    ItemImage image = new ItemImage(i + 1, imgstr, imgstr);


                                                    if (UIDS.length == 1) {
                                                        image.setColumnSpan(2);
                                                        image.setRowSpan(2);
                                                    } else {
                                                        image.setColumnSpan(1);

                                                        if (UIDS.length > 2) {

                                                            image.setRowSpan((x == 0 ? 2 : 1));
                                                        }

                                                    }

                                                    // currentOffset is never changed from 0, so every
                                                    // image of a post gets the post's index in this
                                                    // reply as its position.
                                                    image.setPosition(currentOffset + i);
                                                    mPathitems.add(image);
                                                }

                                            }

                                        }

                                        // All four collections share the key CAR_DT,CAR_NO; a
                                        // repeated key overwrites the map entries but adds a
                                        // second list entry, so that post appears twice with the
                                        // newer data.
                                        inx_image_url.put(datajson1.get("CAR_DT").toString() + "," + datajson1.get("CAR_NO").toString(), mURLitems);
                                        inx_images.put(datajson1.get("CAR_DT").toString() + "," + datajson1.get("CAR_NO").toString(), mPathitems);
                                        inx_datas.put(datajson1.get("CAR_DT").toString() + "," + datajson1.get("CAR_NO").toString(), indata);
                                        inx_keys.add(datajson1.get("CAR_DT").toString() + "," + datajson1.get("CAR_NO").toString());

                                    }

                                }

                                // Raised even when the page was empty, unlike the append load, so
                                // the next append always asks for the rows after page one.
                                mListPage += Main.mFDF_ListPage;

                                // The empty-state label shows only for an empty first page, and
                                // the retry label is hidden after any reply that parses.
                                txt_msg.setVisibility(inx_keys.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                                list_view_inx.setVisibility(View.VISIBLE);
                                txt_network.setVisibility(View.GONE);


                                // Re-setting the adapter redraws every row from the filled
                                // collections.
                                list_view_inx.setAdapter(adapter);

                                if (m_OnRefresh!=null) {
                                    m_OnRefresh.OnRefresh();
                                }



                                // A SEQ of exactly 13 characters opens the detail screen once
                                // after the first page arrives; SEQ is cleared before the screen
                                // starts, so later reloads skip this step.
                                if(IndexActivity.SEQ.toString().length()==13){
                                    Intent intent = new Intent(Main.tmpavity, Car_Dtl_Activity.class);
                                    IndexActivity.SEQ = "";
                                    startActivityForResult(intent, 1111);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                txt_msg.setVisibility(View.INVISIBLE);
                                txt_network.setVisibility(inx_keys.size() == 0 ? View.VISIBLE : View.GONE);
                                list_view_inx.setVisibility(inx_keys.size() == 0 ? View.INVISIBLE : View.VISIBLE);

                                if (m_OnRefresh!=null) {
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
                        @Override
                        public void run() {

                            // A failed request leaves whatever rows exist; the retry label and the
                            // hidden list appear only when there are none.
                            txt_msg.setVisibility(View.INVISIBLE);
                            txt_network.setVisibility(inx_keys.size() == 0 ? View.VISIBLE : View.GONE);
                            list_view_inx.setVisibility(inx_keys.size() == 0 ? View.INVISIBLE : View.VISIBLE);

                            if (m_OnRefresh!=null) {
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
     * Appends the next page: the same request as the first-page load, but at offset mListPage with
     * Main.mDF_ListPage rows, added to the current collections instead of new ones.
     */
    public Runnable CAR_INX_ALL_QRY_DOWN = new Runnable() {
        @Override
        public void run() {

            String m_TYP_M_NO, m_TYP_D_NO;
            m_TYP_M_NO = Main.TYP_M_KEY.get(ed_type_m.getSelectedItemPosition()).get("M_NO").toString();
            m_TYP_D_NO = Main.TYP_D_KEY.get(ed_type_m.getSelectedItemPosition()).get(ed_type_d.getSelectedItemPosition()).get("D_NO").toString();

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID", "CAR_INX_ALL_QRY01"));
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());

                I_Json.put("sMB_SEQ1", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ2", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ3", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ4", UserData.getMB_SEQ().toString());

                I_Json.put("sPOST_TYP1", "1");
                I_Json.put("sPOST_TYP2", "1");
                I_Json.put("sPOST_TYP3", "1");

                I_Json.put("sTYP_M1", m_TYP_M_NO);
                I_Json.put("sTYP_M2", m_TYP_M_NO);
                I_Json.put("sTYP_M3", m_TYP_M_NO);

                I_Json.put("sTYP_D1", m_TYP_D_NO);
                I_Json.put("sTYP_D2", m_TYP_D_NO);
                I_Json.put("sTYP_D3", m_TYP_D_NO);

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

                                // An empty page leaves the offset unchanged, so the next scroll to
                                // the bottom asks for the same rows again.
                                if (!datajson.getString("data").toString().equals("[]")) {
                                    jsonary = new JSONArray(datajson.getString("data").toString());

                                    for (int i = 0; i < jsonary.length(); i++) {
                                        JSONObject datajson1 = new JSONObject(jsonary.get(i).toString());
                                        HashMap<String, String> indata = new HashMap<String, String>();
                                        indata.put("CAR_DT", datajson1.get("CAR_DT").toString());
                                        indata.put("CAR_NO", datajson1.get("CAR_NO").toString());
                                        indata.put("CAR_SEQ", datajson1.get("CAR_SEQ").toString());
                                        indata.put("POST_TYP", datajson1.get("POST_TYP").toString());
                                        indata.put("TIT", datajson1.get("TIT").toString());
                                        indata.put("TYP_M", datajson1.get("TYP_M").toString());
                                        indata.put("TYP_D", datajson1.get("TYP_D").toString());
                                        indata.put("TYP_M_NAM", datajson1.get("TYP_M_NAM").toString());
                                        indata.put("TYP_D_NAM", datajson1.get("TYP_D_NAM").toString());
                                        indata.put("LOC", datajson1.get("LOC").toString());
                                        indata.put("YEAR", datajson1.get("YEAR").toString());
                                        indata.put("MIL", datajson1.get("MIL").toString());
                                        indata.put("COL1", datajson1.get("COL1").toString());
                                        indata.put("COL2", datajson1.get("COL2").toString());
                                        indata.put("PRICE", datajson1.get("PRICE").toString());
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


                                        ArrayList<String> mURLitems = new ArrayList<String>();
                                        ArrayList<ItemImage> mPathitems = new ArrayList<ItemImage>();


                                        int currentOffset = 0;
                                        if (!datajson1.get("IMG_UIDS").toString().equals("null")) {

                                            String[] UIDS = datajson1.get("IMG_UIDS").toString().split(",");

                                            for (int x = 0; x < UIDS.length; x++) {

                                                JSONObject I_JsonIMG = new JSONObject();
                                                try {
                                                    I_JsonIMG.put("seq", datajson1.get("CAR_SEQ").toString());
                                                    I_JsonIMG.put("id", UIDS[x]);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                String mP = "I_Json=" + I_JsonIMG.toString();
                                                String imgstr = Main.webServerHost + "service/appcall/MBL_CAR_IMG.php?" + mP;

                                                mURLitems.add(imgstr);

                                                // Only the first three images are laid out in the preview grid
                                                if (x < Main.display_img_max) {
                                                    ItemImage image = new ItemImage(i + 1, imgstr, imgstr);


                                                    if (UIDS.length == 1) {
                                                        image.setColumnSpan(2);
                                                        image.setRowSpan(2);
                                                    } else {
                                                        image.setColumnSpan(1);

                                                        if (UIDS.length > 2) {

                                                            image.setRowSpan((x == 0 ? 2 : 1));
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

                                    // The offset grows and the list redraws only after rows were
                                    // added.
                                    mListPage += Main.mDF_ListPage;
                                    adapter.notifyDataSetChanged();
                                }
                                // The listener hears of every outcome of an append, including an
                                // empty page.
                                if (m_OnRefresh!=null) {
                                    m_OnRefresh.OnRefresh();
                                }

                            } catch (JSONException e) {
                                // Rows parsed before the error stay in the collections and are
                                // shown by the redraw.
                                e.printStackTrace();
                                if (m_OnRefresh!=null) {
                                    m_OnRefresh.OnRefresh();
                                }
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
                        @Override
                        public void run() {
                            if (m_OnRefresh!=null) {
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
     * Adds or removes the user's like on Main.INX_CAR_SEQ, sending mLIKE as the delete flag, then
     * updates the tapped row from the reply. The JSON goes to MBL_CAR_LIKE.php directly, with no
     * SVC_ID.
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
                I_Json.put("sDEL_TAG", mLIKE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/MBL_CAR_LIKE.php", param);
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

                                // The new like count comes from CUT when the reply holds exactly
                                // one row; any other reply sets it to "0".
                                if (!datajson.getString("data").toString().equals("[]")) {
                                    jsonary = new JSONArray(datajson.getString("data").toString());

                                    if (jsonary.length() == 1) {
                                        JSONObject datajson1 = new JSONObject(jsonary.get(0).toString());
                                        inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mCUT", datajson1.get("CUT").toString());
                                    } else {
                                        inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mCUT", "0");
                                    }
                                } else {
                                    inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mCUT", "0");
                                }

                                // The stored like state follows the request, not the reply: adding
                                // stores the user's member sequence and removing stores "null",
                                // the same marks the feed reply uses.
                                if (mLIKE.toString().equals("0")) {

                                    inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mLIKE", UserData.getMB_SEQ().toString());

                                    m_btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car_down));
                                } else {

                                    inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mLIKE", "null");

                                    m_btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car));
                                }

                                HashMap<String, String> mdata = inx_datas.get(inx_keys.get(mLIKE_INX).toString());

                                String mTEXT = "標題 : " + mdata.get("TIT").toString();
                                if (!mdata.get("TYP_M_NAM").toString().equals("null")) {
                                    mTEXT += "\n類別 : " + mdata.get("TYP_M_NAM").toString() + " - " + mdata.get("TYP_D_NAM").toString();
                                } else {
                                    mTEXT += "\n類別 : 無";
                                }

                                // Redraws the like line the same way getView does, but on the
                                // views saved when the button was tapped.
                                String mPPL_CUT = mdata.get("mCUT").toString();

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

                                m_btn_car_ppl.setVisibility((mPPL_CUT.equals("0") ? View.GONE : View.VISIBLE));

                                // Clearing mLIKE lets the like buttons act again; the parse-error
                                // and failure paths clear it too.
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
                            // The server's message is shown only when it is non-empty.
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
     * Posts mMSG as a comment on Main.INX_CAR_SEQ, stores the new comment count in the row at
     * mLIKE_INX, then either reloads the open comment list or redraws the feed.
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

            } catch (JSONException e) {
                e.printStackTrace();
            }

            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/MBL_CAR_MSG.php", param);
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

                                    if (jsonary.length() == 1) {
                                        JSONObject datajson1 = new JSONObject(jsonary.get(0).toString());
                                        // New comment total from CUT, only when the reply holds
                                        // exactly one row; otherwise the stored count stays as it
                                        // was.
                                        inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("MSG_CUT", datajson1.get("CUT").toString());
                                    }
                                }

                                // If the list was open when the dialog appeared, it is reloaded
                                // with the new comment and the label set to the hide text;
                                // otherwise the redraw shows the new count and collapses all
                                // lists.
                                if (isMSOP) {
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


    /**
     * Adapter over ImageItem bitmaps that shows one image per cell from item_published_grida; it
     * keeps the list reference it was given, so changes to that list show after
     * notifyDataSetChanged.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {

        /**
         * -1 means no cell is selected.
         */
        private int selectedPosition = -1;
        private boolean shape;
        private LayoutInflater inflater;
        private ArrayList<ImageItem> tempSelectBitmap;

        public GridAdapter(Context context, ArrayList<ImageItem> SelectBitmap) {
            inflater = LayoutInflater.from(context);
            tempSelectBitmap = SelectBitmap;
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public void update() {
            Message msg = new Message();
            msg.what = 1;
            notifyDataSetChanged();
        }

        public int getCount() {
            return (tempSelectBitmap.size());
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * ListView Item設置
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridAdapter.ViewHolder holder;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new GridAdapter.ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {

                holder = (GridAdapter.ViewHolder) convertView.getTag();
            }

            // A position past the list's end leaves the cell's previous image in place.
            if (tempSelectBitmap != null && tempSelectBitmap.size() > position) {

                holder.image.setImageBitmap(tempSelectBitmap.get(position)
                        .getBitmap());
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
    }


    /**
     * Loads every comment of Main.INX_CAR_SEQ with CAR_INX_MSG_QRY01 and shows them in the list
     * held by mlist_view_inx_msg. That list is read when the reply arrives, not when the request
     * is sent.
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
                            // Starts empty, so a "[]" reply shows an empty but visible list.
                            Struct[] array = {};

                            try {

                                datajson = new JSONObject(data.toString());

                                if (!datajson.getString("data").toString().equals("[]")) {
                                    jsonary = new JSONArray(datajson.getString("data").toString());

                                    array = new Struct[jsonary.length()];

                                    for (int i = 0; i < jsonary.length(); i++) {
                                        JSONObject datajson1 = new JSONObject(jsonary.get(i).toString());


                                        // Each comment needs ICON_SRC, MB_SEQ, NAME, CCT and S_DT,
                                        // or the whole reply goes to the error branch.
                                        array[i] = new Struct(datajson1.get("ICON_SRC").toString(), datajson1.get("MB_SEQ").toString(), datajson1.get("NAME").toString(), datajson1.get("CCT").toString(), datajson1.get("S_DT").toString());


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


    /**
     * One comment as CAR_INX_MSG_QRY reads it: avatar URL, author's member sequence, name, text
     * and time.
     */
    class Struct {
        public String ICON_SRC, MB_SEQ, NAME, CCT, S_DT;

        Struct(String mICON_SRC, String mMB_SEQ, String mNAME, String mCCT, String mS_DT) {
            ICON_SRC = mICON_SRC;
            MB_SEQ = mMB_SEQ;
            NAME = mNAME;
            CCT = mCCT;
            S_DT = mS_DT;
        }
    }

    /**
     * Comment list adapter over a fixed Struct array; rows show avatar, name, text and time, and
     * tapping the avatar opens the author's profile.
     */
    public class MSGAdapter extends BaseAdapter {
        private LayoutInflater myInflater;
        private Struct[] mStruct;

        public MSGAdapter(Context c) {
            myInflater = LayoutInflater.from(c);
        }

        public MSGAdapter(Context context, Struct[] struct) {
            myInflater = LayoutInflater.from(context);
            mStruct = struct;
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

        public View getView(final int position, View convertView, ViewGroup parent) {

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

            // A comment with no avatar URL hides the avatar view instead of showing a fallback
            // drawable.
            if (!getItem(position).ICON_SRC.toString().equals("")) {
                holder.bz_img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(getItem(position).ICON_SRC, holder.bz_img);
            } else {
                holder.bz_img.setVisibility(View.GONE);
            }
            // The position is stored as an Integer tag, which the click handler turns back into an
            // int through toString.
            holder.bz_img.setTag(position);
            holder.bz_img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    int mSEQ = Integer.valueOf(view.getTag().toString());
                    // The author's member sequence goes into Main.PPL_DT_MB_SEQ before the profile
                    // opens, as it does for feed avatars.
                    Main.PPL_DT_MB_SEQ = getItem(mSEQ).MB_SEQ;

                    Intent intent = new Intent(Main.tmpavity, PPL_DT_Activity.class);
                    startActivityForResult(intent, 5555);
                }
            });
            holder.txt_name.setText(getItem(position).NAME);
            holder.txt_cct.setText(getItem(position).CCT);
            holder.txt_crt_time.setText(getItem(position).S_DT);

            return convertView;
        }
    }
}
