/*
 * Fetches the device's current FCM token on an IntentService worker thread, stores it in
 * Main.token and UserData, and then reports it to the server in a PUSH_FCM_UPD01 request.
 */
package com.pellafen.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.tools.OnPostFailedListener;
import com.pellafen.tools.OnPostSuccessListener;
import com.pellafen.tools.aes_http_post;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {
    /**
     * Passed to the IntentService constructor, where it names the worker thread.
     */
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The token is saved to UserData before PUSH_FCM_UPD runs, because that runnable reads it
        // back from UserData rather than from Main.token.
        Main.token = FirebaseInstanceId.getInstance().getToken();
        UserData.setFCM_ID(Main.token);
        // Run here, not posted to this worker thread's looper, which quits once this method
        // returns; the request itself runs on a thread of its own.
        PUSH_FCM_UPD.run();
    }
    /**
     * Sends the device MAC as both sUSR_ID and sMBL_MAC, together with the member sequence and the
     * FCM token. A JSONException is only logged, and the partly filled object is still sent.
     */
    private Runnable PUSH_FCM_UPD = new Runnable()
    {
        public void run()
        {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID","PUSH_FCM_UPD01"));
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
                I_Json.put("sMBL_MAC", UserData.getMacAddress().toString());
                I_Json.put("sFCM_ID", UserData.getFCM_ID().toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

            aes_http_post m_http_post = new aes_http_post();
            // Uses the same endpoint as the logout request in the settings screen; the requests
            // differ only in SVC_ID and the JSON body.
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);

            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(String data) {
                    Main.tmpavity.runOnUiThread(new Runnable()
                    {
                        public void run() {
                        }});
                }
            });

            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable()
                    {
                        public void run() {
                        }});
                }
            });
        }
    };

    private Runnable PUSH_FCM_DEL = new Runnable()
    {
        public void run()
        {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID","PUSH_FCM_DEL01"));
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMBL_MAC", UserData.getMacAddress().toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

            aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);

            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(String data) {
                    Main.tmpavity.runOnUiThread(new Runnable()
                    {
                        public void run() {
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(PUSH_FCM_UPD, 0);
                        }});
                }
            });

            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable()
                    {
                        public void run() {
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(PUSH_FCM_UPD, 0);
                        }});
                }
            });
        }
    };
}
