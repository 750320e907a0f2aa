/*
 * Shows a friend list loaded from the app server and lets the user act on each entry, or upload
 * their Facebook friends. onCreateView binds views into static fields and posts
 * MBL_PF_FRIENDS_QRY. That runnable refills the shared fd_keys/fd_datas pair that FdAdapter
 * renders. Row buttons copy the chosen friend's identifiers into the static mAD_ fields, then post
 * the AGR, NO or DEL runnable, which dismisses LoadDialog and reruns the query on success. The add
 * button chains FB_GET_FRIENDS into MBL_PF_FRIENDS_UPD, and every path that reaches
 * MBL_PF_FRIENDS_UPD ends by opening Friends_Tsk_Activity.
 */
package com.pellafen.nicecar.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.nicecar.FriendsActivity;
import com.pellafen.nicecar.Friends_Tsk_Activity;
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
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_Friends extends Fragment{

	/**
	 * Bundle key under which newInstance stores the page position.
	 */
	private static final String KEY_POSITION = "position";
	/**
	 * Static, so one listener is shared by every instance; the query's success, parse-error and
	 * failure paths each call it once they finish.
	 */
	private static OnDataRefreshListener m_OnRefresh=null;

	private  CardView btn_add;

	/**
	 * Shown only when a query parsed successfully but produced zero rows.
	 */
	private static TextView txt_msg;
	/**
	 * Shown when a query fails while the list is empty; tapping it retries the query.
	 */
	private static TextView txt_network;

    public static ScrollView NestScrollView;
	public static NoScrollListView list_view_friends;
	/**
	 * Static so the static runnables can reattach it; onCreateView replaces it with a new instance
	 * each time.
	 */
	private static FdAdapter adapter;

	/**
	 * One dialog shared by every action; whichever callback finishes last dismisses the most
	 * recently created one.
	 */
	private static AlertDialog LoadDialog=null;

	/**
	 * Row order for the adapter, holding one PF_USR_ID per row; a duplicate id from the server
	 * appends a second row.
	 */
	private static List<String> fd_keys = new ArrayList<String>();
	/**
	 * Per-friend fields keyed by PF_USR_ID; a duplicate id overwrites the earlier map, so
	 * duplicate rows show the latest data.
	 */
	private static HashMap<String,HashMap<String,String>> fd_datas = new HashMap<String,HashMap<String,String>>();

	/**
	 * Registers the single listener notified after each query; a later call replaces the earlier
	 * listener.
	 */
	public static void setOnRefresh(OnDataRefreshListener listener)
	{
		m_OnRefresh=listener;
	}

	/**
	 * Creates the fragment with its position saved in the arguments bundle under KEY_POSITION.
	 */
	public static frag_Friends newInstance(int position) {
		frag_Friends f = new frag_Friends();
		Bundle b = new Bundle();
		b.putInt(KEY_POSITION, position);
		f.setArguments(b);
		return f;
	}

	/**
	 * Turns the zero-based position into a one-based label, e.g. 0 becomes "position at 1".
	 */
	public static String getTitle(int position) {
		return String.format("position at %d", (position + 1));

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View result = inflater.inflate(R.layout.frag_friends, null);

        // Publishes the layout root and the current Facebook token through Main; FB_GET_FRIENDS
        // later reads Main.accessToken.
        Main.view = (RelativeLayout) result.findViewById(R.id.mRelativeLayout);

        Main.accessToken = AccessToken.getCurrentAccessToken();

		txt_msg=(TextView) result.findViewById(R.id.txt_msg);
		txt_msg.setVisibility(View.INVISIBLE);

		txt_network=(TextView) result.findViewById(R.id.txt_network);
		txt_network.setVisibility(View.INVISIBLE);
		// Retry path: hides the label and marks the activity as refreshing, then reruns the query
		// after 500 ms.
		txt_network.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				txt_network.setVisibility(View.INVISIBLE);
				Main.tmpavity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FriendsActivity.onRefreshingStateChanged(true);
					}
				});
				Handler hl_timeout = new Handler();
				hl_timeout.postDelayed(MBL_PF_FRIENDS_QRY, 500);
			}
		});

        NestScrollView = (ScrollView) result.findViewById(R.id.NestScrollView);

        list_view_friends = (NoScrollListView) result.findViewById(R.id.list_view_friends);

		// Starts the list empty; the query posted at the end of this method fills it.
		adapter = new FdAdapter(Main.tmpavity);
        fd_keys = new ArrayList<String>();
        fd_datas = new HashMap<String,HashMap<String,String>>();
		list_view_friends.setAdapter(adapter);

		btn_add=(CardView) result.findViewById(R.id.btn_add);
		// Gets LoadDialog from UIUtils before starting the Facebook lookup, because every later
		// step of that chain dismisses it.
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);
				LoadDialog.setCancelable(false);
				Handler mHandler = new Handler();
				mHandler.postDelayed(FB_GET_FRIENDS, 0);
			}
		});
		// Configures the shared image loader with memory and disk caching; getView relies on it
		// for row icons.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Main.tmpavity)
				.defaultDisplayImageOptions(defaultOptions)
				.build();
		ImageLoader.getInstance().init(config);

		// Clears the activity's refreshing state, then queues the first query on the UI thread's
		// handler.
		Main.tmpavity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FriendsActivity.onRefreshingStateChanged(false);
			}
		});
		Handler hl_timeout = new Handler();
		hl_timeout.postDelayed(MBL_PF_FRIENDS_QRY, 0);
		return result;
    }

	/**
	 * Builds every row from fd_keys and fd_datas. Each row's buttons store the row index as a tag
	 * and read it back on click.
	 */
	public class FdAdapter extends BaseAdapter {

		private LayoutInflater myInflater;

		public FdAdapter(Context c) {
			myInflater = LayoutInflater.from(c);
		}
		@Override
		public int getCount() {
			// Row count follows fd_keys, so duplicate ids count twice.
			return fd_keys.size();
		}
		@Override
		public Object getItem(int position) {
			return fd_keys.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a fresh row on every call rather than reusing convertView.
            View v = myInflater.inflate(R.layout.listview_fridens, null);

            // Renders a row only when its key has a data map; otherwise the empty inflated layout
            // is returned.
            if(fd_keys.contains(fd_keys.get(position)) && fd_datas.containsKey(fd_keys.get(position))) {
                BezelImageView bz_img = (BezelImageView) v.findViewById(R.id.bz_img);
                // An empty ICON_SRC falls back to a gender drawable: SEX "0" gives sex_0, any
                // other value gives sex_1.
                if(!fd_datas.get(fd_keys.get(position).toString()).get("ICON_SRC").toString().equals("")) {
                    ImageLoader.getInstance().displayImage(fd_datas.get(fd_keys.get(position).toString()).get("ICON_SRC").toString(),bz_img);
                }
                else{
                    if(fd_datas.get(fd_keys.get(position).toString()).get("SEX").toString().equals("0")){
                        bz_img.setImageResource(R.drawable.sex_0);
                    }
                    else{
                        bz_img.setImageResource(R.drawable.sex_1);
                    }
                }
                TextView mTextView = (TextView) v.findViewById(R.id.txt_name);

                mTextView.setText(fd_datas.get(fd_keys.get(position).toString()).get("PF_USR_NAME").toString());
                // DEL_TAG decides the row's actions. "1" shows plain black text and hides the
                // button bar. "4" shows a red rejected label with only a delete button. Any other
                // value offers accept and reject.
                if( fd_datas.get(fd_keys.get(position).toString()).get("DEL_TAG").toString().equals("1")) {
                    mTextView.setTextColor(Color.BLACK);
                    LinearLayout ll_btn = (LinearLayout) v.findViewById(R.id.layout_btn);
                    ll_btn.setVisibility(View.GONE);
                }
                else if(fd_datas.get(fd_keys.get(position).toString()).get("DEL_TAG").toString().equals("4")){
                    mTextView.setText(fd_datas.get(fd_keys.get(position).toString()).get("PF_USR_NAME").toString()+"(拒絕)");
                    mTextView.setTextColor(Color.RED);
                    CardView btn_add=(CardView) v.findViewById(R.id.btn_add);
                    btn_add.setVisibility(View.INVISIBLE);

                    CardView btn_del=(CardView) v.findViewById(R.id.btn_del);
                    // The index is resolved against fd_keys when the button is clicked. It relies
                    // on the list not having been reloaded since the row was drawn.
                    btn_del.setTag(String.valueOf(position));
                    btn_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);
                            LoadDialog.setCancelable(false);

                            // The mAD_ fields must be written before the runnable is posted, since
                            // the runnable reads whatever values were last stored.
                            int position=Integer.valueOf(view.getTag().toString());
                            mAD_MB_SEQ=fd_datas.get(fd_keys.get(position).toString()).get("MB_SEQ").toString();
                            mAD_PF_TYP =fd_datas.get(fd_keys.get(position).toString()).get("PF_TYP").toString();
                            mAD_PF_USR_ID=fd_keys.get(position).toString();
                            Handler hl_timeout = new Handler();
                            hl_timeout.postDelayed(MBL_PF_FRIENDS_DEL, 0);
                        }
                    });
                }
                else{
                    mTextView.setText(fd_datas.get(fd_keys.get(position).toString()).get("PF_USR_NAME").toString());
                    CardView btn_add=(CardView) v.findViewById(R.id.btn_add);
                    btn_add.setTag(String.valueOf(position));
                    btn_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);
                            LoadDialog.setCancelable(false);

                            int position=Integer.valueOf(view.getTag().toString());
                            mAD_MB_SEQ=fd_datas.get(fd_keys.get(position).toString()).get("MB_SEQ").toString();
                            mAD_PF_TYP =fd_datas.get(fd_keys.get(position).toString()).get("PF_TYP").toString();
                            mAD_PF_USR_ID=fd_keys.get(position).toString();
                            Handler hl_timeout = new Handler();
                            hl_timeout.postDelayed(MBL_PF_FRIENDS_AGR, 0);
                        }
                    });
                    CardView btn_del=(CardView) v.findViewById(R.id.btn_del);
                    TextView txt_del=(TextView) v.findViewById(R.id.txt_del);
                    btn_del.setTag(String.valueOf(position));
                    // In this branch the delete button is relabelled as reject and sends
                    // MBL_PF_FRIENDS_NO instead of DEL.
                    txt_del.setText("拒絕");
                    btn_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            LoadDialog = UIUtils.getProgressDialog(Main.tmpavity);
                            LoadDialog.setCancelable(false);

                            int position=Integer.valueOf(view.getTag().toString());
                            mAD_MB_SEQ=fd_datas.get(fd_keys.get(position).toString()).get("MB_SEQ").toString();
                            mAD_PF_TYP =fd_datas.get(fd_keys.get(position).toString()).get("PF_TYP").toString();
                            mAD_PF_USR_ID=fd_keys.get(position).toString();
                            Handler hl_timeout = new Handler();
                            hl_timeout.postDelayed(MBL_PF_FRIENDS_NO, 0);
                        }
                    });
                }
            }
            return v;
		}

	}

	/**
	 * Reloads the whole list. It clears both collections, reattaches the adapter so the view
	 * empties, then posts the current user's id and MB_SEQ to the SQL service. Results are handled
	 * by the listeners attached after Init.
	 */
	public static Runnable MBL_PF_FRIENDS_QRY = new Runnable()
    {
        public void run()
        {
			fd_keys = new ArrayList<String>();
			fd_datas = new HashMap<String,HashMap<String,String>>();
			list_view_friends.setAdapter(adapter);

			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("SVC_ID", "MBL_PF_FRIENDS_QRY01"));

			JSONObject I_Json = new JSONObject();
			try {
				I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
				I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

			aes_http_post m_http_post = new aes_http_post();
			// Every service call in this class except MBL_PF_FRIENDS_AGR goes to this endpoint,
			// with SVC_ID choosing the operation.
			m_http_post.Init("service/appcall/WS_SQL_AES.php",param);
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
								// A "data" value of "[]" skips parsing, leaving zero rows. For
								// example, three entries give three keys and a hidden txt_msg.
								if(!datajson.getString("data").toString().equals("[]")){

									jsonary = new JSONArray(datajson.getString("data").toString());
									for(int i = 0; i < jsonary.length(); i++) {

										datajson = new JSONObject(jsonary.get(i).toString());

										HashMap<String, String> indata = new HashMap<String, String>();
										indata.put("MB_SEQ", datajson.get("MB_SEQ").toString());
										indata.put("PF_TYP", datajson.get("PF_TYP").toString());
										indata.put("PF_USR_NAME", datajson.get("PF_USR_NAME").toString());
										indata.put("SEX", datajson.get("SEX").toString());
										indata.put("ICON_SRC", datajson.get("ICON_SRC").toString());
										indata.put("DEL_TAG", datajson.get("DEL_TAG").toString());

										// Each entry must carry all seven fields. A missing one
										// throws JSONException and drops into the error branch,
										// keeping the rows added so far.
										fd_datas.put(datajson.get("PF_USR_ID").toString(), indata);
										fd_keys.add(datajson.get("PF_USR_ID").toString());
									}

								}
								// Success path: the message shows only for an empty result.
								// Reattaching the adapter redraws the rows.
								txt_msg.setVisibility(fd_keys.size()==0? View.VISIBLE:View.INVISIBLE);
								txt_network.setVisibility(View.INVISIBLE);

								list_view_friends.setAdapter(adapter);
								if(m_OnRefresh!=null)
									m_OnRefresh.OnRefresh();
							} catch (JSONException e) {
								e.printStackTrace();

								// Parse error is treated like a network failure. The retry label
								// appears only if no rows were parsed before the error.
								txt_msg.setVisibility(View.INVISIBLE);
								txt_network.setVisibility(fd_keys.size()==0? View.VISIBLE:View.INVISIBLE);
								if(m_OnRefresh!=null)
									m_OnRefresh.OnRefresh();
								list_view_friends.setAdapter(adapter);
								Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});

			//失敗事件
			m_http_post.setOnFailed(new OnPostFailedListener() {
				// Transport failure leaves the current rows as they are. The retry label appears
				// only when there are none.
				@Override
				public void OnFailed(String Message) {
					Main.tmpavity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							txt_msg.setVisibility(View.INVISIBLE);
							txt_network.setVisibility(fd_keys.size()==0? View.VISIBLE:View.INVISIBLE);
							if(m_OnRefresh!=null)
								m_OnRefresh.OnRefresh();
							Toast.makeText(Main.tmpavity, "網路異常,讀取失敗!!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
        }
    };

	/**
	 * Identifiers of the friend whose row button was last clicked, read by the NO, AGR and DEL
	 * runnables.
	 */
	private static String mAD_MB_SEQ = "";
	private static String mAD_PF_TYP = "";
	private static String mAD_PF_USR_ID = "";

	/**
	 * Rejects the selected friend. It sends ids for both sides, and on success dismisses the
	 * dialog and reloads the list.
	 */
	public static Runnable MBL_PF_FRIENDS_NO = new Runnable()
	{
		public void run()
		{
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("SVC_ID", "MBL_PF_FRIENDS_NO01"));

			JSONObject I_Json = new JSONObject();
			try {
				I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
				// Pairs the friend's PF_TYP and MB_SEQ with the current user's PF_USR_ID, then the
				// current user's MB_SEQ with the friend's PF_USR_ID in the "2" fields.
				I_Json.put("sPF_TYP", mAD_PF_TYP.toString());
				I_Json.put("sMB_SEQ", mAD_MB_SEQ.toString());
				I_Json.put("sPF_USR_ID", UserData.getPF_USR_ID().toString());
				I_Json.put("sMB_SEQ2", UserData.getMB_SEQ().toString());
				I_Json.put("sPF_USR_ID2", mAD_PF_USR_ID.toString());

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

			aes_http_post m_http_post = new aes_http_post();
			m_http_post.Init("service/appcall/WS_SQL_AES.php",param);
			m_http_post.setOnSuccess(new OnPostSuccessListener() {
				@Override
				public void OnSuccess(String data) {
					Main.tmpavity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadDialog.dismiss();
							Handler hl_timeout = new Handler();
							hl_timeout.postDelayed(MBL_PF_FRIENDS_QRY, 0);
						}
					});
				}
			});

			//失敗事件
			m_http_post.setOnFailed(new OnPostFailedListener() {
				@Override
				public void OnFailed(String Message) {
					Main.tmpavity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadDialog.dismiss();
							// On failure the dialog closes and a toast is shown, but the list is
							// not reloaded.
							Toast.makeText(Main.tmpavity, "網路異常,操作失敗!!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
	};

	/**
	 * Accepts the selected friend with the same payload as MBL_PF_FRIENDS_NO. It posts to its own
	 * script and adds no SVC_ID.
	 */
	public static Runnable MBL_PF_FRIENDS_AGR = new Runnable()
	{
		public void run()
		{
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

			JSONObject I_Json = new JSONObject();
			try {
				I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
				I_Json.put("sPF_TYP", mAD_PF_TYP.toString());
				I_Json.put("sMB_SEQ", mAD_MB_SEQ.toString());
				I_Json.put("sPF_USR_ID", UserData.getPF_USR_ID().toString());
				I_Json.put("sMB_SEQ2", UserData.getMB_SEQ().toString());
				I_Json.put("sPF_USR_ID2", mAD_PF_USR_ID.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

			aes_http_post m_http_post = new aes_http_post();
			m_http_post.Init("service/appcall/MBL_CAR_FD_AGR.php",param);
			m_http_post.setOnSuccess(new OnPostSuccessListener() {
				@Override
				public void OnSuccess(String data) {
					Main.tmpavity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadDialog.dismiss();
							Handler hl_timeout = new Handler();
							hl_timeout.postDelayed(MBL_PF_FRIENDS_QRY, 0);
						}
					});
				}
			});

			//失敗事件
			m_http_post.setOnFailed(new OnPostFailedListener() {
				@Override
				public void OnFailed(String Message) {
					Main.tmpavity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadDialog.dismiss();
							Toast.makeText(Main.tmpavity, "網路異常,操作失敗!!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
	};

	/**
	 * Deletes the selected friend using the current user's MB_SEQ and the friend's PF_USR_ID, then
	 * reloads the list on success.
	 */
	public static Runnable MBL_PF_FRIENDS_DEL = new Runnable()
	{
		public void run()
		{
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("SVC_ID", "MBL_PF_FRIENDS_DEL01"));

			JSONObject I_Json = new JSONObject();
			try {
				I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
				I_Json.put("sPF_TYP", mAD_PF_TYP.toString());
				I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
				I_Json.put("sPF_USR_ID", mAD_PF_USR_ID.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

			aes_http_post m_http_post = new aes_http_post();
			m_http_post.Init("service/appcall/WS_SQL_AES.php",param);
			m_http_post.setOnSuccess(new OnPostSuccessListener() {
				@Override
				public void OnSuccess(String data) {
					Main.tmpavity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadDialog.dismiss();
							Handler hl_timeout = new Handler();
							hl_timeout.postDelayed(MBL_PF_FRIENDS_QRY, 0);
						}
					});
				}
			});

			//失敗事件
			m_http_post.setOnFailed(new OnPostFailedListener() {
				@Override
				public void OnFailed(String Message) {
					Main.tmpavity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadDialog.dismiss();
							Toast.makeText(Main.tmpavity, "網路異常,操作失敗!!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
	};

	/**
	 * Instance field because it calls startActivity on the fragment. It asks the Graph API for
	 * /me/friends with Main.accessToken and routes the answer.
	 */
	private Runnable FB_GET_FRIENDS = new Runnable()
    {
        public void run()
        {
			GraphRequest request = new GraphRequest(Main.accessToken, "/me/friends", null, HttpMethod.GET, new GraphRequest.Callback() {
				public void onCompleted(GraphResponse response) {

					// Stored statically so MBL_PF_FRIENDS_UPD can read it. It is null when the
					// response carries no JSON body.
					FB_GET_FRIENDS_JSON = response.getJSONObject();

					Main.tmpavity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null response still goes to the upload, which then sends an empty
							// friend array.
							if (FB_GET_FRIENDS_JSON == null) {
								Handler mHandler = new Handler();
								mHandler.postDelayed(MBL_PF_FRIENDS_UPD, 0);
							} else {
								try {
									// An empty friend list, or a body without "data", skips the
									// upload and opens Friends_Tsk_Activity directly.
									if(FB_GET_FRIENDS_JSON.getString("data").toString().equals("[]")){
										LoadDialog.dismiss();
										startActivity(new Intent(Main.tmpavity, Friends_Tsk_Activity.class));
									}
									else {
										Handler mHandler = new Handler();
										mHandler.postDelayed(MBL_PF_FRIENDS_UPD, 0);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									LoadDialog.dismiss();
									startActivity(new Intent(Main.tmpavity, Friends_Tsk_Activity.class));
								}
							}
						}
					});
				}
			});
			Bundle parameters = new Bundle();
			parameters.putString("fields", "id,name");
			request.executeAsync();

        }
    };

	/**
	 * Last Graph response for /me/friends, written by FB_GET_FRIENDS before MBL_PF_FRIENDS_UPD
	 * runs.
	 */
	private static JSONObject FB_GET_FRIENDS_JSON=null;

	/**
	 * Uploads the Facebook friends as id/name pairs together with the user's id, MB_SEQ and
	 * platform, then opens Friends_Tsk_Activity.
	 */
	private Runnable MBL_PF_FRIENDS_UPD = new Runnable()
    {
        public void run()
        {
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("SVC_ID", "MBL_PF_FRIENDS_UPD01"));

			JSONObject I_Json = new JSONObject();
			try {

				JSONArray m_I_Json_ary = new JSONArray();
				// Maps each Graph entry's id and name to sPF_USR_ID and sPF_USR_NAME. Two friends
				// give a two-element $data array.
				if(FB_GET_FRIENDS_JSON!=null) {
					JSONArray fb_I_Json_ary = new JSONArray();
					fb_I_Json_ary = FB_GET_FRIENDS_JSON.getJSONArray("data");

					for (int i = 0; i < fb_I_Json_ary.length(); i++) {
						JSONObject fb_I_Json = new JSONObject(fb_I_Json_ary.get(i).toString());

						JSONObject m_I_Json = new JSONObject();
						m_I_Json.put("sPF_USR_ID", fb_I_Json.get("id").toString());
						m_I_Json.put("sPF_USR_NAME", fb_I_Json.get("name").toString());

						m_I_Json_ary.put(m_I_Json);
					}
				}
				I_Json.put("$data", m_I_Json_ary);
				I_Json.put("sUSR_ID", UserData.getMacAddress().toString());
				I_Json.put("sMB_SEQ", UserData.getMB_SEQ().toString());
				I_Json.put("sPF_TYP", UserData.getPlatform().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
				LoadDialog.dismiss();

				// A JSON error here closes the dialog and opens Friends_Tsk_Activity before the
				// request below is built.
				startActivity(new Intent(Main.tmpavity, Friends_Tsk_Activity.class));
			}
			param.add(new BasicNameValuePair("I_Json", I_Json.toString()));

			aes_http_post m_http_post = new aes_http_post();
			m_http_post.Init("service/appcall/WS_SQL_AES.php",param);
			m_http_post.setOnSuccess(new OnPostSuccessListener() {
				@Override
				public void OnSuccess(String data) {
					Main.tmpavity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Success and failure end the same way: the dialog closes and
							// Friends_Tsk_Activity opens.
							LoadDialog.dismiss();
							startActivity(new Intent(Main.tmpavity, Friends_Tsk_Activity.class));
						}
					});
				}
			});

			//失敗事件
			m_http_post.setOnFailed(new OnPostFailedListener() {
				@Override
				public void OnFailed(String Message) {
					Main.tmpavity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadDialog.dismiss();
							startActivity(new Intent(Main.tmpavity, Friends_Tsk_Activity.class));
						}
					});
				}
			});
        }
    };

}
