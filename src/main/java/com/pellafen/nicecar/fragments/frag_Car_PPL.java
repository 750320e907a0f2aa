/*
 * Shows the members tied to the current car and lets the user send a friend request to one of
 * them. onCreateView binds views into static fields, configures the image loader and posts
 * CAR_PPL_QRY. That query sends the user id, Main.INX_CAR_SEQ and the member sequence, and on the
 * UI thread turns the returned "data" array into Struct rows for the Adapter. A row's action
 * button copies that row into the static mAD_ fields and posts MBL_CAR_FD_INS, which sends them
 * and then reruns the query to refresh the list. Views, the progress dialog and the pending
 * request fields are static, so every instance of this fragment shares them.
 */
package com.pellafen.nicecar.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.nicecar.Car_PPL_Activity;
import com.pellafen.nicecar.PPL_DT_Activity;
import com.pellafen.nicecar.R;
import com.pellafen.tools.NoScrollListView;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_Car_PPL  extends Fragment {

    /**
     * Static, so one listener set here is shared by every instance of the fragment.
     */
    private static OnDataRefreshListener m_OnRefresh = null;
    public static void setOnRefresh(OnDataRefreshListener listener) {
        m_OnRefresh = listener;
    }

    private static final String KEY_POSITION = "position";
    /**
     * The position goes into the arguments bundle under KEY_POSITION, so the framework keeps it
     * when it recreates the fragment.
     */
    public static frag_Car_PPL newInstance(int position){
        frag_Car_PPL frag = new frag_Car_PPL();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        frag.setArguments(args);
        return(frag);
    }

    /**
     * Titles count from 1, so position 0 gives "position at 1".
     */
    public static String getTitle(int position){
        return String.format("position at %d",position + 1);
    }

    /**
     * Views sit in static fields so the Runnables and the Adapter can reach them; each
     * onCreateView overwrites them with the newest inflated layout.
     */
    public static View mView=null;
    public static NoScrollListView list_view_ppl;

    /**
     * Replaced each time a query or a friend request starts; the success and failure callbacks
     * dismiss whichever dialog is current at that moment.
     */
    private static AlertDialog LoadDialog = null;

    private static TextView txt_msg=null;
    private static TextView txt_network =null;
    public static ScrollView NestScrollView_dtl=null;

    //放入要傳遞的參數
    private static  String mAD_MB_SEQ         =  "";
    /**
     * These are filled from the tapped row in the add button's click handler and read by
     * MBL_CAR_FD_INS; mAD_DEL_TAG is cleared there and then set to "2" when the request is built.
     */
    private static  String mAD_PF_TYP         =  "";
    private static  String mAD_PF_USR_ID      =  "";
    private static  String mAD_PF_NAME        =  "";
    private static  String mAD_DEL_TAG        =  "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout params from the container are not
        // applied; the view is returned for the fragment to attach.
        View result = inflater.inflate(R.layout.frag_car_ppl, null);

        mView=result;
        txt_msg=(TextView) result.findViewById(R.id.txt_msg);
        // Both message views start hidden, and the query callbacks decide which one, if any, to
        // show.
        txt_msg.setVisibility(View.INVISIBLE);

        txt_network=(TextView) result.findViewById(R.id.txt_network);
        txt_network.setVisibility(View.INVISIBLE);
        txt_network.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                // Tapping the network-error text hides it and the list, then reruns the same
                // query.
                txt_network.setVisibility(View.INVISIBLE);
                NestScrollView_dtl.setVisibility(View.INVISIBLE);

                Handler hl_timeout = new Handler();
                // A zero delay still queues the Runnable on this thread's looper, so it runs after
                // the click handling returns rather than inside it.
                hl_timeout.postDelayed(CAR_PPL_QRY, 0);
            }
        });

        NestScrollView_dtl=(ScrollView) result.findViewById(R.id.NestScrollView_dtl);
        NestScrollView_dtl.setVisibility(View.INVISIBLE);

        list_view_ppl = (NoScrollListView) result.findViewById(R.id.list_view_ppl);

        //　Create options of image loader;
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Car_PPL_Activity.tmpavity)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // The loader singleton is given memory and disk caching before any row asks it to show an
        // icon, and it uses the hosting activity's static reference as context.
        ImageLoader.getInstance().init(config);

        Handler hl_timeout = new Handler();
        // The first load is posted rather than called, so it runs after onCreateView has returned
        // the layout.
        hl_timeout.postDelayed(CAR_PPL_QRY, 0);

        return(result);
    }

    public  Runnable CAR_PPL_QRY= new Runnable()
    {
        @Override
        public void run() {
            // A new progress dialog is created for every query and stored in the shared LoadDialog
            // so the callbacks can dismiss it.
            LoadDialog= UIUtils.getProgressDialog(Car_PPL_Activity.tmpavity);
            LoadDialog.setCancelable(false);

            //parameter
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

            // SVC_ID goes out as its own form field, separate from the JSON payload added below.
            param.add(new BasicNameValuePair("SVC_ID", "CAR_PPL_QRY01"));

            //parameter to json_data
            JSONObject I_Json = new JSONObject();
            try {
                // Each value is converted with toString, so a null from UserData or Main throws
                // here rather than reaching the JSONException handler.
                I_Json.put("sUSR_ID"                ,  UserData.getMacAddress().toString()  );
                I_Json.put("sCAR_SEQ"               ,  Main.INX_CAR_SEQ.toString()  );
                I_Json.put("sMB_SEQ"                ,  UserData.getMB_SEQ().toString()  );

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            //json_data to parameter
            param.add(new BasicNameValuePair("I_Json",I_Json.toString() ));

            //post
            aes_http_post m_http_post = new aes_http_post();
            // The endpoint path and form fields are handed to the poster first, and the success
            // and failure listeners are registered on it afterwards.
            m_http_post.Init("service/appcall/WS_SQL_AES.php",param);
            m_http_post.setOnSuccess(new OnPostSuccessListener()
            {
                @Override
                public void OnSuccess(final String data) {

                    // View changes go through runOnUiThread, which runs them on the main thread
                    // whichever thread delivers the response.
                    Car_PPL_Activity.tmpavity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {

                            boolean isdata=false;
                            JSONObject datajson = new JSONObject();
                            JSONArray  jsonary =   new JSONArray();
                            Adapter _adapter =null;

                            try
                            {
                                // Starting with an empty array means an empty result still yields
                                // an adapter with zero rows, not a null array.
                                Struct[] mStruct=new Struct[0];

                                datajson = new JSONObject(data.toString());

                                // The "data" field is read as text; a literal "[]" or an array of
                                // length zero both leave isdata false and mStruct empty.
                                if(!datajson.getString("data").toString().equals("[]") )
                                {
                                    if(new JSONArray(datajson.getString("data").toString()).length()>0){

                                        isdata=true;
                                        jsonary = new JSONArray(datajson.getString("data").toString());
                                        mStruct =new Struct[jsonary.length()];

                                        for (int i = 0 ; i < jsonary.length(); i ++) {

                                            // Each element is parsed again as an object, and
                                            // get(...).toString() turns a JSON null into the text
                                            // "null", which is why getView tests TAG against
                                            // "null". A missing key throws JSONException and sends
                                            // the whole response to the error branch below.
                                            datajson = new JSONObject(jsonary.get(i).toString());

                                            mStruct[i]=new Struct(
                                                datajson.get("MB_SEQ"      ).toString(),
                                                datajson.get("ICON_SRC"    ).toString(),
                                                datajson.get("NAME"        ).toString(),
                                                datajson.get("PF_TYP"      ).toString(),
                                                datajson.get("PF_USR_ID"   ).toString(),
                                                datajson.get("TAG"         ).toString()
                                                );
                                        }
                                    }
                                }
                                // The adapter is replaced on every query, so the rows reflect the
                                // latest response.
                                _adapter = new Adapter(Car_PPL_Activity.tmpavity,mStruct);
                                list_view_ppl.setAdapter(_adapter);
                                list_view_ppl.setVisibility(View.VISIBLE);

                                // With rows, the list container shows and the empty message hides;
                                // with none, as after a "[]" response, only txt_msg shows.
                                txt_msg.setVisibility(!isdata ? View.VISIBLE :View.INVISIBLE);
                                txt_network.setVisibility(View.INVISIBLE);
                                NestScrollView_dtl.setVisibility(isdata ? View.VISIBLE :View.INVISIBLE);

                                LoadDialog.dismiss();

                            }
                            catch(JSONException e)
                            {
                                // A response that fails to parse is handled like a network
                                // failure: the retry text is shown and the dialog closed.
                                e.printStackTrace();

                                txt_msg.setVisibility(View.INVISIBLE);
                                txt_network.setVisibility(View.VISIBLE);
                                NestScrollView_dtl.setVisibility(View.INVISIBLE);

                                LoadDialog.dismiss();

                                Toast.makeText(Car_PPL_Activity.tmpavity,"網路異常,讀取失敗!!",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

            m_http_post.setOnFailed(new OnPostFailedListener()
            {
                @Override
                public void OnFailed(final String Message) {

                    Car_PPL_Activity.tmpavity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {

                            // This is the same visible state as the parse-error branch, so the
                            // user can tap txt_network to retry.
                            txt_msg.setVisibility(View.INVISIBLE);
                            txt_network.setVisibility(View.VISIBLE);
                            NestScrollView_dtl.setVisibility(View.INVISIBLE);

                            LoadDialog.dismiss();

                            Toast.makeText(Car_PPL_Activity.tmpavity,"網路異常,讀取失敗!!",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };

    /**
     * Holds one list row's child views so that a recycled row can skip findViewById; each row
     * keeps its holder through setTag.
     */
    public static class ViewHolder
    {
        public BezelImageView bz_img;
        public TextView txt_name;
        public CardView btn_event;
        public TextView txt_event;
    }

    public Runnable MBL_CAR_FD_INS=new Runnable()
    {
        @Override
        public void run() {

            // This overrides the empty value set by the add button's click handler, so every
            // request sent from here carries DEL_TAG "2".
            mAD_DEL_TAG="2";

            // Unlike the query, no SVC_ID field is added; only I_Json is sent to this endpoint.
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

            //parameter to json_data
            JSONObject I_Json = new JSONObject();
            try {

                I_Json.put("sUSR_ID"                ,  UserData.getMacAddress().toString() );
                // The first group describes the tapped member, taken from the static mAD_ fields;
                // the group whose keys end in 2 describes the current user from UserData.
                I_Json.put("sMB_SEQ"                ,  mAD_MB_SEQ.toString()               );
                I_Json.put("sPF_USR_ID"             ,  mAD_PF_USR_ID.toString()            );
                I_Json.put("sPF_USR_NAME"           ,  mAD_PF_NAME.toString()              );
                I_Json.put("sPF_TYP"                ,  mAD_PF_TYP.toString()               );

                I_Json.put("sMB_SEQ2"               ,  UserData.getMB_SEQ().toString()     );
                I_Json.put("sPF_USR_ID2"            ,  UserData.getPF_USR_ID().toString()  );
                I_Json.put("sPF_USR_NAME2"          ,  UserData.getNAME().toString()       );
                I_Json.put("sDEL_TAG"               ,  mAD_DEL_TAG.toString()              );

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            //json_data to parameter
            param.add(new BasicNameValuePair("I_Json",I_Json.toString() ));

            //post
            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/MBL_CAR_FD_INS.php",param);

            m_http_post.setOnSuccess(new OnPostSuccessListener()
            {
                @Override
                public void OnSuccess(String data) {

                    Car_PPL_Activity.tmpavity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {

                            // The dialog from the click handler is closed before the query runs,
                            // because CAR_PPL_QRY creates and stores a new one.
                            LoadDialog.dismiss();

                            Handler hl_timeout = new Handler();
                            // Reloading the list lets each row's TAG, and so its button, reflect
                            // the request just made.
                            hl_timeout.postDelayed(CAR_PPL_QRY, 0);
                        }
                    });
                }
            });

            m_http_post.setOnFailed(new OnPostFailedListener()
            {
                @Override
                public void OnFailed(String Message) {

                    Car_PPL_Activity.tmpavity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            // On failure the list is left as it was; only the dialog closes and a
                            // short failure toast appears.
                            LoadDialog.dismiss();

                            Toast.makeText(Car_PPL_Activity.tmpavity,"網路異常,操作失敗!!",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            });
        }
    };

    /**
     * One member row, kept as the strings taken straight from the response; any field may hold the
     * text "null".
     */
    class Struct
    {
        public String MB_SEQ        ;
        public String ICON_SRC      ;
        public String NAME          ;
        public String PF_TYP        ;
        public String PF_USR_ID     ;
        public String TAG           ;

        Struct(
                String mMB_SEQ      ,
                String mICON_SRC    ,
                String mNAME        ,
                String mPF_TYP      ,
                String mPF_USR_ID   ,
                String mTAG)
        {
            MB_SEQ      =mMB_SEQ        ;
            ICON_SRC    =mICON_SRC      ;
            NAME        =mNAME          ;
            PF_TYP      =mPF_TYP        ;
            PF_USR_ID   =mPF_USR_ID     ;
            TAG         =mTAG            ;
        }
    }

    /**
     * Binds Struct rows to listview_car_ppl items; getItem returns the Struct itself and each item
     * id is its position.
     */
    public class Adapter extends BaseAdapter
    {
        private LayoutInflater myInflater;
        private Struct[] mStruct;

        public Adapter(Context c)
        {
            myInflater = LayoutInflater.from(c);
        }

        public Adapter(Context context ,Struct[] struct)
        {
            myInflater = LayoutInflater.from(context);
            mStruct= struct;
        }

        @Override
        public int getCount() {
            return mStruct.length;
        }

        @Override
        public Struct getItem(int position)
        {
            return mStruct[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // New rows are inflated once and given a ViewHolder, while recycled rows reuse theirs,
            // so each view property below must be set again for every position.
            if(convertView == null)
            {
                convertView = myInflater.inflate(R.layout.listview_car_ppl, null);

                holder = new ViewHolder();
                holder.bz_img      = (BezelImageView)convertView.findViewById(R.id.bz_img       );
                holder.txt_name    = (TextView)convertView.findViewById(R.id.txt_name   );
                holder.btn_event   = (CardView)    convertView.findViewById(R.id.btn_event      );
                holder.txt_event   = (TextView) convertView.findViewById(R.id.txt_event      );

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // An empty ICON_SRC hides the icon with GONE, so the row keeps no space for it.
            if(!getItem(position).ICON_SRC.toString().equals(""))
            {
                holder.bz_img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(getItem(position).ICON_SRC, holder.bz_img);
            }
            else
            {
                holder.bz_img.setVisibility(View.GONE);
            }

            // The position is stored as text on the view and parsed back in the click handler; for
            // row 3 the tag is "3", and Integer.valueOf gives 3 for getItem.
            holder.bz_img.setTag(String.valueOf(position));
            holder.bz_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //取得自訂的元件位移
                    int mSEQ = Integer.valueOf(view.getTag().toString());

                    // The chosen member reaches the detail activity through a static field on
                    // Main, not through the Intent.
                    Main.PPL_DT_MB_SEQ=getItem(mSEQ).MB_SEQ;

                    Intent intent = new Intent();
                    intent.setClass(Main.tmpavity, PPL_DT_Activity.class);
                    // Started from this fragment with request code 5555, so the result is
                    // delivered to the fragment's onActivityResult.
                    startActivityForResult(intent, 5555);

                }
            });

            holder.txt_name.setText(getItem(position).NAME);

            holder.btn_event.setTag(String.valueOf(position));
            // Hidden by default; it becomes visible only on another member's row whose TAG is "0",
            // "2", "null", "3" or "4", and any other TAG, such as "1", keeps it hidden.
            holder.btn_event.setVisibility(View.GONE);

            // A row counts as another member when its platform, member sequence or platform user
            // id differs from the current user's; the user's own row, where all three match, never
            // gets a button.
            if(
                (!UserData.getPlatform().equals(getItem(position).PF_TYP)) ||
                (!UserData.getMB_SEQ().toString().equals(getItem(position).MB_SEQ)) ||
                (!UserData.getPF_USR_ID().toString().equals(getItem(position).PF_USR_ID ))
                )
            {
                // TAG "0", "2" and "null" all offer the add button; only this branch gets a click
                // action, and the others clear one that a recycled row may carry.
                if( getItem(position).TAG.toString().equals("0") ||
                    getItem(position).TAG.toString().equals("2") ||
                    getItem(position).TAG.toString().equals("null") )
                {
                    holder.btn_event.setCardBackgroundColor(getResources().getColor(R.color.inx_list_start));
                    holder.txt_event.setText("加朋友");
                    holder.btn_event.setVisibility(View.VISIBLE);
                    holder.btn_event.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            int seq = Integer.valueOf(view.getTag().toString());

                            // This dialog is closed by the success or failure callback of
                            // MBL_CAR_FD_INS.
                            LoadDialog= UIUtils.getProgressDialog(Car_PPL_Activity.tmpavity);
                            LoadDialog.setCancelable(false);

                            // The tapped row is copied into the static fields before
                            // MBL_CAR_FD_INS is posted, because that Runnable takes no arguments
                            // and reads them instead.
                            mAD_MB_SEQ          =  getItem(seq).MB_SEQ.toString();
                            mAD_PF_TYP          =  getItem(seq).PF_TYP.toString();
                            mAD_PF_USR_ID       =  getItem(seq).PF_USR_ID.toString();
                            mAD_PF_NAME         =  getItem(seq).NAME.toString();
                            mAD_DEL_TAG         =  "";

                            Handler hl_timeout = new Handler();
                            hl_timeout.postDelayed(MBL_CAR_FD_INS, 0);
                        }
                    });
                }
                else if(getItem(position).TAG.toString().equals("4") )
                {
                    // TAG "4" shows a status label in the end colour with no click action.
                    holder.btn_event.setCardBackgroundColor(getResources().getColor(R.color.inx_list_end));
                    holder.txt_event.setText("拒絕");
                    holder.btn_event.setVisibility(View.VISIBLE);
                    holder.btn_event.setOnClickListener(null);
                }
                else if (getItem(position).TAG.toString().equals("3") )
                {
                    // TAG "3" shows a status label in the default list colour, likewise with no
                    // click action.
                    holder.btn_event.setCardBackgroundColor(getResources().getColor(R.color.inx_list_df));
                    holder.txt_event.setText("已邀請");
                    holder.btn_event.setVisibility(View.VISIBLE);
                    holder.btn_event.setOnClickListener(null);
                }
            }

            return convertView;
        }
    }
}
