/*
 * Hosts a four-page swipe-refresh screen, with a sliding tab strip over a ViewPager of list
 * fragments. onRefresh and the two canSwipeRefresh checks act on whichever page is current,
 * posting that fragment's query runnable or reporting whether its list can still scroll. onCreate
 * reads the SEQ and ID extras into static fields and into Main. If the user is logged in but has
 * no stored mail, it starts a chain of runnables: ENT_ACC shows an input dialog, MEMBER_ACC_CK
 * asks the server whether the value is in use, and MBL_PF_LGI_UPD saves the binding, all sharing
 * tmp_MAIL and dialog_acc. The back and home keys go to a registered listener, or to Main.exit
 * when none is set.
 */
package com.pellafen.nicecar;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.nicecar.adapters.IndexAdapter;
import com.pellafen.nicecar.fragments.frag_Inx_ALL;
import com.pellafen.nicecar.fragments.frag_Inx_Buy;
import com.pellafen.nicecar.fragments.frag_Inx_FDLS;
import com.pellafen.nicecar.fragments.frag_Inx_New;
import com.pellafen.tools.OnDataRefreshListener;
import com.pellafen.tools.OnPostFailedListener;
import com.pellafen.tools.OnPostSuccessListener;
import com.pellafen.tools.aes_http_post;
import com.pellafen.utils.widgets.CallbackFragment;
import com.pellafen.utils.widgets.SlidingTabLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity implements CallbackFragment.Callbacks    {

    /**
     * Static and assigned in onCreate; every later method reads the current page index from it, so
     * they all depend on onCreate having run first.
     */
    public static	ViewPager mViewPager;
    /**
     * Set only through setOnBack; when non-null, onKeyDown calls it instead of exiting.
     */
    private static OnDataRefreshListener m_OnBack = null;
    /**
     * Reset to "0" on each onCreate and then replaced by the intent extra; only a 13-character
     * value is parsed into Main's fields.
     */
    public static String SEQ = "0";
    /**
     * Unlike SEQ, not reset in onCreate, so a launch without extras keeps whatever value it last
     * held.
     */
    public static String ID = "0";
    /**
     * Created by ENT_ACC; closed by the wait button, or by MEMBER_ACC_CK when the server reports
     * the value unused.
     */
    public static AlertDialog dialog_acc = null;
    /**
     * Written by the send button and read by both later requests, so the check and the update
     * carry the same trimmed value.
     */
    public static String tmp_MAIL ="";
    /**
     * Builds and shows the binding dialog; onCreate posts it when the user is logged in with an
     * empty stored mail.
     */
    private Runnable ENT_ACC =new Runnable() {

        @Override
        public void run() {
            // Uses Main.tmpavity as the context, which onCreate sets before posting this runnable.
            final View item = LayoutInflater.from(Main.tmpavity).inflate(R.layout.ent_acc, null);
            final EditText editText = (EditText)item.findViewById(R.id.ed_acc);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            //***設定輸入限制
            InputFilter[] filterArray = new InputFilter[1];
            // A single length filter caps the field at 100 characters, so anything beyond that is
            // not accepted into the text.
            filterArray[0] = new InputFilter.LengthFilter(100);
            editText.setFilters(filterArray);

            Button btn_send =(Button)item.findViewById(R.id.btn_send);
            btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trimmed text goes into the shared tmp_MAIL before it is validated, e.g.
                    // "  " becomes "" and takes the blank-input toast branch below.
                    EditText editText = (EditText) item.findViewById(R.id.ed_acc);
                    tmp_MAIL = editText.getText().toString().trim();

                    if(tmp_MAIL.length()>0 ){
                        // Accepts the value when either Main validator passes, so one field serves
                        // both mail and phone input; a value that fails both shows a format-error
                        // toast.
                        if(Main.isValidEmail(tmp_MAIL)||Main.isValidPhoneNumber(tmp_MAIL) ) {
                            // A zero delay queues the check to run after this click handler
                            // returns.
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(MEMBER_ACC_CK, 0);
                        }else{
                            Toast.makeText(Main.tmpavity, "發送失敗，資料格式錯誤!!", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(Main.tmpavity, "發送失敗，資料不得空白!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            Button btn_wait =(Button)item.findViewById(R.id.btn_wait);
            btn_wait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_acc.dismiss();
                }
            });

            // setCancelable(false) means the back key and outside taps do not close it; only the
            // wait button or a successful check dismisses it.
            dialog_acc = new AlertDialog.Builder(Main.tmpavity)
                    .setView(item)
                    .setCancelable(false)
                    .show();




        }
    };

    /**
     * Asks the server whether tmp_MAIL is already in use. An empty data array means it is free, so
     * the dialog closes and MBL_PF_LGI_UPD is queued; any other data shows an already-in-use toast
     * and leaves the dialog open for another try.
     */
    private Runnable MEMBER_ACC_CK =new Runnable() {

        @Override
        public void run() {
            // Request shape shared by both runnables: SVC_ID selects the server-side service, and
            // I_Json carries its arguments as a JSON string.
            ArrayList<NameValuePair> param =new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID", "MEMBER_MAIL_CK01 "));
            JSONObject I_Json = new JSONObject();
            try {
                // The device MAC address from UserData serves as the user id.
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMAIL", tmp_MAIL);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json",I_Json.toString()));

            // The helper is given the endpoint path and parameter list, then the success and
            // failure listeners.
            aes_http_post m_http_post=new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php",param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {

                    // Both callbacks touch the dialog or show toasts, so they are wrapped in
                    // runOnUiThread on Main.tmpavity.
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject json = new JSONObject();
                            try {
                                json  = new JSONObject(data.toString());
                                // The data field's string form is compared with the exact text
                                // "[]"; only an empty array matches, and any other content takes
                                // the in-use branch.
                                String tmp_json = json.getString("data").toString();
                                if(tmp_json.equals("[]")) {
                                    // The dialog is dismissed before the update is queued, so it
                                    // closes while the binding request is prepared.
                                    dialog_acc.dismiss();
                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(MBL_PF_LGI_UPD, 0);

                                }else{
                                    Toast.makeText(Main.tmpavity,"綁定失敗,已有人使用!!",Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(Main.tmpavity,"網路異常,請重新操作!!",Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(Main.tmpavity,"網路異常,請重新操作!!",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });

        }
    };

    /**
     * Saves the binding. On success it stores tmp_MAIL via UserData.setMAIL, so onCreate's
     * empty-mail check fails on later launches and the dialog is not shown again.
     */
    private Runnable MBL_PF_LGI_UPD =new Runnable() {

        @Override
        public void run() {
            ArrayList<NameValuePair> param =new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("SVC_ID", "MBL_PF_LGI_UPD02 "));
            JSONObject I_Json = new JSONObject();
            try {
                I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
                I_Json.put("sMAIL", tmp_MAIL);
                // Along with the mail it sends the icon source, the platform user id and the token
                // from Main.msAccessToken; sCRE_IP is filled with the same MAC value as the user
                // id.
                I_Json.put("sICON_SRC", UserData.getICON_SRC().toString());
                I_Json.put("sCRE_IP", UserData.getMacAddress().toString());
                I_Json.put("sPF_USR_ID", UserData.getPF_USR_ID().toString());
                I_Json.put("sPF_TOKEN", Main.msAccessToken);
                // The platform type is a fixed string for every request.
                I_Json.put("sPF_TYP", "FB");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            param.add(new BasicNameValuePair("I_Json",I_Json.toString()));

            aes_http_post m_http_post=new aes_http_post();
            m_http_post.Init("service/appcall/WS_SQL_AES.php",param);
            m_http_post.setOnSuccess(new OnPostSuccessListener() {
                @Override
                public void OnSuccess(final String data) {

                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserData.setMAIL(tmp_MAIL);
                            Toast.makeText(Main.tmpavity,"綁定成功!!",Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(Main.tmpavity,"網路異常,請重新操作!!",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });

        }
    };

    /**
     * Static; each call replaces the previous listener, and passing null restores the exit
     * behaviour in onKeyDown.
     */
    public static void setOnBack(OnDataRefreshListener listener)
    {
        m_OnBack =listener;
    }
	
	/**
	 * Only delegates to the superclass.
	 */
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Main is initialised and its application context and activity fields are set before
        // anything below reads Main.tmpavity.
        Main.Initialize(this);
        Main.ApplicationContext =getApplicationContext();
        Main.tmpavity =this;
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter is attached before the fragments are fetched from it and before the tab
        // strip is linked to the pager.
        mViewPager.setAdapter(buildAdapter());
        Intent intent = this.getIntent();
        // Reset so a launch without extras does not reuse the SEQ of an earlier launch.
        SEQ="0";

        if(intent.getExtras() != null)
        {
            SEQ=intent.getExtras().getString("SEQ","0").toString();
            ID=intent.getExtras().getString("ID","0").toString();
        }

        // A 13-character SEQ splits into positions 0-4, 4-6 and 6-8 joined by dashes, plus 8-13.
        // For example "1234567890123" gives INX_CAR_DT "1234-56-78" and INX_CAR_NO "90123"; any
        // other length leaves Main's fields unchanged.
        if(!SEQ.equals("0") && SEQ.length()==13) {
            Main.INX_CAR_DT = SEQ.substring(0, 4) + "-" + SEQ.substring(4, 6) + "-" + SEQ.substring(6, 8);
            Main.INX_CAR_NO = SEQ.substring(8, 13);
            Main.INX_CAR_SEQ = SEQ.toString();


        }





        //**for 精選所有
        IndexAdapter adapter_ALL = (IndexAdapter) mViewPager.getAdapter();
        // The casts fix the adapter's page order: 0 is frag_Inx_ALL, 1 frag_Inx_Buy, 2
        // frag_Inx_New and 3 frag_Inx_FDLS. Each fragment gets a refresh callback that turns the
        // refreshing indicator off on the UI thread.
        frag_Inx_ALL   fragment_ALL = (frag_Inx_ALL)adapter_ALL.getItem(0);
        fragment_ALL.setOnRefresh(new OnDataRefreshListener() {
            @Override
            public void OnRefresh() {
                Main.tmpavity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshingStateChanged(false);
                    }
                });
            }
        });

        //**for 特選購車
        IndexAdapter adapter_BUY = (IndexAdapter) mViewPager.getAdapter();
        frag_Inx_Buy   fragment_BUY = (frag_Inx_Buy)adapter_BUY.getItem(1);
        fragment_BUY.setOnRefresh(new OnDataRefreshListener() {
            @Override
            public void OnRefresh() {
                Main.tmpavity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshingStateChanged(false);
                    }
                });
            }
        });

        //**for 最新商品
        IndexAdapter adapter_NEW = (IndexAdapter) mViewPager.getAdapter();
        frag_Inx_New   fragment_NEW = (frag_Inx_New)adapter_NEW.getItem(2);
        fragment_NEW.setOnRefresh(new OnDataRefreshListener() {
            @Override
            public void OnRefresh() {
                Main.tmpavity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshingStateChanged(false);
                    }
                });
            }
        });

        //**for 親友分享
        IndexAdapter adapter_FDLS = (IndexAdapter) mViewPager.getAdapter();
        frag_Inx_FDLS   fragment_FDLS = (frag_Inx_FDLS)adapter_FDLS.getItem(3);
        fragment_FDLS.setOnRefresh(new OnDataRefreshListener() {
            @Override
            public void OnRefresh() {
                Main.tmpavity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshingStateChanged(false);
                    }
                });
            }
        });

		
        // Tabs use the tab_indicator layout, with text1 as the label and the tab_selected_strip
        // colour for the indicator, spread evenly across the width; they are bound to the pager
        // last, once it has its adapter.
        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);//provide your custom text view id
        Resources res = getResources();
        mSlidingTabLayout.setSelectedIndicatorColors(res.getColor(R.color.tab_selected_strip));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);

        // On a first run, or when ID is listed in Main.sys_id_typ, the pager jumps to page 3. The
        // list's contains uses equals, so ID is compared by value.
        if(UserData.getFirst() ||   Arrays.asList(Main.sys_id_typ).contains(ID)  ){
            mViewPager.setCurrentItem(3, true);
        }

        // Shown only for a logged-in user whose stored mail is empty; the zero-delay post runs it
        // after onCreate returns.
        if(UserData.getMAIL().toString().equals("") &&  Main.f_login )  {
            Handler mHandler = new Handler();
            mHandler.postDelayed(ENT_ACC, 0);

        }



    }

    /**
     * Builds the IndexAdapter on the support fragment manager.
     */
    private PagerAdapter buildAdapter() {
        return (new IndexAdapter(this, getSupportFragmentManager()));
    }

	/**
	 * The layout must contain the view_pager and sliding_tabs ids used in onCreate.
	 */
	@Override
	protected int getLayoutResource() {
		return R.layout.tabs_layout;
	}

	@Override
	protected int getSelfNavDrawerItem()
	{
		// Tells the base class which drawer entry this screen is.
		return NAVDRAWER_ITEM_IndexActivity;
	}


    /**
     * On a TOP pull, pages 0-2 post CAR_INX_ALL_QRY_UP and page 3 posts MBL_PF_FRIENDS_QRY. On a
     * BOTTOM pull, pages 0-2 post CAR_INX_ALL_QRY_DOWN and page 3 does nothing. All are fragment
     * runnables posted with zero delay.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
         Handler mHandler = new Handler();

        if (direction== SwipyRefreshLayoutDirection.TOP) {
            if(mViewPager.getCurrentItem()==0){

                IndexAdapter adapter_ALL = (IndexAdapter) mViewPager.getAdapter();
                frag_Inx_ALL   fragment_ALL = (frag_Inx_ALL)adapter_ALL.getItem(0);
                mHandler.postDelayed(fragment_ALL.CAR_INX_ALL_QRY_UP, 0);

            }else if(mViewPager.getCurrentItem()==1){
                IndexAdapter adapter_BUY = (IndexAdapter) mViewPager.getAdapter();
                frag_Inx_Buy   fragment_BUY = (frag_Inx_Buy)adapter_BUY.getItem(1);
                mHandler.postDelayed(fragment_BUY.CAR_INX_ALL_QRY_UP, 0);

            }else if(mViewPager.getCurrentItem()==2){
                IndexAdapter adapter_NEW = (IndexAdapter) mViewPager.getAdapter();
                frag_Inx_New   fragment_NEW = (frag_Inx_New)adapter_NEW.getItem(2);
                mHandler.postDelayed(fragment_NEW.CAR_INX_ALL_QRY_UP, 0);

            }else if(mViewPager.getCurrentItem()==3){
                IndexAdapter adapter_FDLS = (IndexAdapter) mViewPager.getAdapter();
                frag_Inx_FDLS   fragment_FDLS = (frag_Inx_FDLS)adapter_FDLS.getItem(3);
                mHandler.postDelayed(fragment_FDLS.MBL_PF_FRIENDS_QRY, 0);

            }

        }

        if(direction== SwipyRefreshLayoutDirection.BOTTOM){
                if(mViewPager.getCurrentItem()==0){
                    IndexAdapter adapter_ALL = (IndexAdapter) mViewPager.getAdapter();
                    frag_Inx_ALL   fragment_ALL = (frag_Inx_ALL)adapter_ALL.getItem(0);
                    mHandler.postDelayed(fragment_ALL.CAR_INX_ALL_QRY_DOWN, 0);

                }else if(mViewPager.getCurrentItem()==1){
                    IndexAdapter adapter_BUY = (IndexAdapter) mViewPager.getAdapter();
                    frag_Inx_Buy   fragment_BUY = (frag_Inx_Buy)adapter_BUY.getItem(1);
                    mHandler.postDelayed(fragment_BUY.CAR_INX_ALL_QRY_DOWN, 0);

                }else if(mViewPager.getCurrentItem()==2){
                    IndexAdapter adapter_NEW = (IndexAdapter) mViewPager.getAdapter();
                    frag_Inx_New   fragment_NEW = (frag_Inx_New)adapter_NEW.getItem(2);
                    mHandler.postDelayed(fragment_NEW.CAR_INX_ALL_QRY_DOWN, 0);

                }
            }
        }

    /**
     * Returns false, allowing a pull-down refresh, only when the current list is empty or shows
     * its first row fully at the top. For example, first visible position 0 with the top child at
     * -12 means a row is partly scrolled off, so it returns true. A hidden list, or a page index
     * outside 0-3, also returns true.
     */
    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        if(mViewPager.getCurrentItem()==0) {
            IndexAdapter adapter_ALL = (IndexAdapter) mViewPager.getAdapter();
            frag_Inx_ALL   fragment_ALL = (frag_Inx_ALL)adapter_ALL.getItem(0);
            // An empty list counts as already at the top.
            if(fragment_ALL.list_view_inx.getCount()==0){
                return false;
            }else if (fragment_ALL.list_view_inx.getFirstVisiblePosition() == 0) {
                adapter_ALL = (IndexAdapter) mViewPager.getAdapter();
                fragment_ALL = (frag_Inx_ALL)adapter_ALL.getItem(0);
                if( fragment_ALL.list_view_inx.getVisibility() == View.VISIBLE)
                {
                    adapter_ALL = (IndexAdapter) mViewPager.getAdapter();
                    fragment_ALL = (frag_Inx_ALL)adapter_ALL.getItem(0);

                    // With the first visible position at 0, child 0 is the first row, and a top of
                    // 0 or more means nothing is scrolled above it.
                    View topview = fragment_ALL.list_view_inx.getChildAt(0);
                    if(topview.getTop()  >= 0)
                    {
                        return false;
                    }else{
                        return true;
                    }
                }else{
                    return true;
                }
            }else {
                return true;
            }

        }else if(mViewPager.getCurrentItem()==1) {

            IndexAdapter adapter_BUY = (IndexAdapter) mViewPager.getAdapter();
            frag_Inx_Buy fragment_BUY = (frag_Inx_Buy) adapter_BUY.getItem(1);
            if(fragment_BUY.list_view_inx.getCount()==0){
                return false;
            }else if (fragment_BUY.list_view_inx.getFirstVisiblePosition() == 0) {
                adapter_BUY = (IndexAdapter) mViewPager.getAdapter();
                fragment_BUY = (frag_Inx_Buy) adapter_BUY.getItem(1);
                if( fragment_BUY.list_view_inx.getVisibility() == View.VISIBLE)
                {
                    adapter_BUY = (IndexAdapter) mViewPager.getAdapter();
                    fragment_BUY = (frag_Inx_Buy) adapter_BUY.getItem(1);


                    View topview = fragment_BUY.list_view_inx.getChildAt(0);
                    if(topview.getTop()  >= 0)
                    {
                        return false;
                    }else{
                        return true;
                    }
                }else{
                    return true;
                }
            }else {
                return true;
            }


            }else if(mViewPager.getCurrentItem()==2){
                IndexAdapter adapter_NEW = (IndexAdapter) mViewPager.getAdapter();
                frag_Inx_New   fragment_NEW = (frag_Inx_New)adapter_NEW.getItem(2);
                    if(fragment_NEW.list_view_inx.getCount()==0){
                        return false;
                    }else if (fragment_NEW.list_view_inx.getFirstVisiblePosition() == 0) {
                        adapter_NEW = (IndexAdapter) mViewPager.getAdapter();
                        fragment_NEW = (frag_Inx_New) adapter_NEW.getItem(2);
                        if( fragment_NEW.list_view_inx.getVisibility() == View.VISIBLE)
                        {
                            adapter_NEW = (IndexAdapter) mViewPager.getAdapter();
                            fragment_NEW = (frag_Inx_New) adapter_NEW.getItem(2);

                            View topview = fragment_NEW.list_view_inx.getChildAt(0);
                            if(topview.getTop()  >= 0)
                            {
                                return false;
                            }else{
                                return true;
                            }
                        }else{
                            return true;
                        }
                    }else {
                        return true;
                    }


            }else if(mViewPager.getCurrentItem()==3){
                IndexAdapter adapter_FDLS = (IndexAdapter) mViewPager.getAdapter();
                frag_Inx_FDLS fragment_FDLS = (frag_Inx_FDLS) adapter_FDLS.getItem(3);
                if(fragment_FDLS.list_view_friends.getCount()==0){
                    return false;
                }else if (fragment_FDLS.list_view_friends.getFirstVisiblePosition() == 0) {
                    adapter_FDLS = (IndexAdapter) mViewPager.getAdapter();
                    fragment_FDLS = (frag_Inx_FDLS) adapter_FDLS.getItem(3);
                    if( fragment_FDLS.list_view_friends.getVisibility() == View.VISIBLE)
                    {
                        adapter_FDLS = (IndexAdapter) mViewPager.getAdapter();
                        fragment_FDLS = (frag_Inx_FDLS) adapter_FDLS.getItem(3);

                        View topview = fragment_FDLS.list_view_friends.getChildAt(0);
                        if(topview.getTop()  >= 0)
                        {
                            return false;
                        }else{
                            return true;
                        }
                    }else{
                        return true;
                    }
                }else {
                    return true;
                }



            }
        return true;
    }

    /**
     * Returns false, allowing a bottom pull, only when the list is visible, non-empty and its last
     * item is visible. Unlike the upward check, an empty list returns true, blocking the pull.
     * Page 3 falls through to true, which matches onRefresh having no BOTTOM action for it.
     */
    @Override
    public boolean canSwipeRefreshChildScrollDown() {
        if(mViewPager.getCurrentItem()==0) {
            IndexAdapter adapter_ALL = (IndexAdapter) mViewPager.getAdapter();
            frag_Inx_ALL fragment_ALL = (frag_Inx_ALL) adapter_ALL.getItem(0);
            if(fragment_ALL.list_view_inx.getCount()==0){
                return true;
            }else if (Main.isLastItemVisible(fragment_ALL.list_view_inx)) {
                adapter_ALL = (IndexAdapter) mViewPager.getAdapter();
                fragment_ALL = (frag_Inx_ALL) adapter_ALL.getItem(0);
                if( fragment_ALL.list_view_inx.getVisibility() == View.VISIBLE)
                {
                    return false;
                }else{
                    return true;
                }
            }else{
                return true;
            }
        }else if(mViewPager.getCurrentItem()==1){
            IndexAdapter adapter_BUY = (IndexAdapter) mViewPager.getAdapter();
            frag_Inx_Buy   fragment_BUY = (frag_Inx_Buy)adapter_BUY.getItem(1);
            if(fragment_BUY.list_view_inx.getCount()==0){
                return true;
            }else if (Main.isLastItemVisible(fragment_BUY.list_view_inx)) {
                adapter_BUY = (IndexAdapter) mViewPager.getAdapter();
                fragment_BUY = (frag_Inx_Buy) adapter_BUY.getItem(1);
                if( fragment_BUY.list_view_inx.getVisibility() == View.VISIBLE)
                {
                    return false;
                }else{
                    return true;
                }
            }else {
                return true;
            }

        }else if(mViewPager.getCurrentItem()==2){
            IndexAdapter adapter_NEW = (IndexAdapter) mViewPager.getAdapter();
            frag_Inx_New   fragment_NEW = (frag_Inx_New)adapter_NEW.getItem(2);
            if(fragment_NEW.list_view_inx.getCount()==0){
                return true;
            }else if (Main.isLastItemVisible(fragment_NEW.list_view_inx)) {
                adapter_NEW = (IndexAdapter) mViewPager.getAdapter();
                fragment_NEW = (frag_Inx_New) adapter_NEW.getItem(2);
                if( fragment_NEW.list_view_inx.getVisibility() == View.VISIBLE)
                {
                    return false;
                }else{
                    return true;
                }
            }else {
                return true;
            }

        }
        return true;
    }

    /**
     * No action is taken on item selection.
     */
    @Override
    public void onItemSelected(long id) {
    }

    @Override
    public int getSelectedFragment() {
        // Always reports 0 as the selected fragment.
        return 0;
    }

    /**
     * A result code of 8888 or 1111 reloads the current page if it is 0-2: the indicator is turned
     * on, then the fragment's CAR_INX_ALL_QRY_UP runs after 1000 ms. Page 3 and other result codes
     * cause no reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==8888 || resultCode==1111){
            Handler mHandler = new Handler();
            if(mViewPager.getCurrentItem()==0){
                Main.tmpavity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshingStateChanged(true);
                    }
                });
                IndexAdapter adapter_ALL = (IndexAdapter) mViewPager.getAdapter();
                frag_Inx_ALL   fragment_ALL = (frag_Inx_ALL)adapter_ALL.getItem(0);
                mHandler.postDelayed(fragment_ALL.CAR_INX_ALL_QRY_UP, 1000);

            }else if(mViewPager.getCurrentItem()==1){
                Main.tmpavity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshingStateChanged(true);
                    }
                });
                IndexAdapter adapter_BUY = (IndexAdapter) mViewPager.getAdapter();
                frag_Inx_Buy   fragment_BUY = (frag_Inx_Buy)adapter_BUY.getItem(1);
                mHandler.postDelayed(fragment_BUY.CAR_INX_ALL_QRY_UP, 1000);
            }else if(mViewPager.getCurrentItem()==2){
                Main.tmpavity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshingStateChanged(true);
                    }
                });
                IndexAdapter adapter_NEW = (IndexAdapter) mViewPager.getAdapter();
                frag_Inx_New   fragment_NEW = (frag_Inx_New)adapter_NEW.getItem(2);
                mHandler.postDelayed(fragment_NEW.CAR_INX_ALL_QRY_UP, 1000);
            }

         }
    }

    /**
     * Back and home are both consumed and return true, so super.onKeyDown is not called for them.
     * With a listener registered, the key only triggers its OnRefresh; otherwise Main.exit is
     * called. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res=false;

        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:

                if(m_OnBack!=null)
                    m_OnBack.OnRefresh();
                else
                    Main.exit();

                res=true;
                break;

            default:
                res=super.onKeyDown(keyCode,event);
                break;

        }
        return res;
    }

}
