/*
 * Drives a Facebook sign-in and then a chain of member-server calls, ending by opening
 * IndexActivity. The login button's success callback fetches the profile through the Graph API,
 * keeps it in static fields and shows a consent dialog. Every later step is a Runnable queued with
 * a zero-delay Handler post, and each step starts the next one from its own HTTP or Graph
 * callback. The chain checks whether the Facebook id is already linked, registers it if not, and
 * loads the member record into UserData. It may then ask for a mail or phone, updates the login
 * record, uploads the friend list and finally opens IndexActivity. Server steps post through
 * aes_http_post, and all of them except the friend upload end the login on failure: the progress
 * dialog closes, Facebook is logged out, a toast appears and UserData is marked signed out.
 */
package com.pellafen.nicecar;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.service.RegistrationIntentService;
import com.pellafen.tools.OnPostFailedListener;
import com.pellafen.tools.OnPostSuccessListener;
import com.pellafen.tools.aes_http_post;
import com.pellafen.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The runnables below share the static profile fields and Main's activity reference. They run in
 * the fixed order started by the login button's callback, and each one reads values that an
 * earlier step wrote.
 */
public class LoginActivity extends AppCompatActivity {
    CallbackManager callbackManager;
    private AccessToken accessToken;
    /**
     * Profile values from the Graph me request. optString leaves a field empty when it is absent,
     * and later steps send these values to the server. mFB_Email may later be replaced by the
     * address the user binds in the account dialog.
     */
    private static String mFB_UID = "";
    private static String mFB_NAME = "";
    private static String mFB_Email = "";
    private static String mFB_Gender = "";
    private static String mFB_ICON_SRC = "";
    /**
     * Response of the friends Graph request. MBL_PF_FRIENDS_UPD reads it, so FB_GET_FRIENDS has to
     * store it first.
     */
    private static JSONObject FB_GET_FRIENDS_JSON = null;
    private EditText editText;
    /**
     * Static so that MEMBER_ACC_CK and the dialog's own buttons can dismiss the account dialog
     * after ENT_ACC creates it.
     */
    public static AlertDialog dialog_acc = null;
    /**
     * Trimmed text from the account dialog. MEMBER_ACC_CK sends it, and copies it into mFB_Email
     * once the server reports it is unused.
     */
    public static String tmp_MAIL = "";
    public static AlertDialog dialog_consent = null;
    Handler hl_timeout = new Handler();
    /**
     * Progress dialog created when Facebook login succeeds. The failure handlers dismiss it, so it
     * is assigned before any server step runs.
     */
    private AlertDialog LoadDialog = null;


    private   LoginButton btn_fb = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Main.f_login = true;
        // The SDK is initialised before setContentView because the layout inflates a LoginButton,
        // which needs the SDK ready. logOut then drops any cached session, so every visit to this
        // screen starts a fresh Facebook login.
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logOut();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Main holds the application context, this activity and its root view. The runnables use
        // Main.tmpavity as their context and to reach the UI thread.
        Main.ApplicationContext = getApplicationContext();
        Main.tmpavity = LoginActivity.this;
        Main.view = (RelativeLayout) findViewById(R.id.activity_login);

        // Created before the button registers its callback. The same manager receives the results
        // forwarded from onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        btn_fb = (LoginButton) Main.view.findViewById(R.id.login_button);
        btn_fb.setReadPermissions("email");
        //自訂facebook的按鈕
        float fbIconScale = 2.5F;
        // setCompoundDrawables uses the bounds exactly as set, so setBounds is what applies the
        // 2.5 scale. For example, a 24 by 24 px icon is drawn at 60 by 60 px.
        Drawable drawable = getResources().getDrawable( com.facebook.R.drawable.com_facebook_button_icon);
        drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()*fbIconScale),
                (int)(drawable.getIntrinsicHeight()*fbIconScale));

        btn_fb.setCompoundDrawables(drawable, null, null, null);
        btn_fb.setCompoundDrawablePadding(getResources().
                getDimensionPixelSize(R.dimen.fb_margin_override_textpadding));
        btn_fb.setPadding(
                getResources().getDimensionPixelSize(R.dimen.fb_margin_override_lr),
                getResources().getDimensionPixelSize( R.dimen.fb_margin_override_top),
                0,
                getResources().getDimensionPixelSize(R.dimen.fb_margin_override_bottom));

        // This three-permission list replaces the email-only list set earlier. user_friends is
        // what allows the later /me/friends request to return friends.
        btn_fb.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));
        btn_fb.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The dialog and token are set before the Graph request starts. Later steps read
                // Main.accessToken and may dismiss LoadDialog, so neither may be null by then.
                LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);
                LoadDialog.setCancelable(false);
                // Main.accessToken feeds both Graph requests and the sPF_TOKEN values sent to the
                // server. Main.msAccessToken keeps its string form for other code.
                Main.accessToken = loginResult.getAccessToken();
                Main.msAccessToken = Main.accessToken.getToken();

                GraphRequest request = GraphRequest.newMeRequest(Main.accessToken
                        , new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                mFB_UID = object.optString("id");
                                mFB_NAME = object.optString("name");
                                mFB_Email = object.optString("email");
                                mFB_Gender = object.optString("gender");
                                // The icon path is built from the Facebook id alone, so no extra
                                // request is needed. MEMBER_MAIL_INS sends this path and
                                // MEMBER_PF_LGI stores it in UserData.
                                mFB_ICON_SRC = "http://graph.facebook.com/" + object.optString("id") + "/picture?type=normal";
                                Handler mHandler = new Handler();
                                // Queues the consent dialog rather than running it inline. The
                                // member chain continues only after the user agrees in that
                                // dialog.
                                mHandler.postDelayed(ENT_CONSENT, 0);
                            }
                        });

                Bundle parameters = new Bundle();
                // The fields parameter limits what the me request returns. The callback above
                // reads only id, name, email and gender.
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // No state has changed at this point and no dialog was created, so the user can
                // simply tap the button again.
                Toast.makeText(Main.tmpavity, "登入取消!!", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(FacebookException exception) {
                // An SDK error only shows a toast. No server call is made and UserData is left
                // untouched.
                Toast.makeText(Main.tmpavity, "登入失敗!!", Toast.LENGTH_LONG).show();
            }

        });

    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        boolean isOK = true;
        // A problem the user can resolve shows Google's dialog and keeps this activity. Any other
        // problem finishes the activity. In both cases false is returned, so login does not start
        // the registration service or IndexActivity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                finish();
            }
            isOK = false;
        } else {
            isOK = true;
        }

        return isOK;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what delivers the Facebook login result to the callback registered in
        // onCreate. Without it, onSuccess, onCancel and onError never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Asks the server whether this Facebook id is already linked, sending the device id from
     * UserData, the Facebook id and the platform type FB. An empty data array means there is no
     * link, so MEMBER_MAIL_INS registers the user first. Any other data goes straight to
     * MEMBER_PF_LGI.
     */
    private Runnable MEMBER_PF_CK = new Runnable() {
        @Override
        public void run() {
            ArrayList< NameValuePair > param = new ArrayList<NameValuePair>();
            // SVC_ID names the operation at the shared endpoint, and I_Json carries its arguments
            // as one JSON string.
            param.add(new BasicNameValuePair("SVC_ID", "MEMBER_PF_CK01"));
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put( "sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put( "sPF_USR_ID", mFB_UID );
                I_Json.put( "sPF_TYP","FB" );


            } catch (JSONException e1) {
                // On a JSON error the trace is printed and the request still goes out with
                // whatever keys were added.
                e1.printStackTrace();
            }

            param.add(new BasicNameValuePair("I_Json",I_Json.toString()));

            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init( "service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(String data) {
                    // The result is handled on the UI thread because the branches create Handlers,
                    // show toasts and dismiss dialogs.
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            try {
                                datajson = new JSONObject(data.toString());
                                // getString on an array value returns its JSON text, so comparing
                                // it with [] detects an empty result. For example, data [] leads
                                // to registration, while data holding one row leads to login.
                                if( !datajson.getString("data").toString().equals("[]")){
                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(MEMBER_PF_LGI, 0);
                                }else{
                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(MEMBER_MAIL_INS, 0);
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON, or that has no data key, ends the flow
                                // with the shared reset: the dialog closes, Facebook is logged out
                                // and UserData is marked signed out.
                                e.printStackTrace();
                                LoadDialog.dismiss();
                                LoginManager.getInstance().logOut();
                                Toast.makeText(Main.tmpavity, "登入失敗,請重新登入", Toast.LENGTH_SHORT).show();
                                UserData.setSign(false);
                            }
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
                            // A network or server failure takes the same reset path as a parse
                            // error.
                            LoadDialog.dismiss();
                            LoginManager.getInstance().logOut();
                            Toast.makeText(Main.tmpavity, "登入失敗,請重新登入", Toast.LENGTH_SHORT).show();
                            UserData.setSign(false);

                        }
                    });
                }
            });
        }};

    /**
     * Registers a new member from the Facebook profile and token. The success body is not
     * inspected: any success moves on to MEMBER_PF_LGI, which resets the login if no linked record
     * comes back.
     */
    private Runnable MEMBER_MAIL_INS = new Runnable() {
        @Override
        public void run() {
            ArrayList< NameValuePair > param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID", "MEMBER_MAIL_INS01"));
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put( "sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put( "sMAIL",  mFB_Email);
                I_Json.put( "sNAME", mFB_NAME );
                // male maps to 1. Everything else, including an empty or absent gender, maps to 0.
                I_Json.put( "sSEX", mFB_Gender.equals("male")?"1":"0");
                I_Json.put( "sPWD","" );
                I_Json.put( "sPF_USR_ID", mFB_UID );
                // Main.accessToken is set in the login callback before the consent dialog opens,
                // so it is available whenever this step runs.
                I_Json.put( "sPF_TOKEN", Main.accessToken.getToken().toString() );
                I_Json.put( "sICON_SRC",  mFB_ICON_SRC.toString());
                I_Json.put( "sCRE_IP", UserData.getMacAddress().toString() );
                I_Json.put( "sPF_TYP","FB" );


            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            param.add(new BasicNameValuePair("I_Json",I_Json.toString()));

            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init( "service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(String data) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(MEMBER_PF_LGI, 0);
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
                            LoginManager.getInstance().logOut();
                            Toast.makeText(Main.tmpavity, "登入失敗,請重新登入", Toast.LENGTH_SHORT).show();
                            UserData.setSign(false);
                        }
                    });
                }
            });
        }};

    /**
     * Fetches the member record linked to this Facebook id from its own endpoint, without an
     * SVC_ID. The first row fills UserData and marks the user signed in with platform FB. It then
     * decides whether the account dialog is needed.
     */
    private Runnable MEMBER_PF_LGI = new Runnable() {
        @Override
        public void run() {
            ArrayList< NameValuePair > param = new ArrayList<NameValuePair>();

            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put( "sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put( "sPF_USR_ID", mFB_UID );
                I_Json.put( "sPF_TYP","FB" );
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json",I_Json.toString()));

            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init( "service/appcall/MEMBER_PF_LGI.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(String data) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            JSONArray jsonary = new JSONArray();
                            try {
                                datajson = new JSONObject(data.toString());
                                // An empty array here means neither the link check nor the
                                // registration produced a record, so the login is reset.
                                if (!datajson.getString("data").toString().equals("[]")) {
                                    // data holds a JSON array as text. Only its first element is
                                    // parsed, so any further rows are ignored.
                                    jsonary = new JSONArray(datajson.getString("data").toString());
                                    datajson = new JSONObject(jsonary.get(0).toString());

                                    // getString throws when a column is missing. That sends
                                    // control to the catch block and resets the login, so the
                                    // response has to carry every key read here.
                                    UserData.setMB_SEQ(datajson.getString("MB_SEQ").toString());
                                    UserData.setMB_QRYNO(datajson.getString("MB_QRYNO").toString());
                                    UserData.setPWD(datajson.getString("PWD").toString());
                                    UserData.setNAME(datajson.getString("NAME").toString());
                                    UserData.setSEX(datajson.getString("SEX").toString());
                                    UserData.setMAIL(datajson.getString("MAIL").toString());
                                    UserData.setDEL_TAG(datajson.getString("DEL_TAG").toString());
                                    // The icon path and Facebook id come from this session, not
                                    // from the server row.
                                    UserData.setIcon(true);
                                    UserData.setICON_SRC(mFB_ICON_SRC);
                                    UserData.setPF_USR_ID(mFB_UID);
                                    UserData.setSign(true);
                                    UserData.setPlatform("FB");
                                    // TIME is compared with the stored login date. When they
                                    // differ, CRT_CUT becomes -1 and ADS_LOCK becomes 1 before the
                                    // new date is saved. For example, stored A and server B resets
                                    // both values and stores B; a later login that returns B again
                                    // leaves them as they are.
                                    String LoginDate = datajson.getString("TIME").toString();
                                    if(!LoginDate.toString().equals(UserData.getLoginDate().toString())){
                                        UserData.setCRT_CUT(-1);
                                        UserData.setADS_LOCK(1);
                                    }

                                    UserData.setLoginDate(LoginDate.toString());

                                    // The account dialog appears only when both the server mail
                                    // and the Facebook email are empty. A non-empty Facebook email
                                    // goes straight to MBL_PF_LGI_UPD, which then uses it as the
                                    // mail.
                                    if (UserData.getMAIL().toString().equals("") && mFB_Email.toString().equals("")) {
                                        Handler mHandler = new Handler();
                                        mHandler.postDelayed(ENT_ACC, 0);
                                    } else {
                                        Handler mHandler = new Handler();
                                        mHandler.postDelayed(MBL_PF_LGI_UPD, 0);
                                    }
                                } else {
                                    // A record that is not found takes the same reset path as a
                                    // failed request.
                                    LoadDialog.dismiss();
                                    LoginManager.getInstance().logOut();
                                    Toast.makeText(Main.tmpavity, "登入失敗,請重新登入", Toast.LENGTH_SHORT).show();
                                    UserData.setSign(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LoadDialog.dismiss();
                                LoginManager.getInstance().logOut();
                                Toast.makeText(Main.tmpavity, "登入失敗,請重新登入", Toast.LENGTH_SHORT).show();
                                UserData.setSign(false);
                            }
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
                            LoginManager.getInstance().logOut();
                            Toast.makeText(Main.tmpavity, "登入失敗,請重新登入", Toast.LENGTH_SHORT).show();
                            UserData.setSign(false);
                        }
                    });
                }
            });
        }};

    //個資同意書
    private Runnable ENT_CONSENT = new Runnable() {
        @Override
        public void run() {
            // Builds a dialog from ent_consent that cannot be cancelled, so the user has to pick
            // one of its two buttons. btn_send continues with MEMBER_PF_CK, and btn_wait ends the
            // whole process through System.exit.
            View view = null;
            Button btn_send = null;
            view = LayoutInflater.from(Main.tmpavity).inflate(R.layout.ent_consent, null);
            btn_send = (Button) view.findViewById(R.id.btn_send);
            btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialog_consent is assigned further down, and clicks can only happen after
                    // show, so it is set by the time this runs.
                    dialog_consent.dismiss();
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(MEMBER_PF_CK, 0);
                }
            });

            Button btn_wait = (Button) view.findViewById(R.id.btn_wait);
            btn_wait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_consent.dismiss();
                    System.exit(0);
                }
            });


            // Kept in the static field so the click handlers, which were created before the dialog
            // exists, can dismiss it.
            dialog_consent = new AlertDialog.Builder(Main.tmpavity)
                    .setView(view).setCancelable(false)
                    .show();
        }
    };


    /**
     * Asks for a mail address or phone number when neither the server nor Facebook supplied one.
     * Send validates the value and checks it with MEMBER_ACC_CK. Skip moves on to MBL_PF_LGI_UPD,
     * which then sends an empty mail.
     */
    private Runnable ENT_ACC = new Runnable() {
        @Override
        public void run() {
            Button btn_send = null;

            final View view = LayoutInflater.from(Main.tmpavity).inflate(R.layout.ent_acc, null);
            EditText editText = (EditText) view.findViewById(R.id.ed_acc);
            // Text input with the URI variation and a 100-character filter. The click handler
            // finds the field again in the inflated view instead of using this local.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(100);
            editText.setFilters(filterArray);

            btn_send = (Button) view.findViewById(R.id.btn_send);
            btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText editText = (EditText) view.findViewById(R.id.ed_acc);
                    // The trimmed value is checked in order. Empty text shows one toast, text that
                    // is neither a valid email nor a valid phone number shows another, and the
                    // dialog stays open in both cases.
                    tmp_MAIL = editText.getText().toString().trim();
                    if (tmp_MAIL.length() > 0) {
                        // Either accepted form is kept in tmp_MAIL and later sent as sMAIL, so a
                        // phone number travels under the mail key.
                        if (Main.isValidEmail(tmp_MAIL) || Main.isValidPhoneNumber(tmp_MAIL)) {
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(MEMBER_ACC_CK, 0);
                        } else {
                            Toast.makeText(Main.tmpavity, "發送失敗，資料格式錯誤!!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Main.tmpavity, "發送失敗，資料不得空白!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            Button btn_wait = (Button) view.findViewById(R.id.btn_wait);
            btn_wait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mFB_Email and the stored mail are both still empty on this path, so the
                    // update step sends an empty mail.
                    dialog_acc.dismiss();
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(MBL_PF_LGI_UPD, 0);
                }
            });


            dialog_acc = new AlertDialog.Builder(Main.tmpavity)
                    .setView(view).setCancelable(false)
                    .show();
        }
    };

    /**
     * Checks whether tmp_MAIL is already used by a member. An empty data array means it is free:
     * the value becomes mFB_Email, the account dialog closes and MBL_PF_LGI_UPD runs. Otherwise a
     * toast reports that it is taken, and the dialog stays open for another entry.
     */
    private Runnable MEMBER_ACC_CK = new Runnable() {
        @Override
        public void run() {

            ArrayList< NameValuePair > param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID", "MEMBER_MAIL_CK01 "));
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put( "sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put( "sMAIL",   tmp_MAIL );


            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            param.add(new BasicNameValuePair("I_Json",I_Json.toString()));

            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init( "service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(String data) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject datajson = new JSONObject();
                            try {
                                datajson = new JSONObject(data.toString());
                                if( !datajson.getString("data").toString().equals("[]")){
                                    Toast.makeText(Main.tmpavity, "綁定失敗,已有人使用!!", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(Main.tmpavity, "綁定成功!!", Toast.LENGTH_SHORT).show();
                                    // mFB_Email is the fallback that MBL_PF_LGI_UPD uses when
                                    // UserData has no mail, which is how the bound value reaches
                                    // the server.
                                    mFB_Email = tmp_MAIL;
                                    dialog_acc.dismiss();
                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(MBL_PF_LGI_UPD, 0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LoadDialog.dismiss();
                                LoginManager.getInstance().logOut();
                                Toast.makeText(Main.tmpavity, "登入失敗,請重新登入", Toast.LENGTH_SHORT).show();
                                UserData.setSign(false);
                            }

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
                            LoginManager.getInstance().logOut();
                            Toast.makeText(Main.tmpavity, "登入失敗,請重新登入", Toast.LENGTH_SHORT).show();
                            UserData.setSign(false);
                        }
                    });
                }
            });
        }};

    /**
     * Sends the login update with the mail, icon, Facebook id and current token. The mail is the
     * stored UserData mail, or mFB_Email when the stored one is empty. Success writes the same
     * choice back to UserData and moves on to FB_GET_FRIENDS.
     */
    private Runnable MBL_PF_LGI_UPD = new Runnable() {
        @Override
        public void run() {
            ArrayList< NameValuePair > param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID", " MBL_PF_LGI_UPD02"));
            JSONObject I_Json = new JSONObject();
            try {
                // A stored mail always wins over the Facebook one. For example, an empty stored
                // mail with mFB_Email set by MEMBER_ACC_CK sends the bound value.
                String s = UserData.getMAIL().toString().equals("") ?  mFB_Email : UserData.getMAIL().toString();
                I_Json.put( "sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put( "sMAIL",   s);
                I_Json.put( "sICON_SRC",   UserData.getICON_SRC().toString());
                I_Json.put( "sCRE_IP", UserData.getMacAddress().toString());
                I_Json.put( "sPF_USR_ID", UserData.getPF_USR_ID().toString());
                I_Json.put( "sPF_TOKEN", Main.accessToken.getToken().toString());
                I_Json.put( "sPF_TYP","FB" );
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            param.add(new BasicNameValuePair("I_Json",I_Json.toString()));

            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init( "service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(String data) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The same rule as the request is recomputed here, because s is local
                            // to run. After this, UserData holds the mail that was sent.
                            UserData.setMAIL(UserData.getMAIL().toString().equals("") ?  mFB_Email : UserData.getMAIL().toString());
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(FB_GET_FRIENDS, 0);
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
                            LoginManager.getInstance().logOut();
                            Toast.makeText(Main.tmpavity, "登入失敗,請重新登入", Toast.LENGTH_SHORT).show();
                            UserData.setSign(false);
                        }
                    });
                }
            });
        }};

    /**
     * Reads the friend list through the Graph API with the current token. A null JSON body or a
     * non-empty data array leads to MBL_PF_FRIENDS_UPD. An empty array or a missing data key goes
     * straight to login.
     */
    private Runnable FB_GET_FRIENDS = new Runnable() {
        @Override
        public void run() {
            final GraphRequest request = new GraphRequest(Main.accessToken, "/me/friends", null,
                    HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // Stored before the hop to the UI thread so that MBL_PF_FRIENDS_UPD can read
                    // it.
                    FB_GET_FRIENDS_JSON = response.getJSONObject();
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(FB_GET_FRIENDS_JSON == null){
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(MBL_PF_FRIENDS_UPD, 0);
                            }else{
                                try {
                                    if( FB_GET_FRIENDS_JSON.getString("data").toString().equals("[]")){
                                        Handler mHandler = new Handler();
                                        mHandler.postDelayed(login, 0);
                                    }else{
                                        Handler mHandler = new Handler();
                                        mHandler.postDelayed(MBL_PF_FRIENDS_UPD, 0);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(login, 0);
                                }
                            }
                        }
                    });
                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name");
            request.executeAsync();
        }};

    /**
     * Uploads the friend list as an array of objects with the server's key names, together with
     * the device id, member sequence and platform from UserData. Both success and failure of the
     * post continue with login, so a failed upload does not keep the user out.
     */
    private Runnable MBL_PF_FRIENDS_UPD = new Runnable() {
        @Override
        public void run() {
            ArrayList< NameValuePair > param = new ArrayList<NameValuePair>();

            param.add(new BasicNameValuePair("SVC_ID", "MBL_PF_FRIENDS_UPD01"));
            JSONObject  I_Json = new JSONObject();
            JSONObject m_I_Json = null;
            JSONObject fb_I_Json = null;
            JSONArray  m_I_Json_ary = new JSONArray();
            JSONArray  fb_I_Json_ary = new JSONArray();

            try {
                fb_I_Json_ary = FB_GET_FRIENDS_JSON.getJSONArray("data");
                // Each Graph friend is copied into a new object. For example, an entry with id 7
                // and name N becomes sPF_USR_ID 7 and sPF_USR_NAME N, in the same order as the
                // Graph data.
                for(int i=0;i<fb_I_Json_ary.length();i++){
                    fb_I_Json = new JSONObject(fb_I_Json_ary.get(i).toString());

                    m_I_Json = new JSONObject();
                    m_I_Json.put("sPF_USR_ID",fb_I_Json.get("id").toString());
                    m_I_Json.put("sPF_USR_NAME",fb_I_Json.get("name").toString());

                    m_I_Json_ary.put(m_I_Json);
                }

                // $data carries the whole array. The other keys identify the device, member and
                // platform.
                I_Json.put( "$data", m_I_Json_ary );
                I_Json.put( "sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put( "sMB_SEQ", UserData.getMB_SEQ().toString());
                I_Json.put( "sPF_TYP",UserData.getPlatform().toString() );
            } catch (JSONException e1) {
                e1.printStackTrace();
                Handler mHandler = new Handler();
                mHandler.postDelayed(login, 0);
            }
            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init( "service/appcall/WS_SQL_AES.php", param);

            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(String data) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(login, 0);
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
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(login, 0);

                        }
                    });
                }
            });
        }};

    /**
     * Final step. Only when checkPlayServices succeeds does it start RegistrationIntentService,
     * open IndexActivity and finish this screen. Otherwise checkPlayServices has already shown
     * Google's dialog or finished the activity.
     */
    private Runnable login = new Runnable() {
        @Override
        public void run() {
            if( checkPlayServices() ){
                LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);
                LoadDialog.setCancelable(false);
                Intent intent_svc = new Intent(LoginActivity.this,RegistrationIntentService.class);
                startService(intent_svc);
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, IndexActivity.class);
                startActivity(intent);
                // finish removes the login screen from the back stack. overridePendingTransition
                // is called right after startActivity and finish so that the zoom animation
                // applies to this switch.
                finish();
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        }};
}
