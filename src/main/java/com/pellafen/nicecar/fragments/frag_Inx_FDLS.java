/*
 * Shows the signed-in member's friend list, lets the user look up one member by typing a query and
 * pressing Enter, and sends add, accept, reject and delete requests for friends. Nearly all state
 * lives in static fields: the views, the list data fd_keys/fd_datas, and the mAD_* values that a
 * click handler fills in just before it posts one of the request runnables. Each runnable builds
 * an I_Json payload, hands it to aes_http_post and, through Main.tmpavity.runOnUiThread, updates
 * the views when the success or failure callback arrives. Each mutation that succeeds posts
 * MBL_PF_FRIENDS_QRY, which reloads the list. On a first visit the fragment first pulls the
 * Facebook friend list and uploads it before it queries.
 */
package com.pellafen.nicecar.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.nicecar.IndexActivity;
import com.pellafen.nicecar.PPL_DT_Activity;
import com.pellafen.nicecar.R;
import com.pellafen.tools.OnDataRefreshListener;
import com.pellafen.tools.OnPostFailedListener;
import com.pellafen.tools.OnPostSuccessListener;
import com.pellafen.tools.aes_http_post;
import com.pellafen.utils.UIUtils;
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

public class frag_Inx_FDLS extends Fragment {

    /**
     * Bundle key under which newInstance stores the tab position.
     */
    private static final String KEY_POSITION = "position";

    //提供Callback介面被呼叫
    private static OnDataRefreshListener m_OnRefresh = null;
    //提供設定Callback事件動作
    public static void setOnRefresh(OnDataRefreshListener listener)
    {
        // One static slot, so a later registration replaces the earlier one; every path that
        // finishes a list reload or fails it calls OnRefresh on whatever listener is set at that
        // moment.
        m_OnRefresh = listener;
    }

    /**
     * Progress dialog shared by all request flows. A click handler creates it before posting a
     * mutation runnable, and that runnable's callbacks dismiss it; the mutation callbacks call
     * dismiss without a null check, so it must be set before they run.
     */
    private static AlertDialog LoadDialog = null;
    /**
     * Returned by getTitle; it is a fixed string and nothing in this class changes it.
     */
    private  static  String Title = "好友";
    public  static  CardView cardview_tit;

    /**
     * Static and created once per onCreateView; it reads fd_keys and fd_datas at draw time, so
     * replacing those collections and calling setAdapter again is enough to redraw the list.
     */
    private static FdAdapter adapter; // Adapter
    public  static  ListView list_view_friends;
    private static TextView txt_msg;
    private static TextView txt_network;

    /**
     * Row order of the list: one PF_USR_ID per row, in the order the server returned them.
     * getCount and getView index into this list.
     */
    private static List<String> fd_keys =  new ArrayList<String>();
    /**
     * Row details keyed by PF_USR_ID (MB_SEQ, PF_TYP, PF_USR_NAME, SEX, ICON_SRC, DEL_TAG). If two
     * rows share a PF_USR_ID, the later row overwrites the map entry while fd_keys holds the id
     * twice, so both rows show the later data.
     */
    private static HashMap<String , HashMap<String, String>> fd_datas = new HashMap<String , HashMap<String, String>>();

    private static EditText ed_qry;
    private static LinearLayout fullscreen_loading_indicator;
    private static LinearLayout layout_profile;
    private static LinearLayout layout_msg;
    private static BezelImageView profile_img;
    private static TextView txt_name;
    private static CardView btn_event;
    private static TextView txt_event;
    private static TextView txt_msg_qry;

    /**
     * Last Graph response from FB_GET_FRIENDS; MBL_PF_FRIENDS_UPD reads its "data" array, so it
     * must be stored before that runnable is posted.
     */
    private static JSONObject FB_GET_FRIENDS_JSON = null; // 取得FB 好友用

    /**
     * Target of the next mutation request; the search result or a row's click handler sets these
     * mAD_* fields right before posting MBL_CAR_FD_INS, MBL_PF_FRIENDS_DEL, MBL_PF_FRIENDS_AGR or
     * MBL_PF_FRIENDS_NO.
     */
    private static String mAD_MB_SEQ = "";
    private static String mAD_PF_TYP = "";
    private static String mAD_PF_USR_ID = "";
    private static String mAD_PF_NAME = "";
    private static String mAD_DEL_TAG = "";

    /**
     * Trimmed text from the search box, set in the Enter handler just before QRY_MEMBER is posted.
     */
    private static String mQ_MB_SEQ = "";

    /**
     * The search-result dialog currently shown, kept so the add button inside it can close it
     * before starting the add request.
     */
    public  static  AlertDialog dialog_qry_mb = null;

    public  static  int mListPage = 0;

    //取得查詢會員
    public static Runnable QRY_MEMBER = new Runnable() {
        // Runs on the UI thread, posted from the Enter key handler; it relies on the dialog views
        // having been bound to the static fields first, because the callbacks write into them.
        public void run() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            JSONObject I_Json = new JSONObject();
            try {
                // Unlike the other requests, this one adds no SVC_ID pair and goes to its own
                // endpoint with just the I_Json pair.
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sQ_MB_SEQ",  mQ_MB_SEQ.toString().trim());
                I_Json.put("sME_SEQ",  UserData.getMB_SEQ().toString());

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The JSON is sent as a single form field named I_Json; a JSONException above only
            // leaves keys out, and the request is still set up.
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/QRY_MEMBER.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {

                    // The callback hops onto the UI thread through Main.tmpavity before it touches
                    // any view.
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject datajson = null;
                            JSONArray jsonary = null;
                            try {
                                datajson = new JSONObject(data.toString());
                                // A "data" value of exactly "[]" goes to the not-found branch
                                // without parsing an array.
                                if (!datajson.getString("data").toString().equals("[]")) {

                                    jsonary = new JSONArray(datajson.getString("data").toString());

                                    // 有找到用戶
                                    if(jsonary.length() == 1){
                                        JSONObject datajson1 = new JSONObject(jsonary.get(0).toString());
                                        if (!datajson1.get("ICON_SRC").toString().equals("")) {
                                            ImageLoader.getInstance().displayImage(datajson1.get("ICON_SRC").toString(), profile_img);
                                        } else {
                                            if (datajson1.get("SEX").toString().equals("0")) {
                                                profile_img.setImageResource(R.drawable.sex_0);
                                            } else {
                                                profile_img.setImageResource(R.drawable.sex_1);
                                            }
                                        }
                                        txt_name.setText(datajson1.getString("NAME").toString());


                                        // Stores the match as the add target so the add button
                                        // below can post MBL_CAR_FD_INS without reading the dialog
                                        // again.
                                        mAD_MB_SEQ = datajson1.get("MB_SEQ").toString();
                                        mAD_PF_TYP = datajson1.get("PF_TYP").toString();
                                        mAD_PF_USR_ID = datajson1.get("PF_USR_ID").toString();
                                        mAD_PF_NAME = datajson1.get("NAME").toString();
                                        mAD_DEL_TAG = "";

                                        // 若為自己不顯示加好友按鈕
                                        if(UserData.getPlatform().equals(datajson1.get("PF_TYP").toString()) && UserData.getMB_SEQ().toString().equals(datajson1.get("MB_SEQ").toString())
                                                && UserData.getPF_USR_ID().toString().equals(datajson1.get("PF_USR_ID").toString())){
                                            // Reached only when platform, MB_SEQ and PF_USR_ID all
                                            // equal the signed-in user's values, meaning the
                                            // search found the user themself, so no action button
                                            // is offered.
                                            btn_event.setVisibility(View.GONE);
                                        } else {
                                            // TAG is compared as a string; a JSON null arrives as
                                            // the text "null" through toString, which is why that
                                            // value sits beside "0" and "2" in the next branch.
                                            if (datajson1.get("TAG").toString().equals("1")) {
                                                btn_event.setVisibility(View.GONE);
                                            } else if (datajson1.get("TAG").toString().equals("0") || datajson1.get("TAG").toString().equals("2") || datajson1.get("TAG").toString().equals("null")) {
                                                // Only this branch installs a click handler; the "4"
                                                // and "3" branches only restyle and relabel the
                                                // button.
                                                btn_event.setVisibility(View.VISIBLE);
                                                btn_event.setCardBackgroundColor(Main.tmpavity.getResources().getColor(R.color.inx_list_start));
                                                txt_event.setText("加朋友");
                                                btn_event.setVisibility(View.VISIBLE);
                                                btn_event.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        // Closes the search dialog first so the progress
                                                        // dialog created next is the only one on screen.
                                                        if (dialog_qry_mb != null) {
                                                            dialog_qry_mb.dismiss();
                                                        }
                                                        // LoadDialog must exist before MBL_CAR_FD_INS runs,
                                                        // since its callbacks dismiss it without a null
                                                        // check.
                                                        LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);
                                                        LoadDialog.setCancelable(false);
                                                        Handler hl_timeout = new Handler();
                                                        // A zero delay still queues the runnable on this
                                                        // thread's looper, so it runs after this click
                                                        // handler returns.
                                                        hl_timeout.postDelayed(MBL_CAR_FD_INS, 0);
                                                    }
                                                });
                                            } else if (datajson1.get("TAG").toString().equals("4")) {
                                                btn_event.setVisibility(View.VISIBLE);
                                                btn_event.setCardBackgroundColor(Main.tmpavity.getResources().getColor(R.color.inx_list_end));
                                                txt_event.setText("拒絕");
                                                btn_event.setVisibility(View.VISIBLE);
                                            } else if (datajson1.get("TAG").toString().equals("3")) {
                                                btn_event.setVisibility(View.VISIBLE);
                                                btn_event.setCardBackgroundColor(Main.tmpavity.getResources().getColor(R.color.inx_list_df));
                                                txt_event.setText("已邀請");
                                                btn_event.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        // Swaps the spinner for the profile card; each outcome
                                        // sets all three panels so none is left stale.
                                        fullscreen_loading_indicator.setVisibility(View.GONE);
                                        layout_profile.setVisibility(View.VISIBLE);
                                        layout_msg.setVisibility(View.GONE);
                                     // 找不到用戶
                                    } else {
                                        // Non-empty array with a length other than one.
                                        fullscreen_loading_indicator.setVisibility(View.GONE);
                                        layout_profile.setVisibility(View.GONE);
                                        layout_msg.setVisibility(View.VISIBLE);
                                        txt_msg_qry.setText("無法找到該用戶");
                                    }
                                } else {
                                    fullscreen_loading_indicator.setVisibility(View.GONE);
                                    layout_profile.setVisibility(View.GONE);
                                    layout_msg.setVisibility(View.VISIBLE);
                                    txt_msg_qry.setText("無法找到該用戶");
                                }

                            } catch (JSONException e) {
                                // Malformed JSON or a missing key such as ICON_SRC or TAG is shown
                                // the same way as a network failure.
                                e.printStackTrace();
                                fullscreen_loading_indicator.setVisibility(View.GONE);
                                layout_profile.setVisibility(View.GONE);
                                layout_msg.setVisibility(View.VISIBLE);
                                txt_msg_qry.setText("網路異常,讀取失敗!!");
                            }
                        }

                    });

                }
            });
            // Network failure leaves the dialog showing the message panel instead of the spinner.
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fullscreen_loading_indicator.setVisibility(View.GONE);
                            layout_profile.setVisibility(View.GONE);
                            layout_msg.setVisibility(View.VISIBLE);
                            txt_msg_qry.setText("網路異常,讀取失敗!!");
                        }
                    });

                }
            });
        }
    };


    //更新好友列表
    public static Runnable MBL_PF_FRIENDS_QRY = new Runnable() {
        // Reloads the whole list; it must run on the UI thread because it touches the ListView
        // before the request starts.
        public void run() {

            // Raises the activity's refreshing state; completion is reported through m_OnRefresh
            // in each callback.
            IndexActivity.onRefreshingStateChanged(true);

            // Fresh empty collections plus setAdapter clear the visible list at once, so the list
            // is empty while the request is in flight.
            fd_keys =  new ArrayList<String>();
            fd_datas = new HashMap<String , HashMap<String, String>>();
            list_view_friends.setAdapter(adapter);

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            // The WS_SQL_AES endpoint is shared by several requests; SVC_ID picks which server
            // query runs.
            param.add(new BasicNameValuePair("SVC_ID","MBL_PF_FRIENDS_QRY02"));


            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                // The same member sequence is sent under five keys, sMB_SEQ1 to sMB_SEQ5.
                I_Json.put("sMB_SEQ1", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ2", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ3", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ4", UserData.getMB_SEQ().toString());
                I_Json.put("sMB_SEQ5", UserData.getMB_SEQ().toString());


            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {
                    // All list mutations happen on the UI thread, matching the thread the adapter
                    // reads from.
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject datajson = null;
                            JSONArray jsonary = null;
                            try {
                                HashMap<String , String> indata ;
                                datajson = new JSONObject(data.toString());
                                // "[]" skips the loop, leaving fd_keys empty so the empty-list
                                // message is shown below.
                                if (!datajson.getString("data").toString().equals("[]")) {

                                    jsonary = new JSONArray(datajson.getString("data").toString());
                                    // Each row is copied into a plain string map; every field goes
                                    // through toString, so a JSON null becomes the text "null".
                                    for(int index = 0 ; index < jsonary.length(); index ++){
                                        JSONObject datajson1 = new JSONObject(jsonary.get(index).toString());
                                        indata = new HashMap<String, String>();
                                        indata.put("MB_SEQ" , datajson1.get("MB_SEQ").toString());
                                        indata.put("PF_TYP" , datajson1.get("PF_TYP").toString());
                                        indata.put("PF_USR_NAME" , datajson1.get("PF_USR_NAME").toString());
                                        indata.put("SEX" , datajson1.get("SEX").toString());
                                        indata.put("ICON_SRC" , datajson1.get("ICON_SRC").toString());
                                        indata.put("DEL_TAG" , datajson1.get("DEL_TAG").toString());
                                        // PF_USR_ID is the row key in both collections; the
                                        // adapter looks details up by it and the action handlers
                                        // send it as mAD_PF_USR_ID.
                                        fd_datas.put(datajson1.get("PF_USR_ID").toString(), indata);
                                        fd_keys.add(datajson1.get("PF_USR_ID").toString());
                                    }

                                }

                                // With zero rows txt_msg shows; with one or more it is hidden, and
                                // the network message is always hidden on success.
                                txt_msg.setVisibility( fd_keys.size() == 0 ? View.VISIBLE : View.INVISIBLE );
                                txt_network.setVisibility(View.INVISIBLE);
                                list_view_friends.setAdapter(adapter);


                                // Notifies the registered listener only after the adapter has been
                                // re-attached with the new data.
                                if (m_OnRefresh != null)
                                {
                                    m_OnRefresh.OnRefresh();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                txt_msg.setVisibility( View.INVISIBLE);
                                // Rows parsed before the exception stay; for example, a failure on
                                // the third entry after two were added leaves size 2, so the list
                                // shows two rows and the network message stays hidden while the
                                // toast still appears.
                                txt_network.setVisibility(fd_keys.size() == 0 ? View.VISIBLE : View.INVISIBLE);

                                if (m_OnRefresh != null)
                                {
                                    m_OnRefresh.OnRefresh();
                                }

                                list_view_friends.setAdapter(adapter);
                                Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();

                            }
                     }
                    });

                }
            });
            // fd_keys was emptied when this run started, so unless other rows have been loaded
            // since, the tappable network message appears here and a tap on it retries.
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            txt_msg.setVisibility( View.INVISIBLE);
                            // The network text doubles as a retry button (see its click listener
                            // in onCreateView), so it only appears when there are no rows at all.
                            txt_network.setVisibility(fd_keys.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                            if (m_OnRefresh != null)
                            {
                                m_OnRefresh.OnRefresh();
                            }
                            Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            });
        }
    };

    //刪除好友
    public static Runnable MBL_PF_FRIENDS_DEL = new Runnable() {
        // Deletes the friend named by mAD_PF_TYP and mAD_PF_USR_ID for the signed-in member; the
        // row's delete handler sets both and LoadDialog just before posting this.
        public void run() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID","MBL_PF_FRIENDS_DEL01"));

            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                // Here sMB_SEQ is the signed-in member's own sequence and the target is identified
                // by platform type and PF_USR_ID.
                I_Json.put("sPF_TYP", mAD_PF_TYP.toString());
                I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
                I_Json.put("sPF_USR_ID", mAD_PF_USR_ID.toString());

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
            // On success the list is reloaded from the server instead of removing the row locally.
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Called without a null check, so LoadDialog must have been created
                            // before this runnable was posted.
                            LoadDialog.dismiss();
                            // 刪除成功，更新好友列表
                            Handler hl_timeout = new Handler();
                            // Posting the reload keeps the dialog dismissal and the list reset in
                            // separate looper turns.
                            hl_timeout.postDelayed(MBL_PF_FRIENDS_QRY, 0);
                        }

                    });

                }
            });
            // A failed mutation leaves the list unchanged and only shows a toast.
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadDialog.dismiss();
                            Toast.makeText(Main.tmpavity, "網路異常,操作失敗!!", Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            });
        }
    };


    //加入好友
    public static Runnable MBL_CAR_FD_INS = new Runnable() {
        // Sends a friend request from the signed-in user to the mAD_* target, using either the
        // search dialog or a row's "加朋友" button as the source of those fields.
        public void run() {
            // Overwrites whatever the caller stored in mAD_DEL_TAG, so every request from this
            // runnable sends sDEL_TAG "2"; callers that set "" first do not change that.
            mAD_DEL_TAG = "2";
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID","MBL_PF_FRIENDS_ONL01"));
            JSONObject I_Json = new JSONObject();
            try {
                // The unsuffixed keys describe the target; the keys ending in 2 further down
                // describe the signed-in user.
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ", mAD_MB_SEQ.toString());
                I_Json.put("sPF_USR_ID", mAD_PF_USR_ID.toString());
                I_Json.put("sPF_USR_NAME", mAD_PF_NAME.toString());
                I_Json.put("sPF_TYP", mAD_PF_TYP.toString());
                // 本人資料
                I_Json.put("sMB_SEQ2", UserData.getMB_SEQ().toString());
                I_Json.put("sPF_USR_ID2", UserData.getPF_USR_ID().toString());
                I_Json.put("sPF_USR_NAME2", UserData.getNAME().toString());

                // Read from the static field, which was set to "2" at the top of this run.
                I_Json.put("sDEL_TAG", mAD_DEL_TAG.toString());

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/MBL_CAR_FD_INS.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissed without a null check; both callers create LoadDialog
                            // before posting this runnable.
                            LoadDialog.dismiss();
                            // 加入成功，更新好友列表
                            Handler hl_timeout = new Handler();
                            hl_timeout.postDelayed(MBL_PF_FRIENDS_QRY, 0);
                        }

                    });

                }
            });
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadDialog.dismiss();
                            Toast.makeText(Main.tmpavity, "網路異常,操作失敗!!", Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            });
        }
    };


    //同意好友
    public static Runnable MBL_PF_FRIENDS_AGR = new Runnable() {
        // Accepts a pending request; posted from the add button of a row whose DEL_TAG is "2",
        // which fills the mAD_* fields first.
        public void run() {

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                // The ids are paired crosswise: sMB_SEQ is the other member while sPF_USR_ID is
                // the signed-in user, and the suffix-2 keys swap that, sMB_SEQ2 being self and
                // sPF_USR_ID2 the other member.
                I_Json.put("sPF_TYP", mAD_PF_TYP.toString());
                I_Json.put("sMB_SEQ", mAD_MB_SEQ.toString());
                // Compare MBL_PF_FRIENDS_NO, which sends the same six keys built the same way.
                I_Json.put("sPF_USR_ID", UserData.getPF_USR_ID().toString());
                I_Json.put("sMB_SEQ2", UserData.getMB_SEQ().toString());
                I_Json.put("sPF_USR_ID2", mAD_PF_USR_ID.toString());

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/MBL_CAR_FD_AGR.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadDialog.dismiss();
                            // 同意成功，更新好友列表
                            Handler hl_timeout = new Handler();
                            hl_timeout.postDelayed(MBL_PF_FRIENDS_QRY, 0);
                        }

                    });

                }
            });
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadDialog.dismiss();
                            Toast.makeText(Main.tmpavity, "網路異常,操作失敗!!", Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            });
        }
    };


    //拒絕好友
    public static Runnable MBL_PF_FRIENDS_NO = new Runnable() {
        // Rejects a pending request; posted from the relabeled delete button of a row whose
        // DEL_TAG is "2".
        public void run() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID","MBL_PF_FRIENDS_NO01"));

            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                // Same crosswise key layout as MBL_PF_FRIENDS_AGR, but sent to the shared
                // WS_SQL_AES endpoint with an SVC_ID, while AGR posts to its own endpoint with no
                // SVC_ID.
                I_Json.put("sPF_TYP", mAD_PF_TYP.toString());
                I_Json.put("sMB_SEQ", mAD_MB_SEQ.toString());
                I_Json.put("sPF_USR_ID", UserData.getPF_USR_ID().toString());
                I_Json.put("sMB_SEQ2", UserData.getMB_SEQ().toString());
                I_Json.put("sPF_USR_ID2", mAD_PF_USR_ID.toString());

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
                        @Override
                        public void run() {
                            LoadDialog.dismiss();
                            // 拒絕成功，更新好友列表
                            Handler hl_timeout = new Handler();
                            hl_timeout.postDelayed(MBL_PF_FRIENDS_QRY, 0);
                        }

                    });

                }
            });
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadDialog.dismiss();
                            Toast.makeText(Main.tmpavity, "網路異常,操作失敗!!", Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            });
        }
    };


    //取得FB好友
    private Runnable FB_GET_FRIENDS = new Runnable() {
        // First step of the first-visit flow: fetches /me/friends with the stored Facebook access
        // token, then either uploads the result through MBL_PF_FRIENDS_UPD or goes straight to the
        // list reload.
        public void run() {
            GraphRequest request = new GraphRequest(
                    Main.accessToken,
                    "/me/friends",
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {

                            //data 要加入資料庫的朋友關係array
                            FB_GET_FRIENDS_JSON = response.getJSONObject();

                            // The Graph callback result is stored in a static field first, then
                            // all branching and view work happens on the UI thread.
                            Main.tmpavity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // A null body, for example from a failed Graph call, still
                                    // goes to MBL_PF_FRIENDS_UPD, which then uploads an empty
                                    // $data array.
                                    if (FB_GET_FRIENDS_JSON == null) {
                                        Handler mHandler = new Handler();
                                        mHandler.postDelayed(MBL_PF_FRIENDS_UPD, 0);
                                    } else {

                                        try {
                                            // Any non-empty friend array is uploaded before the
                                            // list is read, so the server can match those friends
                                            // first.
                                            if (!FB_GET_FRIENDS_JSON.getString("data").toString().equals("[]")) {
                                                // 開始加入好友資料
                                                Handler mHandler = new Handler();
                                                mHandler.postDelayed(MBL_PF_FRIENDS_UPD, 0);
                                            } else {
                                                // 沒有FB好友，直接讀取好友列表
                                                if (LoadDialog != null) {
                                                    LoadDialog.dismiss();
                                                }
                                               // Clearing the first-visit flag here means later
                                               // opens and retries skip Facebook and go straight to
                                               // MBL_PF_FRIENDS_QRY.
                                               if(UserData.getFirst())UserData.setFirst(false);
                                                Handler hl_timeout = new Handler();
                                                hl_timeout.postDelayed(MBL_PF_FRIENDS_QRY, 0);
                                            }
                                        } catch (JSONException e) {
                                            // This path leaves the first-visit flag set, so a tap
                                            // on the network message runs FB_GET_FRIENDS again
                                            // instead of only the list query.
                                            e.printStackTrace();
                                            if (LoadDialog != null) {
                                                LoadDialog.dismiss();
                                            }

                                            txt_msg.setVisibility( View.INVISIBLE);
                                            // Same visibility rule as the reload failure paths:
                                            // the retry text appears only when no rows are loaded.
                                            txt_network.setVisibility(fd_keys.size() == 0 ? View.VISIBLE : View.INVISIBLE);

                                            if (m_OnRefresh != null)
                                            {
                                                m_OnRefresh.OnRefresh();
                                            }

                                            list_view_friends.setAdapter(adapter);
                                            Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                }
                            });
                        }
                    }
            );

            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name");
            // Runs asynchronously; the response comes back in the callback above.
            request.executeAsync();

        }
    };


    /**
     * Uploads the Facebook friend ids and names for the signed-in member, then reloads the list;
     * it must run after FB_GET_FRIENDS has stored FB_GET_FRIENDS_JSON.
     */
    private Runnable MBL_PF_FRIENDS_UPD = new Runnable() {
        public void run() {
            // The flag is cleared before the upload result is known, so a failed upload is not
            // retried through Facebook on the next open.
            if(UserData.getFirst())UserData.setFirst(false);

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID","MBL_PF_FRIENDS_UPD01"));

            JSONObject I_Json = new JSONObject();
            try {

                JSONArray m_I_Json_ary = new JSONArray();
                // When the Graph response was null, the loop is skipped and an empty array is
                // sent.
                if(FB_GET_FRIENDS_JSON != null){
                    JSONArray fb_I_Json_ary = FB_GET_FRIENDS_JSON.getJSONArray("data");

                    // Each Graph entry maps to one server entry; for example
                    // {"id":"10","name":"A"} becomes {"sPF_USR_ID":"10","sPF_USR_NAME":"A"}.
                    for (int i = 0; i < fb_I_Json_ary.length(); i++) {

                        JSONObject fb_I_Json = new JSONObject(fb_I_Json_ary.get(i).toString());

                        JSONObject m_I_Json = new JSONObject();

                        m_I_Json.put("sPF_USR_ID", fb_I_Json.get("id").toString());
                        m_I_Json.put("sPF_USR_NAME", fb_I_Json.get("name").toString());
                        m_I_Json_ary.put(m_I_Json);
                    }
                }
                // $data is put first, so if the loop above throws, I_Json is left with no keys at
                // all, since the puts below it are skipped as well.
                I_Json.put("$data" , m_I_Json_ary);
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
                I_Json.put("sPF_TYP", UserData.getPlatform().toString());

            } catch (JSONException e1) {
                // After this, execution continues and the request below is still set up with
                // whatever I_Json holds at this point.
                e1.printStackTrace();
                if (LoadDialog != null) {
                    LoadDialog.dismiss();
                }
                Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
            }
            // Sent to the shared WS_SQL_AES endpoint, with SVC_ID selecting the update.
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Null-checked here because this flow can start from the network retry
                            // without going through every dialog setup path.
                            if (LoadDialog != null) {
                                LoadDialog.dismiss();
                            }
                            // 加入成功，更新好友列表
                            Handler hl_timeout = new Handler();
                            hl_timeout.postDelayed(MBL_PF_FRIENDS_QRY, 0);
                        }

                    });

                }
            });
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // On failure the list is not reloaded; the retry text shows only if no
                            // rows are loaded.
                            if (LoadDialog != null) {
                                LoadDialog.dismiss();
                            }

                            txt_msg.setVisibility( View.INVISIBLE);
                            // A tap on the network message re-enters this flow while the
                            // first-visit flag is still set; this runnable clears it at its start,
                            // so that tap reloads the list directly.
                            txt_network.setVisibility(fd_keys.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                            if (m_OnRefresh != null)
                            {
                                m_OnRefresh.OnRefresh();
                            }

                            list_view_friends.setAdapter(adapter);
                            Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            });
        }
    };


    /**
     * Standard fragment factory: the position travels in the arguments bundle so it survives the
     * fragment being recreated.
     */
    public static frag_Inx_FDLS newInstance(int position) {
        frag_Inx_FDLS frag = new frag_Inx_FDLS();

        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Static so the hosting pager can read the tab title without an instance.
     */
    public static String getTitle(){
        return Title;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent; the returned root is what the fragment hosts.
        View result = inflater.inflate(R.layout.frag_inx_fdls, null);
        Main.view = (RelativeLayout)result.findViewById(R.id.mRelativeLayout);

        // The token is read on each view creation, and FB_GET_FRIENDS passes it to the Graph
        // request.
        Main.accessToken = AccessToken.getCurrentAccessToken();

        getArguments().getInt(KEY_POSITION, -1);

        // Both message views start hidden; the request callbacks decide which one to show.
        txt_msg = (TextView) result.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.INVISIBLE);

        txt_network = (TextView) result.findViewById(R.id.txt_network);
        txt_network.setVisibility(View.INVISIBLE);
        // The network message acts as a retry button, taking the same first-visit branch as the
        // code at the end of this method.
        txt_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 更新好友列表
                txt_network.setVisibility(View.INVISIBLE);


                // Still on the first visit: repeat the Facebook flow with a blocking progress
                // dialog.
                if(UserData.getFirst()) {

                    LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);// 鎖定動畫
                    LoadDialog.setCancelable(false);
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(FB_GET_FRIENDS, 0);
                } else {
                    Handler hl_timeout = new Handler();
                    hl_timeout.postDelayed(MBL_PF_FRIENDS_QRY, 0);
                }
            }
        });

     // The list, adapter and data are rebuilt each time the view is created, and the static fields
     // then point at this view's widgets.
     list_view_friends  = (ListView) result.findViewById(R.id.list_view_friends);
     adapter = new FdAdapter(Main.tmpavity);
     // Reset before the header and adapter are attached, so the first draw shows an empty list.
     fd_keys =  new ArrayList<String>();
     fd_datas = new HashMap<String , HashMap<String, String>>();

        // The header holds the search box and a card that re-runs the Facebook sync; it is added
        // before setAdapter.
        View tit_View = Main.tmpavity.getLayoutInflater().inflate(R.layout.inx_listview_fd_tit, null);
        cardview_tit = (CardView)tit_View.findViewById(R.id.cardview_tit);
        // The header card always runs the full Facebook upload, whatever the first-visit flag
        // says.
        cardview_tit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);// 鎖定動畫
                LoadDialog.setCancelable(false);
                Handler mHandler = new Handler();
                mHandler.postDelayed(FB_GET_FRIENDS, 0);
            }
        });
        // With a header present, ListView hands the adapter positions that exclude the header, so
        // the adapter's indexes still start at fd_keys index 0.
        list_view_friends.addHeaderView(tit_View);
        list_view_friends.setAdapter(adapter);

        // Default image options for ImageLoader: cache both in memory and on disk; they apply to
        // the profile and list avatars loaded below.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Main.tmpavity)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

        ed_qry = (EditText) tit_View.findViewById(R.id.ed_qry);
        // Runs a member search when Enter is pressed in the header's search box.
        ed_qry.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts only on the key-down event, so one Enter press starts one search.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    // 判斷是否為enter鍵
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        //按下enter時要做的動作

                        if(ed_qry.getText().toString().trim().length() != 0){

                            // The dialog views are inflated and bound to the static fields before
                            // QRY_MEMBER is posted, because its callbacks write into them.
                            mQ_MB_SEQ = ed_qry.getText().toString().trim();
                            View item = LayoutInflater.from(Main.tmpavity).inflate(R.layout.ent_qry_mb, null);
                            // The dialog opens showing only the spinner; QRY_MEMBER swaps in the
                            // profile or message panel.
                            fullscreen_loading_indicator = (LinearLayout) item.findViewById(R.id.fullscreen_loading_indicator);
                            fullscreen_loading_indicator.setVisibility(View.VISIBLE);

                            layout_profile = (LinearLayout) item.findViewById(R.id.layout_profile);
                            layout_profile.setVisibility(View.GONE);

                            layout_msg = (LinearLayout) item.findViewById(R.id.layout_msg);
                            layout_msg.setVisibility(View.GONE);

                            profile_img = (BezelImageView) item.findViewById(R.id.profile_img);
                            txt_name = (TextView) item.findViewById(R.id.txt_name);
                            btn_event = (CardView) item.findViewById(R.id.btn_event);
                            txt_event = (TextView) item.findViewById(R.id.txt_event);
                            txt_msg_qry = (TextView) item.findViewById(R.id.txt_msg_qry);

                            // Kept in dialog_qry_mb so the add button can dismiss it.
                            dialog_qry_mb = new AlertDialog.Builder(Main.tmpavity).setView(item).show();


                            Handler mHandler = new Handler();
                            // Posted rather than called directly, so the dialog is shown before
                            // the request is set up.
                            mHandler.postDelayed(QRY_MEMBER, 0);

                        }

                        // Enter is consumed even when the box is empty or blank, in which case
                        // nothing is searched.
                        return true;
                    }
                }
                return false;
            }
        });

        // First visit: sync Facebook friends behind a non-cancelable dialog; otherwise only reload
        // the list.
        if(UserData.getFirst()) {

            // 第一次進入,更新好友列表
            LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);// 鎖定動畫
            LoadDialog.setCancelable(false);

            Handler mHandler = new Handler();
            mHandler.postDelayed(FB_GET_FRIENDS, 0);

        } else {
            // The zero-delay post runs the reload after onCreateView returns, once the list and
            // adapter are attached.
            Handler hl_timeout = new Handler();
            hl_timeout.postDelayed(MBL_PF_FRIENDS_QRY, 0);
        }

        return result;
    }


    //資料ADAPTER
    public class FdAdapter extends BaseAdapter {
        /**
         * Inflater taken from the context passed in; the fragment passes Main.tmpavity.
         */
        private LayoutInflater myInflater;

        /**
         * Holds no data of its own; every count and row is read from the outer static collections.
         */
        public FdAdapter(Context c) {
            myInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {

            // Reads the current static list, so the row count follows whichever collection
            // MBL_PF_FRIENDS_QRY last assigned.
            return fd_keys.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row's PF_USR_ID, not its detail map.
            return fd_keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every call, so listeners, text and colors from an earlier
            // row never carry over.
            View itemView = myInflater.inflate(R.layout.listview_fridens, null);

            // Rows whose PF_USR_ID has no detail entry come back as a blank inflated layout.
            if(fd_keys.contains(fd_keys.get(position)) && fd_datas.containsKey(fd_keys.get(position))){
                BezelImageView bz_img = (BezelImageView)itemView.findViewById(R.id.bz_img);

                    if (!fd_datas.get(fd_keys.get(position).toString()).get("ICON_SRC").toString().equals("")) {
                        ImageLoader.getInstance().displayImage(fd_datas.get(fd_keys.get(position).toString()).get("ICON_SRC").toString(), bz_img);
                    } else {
                        if(fd_datas.get(fd_keys.get(position).toString()).get("SEX").toString().equals("0")) {
                            bz_img.setImageResource(R.drawable.sex_0);
                        } else {
                            bz_img.setImageResource(R.drawable.sex_1);
                        }
                    }
                // The position is stored as a string tag so click handlers can find the row again;
                // the lookup happens at click time against whatever fd_keys holds then.
                bz_img.setTag(String.valueOf(position));
                bz_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int mSEQ = Integer.valueOf(v.getTag().toString());
                        // The profile screen reads the member sequence from Main.PPL_DT_MB_SEQ, so
                        // it must be set before the activity starts.
                        Main.PPL_DT_MB_SEQ = fd_datas.get(fd_keys.get(mSEQ).toString()).get("MB_SEQ").toString();


                        Intent intent = new Intent(Main.tmpavity, PPL_DT_Activity.class);
                        // Launched from the fragment, so any result is delivered to this fragment
                        // with request code 5555.
                        startActivityForResult(intent, 5555);

                    }
                });

                TextView mTextView = (TextView)itemView.findViewById(R.id.txt_name);
                // The name here may be replaced below; the DEL_TAG "4" branch appends a suffix and
                // turns it red.
                mTextView.setText(fd_datas.get(fd_keys.get(position).toString()).get("PF_USR_NAME").toString());

                LinearLayout layout_btn = (LinearLayout)itemView.findViewById(R.id.layout_btn);
                CardView btn_event = (CardView)itemView.findViewById(R.id.btn_event);
                TextView txt_event = (TextView)itemView.findViewById(R.id.txt_event);

                CardView btn_add = (CardView)itemView.findViewById(R.id.btn_add);

                CardView btn_del = (CardView)itemView.findViewById(R.id.btn_del);
                TextView txt_del = (TextView)itemView.findViewById(R.id.txt_del);

                // All three buttons carry the same position tag; each branch wires only the
                // buttons it shows.
                btn_event.setTag(String.valueOf(position));
                btn_add.setTag(String.valueOf(position));
                btn_del.setTag(String.valueOf(position));

                // DEL_TAG picks the row's buttons: "4" shows only delete, "2" shows accept and
                // reject, "0" shows add, "3" shows a label without a handler, and "1" or any other
                // value hides all buttons.
                if(fd_datas.get(fd_keys.get(position).toString()).get("DEL_TAG").toString().equals("4")){

                    mTextView.setText(fd_datas.get(fd_keys.get(position).toString()).get("PF_USR_NAME").toString() + "(拒絕)");
                    mTextView.setTextColor(Color.RED);

                    layout_btn.setVisibility(View.VISIBLE);
                    btn_event.setVisibility(View.GONE);
                    btn_add.setVisibility(View.GONE);
                    btn_del.setVisibility(View.VISIBLE);
                    btn_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);// 鎖定動畫
                            LoadDialog.setCancelable(false);

                            // Each handler copies the row's target into the shared mAD_* fields
                            // before posting, since the request runnables take no arguments.
                            int position = Integer.valueOf(v.getTag().toString());
                            mAD_MB_SEQ = fd_datas.get(fd_keys.get(position).toString()).get("MB_SEQ").toString();
                            mAD_PF_TYP = fd_datas.get(fd_keys.get(position).toString()).get("PF_TYP").toString();
                            mAD_PF_USR_ID = fd_keys.get(position).toString();
                            Handler hl_timeout = new Handler();
                            hl_timeout.postDelayed(MBL_PF_FRIENDS_DEL, 0);
                        }
                    });

                } else if(fd_datas.get(fd_keys.get(position).toString()).get("DEL_TAG").toString().equals("2")){

                    // Accept goes to MBL_PF_FRIENDS_AGR, and the delete button, relabeled "拒絕",
                    // goes to MBL_PF_FRIENDS_NO.
                    mTextView.setText(fd_datas.get(fd_keys.get(position).toString()).get("PF_USR_NAME").toString());

                    layout_btn.setVisibility(View.VISIBLE);
                    btn_event.setVisibility(View.GONE);
                    btn_add.setVisibility(View.VISIBLE);
                    btn_del.setVisibility(View.VISIBLE);
                    // Only MB_SEQ, PF_TYP and PF_USR_ID are copied; the accept request needs no
                    // name.
                    btn_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);// 鎖定動畫
                            LoadDialog.setCancelable(false);

                            int position = Integer.valueOf(v.getTag().toString());
                            mAD_MB_SEQ = fd_datas.get(fd_keys.get(position).toString()).get("MB_SEQ").toString();
                            mAD_PF_TYP = fd_datas.get(fd_keys.get(position).toString()).get("PF_TYP").toString();
                            mAD_PF_USR_ID = fd_keys.get(position).toString();
                            Handler hl_timeout = new Handler();
                            hl_timeout.postDelayed(MBL_PF_FRIENDS_AGR, 0);
                        }
                    });
                    // The delete button's text is changed only in this branch; the "4" branch
                    // keeps the label from the layout.
                    txt_del.setText("拒絕");
                    btn_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);// 鎖定動畫
                            LoadDialog.setCancelable(false);

                            int position = Integer.valueOf(v.getTag().toString());
                            mAD_MB_SEQ = fd_datas.get(fd_keys.get(position).toString()).get("MB_SEQ").toString();
                            mAD_PF_TYP = fd_datas.get(fd_keys.get(position).toString()).get("PF_TYP").toString();
                            mAD_PF_USR_ID = fd_keys.get(position).toString();
                            Handler hl_timeout = new Handler();
                            hl_timeout.postDelayed(MBL_PF_FRIENDS_NO, 0);
                        }
                    });

                } else  if(fd_datas.get(fd_keys.get(position).toString()).get("DEL_TAG").toString().equals("0")){
                    // getResources here is the fragment's own, so this needs the fragment to be
                    // attached when the row is drawn.
                    btn_event.setCardBackgroundColor(getResources().getColor(R.color.inx_list_start));
                    txt_event.setText("加朋友");

                    layout_btn.setVisibility(View.VISIBLE);
                    btn_event.setVisibility(View.VISIBLE);
                    btn_add.setVisibility(View.GONE);
                    btn_del.setVisibility(View.GONE);
                    btn_event.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);// 鎖定動畫
                            LoadDialog.setCancelable(false);

                            int position = Integer.valueOf(v.getTag().toString());
                            mAD_MB_SEQ = fd_datas.get(fd_keys.get(position).toString()).get("MB_SEQ").toString();
                            mAD_PF_TYP = fd_datas.get(fd_keys.get(position).toString()).get("PF_TYP").toString();
                            mAD_PF_USR_ID = fd_keys.get(position).toString();
                            mAD_PF_NAME = fd_datas.get(fd_keys.get(position).toString()).get("PF_USR_NAME").toString();
                            // Cleared here, although MBL_CAR_FD_INS sets it to "2" as soon as it
                            // runs.
                            mAD_DEL_TAG = "";
                            Handler hl_timeout = new Handler();
                            hl_timeout.postDelayed(MBL_CAR_FD_INS, 0);
                        }
                    });

                } else if(fd_datas.get(fd_keys.get(position).toString()).get("DEL_TAG").toString().equals("3")){

                    // The label is set but no click handler is attached, so tapping this button
                    // does nothing.
                    layout_btn.setVisibility(View.VISIBLE);
                    btn_event.setVisibility(View.VISIBLE);
                    btn_add.setVisibility(View.GONE);
                    btn_del.setVisibility(View.GONE);

                    btn_event.setCardBackgroundColor(getResources().getColor(R.color.inx_list_df));
                    txt_event.setText("已邀請");

                } else if(fd_datas.get(fd_keys.get(position).toString()).get("DEL_TAG").toString().equals("1")){

                    // The button area is hidden and the name is drawn in black.
                    layout_btn.setVisibility(View.GONE);
                    btn_event.setVisibility(View.GONE);
                    btn_add.setVisibility(View.GONE);
                    btn_del.setVisibility(View.GONE);
                    mTextView.setTextColor(Color.BLACK);

                } else {
                    // Unknown DEL_TAG values, including "null", show just the avatar and name.
                    layout_btn.setVisibility(View.GONE);
                    btn_event.setVisibility(View.GONE);
                    btn_add.setVisibility(View.GONE);
                    btn_del.setVisibility(View.GONE);
                }
            }

            // The detail branch fills the row in place; a row without detail data is returned as
            // plainly inflated.
            return itemView;
        }
    }

}
