/*
 * Shows the signed-in user's profile in a settings screen and logs the user out on request.
 * onCreateView fills the version label and the profile picture, and rebuilds the static usr_keys
 * list that UsrAdapter turns into one row per label, reading each value from UserData. Tapping
 * logout shows a non-cancellable progress dialog and posts PUSH_GCM_DEL to the main thread. That
 * runnable sends a push-unregister request. On success it clears the stored user data and moves to
 * LoginActivity; on failure it closes the dialog and shows a toast.
 */
package com.pellafen.nicecar.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.nicecar.LoginActivity;
import com.pellafen.nicecar.R;
import com.pellafen.tools.NoScrollListView;
import com.pellafen.tools.OnPostFailedListener;
import com.pellafen.tools.OnPostSuccessListener;
import com.pellafen.tools.aes_http_post;
import com.pellafen.utils.UIUtils;
import com.pellafen.utils.widgets.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_Setting extends Fragment{

    private TextView txt_ver;
    private BezelImageView profile_img;

    /**
     * newInstance stores the position in the fragment's arguments bundle under this key.
     */
    private static final String KEY_POSITION = "position";

    /**
     * Static and rebuilt in every onCreateView, so all instances share one list. UsrAdapter reads
     * it on each getCount and getView call, so its order is the order of the rows on screen.
     */
    private static List<String> usr_keys = new ArrayList<String>();
    private UsrAdapter adapter;
    private NoScrollListView list_view_setting;
    private Button btn_logout;

    /**
     * Created when logout is tapped. This class dismisses it only in the failure callback; on
     * success the hosting activity is finished instead.
     */
    private AlertDialog LoadDialog = null;

    public frag_Setting() {
        super();
    }

    /**
     * The position travels in the arguments bundle rather than a constructor parameter, so it is
     * still there when the framework re-creates the fragment through the empty constructor.
     */
    public static frag_Setting newInstance(int position) {
        frag_Setting frag = new frag_Setting();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Turns a zero-based position into a one-based label; for example, 0 gives "position at 1".
     */
    public static String getTitle(int position){
        return String.format("position at %d", position + 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Initialises the Facebook SDK with the shared activity before the logout path calls
        // LoginManager.
        FacebookSdk.sdkInitialize(Main.tmpavity);
        View result = inflater.inflate(R.layout.frag_setting, null);

        // Publishes this layout's root through the static Main.view so other code can reach it.
        Main.view = (RelativeLayout) result.findViewById(R.id.mRelativeLayout);
        // A fresh list each time keeps repeated onCreateView calls from appending duplicate rows.
        // Each label must match a case in UsrAdapter.getView character for character, or its row
        // falls to the default branch.
        usr_keys = new ArrayList<>();
          usr_keys.add("會員編號");
          usr_keys.add("姓名");
          usr_keys.add("性別");
          usr_keys.add("E-mail");
          usr_keys.add("推播音效");

        txt_ver = (TextView) result.findViewById(R.id.txt_ver);

        try {
            // Reads the version name of the package named by Main.AppPathName. If that package is
            // not found, the exception is logged and the label keeps whatever text the layout
            // gives it.
            txt_ver.setText(Main.tmpavity.getPackageManager().getPackageInfo(Main.AppPathName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        profile_img = (BezelImageView) result.findViewById(R.id.profile_img);

        // The remote icon is used only when the flag is set and the source is non-empty. Otherwise
        // the drawable follows the gender code: "0" picks sex_0, and any other value, including
        // "", picks sex_1.
        if(UserData.getIcon() && !UserData.getICON_SRC().equals("")){
            ImageLoader.getInstance().displayImage(UserData.getICON_SRC(), profile_img);
        }else{
            if(UserData.getSEX().equals("0")){
                profile_img.setImageResource(R.drawable.sex_0);
            }else{
                profile_img.setImageResource(R.drawable.sex_1);
            }
        }

        list_view_setting = (NoScrollListView) result.findViewById(R.id.list_view_setting);
        adapter = new UsrAdapter(Main.tmpavity);
        list_view_setting.setAdapter(adapter);

        btn_logout = (Button) result.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-cancellable, so the back key cannot close the dialog while the logout
                // request is pending.
                LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);
                LoadDialog.setCancelable(false);
                Handler mHandler = new Handler();
                // A delay of 0 still queues the runnable on this main-thread handler, so it runs
                // after the click handler returns rather than inside it.
                mHandler.postDelayed(PUSH_GCM_DEL, 0);
            }
        });
        return  result;
    }

    /**
     * Exposes usr_keys as list items, with the position serving as the item id.
     */
    public class UsrAdapter extends BaseAdapter {
        private LayoutInflater myInflater;

        public UsrAdapter(Context context) {
            myInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return usr_keys.size();
        }

        public Object getItem(int position) {
            return usr_keys.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every row is inflated fresh. Its switch layout starts hidden, and only the
            // push-sound case makes it visible.
            View view = myInflater.inflate(R.layout.listview_setting, null);

            if(usr_keys.contains(usr_keys.get(position))) {
                TextView mTextView = (TextView) view.findViewById(R.id.name);
                mTextView.setText(usr_keys.get(position).toString());

                TextView mTextValue = (TextView) view.findViewById(R.id.value);

                LinearLayout sc_lay = (LinearLayout) view.findViewById(R.id.sc_lay);
                SwitchCompat sc_tag = (SwitchCompat) view.findViewById(R.id.sc_tag);
                sc_lay.setVisibility(View.GONE);

                // The label chooses where the value comes from. The default branch runs only for a
                // label added to usr_keys without a matching case, and it blanks the label.
                switch (usr_keys.get(position)) {
                    case "會員編號":
                        mTextValue.setText(UserData.getMB_QRYNO().toString());
                        break;
                    case "姓名":
                        mTextValue.setText(UserData.getNAME().toString());
                        break;
                    case "性別":
                        // A sex code of "1" shows the first title; any other value, including "",
                        // shows the second.
                        mTextValue.setText(((UserData.getSEX().toString().equals("1"))?"先生":"女士"));
                        break;
                    case "E-mail":
                        // An empty mail address shows a placeholder in red instead of a blank
                        // value.
                        if(!UserData.getMAIL().toString().equals("")) {
                            mTextValue.setText(UserData.getMAIL().toString());
                        }else{
                            mTextValue.setText("尚未設定");
                            mTextValue.setTextColor(Color.RED);
                        }
                        break;
                    case "推播音效":

                        sc_lay.setVisibility(View.VISIBLE);
                        sc_tag.setChecked(UserData.getPMSG_SOUND());

                        // The listener is attached after setChecked, so loading the stored value
                        // does not fire it and write the value back. Each toggle stores the flag
                        // in UserData, and MyFirebaseMessagingService reads that flag to decide
                        // whether a notification plays a sound.
                        sc_tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                UserData.setPMSG_SOUND(isChecked);
                            }
                        });

                        break;
                    default:
                        mTextView.setText("");
                        break;
                }
            }

            return view;
        }
    }

    /**
     * Builds a PUSH_GCM_DEL01 request that sends the device MAC as both sUSR_ID and sMBL_MAC. A
     * JSONException is only logged, and the object is still sent with whatever keys went in before
     * it.
     */
    private Runnable PUSH_GCM_DEL = new Runnable()
    {
        public void run()
        {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID","PUSH_GCM_DEL01"));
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
                    // Runs on the main thread whatever thread delivers the callback. It resets the
                    // launcher badge to 0, empties the stored user fields, logs out of Facebook,
                    // and starts LoginActivity only after those fields are cleared. It then
                    // finishes the current activity.
                    Main.tmpavity.runOnUiThread(new Runnable()
                    {
                        public void run() {
                            ShortcutBadger.applyCount(Main.tmpavity, 0);

                            UserData.setPlatform("");
                            UserData.setMB_SEQ("");
                            UserData.setPWD("");
                            UserData.setNAME("");
                            UserData.setMAIL("");
                            UserData.setSEX("");
                            UserData.setPF_USR_ID("");
                            UserData.setDEL_TAG("");
                            UserData.setIcon(false);
                            UserData.setICON_SRC("");
                            UserData.setSign(false);

                            LoginManager.getInstance().logOut();

                            Intent intent = new Intent();
                            intent.setClass(Main.tmpavity, LoginActivity.class);
                            Main.tmpavity.startActivity(intent);

                            Main.tmpavity.finish();
                        }
                    });

                }
            });

            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(String Message) {
                    // On failure the stored user data is left as it was. Closing the dialog lets
                    // the user tap logout again.
                    Main.tmpavity.runOnUiThread(new Runnable()
                    {
                        public void run() {

                            LoadDialog.dismiss();
                            Toast.makeText(Main.tmpavity, "登出失敗,請重新操作", Toast.LENGTH_SHORT).show();

                        }});
                }
            });
        }
    };
}
