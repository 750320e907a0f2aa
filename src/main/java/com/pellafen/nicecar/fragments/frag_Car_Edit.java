/*
 * Loads one existing car post into an edit form, lets the user change its fields, brand, model and
 * photos, and sends the edited post back to a server. Loading is a chain of Runnables, each
 * started from the success path of the one before: CAR_INX_ONL fills the form, CAR_IMG_LS
 * downloads the photos into Bimp.tempSelectBitmap, CAR_TYP_M_LS fills the brand spinner and
 * CAR_TYP_D_LS fills the model spinner. The progress dialog LoadDialog spans the chain and is
 * closed by whichever step ends it, and any failure in the first two steps returns result code
 * 8888 and finishes Car_Edit_Activity. send_evn checks the form and posts MBL_CAR_EDIT, which
 * uploads the fields and the newly picked photos and then closes the screen through GO_TO_Index.
 * Form views, the loaded codes and the dialog live in static fields, so every instance of the
 * fragment shares them.
 */
package com.pellafen.nicecar.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.nicecar.AlbumActivity;
import com.pellafen.nicecar.Car_Edit_Activity;
import com.pellafen.nicecar.GalleryActivity;
import com.pellafen.nicecar.R;
import com.pellafen.tools.OnDataRefreshListener;
import com.pellafen.tools.OnPostFailedListener;
import com.pellafen.tools.OnPostSuccessListener;
import com.pellafen.tools.aes_http_post;
import com.pellafen.utils.Bimp;
import com.pellafen.utils.ImageItem;
import com.pellafen.utils.PublicWay;
import com.pellafen.utils.Res;
import com.pellafen.utils.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_Car_Edit extends Fragment {

    /**
     * Bundle key under which newInstance stores the position argument.
     */
    private static final String KEY_POSITION = "position";
    /**
     * Static, so the listener passed to setOnRefresh is held for every instance and outlives any
     * single fragment.
     */
    private static OnDataRefreshListener m_OnRefresh = null;
    /**
     * The most recently inflated layout; listeners and load steps use it to hide the keyboard, to
     * find the grid, to anchor the photo popup and to build the success dialog.
     */
    public static View mView = null;
    /**
     * One progress dialog shared by all steps: a step that starts work makes a new one only when
     * none is showing, and the step that ends the work, or a failure handler, dismisses it.
     */
    private static AlertDialog LoadDialog = null;

    /**
     * Form views are static so the Runnables and listeners below, which run after onCreateView
     * returns, reach the views of the latest inflated layout.
     */
    private static EditText ed_tit;
    private static Spinner ed_show_tag;
    private static EditText ed_cct;
    private static EditText ed_loc;
    private static EditText ed_year;
    private static EditText ed_mil;
    private static EditText ed_col1;
    private static EditText ed_col2;
    private static EditText ed_price;
    private static Spinner ed_typ_m;
    private static Spinner ed_typ_d;

    /**
     * Row containers whose visibility is set from Main.POST_TYP in onCreateView.
     */
    private static LinearLayout lay_col1;
    private static LinearLayout lay_col2;
    private static LinearLayout lay_price;
    private static LinearLayout lay_year;
    private static LinearLayout lay_mil;

    /**
     * Labels whose text also depends on Main.POST_TYP.
     */
    private static TextView txt_col1;
    private static TextView txt_col2;
    private static TextView txt_price;

    /**
     * Brand and model codes and names of the post as loaded by CAR_INX_ONL; the text "null" as a
     * code means none was set, and the names are later looked up in the spinner lists to restore
     * each selection.
     */
    private static String mTYP_M = "";
    private static String mTYP_D = "";
    private static String mTYP_M_NAM = "";
    private static String mTYP_D_NAM = "";
    /**
     * SEND_TAG of the loaded row, kept as read.
     */
    private static String mSEND_TAG = "";

    /**
     * Visibility choices shown in ed_show_tag; each matching map holds GRP_NO equal to the list
     * index, and the chosen index is what MBL_CAR_EDIT sends as sSHOW_TAG.
     */
    private List<String> show_tag_keys = new ArrayList<String>();
    private List<HashMap<String, String>> show_tag_datas = new ArrayList<HashMap<String, String>>();
    /**
     * Brand list and its data, kept parallel: spinner position i of ed_typ_m maps to
     * typ_m_datas.get(i), whose NO is the brand code sent to the server. Index 0 is the
     * placeholder with NO "null".
     */
    private List<String> typ_m_keys = new ArrayList<String>();
    private List<HashMap<String, String>> typ_m_datas = new ArrayList<HashMap<String, String>>();
    /**
     * Model list for ed_typ_d, laid out like the brand lists; CAR_TYP_D_LS replaces both lists on
     * each run.
     */
    private List<String> typ_d_keys = new ArrayList<String>();
    private List<HashMap<String, String>> typ_d_datas = new ArrayList<HashMap<String, String>>();

    private Animation scale;

    /**
     * Adapter of the photo grid; its Handler calls notifyDataSetChanged through this field.
     */
    public GridAdapter adapter;
    /**
     * Bottom popup with the album and cancel buttons, built once in Init.
     */
    private PopupWindow pop = null;
    private LinearLayout ll_popup;

    /**
     * One map per row of the image list reply, holding CAR_SEQ, INX and IMG_UID; CAR_IMG_LS
     * recreates it on each run.
     */
    private List<HashMap<String, String>> car_img = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, String>> car_img_df = new ArrayList<HashMap<String, String>>();

    public frag_Car_Edit() {
        // Empty constructor required for fragment subclasses
    }

    public static void setOnRefresh(OnDataRefreshListener listener) {
        m_OnRefresh = listener;
    }

    /**
     * Stores the position in the argument bundle, which the platform keeps when it recreates the
     * fragment through the empty constructor.
     */
    public static frag_Car_Edit newInstance(int position) {
        frag_Car_Edit frag = new frag_Car_Edit();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Position is zero-based, so 0 gives "position at 1".
     */
    public static String getTitle(int position) {
        return String.format("position at %d", position + 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.frag_car_edit, null);
        mView = layout;
        // The form stays INVISIBLE until CAR_INX_ONL has read exactly one row, so an empty form is
        // not shown; on a failed load the activity finishes with it still hidden.
        mView.setVisibility(View.INVISIBLE);

        scale = AnimationUtils.loadAnimation(Car_Edit_Activity.tmpavity, R.anim.gps_button_animation);
        // The three visibility choices (everyone, friends, self) get GRP_NO 0, 1 and 2 from their
        // index, matching the spinner position that SHOW_TAG selects on load and that is sent back
        // on save.
        show_tag_keys = new ArrayList<String>();
        show_tag_datas = new ArrayList<HashMap<String, String>>();
        show_tag_keys.add("所有人");
        show_tag_keys.add("朋友");
        show_tag_keys.add("自己");
        for (int i = 0; i < show_tag_keys.size(); i++) {
            HashMap<String, String> indata = new HashMap<String, String>();
            indata.put("GRP_NO", String.valueOf(i));
            indata.put("NAM", show_tag_keys.get(i).toString());
            show_tag_datas.add(indata);
        }
        //title
        ed_tit = (EditText) layout.findViewById(R.id.ed_tit);
        //show_tag
        ed_show_tag = (Spinner) layout.findViewById(R.id.ed_show_tag);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Car_Edit_Activity.tmpavity, R.layout.drawer_list_item, show_tag_keys);
        ed_show_tag.setAdapter(spinnerArrayAdapter);
        ed_show_tag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Main.hideSystemKeyBoard(Car_Edit_Activity.tmpavity.getApplicationContext(), mView);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        //cct
        ed_cct = (EditText) layout.findViewById(R.id.ed_cct);
        // The description hint follows Main.POST_TYP: one text for 0, another for 1 and a third
        // for any other value.
        ed_cct.setHint(Main.POST_TYP == 0 ? "特別需求" : (Main.POST_TYP == 1 ? "車況介紹" : "標配內容"));
        //location
        ed_loc = (EditText) layout.findViewById(R.id.ed_loc);
        //year
        lay_year = (LinearLayout) layout.findViewById(R.id.lay_year);
        // POST_TYP picks the form variant: 0 shows year, mileage, both colour rows and budget; 1
        // shows year, mileage and price; 2 shows only the first colour row, relabelled as a grade.
        // Any other value hides all five rows.
        lay_year.setVisibility(Main.POST_TYP == 0 || Main.POST_TYP == 1 ? View.VISIBLE : View.GONE);
        ed_year = (EditText) layout.findViewById(R.id.ed_year);
        //mile
        lay_mil = (LinearLayout) layout.findViewById(R.id.lay_mil);
        lay_mil.setVisibility(Main.POST_TYP == 0 || Main.POST_TYP == 1 ? View.VISIBLE : View.GONE);
        ed_mil = (EditText) layout.findViewById(R.id.ed_mil);
        //COL1
        lay_col1 = (LinearLayout) layout.findViewById(R.id.lay_col1);
        lay_col1.setVisibility(Main.POST_TYP == 0 || Main.POST_TYP == 2 ? View.VISIBLE : View.GONE);
        txt_col1 = (TextView) layout.findViewById(R.id.txt_col1);
        // Label and hint of the first colour row use the same text, which changes for every value
        // other than 0.
        txt_col1.setText(Main.POST_TYP == 0 ? "外觀顏色" : "等級");
        ed_col1 = (EditText) layout.findViewById(R.id.ed_col1);
        ed_col1.setHint(Main.POST_TYP == 0 ? "外觀顏色" : "等級");
        //COL2
        lay_col2 = (LinearLayout) layout.findViewById(R.id.lay_col2);
        // The second colour row exists only for POST_TYP 0; otherwise its label and hint are blank
        // as well as hidden.
        lay_col2.setVisibility(Main.POST_TYP == 0 ? View.VISIBLE : View.GONE);
        txt_col2 = (TextView) layout.findViewById(R.id.txt_col2);
        txt_col2.setText(Main.POST_TYP == 0 ? "內裝顏色" : "");
        ed_col2 = (EditText) layout.findViewById(R.id.ed_col2);
        ed_col2.setHint(Main.POST_TYP == 0 ? "內裝顏色" : "");
        //PRICE
        lay_price = (LinearLayout) layout.findViewById(R.id.lay_price);
        lay_price.setVisibility(Main.POST_TYP == 0 || Main.POST_TYP == 1 ? View.VISIBLE : View.GONE);
        txt_price = (TextView) layout.findViewById(R.id.txt_price);
        // The price label reads budget for 0 and sale price otherwise, though the row is shown
        // only for 0 and 1.
        txt_price.setText(Main.POST_TYP == 0 ? "預算" : "售價");
        ed_price = (EditText) layout.findViewById(R.id.ed_price);
        ed_price.setHint(Main.POST_TYP == 0 ? "預算" : "售價");
        //TYP_M
        ed_typ_m = (Spinner) layout.findViewById(R.id.ed_typ_m);
        // A brand selection reloads the model list through CAR_TYP_D_LS, so the model spinner
        // lists models of the brand now shown.
        ed_typ_m.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Main.hideSystemKeyBoard(Car_Edit_Activity.tmpavity.getApplicationContext(), mView);

                // A dialog already showing is reused rather than replaced, so the step that will
                // dismiss it still reaches the same object through the static field.
                if (LoadDialog == null || !LoadDialog.isShowing()) {
                    LoadDialog = UIUtils.getProgressDialog(Car_Edit_Activity.tmpavity);
                    LoadDialog.setCancelable(false);
                }

                Handler hl_timeout = new Handler();
                // Posted rather than called, so the model reload runs after this callback returns;
                // frag_Car_Edit.this reaches the outer fragment's Runnable field.
                hl_timeout.postDelayed(frag_Car_Edit.this.CAR_TYP_D_LS, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        //TYP_D
        ed_typ_d = (Spinner) layout.findViewById(R.id.ed_typ_d);
        ed_typ_d.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Main.hideSystemKeyBoard(Car_Edit_Activity.tmpavity.getApplicationContext(), mView);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        // Until a brand is loaded, the model spinner holds only its placeholder, whose NO "null"
        // marks no model chosen.
        typ_d_keys.add("選擇車型...");
        HashMap<String, String> indata = new HashMap<String, String>();
        indata.put("NO", "null");
        indata.put("NAM", "選擇車型...");
        typ_d_datas.add(indata);
        ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(Car_Edit_Activity.tmpavity, R.layout.drawer_list_item_r, typ_d_keys);
        ed_typ_d.setAdapter(spinnerArrayAdapter1);

        // Main.bimap receives the add-photo icon, and the shared selection Bimp.tempSelectBitmap
        // is emptied so the grid starts with no photos before CAR_IMG_LS fills it.
        Res.init(Car_Edit_Activity.tmpavity);
        Main.bimap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.icon_addpic_unfocused);
        Bimp.tempSelectBitmap.clear();
        car_img = new ArrayList<HashMap<String, String>>();
        // Init must run after mView is set above, since it looks up the grid inside mView.
        Init();

        // This dialog covers the whole load chain started on the next lines.
        if (LoadDialog == null || !LoadDialog.isShowing()) {
            LoadDialog = UIUtils.getProgressDialog(Car_Edit_Activity.tmpavity);
            LoadDialog.setCancelable(false);
        }
        Handler hl_timeout = new Handler();
        // Posting with zero delay runs CAR_INX_ONL on this thread's looper once onCreateView has
        // returned the layout.
        hl_timeout.postDelayed(CAR_INX_ONL, 0);

        return layout;
    }

    /**
     * Builds the photo-source popup and the photo grid. The grid's last cell is the add tile:
     * tapping it slides the popup in from the bottom, while tapping a photo opens GalleryActivity
     * on that photo's index.
     */
    public void Init() {

        pop = new PopupWindow(Car_Edit_Activity.tmpavity);

        View view = Car_Edit_Activity.tmpavity.getLayoutInflater().inflate(R.layout.item_popupwindows, null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);


        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // The popup is given a background drawable so that, being focusable and outside-touchable,
        // it closes on a touch outside it or the back key.
        pop.setBackgroundDrawable(new BitmapDrawable());

        pop.setFocusable(true);

        pop.setOutsideTouchable(true);

        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);

        Button btn_photo = (Button) view

                .findViewById(R.id.item_popupwindows_Photo);

        Button btn_cancel = (Button) view

                .findViewById(R.id.item_popupwindows_cancel);

        // Tapping the popup's root layout closes it, like the cancel button.
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                pop.dismiss();

                // Stops the slide-in animation started on ll_popup when the popup was opened.
                ll_popup.clearAnimation();

            }

        });

        btn_photo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // From API 23 reading storage is a runtime permission: without it the request is
                // made with code 1001 and this click ends, and onRequestPermissionsResult opens
                // the album once access is granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    int hasReadStoragePermission = Main.tmpavity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        //沒有權限，向使用者請求
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
                        return;
                    }

                }
                Intent intent = new Intent(Car_Edit_Activity.tmpavity,
                        AlbumActivity.class);

                // Started through the fragment, so the album's result comes back to this fragment
                // with request code 8888.
                startActivityForResult(intent, 8888);
                Car_Edit_Activity.tmpavity.overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
                pop.dismiss();

                ll_popup.clearAnimation();

            }

        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                pop.dismiss();

                ll_popup.clearAnimation();

            }

        });
        noScrollgridview = (GridView) mView.findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(Car_Edit_Activity.tmpavity);
        adapter.update();
        noScrollgridview.setAdapter(adapter);

        noScrollgridview
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Main.hideSystemKeyBoard(Car_Edit_Activity.tmpavity.getApplicationContext(), mView);
                        // A position equal to the photo count is the add tile that
                        // GridAdapter.getCount appends; with 3 photos, positions 0 to 2 are photos
                        // and position 3 opens the popup.
                        if (position == Bimp.tempSelectBitmap.size()) {
                            ll_popup.startAnimation(AnimationUtils.loadAnimation(Car_Edit_Activity.tmpavity,
                                    R.anim.activity_translate_in));
                            pop.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
                        } else {
                            Intent intent = new Intent(Car_Edit_Activity.tmpavity,
                                    GalleryActivity.class);
                            // GalleryActivity receives the fixed position extra "1" and the tapped
                            // photo's index as ID.
                            intent.putExtra("position", "1");
                            intent.putExtra("ID", position);
                            Car_Edit_Activity.tmpavity.startActivity(intent);

                        }
                    }
                });
    }

    /**
     * Handles only request code 1001. The album opens only when the first returned permission is
     * storage read and it was granted; a denial, or empty arrays as when the request is
     * interrupted, leaves the popup open and does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1001:
                //取得授權，進行檔案存取
                if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Same album launch as the photo button, done here once the permission asked
                    // for there has been granted.
                    Intent intent = new Intent(Car_Edit_Activity.tmpavity,
                            AlbumActivity.class);

                    startActivityForResult(intent, 8888);
                    Car_Edit_Activity.tmpavity.overridePendingTransition(R.anim.activity_translate_in,
                            R.anim.activity_translate_out);
                    pop.dismiss();

                    ll_popup.clearAnimation();
                }
        }
    }

    /**
     * First step of the load chain: asks the service for the post named by Main.INX_CAR_DT and
     * Main.INX_CAR_NO. Exactly one row counts as success; an empty data array, several rows, a
     * JSON error or a failed request all end the screen with result 8888 after a toast.
     */
    public Runnable CAR_INX_ONL = new Runnable() {
        public void run() {

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            // SVC_ID names the service routine, and its arguments travel as one JSON string in
            // I_Json.
            param.add(new BasicNameValuePair("SVC_ID", "CAR_INX_ONL01"));
            JSONObject I_Json = new JSONObject();
            try {

                // A JSONException here is only printed, so the request still goes out with
                // whatever keys were put before it.
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sCAR_DT", Main.INX_CAR_DT.toString());
                I_Json.put("sCAR_NO", Main.INX_CAR_NO.toString());
                I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

            aes_http_post m_http_post = new aes_http_post();
            // aes_http_post sends the parameters to this path; the listeners set below receive its
            // reply or its failure message.
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);

            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                public void OnSuccess(final String data) {

                    // Parsing and form updates happen inside runOnUiThread, because Android views
                    // may only be changed on the UI thread.
                    Car_Edit_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();
                            boolean isdata = false;
                            try {
                                datajson = new JSONObject(data.toString());
                                // The data field is compared as text, so an empty reply is
                                // recognised as the literal "[]".
                                if (!datajson.getString("data").toString().equals("[]")) {
                                    jsonary = new JSONArray(datajson.getString("data").toString());
                                    if (jsonary.length() == 1) {
                                        JSONObject datajson1 = new JSONObject(jsonary.get(0).toString());

                                        mTYP_M = datajson1.getString("TYP_M").toString();
                                        mTYP_D = datajson1.getString("TYP_D").toString();
                                        mTYP_M_NAM = datajson1.getString("TYP_M_NAM").toString();
                                        mTYP_D_NAM = datajson1.getString("TYP_D_NAM").toString();

                                        // Each field is read by key from the single row; a missing
                                        // key throws JSONException before isdata is set, which
                                        // takes the failure path below.
                                        ed_tit.setText(datajson1.getString("TIT").toString());
                                        ed_show_tag.setTag(datajson1.getString("SHOW_TAG").toString());
                                        // SHOW_TAG is used directly as the spinner position, so
                                        // the values 0, 1 and 2 select the three visibility
                                        // choices in order.
                                        ed_show_tag.setSelection(Integer.valueOf(datajson1.getString("SHOW_TAG").toString()));
                                        ed_cct.setText(datajson1.getString("CCT").toString());
                                        ed_loc.setText(datajson1.getString("LOC").toString());

                                        ed_year.setText(datajson1.getString("YEAR").toString());
                                        ed_mil.setText(datajson1.getString("MIL").toString());

                                        ed_col1.setText(datajson1.getString("COL1").toString());
                                        ed_col2.setText(datajson1.getString("COL2").toString());
                                        ed_price.setText(datajson1.getString("PRICE").toString());

                                        mSEND_TAG = datajson1.getString("SEND_TAG").toString();
                                        isdata = true;


                                    }
                                }

                                if (!isdata) {
                                    LoadDialog.dismiss();
                                    Toast.makeText(Car_Edit_Activity.tmpavity, "載入失敗,請重新操作", Toast.LENGTH_SHORT).show();
                                    Intent intent = Car_Edit_Activity.tmpavity.getIntent();
                                    // Result code 8888 with the launching intent unchanged;
                                    // GO_TO_Index returns the same code but adds a seqno extra.
                                    Car_Edit_Activity.tmpavity.setResult(8888, intent);
                                    Car_Edit_Activity.tmpavity.finish();
                                } else {
                                    Handler mHandler = new Handler();
                                    // The image step is posted before the form is shown, and the
                                    // dialog stays up until the brand and model steps end the
                                    // chain.
                                    mHandler.postDelayed(CAR_IMG_LS, 0);
                                    mView.setVisibility(View.VISIBLE);

                                }
                            } catch (JSONException e) {
                                // A parse error ends the screen the same way as an empty or
                                // multi-row reply.
                                e.printStackTrace();
                                LoadDialog.dismiss();
                                Toast.makeText(Car_Edit_Activity.tmpavity, "載入失敗,請重新操作", Toast.LENGTH_SHORT).show();
                                Intent intent = Car_Edit_Activity.tmpavity.getIntent();
                                Car_Edit_Activity.tmpavity.setResult(8888, intent);
                                Car_Edit_Activity.tmpavity.finish();
                            }

                        }
                    });
                }
            });

            // A failed request ends the screen the same way as a bad reply.
            m_http_post.setOnFailed(new OnPostFailedListener() {
                public void OnFailed(final String Message) {
                    Car_Edit_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            LoadDialog.dismiss();
                            Toast.makeText(Car_Edit_Activity.tmpavity, "載入失敗,請重新操作", Toast.LENGTH_SHORT).show();
                            Intent intent = Car_Edit_Activity.tmpavity.getIntent();
                            Car_Edit_Activity.tmpavity.setResult(8888, intent);
                            Car_Edit_Activity.tmpavity.finish();
                        }
                    });
                }
            });
        }
    };
    /**
     * Second step: lists the post's photos by Main.INX_CAR_SEQ, then downloads each as a bitmap
     * from MBL_CAR_IMG.php into Bimp.tempSelectBitmap. Downloads run one after another inside the
     * success callback itself, and only the grid refresh, the next step and the failure exits are
     * sent to the UI thread.
     */
    public Runnable CAR_IMG_LS = new Runnable() {
        public void run() {

            // Starting from an empty selection keeps a rerun from appending the same photos twice.
            Bimp.tempSelectBitmap.clear();
            car_img = new ArrayList<HashMap<String, String>>();

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID", "CAR_IMG_LS01"));
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
                I_Json.put("sCAR_SEQ", Main.INX_CAR_SEQ.toString());

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);

            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                public void OnSuccess(final String data) {

                    JSONObject datajson = new JSONObject();
                    JSONArray jsonary = new JSONArray();
                    try {
                        datajson = new JSONObject(data.toString());
                        if (!datajson.getString("data").toString().equals("[]")) {
                            jsonary = new JSONArray(datajson.getString("data").toString());
                            for (int i = 0; i < jsonary.length(); i++) {
                                JSONObject datajson1 = new JSONObject(jsonary.get(i).toString());
                                HashMap<String, String> indata = new HashMap<String, String>();
                                // get(...).toString() accepts numbers as well as strings from the
                                // reply.
                                indata.put("CAR_SEQ", datajson1.get("CAR_SEQ").toString());
                                indata.put("INX", datajson1.get("INX").toString());
                                indata.put("IMG_UID", datajson1.get("IMG_UID").toString());

                                try {

                                    JSONObject I_Json = new JSONObject();
                                    try {
                                        I_Json.put("seq", datajson1.get("CAR_SEQ").toString());
                                        I_Json.put("id", datajson1.get("IMG_UID").toString());
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    // The photo is named by its sequence and IMG_UID as a JSON
                                    // value in the query string; a row with CAR_SEQ 7 and IMG_UID
                                    // abc gives I_Json={"seq":"7","id":"abc"}.
                                    String mP = "I_Json=" + I_Json.toString();

                                    URL url = new URL(Main.webServerHost + "service/appcall/MBL_CAR_IMG.php?" + mP);
                                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                    connection.setDoInput(true);
                                    connection.connect();
                                    InputStream input = connection.getInputStream();
                                    // decodeStream gives null when the bytes are not an image;
                                    // such a row adds no photo to the grid but is still added to
                                    // car_img.
                                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                                    input.close();
                                    connection.disconnect();
                                    if (myBitmap != null) {
                                        ImageItem takePhoto = new ImageItem();
                                        takePhoto.setBitmap(myBitmap);
                                        // The "isweb" prefix on the path marks the photo as
                                        // already stored on the server, and FILE_NAME goes into
                                        // the image id, which MBL_CAR_EDIT later sends as OLD_NAM.
                                        takePhoto.setImagePath("isweb" + datajson1.get("IMG_UID").toString());
                                        takePhoto.setImageId(datajson1.get("FILE_NAME").toString());
                                        Bimp.tempSelectBitmap.add(takePhoto);
                                    }


                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A failed download posts the failure exit and stops here: the
                                    // remaining rows and CAR_TYP_M_LS are left for the finished
                                    // screen.
                                    Car_Edit_Activity.tmpavity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            LoadDialog.dismiss();
                                            Toast.makeText(Car_Edit_Activity.tmpavity, "載入失敗,請重新操作", Toast.LENGTH_SHORT).show();
                                            Intent intent = Car_Edit_Activity.tmpavity.getIntent();
                                            Car_Edit_Activity.tmpavity.setResult(8888, intent);
                                            Car_Edit_Activity.tmpavity.finish();
                                        }
                                    });
                                    return;
                                }

                                car_img.add(indata);
                            }

                        }

                        // Reached after all rows are handled, including when the list was empty,
                        // so a post without photos still moves on to the brand step.
                        Car_Edit_Activity.tmpavity.runOnUiThread(new Runnable() {
                            public void run() {
                                // update refreshes the grid through the adapter's Handler so the
                                // downloaded photos appear.
                                adapter.update();
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(CAR_TYP_M_LS, 0);
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Car_Edit_Activity.tmpavity.runOnUiThread(new Runnable() {
                            public void run() {
                                LoadDialog.dismiss();
                                Toast.makeText(Car_Edit_Activity.tmpavity, "載入失敗,請重新操作", Toast.LENGTH_SHORT).show();
                                Intent intent = Car_Edit_Activity.tmpavity.getIntent();
                                Car_Edit_Activity.tmpavity.setResult(8888, intent);
                                Car_Edit_Activity.tmpavity.finish();
                            }
                        });
                    }
                }
            });

            m_http_post.setOnFailed(new OnPostFailedListener() {
                public void OnFailed(final String Message) {
                    Car_Edit_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            LoadDialog.dismiss();
                            Toast.makeText(Car_Edit_Activity.tmpavity, "載入失敗,請重新操作", Toast.LENGTH_SHORT).show();
                            Intent intent = Car_Edit_Activity.tmpavity.getIntent();
                            Car_Edit_Activity.tmpavity.setResult(8888, intent);
                            Car_Edit_Activity.tmpavity.finish();
                        }
                    });
                }
            });

        }
    };
    /**
     * Third step: rebuilds the brand spinner with its placeholder, fetches the brand list with the
     * loaded brand code as sNO, then selects the loaded brand by name. It then either posts
     * CAR_TYP_D_LS to restore the model or, when no model code was loaded, closes the dialog. Its
     * failures only close the dialog and keep the screen open.
     */
    private Runnable CAR_TYP_M_LS = new Runnable() {
        public void run() {
            typ_m_keys = new ArrayList<String>();
            typ_m_datas = new ArrayList<HashMap<String, String>>();
            typ_m_keys.add("選擇廠牌...");
            HashMap<String, String> indata = new HashMap<String, String>();
            indata.put("NO", "null");
            indata.put("NAM", "選擇廠牌...");
            typ_m_datas.add(indata);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Car_Edit_Activity.tmpavity, R.layout.drawer_list_item_r, typ_m_keys);
            // The spinner shows only the placeholder while the reply is pending, so any selection
            // made meanwhile has a matching typ_m_datas entry at index 0.
            ed_typ_m.setAdapter(spinnerArrayAdapter);

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID", "CAR_TYP_M_LS01"));
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sNO", mTYP_M);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);

            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                public void OnSuccess(final String data) {

                    JSONObject datajson = new JSONObject();
                    JSONArray jsonary = new JSONArray();
                    try {
                        datajson = new JSONObject(data.toString());
                        if (!datajson.getString("data").toString().equals("[]")) {
                            jsonary = new JSONArray(datajson.getString("data").toString());
                            for (int i = 0; i < jsonary.length(); i++) {
                                JSONObject datajson1 = new JSONObject(jsonary.get(i).toString());
                                // Key and data entries are appended together to keep the two brand
                                // lists index-aligned.
                                typ_m_keys.add(datajson1.get("NAM").toString());
                                HashMap<String, String> indata = new HashMap<String, String>();
                                indata.put("NO", datajson1.get("NO").toString());
                                indata.put("NAM", datajson1.get("NAM").toString());
                                typ_m_datas.add(indata);
                            }
                        }
                        Car_Edit_Activity.tmpavity.runOnUiThread(new Runnable() {
                            public void run() {

                                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Car_Edit_Activity.tmpavity, R.layout.drawer_list_item_r, typ_m_keys);
                                ed_typ_m.setAdapter(spinnerArrayAdapter);

                                // Selection goes by display name, looked up in typ_m_keys; a code
                                // of "null" leaves the placeholder selected.
                                if (!mTYP_M.toString().equals("null"))
                                    ed_typ_m.setSelection(typ_m_keys.indexOf(mTYP_M_NAM));
                                if (!mTYP_D.toString().equals("null")) {
                                    Handler mHandler = new Handler();
                                    // CAR_TYP_D_LS runs 100 ms later and reads the brand from the
                                    // current selection of ed_typ_m.
                                    mHandler.postDelayed(CAR_TYP_D_LS, 100);
                                } else {
                                    // With no loaded model code the load chain ends here.
                                    LoadDialog.dismiss();
                                }
                            }
                        });

                    } catch (JSONException e) {
                        // Here a parse error only closes the dialog: the form is already loaded
                        // and stays usable, with the brand spinner holding just its placeholder.
                        e.printStackTrace();
                        Car_Edit_Activity.tmpavity.runOnUiThread(new Runnable() {
                            public void run() {
                                LoadDialog.dismiss();
                            }
                        });
                    }
                }
            });

            m_http_post.setOnFailed(new OnPostFailedListener() {
                public void OnFailed(final String Message) {
                    Car_Edit_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            LoadDialog.dismiss();
                        }
                    });
                }
            });
        }
    };
    /**
     * Last load step and the brand listener's action: empties the model spinner to its
     * placeholder, then, unless the selected brand is the placeholder, requests that brand's
     * models. sNO carries the loaded model code only while the selected brand is still the loaded
     * one. A reply for the current run closes the dialog; JSON or request failures add a toast but
     * keep the screen.
     */
    public Runnable CAR_TYP_D_LS = new Runnable() {
        public void run() {
            typ_d_keys = new ArrayList<String>();
            // Holding the list this run created lets its reply tell whether a newer run has since
            // replaced typ_d_keys.
            final List<String> sentKeys = typ_d_keys;
            typ_d_datas = new ArrayList<HashMap<String, String>>();
            typ_d_keys.add("選擇車型...");
            HashMap<String, String> indata = new HashMap<String, String>();
            indata.put("NO", "null");
            indata.put("NAM", "選擇車型...");
            typ_d_datas.add(indata);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Car_Edit_Activity.tmpavity, R.layout.drawer_list_item_r, typ_d_keys);
            ed_typ_d.setAdapter(spinnerArrayAdapter);

            // The spinner position indexes typ_m_datas directly; when it is the placeholder at
            // index 0, whose NO is "null", no request is made and the model list stays at its
            // placeholder.
            if (typ_m_datas.get(ed_typ_m.getSelectedItemPosition()).get("NO").toString().equals("null")) {
                LoadDialog.dismiss();
                return;
            }

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID", "CAR_TYP_D_LS01"));
            JSONObject I_Json = new JSONObject();
            try {
                String mtyp_m = typ_m_datas.get(ed_typ_m.getSelectedItemPosition()).get("NO").toString();

                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sTYP_M", mtyp_m);
                // If the post was loaded with brand code 5 and brand 5 is still selected, sNO is
                // the loaded model code; after switching to brand 8 an empty sNO is sent.
                if (mTYP_M.toString().equals(mtyp_m.toString())) {
                    I_Json.put("sNO", mTYP_D);
                } else {
                    I_Json.put("sNO", "");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);

            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                public void OnSuccess(final String data) {
                    // A later run has started over since this one was sent: its reply fills the
                    // model list and closes the dialog.
                    if (typ_d_keys != sentKeys) {
                        return;
                    }
                    JSONObject datajson = new JSONObject();
                    JSONArray jsonary = new JSONArray();
                    try {
                        datajson = new JSONObject(data.toString());
                        if (!datajson.getString("data").toString().equals("[]")) {
                            jsonary = new JSONArray(datajson.getString("data").toString());
                            for (int i = 0; i < jsonary.length(); i++) {
                                JSONObject datajson1 = new JSONObject(jsonary.get(i).toString());
                                // Key and data entries are appended together to keep the two model
                                // lists index-aligned.
                                typ_d_keys.add(datajson1.get("NAM").toString());
                                HashMap<String, String> indata = new HashMap<String, String>();
                                indata.put("NO", datajson1.get("NO").toString());
                                indata.put("NAM", datajson1.get("NAM").toString());
                                typ_d_datas.add(indata);
                            }
                        }

                        Car_Edit_Activity.tmpavity.runOnUiThread(new Runnable() {
                            public void run() {
                                LoadDialog.dismiss();
                                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Car_Edit_Activity.tmpavity, R.layout.drawer_list_item_r, typ_d_keys);
                                ed_typ_d.setAdapter(spinnerArrayAdapter);

                                // Selects the loaded model by its NAM when a model code was
                                // loaded.
                                if (!mTYP_D.toString().equals("null"))
                                    ed_typ_d.setSelection(typ_d_keys.indexOf(mTYP_D_NAM));
                            }
                        });

                    } catch (JSONException e) {
                        // Model list failures show a system-error toast and keep the screen open.
                        e.printStackTrace();
                        Car_Edit_Activity.tmpavity.runOnUiThread(new Runnable() {
                            public void run() {
                                LoadDialog.dismiss();
                                Toast.makeText(Car_Edit_Activity.tmpavity, "系統錯誤,請重新操作", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });

            m_http_post.setOnFailed(new OnPostFailedListener() {
                public void OnFailed(final String Message) {
                    Car_Edit_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            LoadDialog.dismiss();
                            Toast.makeText(Car_Edit_Activity.tmpavity, "系統錯誤,請重新操作", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };

    /**
     * Starts a save, and does nothing while LoadDialog is showing, so a second save cannot begin
     * during one already running. Otherwise it checks that the title is filled and that a model is
     * chosen whenever a real brand is chosen, listing each missing field in one toast, or posts
     * MBL_CAR_EDIT.
     */
    public void send_evn() {

        Main.hideSystemKeyBoard(Car_Edit_Activity.tmpavity.getApplicationContext(), mView);

        if (LoadDialog == null || !LoadDialog.isShowing()) {
            LoadDialog = UIUtils.getProgressDialog(Car_Edit_Activity.tmpavity);
            LoadDialog.setCancelable(false);

            String ckmsg = "";
            if (ed_tit.getText().toString().length() == 0 && ed_tit.getText().toString().length() == 0) {
                // A separator is added only once ckmsg already holds a label, so missing both
                // gives "標題\n子類別" under the toast's heading.
                ckmsg = ckmsg + (ckmsg != "" ? "\n" : "") + "標題";
            }
            // A model is required only when a real brand is chosen; with the brand placeholder an
            // empty model passes.
            if (!typ_m_datas.get(ed_typ_m.getSelectedItemPosition()).get("NO").toString().equals("null") &&
                    typ_d_datas.get(ed_typ_d.getSelectedItemPosition()).get("NO").toString().equals("null")) {
                ckmsg = ckmsg + (ckmsg != "" ? "\n" : "") + "子類別";
            }

            if (ckmsg != "") {
                LoadDialog.dismiss();
                Toast.makeText(Car_Edit_Activity.tmpavity,
                        "以下欄位必須有資料，不得空白\n" + ckmsg,
                        Toast.LENGTH_LONG).show();
            } else {
                Handler mHandler = new Handler();
                mHandler.postDelayed(MBL_CAR_EDIT, 0);
            }
        }
    }

    /**
     * Builds the save request for MBL_CAR_EDIT.php: the post keys, brand and model codes, all text
     * fields and the visibility index go into I_Json, and each photo gets an entry in IMG_LS. On
     * success a non-cancellable message appears and GO_TO_Index closes the screen a second later;
     * on failure the dialog closes and the failure text is toasted, leaving the form for another
     * try.
     */
    private Runnable MBL_CAR_EDIT = new Runnable() {
        public void run() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sCAR_DT", Main.INX_CAR_DT);
                I_Json.put("sCAR_NO", Main.INX_CAR_NO);   //car_no
                I_Json.put("sCAR_SEQ", Main.INX_CAR_SEQ);
                // Codes come from the data lists at the spinner positions, so a placeholder sends
                // the text "null".
                I_Json.put("sTYP_M", typ_m_datas.get(ed_typ_m.getSelectedItemPosition()).get("NO").toString());
                I_Json.put("sTYP_D", typ_d_datas.get(ed_typ_d.getSelectedItemPosition()).get("NO").toString());
                I_Json.put("sTIT", ed_tit.getText().toString());
                I_Json.put("sLOC", ed_loc.getText().toString());
                I_Json.put("sYEAR", ed_year.getText().toString());
                I_Json.put("sMIL", ed_mil.getText().toString());
                I_Json.put("sCOL1", ed_col1.getText().toString());
                I_Json.put("sCOL2", ed_col2.getText().toString());
                I_Json.put("sPRICE", ed_price.getText().toString());
                I_Json.put("sCCT", ed_cct.getText().toString());
                I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
                // Sent as the spinner position, matching how SHOW_TAG was applied on load.
                I_Json.put("sSHOW_TAG", String.valueOf(ed_show_tag.getSelectedItemPosition()));

                JSONArray mIMG_DATA = new JSONArray();
                try {
                    int i = 0;
                    while (i < Bimp.tempSelectBitmap.size()) {
                        JSONObject datajson = new JSONObject();
                        // INX is the photo's 1-based order in the grid, and a new photo's data
                        // goes into a separate parameter carrying the same number.
                        datajson.put("INX", String.valueOf((i + 1)));
                        // With three photos where only the second was newly picked, IMG_LS lists
                        // INX 1, 2 and 3, while only IMG2 carries data, as a Base64 JPEG at
                        // quality 50.
                        datajson.put("FILE_NAM", Bimp.tempSelectBitmap.get(i).getImagePath());
                        datajson.put("OLD_NAM", Bimp.tempSelectBitmap.get(i).getImageId());
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // only newly picked images are uploaded; "isweb" marks ones already on the server
                        if (Bimp.tempSelectBitmap.get(i).getImagePath().indexOf("isweb") < 0) {
                            Bimp.tempSelectBitmap.get(i).getBitmap().compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                            byte[] byteArray = byteArrayOutputStream.toByteArray();
                            param.add(new BasicNameValuePair("IMG" + String.valueOf((i + 1)), Base64.encodeToString(byteArray, Base64.DEFAULT)));
                        }
                        mIMG_DATA.put(datajson);
                        i++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // IMG_LS is added even when no photos remain, as an empty array.
                param.add(new BasicNameValuePair("IMG_LS", mIMG_DATA.toString()));

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/MBL_CAR_EDIT.php", param);

            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                public void OnSuccess(final String data) {

                    Car_Edit_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {

                            LoadDialog.dismiss();

                            // Builder.show creates and shows the dialog; its message view is then
                            // centred.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
                            builder.setMessage("\n變更成功\n");
                            builder.setCancelable(false);
                            AlertDialog dialog = builder.show();
                            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                            messageText.setGravity(Gravity.CENTER);
                            dialog.show();
                            Handler mHandler = new Handler();
                            // GO_TO_Index runs a second later on this thread, so the message stays
                            // visible before the activity finishes.
                            mHandler.postDelayed(GO_TO_Index, 1000);
                        }
                    });
                }
            });

            m_http_post.setOnFailed(new OnPostFailedListener() {
                public void OnFailed(final String Message) {
                    Car_Edit_Activity.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            LoadDialog.dismiss();
                            // Message is the failure text handed over by aes_http_post.
                            Toast.makeText(Car_Edit_Activity.tmpavity, Message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };
    /**
     * Returns result code 8888 on the launching intent with seqno set, then finishes the activity;
     * the load failures return the same code without adding seqno.
     */
    private Runnable GO_TO_Index = new Runnable() {
        public void run() {
            Intent intent = Car_Edit_Activity.tmpavity.getIntent();
            Bundle bundle = new Bundle();
            bundle.putString("seqno", "xxx");
            intent.putExtras(bundle);
            Car_Edit_Activity.tmpavity.setResult(8888, intent);
            Car_Edit_Activity.tmpavity.finish();
        }
    };
    /**
     * Photo grid, found in mView by Init.
     */
    GridView noScrollgridview;

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * -1 means no position selected; it is set and read only through its accessors here.
         */
        private int selectedPosition = -1;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            // Both branches send the same refresh; they differ only in raising Bimp.max by one
            // when it differs from the photo count, so max 2 with 3 photos becomes 3.
            if (Bimp.max == Bimp.tempSelectBitmap.size()) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            } else {
                Bimp.max += 1;
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }

        public int getCount() {
            // Caps the grid at PublicWay.num cells: with num 9, 4 photos give 5 cells, the fifth
            // being the add tile, and 9 photos give 9 cells with no add tile.
            return (Bimp.tempSelectBitmap.size() == PublicWay.num) ? PublicWay.num : (Bimp.tempSelectBitmap.size() + 1);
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

        public View getView(int position, View convertView, ViewGroup parent) {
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


            // The add tile shows the add-photo icon decoded from resources; any other position
            // shows the photo at the same index of Bimp.tempSelectBitmap, set again on each bind
            // because cells are recycled.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                if (position == PublicWay.num) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position)
                        .getBitmap());
            }

            return convertView;
        }

        /**
         * Caches the image view found in a cell, so recycled cells skip findViewById.
         */
        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created with the adapter and bound to that thread's Looper; message 1 refreshes the
         * outer fragment's current adapter field.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

}
