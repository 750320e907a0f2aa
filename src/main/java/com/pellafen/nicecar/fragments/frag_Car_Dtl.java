/*
 * Shows the detail page of one car post and lets the user like it, comment on it, share it and
 * open related screens. When the view is created it posts CAR_INX_ONL, which fetches the post and
 * fills the header, the description lines, the image grid, the liker line and the comment counter.
 * The like button runs MBL_CAR_LIKE, the comment dialog runs MBL_CAR_MSG, and the comment toggle
 * runs CAR_INX_MSG_QRY, which fills the list through MSGAdapter and then scrolls down with
 * FOCUS_DOWN. Views and state live in static fields shared by all instances, so onCreateView must
 * run before any of these runnables touches a view.
 */
package com.pellafen.nicecar.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pellafen.Assymetric.AsymmetricRecyclerView;
import com.pellafen.Assymetric.AsymmetricRecyclerViewAdapter;
import com.pellafen.Assymetric.Utils;
import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.model.ItemImage;
import com.pellafen.nicecar.Car_Dtl_Activity;
import com.pellafen.nicecar.Car_Edit_Activity;
import com.pellafen.nicecar.Car_PPL_Activity;
import com.pellafen.nicecar.IndexActivity;
import com.pellafen.nicecar.PPL_DT_Activity;
import com.pellafen.nicecar.R;
import com.pellafen.tools.ChildAdapter;
import com.pellafen.tools.NoScrollListView;
import com.pellafen.tools.OnDataRefreshListener;
import com.pellafen.tools.OnPostFailedListener;
import com.pellafen.tools.OnPostSuccessListener;
import com.pellafen.tools.SpacesItemDecoration;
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

public class frag_Car_Dtl extends Fragment {

	private static final String KEY_POSITION = "position";
	/**
	 * Set to the inflated root on every onCreateView, so it always points at the most recently
	 * created instance's view.
	 */
	public static View mView;

    private Animation scale;
    public static ScrollView NestScrollView_dtl;
    private static Button btn_edit;
    public static AsymmetricRecyclerView recyclerView;
    private static BezelImageView bz_img;
    private static ImageButton btn_car;
    private static ImageButton btn_msg;
    private static ImageButton btn_share;
    private static TextView txt_cct;
    private static TextView lb_cct;
    private static TextView txt_name;
    private static TextView txt_crt_time;
    private static TextView txt_loc;
    private static ImageView mSTag;
    private static TextView txt_tit;
    private static TextView txt_typ;
    private static TextView txt_text;
    public static NoScrollListView list_view_inx_msg;
    public static TextView txt_msg_event;
    public static TextView btn_car_ppl;
    
    private static TextView txt_msg;
    private static TextView txt_network;
    
    private static OnDataRefreshListener m_OnRefresh = null;
    private static AlertDialog LoadDialog = null;
    /**
     * Guard and request flag for a like: "" means no like request is in flight, "0" means adding a
     * like and "1" means removing it. It is sent as sDEL_TAG and reset to "" on every MBL_CAR_LIKE
     * callback.
     */
    private static String mLIKE = "";
    /**
     * The string "null" means the current member has not liked the post. Any other value marks a
     * like: the server's mLIKE field, or the member's own MB_SEQ after a successful like.
     */
    private static String mLIKE_df = "";
    /**
     * Like count as a string, from the detail load's mCUT or the like response's CUT.
     */
    private static String mCUT_df = "";
    /**
     * Comment count as a string. The values "", "0" and "null" all hide the comment toggle.
     */
    private static String mMSG_CUT_df = "";
    /**
     * Title and content of the loaded post, kept for the share dialog.
     */
    public static String mTIT = "";
    public static String mCCT = "";

    public static void setOnRefresh(OnDataRefreshListener l) {
		m_OnRefresh = l;
	}
    
	/**
	 * Stores the position under KEY_POSITION in the argument bundle.
	 */
	public static frag_Car_Dtl newInstance(int position) {
		frag_Car_Dtl f = new frag_Car_Dtl();
		Bundle b = new Bundle();
		b.putInt(KEY_POSITION, position);
		f.setArguments(b);
		return f;
	}

	/**
	 * Position is 0-based but the text is 1-based, so position 0 gives "position at 1".
	 */
	public static String getTitle(int position) {
		return String.format("position at %d", position + 1);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root params are not resolved against a
        // container.
        final View result = inflater.inflate(R.layout.frag_car_dtl, null);
        mView = result;
        
        // One animation instance is shared by the like, message and share buttons.
        scale = AnimationUtils.loadAnimation(Main.tmpavity, R.anim.gps_button_animation);
        
        txt_msg = (TextView) result.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.INVISIBLE);
        txt_network = (TextView) result.findViewById(R.id.txt_network);
        txt_network.setVisibility(View.INVISIBLE);
        // The network-error label doubles as a retry button: it hides itself and the content, then
        // reloads.
        txt_network.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txt_network.setVisibility(View.INVISIBLE);
	       		NestScrollView_dtl.setVisibility(View.INVISIBLE);
	       		Handler hl_timeout = new Handler();
	       		// A zero delay still defers the load until after this click handler returns.
	       		hl_timeout.postDelayed(CAR_INX_ONL, 0);				
			}
		});
        
        NestScrollView_dtl = (ScrollView) result.findViewById(R.id.NestScrollView_dtl);
        // Hidden until CAR_INX_ONL succeeds with exactly one row.
        NestScrollView_dtl.setVisibility(View.INVISIBLE);
        
        bz_img = (BezelImageView) result.findViewById(R.id.bz_img);
        bz_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is set to the post's CRE_MB by CAR_INX_ONL. Before a load it is null, so
				// taps do nothing.
				if(v.getTag() != null){
					Main.PPL_DT_MB_SEQ=v.getTag().toString();
	    			Intent intent = new Intent(Main.tmpavity,PPL_DT_Activity.class);	                				                				                
	    			startActivityForResult(intent,5555);	
				}
			}
		});
        txt_name = (TextView) result.findViewById(R.id.txt_name);
        txt_crt_time = (TextView) result.findViewById(R.id.txt_crt_time);
        txt_loc = (TextView) result.findViewById(R.id.txt_loc);
        mSTag = (ImageView)result.findViewById(R.id.mSTag);
        txt_tit = (TextView) result.findViewById(R.id.txt_tit);
        txt_typ = (TextView) result.findViewById(R.id.txt_typ);
        txt_text = (TextView) result.findViewById(R.id.txt_text);
        lb_cct = (TextView) result.findViewById(R.id.lb_cct);
        txt_cct = (TextView) result.findViewById(R.id.txt_cct);
        btn_car_ppl = (TextView) result.findViewById(R.id.btn_car_ppl);
        // Opens the list of members who liked the post, with request code 1111.
        btn_car_ppl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Car_Dtl_Activity.tmpavity,Car_PPL_Activity.class);
    			startActivityForResult(intent,1111);
			}
		});
    	recyclerView = (AsymmetricRecyclerView) result.findViewById(R.id.recyclerView);       
        // Initial column count; CAR_INX_ONL resets it to 1 or 2 depending on the number of tiles.
        recyclerView.setRequestedColumnCount(2);
        recyclerView.setDebugging(false);
        recyclerView.setRequestedHorizontalSpacing(Utils.dpToPx(Main.tmpavity.getApplicationContext(), 3));
                

        recyclerView.addItemDecoration(new SpacesItemDecoration(Main.tmpavity.getApplicationContext().getResources().
                getDimensionPixelSize( R.dimen.recycler_padding) ) );
     
        
    	btn_car = (ImageButton)result.findViewById(R.id.btn_car);
    	btn_car.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Only acts when no like request is pending, so repeated taps before the response
				// are ignored.
				if(mLIKE.equals("")){
					((ImageButton)v).startAnimation(scale);
					// A "null" like marker means not liked yet, so "0" asks to add a like;
					// otherwise "1" asks to remove it.
					if(mLIKE_df.toString().equals("null"))
					{
						mLIKE = "0";
				        Handler hl_timeout = new Handler();
				        hl_timeout.postDelayed(MBL_CAR_LIKE, 0);
					}
					else
					{
						mLIKE = "1";
				        Handler hl_timeout = new Handler();
				        hl_timeout.postDelayed(MBL_CAR_LIKE, 0);
					}
					
				}
			}
		});
    	
    	list_view_inx_msg = (NoScrollListView) result.findViewById(R.id.list_view_inx_msg);
    	txt_msg_event = (TextView) result.findViewById(R.id.txt_msg_event);
    	txt_msg_event.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between collapsed and open. Collapsing restores the "see more" text with
				// the last known count without querying.
				if(((TextView)v).getText().toString().equals("隱藏留言"))
				{
					((TextView)v).setText("觀看更多(還有"+mMSG_CUT_df+"個留言)");
					list_view_inx_msg.setVisibility(View.GONE);
				}
				else
				{
					// Cleared because the list is opened directly here, not after posting a
					// comment.
					isMSOP = false;
					((TextView)v).setText("隱藏留言");
	    			Handler mHandler = new Handler();
	    			mHandler.postDelayed(CAR_INX_MSG_QRY, 0);
				}									
			}
		});
    	
    	btn_msg = (ImageButton)result.findViewById(R.id.btn_msg);
    	btn_msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ImageButton)v).startAnimation(scale);
				final View item =  LayoutInflater.from(Car_Dtl_Activity.tmpavity).inflate(R.layout.ent_car_msg, null);
				
				EditText editText = (EditText)item.findViewById(R.id.ed_msg);
				InputFilter[] filterArray = new InputFilter[1];
				// Comment text is capped at 250 characters.
				filterArray[0] = new InputFilter.LengthFilter(250);
				editText.setFilters(filterArray);
				
				// Remembers whether comments are open, so after posting, MBL_CAR_MSG reloads the
				// list instead of only updating the count.
				isMSOP = txt_msg_event.getText().toString().equals("隱藏留言");
				
				Button btn_send = (Button) item.findViewById(R.id.btn_send);
				btn_send.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						EditText editText = (EditText)item.findViewById(R.id.ed_msg);
						// Empty text only closes the dialog; nothing is sent.
						if(editText.getText().toString().length()>0){
							mMSG = editText.getText().toString();							
							dialog_msg.dismiss();
							Handler mHandler = new Handler();
							mHandler.postDelayed(MBL_CAR_MSG, 0);
						}
						else
							dialog_msg.dismiss();
					}
				});
				// Kept in a static field so the send handler can dismiss it.
				dialog_msg = new AlertDialog.Builder(Car_Dtl_Activity.tmpavity).setView(item).show();
			}
		});
    	
    	btn_share = (ImageButton)result.findViewById(R.id.btn_share);
    	btn_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ImageButton)v).startAnimation(scale);
				// Both results are discarded; the share itself goes through the static
				// ShareDialog.show below.
				CallbackManager.Factory.create();
				new ShareDialog(Main.tmpavity);
								
				ShareLinkContent.Builder builder =
						new ShareLinkContent.Builder();
				builder.setContentTitle(mTIT.toString());
				builder.setContentDescription(mCCT.toString());
				// The shared link is the server's share page for the current Main.INX_CAR_SEQ.
				builder.setContentUrl(Uri.parse(Main.webServerHost+"service/appcall/SHOW_CAR_SHARE.php?SEQ="+Main.INX_CAR_SEQ));				
				final ShareLinkContent linkContent = builder.build();
				
				// The dialog is shown only if link content can be shared on this device; otherwise
				// the tap does nothing.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
				    ShareDialog.show(Main.tmpavity, linkContent);
				}
				
			}
		});
    	
    	btn_edit = (Button) result.findViewById(R.id.btn_edit);
    	btn_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(Car_Dtl_Activity.tmpavity,Car_Edit_Activity.class);	                				                				                
    			// Opens the edit screen with request code 8888.
    			startActivityForResult(intent,8888);				
			}
		});
																
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();	    
		
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Car_Dtl_Activity.tmpavity)
		.defaultDisplayImageOptions(defaultOptions)
		.build();		
		// The global ImageLoader is initialised on each view creation, before any displayImage
		// call made by the load below.
		ImageLoader.getInstance().init(config);
		
	       
       Handler hl_timeout = new Handler();
       hl_timeout.postDelayed(CAR_INX_ONL, 0);	      
       
		return result;
	}

	/**
	 * Static so that static contexts such as the retry handler can post it. It reads and writes
	 * only the static views and fields.
	 */
	public static Runnable CAR_INX_ONL = new Runnable(){
		
		@Override
		public void run(){
		// The progress dialog is not cancelable and is dismissed on every exit path below,
		// including errors.
		// Each request dismisses its own dialog, so a second screen's request cannot leave the
		// first one's open.
		final AlertDialog dialog = UIUtils.getProgressDialog(Car_Dtl_Activity.tmpavity);
		LoadDialog  = dialog;
		LoadDialog.setCancelable(false);
        // SVC_ID selects the query run by the shared WS_SQL_AES.php endpoint; CAR_INX_MSG_QRY uses
        // the same endpoint with another ID.
        ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();     
        param.add(new BasicNameValuePair("SVC_ID", "CAR_INX_ONL01"));                
        
        JSONObject I_Json = new JSONObject();
		try {
			I_Json.put("sUSR_ID", UserData.getMacAddress().toString());	
			I_Json.put("sCAR_DT", Main.INX_CAR_DT.toString());
			I_Json.put("sCAR_NO", Main.INX_CAR_NO.toString());
			I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        param.add(new BasicNameValuePair("I_Json", I_Json.toString()));                 
        
        
        aes_http_post m_http_post = new aes_http_post();
        m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
        m_http_post.setOnSuccess(new OnPostSuccessListener() {

			@Override
			public void OnSuccess(final String data) {
			
				
				Car_Dtl_Activity.tmpavity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						JSONObject datajson = new JSONObject();
						JSONObject datajson1;
						JSONArray jsonary = new JSONArray();
						boolean isdata=false;
						try {
							datajson = new JSONObject(data.toString());
							// Data counts only if the "data" array is not "[]" and has exactly one
							// row. Otherwise isdata stays false and the no-data message is shown
							// instead of the content.
							if(!datajson.getString("data").toString().equals("[]") && 
								(jsonary = new JSONArray(datajson.getString("data").toString())).length()==1){
								
								datajson1 = new JSONObject(jsonary.get(0).toString());
								// Kept so MBL_CAR_LIKE can later read MBSG_NAME without reloading.
								datajson_tmp=datajson1;
								
								mTIT=datajson1.getString("TIT").toString();
								mCCT=datajson1.getString("CCT").toString();
								
								// An empty icon URL falls back to a bundled avatar drawable.
								if(!datajson1.getString("ICON_SRC").toString().equals("")){
									ImageLoader.getInstance().displayImage(datajson1.getString("ICON_SRC").toString(), bz_img);
								}
								else{
									bz_img.setImageResource(R.drawable.sex_0);										
								}
								
								bz_img.setTag(datajson1.getString("CRE_MB").toString());
								txt_name.setText(datajson1.getString("NAME").toString());
								
								String mSWTAG=datajson1.getString("SHOW_TAG").toString();
								// SHOW_TAG maps "0", "1" and "2" to the public, friend and lock
								// icons; any other value gets the group icon.
								if(mSWTAG.toString().equals("0"))
									mSTag.setImageResource(R.drawable.public_icon);
								else if(mSWTAG.toString().equals("1"))
									mSTag.setImageResource(R.drawable.friend_icon);
								else if(mSWTAG.toString().equals("2"))
									mSTag.setImageResource(R.drawable.lock_icon);
								else 
									mSTag.setImageResource(R.drawable.group_icon_inx);
								
								txt_crt_time.setText(datajson1.getString("CRE_DT").toString());
								txt_loc.setText(datajson1.get("LOC").toString());
								txt_tit.setText(datajson1.getString("TIT").toString());
								
								String mPPL_CUT=datajson1.getString("mCUT").toString();
								String mTEXT="";
								// mTEXT is still empty here, so nothing is added. Every later
								// field follows the same pattern: a newline first when text
								// already exists, so lines are separated without a leading or
								// trailing break.
								mTEXT+=(!mTEXT.equals(""))?"\n":"";
								mTEXT+="．車型："+datajson1.getString("TYP_M_NAM").toString()+" - "+datajson1.getString("TYP_D_NAM").toString();								
								Main.POST_TYP=Integer.valueOf(datajson1.getString("POST_TYP").toString());
								// POST_TYP picks the fields and the label. "0" lists year,
								// mileage, both colours and budget; "1" lists year, mileage and
								// price; anything else lists only COL1. Example for "1" with YEAR
								// "2015", MIL "" and PRICE "50": the model line, then "．年份：2015",
								// then "．售價：50", with mileage skipped.
								if(datajson1.getString("POST_TYP").toString().equals("0"))
								{
									//前一個是否有資料（有的話，NEXT換行）後，塞資料
									if(!datajson1.getString("YEAR").toString().equals(""))
									{
										mTEXT+=(!mTEXT.equals(""))?"\n":"";
										mTEXT+="．年份："+datajson1.getString("YEAR").toString();
									}
									if(!datajson1.getString("MIL").toString().equals(""))
									{
										mTEXT+=(!mTEXT.equals(""))?"\n":"";
										mTEXT+="．公里數："+datajson1.getString("MIL").toString();
									}
									if(!datajson1.getString("COL1").toString().equals(""))
									{
										mTEXT+=(!mTEXT.equals(""))?"\n":"";
										mTEXT+="．外觀顏色："+datajson1.getString("COL1").toString();
									}
									if(!datajson1.getString("COL2").toString().equals(""))
									{
										mTEXT+=(!mTEXT.equals(""))?"\n":"";
										mTEXT+="．內裝顏色："+datajson1.getString("COL2").toString();
									}
									if(!datajson1.getString("PRICE").toString().equals(""))
									{
										mTEXT+=(!mTEXT.equals(""))?"\n":"";
										mTEXT+="．預算："+datajson1.getString("PRICE").toString();
									}
									lb_cct.setText("．特別需求：");
								}
								else if(datajson1.getString("POST_TYP").toString().equals("1"))
								{
									if(!datajson1.getString("YEAR").toString().equals(""))
									{
										mTEXT+=(!mTEXT.equals(""))?"\n":"";
										mTEXT+="．年份："+datajson1.getString("YEAR").toString();
									}
									if(!datajson1.getString("MIL").toString().equals(""))
									{
										mTEXT+=(!mTEXT.equals(""))?"\n":"";
										mTEXT+="．公里數："+datajson1.getString("MIL").toString();
									}																	
									if(!datajson1.getString("PRICE").toString().equals(""))
									{
										mTEXT+=(!mTEXT.equals(""))?"\n":"";
										mTEXT+="．售價："+datajson1.getString("PRICE").toString();
									}
									lb_cct.setText("．車況介紹：");
								}
								else
								{
									if(!datajson1.getString("COL1").toString().equals(""))
									{
										mTEXT+=(!mTEXT.equals(""))?"\n":"";
										mTEXT+="．等級："+datajson1.getString("COL1").toString();										
									}
									lb_cct.setText("．標配內容：");
								}
								txt_text.setText(mTEXT);
								
								// An empty CCT hides both the label and the text.
								lb_cct.setVisibility(datajson1.getString("CCT").toString().equals("")?View.GONE:View.VISIBLE);
								txt_cct.setVisibility(datajson1.getString("CCT").toString().equals("")?View.GONE:View.VISIBLE);
								txt_cct.setText(datajson1.getString("CCT").toString());
								
								mLIKE_df=datajson1.getString("mLIKE").toString();

								// Any value other than "null" means the current member already
								// liked the post, so the pressed icon is shown.
								if(!mLIKE_df.equals("null")){
									btn_car.setImageDrawable(Main.tmpavity.getResources().getDrawable(R.drawable.btn_car_down));
								}
								else{
									btn_car.setImageDrawable(Main.tmpavity.getResources().getDrawable(R.drawable.btn_car));
								}
								
								mCUT_df=datajson1.getString("mCUT").toString();
								
								mMSG_CUT_df=datajson1.getString("MSG_CUT").toString();
								
								if(mMSG_CUT_df.toString().equals("") ||  mMSG_CUT_df.equals("0") || mMSG_CUT_df.toString().equals("null"))
								{
									txt_msg_event.setVisibility(View.GONE);
								}
								else {
									txt_msg_event.setText("觀看更多(還有"+mMSG_CUT_df.toString()+"個留言)");
									txt_msg_event.setVisibility(View.VISIBLE);
								}
								
								
								// IndexActivity.ID "-3" opens the comments automatically once,
								// when any exist, and is reset to "0" so it does not repeat. The
								// instance runnable is reached through Car_Dtl_Activity.of because
								// this code is static.
								if(txt_msg_event.getVisibility()==View.VISIBLE && IndexActivity.ID.toString().equals("-3")){
									IndexActivity.ID="0";
					    			isMSOP = true;
					    			txt_msg_event.setText("隱藏留言");
					    			Handler mHandler = new Handler();
					    			mHandler.postDelayed(Car_Dtl_Activity.of.CAR_INX_MSG_QRY, 0);
								}
								
								// Example: mPPL_CUT "3" with the current member among the likers
								// gives "你  和  其他2人  都說推！". When the member has not liked the
								// post, MBSG_NAME is used as the first name. A count of "1" shows
								// the name only.
								if(Integer.valueOf(mPPL_CUT.toString())>0)
								{
									if(!datajson1.getString("mLIKE").toString().equals("null"))
										btn_car_ppl.setText("你");
									else
										btn_car_ppl.setText(datajson1.getString("MBSG_NAME").toString());
									
									if(!mPPL_CUT.toString().equals("1"))
										btn_car_ppl.setText(btn_car_ppl.getText()+"  和  其他"+String.valueOf(Integer.valueOf(mPPL_CUT.toString())-1)+"人  都說推！");
								}
								btn_car_ppl.setVisibility(mPPL_CUT.equals("0")?View.GONE:View.VISIBLE);
								
								// Each comma-separated UID becomes an image URL carrying seq and
								// id as I_Json. Every URL goes into mURLitems, but only the first
								// Main.display_img_max become tiles.
								if(!datajson1.getString("IMG_UIDS").toString().equals("null"))
								{
									int currentOffset = 0;
									ArrayList<ItemImage> mPathitems = new ArrayList<ItemImage>();
									ArrayList<String> mURLitems = new ArrayList<String>();
									String mP="";
									String[]UIDS = datajson1.get("IMG_UIDS").toString().split(",");
									for(int x=0;x<UIDS.length;x++)
									{
										JSONObject I_JsonIMG = new JSONObject();
										try {
											I_JsonIMG.put("seq", Main.INX_CAR_SEQ.toString());
											I_JsonIMG.put("id", UIDS[x].toString());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										mP="I_Json="+I_JsonIMG.toString();
										String imgstr = Main.webServerHost+"service/appcall/MBL_CAR_IMG.php?"+mP;
										mURLitems.add(imgstr);
										
										if(x<Main.display_img_max){
											ItemImage image = new ItemImage(x + 1, imgstr,imgstr);
											image.setColumnSpan(1);
								            image.setRowSpan(1);
								            
								            // With more than two images the first tile spans two
								            // rows. Example: 3 UIDs in 2 columns give a tall tile
								            // 1 beside tiles 2 and 3.
								            if(UIDS.length>2)
								            image.setRowSpan(x==0?2:1);
								            
								            image.setPosition(currentOffset + x);		                    		                        
								            mPathitems.add(image);
										}
									}
									
									
									// A single tile gets one column so it fills the width.
									if(mPathitems.size() == 1)
				                        recyclerView.setRequestedColumnCount(1);
				                    else
				                    	recyclerView.setRequestedColumnCount(2);
									
									// The adapter gets the visible tiles plus the full URL list
									// and its size, which can exceed the tile count.
									ChildAdapter adapter_img = new ChildAdapter(mPathitems, Main.display_img_max,mURLitems.size(),mURLitems);
									recyclerView.setAdapter(new AsymmetricRecyclerViewAdapter<ItemImage>(Main.tmpavity.getApplicationContext(), recyclerView, adapter_img));																											
									recyclerView.setVisibility(View.VISIBLE);
								}
								
								// Edit is offered only when the logged-in member's MB_SEQ equals
								// the post owner's Main.INX_MB_SEQ.
								if(UserData.getMB_SEQ().toString().equals(Main.INX_MB_SEQ.toString()))
									btn_edit.setVisibility(View.VISIBLE);
								else
									btn_edit.setVisibility(View.GONE);
								
								isdata=true;
							}
							
							// With isdata false the no-data message replaces the content; the
							// retry label stays hidden because the request itself worked.
							txt_msg.setVisibility(isdata?View.INVISIBLE:View.VISIBLE);
							txt_network.setVisibility(View.INVISIBLE);
				       		NestScrollView_dtl.setVisibility(isdata?View.VISIBLE:View.INVISIBLE);	
				       		
				       		dialog.dismiss();
				       		
						}
						catch (JSONException e){
							// Malformed JSON is treated like a network failure: the retry label is
							// shown.
							e.printStackTrace();
							txt_msg.setVisibility(View.INVISIBLE);
							txt_network.setVisibility(View.VISIBLE);
				       		NestScrollView_dtl.setVisibility(View.INVISIBLE);
				       		dialog.dismiss();
						}
						
					}
				});
				}
			});
        
        // On a failed request, the retry label is shown and the dialog dismissed, the same as the
        // JSON error path.
        m_http_post.setOnFailed(new OnPostFailedListener() {
			
			@Override
			public void OnFailed(String Message) {	
				Car_Dtl_Activity.tmpavity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						txt_msg.setVisibility(View.INVISIBLE);
						txt_network.setVisibility(View.VISIBLE);
			       		NestScrollView_dtl.setVisibility(View.INVISIBLE);	
			       		dialog.dismiss();
					}
				});
			}
		});
	}
	
	};
	
	
	/**
	 * Caches a comment row's child views so recycled rows skip findViewById.
	 */
	public static class ViewHolder_MSG {		
		public BezelImageView bz_img;
		public TextView txt_name;
	    public TextView txt_crt_time;
	    public TextView txt_cct;
	} 
	
	/**
	 * One comment row: avatar URL, author member sequence, name, text and time, taken as strings
	 * from the query response.
	 */
	class Struct{		
		public String ICON_SRC;
		public String MB_SEQ;
		public String NAME;
		public String CCT;
	    public String S_DT;
	    
	    Struct(String mICON_SRC,String mMB_SEQ,String mNAME,String mCCT,String mS_DT){
	    	ICON_SRC = mICON_SRC;
	    	MB_SEQ = mMB_SEQ;
	    	NAME = mNAME;
	    	CCT = mCCT;
	    	S_DT = mS_DT;
	    }
	    
	}	
	
	/**
	 * Array-backed list adapter for comments. CAR_INX_MSG_QRY builds it with the two-argument
	 * constructor.
	 */
	public class MSGAdapter extends BaseAdapter{
		
		private LayoutInflater myInflater;
		private Struct[] mStruct;
		
		public MSGAdapter(Context c) {
			myInflater = LayoutInflater.from(c);  	
		}
		
		public MSGAdapter(Context context, Struct[] struct) {
			this.myInflater = LayoutInflater.from(context);
			this.mStruct = struct;
		}
		
		@Override
		public int getCount() {
			return mStruct.length;
		}

		@Override
		public Struct getItem(int position) {
			return mStruct[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder_MSG holder;
			// Only a new row inflates its layout; a recycled row reuses the holder stored in its
			// tag.
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.listview_inx_msg, null);
				holder = new ViewHolder_MSG();
				holder.bz_img = (BezelImageView) convertView.findViewById(R.id.bz_img);
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_crt_time = (TextView) convertView.findViewById(R.id.txt_crt_time);
				holder.txt_cct = (TextView) convertView.findViewById(R.id.txt_cct);		
				convertView.setTag(holder);			
			}
			else {
				holder = (ViewHolder_MSG) convertView.getTag();
			}
			
			// An empty avatar URL hides the avatar instead of showing a placeholder.
			if(!getItem(position).ICON_SRC.toString().equals("")){
				holder.bz_img.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(getItem(position).ICON_SRC, holder.bz_img);
			}
			else{
				holder.bz_img.setVisibility(View.GONE);										
			}
			
			// the avatar's tag holds the row index read back by the click handler
			holder.bz_img.setTag(position);
			holder.bz_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the row index back from the tag to open that comment author's profile
					// with request code 5555.
					int mSEQ=Integer.valueOf(v.getTag().toString());								
					Main.PPL_DT_MB_SEQ=getItem(mSEQ).MB_SEQ;
					
					Intent intent = new Intent(Main.tmpavity,PPL_DT_Activity.class);	                				                				                
	    			startActivityForResult(intent,5555);							
				}
			});
			holder.txt_name.setText(getItem(position).NAME);	
			holder.txt_cct.setText(getItem(position).CCT);
			holder.txt_crt_time.setText(getItem(position).S_DT);
			
			return convertView;
		}		
	}
	
		
	/**
	 * Comment text captured by the send button and read by MBL_CAR_MSG.
	 */
	private static String mMSG="";
	public static AlertDialog dialog_msg = null;
	/**
	 * True when the comment list should be (re)loaded after a comment is posted.
	 */
	public static boolean isMSOP = false;
	/**
	 * The last loaded post row; MBL_CAR_LIKE reads MBSG_NAME from it.
	 */
	public static JSONObject datajson_tmp = new JSONObject();
	
	/**
	 * Sends the like toggle with mLIKE as sDEL_TAG. On success it takes CUT from a single-row
	 * response, or "0" otherwise, flips the like marker and icon according to the request and
	 * rebuilds the liker line. Unlike the query calls, it posts to its own endpoint without an
	 * SVC_ID.
	 */
	public Runnable MBL_CAR_LIKE = new Runnable () {
			
		@Override
		public void run() {
			
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			
			JSONObject I_Json = new JSONObject();
			try {
				I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
				I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
				I_Json.put("sCAR_SEQ", Main.INX_CAR_SEQ);
				I_Json.put("sDEL_TAG", mLIKE);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
			
			aes_http_post m_http_post = new aes_http_post();
			m_http_post.Init("service/appcall/MBL_CAR_LIKE.php", param);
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
								
								if(!datajson.getString("data").toString().equals("[]") && 
									(jsonary = new JSONArray(datajson.getString("data").toString())).length()==1){
									
									JSONObject datajson1 = new JSONObject(jsonary.get(0).toString());
									mCUT_df = datajson1.get("CUT").toString();									
								}
								else
									mCUT_df = "0";
								
								// "0" was an add request, so the member's own MB_SEQ becomes the
								// non-"null" liked marker.
								if(mLIKE.toString().equals("0"))
								{
									mLIKE_df=UserData.getMB_SEQ().toString();
									btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car_down));
								}
								else
								{
									mLIKE_df="null";
									btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car));
								}
								
								if(Integer.valueOf(mCUT_df.toString())>0)
								{
									if(!mLIKE_df.equals("null"))
										btn_car_ppl.setText("你");
									else
										btn_car_ppl.setText(datajson_tmp.getString("MBSG_NAME").toString());
									
									if(!mCUT_df.toString().equals("1"))
										btn_car_ppl.setText(btn_car_ppl.getText()+"  和  其他"+String.valueOf(Integer.valueOf(mCUT_df.toString())-1)+"人  都說推！");
								}
								btn_car_ppl.setVisibility(mCUT_df.equals("0")?View.GONE:View.VISIBLE);
								
								// Clearing the guard re-enables the like button.
								mLIKE="";
								
							}
							catch (JSONException e){
								e.printStackTrace();
								mLIKE="";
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
							// A failed request also clears the guard. Only a non-empty message is
							// toasted.
							mLIKE="";
							if(!Message.toString().equals(""))
								Toast.makeText(Main.tmpavity, Message.toString(), Toast.LENGTH_SHORT).show();
						}
						
					});
					
				}
			});
		}
		};
		
		/**
		 * Posts the captured comment text. On success it updates the comment count, then either
		 * reopens the list or refreshes the "see more" label.
		 */
		public Runnable MBL_CAR_MSG = new Runnable () {
			@Override
			public void run() {
				
				ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
				
				JSONObject I_Json = new JSONObject();
				try {
					I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
					I_Json.put("sCAR_SEQ", Main.INX_CAR_SEQ.toString());
					I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
					I_Json.put("sCCT", mMSG.toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
				
				aes_http_post m_http_post = new aes_http_post();
				m_http_post.Init("service/appcall/MBL_CAR_MSG.php", param);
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
									
									if(!datajson.getString("data").toString().equals("[]") && 
										(jsonary = new JSONArray(datajson.getString("data").toString())).length()==1){
										
										JSONObject datajson1 = new JSONObject(jsonary.get(0).toString());
										// If the response is not exactly one row, mMSG_CUT_df
										// keeps its previous value.
										mMSG_CUT_df = datajson1.get("CUT").toString();									
									}
									
									// The list was open when the comment dialog appeared, so it is
									// reloaded to show the new comment and the flag is cleared.
									if(isMSOP)
									{
										isMSOP = false;
										txt_msg_event.setText("隱藏留言");
						    			Handler mHandler = new Handler();
						    			mHandler.postDelayed(CAR_INX_MSG_QRY, 0);
									}
									else if(mMSG_CUT_df.toString().equals("") ||  mMSG_CUT_df.equals("0") || mMSG_CUT_df.toString().equals("null"))
									{
										txt_msg_event.setVisibility(View.GONE);
									}
									else {
										txt_msg_event.setText("觀看更多(還有"+mMSG_CUT_df.toString()+"個留言)");
										txt_msg_event.setVisibility(View.VISIBLE);
									}
								}
								catch (JSONException e){
									e.printStackTrace();									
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
								Toast.makeText(Main.tmpavity, Message.toString(), Toast.LENGTH_SHORT).show();
							}
							
						});
						
					}
				});
			}
			};
			
			
			/**
			 * Fetches all comments for Main.INX_CAR_SEQ and shows them. A "[]" response yields an
			 * empty array, so the list is still made visible with no rows.
			 */
			public Runnable CAR_INX_MSG_QRY = new Runnable () {
				
				@Override
				public void run() {
					
					ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();     
			        param.add(new BasicNameValuePair("SVC_ID", "CAR_INX_MSG_QRY01"));                
			        
			        JSONObject I_Json = new JSONObject();
					try {
						I_Json.put("sUSR_ID", UserData.getMacAddress().toString());	
						I_Json.put("sCAR_SEQ", Main.INX_CAR_SEQ.toString());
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
									JSONObject datajson = new JSONObject();
									JSONArray jsonary = new JSONArray();
										
									try {
										
										Struct[] array = new Struct[0];
										
										if(!(datajson = new JSONObject(data.toString())).getString("data").toString().equals("[]")
												&& !(jsonary = new JSONArray(datajson.getString("data").toString())).equals(null))
										{
												array = new Struct[jsonary.length()];
												for(int i=0;i<jsonary.length();i++){
													JSONObject	datajson1 = new JSONObject(jsonary.get(i).toString());					
													array[i] = new Struct(datajson1.get("ICON_SRC").toString(),
																			datajson1.get("MB_SEQ").toString(),
																			datajson1.get("NAME").toString(),																																		
																			datajson1.get("CCT").toString(),  																	
																			datajson1.get("S_DT").toString()
																			);
												}
										}										
										MSGAdapter adapter = new MSGAdapter(Main.tmpavity,array);						
										list_view_inx_msg.setAdapter(adapter);					
										list_view_inx_msg.setVisibility(View.VISIBLE);
										
										Handler mHandler = new Handler();
						    			// The one-second delay lets the new rows lay out before
						    			// the page scrolls to the bottom.
						    			mHandler.postDelayed(FOCUS_DOWN, 1000);
										
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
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
									Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
								}
								});
							
						}
					});	
				}
			};

			
			/**
			 * Scrolls the detail page to its end. The body is wrapped in runOnUiThread so it works
			 * from whichever thread posts it.
			 */
			public Runnable FOCUS_DOWN = new Runnable () {
				public void run() {
					Main.tmpavity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							NestScrollView_dtl.fullScroll(ScrollView.FOCUS_DOWN);						
						}
						});
				}
			};
}
