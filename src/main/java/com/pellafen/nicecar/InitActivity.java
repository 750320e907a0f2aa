/*
 * Runs the splash-screen start-up chain. onCreate records the device address and any notification
 * ID/SEQ, checks connectivity and the store version, then posts Runnables on the main looper. For
 * a signed-in user, MEMBER_PF_LGI fetches the member profile and MBL_PF_LGI_UPD sends it back; any
 * failure logs out of Facebook and clears the sign flag. Once past the version check, the online
 * steps end in CAR_TYP_ALL, which rebuilds Main's brand and model lists, and then in login, which
 * opens LoginActivity or IndexActivity. Steps share state only through the static UserData and
 * Main fields, so each step relies on earlier ones having written them.
 */
package com.pellafen.nicecar;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.service.RegistrationIntentService;
import com.pellafen.tools.CheckVersionAsyncTask;
import com.pellafen.tools.OnPostFailedListener;
import com.pellafen.tools.OnPostSuccessListener;
import com.pellafen.tools.aes_http_post;

import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends AppCompatActivity {
    /**
     * Created during construction on the main thread, so showload, login and MEMBER_PF_LGI, which
     * are posted through it, all run on that thread.
     */
    Handler hl_timeout = new Handler();
    /**
     * Notification target from the launch intent's "ID" extra; the default "0" makes login open
     * IndexActivity with no extras.
     */
    private String ID="0";
    /**
     * Companion "SEQ" extra, forwarded to IndexActivity by some of login's routing cases.
     */
    private String SEQ="0";
    /**
     * After a one-second pause, branches on the persisted sign flag. A signed-in user has the
     * profile fetched first; anyone else goes straight to the brand list and then to
     * LoginActivity.
     */
    private  Runnable showload = new  Runnable()
    {
        public void run() {

            if(UserData.getSign()){
                hl_timeout.postDelayed(MEMBER_PF_LGI,1000);
            }else{

                Handler  mHandler = new Handler();
                mHandler.postDelayed(CAR_TYP_ALL, 1000);
            }
        }
    };

    //利用 Member 資料取得 登入參數
    private  Runnable MEMBER_PF_LGI = new  Runnable()
    {
        public void run() {

            ArrayList<NameValuePair> param = new ArrayList<>();

            JSONObject I_Json = new JSONObject();



            // A JSONException here is only logged, so the request is still sent with whatever keys
            // were added before it.
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sPF_USR_ID", UserData.getPF_USR_ID().toString());
                I_Json.put("sPF_TYP", "FB");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));


            aes_http_post m_http_post = new aes_http_post();
            // Only this step uses its own endpoint; the other two calls share WS_SQL_AES.php and
            // choose the server operation through SVC_ID.
            m_http_post.Init("service/appcall/MEMBER_PF_LGI.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {

                @Override
                public void OnSuccess(final String data) {
                    // The listener may be called off the UI thread, so the work moves to
                    // Main.tmpavity, which onCreate set to this activity. Handlers created inside
                    // are therefore bound to the main looper.
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();
                            try {
                                datajson = new JSONObject(data.toString());

                                // "data" is compared as text: exactly "[]" means no member row.
                                // Otherwise only the first array element is read, and its fields
                                // are copied into UserData.
                                if (!datajson.getString("data").toString().equals("[]")) {
                                    jsonary = new JSONArray(datajson.getString("data").toString());
                                    datajson = new JSONObject(jsonary.get(0).toString());

                                    UserData.setMB_SEQ(datajson.getString("MB_SEQ").toString());

                                    UserData.setMB_QRYNO(datajson.getString("MB_QRYNO").toString());

                                    UserData.setPWD(datajson.getString("PWD").toString());

                                    UserData.setNAME(datajson.getString("NAME").toString());

                                    UserData.setSEX(datajson.getString("SEX").toString());

                                    UserData.setMAIL(datajson.getString("MAIL").toString());

                                    UserData.setDEL_TAG(datajson.getString("DEL_TAG").toString());


                                    UserData.setIcon(true);

                                    UserData.setICON_SRC(datajson.getString("ICON_SRC").toString());

                                    UserData.setSign(true);//登入成功
                                    UserData.setPlatform("FB");


                                    String LoginDate=datajson.getString("TIME").toString();
                                    // Counters are reset only when the server's TIME differs from
                                    // the stored login date. Different values reset them, and
                                    // equal values keep the existing counts; the new TIME is
                                    // stored either way.
                                    if(!LoginDate.toString().equals(UserData.getLoginDate().toString()))
                                    {
                                        UserData.setCRT_CUT(-1);//初始化拍攝張數
                                        UserData.setADS_LOCK(1);//關閉拍攝廣告判別 (拍攝廣告計數器)
                                    }
                                    UserData.setLoginDate(LoginDate.toString());


                                    // Kept in Main because MBL_PF_LGI_UPD sends it back as
                                    // sPF_TOKEN.
                                    Main. msAccessToken =datajson.getString("PF_TOKEN").toString();

                                    Handler  mHandler = new Handler();
                                    // A zero-delay post runs the next step on a later pass of the
                                    // main looper instead of nested in this callback; every branch
                                    // below defers CAR_TYP_ALL the same way.
                                    mHandler.postDelayed(MBL_PF_LGI_UPD, 0);//利用個人資料去修改並取得缺少欄位的資訊

                                }else{

                                    // An empty result drops the Facebook session and clears the
                                    // sign flag, so login routes to LoginActivity after the brand
                                    // list loads.
                                    LoginManager.getInstance().logOut();
                                    Toast.makeText(Main.tmpavity, "登入失敗,請重新登入", Toast.LENGTH_SHORT).show();
                                    UserData.setSign(false);
                                    Handler  mHandler = new Handler();
                                    mHandler.postDelayed(CAR_TYP_ALL, 0);
                                }

                            } catch (JSONException e) {
                                // A malformed response, or a row missing one of the keys read
                                // above, is handled like an empty result. Fields already copied
                                // into UserData before the missing key stay set.
                                e.printStackTrace();
                                LoginManager.getInstance().logOut();
                                Toast.makeText(Main.tmpavity, "登入失敗,請重新登入", Toast.LENGTH_SHORT).show();
                                UserData.setSign(false);
                                Handler  mHandler = new Handler();
                                mHandler.postDelayed(CAR_TYP_ALL, 0);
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


                            // A transport failure is treated the same as a rejected login; the
                            // failure message is not used.
                            LoginManager.getInstance().logOut();
                            Toast.makeText(Main.tmpavity, "登入失敗,請重新登入", Toast.LENGTH_SHORT).show();
                            UserData.setSign(false);
                            Handler  mHandler = new Handler();
                            mHandler.postDelayed(CAR_TYP_ALL, 0);
                        }
                    });
                }
            });

        }
    };

    //更新登入資料
    private Runnable MBL_PF_LGI_UPD  = new  Runnable()
    {
        public void run() {

            ArrayList<NameValuePair> param = new ArrayList<>();

            // Selects the server operation on the shared WS_SQL_AES.php endpoint.
            param.add(new BasicNameValuePair("SVC_ID","MBL_PF_LGI_UPD02"));

            JSONObject I_Json = new JSONObject();


            try {
                // Sends the profile fields MEMBER_PF_LGI just stored, so this must run after that
                // step. The device address fills both sUSR_ID and sCRE_IP.
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMAIL", UserData.getMAIL().toString());
                I_Json.put("sICON_SRC", UserData.getICON_SRC().toString());
                I_Json.put("sCRE_IP", UserData.getMacAddress().toString());
                I_Json.put("sPF_USR_ID", UserData.getPF_USR_ID().toString());
                // Needs Main.msAccessToken set by MEMBER_PF_LGI; calling toString on a null token
                // would throw before any request is built.
                I_Json.put("sPF_TOKEN", Main. msAccessToken.toString());
                I_Json.put("sPF_TYP", "FB");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            param.add(new BasicNameValuePair("I_Json",I_Json.toString()));

            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(String data) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The response body is not read: the user stays signed in and start-up
                            // moves on to the brand list.
                            Handler  mHandler = new Handler();
                            mHandler.postDelayed(CAR_TYP_ALL, 0);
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


                            // A failed update undoes the sign-in from MEMBER_PF_LGI, but the
                            // profile fields already copied into UserData are left in place.
                            LoginManager.getInstance().logOut();
                            Toast.makeText(Main.tmpavity, "登入失敗,請重新登入", Toast.LENGTH_SHORT).show();
                            UserData.setSign(false);
                            Handler  mHandler = new Handler();
                            mHandler.postDelayed(CAR_TYP_ALL, 0);
                        }
                    });
                }
            });


        }
    };

    /**
     * Loads every brand/model pair and rebuilds four parallel Main lists. TYP_M holds brand names
     * and TYP_M_KEY their M_NO/M_NAM maps. At the same index, TYP_D and TYP_D_KEY hold that
     * brand's model names and D_NO/D_NAM maps. Whatever the outcome, it then posts login.
     */
    public  Runnable CAR_TYP_ALL = new  Runnable()
    {
        public void run() {

            ArrayList<NameValuePair> param = new ArrayList<>();

            param.add(new BasicNameValuePair("SVC_ID","CAR_TYP_ALL01"));

            JSONObject I_Json = new JSONObject();


            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            param.add(new BasicNameValuePair("I_Json",I_Json.toString()));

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

                                // The lists are replaced only when data is non-empty. On "[]", a
                                // JSON error or a failed request, the previous Main lists are
                                // kept.
                                if(!datajson.getString("data").toString().equals("[]")){

                                    jsonary = new JSONArray( datajson.getString("data").toString() );

                                    Main.TYP_M=new ArrayList<String>();
                                    Main.TYP_M_KEY=new ArrayList<HashMap<String,String>>();


                                    // Index 0 is a whole-range brand entry keyed %%. It is paired
                                    // with a model list holding only the matching model entry, so
                                    // index i in TYP_M lines up with index i in TYP_D.
                                    Main.TYP_M.add("全部廠牌");

                                     HashMap<String,String> tmp_TYP_M=new HashMap<String,String>();
                                    tmp_TYP_M.put("M_NO","%%");

                                    tmp_TYP_M.put("M_NAM","全部廠牌");
                                    Main.TYP_M_KEY.add(tmp_TYP_M);




                                    Main.TYP_D=new ArrayList<ArrayList<String>>();
                                    ArrayList<String> mTYP_D=new ArrayList<String>();
                                    mTYP_D.add("全部車型");
                                    Main.TYP_D.add(mTYP_D);


                                    Main.TYP_D_KEY=new ArrayList<ArrayList<HashMap<String,String>>>();
                                    ArrayList<HashMap<String,String>> mTYP_D_KEY=new ArrayList<HashMap<String,String>>();


                                    HashMap<String,String> tmp_TYP_D=new HashMap<String,String>();
                                    tmp_TYP_D.put("D_NO","%%");
                                    tmp_TYP_D.put("D_NAM","全部車型");
                                    mTYP_D_KEY.add(tmp_TYP_D);
                                    Main.TYP_D_KEY.add(mTYP_D_KEY);


                                    // Brand of the group being filled. Rows must arrive grouped by
                                    // M_NO, since a brand that reappears after another one would
                                    // open a second entry.
                                    String mM_NO="";

                                    for (int i=0;i<jsonary.length();i++) {
                                        datajson = new JSONObject(jsonary.get(i).toString());

                                        // A new M_NO closes the previous group; on the first row
                                        // mM_NO is still empty, so nothing is closed. Reassigning
                                        // mTYP_D below keeps the index-0 list, already added, from
                                        // receiving any models. Example: rows (A,x), (A,y), (B,z)
                                        // give TYP_M [all, A, B] and TYP_D [[all], [all,x,y],
                                        // [all,z]].
                                        if(!mM_NO.equals(datajson.get("M_NO").toString())){
                                            if(!mM_NO.equals("")) {
                                                Main.TYP_D.add(mTYP_D);
                                                Main.TYP_D_KEY.add(mTYP_D_KEY);
                                            }
                                            mM_NO=datajson.get("M_NO").toString();

                                            //廠牌
                                            Main.TYP_M.add(datajson.get("M_NAM").toString());

                                            HashMap<String,String> tmp_TYP_M1=new HashMap<String,String>();
                                            tmp_TYP_M1.put("M_NO",datajson.get("M_NO").toString());
                                            tmp_TYP_M1.put("M_NAM",datajson.get("M_NAM").toString());
                                            Main.TYP_M_KEY.add(tmp_TYP_M1);

                                            //車型
                                            mTYP_D=new ArrayList<String>();
                                            mTYP_D.add("全部車型");
                                            mTYP_D_KEY=new ArrayList<HashMap<String,String>>();


                                            HashMap<String,String> tmp_TYP_D1=new HashMap<String,String>();
                                            tmp_TYP_D1.put("D_NO","%%");
                                            tmp_TYP_D1.put("D_NAM","全部車型");
                                            mTYP_D_KEY.add(tmp_TYP_D1);



                                        }
                                        // Every row, including the first of its group, adds its
                                        // model to the current brand's lists.
                                        mTYP_D.add(datajson.get("D_NAM").toString());

                                        HashMap<String,String> tmp_TYP_D1=new HashMap<String,String>();
                                        tmp_TYP_D1.put("D_NO",datajson.get("D_NO").toString());
                                        tmp_TYP_D1.put("D_NAM",datajson.get("D_NAM").toString());
                                        mTYP_D_KEY.add(tmp_TYP_D1);

                                    }
                                    // The last group is never closed inside the loop, so it is
                                    // appended here. The size test holds whenever a group was
                                    // opened, because each group starts with its model entry keyed
                                    // %%.
                                    if(mTYP_D.size()>0 && mTYP_D_KEY.size()>0) {
                                        Main.TYP_D.add(mTYP_D);
                                        Main.TYP_D_KEY.add(mTYP_D_KEY);
                                    }


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after success, empty data or a parse error alike, so a bad
                            // brand list never stops start-up.
                            Handler  mHandler = new Handler();
                            mHandler.postDelayed(login, 0);//利用最後登入者的資料去登入會員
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



                            Handler  mHandler = new Handler();
                            mHandler.postDelayed(login, 0);//利用最後登入者的資料去登入會員
                        }
                    });
                }
            });


        }
    };

    //登入動作
    private  Runnable login = new  Runnable()
    {
        public void run() {

            // Unsigned users, including those just logged out by a failed step, go to
            // LoginActivity, and this activity finishes.
            if(!UserData.getSign()){
                //跳轉登入頁面
                Intent intent = new Intent();
                intent.setClass(InitActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }else {

               // Without usable Play Services this returns with no navigation. The splash stays
               // up, or it has already closed if checkPlayServices finished it.
               if( checkPlayServices()==true) {


                    // Start IntentService to register this application with GCM.
                    Intent intent_svc = new Intent(InitActivity.this, RegistrationIntentService.class);
                    // Push registration runs in a separate service, so this activity can finish
                    // right after.
                    startService(intent_svc);
               }
                else
               {
                   return;
               }

                Intent intent = new Intent();

                if(!ID.toString().equals("0")){//判斷是否是有通知過來
                    // IDs found in Main.sys_id_typ are routed by type. The one at index 4 passes
                    // only SEQ, and any other passes only ID, so sys_id_typ must hold at least
                    // five entries.
                    if(Arrays.asList(Main.sys_id_typ).contains(ID)) {
                        if(Main.sys_id_typ[4].toString().equals(ID)){
                            intent.setClass(InitActivity.this, IndexActivity.class);
                            intent.putExtra("SEQ", SEQ);
                        }else {
                            intent.putExtra("ID", ID);
                            intent.setClass(InitActivity.this, IndexActivity.class);
                        }
                    }else{
                         // Any other ID passes SEQ, plus an ID made of its first two characters
                         // when it starts with "-3". Example: ID "-35" and SEQ "12" give extras ID
                         // "-3" and SEQ "12".
                         intent.setClass(InitActivity.this, IndexActivity.class);
                        if(ID.startsWith("-3"))
                        {
                            intent.putExtra("ID", ID.substring(0,2));
                        }
                        intent.putExtra("SEQ", SEQ);
                    }
                }else {
                    intent.setClass(InitActivity.this, IndexActivity.class);
                }
                // finish removes the splash from the back stack. overridePendingTransition has to
                // follow startActivity and finish to apply to this switch.
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.popup_hide, R.anim.popup_show);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Initialised before super.onCreate so that LoginManager, used by later steps, has a ready
        // SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);

         setContentView(R.layout.activity_init);

        // Later steps reach the current activity and view only through these static fields, for
        // example Main.tmpavity.runOnUiThread in every network callback.
        Main.ApplicationContext = getApplicationContext();
        Main.tmpavity = InitActivity.this;
        Main.view =(RelativeLayout) findViewById(R.id.activity_init);
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);


       // A device address is looked up only when none is stored or the stored one is
       // 02:00:00:00:00:00, the fixed value Android returns when it withholds the hardware MAC. If
       // the Wi-Fi fallback also returns it, the lookup repeats on the next launch.
       if(UserData.getMacAddress().equals("") || UserData.getMacAddress().equals("02:00:00:00:00:00")) {
           String mMacAddress="";
           try {
               mMacAddress = Main.getHardwareAddress();
           } catch (SocketException e) {
               e.printStackTrace();
           }
           // An empty result, including after a SocketException, falls back to WifiManager's
           // connection info.
           if(!mMacAddress.equals("")) {
               UserData.setMacAddress(mMacAddress);
           }else
           {
               UserData.setMacAddress(wm.getConnectionInfo().getMacAddress());
          }
       }
        Intent intent=getIntent();
        // Missing keys keep the "0" defaults.
        if(intent.getExtras()!=null) {
            ID = intent.getExtras().getString("ID", "0").toString();
            SEQ = intent.getExtras().getString("SEQ", "0").toString();
        }

        // Offline, a signed-in user skips every network step and reaches login after one second;
        // others still go through showload.
        if(Main.haveInternet()==false) {
            //沒有網路

            if(!UserData.getSign()){//使用者沒有自動登入狀態時
                hl_timeout.postDelayed(showload,0);//延遲過場效果
            }else {//使用者設定自動登入狀態時
                hl_timeout.postDelayed(login, 1000);
            }
        }else {

                //有網路
               if (Main.isDebug == false) {//如果不是測試狀態且有網路
                   // VerName stays empty if the package lookup fails, and the check still runs
                   // with it.
                   String VerName = "";
                   try {
                       VerName = getPackageManager().getPackageInfo(Main.AppPathName, 0).versionName;
                   } catch (PackageManager.NameNotFoundException e) {
                       e.printStackTrace();
                   }

                   CheckVersionAsyncTask ck = new CheckVersionAsyncTask(InitActivity.this, VerName);
                   ck.setOnSuccess(new OnPostSuccessListener() {
                       @Override
                       public void OnSuccess(final String data) {

                           Main.tmpavity.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   // Only the exact string "true" lets start-up continue; any
                                   // other result shows the update dialog instead.
                                   if (data.equals("true")) {
                                       hl_timeout.postDelayed(showload, 100);//延遲過場效果
                                   } else {
                                       new AlertDialog.Builder(Main.view.getContext())
                                               .setTitle(R.string.app_name)
                                               .setIcon(R.mipmap.ic_launcher)
                                               .setMessage(R.string.newver)
                                               .setPositiveButton(R.string.yse, new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface dialoginterface, int i) {

                                                       // Opens this app's store page with the market scheme
                                                       // and falls back to the web page when nothing
                                                       // handles it. The appended date is a 14-digit
                                                       // yyyyMMddHHmmss timestamp. Either way the activity
                                                       // finishes and System.exit ends the process, so
                                                       // start-up does not continue.
                                                       String sParam = Main.AppPathName;
                                                       SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                                       Date curDate = new Date(System.currentTimeMillis());
                                                       String str = formatter.format(curDate);

                                                       try {

                                                           //Open the specific App Info
                                                           Intent ie = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + sParam + "&date=" + str));
                                                           Main.tmpavity.startActivity(ie);
                                                           Main.tmpavity.finish();

                                                       } catch (ActivityNotFoundException anfe) {

                                                           //Open the generic Apps page
                                                           Intent ie = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + sParam + "&hl=zh_TW" + "&date=" + str));
                                                           Main.tmpavity.startActivity(ie);
                                                           Main.tmpavity.finish();
                                                       }
                                                       System.exit(0);
                                                   }
                                               }).show();

                                   }
                               }
                           });
                       }
                   });
                   ck.execute("https://play.google.com/store/apps/details?id=" + Main.AppPathName);
               } else {

                   // Debug builds skip the version check.
                   hl_timeout.postDelayed(showload,0);//延遲過場效果
              }
        }

    }

    /**
     * Returns true only when Play Services report SUCCESS. A user-resolvable problem shows
     * Google's error dialog with request code 9000 and keeps the activity open; any other problem
     * finishes it. Either way login stops without navigating.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }


    //擋住鍵盤動作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back and Home, so the splash stays until the chain navigates
        // away; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
