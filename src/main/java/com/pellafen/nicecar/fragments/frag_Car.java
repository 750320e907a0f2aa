/*
 * Builds and submits the form for posting a car listing, with the fields shown, hidden and
 * labelled according to Main.POST_TYP. On creation it starts a server load of car brands; picking
 * a brand triggers a load of that brand's models, and each loaded list sits in a spinner whose
 * item indexes match a parallel list of NO/NAM maps. Photos are picked through a bottom popup that
 * opens AlbumActivity, and they are shown in a grid backed by the shared Bimp.tempSelectBitmap
 * list. send_evn checks the required fields and then queues MBL_CAR_INS, which packs every field
 * and each photo as Base64 JPEG into POST parameters; on success the activity finishes with result
 * 8888. The views and the single progress dialog are static, so onCreateView must run before any
 * loader, the send or the grid code touches them.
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
import android.view.ViewGroup.LayoutParams;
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
import com.pellafen.nicecar.Car_Activity;
import com.pellafen.nicecar.GalleryActivity;
import com.pellafen.nicecar.R;
import com.pellafen.tools.OnDataRefreshListener;
import com.pellafen.tools.OnPostFailedListener;
import com.pellafen.tools.OnPostSuccessListener;
import com.pellafen.tools.aes_http_post;
import com.pellafen.utils.Bimp;
import com.pellafen.utils.PublicWay;
import com.pellafen.utils.Res;
import com.pellafen.utils.UIUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding one car-posting form; each brand, model and visibility rule keys off shared
 * static state in Main, UserData, Bimp and Car_Activity.tmpavity.
 */
public class frag_Car extends Fragment  {
    /**
     * Bundle key under which newInstance stores the position argument.
     */
    private static final String KEY_POSITION = "position";
    /**
     * Refresh listener set through setOnRefresh; because it is static, one listener is shared by
     * every instance of the fragment.
     */
    private static OnDataRefreshListener m_OnRefresh = null;
    /**
     * The one progress dialog shared by the brand loader, the model loader and the send; each
     * replaces it only when none exists or it is not showing, and each success or failure path
     * dismisses it.
     */
    private static AlertDialog LoadDialog=null;
    // 元件
    private static EditText ed_tit;
    private static Spinner ed_show_tag;
    private static EditText ed_loc;
    private static EditText ed_year;
    private static EditText ed_mil;
    private static EditText ed_col1;
    private static EditText ed_col2;
    private static Spinner ed_typ_m;
    private static Spinner ed_typ_d;
    private static EditText ed_cct;

    private static Button btn_send;
    /**
     * Root view of the form; it is used to hide the keyboard, as the popup anchor, to find the
     * photo grid and as the context for the success dialog.
     */
    private static View tmpView;
    private static LinearLayout lay_year;
    private static LinearLayout lay_mil;
    private static LinearLayout lay_col1;
    private static LinearLayout lay_col2;
    private static LinearLayout lay_price;
    private static TextView txt_col1;
    private static TextView txt_col2;
    private static TextView txt_mil;
    private static TextView txt_price;
    private static EditText ed_price;

    /**
     * Stores the listener in the static field, replacing any earlier one.
     */
    public static void setOnRefresh(OnDataRefreshListener OnRefresh)
    {
        m_OnRefresh = OnRefresh;
    }

    /**
     * @return a new instance of {@link frag_Car}, adding the parameters into a bundle and
     *         setting them as arguments.
     */
    public static frag_Car newInstance(int position) {
        frag_Car f = new frag_Car();
        Bundle b = new Bundle();
        b.putInt(KEY_POSITION, position);
        f.setArguments(b);
        return f;
    }

    /**
     * Builds a one-based label, so position 0 gives "position at 1".
     */
    public static String getTitle(int position) {
        return String.format("position at %d", position + 1);
    }

    /**
     * Root of the popup's sliding panel; its animation is cleared whenever the popup closes.
     */
    private LinearLayout ll_popup;
    GridView noScrollgridview;
    public GridAdapter adapter;
    /**
     * Labels for the visibility spinner; show_tag_datas holds a map for each label at the same
     * index, with GRP_NO equal to that index.
     */
    private List<String> show_tag_keys = new ArrayList<String>();
    private List<HashMap<String, String>> show_tag_datas = new ArrayList<HashMap<String, String>>();
    /**
     * Brand spinner labels and their NO/NAM maps, kept in step by index; index 0 is always the
     * placeholder whose NO is the text "null".
     */
    private List<String> typ_m_keys = new ArrayList<String>();
    private List<HashMap<String, String>> typ_m_datas = new ArrayList<HashMap<String, String>>();
    /**
     * Model spinner labels and their NO/NAM maps, with the same index pairing and the same "null"
     * placeholder at index 0.
     */
    private List<String> typ_d_keys = new ArrayList<String>();
    private List<HashMap<String, String>> typ_d_datas = new ArrayList<HashMap<String, String>>();
    /**
     * Bottom popup offering the album or cancel; built in Init.
     */
    private PopupWindow pop =null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.frag_car, null);

        tmpView=result;

        // The visibility lists are rebuilt on each view creation, so a recreated view does not
        // show the three entries twice.
        this.show_tag_keys = new ArrayList<String>();
        this.show_tag_datas = new ArrayList<HashMap<String, String>>();
        this.show_tag_keys.add("所有人");
        this.show_tag_keys.add("朋友");
        this.show_tag_keys.add("自己");
        // GRP_NO is the item's index as text, so "所有人" gets "0", "朋友" gets "1" and "自己" gets "2".
        for (int i=0; i< this.show_tag_keys.size(); i++)
        {
            HashMap<String, String> indata = new HashMap<String, String>();
            indata.put("GRP_NO", String.valueOf(i));
            indata.put("NAM", show_tag_keys.get(i).toString());
            this.show_tag_datas.add(indata);
        }

        ed_tit=(EditText) result.findViewById(R.id.ed_tit);

        ed_show_tag = (Spinner) result.findViewById(R.id.ed_show_tag);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Car_Activity.tmpavity, R.layout.drawer_list_item, show_tag_keys);
        ed_show_tag.setAdapter(spinnerArrayAdapter);
        ed_show_tag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Main.hideSystemKeyBoard(Car_Activity.tmpavity.getApplicationContext(), tmpView);
                // Saves the chosen group number globally; choosing the third item stores "2".
                UserData.setJoinGRPTyp(show_tag_datas.get(arg2).get("GRP_NO").toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Restores the group saved earlier by matching GRP_NO; if nothing matches, the spinner
        // keeps its default selection.
        for (int i=0; i< this.show_tag_datas.size(); i++)
        {
            if (show_tag_datas.get(i).get("GRP_NO").toString().equals(UserData.getJoinGRPTyp()))
            {
                ed_show_tag.setSelection(i);
            }
        }

        ed_cct=(EditText) result.findViewById(R.id.ed_cct);
        // Hint for the content box by post type: 0 gives "特別需求", 1 gives "車況介紹", and any other
        // value gives "標配內容".
        ed_cct.setHint((Main.POST_TYP==0)?"特別需求":(Main.POST_TYP==1)?"車況介紹":"標配內容");

        ed_loc=(EditText) result.findViewById(R.id.ed_loc);

        lay_year=(LinearLayout) result.findViewById(R.id.lay_year);
        // The year row is shown only for post types 0 and 1.
        lay_year.setVisibility(( Main.POST_TYP == 0
                || Main.POST_TYP == 1
                )?View.VISIBLE:View.GONE);

        ed_year=(EditText) result.findViewById(R.id.ed_year);
        lay_mil=(LinearLayout) result.findViewById(R.id.lay_mil);
        // The mileage row follows the same rule as the year row: only types 0 and 1.
        lay_mil.setVisibility(( Main.POST_TYP == 0
                || Main.POST_TYP == 1
                )?View.VISIBLE:View.GONE);

        ed_mil=(EditText) result.findViewById(R.id.ed_mil);

        lay_col1=(LinearLayout) result.findViewById(R.id.lay_col1);
        // The first extra field is shown for types 0 and 2; its label reads exterior colour for
        // type 0 and grade otherwise, so type 2 asks for the grade.
        lay_col1.setVisibility(( Main.POST_TYP == 0
                || Main.POST_TYP == 2
                )?View.VISIBLE:View.GONE);
        txt_col1=(TextView)result.findViewById(R.id.txt_col1);
        txt_col1.setText(( Main.POST_TYP == 0 )?"外觀顏色":"等級");
        ed_col1=(EditText) result.findViewById(R.id.ed_col1);
        ed_col1.setHint(( Main.POST_TYP == 0 )?"外觀顏色":"等級");

        lay_col2=(LinearLayout) result.findViewById(R.id.lay_col2);
        // The second colour row exists only for type 0; other types get an empty label and hint
        // and the row is gone.
        lay_col2.setVisibility(( Main.POST_TYP == 0 )?View.VISIBLE:View.GONE);
        txt_col2=(TextView)result.findViewById(R.id.txt_col2);
        txt_col2.setText(( Main.POST_TYP == 0 )?"內裝顏色":"");
        ed_col2=(EditText) result.findViewById(R.id.ed_col2);
        ed_col2.setHint(( Main.POST_TYP == 0 )?"內裝顏色":"");

        lay_price=(LinearLayout) result.findViewById(R.id.lay_price);
        // The price row shows for types 0 and 1, labelled budget for type 0 and sale price for
        // type 1.
        lay_price.setVisibility(( Main.POST_TYP == 0
                || Main.POST_TYP == 1
                )?View.VISIBLE:View.GONE);
        txt_price=(TextView)result.findViewById(R.id.txt_price);
        txt_price.setText(( Main.POST_TYP == 0 )?"預算":"售價");
        ed_price=(EditText) result.findViewById(R.id.ed_price);
        ed_price.setHint(( Main.POST_TYP == 0 )?"預算":"售價");

        ed_typ_m = (Spinner) result.findViewById(R.id.ed_typ_m);
        // Choosing a brand hides the keyboard, makes sure the progress dialog exists, then queues
        // CAR_TYP_D_LS to reload the models for that brand.
        ed_typ_m.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Main.hideSystemKeyBoard(Car_Activity.tmpavity.getApplicationContext(), tmpView);
                if (LoadDialog == null || !LoadDialog.isShowing()) {
                    LoadDialog = UIUtils.getProgressDialog(Car_Activity.tmpavity);
                    LoadDialog.setCancelable(false);
                }
                Handler hl_timeout = new Handler();
                // A zero delay runs the model reload on a later pass of the handler's looper,
                // after this listener has returned.
                hl_timeout.postDelayed(CAR_TYP_D_LS, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        ed_typ_d = (Spinner) result.findViewById(R.id.ed_typ_d);
        ed_typ_d.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Main.hideSystemKeyBoard(Car_Activity.tmpavity.getApplicationContext(), tmpView);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The brand load at start-up takes the progress dialog first, so its callbacks always have
        // a dialog to dismiss.
        if (LoadDialog == null || !LoadDialog.isShowing()) {
            LoadDialog = UIUtils.getProgressDialog(Car_Activity.tmpavity);
            LoadDialog.setCancelable(false);
        }
        Handler mHandler = new Handler();
        mHandler.postDelayed(CAR_TYP_M_LS, 0);

        // Seeds the model spinner with its placeholder; the NO "null" marks "no model chosen",
        // which send_evn rejects.
        this.typ_d_keys.add("選擇車型...");
        HashMap<String, String> indata = new HashMap<String, String>();
        indata.put("NO", "null");
        indata.put("NAM", "選擇車型...");
        this.typ_d_datas.add(indata);
        ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(Car_Activity.tmpavity, R.layout.drawer_list_item_r, typ_d_keys);
        ed_typ_d.setAdapter(spinnerArrayAdapter1);

        // Res.init and the add-picture bitmap are prepared before Init builds the grid.
        Res.init(Car_Activity.tmpavity);
        Main.bimap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.icon_addpic_unfocused);
        // Empties the shared picked-photo list, so a new form starts with no photos and the grid
        // shows only the add cell.
        Bimp.tempSelectBitmap.clear();
        // Init needs tmpView, so it has to run after the assignment above.
        Init();

        return result;
    }

    /**
     * Builds the photo-source popup and wires the photo grid; it depends on tmpView and
     * Car_Activity.tmpavity being set already.
     */
    public void Init() {

        pop = new PopupWindow(Car_Activity.tmpavity);

        View view = Car_Activity.tmpavity.getLayoutInflater().inflate(R.layout.item_popupwindows, null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);

        // A background drawable is set so that the popup, being focusable and outside-touchable,
        // can be dismissed by touches outside it and by the back key.
        pop.setBackgroundDrawable(new BitmapDrawable());

        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button btn_photo = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button btn_cancel = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // Tapping the dimmed area around the panel closes the popup, just as the cancel button
        // does.
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        btn_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On API 23 and above, read-storage access is checked first; if it is missing, the
                // fragment requests it with code 1001 and returns, and the album is then opened
                // from onRequestPermissionsResult.
                if(Build.VERSION.SDK_INT >= 23) {
                    int readStoragePermission = Main.tmpavity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
                        return;
                    }
                }
                Intent intent = new Intent(Car_Activity.tmpavity,
                        AlbumActivity.class);
                // Opens the album for a result with request code 8888, then closes the popup.
                startActivityForResult(intent, 8888);
                Car_Activity.tmpavity.overridePendingTransition(R.anim.activity_translate_in,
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

        noScrollgridview = (GridView) tmpView.findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(Car_Activity.tmpavity);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Main.hideSystemKeyBoard(Car_Activity.tmpavity.getApplicationContext(), tmpView);

                // The last cell is the "add picture" button
                if (position == Bimp.tempSelectBitmap.size()) {
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(Car_Activity.tmpavity,
                            R.anim.activity_translate_in));
                    pop.showAtLocation(tmpView, Gravity.BOTTOM, 0, 0);

                } else {
                    // Any other cell opens GalleryActivity at that photo's index, passing
                    // "position" as "1" and the index as "ID".
                    Intent tmpintent = new Intent(Car_Activity.tmpavity, GalleryActivity.class);
                    tmpintent.putExtra("position", "1");
                    tmpintent.putExtra("ID", position);
                    Car_Activity.tmpavity.startActivity(tmpintent);
                }
            }
        });
    }

    /**
     * Handles only request 1001: the album opens only when the first permission returned is
     * read-storage and it was granted. On denial nothing happens and the popup stays open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1001:
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Car_Activity.tmpavity,
                            AlbumActivity.class);
                    startActivityForResult(intent, 8888);
                    Car_Activity.tmpavity.overridePendingTransition(R.anim.activity_translate_in,
                            R.anim.activity_translate_out);
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
                break;
        }
    }


    /**
     * Validates and submits the form. The whole body runs only when no progress dialog is showing,
     * so taps made while a load or a send is running are ignored.
     */
    public void send_evn(){

        Main.hideSystemKeyBoard(Car_Activity.tmpavity.getApplicationContext(), tmpView);
        if (LoadDialog==null || !LoadDialog.isShowing())
        {
            LoadDialog= UIUtils.getProgressDialog(Car_Activity.tmpavity);
            LoadDialog.setCancelable(false);
            String ckmsg="";
            // ckmsg collects the names of missing fields, one per line; an empty title with the
            // brand still on its placeholder gives "標題" then "廠牌" on the next line.
            if (ed_tit.getText().toString().length() ==0 && ed_tit.getText().toString().length() ==0) ckmsg+=((ckmsg!="")?"\n":"")+"標題";
            // The spinner's selected position indexes the parallel list, so position 0 reaches the
            // placeholder whose NO is "null".
            if (typ_m_datas.get(ed_typ_m.getSelectedItemPosition()).get("NO").toString().equals("null")) ckmsg+=((ckmsg!="")?"\n":"")+"廠牌";
            if (typ_d_datas.get(ed_typ_d.getSelectedItemPosition()).get("NO").toString().equals("null")) ckmsg+=((ckmsg!="")?"\n":"")+"車型";
            // When any field is missing, the dialog just taken is dismissed and a toast lists the
            // fields; otherwise the upload is queued and that dialog stays up until a post
            // callback dismisses it.
            if (ckmsg!="") {
                LoadDialog.dismiss();
                Toast.makeText(Car_Activity.tmpavity, "以下欄位必須有資料，不得空白\n" + ckmsg, Toast.LENGTH_LONG).show();
            }
            else
            {
                Handler mHandler = new Handler();
                mHandler.postDelayed(MBL_CAR_INS, 0);
            }
        }
    }

    /**
     * Builds the listing upload. Every form field goes into I_Json, including those in hidden
     * rows. Each photo goes into its own Base64 parameter IMGn, IMG_LS lists the photos' indexes
     * and file paths, and I_Json is added last.
     */
    private Runnable MBL_CAR_INS = new Runnable(){
        public void run(){
            ArrayList<NameValuePair> param = new ArrayList<>();

            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sPOST_TYP", String.valueOf(Main.POST_TYP));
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
                // The creator is the current member's sequence number from UserData.
                I_Json.put("sCRE_MB", UserData.getMB_SEQ().toString());
                // The visibility index is sent as the spinner position, which equals GRP_NO
                // because GRP_NO was built from the index.
                I_Json.put("sSHOW_TAG", String.valueOf(ed_show_tag.getSelectedItemPosition()));

                JSONArray mIMG_DATA =new JSONArray();
                // If building an image entry fails, the loop stops, but IMG_LS is still added with
                // the entries made before the failure.
                try {
                    for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                        JSONObject datajson = new JSONObject();
                        // INX is one-based so that it matches the parameter name: the photo at
                        // index 0 gets INX "1" and is sent as "IMG1".
                        datajson.put("INX", String.valueOf(i+1));
                        datajson.put("FILE_NAM", Bimp.tempSelectBitmap.get(i).getImagePath());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Each bitmap is compressed to JPEG at quality 50 in memory;
                        // Base64.DEFAULT wraps the encoded text into lines.
                        Bimp.tempSelectBitmap.get(i).getBitmap().compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        byte[] imagebyte = baos.toByteArray();
                        mIMG_DATA.put(datajson);
                        param.add(new BasicNameValuePair("IMG"+String.valueOf(i+1),
                                Base64.encodeToString(imagebyte, Base64.DEFAULT)));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                param.add(new BasicNameValuePair("IMG_LS",mIMG_DATA.toString()));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

            aes_http_post m_http_post=new aes_http_post();
            // The request targets the listing-insert endpoint, and its success and failure
            // listeners are attached after Init.
            m_http_post.Init("service/appcall/MBL_CAR_INS.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                // Any success callback counts as a completed post; the returned data is not
                // inspected. The UI work is marshalled onto the UI thread.
                @Override
                public void OnSuccess(final String data) {
                    Car_Activity.tmpavity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LoadDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(tmpView.getContext());
                            builder.setMessage("\n刊登成功\n");
                            builder.setCancelable(false);
                            AlertDialog dialog = builder.show();
                            // The message view can only be found after show() has created the
                            // dialog's views; it is then centred.
                            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                            messageText.setGravity(Gravity.CENTER);
                            dialog.show();
                            Handler mHandler = new Handler();
                            // After 1000 ms, GO_TO_Index closes the activity while the success
                            // dialog is still showing.
                            mHandler.postDelayed(GO_TO_Index, 1000);

                        }
                    });
                }
            });
            m_http_post.setOnFailed(new OnPostFailedListener() {
                // On failure, the dialog is dismissed and the message from the post layer is shown
                // as a toast.
                @Override
                public void OnFailed(final String Message) {
                    Car_Activity.tmpavity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LoadDialog.dismiss();
                            Toast.makeText(Car_Activity.tmpavity, Message, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            });
        }
    };

    /**
     * Returns the activity's own launching intent as the result, with "seqno" set to "xxx" and
     * result code 8888, then finishes the activity.
     */
    private Runnable GO_TO_Index = new Runnable(){
        public void run(){
            Intent intent = Car_Activity.tmpavity.getIntent();
            Bundle b = new Bundle();
            b.putString("seqno", "xxx");
            intent.putExtras(b);
            Car_Activity.tmpavity.setResult(8888, intent);
            Car_Activity.tmpavity.finish();
        }
    };


    /**
     * Loads the brand list. It first swaps in fresh lists holding only the placeholder and shows
     * them at once, then asks the SQL service for CAR_TYP_M_LS01. The device's MAC address is sent
     * as the user id, with an empty sNO.
     */
    public Runnable CAR_TYP_M_LS = new Runnable(){
        public void run(){

            // New list objects are created rather than cleared, so an adapter built earlier keeps
            // its old list; the spinner shows the server rows only once the adapter is rebuilt on
            // success.
            typ_m_keys = new ArrayList<String>();
            typ_m_datas = new ArrayList<HashMap<String, String>>();
            typ_m_keys.add("選擇廠牌...");
            HashMap<String, String> indata = new HashMap<String, String>();
            indata.put("NO", "null");
            indata.put("NAM", "選擇廠牌...");
            typ_m_datas.add(indata);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Car_Activity.tmpavity, R.layout.drawer_list_item_r, typ_m_keys);
            ed_typ_m.setAdapter(spinnerArrayAdapter);

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID",
                    "CAR_TYP_M_LS01"));
            JSONObject I_Json = new JSONObject();

            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sNO","");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

            aes_http_post m_http_post=new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(String data) {
                    JSONObject datajson=new JSONObject();
                    JSONArray jsonary = new JSONArray();
                    try {
                        datajson = new JSONObject(data.toString());

                        // When the "data" text is exactly "[]", only the placeholder remains.
                        // Otherwise each element's NO and NAM are appended in order, so spinner
                        // item i+1 matches array element i.
                        if (!datajson.getString("data").toString().equals("[]")) {
                            jsonary = new JSONArray(datajson.getString("data").toString());
                            for (int i=0;i<jsonary.length();i++)
                            {
                                JSONObject datajson1=
                                        new JSONObject(jsonary.get(i).toString());
                                typ_m_keys.add(datajson1.get("NAM").toString());
                                HashMap<String, String> indata = new HashMap<String, String>();
                                indata.put("NO", datajson1.get("NO").toString());
                                indata.put("NAM", datajson1.get("NAM").toString());
                                typ_m_datas.add(indata);
                            }
                        }
                        // The adapter is rebound and the dialog dismissed on the UI thread; a
                        // parse error or a failed post only dismisses the dialog, leaving the
                        // placeholder-only list in place.
                        Car_Activity.tmpavity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Car_Activity.tmpavity, R.layout.drawer_list_item_r, typ_m_keys);
                                ed_typ_m.setAdapter(spinnerArrayAdapter);
                                LoadDialog.dismiss();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Car_Activity.tmpavity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadDialog.dismiss();
                            }
                        });
                    }

                }
            });
            m_http_post.setOnFailed(new OnPostFailedListener() {
                @Override
                public void OnFailed(String Message) {
                    Car_Activity.tmpavity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LoadDialog.dismiss();
                        }
                    });
                }
            }
            );
        }};

    /**
     * Loads the models for the currently selected brand. The model list is reset to its
     * placeholder first, so changing the brand always discards the previous model choice.
     */
    public Runnable CAR_TYP_D_LS = new Runnable(){
        public void run(){

            typ_d_keys = new ArrayList<String>();
            typ_d_datas = new ArrayList<HashMap<String, String>>();
            typ_d_keys.add("選擇車型...");
            HashMap<String, String> indata = new HashMap<String, String>();
            indata.put("NO", "null");
            indata.put("NAM", "選擇車型...");
            typ_d_datas.add(indata);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Car_Activity.tmpavity, R.layout.drawer_list_item_r, typ_d_keys);
            ed_typ_d.setAdapter(spinnerArrayAdapter);

            // With the brand placeholder selected, no request is made and the dialog is dismissed,
            // so the model list holds only its placeholder.
            if (typ_m_datas.get(ed_typ_m.getSelectedItemPosition()).get("NO").toString().equals("null"))
            {
                LoadDialog.dismiss();
            }
            else {
                ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("SVC_ID",
                        "CAR_TYP_D_LS01"));
                JSONObject I_Json = new JSONObject();

                try {
                    // The selected brand's NO is sent as sTYP_M to filter the models, together
                    // with the MAC-address user id and an empty sNO.
                    String mtyp_m = typ_m_datas.get(ed_typ_m.getSelectedItemPosition()).get("NO").toString();
                    I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                    I_Json.put("sTYP_M", mtyp_m);
                    I_Json.put("sNO","");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

                aes_http_post m_http_post=new aes_http_post();
                m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
                m_http_post.setOnSuccess(new OnPostSuccessListener() {
                    @Override
                    public void OnSuccess(String data) {
                        JSONObject datajson=new JSONObject();
                        JSONArray jsonary = new JSONArray();
                        try {
                            datajson = new JSONObject(data.toString());

                            // Parsed like the brand list: the "[]" text leaves just the
                            // placeholder, and each element appends its NAM label and NO/NAM map
                            // at matching indexes.
                            if (!datajson.getString("data").toString().equals("[]")) {
                                jsonary = new JSONArray(datajson.getString("data").toString());
                                for (int i=0;i<jsonary.length();i++)
                                {
                                    JSONObject datajson1=
                                            new JSONObject(jsonary.get(i).toString());
                                    typ_d_keys.add(datajson1.get("NAM").toString());
                                    HashMap<String, String> indata = new HashMap<String, String>();
                                    indata.put("NO", datajson1.get("NO").toString());
                                    indata.put("NAM", datajson1.get("NAM").toString());
                                    typ_d_datas.add(indata);
                                }
                            }
                            Car_Activity.tmpavity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadDialog.dismiss();
                                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Car_Activity.tmpavity, R.layout.drawer_list_item_r, typ_d_keys);
                                    ed_typ_d.setAdapter(spinnerArrayAdapter);
                                }
                            });
                        } catch (JSONException e) {
                            // Unlike the brand loader, both a parse error and a failed post here
                            // also show a "system error, please retry" toast.
                            e.printStackTrace();
                            Car_Activity.tmpavity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadDialog.dismiss();
                                    Toast.makeText(Car_Activity.tmpavity, "系統錯誤,請重新操作", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                });
                m_http_post.setOnFailed(new OnPostFailedListener() {
                    @Override
                    public void OnFailed(String Message) {
                        Car_Activity.tmpavity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadDialog.dismiss();
                                Toast.makeText(Car_Activity.tmpavity, "系統錯誤,請重新操作", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                );
            }
        }};
    /**
     * Grid adapter for the picked photos followed by one add cell, up to PublicWay.num cells. It
     * reads Bimp.tempSelectBitmap directly, so it needs a refresh whenever that list changes.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * -1 means no cell is marked selected.
         */
        private int selectedPosition = -1;
        private boolean shape;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        /**
         * If Bimp.max differs from the number of picked photos, it is raised by one; either way a
         * refresh message is queued to the handler. With max 0 and two photos, max becomes 1.
         */
        public void update() {
            if (Bimp.max ==Bimp.tempSelectBitmap.size()){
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

        /**
         * One cell per photo plus the add cell, except at the cap. If PublicWay.num were 6, two
         * photos would give 3 cells and six photos would give 6 cells with no add cell.
         */
        public int getCount() {
            return (Bimp.tempSelectBitmap.size() == PublicWay.num) ? PublicWay.num
                    : (Bimp.tempSelectBitmap.size() + 1);
        }

        /**
         * Clicks use only the position, so no item object or stable id is supplied.
         */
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
         * Reuses recycled cells through the ViewHolder stored in the view's tag, so findViewById
         * runs only when a cell is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image =  (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cell just after the last photo shows the add icon, decoded from resources each
            // time it is drawn.
            if (position ==Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                if (position == PublicWay.num) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // Photo cells show the bitmap at the same index in the shared list.
                holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * This Handler binds to the looper of the thread that creates the adapter, which is the UI
         * thread in Init. Message 1 refreshes the grid through the fragment's adapter field, which
         * Init assigns before calling update(); other codes are ignored.
         */
        Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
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
