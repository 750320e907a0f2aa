/*
 * Shows a paged list of new-car posts loaded from a server query and filtered by two spinners, a
 * main type and a detail type that depends on it. Runnables hold all server traffic and are posted
 * through Handlers. A reload empties the shared static key list and its three row maps and fetches
 * the first page, a scroll to the end appends the next page, and INXAdapter draws every row from
 * those same collections. Like, comment and comment-thread requests find their target row through
 * static fields that a row's click handler sets before it posts the matching runnable, so that
 * order must hold.
 */
package com.pellafen.nicecar.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.pellafen.nicecar.Car_Activity;
import com.pellafen.nicecar.Car_Dtl_Activity;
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
import com.pellafen.utils.ImageItem;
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

/**
 * Almost all state is static, so the query runnables, INXAdapter and the click listeners share one
 * set of lists, views and flags. onCreateView replaces the collections and the adapter each time a
 * view is created.
 */
@SuppressWarnings("deprecation")
@SuppressLint("InflateParams") public class frag_Inx_New extends Fragment {

	/**
	 * Bundle key under which newInstance stores the tab position it is given.
	 */
	private static final String KEY_POSITION = "position";

	/**
	 * Called after every list load, whether it succeeded, failed or hit a parse error, and always
	 * on the UI thread. It is static, so the last listener set is the one used, and each call
	 * first checks it for null.
	 */
	private static OnDataRefreshListener m_OnRefresh = null;

	public static CardView cardview_tit;
	public static Spinner ed_type_d;
	public static Spinner ed_type_m;
	public static ListView list_view_inx;
	private static TextView txt_msg;
	private static TextView txt_network;
	private static INXAdapter adapter;
	/**
	 * Row order for the list. Adapter position i reads key inx_keys.get(i), which has the form
	 * CAR_DT + "," + CAR_NO (for example "X,12"). The three maps below are looked up with that
	 * same key. If the same key arrives twice, the maps keep only the later row while the key is
	 * listed twice, so two rows show the same post.
	 */
	private static List<String> inx_keys = new ArrayList<String>();
	/**
	 * Per-row field map keyed like inx_keys. Every value is a String copied from the reply. A JSON
	 * null becomes the text "null", which is why later checks compare with "null".
	 */
	private static HashMap<String, HashMap<String, String>> inx_datas=new HashMap<String, HashMap<String, String>>();
	/**
	 * Grid cells per row: only the first Main.display_img_max images, each with its row and column
	 * spans set.
	 */
	private static HashMap<String, ArrayList<ItemImage>> inx_images=new HashMap<String, ArrayList<ItemImage>>();
	/**
	 * Every image URL of a row, with no cap, handed to ChildAdapter next to the capped cell list.
	 */
	private static HashMap<String, ArrayList<String>> inx_image_url=new HashMap<String, ArrayList<String>>();

	private static AlertDialog LoadDialog=null;

	/**
	 * Tab label returned by getTitle.
	 */
	private static String  Title = "找好新車";

	/**
	 * The detail-type adapter is rebuilt whenever the main-type selection changes, so it always
	 * lists the details of the current main type.
	 */
	ArrayAdapter<String> ArrayAdapter_type_d;
	ArrayAdapter<String> ArrayAdapter_type_m;
	/**
	 * Press animation played on the like, share, more and comment buttons.
	 */
	private Animation scale;

	public static void setOnRefresh(OnDataRefreshListener getOnRefresh){
		m_OnRefresh = getOnRefresh;
	}

	/**
	 * Creates the fragment and stores the position in its arguments, so it is still there if the
	 * system re-creates the fragment.
	 */
	public static frag_Inx_New newInstance(int position) {

		frag_Inx_New frag = new frag_Inx_New();

		Bundle args = new Bundle();

		args.putInt(KEY_POSITION, position);

		frag.setArguments(args);

		return frag;

	}    

	public static String getTitle() {

		return Title;

	}

	/**
	 * Builds the list and its header (post button, type spinners, user avatar), resets the shared
	 * collections, installs the scroll-to-end pager, sets up image caching and posts the first
	 * reload. The spinner listeners also post reloads. Each reload swaps in a new inx_keys list,
	 * and the identity check in the reload's success handler drops replies from reloads that were
	 * superseded.
	 */
	@Override
	@TargetApi(23)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent. The layout's RelativeLayout is published through Main.view as
		// shared state.
		View result = inflater.inflate(R.layout.frag_inx_all, null);
		Main.view = (RelativeLayout)result.findViewById(R.id.mRelativeLayout);

		getArguments().getInt(KEY_POSITION, -1);

		scale=AnimationUtils.loadAnimation(Main.tmpavity,R.anim.gps_button_animation);

		txt_msg = (TextView)result.findViewById(R.id.txt_msg);
		txt_msg.setVisibility(View.INVISIBLE);
		txt_network=(TextView)result.findViewById(R.id.txt_network);
		txt_network.setVisibility(View.INVISIBLE);
		// The network hint works as a retry button. It only reacts while visible, hides itself,
		// turns on the refresh indicator on the UI thread, and reloads after 500 ms.
		txt_network.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(txt_network.getVisibility()==View.VISIBLE){
					txt_network.setVisibility(View.GONE);
					Main.tmpavity.runOnUiThread(new Runnable() { 
						@Override
						public void run() {
							IndexActivity.onRefreshingStateChanged(true);
						}
					});	
					Handler hl_timeout = new Handler();
					hl_timeout.postDelayed(CAR_INX_ALL_QRY_UP, 500);
				}
			}
		});

		// A fresh adapter and empty collections make a re-created view start with no rows, before
		// any reply can fill them.
		list_view_inx = (ListView) result.findViewById(R.id.list_view_inx);
		adapter = new INXAdapter(Main.tmpavity);
		inx_keys = new ArrayList<String>();
		inx_datas=new HashMap<String, HashMap<String, String>>();
		inx_images=new HashMap<String, ArrayList<ItemImage>>();
		inx_image_url=new HashMap<String, ArrayList<String>>();

		// Header row holding the avatar, the post button and both spinners. Because it is a list
		// header, it scrolls with the posts.
		View tit_View = Main.tmpavity.getLayoutInflater().inflate(R.layout.inx_listview_tit, null);

		TextView txt_tit = (TextView)tit_View.findViewById(R.id.txt_tit);
		txt_tit.setText(Main.getString(R.string.def_new_tit));
		cardview_tit = (CardView)tit_View.findViewById(R.id.cardview_tit);
		cardview_tit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sets the shared post type before opening Car_Activity with request code 8888.
				// The list queries send the same value "2" as sPOST_TYP.
				Main.POST_TYP=2;
				Intent intent=new Intent(Main.tmpavity, Car_Activity.class);
				startActivityForResult(intent,8888);
			}
		});

		ed_type_m=(Spinner)tit_View.findViewById(R.id.ed_type_m);
		// Overrides only the closed spinner view to set its text size in raw pixels:
		// Main.SpinnerTextSize times Main.ScaleX, so 30 times 1.5 gives 45 px. Dropdown rows keep
		// the stock dropdown layout.
		ArrayAdapter_type_m = new ArrayAdapter<String>(Main.tmpavity.getBaseContext(), android.R.layout.simple_spinner_item, Main.TYP_M) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX , Main.SpinnerTextSize * Main.ScaleX);
				return v;
			}
		};
		ArrayAdapter_type_m.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);                         
		ed_type_m.setAdapter(ArrayAdapter_type_m);
		// A new main type picks a new detail list, Main.TYP_D at the main index, and installs it
		// before reloading. The reload then reads the detail code from Main.TYP_D_KEY at the same
		// two indices, so TYP_D and TYP_D_KEY must stay parallel.
		ed_type_m.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				IndexActivity.onRefreshingStateChanged(true);
				ArrayAdapter_type_d = new ArrayAdapter<String>(Main.tmpavity.getBaseContext(), android.R.layout.simple_spinner_item, Main.TYP_D.get(ed_type_m.getSelectedItemPosition())) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX , Main.SpinnerTextSize * Main.ScaleX);
						return v;
					}
				};
				ArrayAdapter_type_d.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				ed_type_d.setAdapter(ArrayAdapter_type_d);
				Handler hl_timeout = new Handler();
				hl_timeout.postDelayed(CAR_INX_ALL_QRY_UP, 0);
			}
			public void onNothingSelected(AdapterView<?> parentView) { 	//need override but not necessary
			}
		});	

		// Starts with the details of whatever main type is selected when the view is built. The
		// main listener replaces this adapter once a main selection is reported.
		ed_type_d=(Spinner)tit_View.findViewById(R.id.ed_type_d);            	
		ArrayAdapter_type_d = new ArrayAdapter<String>(Main.tmpavity.getBaseContext(), android.R.layout.simple_spinner_item, Main.TYP_D.get(ed_type_m.getSelectedItemPosition())) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX , Main.SpinnerTextSize * Main.ScaleX);
				return v;
			}
		};
		ArrayAdapter_type_d.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);                         
		ed_type_d.setAdapter(ArrayAdapter_type_d);                            
		// Any change of detail type reloads from the first page with the new filter.
		ed_type_d.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				IndexActivity.onRefreshingStateChanged(true);
				Handler hl_timeout = new Handler();
				hl_timeout.postDelayed(CAR_INX_ALL_QRY_UP, 0);
			}
			public void onNothingSelected(AdapterView<?> parentView) { 	//need override but not necessary
			}
		});

		// Added before setAdapter further down, the order that older ListView versions require for
		// header views.
		list_view_inx.addHeaderView(tit_View);

		//============================================================
		//  頭像
		//============================================================		
		BezelImageView bz_img=(BezelImageView)tit_View.findViewById(R.id.bz_img);
		// The user's own avatar. A non-empty icon URL is loaded through ImageLoader. Otherwise SEX
		// "0" picks sex_0 and any other value picks sex_1.
		if(!UserData.getICON_SRC().toString().equals("")){
			ImageLoader.getInstance().displayImage(UserData.getICON_SRC().toString(), bz_img);
		}else{
			if(UserData.getSEX().toString().equals("0")){
				bz_img.setImageResource(R.drawable.sex_0);
			}else{
				bz_img.setImageResource(R.drawable.sex_1);
			}
		}

		list_view_inx.setAdapter(adapter);
		// Infinite scroll. While a refresh is showing, nothing happens. Otherwise, once the last
		// row is visible, the indicator is turned on and the next page is requested after 500 ms.
		// The indicator blocks repeat requests, so no further page is fetched until something
		// turns refreshing off again.
		list_view_inx.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
				case SCROLL_STATE_FLING:
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(IndexActivity.mSwipeRefreshLayout!=null){
					if(IndexActivity.mSwipeRefreshLayout.isRefreshing()){return;}
					if(Main.isLastItemVisible(list_view_inx)){
						IndexActivity.mSwipeRefreshLayout.setRefreshing(true);
						Handler mHandler = new Handler();
						mHandler.postDelayed(CAR_INX_ALL_QRY_DOWN, 500);
					}
				}
			}
		});

		// Create default options which will be used for every
		//  ImageLoader.getInstance().displayImage(...) call
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		// Sets memory and disk caching as defaults, so every displayImage call here and in the
		// adapters reuses downloaded avatars.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Main.tmpavity)
		.defaultDisplayImageOptions(defaultOptions)
		.build();
		ImageLoader.getInstance().init(config);

		// The first load is posted with no delay, so it runs on the main looper after onCreateView
		// has returned the view.
		IndexActivity.onRefreshingStateChanged(true);
		Handler hl_timeout = new Handler();
		hl_timeout.postDelayed(CAR_INX_ALL_QRY_UP, 0);

		return result;

	}

	/**
	 * Row offset sent as iPage, not a page number. A reload resets it to 0 and adds
	 * Main.mFDF_ListPage after its reply. Each non-empty next-page reply adds Main.mDF_ListPage.
	 * With 20 and 10: the reload sends 0 and leaves 20, the next scroll sends 20 and leaves 30.
	 */
	public static int mListPage = 0;
	/**
	 * Full reload. Swaps in empty collections, re-attaches the adapter so the list shows empty at
	 * once, then requests the first Main.mFDF_ListPage rows for the selected types. Both spinners
	 * must have a selection, because their positions index the key tables directly.
	 */
	public Runnable CAR_INX_ALL_QRY_UP = new Runnable() {	//下拉重整
		public void run() {
			//====================================================
			mListPage=0;
			inx_keys = new ArrayList<String>();
			// Keeps the identity of the list this request will fill. The reply compares it with
			// the current inx_keys.
			final List<String> sentKeys = inx_keys;
			inx_datas=new HashMap<String, HashMap<String, String>>();
			inx_images=new HashMap<String, ArrayList<ItemImage>>();
			inx_image_url=new HashMap<String, ArrayList<String>>();
			// setAdapter rather than notify, so the list also drops its scroll position and starts
			// from the top.
			list_view_inx.setAdapter(adapter);
			//====================================================
			final String m_TYP_M_NO=Main.TYP_M_KEY.get(ed_type_m.getSelectedItemPosition()).get("M_NO").toString();
			final String m_TYP_D_NO=Main.TYP_D_KEY.get(ed_type_m.getSelectedItemPosition()).get(ed_type_d.getSelectedItemPosition()).get("D_NO").toString();
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			// Same service id and field set as the next-page query. Only the page size field
			// differs.
			param.add(new BasicNameValuePair("SVC_ID", "CAR_INX_ALL_QRY01"));
			JSONObject I_Json=new JSONObject();
			// The service receives the member sequence, post type and type codes repeated in each
			// numbered slot. Every value here is a String or an int, so the JSONException branch
			// only prints a trace.
			try {
				I_Json.put("sUSR_ID",UserData.getMacAddress().toString());   
				I_Json.put("sMB_SEQ1",UserData.getMB_SEQ().toString());
				I_Json.put("sMB_SEQ2",UserData.getMB_SEQ().toString());
				I_Json.put("sMB_SEQ3",UserData.getMB_SEQ().toString());
				I_Json.put("sMB_SEQ4",UserData.getMB_SEQ().toString());
				I_Json.put("sPOST_TYP1","2");
				I_Json.put("sPOST_TYP2","2");
				I_Json.put("sPOST_TYP3","2");
				I_Json.put("sTYP_M1",m_TYP_M_NO);
				I_Json.put("sTYP_M2",m_TYP_M_NO);
				I_Json.put("sTYP_M3",m_TYP_M_NO);
				I_Json.put("sTYP_D1",m_TYP_D_NO);
				I_Json.put("sTYP_D2",m_TYP_D_NO);
				I_Json.put("sTYP_D3",m_TYP_D_NO);
				I_Json.put("iPage",mListPage);
				I_Json.put("iRowsPerPage",Main.mFDF_ListPage);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			param.add(new BasicNameValuePair("I_Json", I_Json.toString()));
			// The form body carries SVC_ID and the JSON text as I_Json. Each callback moves its
			// work onto the UI thread through runOnUiThread, so views and the shared lists are
			// only changed there.
			aes_http_post m_http_post = new aes_http_post();
			m_http_post.Init("service/appcall/WS_SQL_AES.php", param);
			m_http_post.setOnSuccess(new OnPostSuccessListener() {
				@Override
				public void OnSuccess(final String data) {
					Main.tmpavity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A later reload has replaced the lists since this request was sent: its
							// own reply fills them, so this one would only list the rows twice.
							if (inx_keys != sentKeys) {
								return;
							}
							// Reads the reply's "data" string. When it is exactly "[]" there are
							// no rows. Otherwise it is parsed as an array, and each element is
							// copied field by field into a String map. JSONObject.get throws on
							// any missing field, which sends control to the catch block with the
							// earlier rows already added.
							JSONObject datajson=new JSONObject();
							JSONArray jsonary=new JSONArray();
							try {
								datajson= new JSONObject(data.toString());
								if(!datajson.getString("data").toString().equals("[]")){
									jsonary = new JSONArray(datajson.getString("data").toString());
									for (int i = 0; i < jsonary.length(); i++) {
										JSONObject datajson1=new JSONObject(jsonary.get(i).toString());
										HashMap<String, String> indata=new HashMap<String, String>();
										indata.put("CAR_DT", datajson1.get("CAR_DT").toString());
										indata.put("CAR_NO", datajson1.get("CAR_NO").toString());
										indata.put("CAR_SEQ", datajson1.get("CAR_SEQ").toString());
										indata.put("POST_TYP", datajson1.get("POST_TYP").toString()); 
										indata.put("TIT", datajson1.get("TIT").toString());
										indata.put("TYP_M", datajson1.get("TYP_M").toString());
										indata.put("TYP_D", datajson1.get("TYP_D").toString());
										indata.put("TYP_M_NAM", datajson1.get("TYP_M_NAM").toString());
										indata.put("TYP_D_NAM", datajson1.get("TYP_D_NAM").toString());
										indata.put("LOC", datajson1.get("LOC").toString());
										indata.put("YEAR", datajson1.get("YEAR").toString());
										indata.put("MIL", datajson1.get("MIL").toString());
										indata.put("COL1", datajson1.get("COL1").toString());
										indata.put("COL2", datajson1.get("COL2").toString());
										indata.put("PRICE", datajson1.get("PRICE").toString());
										indata.put("CCT", datajson1.get("CCT").toString());
										indata.put("CRE_MB", datajson1.get("CRE_MB").toString());
										indata.put("CRE_DT", datajson1.get("CRE_DT").toString());	
										indata.put("NAME", datajson1.get("NAME").toString());
										indata.put("ICON_SRC", datajson1.get("ICON_SRC").toString());
										indata.put("SHOW_TAG", datajson1.get("SHOW_TAG").toString());
										indata.put("mLIKE", datajson1.get("mLIKE").toString());
										indata.put("mCUT", datajson1.get("mCUT").toString());
										indata.put("MBSG_NAME", datajson1.get("MBSG_NAME").toString());
										indata.put("MSG_CUT", datajson1.get("MSG_CUT").toString());
										indata.put("IMG_CUT", datajson1.get("IMG_CUT").toString());
										indata.put("IMG_UIDS", datajson1.get("IMG_UIDS").toString());
										//==============================================================
										//	註冊照片
										//==============================================================
										final ArrayList<String> mURLitems=new ArrayList<String>();
										final ArrayList<ItemImage> mPathitems=new ArrayList<ItemImage>();
										ItemImage image;
										String imgstr;
										int currentOffset=0;
										if(!datajson1.get("IMG_UIDS").toString().equals("null")){
											String[] UIDS = datajson1.get("IMG_UIDS").toString().split(",");
											for(int x=0; x< UIDS.length; x++){
												JSONObject I_JsonIMG=new JSONObject();
												try {
													I_JsonIMG.put("seq",datajson1.get("CAR_SEQ").toString());
													I_JsonIMG.put("id",UIDS[x]);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												String mP="I_Json="+I_JsonIMG.toString();
												imgstr = Main.webServerHost+"service/appcall/MBL_CAR_IMG.php?"+mP; 
												mURLitems.add(imgstr);
												if(x < Main.display_img_max){
													image = new ItemImage(i+1, imgstr, imgstr);
													// Spans for the two-column grid. One image takes 2
													// by 2. With two images, each takes one column and
													// keeps ItemImage's default row span. With three or
													// more, the first is two rows tall and the rest one,
													// so "a,b,c" puts a tall a beside b stacked over c.
													if (UIDS.length == 1) {
														image.setColumnSpan(2);
														image.setRowSpan(2);
													} else {
														image.setColumnSpan(1);
														if (UIDS.length > 2){
															image.setRowSpan((x == 0) ? 2 : 1);
														}
													}
													// currentOffset stays 0, so every cell of a post
													// gets the post's index in this reply as its
													// position.
													image.setPosition(currentOffset+i);
													mPathitems.add(image);
												}
											}
										}
										// All three maps are filled before the key is appended.
										// getView looks up the maps by key, so they must be ready
										// before the key is.
										inx_image_url.put(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString(), mURLitems);
										inx_images.put(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString(), mPathitems);
										inx_datas.put(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString(), indata);
										inx_keys.add(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString());
									}
								}
								// The offset moves forward even when the page was empty, so a
								// later next-page request starts after Main.mFDF_ListPage rows.
								mListPage += Main.mFDF_ListPage;
								// The empty-list message shows only when no rows arrived. The
								// network hint is hidden, and setAdapter redraws every row.
								txt_msg.setVisibility((inx_keys.size()==0)?View.VISIBLE:View.INVISIBLE);
								list_view_inx.setVisibility(View.VISIBLE);
								txt_network.setVisibility(View.GONE);
								list_view_inx.setAdapter(adapter);
								if(m_OnRefresh!=null){m_OnRefresh.OnRefresh();}
								//==============================================================
								//	跳到某個SEQ
								//==============================================================
								if(IndexActivity.SEQ.toString().length()==13){
									Intent intent=new Intent(Main.tmpavity, Car_Dtl_Activity.class);
									IndexActivity.SEQ = "";
									startActivityForResult(intent,1111);
								}
							} catch (JSONException e) {
								// On a parse error, the network hint replaces the list only if no
								// rows were read. Rows added before the error stay on screen.
								e.printStackTrace();
								txt_msg.setVisibility(View.INVISIBLE);
								txt_network.setVisibility((inx_keys.size()==0)?View.VISIBLE:View.GONE);	
								list_view_inx.setVisibility((inx_keys.size()==0)?View.INVISIBLE:View.VISIBLE);
								if(m_OnRefresh!=null){m_OnRefresh.OnRefresh();}
								list_view_inx.setAdapter(adapter);
								Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
			// Uses the same visibility rule as the parse error. The collections were already
			// emptied when the request was built, so after a failed reload the list is empty and
			// the retry hint shows.
			m_http_post.setOnFailed(new OnPostFailedListener() {
				@Override
				public void OnFailed(String Message) {
					Main.tmpavity.runOnUiThread(new Runnable() { 
						@Override
						public void run() {
							txt_msg.setVisibility(View.INVISIBLE);
							txt_network.setVisibility((inx_keys.size()==0)?View.VISIBLE:View.GONE);	
							list_view_inx.setVisibility((inx_keys.size()==0)?View.INVISIBLE:View.VISIBLE);
							if(m_OnRefresh!=null){m_OnRefresh.OnRefresh();}
							Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
						}
					});			
				}
			});
		}
	};

	/**
	 * Next page. Keeps the current rows, sends mListPage as the offset with Main.mDF_ListPage
	 * rows, and appends whatever comes back to the current collections.
	 */
	public Runnable CAR_INX_ALL_QRY_DOWN = new Runnable() {	//滑動的資料庫
		public void run() {
			final String m_TYP_M_NO=Main.TYP_M_KEY.get(ed_type_m.getSelectedItemPosition()).get("M_NO").toString();
			final String m_TYP_D_NO=Main.TYP_D_KEY.get(ed_type_m.getSelectedItemPosition()).get(ed_type_d.getSelectedItemPosition()).get("D_NO").toString();
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("SVC_ID", "CAR_INX_ALL_QRY01"));
			JSONObject I_Json=new JSONObject();
			try {
				I_Json.put("sUSR_ID",UserData.getMacAddress().toString());   
				I_Json.put("sMB_SEQ1",UserData.getMB_SEQ().toString());
				I_Json.put("sMB_SEQ2",UserData.getMB_SEQ().toString());
				I_Json.put("sMB_SEQ3",UserData.getMB_SEQ().toString());
				I_Json.put("sMB_SEQ4",UserData.getMB_SEQ().toString());
				I_Json.put("sPOST_TYP1","2");
				I_Json.put("sPOST_TYP2","2");
				I_Json.put("sPOST_TYP3","2");
				I_Json.put("sTYP_M1",m_TYP_M_NO);
				I_Json.put("sTYP_M2",m_TYP_M_NO);
				I_Json.put("sTYP_M3",m_TYP_M_NO);
				I_Json.put("sTYP_D1",m_TYP_D_NO);
				I_Json.put("sTYP_D2",m_TYP_D_NO);
				I_Json.put("sTYP_D3",m_TYP_D_NO);
				I_Json.put("iPage",mListPage);
				I_Json.put("iRowsPerPage",Main.mDF_ListPage);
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
							JSONObject datajson=new JSONObject();
							JSONArray jsonary=new JSONArray();
							try {
								datajson= new JSONObject(data.toString());
								if(!datajson.getString("data").toString().equals("[]")){
									jsonary = new JSONArray(datajson.getString("data").toString());
									for (int i = 0; i < jsonary.length(); i++) {
										JSONObject datajson1=new JSONObject(jsonary.get(i).toString());
										HashMap<String, String> indata=new HashMap<String, String>();
										indata.put("CAR_DT", datajson1.get("CAR_DT").toString());
										indata.put("CAR_NO", datajson1.get("CAR_NO").toString());
										indata.put("CAR_SEQ", datajson1.get("CAR_SEQ").toString());
										indata.put("POST_TYP", datajson1.get("POST_TYP").toString()); 
										indata.put("TIT", datajson1.get("TIT").toString());
										indata.put("TYP_M", datajson1.get("TYP_M").toString());
										indata.put("TYP_D", datajson1.get("TYP_D").toString());
										indata.put("TYP_M_NAM", datajson1.get("TYP_M_NAM").toString());
										indata.put("TYP_D_NAM", datajson1.get("TYP_D_NAM").toString());
										indata.put("LOC", datajson1.get("LOC").toString());
										indata.put("YEAR", datajson1.get("YEAR").toString());
										indata.put("MIL", datajson1.get("MIL").toString());
										indata.put("COL1", datajson1.get("COL1").toString());
										indata.put("COL2", datajson1.get("COL2").toString());
										indata.put("PRICE", datajson1.get("PRICE").toString());
										indata.put("CCT", datajson1.get("CCT").toString());
										indata.put("CRE_MB", datajson1.get("CRE_MB").toString());
										indata.put("CRE_DT", datajson1.get("CRE_DT").toString());	
										indata.put("NAME", datajson1.get("NAME").toString());
										indata.put("ICON_SRC", datajson1.get("ICON_SRC").toString());
										indata.put("SHOW_TAG", datajson1.get("SHOW_TAG").toString());
										indata.put("mLIKE", datajson1.get("mLIKE").toString());
										indata.put("mCUT", datajson1.get("mCUT").toString());
										indata.put("MBSG_NAME", datajson1.get("MBSG_NAME").toString());
										indata.put("MSG_CUT", datajson1.get("MSG_CUT").toString());
										indata.put("IMG_CUT", datajson1.get("IMG_CUT").toString());
										indata.put("IMG_UIDS", datajson1.get("IMG_UIDS").toString());
										//==============================================================
										//	註冊照片
										//==============================================================
										final ArrayList<String> mURLitems=new ArrayList<String>();
										final ArrayList<ItemImage> mPathitems=new ArrayList<ItemImage>();
										ItemImage image;
										String imgstr;
										int currentOffset=0;
										if(!datajson1.get("IMG_UIDS").toString().equals("null")){
											String[] UIDS = datajson1.get("IMG_UIDS").toString().split(",");
											for(int x=0; x< UIDS.length; x++){
												JSONObject I_JsonIMG=new JSONObject();
												try {
													I_JsonIMG.put("seq",datajson1.get("CAR_SEQ").toString());
													I_JsonIMG.put("id",UIDS[x]);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												String mP="I_Json="+I_JsonIMG.toString();
												imgstr = Main.webServerHost+"service/appcall/MBL_CAR_IMG.php?"+mP; 
												mURLitems.add(imgstr);
												if(x < Main.display_img_max){
													image = new ItemImage(i+1, imgstr, imgstr);
													if (UIDS.length == 1) {
														image.setColumnSpan(2);
														image.setRowSpan(2);
													} else {
														image.setColumnSpan(1);
														if (UIDS.length > 2){
															image.setRowSpan((x == 0) ? 2 : 1);
														}
													}
													image.setPosition(currentOffset+i);
													mPathitems.add(image);
												}
											}
										}
										inx_image_url.put(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString(), mURLitems);
										inx_images.put(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString(), mPathitems);
										inx_datas.put(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString(), indata);
										inx_keys.add(datajson1.get("CAR_DT").toString()+","+datajson1.get("CAR_NO").toString());
									}
									//推一個PAGE
									mListPage += Main.mDF_ListPage;
									// notifyDataSetChanged keeps the scroll position, unlike the
									// reload, which resets it with setAdapter.
									adapter.notifyDataSetChanged();
								}
								if(m_OnRefresh!=null){m_OnRefresh.OnRefresh();}
							} catch (JSONException e) {
								e.printStackTrace();
								if(m_OnRefresh!=null){m_OnRefresh.OnRefresh();}
								// Rows parsed before the error were already appended, so the list
								// is told to redraw them.
								adapter.notifyDataSetChanged();
								Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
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
							// mListPage is left unchanged, so scrolling to the end again retries
							// the same offset.
							if(m_OnRefresh!=null){m_OnRefresh.OnRefresh();}
							Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
	};

	/**
	 * Grid adapter over a list of ImageItem bitmaps. Each cell is one ImageView, found once and
	 * kept in a ViewHolder through the view's tag.
	 */
	public class GridAdapter extends BaseAdapter {
		public GridAdapter(Context context, ArrayList<ImageItem> SelectBitmap){
			inflater = LayoutInflater.from(context);
			tempSelectBitmap = SelectBitmap;
		}
		public class ViewHolder {
			public ImageView image;
		}
		@SuppressWarnings("unused")
		public boolean isShape() {
			return shape;
		}
		public void setShape(boolean shape) {
			this.shape = shape;
		}
		private boolean shape;
		/**
		 * Redraws the grid after its list has changed.
		 */
		public void update() {
			@SuppressWarnings("unused")
			Message msg = new Message();
			msg.what = 1;
			this.notifyDataSetChanged();
		}
		private LayoutInflater inflater;
		private ArrayList<ImageItem> tempSelectBitmap=new ArrayList<ImageItem>();
		public int getCount() {return tempSelectBitmap.size();}
		public Object getItem(int arg0) {return null;}
		public long getItemId(int arg0) {return 0;}
		private int selectedPosition = -1;
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		public int getSelectedPosition() {
			return selectedPosition;
		}
		/**
		 * Reuses a recycled cell through its holder. The bounds check means a position past the
		 * list end leaves the cell's previous bitmap in place.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(tempSelectBitmap!=null && tempSelectBitmap.size()> position){
				holder.image.setImageBitmap(tempSelectBitmap.get(position).getBitmap());
			}
			return convertView;
		}		
	}

	/**
	 * Views of the row whose like button was pressed last. The click handler sets them before the
	 * like request is posted, and the reply updates them directly instead of redrawing the list.
	 */
	private static ImageButton m_btn_car=null;	
	private static TextView m_txt_text=null;
	private static TextView m_btn_car_ppl=null;
	/**
	 * Toggles the like on post Main.INX_CAR_SEQ. mLIKE is sent as sDEL_TAG: "0" when adding,
	 * because the row's mLIKE was "null", and "1" when removing. A reply array with one element
	 * gives the new count in CUT. Any other reply sets the count to "0".
	 */
	public Runnable MBL_CAR_LIKE = new Runnable() {
		public void run() {
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			JSONObject I_Json=new JSONObject();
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
							JSONObject datajson=new JSONObject();
							JSONArray jsonary=new JSONArray();
							try {
								datajson= new JSONObject(data.toString());
								if(!datajson.getString("data").toString().equals("[]")){
									jsonary = new JSONArray(datajson.getString("data").toString());
									if(jsonary.length()==1){
										JSONObject datajson1=new JSONObject(jsonary.get(0).toString());
										inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mCUT",datajson1.get("CUT").toString());
									}else{inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mCUT","0");}
								}else{inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mCUT","0");}
								// Storing the user's member sequence marks the row as liked,
								// because getView treats any mLIKE other than "null" as liked by
								// this user. "null" clears the mark.
								if(mLIKE.toString().equals("0")){
									inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mLIKE", UserData.getMB_SEQ().toString());
									m_btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car_down));	
								}else{
									inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("mLIKE", "null");
									m_btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car));
								}
								//=======================================================
								HashMap<String, String> mdata = inx_datas.get(inx_keys.get(mLIKE_INX).toString());
								String mTEXT="標題 : " + mdata.get("TIT").toString();
								mTEXT+=(!mdata.get("TYP_M_NAM").toString().equals("null"))?"\n類別 : "+mdata.get("TYP_M_NAM").toString()+" - "+mdata.get("TYP_D_NAM").toString():"\n類別 : 無";
								//============================================================
								//  M_CAR_PPL
								//============================================================
								String mPPL_CUT=mdata.get("mCUT").toString();
								if(Integer.valueOf(mPPL_CUT.toString()) > 0){
									if(!mdata.get("mLIKE").toString().equals("null")){
										m_btn_car_ppl.setText("你");
									}else{m_btn_car_ppl.setText(mdata.get("MBSG_NAME").toString());}
									if(!mPPL_CUT.toString().equals("1")){						
										m_btn_car_ppl.setText(m_btn_car_ppl.getText() + "  和  其他"+String.valueOf(Integer.valueOf(mPPL_CUT.toString())-1)+"人  都說推！");
									}
								}
								m_btn_car_ppl.setVisibility(mPPL_CUT.equals("0")?View.GONE:View.VISIBLE);
								// Clearing mLIKE lets the like buttons respond again. Their
								// handler ignores presses while it is non-empty, so one like
								// request runs at a time. The catch and failure paths clear it as
								// well.
								mLIKE="";
							} catch (JSONException e) {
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
							mLIKE="";
							//============================================
							if(!Message.toString().equals("")){
								Toast.makeText(Main.tmpavity, Message.toString(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}
	};

	/**
	 * True when the comment dialog opened while that row's thread was expanded. The comment reply
	 * then re-queries the thread instead of redrawing the list.
	 */
	public static boolean isMSOP=false;
	public static AlertDialog dialog_msg=null;
	/**
	 * Comment text the dialog's send button hands to MBL_CAR_MSG.
	 */
	private static String mMSG="";
	/**
	 * Posts comment mMSG on post Main.INX_CAR_SEQ. A single-row reply updates MSG_CUT of row
	 * mLIKE_INX, which the comment button set. When the thread was open, it is reloaded into
	 * mlist_view_inx_msg with the toggle showing the hide label. Otherwise notifyDataSetChanged
	 * redraws the rows, and because getView hides every thread list, all threads end up collapsed.
	 */
	public Runnable MBL_CAR_MSG = new Runnable() {
		public void run() {
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			JSONObject I_Json=new JSONObject();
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
							JSONObject datajson=new JSONObject();
							JSONArray jsonary=new JSONArray();
							try {
								datajson= new JSONObject(data.toString());
								if(!datajson.getString("data").toString().equals("[]")){
									jsonary = new JSONArray(datajson.getString("data").toString());
									if(jsonary.length()==1){
										JSONObject datajson1=new JSONObject(jsonary.get(0).toString());
										inx_datas.get(inx_keys.get(mLIKE_INX).toString()).put("MSG_CUT",datajson1.get("CUT").toString());
									}
								}
								if(isMSOP){
									isMSOP=false;
									//===============================================
									mtxt_msg_event.setText("隱藏留言");
									Handler mHandler = new Handler();
									mHandler.postDelayed(CAR_INX_MSG_QRY, 0);
								}else{
									adapter.notifyDataSetChanged(); 
								}
							} catch (JSONException e) {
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
	 * Adapter position of the row last targeted by the like or comment button. Both reply handlers
	 * map it through inx_keys to that row's data.
	 */
	private static int mLIKE_INX=-1;
	/**
	 * "" while idle. "0" or "1" while a like or unlike request is in flight.
	 */
	private static String mLIKE="";
	/**
	 * View references of one post row, found once per inflated listview_inx layout and reused
	 * through the view's tag.
	 */
	public static  class ViewHolder {
		public CardView view_card;
		public BezelImageView bz_img;	
		public TextView txt_name;
		public TextView txt_crt_time;
		public TextView txt_loc;
		public ImageView mSTag;
		public TextView txt_tit;
		public TextView txt_typ;
		public TextView txt_text;
		public TextView lb_cct;
		public TextView txt_cct;
		public TextView btn_car_ppl;
		public ImageButton btn_car;
		public ImageButton btn_msg;
		public ImageButton btn_share;
		public ImageButton btn_moer;
		public TextView txt_msg_event;
		public NoScrollListView list_view_inx_msg;
		public AsymmetricRecyclerView recyclerView;
	}

	/**
	 * View references of one comment row in a thread list.
	 */
	public static  class ViewHolder_MSG {
		public BezelImageView bz_img;	 
		public TextView txt_name;
		public TextView txt_crt_time;	
		public TextView txt_cct;
	}

	/**
	 * Reads the static collections each time it is called, so replacing them and then calling
	 * setAdapter or notifyDataSetChanged shows the new data. Each row is filled completely on
	 * every bind, and each listener is reattached with the row's position stored in view tags.
	 */
	public class INXAdapter extends BaseAdapter {
		private LayoutInflater myInflater;
		public INXAdapter(Context c) {
			myInflater = LayoutInflater.from(c);    				
		}

		@Override
		public int getCount() {
			return inx_keys.size();
		}

		@Override
		public Object getItem(int position) {
			return inx_keys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {
			//====================================================================================
			final HashMap<String, String> mdata = inx_datas.get(inx_keys.get(position).toString());    				
			ViewHolder holder;
			if (convertView == null) {    					
				convertView = myInflater.inflate(R.layout.listview_inx, null);    					
				holder = new ViewHolder();    	
				holder.view_card =(CardView) convertView.findViewById(R.id.view_card);
				holder.bz_img =(BezelImageView) convertView.findViewById(R.id.bz_img);    				
				holder.txt_name =(TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_crt_time =(TextView) convertView.findViewById(R.id.txt_crt_time);
				holder.txt_loc =(TextView) convertView.findViewById(R.id.txt_loc);

				holder.mSTag =(ImageView) convertView.findViewById(R.id.mSTag);
				holder.txt_tit =(TextView) convertView.findViewById(R.id.txt_tit);
				holder.txt_typ =(TextView) convertView.findViewById(R.id.txt_typ);
				holder.txt_text =(TextView) convertView.findViewById(R.id.txt_text);
				holder.lb_cct =(TextView) convertView.findViewById(R.id.lb_cct);
				holder.txt_cct =(TextView) convertView.findViewById(R.id.txt_cct);
				holder.btn_car_ppl=(TextView) convertView.findViewById(R.id.btn_car_ppl);
				holder.btn_car=(ImageButton) convertView.findViewById(R.id.btn_car);
				holder.btn_msg=(ImageButton) convertView.findViewById(R.id.btn_msg);
				holder.btn_share=(ImageButton) convertView.findViewById(R.id.btn_share);
				holder.btn_moer=(ImageButton) convertView.findViewById(R.id.btn_moer);
				holder.txt_msg_event=(TextView) convertView.findViewById(R.id.txt_msg_event);
				holder.list_view_inx_msg=(NoScrollListView) convertView.findViewById(R.id.list_view_inx_msg);
				holder.recyclerView = (AsymmetricRecyclerView) convertView.findViewById(R.id.recyclerView);
				// The grid setup, including the spacing decoration, runs only when a row view is
				// first inflated. Recycled views therefore never get a second decoration.
				holder.recyclerView.setRequestedColumnCount(2);
				holder.recyclerView.setRequestedHorizontalSpacing(Utils.dpToPx(Main.tmpavity.getApplicationContext(), 2));
				holder.recyclerView.setDebugging(false);
				holder.recyclerView.addItemDecoration(new SpacesItemDecoration(Main.tmpavity.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.recycler_padding)));
				convertView.setTag(holder);
			} else {    					
				holder = (ViewHolder)convertView.getTag();
			}

			if(inx_keys.contains(inx_keys.get(position)) && inx_datas.containsKey(inx_keys.get(position))){ 	
				//==============================================================			
				//	呼叫GRIDVIEW
				//==============================================================
				if(!mdata.get("IMG_CUT").toString().equals("0")){
					holder.recyclerView.setVisibility(View.VISIBLE);
					ArrayList<ItemImage> mimages = inx_images.get(inx_keys.get(position).toString());
					ArrayList<String> mimage_url = inx_image_url.get(inx_keys.get(position).toString());
					ChildAdapter adapter_img = new ChildAdapter(mimages,Main.display_img_max,Integer.valueOf(mdata.get("IMG_CUT").toString()),mimage_url);
					holder.recyclerView.setAdapter(new AsymmetricRecyclerViewAdapter<>(Main.tmpavity.getApplicationContext(), holder.recyclerView, adapter_img));
				}else{
					holder.recyclerView.setVisibility(View.GONE);
				}
				//============================================================
				//   照片
				//============================================================
				if(!mdata.get("ICON_SRC").toString().equals("")){
					ImageLoader.getInstance().displayImage(mdata.get("ICON_SRC").toString(), holder.bz_img);
				}else{
					if("0".equals(mdata.get("SEX"))){
						holder.bz_img.setImageResource(R.drawable.sex_0);
					}else{
						holder.bz_img.setImageResource(R.drawable.sex_1);
					}
				}
				// The position string is stored on the row's views, and the click handlers parse
				// it back into an inx_keys index when clicked. This way a recycled view acts on
				// the row it currently shows.
				String mbtnTag = String.valueOf(position);
				holder.bz_img.setTag(mbtnTag.toString());  
				holder.bz_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final int mSEQ = Integer.valueOf(view.getTag().toString());
						Main.PPL_DT_MB_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CRE_MB").toString();
						Intent intent = new Intent(Main.tmpavity, PPL_DT_Activity.class);
						startActivityForResult(intent,5555);
					}
				}); 
				//============================================================
				//  名字
				//============================================================
				holder.txt_name.setText(mdata.get("NAME").toString());
				//============================================================
				//  SHOW_TAG
				//============================================================
				String mSWTAG=mdata.get("SHOW_TAG").toString();
				if(mSWTAG.toString().equals("0")){
					holder.mSTag.setImageResource(R.drawable.public_icon);
				}else if(mSWTAG.toString().equals("1")){
					holder.mSTag.setImageResource(R.drawable.friend_icon);
				}else if(mSWTAG.toString().equals("2")){
					holder.mSTag.setImageResource(R.drawable.lock_icon);
				}else{
					holder.mSTag.setImageResource(R.drawable.group_icon_inx);
				}
				//============================================================
				holder.txt_crt_time.setText(mdata.get("CRE_DT").toString());
				holder.txt_loc.setText(mdata.get("LOC").toString());
				holder.txt_tit.setText(mdata.get("TIT").toString());
				//============================================================
				//  M_CAR_PPL
				//============================================================
				String mPPL_CUT=mdata.get("mCUT").toString();
				//===============================================================================
				String mText="";
				//類別   	
				mText+=((!mText.equals(""))? "\n":"")+"．車型："+mdata.get("TYP_M_NAM").toString()+" - "+mdata.get("TYP_D_NAM").toString();
				if(mdata.get("POST_TYP").toString().equals("0")){
					if(!mdata.get("YEAR").toString().equals("")){mText+=((!mText.equals(""))? "\n":"")+"．年份："+mdata.get("YEAR").toString();			}
					if(!mdata.get("MIL").toString().equals("")){mText+=((!mText.equals(""))? "\n":"")+"．公里數："+mdata.get("MIL").toString();	}
					if(!mdata.get("COL1").toString().equals("")){mText+=((!mText.equals(""))? "\n":"")+"．外觀顏色："+mdata.get("COL1").toString();	}
					if(!mdata.get("COL2").toString().equals("")){mText+=((!mText.equals(""))? "\n":"")+"．內裝顏色："+mdata.get("COL2").toString();	}
					if(!mdata.get("PRICE").toString().equals("")){mText+=((!mText.equals(""))? "\n":"")+"．預算："+mdata.get("PRICE").toString();		}
					holder.lb_cct.setText("．特別需求：");
				}else if(mdata.get("POST_TYP").toString().equals("1")){
					if(!mdata.get("YEAR").toString().equals("")){mText+=((!mText.equals(""))? "\n":"")+"．年份："+mdata.get("YEAR").toString();				}
					if(!mdata.get("MIL").toString().equals("")){mText+=((!mText.equals(""))? "\n":"")+"．公里數："+mdata.get("MIL").toString();		}
					if(!mdata.get("PRICE").toString().equals("")){mText+=((!mText.equals(""))? "\n":"")+"．售價："+mdata.get("PRICE").toString();		}
					holder.lb_cct.setText("．車況介紹：");
				}else{
					if(!mdata.get("COL1").toString().equals("")){mText+=((!mText.equals(""))? "\n":"")+"．等級："+mdata.get("COL1").toString();}
					holder.lb_cct.setText("．標配內容：");
				}
				holder.txt_text.setText(mText);
				//============================================================
				holder.lb_cct.setVisibility(   !mdata.get("CCT").toString().equals("")  ?   View.VISIBLE:View.GONE  );
				holder.txt_cct.setVisibility(   !mdata.get("CCT").toString().equals("")  ?   View.VISIBLE:View.GONE  );
				holder.txt_cct.setText(mdata.get("CCT").toString());
				//============================================================
				holder.btn_car_ppl.setTag(mbtnTag.toString());  
				// Same like text as the like reply, built from this row's data.
				if(Integer.valueOf(mPPL_CUT.toString()) > 0){
					if(!mdata.get("mLIKE").toString().equals("null")){
						holder.btn_car_ppl.setText("你");
					}else{holder.btn_car_ppl.setText(mdata.get("MBSG_NAME").toString());}
					if(!mPPL_CUT.toString().equals("1")){						
						holder.btn_car_ppl.setText(holder.btn_car_ppl.getText() + "  和  其他"+String.valueOf(Integer.valueOf(mPPL_CUT.toString())-1)+"人  都說推！");
					}
				}
				// Copies the row's identity into Main's shared fields before opening the likers
				// screen, which is started without extras.
				holder.btn_car_ppl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final int mSEQ = Integer.valueOf(view.getTag().toString());
						Main.INX_CAR_DT = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_DT").toString();
						Main.INX_CAR_NO = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_NO").toString();
						Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();
						Main.INX_MB_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CRE_MB").toString();
						Intent intent = new Intent(Main.tmpavity, Car_PPL_Activity.class);
						startActivityForResult(intent,1111);
					}
				});
				holder.btn_car_ppl.setVisibility(mPPL_CUT.equals("0")?View.GONE:View.VISIBLE);
				//============================================================
				if(!mdata.get("mLIKE").toString().equals("null")){
					holder.btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car_down));	
				}else{
					holder.btn_car.setImageDrawable(getResources().getDrawable(R.drawable.btn_car));
				}
				// Tag chain: the like button points to txt_text, which points to btn_car_ppl,
				// which holds the position string. From the pressed button alone, the click can
				// recover the row index and the like text view to update.
				holder.txt_text.setTag(holder.btn_car_ppl);
				holder.btn_car.setTag(holder.txt_text);
				//============================================================
				holder.btn_car.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Accepts a press only while no like request is running. It records the
						// row's views and index in statics, picks "0" or "1" from the row's
						// current mLIKE, and then posts the request that reads them.
						if(mLIKE.equals("")){
							ImageButton bt = (ImageButton) view;     
							bt.startAnimation(scale);
							m_btn_car = (ImageButton) view;
							m_txt_text = (TextView)m_btn_car.getTag();
							m_btn_car_ppl = (TextView)m_txt_text.getTag();
							mLIKE_INX=Integer.valueOf(m_btn_car_ppl.getTag().toString());
							Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_SEQ").toString();
							if(inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("mLIKE").toString().equals("null")){
								mLIKE="0";
								Handler hl_timeout = new Handler();
								hl_timeout.postDelayed(MBL_CAR_LIKE, 0);
							}else{
								mLIKE="1";
								Handler hl_timeout = new Handler();
								hl_timeout.postDelayed(MBL_CAR_LIKE, 0);
							}								
						}
					}
				});
				//============================================================
				holder.btn_share.setTag(mbtnTag.toString());  
				// Shares a link to the post. The title is TIT, the description is CCT, and the URL
				// is webServerHost plus the share page with SEQ. The static ShareDialog.show is
				// called only if ShareDialog.canShow reports that link content can be shown.
				holder.btn_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ImageButton bt = (ImageButton) view;     
						bt.startAnimation(scale);
						final int mSEQ = Integer.valueOf(view.getTag().toString());
						Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();
						String mTIT = inx_datas.get(inx_keys.get(mSEQ).toString()).get("TIT").toString();
						String mCCT = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CCT").toString();
						CallbackManager.Factory.create();
						new ShareDialog(Main.tmpavity);
						ShareLinkContent.Builder shareLinkContentBuilder = new ShareLinkContent.Builder();
						shareLinkContentBuilder.setContentTitle(mTIT.toString());
						shareLinkContentBuilder.setContentDescription(mCCT.toString());
						shareLinkContentBuilder.setContentUrl(Uri.parse(Main.webServerHost+"service/appcall/SHOW_CAR_SHARE.php?SEQ="+Main.INX_CAR_SEQ));
						ShareLinkContent shareLinkContent = shareLinkContentBuilder.build();
						if(ShareDialog.canShow(ShareLinkContent.class)){
							ShareDialog.show(Main.tmpavity, shareLinkContent);
						}
					}
				}); 
				//============================================================
				holder.btn_moer.setTag(mbtnTag.toString());  
				// Sets Main's shared identity of the row, then opens the detail screen with
				// request code 1111.
				holder.btn_moer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ImageButton bt = (ImageButton) view;     
						bt.startAnimation(scale);
						final int mSEQ = Integer.valueOf(view.getTag().toString());
						Main.INX_CAR_DT = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_DT").toString();
						Main.INX_CAR_NO = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_NO").toString();
						Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();
						Main.INX_MB_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CRE_MB").toString();
						Intent intent = new Intent(Main.tmpavity, Car_Dtl_Activity.class);
						startActivityForResult(intent,1111);
					}
				});

				// The thread toggle shows only for a real count: "", "0" and "null" hide it. Every
				// bind collapses the thread list, so expanded threads do not carry over to
				// recycled rows.
				if(mdata.get("MSG_CUT").toString().equals("") || mdata.get("MSG_CUT").toString().equals("0")|| mdata.get("MSG_CUT").toString().equals("null")){
					holder.txt_msg_event.setVisibility(View.GONE);
				}else{
					//觀看更多(還有N個留言)
					holder.txt_msg_event.setText("觀看更多(還有"+mdata.get("MSG_CUT").toString()+"個留言)");
					holder.txt_msg_event.setVisibility(View.VISIBLE);
				}
				holder.list_view_inx_msg.setVisibility(View.GONE);
				//============================================================
				holder.txt_msg_event.setTag(holder.list_view_inx_msg);
				// The toggle is driven by its own label. The hide label collapses the thread and
				// restores the count text from the row data. Any other label switches to the hide
				// label and loads the thread into this row's list, which is first stored in the
				// static that the reply reads.
				holder.txt_msg_event.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mlist_view_inx_msg = (NoScrollListView) view.getTag(); // 取出 Button 上面儲存的資料
						final int mSEQ = Integer.valueOf(mlist_view_inx_msg.getTag().toString());
						//==========================================================
						if(((TextView)view).getText().toString().equals("隱藏留言")){
							final HashMap<String, String> mdata = inx_datas.get(inx_keys.get(mSEQ).toString());
							//==========================================================
							((TextView)view).setText("觀看更多(還有"+mdata.get("MSG_CUT").toString()+"個留言)");
							mlist_view_inx_msg.setVisibility(View.GONE);
						}else{
							isMSOP=false;
							((TextView)view).setText("隱藏留言");
							Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mSEQ).toString()).get("CAR_SEQ").toString();
							Handler mHandler = new Handler();
							mHandler.postDelayed(CAR_INX_MSG_QRY, 0);
						}}
				});
				//============================================================
				holder.list_view_inx_msg.setTag(mbtnTag.toString());
				holder.txt_msg_event.setTag(holder.list_view_inx_msg);
				holder.btn_msg.setTag(holder.txt_msg_event);
				//============================================================
				holder.btn_msg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ImageButton bt = (ImageButton) view;     
						bt.startAnimation(scale);	
						//==========================================================
						mtxt_msg_event = (TextView) view.getTag(); // 取出 Button 上面儲存的資料
						mlist_view_inx_msg = (NoScrollListView) mtxt_msg_event.getTag();
						mLIKE_INX=Integer.valueOf(mlist_view_inx_msg.getTag().toString());
						Main.INX_CAR_DT = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_DT").toString();
						Main.INX_CAR_NO = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_NO").toString();
						Main.INX_CAR_SEQ = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CAR_SEQ").toString();
						Main.INX_MB_SEQ = inx_datas.get(inx_keys.get(mLIKE_INX).toString()).get("CRE_MB").toString();
						//==========================================================
						final View item = LayoutInflater.from(Main.tmpavity).inflate(R.layout.ent_car_msg, null);
						EditText editText = (EditText) item.findViewById(R.id.ed_msg);
						InputFilter[] filterArray = new InputFilter[1];
						filterArray[0] = new InputFilter.LengthFilter(250);      
						editText.setFilters(filterArray); 
						isMSOP=mtxt_msg_event.getText().toString().equals("隱藏留言")?true:false;
						//==========================================================
						Button btn_send = (Button) item.findViewById(R.id.btn_send);
						btn_send.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								EditText editText = (EditText) item.findViewById(R.id.ed_msg);
								if(editText.getText().toString().length()>0){
									mMSG=editText.getText().toString();
									dialog_msg.dismiss();
									Handler mHandler = new Handler();
									mHandler.postDelayed(MBL_CAR_MSG, 0);
								}else{
									dialog_msg.dismiss();
								}
							}
						});
						dialog_msg = new AlertDialog.Builder(Main.tmpavity).setView(item).show();
					}
				});  
			}
			return convertView;
		}
	}

	/**
	 * One comment as read from the thread query: avatar URL, author member sequence, name, text
	 * and time.
	 */
	class Struct {          
		public String ICON_SRC;      
		public String MB_SEQ; 
		public String NAME; 
		public String CCT; 
		public String S_DT; 
		Struct(String mICON_SRC, String mMB_SEQ, String mNAME, String mCCT, String mS_DT) { 
			this.ICON_SRC = mICON_SRC; 
			this.MB_SEQ = mMB_SEQ; 
			this.NAME = mNAME; 
			this.CCT = mCCT; 
			this.S_DT = mS_DT; 
		} 
	}

	/**
	 * Toggle and thread list of the row last acted on. The thread query and the comment reply
	 * write into these views, so they must be set before either request is posted.
	 */
	public static TextView mtxt_msg_event=null;
	public static NoScrollListView mlist_view_inx_msg=null;
	/**
	 * Loads the comment thread of post Main.INX_CAR_SEQ into mlist_view_inx_msg and shows it. A
	 * reply of "[]" leaves a zero-length array, so the list is shown with no rows.
	 */
	public Runnable CAR_INX_MSG_QRY = new Runnable() {
		public void run() {
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("SVC_ID", "CAR_INX_MSG_QRY01"));
			JSONObject I_Json=new JSONObject();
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
							JSONObject datajson=new JSONObject();
							JSONArray jsonary=new JSONArray();
							try {
								Struct[] array={};
								datajson= new JSONObject(data.toString());
								if(!datajson.getString("data").toString().equals("[]")){
									jsonary = new JSONArray(datajson.getString("data").toString());
									array=new Struct[jsonary.length()];
									for (int i = 0; i < jsonary.length(); i++) {
										JSONObject datajson1=new JSONObject(jsonary.get(i).toString());
										array[i]=new Struct(datajson1.get("ICON_SRC").toString(),datajson1.get("MB_SEQ").toString(),datajson1.get("NAME").toString(),datajson1.get("CCT").toString(),datajson1.get("S_DT").toString());	
									}
								}
								MSGAdapter adapter_d = new MSGAdapter(Main.tmpavity,array);
								mlist_view_inx_msg.setAdapter(adapter_d);
								mlist_view_inx_msg.setVisibility(View.VISIBLE);			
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
				public void OnFailed(String Message) {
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
	 * Adapter over a fixed Struct array. Counts and items come straight from the array given to
	 * the two-argument constructor.
	 */
	public class MSGAdapter extends BaseAdapter {
		private LayoutInflater myInflater;
		private Struct[] mStruct;
		public MSGAdapter(Context c) {
			myInflater = LayoutInflater.from(c);     
		} 
		public MSGAdapter(Context context, Struct[] struct) {
			myInflater = LayoutInflater.from(context);
			mStruct = struct; 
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
		/**
		 * Fills one comment row. The avatar is hidden when ICON_SRC is empty. Tapping the avatar
		 * opens that author's profile, using the position stored in the avatar's tag.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {    			
			ViewHolder_MSG holder;
			if (convertView == null) {    					
				convertView = myInflater.inflate(R.layout.listview_inx_msg, null);    					
				holder = new ViewHolder_MSG(); 
				//=============================================================
				holder.bz_img = (BezelImageView) convertView.findViewById(R.id.bz_img);
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_crt_time = (TextView) convertView.findViewById(R.id.txt_crt_time);
				holder.txt_crt_time = (TextView) convertView.findViewById(R.id.txt_crt_time);
				holder.txt_cct = (TextView) convertView.findViewById(R.id.txt_cct);
				convertView.setTag(holder);    					
			} else {    					
				holder = (ViewHolder_MSG)convertView.getTag();
			}
			//============================================================
			//   頭像
			//============================================================
			if(!getItem(position).ICON_SRC.toString().equals("")){
				holder.bz_img.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(getItem(position).ICON_SRC, holder.bz_img);
			}else{
				holder.bz_img.setVisibility(View.GONE);
			}
			holder.bz_img.setTag(position);  
			holder.bz_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final int mSEQ = Integer.valueOf(view.getTag().toString());
					Main.PPL_DT_MB_SEQ = getItem(mSEQ).MB_SEQ;
					Intent intent = new Intent(Main.tmpavity, PPL_DT_Activity.class);
					startActivityForResult(intent,5555);
				}
			});  
			//============================================================
			//   名字
			//============================================================
			holder.txt_name.setText(getItem(position).NAME);
			holder.txt_cct.setText(getItem(position).CCT);
			//============================================================
			///時間
			holder.txt_crt_time.setText(getItem(position).S_DT);
			return convertView;
		}
	}
}
