/*
 * Shows a list of friend accounts fetched from a server and lets the user send a request for any
 * entry whose DEL_TAG is "0". All state lives in static fields so that the two static Runnables
 * can reach it. MBL_PF_FRIENDS_ASK fills fd_keys and fd_datas and rebinds the list. MBL_CAR_FD_INS
 * posts the friend stored in the mAD_ fields and, on success, reruns the load. onCreateView must
 * run first, because it sets the views, the adapter and the progress dialog that both Runnables
 * use, and it then posts the first load; FdAdapter builds each row from the shared collections.
 */
package com.pellafen.nicecar.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.pellafen.Main;
import com.pellafen.UserData;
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

public class frag_Friends_Tsk extends Fragment {
    /**
     * Views and the adapter are static so the static Runnables can reach them, and each
     * onCreateView call replaces them with the newest layout's widgets.
     */
    private static TextView txt_network;
    private static TextView txt_msg;
    public static ListView list_view_friends;
    private Button btn_add;
    private static FdAdapter adapter;
    private static final String KEY_POSITION = "position";
    /**
     * This single listener is told after every load outcome: parsed data, bad JSON or a failed
     * request. setOnRefresh replaces any earlier listener, and while it is null nobody is told.
     */
    private static OnDataRefreshListener m_OnRefresh = null;
    /**
     * Shared progress dialog: every path that posts a Runnable creates it first, and the Runnables
     * dismiss it when their request ends, so it must be set before either Runnable runs.
     */
    private static AlertDialog LoadDialog = null;
    /**
     * Row order is PF_USR_ID strings in response order. fd_datas maps the same ID to its MB_SEQ,
     * PF_TYP, PF_USR_NAME, ICON_SRC and DEL_TAG.
     */
    private static List<String> fd_keys=new ArrayList<String>();
    private static HashMap<String, HashMap<String, String>> fd_datas = new HashMap<String, HashMap<String, String>>();
    // Selected friend for the pending invite request
    private static String mAD_MB_SEQ = "";
    private static String mAD_PF_TYP = "";
    private static String mAD_PF_USR_ID = "";
    private static String mAD_PF_NAME = "";
    private static String mAD_DEL_TAG = "";
    // Loads the friend list from the server and refreshes the list view
    public static Runnable MBL_PF_FRIENDS_ASK = new Runnable() {
        public void run() {
            // Fresh collections are made and the adapter is rebound so the list shows empty while
            // the request is pending; the callbacks then refill these same objects.
            fd_keys=new ArrayList<String>();
            fd_datas = new HashMap<String, HashMap<String, String>>();
            list_view_friends.setAdapter(adapter);
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID", "MBL_PF_FRIENDS_ASK01"));
            JSONObject I_Json=new JSONObject();
            try {
                // The caller is identified only by the device MAC address and the user's MB_SEQ. A
                // JSONException here is only printed, and the request is still built.
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            // The service name goes in SVC_ID and the payload goes as a JSON string in I_Json;
            // aes_http_post reports back through the two listeners set below.
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                public void OnSuccess(final String data) {
                    // The listener switches to the UI thread through Main.tmpavity before touching
                    // views, as Android requires.
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();
                            try {
                                datajson = new JSONObject(data.toString());
                                // An empty result arrives as the literal "[]", which skips parsing
                                // and leaves fd_keys empty so txt_msg shows.
                                if( !datajson.getString("data").toString().equals("[]") ) {
                                    jsonary = new JSONArray(datajson.getString("data").toString());
                                    for(int i = 0; i < jsonary.length(); i++) {
                                        datajson = new JSONObject(jsonary.get(i).toString());
                                        HashMap<String, String> indata = new HashMap<String, String>();
                                        indata.put("MB_SEQ",datajson.get("MB_SEQ").toString());
                                        indata.put("PF_TYP", datajson.get("PF_TYP").toString());
                                        indata.put("PF_USR_NAME", datajson.get("PF_USR_NAME").toString());
                                        String mSRC="http://graph.facebook.com/"+datajson.get("PF_USR_ID").toString()+"/picture?type=normal";
                                        indata.put("ICON_SRC", mSRC);
                                        indata.put("DEL_TAG", datajson.get("DEL_TAG").toString());
                                        // A repeated PF_USR_ID overwrites its earlier map entry
                                        // but is appended to fd_keys again, so both rows show the
                                        // later data.
                                        fd_datas.put(datajson.get("PF_USR_ID").toString(), indata);
                                        fd_keys.add(datajson.get("PF_USR_ID").toString());
                                    }
                                }
                                // txt_msg marks a valid but empty result, and txt_network is
                                // hidden because the request itself worked.
                                txt_msg.setVisibility(fd_keys.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                                txt_network.setVisibility(View.INVISIBLE);
                                list_view_friends.setAdapter(adapter);
                                if(m_OnRefresh!=null) m_OnRefresh.OnRefresh();
                                LoadDialog.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                txt_msg.setVisibility(View.INVISIBLE);
                                txt_network.setVisibility(fd_keys.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                                if(m_OnRefresh!=null) m_OnRefresh.OnRefresh();
                                LoadDialog.dismiss();
                                list_view_friends.setAdapter(adapter);
                                Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            // On a failed request the same retry prompt logic applies: txt_network appears when
            // fd_keys is empty, and the listener and dialog are handled as on success.
            m_http_post.setOnFailed(new OnPostFailedListener() {
                public void OnFailed(final String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            txt_msg.setVisibility(View.INVISIBLE);
                            txt_network.setVisibility(fd_keys.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                            if(m_OnRefresh!=null) m_OnRefresh.OnRefresh();
                            LoadDialog.dismiss();
                            Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };
    // Sends a friend invite for the selected entry, then reloads the list
    public static Runnable MBL_CAR_FD_INS = new Runnable() {
        public void run() {
            // The click handler clears mAD_DEL_TAG, but this line sets it to "2" before it goes
            // out as sDEL_TAG.
            mAD_DEL_TAG ="2";
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID", "MBL_PF_FRIENDS_ONL01"));
            JSONObject I_Json=new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                // Keys without a suffix describe the chosen row, copied into the mAD_ fields by
                // the row's click handler; keys ending in 2 describe the current user from
                // UserData.
                I_Json.put("sMB_SEQ", mAD_MB_SEQ.toString());
                I_Json.put("sPF_USR_ID", mAD_PF_USR_ID.toString());
                I_Json.put("sPF_USR_NAME", mAD_PF_NAME.toString());
                I_Json.put("sPF_TYP", mAD_PF_TYP.toString());
                I_Json.put("sMB_SEQ2", UserData.getMB_SEQ().toString());
                I_Json.put("sPF_USR_ID2", UserData.getPF_USR_ID().toString());
                I_Json.put("sPF_USR_NAME2", UserData.getNAME().toString());
                I_Json.put("sDEL_TAG", mAD_DEL_TAG.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/MBL_CAR_FD_INS.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                public void OnSuccess(final String data) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Success reloads the whole list through MBL_PF_FRIENDS_ASK, whose
                            // callbacks dismiss the dialog made at the click. The zero-delay post
                            // runs it on the next turn of the UI thread's message loop.
                            Handler hl_timeout = new Handler();
                            hl_timeout.postDelayed(MBL_PF_FRIENDS_ASK, 0);
                        }
                    });
                }
            });
            m_http_post.setOnFailed(new OnPostFailedListener() {
                public void OnFailed(final String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Failure leaves the list as it was; it only closes the dialog and
                            // shows a toast.
                            LoadDialog.dismiss();
                            Toast.makeText(Main.tmpavity, "網路異常,操作失敗!!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };
    public static void setOnRefresh(OnDataRefreshListener listener) {
        m_OnRefresh = listener;
    }
    /**
     * Stores the position in the fragment arguments under KEY_POSITION.
     */
    public static frag_Friends_Tsk newInstance(int position){
        frag_Friends_Tsk frag = new frag_Friends_Tsk();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        frag.setArguments(args);
        return frag;
    }
    /**
     * The label is one-based: position 0 gives "position at 1".
     */
    public static String getTitle(int position) {
        return String.format("position at %d", (position + 1));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.frag_friends_tsk, null);
        // Caches the current Facebook access token in Main.accessToken each time the view is
        // built.
        Main.accessToken = AccessToken.getCurrentAccessToken();
        txt_msg=(TextView)result.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.INVISIBLE);
        txt_network=(TextView)result.findViewById(R.id.txt_network);
        txt_network.setVisibility(View.INVISIBLE);
        // txt_network doubles as a retry button: it hides itself, makes a new dialog and reruns
        // the load.
        txt_network.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                txt_network.setVisibility(View.INVISIBLE);
                LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);
                LoadDialog.setCancelable(false);
                Handler hl_timeout = new Handler();
                hl_timeout.postDelayed(MBL_PF_FRIENDS_ASK, 0);
            }
        });
        list_view_friends=(ListView)result.findViewById(R.id.list_view_friends_tsk);
        adapter = new frag_Friends_Tsk.FdAdapter(Main.tmpavity);
        // Static state outlives a fragment instance, so it is reset here before the first load.
        fd_keys=new ArrayList<String>();
        fd_datas = new HashMap<String, HashMap<String, String>>();
        list_view_friends.setAdapter(adapter);
        // The ImageLoader singleton is configured with memory and disc caching before any row asks
        // it for an avatar.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Main.tmpavity).defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);
        LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);
        LoadDialog.setCancelable(false);
        // new Handler() binds to this UI thread's looper, so the zero-delay post runs the load
        // after onCreateView returns and the views exist.
        Handler hl_timeout = new Handler();
        hl_timeout.postDelayed(MBL_PF_FRIENDS_ASK, 0);
        return result;
    }
    /**
     * This is an inner class rather than a static one, so getView can reach the fragment's
     * getResources for the button colors.
     */
    public class FdAdapter extends BaseAdapter {
        private LayoutInflater myInflater;

        public FdAdapter(Context c) {
            myInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            // Row count and order come straight from the shared fd_keys. The Runnable rebinds the
            // adapter after changing them so the ListView redraws.
            return fd_keys.size();
        }
        public Object getItem(int position) {
            // Returns the row's PF_USR_ID, which is the key into fd_datas.
            return fd_keys.get(position);
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=myInflater.inflate(R.layout.listview_fridens_ask, null);
            // A row is filled in only if its key has data in fd_datas; otherwise the blank
            // inflated row is returned.
            if( fd_keys.contains(fd_keys.get(position)) && fd_datas.containsKey(fd_keys.get(position).toString()) ) {
                BezelImageView bz_img = (BezelImageView) view.findViewById(R.id.bz_img);
                // An empty ICON_SRC falls back to a bundled drawable. Otherwise ImageLoader
                // fetches the URL asynchronously into the image view.
                if(!fd_datas.get(fd_keys.get(position).toString()).get("ICON_SRC").toString().equals("")) {
                    ImageLoader.getInstance().displayImage(fd_datas.get(fd_keys.get(position).toString()).get("ICON_SRC").toString(), bz_img);
                }else{
                    bz_img.setImageResource(R.drawable.sex_1);
                }
                TextView mTextView = (TextView)view.findViewById(R.id.txt_name);
                mTextView.setText(fd_datas.get(fd_keys.get(position).toString()).get("PF_USR_NAME").toString());
                CardView btn_event = (CardView)view.findViewById(R.id.btn_event);
                TextView txt_event = (TextView)view.findViewById(R.id.txt_event);
                // The row index goes into the button's tag so the click handler reads it from the
                // clicked view; for example, tapping the fourth row yields tag "3" and then
                // fd_keys.get(3).
                btn_event.setTag(String.valueOf(position));
                // DEL_TAG "0" gets the active color, label and click handler. Any other value gets
                // the muted color and label with no handler, so tapping it does nothing.
                if( fd_datas.get(fd_keys.get(position).toString()).get("DEL_TAG").toString().equals("0") ) {
                    btn_event.setCardBackgroundColor(getResources().getColor(R.color.inx_list_start));
                    txt_event.setText("加朋友");
                    btn_event.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // The dialog is created before MBL_CAR_FD_INS is posted because both
                            // its failure path and the reload it triggers dismiss LoadDialog.
                            LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);
                            LoadDialog.setCancelable(false);
                            int position=Integer.valueOf(view.getTag().toString());
                            mAD_MB_SEQ = fd_datas.get(fd_keys.get(position).toString()).get("MB_SEQ").toString();
                            mAD_PF_TYP = fd_datas.get(fd_keys.get(position).toString()).get("PF_TYP").toString();
                            mAD_PF_USR_ID = fd_keys.get(position).toString();
                            mAD_PF_NAME = fd_datas.get(fd_keys.get(position).toString()).get("PF_USR_NAME").toString();
                            mAD_DEL_TAG = "";
                            Handler hl_timeout = new Handler();
                            hl_timeout.postDelayed(MBL_CAR_FD_INS, 0);
                        }
                    });
                }else{
                    btn_event.setCardBackgroundColor(getResources().getColor(R.color.inx_list_df));
                    txt_event.setText("已邀請");
                }
            }
            return view;
        }
    }
}
