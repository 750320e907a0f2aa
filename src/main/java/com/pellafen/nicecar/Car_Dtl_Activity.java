/*
 * Shows one car detail record in a frag_Car_Dtl fragment and, for the record's owner, offers a
 * delete action. Choosing delete asks for confirmation, shows a non-cancelable progress dialog and
 * posts the static CAR_INX_DEL runnable. That runnable sets up an aes_http_post request from the
 * static fields of Main and UserData. Its callbacks share the static LoadDialog and tmpavity:
 * success dismisses the dialog, returns result 1111 and closes the activity, while failure only
 * dismisses it. A result of 8888 from a child activity reposts the fragment's CAR_INX_ONL
 * runnable.
 */
package com.pellafen.nicecar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.nicecar.fragments.frag_Car_Dtl;
import com.pellafen.tools.OnPostFailedListener;
import com.pellafen.tools.OnPostSuccessListener;
import com.pellafen.tools.aes_http_post;
import com.pellafen.utils.UIUtils;
import com.pellafen.utils.widgets.MultiSwipeRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Car_Dtl_Activity extends AppCompatActivity {
    /**
     * Static so the static CAR_INX_DEL runnable and the menu handling can reach the current
     * fragment; it is replaced on every onCreate.
     */
    public static frag_Car_Dtl of= null;
    public static Activity tmpavity;
    /**
     * Assigned in the delete confirmation before CAR_INX_DEL is posted; both request callbacks
     * dismiss it, so it must be set before either callback runs.
     */
    private static AlertDialog LoadDialog= null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IndexActivity.SEQ = "";
        tmpavity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        of = new frag_Car_Dtl();
        // Passes the saved state bundle as the fragment's arguments, so on a fresh launch the
        // fragment receives null.
        of.setArguments(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(R.id.sessions_fragment,of).commit();
        MultiSwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        // The refresh spinner is shown while pull-to-refresh is disabled, so the user cannot start
        // a refresh from this screen.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only when the logged-in member's MB_SEQ string equals Main.INX_MB_SEQ does the car_dtl
        // menu appear; any other viewer gets the main menu.
        if(UserData.getMB_SEQ().toString().equals(Main.INX_MB_SEQ.toString())) {
            getMenuInflater().inflate(R.menu.car_dtl, menu);
        }else{
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            if (id == R.id.dtl_del) {
                // Delete is refused (returns false) while the fragment's scroll view is missing or
                // invisible.
                if(of.NestScrollView_dtl == null){
                    ret = false;
                }else if(of.NestScrollView_dtl.getVisibility()==View.INVISIBLE){
                    ret = false;
                }else {
                    new AlertDialog.Builder(of.mView.getContext())
                            .setMessage("刪除這筆選配單？")
                            .setPositiveButton(R.string.yse, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface Dialog, int whichButton) {
                                    LoadDialog = UIUtils.getProgressDialog(tmpavity);
                                    LoadDialog.setCancelable(false);
                                    Handler mHandler = new Handler();
                                    // A zero delay queues CAR_INX_DEL on the main thread's message
                                    // queue, so it runs after this click handler returns.
                                    mHandler.postDelayed(CAR_INX_DEL, 0);
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface Dialog, int whichButton) {

                                }
                            })
                            .show();
                }
            } else {
                ret = super.onOptionsItemSelected(item);
            }
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 8888 reloads the fragment by posting its CAR_INX_ONL runnable; other
        // codes are ignored.
        if (resultCode == 8888) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(of.CAR_INX_ONL, 0);
        }
    }

    public static Runnable CAR_INX_DEL = new Runnable() {
        public void run() {
            // 建立一個ArrayList，等一下要丟出去的資料都放這
            final ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            // 填入服務代號
            param.add(new BasicNameValuePair("SVC_ID", "CAR_INX_DEL01"));
            // 填入帳號
            JSONObject I_Json=new JSONObject();
            // A JSONException is only printed; the request still carries whatever keys were put
            // before it.
            try {
                I_Json.put("sUSR_ID",UserData.getMacAddress().toString() );
                I_Json.put("sMB_SEQ",UserData.getMB_SEQ().toString() );
                I_Json.put("sCAR_DT",Main.INX_CAR_DT.toString() );
                I_Json.put("sCAR_NO",Main.INX_CAR_NO.toString() );
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The device MAC as user id, the member seq, the car date and the car number travel
            // together as one JSON form field beside SVC_ID.
            param.add(new BasicNameValuePair("I_Json",I_Json.toString()));
            final aes_http_post m_http_post = new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(String data) {
                    // Dialog and activity work is moved onto the UI thread through Main.tmpavity,
                    // which FriendsActivity assigns in onPostCreate.
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            LoadDialog.dismiss();
                            // Returns the launching intent unchanged with result code 1111, so the
                            // caller's onActivityResult can react to the deletion.
                            Intent data = tmpavity.getIntent();
                            tmpavity.setResult(1111, data);
                            tmpavity.finish();   //退出Activity
                        }
                    });


                }
            });
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(String Message) {
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        public void run() {
                            LoadDialog.dismiss();
                        }
                    });
                }
            });
        }
    };
}
