/*
 * Shows a pull-to-refresh, scroll-to-load list of questions for the category id passed in the
 * "text" argument, fetched 15 at a time from the answer-list endpoint. collect() posts the page
 * held in pagerCount, and its listener hands non-empty results to fillData, which replaces the
 * list for page 1 and merges later pages before refreshing listAdapter. Scrolling the footer into
 * view while idle raises pagerCount through mHandler and loads the next page, while a pull-down
 * refresh requests page 1 with its own listener. Rows open question details, poster profiles or an
 * image preview, and details or profiles need a non-empty member session id, otherwise a login
 * prompt appears. Returning from details with result code 1 reloads the page the opened row came
 * from.
 */
package com.norberen.jiayu.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.PicsList;
import com.norberen.jiayu.activity.data_model.QuestionTypeList;
import com.norberen.jiayu.activity.data_model.QuestionTypeOutList;
import com.norberen.jiayu.activity.question_and_answer.PersonalHomePagerActivity;
import com.norberen.jiayu.activity.question_and_answer.QAndADetailActivity;
import com.norberen.jiayuclient.ui.activity.ImagePreviewActivity;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.merchant.widgts.NoticeDialog;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionInfoFragment extends Fragment implements AbsListView.OnScrollListener{
	QuestionTypeOutList outList = new QuestionTypeOutList();
	QuestionTypeOutList moreOutList = new QuestionTypeOutList();
	List<QuestionTypeList> questionTypeLists = new ArrayList<QuestionTypeList>();
	List<QuestionTypeList> moreQuestionTypeLists = new ArrayList<QuestionTypeList>();
	List<PicsList> picsList = new ArrayList<PicsList>();
	int current =  0;
	/**
	 * 1-based page number that collect() sends; fillData replaces the list while it is below 2 and
	 * merges otherwise, and the error listener steps it back when a footer load fails.
	 */
	private int pagerCount = 1;
	/**
	 * Set by getView to the row being bound, so the avatar and name click listeners can copy it
	 * into their own field when they are created.
	 */
	private int currant = 0;
	/**
	 * 1-based position of the last row opened for details; it starts at 1, which maps back to page
	 * 1.
	 */
	private int k = 1;
	MyApplication application;
	Context context;
	String text;
	/**
	 * Comma-joined full-size image list of the row bound last; each preview listener copies it
	 * when created, so binding later rows does not change what an earlier row's preview shows.
	 */
	String img;
	String[] picture;
	listAdapter myadapter;
	ListView listView;
	ProgressDialog pd;
	private View moreView;
	/**
	 * Adapter index of the last visible row, footer included, as reported by onScroll.
	 */
	private int lastItem;
	RefreshableView refreshableView;
	/**
	 * Number of data rows after the last fillData. The footer sits right after them, so a last
	 * visible index equal to count means the footer is on screen.
	 */
	private int count;
	
	/**
	 * Cleared when a later page comes back empty, which stops further footer loads; a pull-down
	 * refresh sets it again.
	 */
	boolean moreTag = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Without arguments the category id becomes an empty string, and it is sent as "pid" on
		// every request.
		text = null != bundle ? bundle.getString("text") : "";
		context = getActivity();
		// The cast requires the app's Application class to be MyApplication; the member session id
		// read from it gates the detail and profile screens.
		application = (MyApplication) context.getApplicationContext();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1==resultCode) {
			// k is the 1-based position of the last opened row and pages hold 15 rows, so this
			// reloads the page that row came from. For example, position 20 gives k 21, (21-1)/15 = 1,
			// so page 2 is fetched again. Page 1 replaces the whole list; later pages go through
			// the merge in fillData.
			pagerCount = ((k - 1)/15) + 1;
			Log.i("log", "pagerCount"+pagerCount);
			collect();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.question_info_fragment, null);
		refreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);
		listView = (ListView) view.findViewById(R.id.list_question_info);
		moreView = inflater.inflate(R.layout.my_order_listfootview, null);
		moreView.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views. It stays GONE until a next-page load starts.
		listView.addFooterView(moreView);
		myadapter = new listAdapter();
		listView.setAdapter(myadapter);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting the page makes fillData replace the list rather than merge when the
				// refresh result arrives, and later footer loads continue from page 2.
				pagerCount = 1;
				String colurl = "http://203.0.113.10/ycbb/index.php/App/Answer/getAnswerList";
				DataRequestVolley stringRequest = new DataRequestVolley(Request.Method.POST, colurl, RefreshListener, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Closes the refresh header first, then uses the shared error handling.
						refreshableView.finishRefreshing();
						colerrorListener.onErrorResponse(volleyError);
					}
				}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("page", String.valueOf(1));
						map.put("num", "15");
						map.put("pid", text);
						return map;
					}
				};
				RequestQueueSingleton.getInstance(context).addToRequestQueue(stringRequest);
			}
		}, 0);
		listView.setOnScrollListener(this);
		pd = new ProgressDialog(context);
		// The dialog stays up until the first response or error dismisses it; it can be cancelled
		// by the user.
		pd = ProgressDialog.show(context, "", "");
		pd.setCancelable(true);
		collect();
		return view;
	}
	Response.Listener<String> RefreshListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			fillData(response);
			// A refresh re-enables footer loading after an empty later page turned it off.
			moreTag = true;
			Toast.makeText(context, "刷新完成", Toast.LENGTH_SHORT).show();
			refreshableView.finishRefreshing();
		}
	};

	public Response.Listener<String> collistener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			pd.dismiss();
			try {
				JSONObject object = new JSONObject(response);
				String strList = object.getString("list");
				// An empty list on page 1 leaves the current rows as they are; on later pages it
				// ends footer loading.
				if ("[]".equals(strList)) {
					if (pagerCount!=1) {
						Toast.makeText(context, "没有数据了", Toast.LENGTH_SHORT).show();
						moreTag = false;
						moreView.setVisibility(View.GONE);
					}
				}else {
					fillData(response);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void fillData(String response) {
		try {
			JSONObject object = new JSONObject(response);
			String strList = object.getString("list");
			// Page 1, from the first load, a refresh or a reload after details, replaces the whole
			// list.
			if (pagerCount < 2) {
				questionTypeLists = JsonUtil.toObjectList(strList,
						QuestionTypeList.class);
				pd.dismiss();
			} else {
				Log.i("log", "strList" + strList);
				if ("[]".equals(strList)) {
					Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
				} else {
					moreQuestionTypeLists = JsonUtil.toObjectList(strList,
							QuestionTypeList.class);

					// An item already present (by contains, that is equals) is removed and
					// appended again, so reloading a page moves its items to the end without
					// duplicates.
					for (QuestionTypeList itemListInfo : moreQuestionTypeLists) {
						if (questionTypeLists.contains(itemListInfo)) {
							questionTypeLists.remove(itemListInfo);
						}
						questionTypeLists.add(itemListInfo);
					}
				}
			}
			count = questionTypeLists.size();
			myadapter.notifyDataSetChanged();
			// The click listener is set again after each fill; it reads questionTypeLists at click
			// time, so it always sees the current list.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// The footer row sits at position size and is ignored.
					if (position >= questionTypeLists.size()) {
						return;
					}
					if ("".equals(application.getMember_session_id())) {
						newNoticeDia();
					}else {
						k = position + 1;
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								QAndADetailActivity.class);
						intent.putExtra("id",questionTypeLists.get(position).getId());
						// onActivityResult checks only the result code, not this request code.
						startActivityForResult(intent, 0);
					}
				}
			});
			// Hiding the footer lets the scroll handler start the next load, because it skips
			// while the footer is shown.
			moreView.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void newNoticeDia() {
		new NoticeDialog(context, "登录提示", "是否登录", "马上登录", "暂不登录", new NoticeDialog.PositiveClickListener() {

			@Override
			public void onPClick() {
				startActivity(new Intent(context, LoginActivity.class));
			}
		}, new NoticeDialog.NegtiveClickLitener() {

			@Override
			public void onNClick() {

			}
		}).createDialog();
	}


	public Response.ErrorListener colerrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// An error whose message equals this fixed text opens the login screen and skips the
			// toast and footer reset.
			if ("登录过期".equals(volleyError.getMessage())) {
				startActivity(new Intent(context, LoginActivity.class));
			}else {
				// A visible footer with a page above 1 means a next-page load failed. Stepping
				// back lets the next scroll retry the same page; for example a failed page 3
				// leaves pagerCount at 2, and the next footer load raises it to 3 again.
				if (moreView.getVisibility() == View.VISIBLE && pagerCount > 1) {
					pagerCount--;
				}
				moreView.setVisibility(View.GONE);
				pd.dismiss();
				Toast.makeText(context, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void collect() {
		String colurl = "http://203.0.113.10/ycbb/index.php/App/Answer/getAnswerList";
		DataRequestVolley stringRequest = new DataRequestVolley(Request.Method.POST, colurl, collistener, colerrorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The page comes from pagerCount, so callers set it before calling. The fixed size
				// of 15 matches the page math in onActivityResult and the thresholds in
				// onScrollStateChanged.
				map.put("page", String.valueOf(pagerCount));
				map.put("num", "15");
				map.put("pid", text);
				return map;
			}
		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(stringRequest);
	}

	/**
	 * Reads questionTypeLists directly, so each replace or merge must be followed by
	 * notifyDataSetChanged.
	 */
	public class listAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return questionTypeLists.size();
		}

		@Override
		public Object getItem(int position) {
			return questionTypeLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			currant = position;
			ViewHolder holder;
			// New rows inflate the layout once and cache their views in a ViewHolder tag; recycled
			// rows reuse those views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater(getArguments()).inflate(R.layout.list_question_view, null);
				holder.circleImageView = (CircleImageView) convertView.findViewById(R.id.ques_head_img);
				holder.tvdetail = (TextView) convertView.findViewById(R.id.ques_detail);
				holder.tvname = (TextView) convertView.findViewById(R.id.ques_name);
				holder.tvnum = (TextView) convertView.findViewById(R.id.ques_ans);
				holder.tvtime = (TextView) convertView.findViewById(R.id.ques_time);
				holder.tvtype = (TextView) convertView.findViewById(R.id.ques_type);
				holder.img1 = (NetworkImageView) convertView.findViewById(R.id.que_img_one);
				holder.img2 = (NetworkImageView) convertView.findViewById(R.id.que_img_two);
				holder.img3 = (NetworkImageView) convertView.findViewById(R.id.que_img_three);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.ques_img_down);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader imageLoader = RequestQueueSingleton.getInstance(context).getImageLoader();
			holder.circleImageView.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			holder.circleImageView.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			holder.circleImageView.setImageUrl(questionTypeLists.get(position).getHeader(),imageLoader);
			holder.circleImageView.setOnClickListener(new View.OnClickListener() {
				// The listener keeps its own copy of the bound position, so later binds that
				// change currant do not affect it.
				int p = currant;
				@Override
				public void onClick(View v) {
					if ("".equals(application.getMember_session_id())) {
						newNoticeDia();
					}else {
						Intent intent = new Intent(getActivity(),
								PersonalHomePagerActivity.class);
						intent.putExtra("sUserId", questionTypeLists.get(p)
								.getSystem_user_id());
						startActivity(intent);
					}
				}
			});
			holder.tvname.setText(questionTypeLists.get(position).getName());
			holder.tvname.setOnClickListener(new View.OnClickListener() {
				int p1 = currant;
				@Override
				public void onClick(View view) {
					if ("".equals(application.getMember_session_id())) {
						newNoticeDia();
					}else {
						Intent intent = new Intent(getActivity(),
								PersonalHomePagerActivity.class);
						intent.putExtra("sUserId", questionTypeLists.get(p1)
								.getSystem_user_id());
						startActivity(intent);
					}
				}
			});
			holder.tvdetail.setText(questionTypeLists.get(position).getTitle());
			holder.tvnum.setText(questionTypeLists.get(position).getAnswer_num() + "人回答");
			holder.tvtime.setText(questionTypeLists.get(position).getAddtime());
			holder.tvtype.setText("分类：" + questionTypeLists.get(position).getPidname());
			// The pics field is a JSON string parsed on every bind; the shared picsList field is
			// overwritten for each row.
			picsList = JsonUtil.toObjectList(questionTypeLists.get(position).getPics(), PicsList.class);
			if (picsList.size() > 0) {
				holder.layout.setVisibility(View.VISIBLE);
				img = "";
				String imgs = "";
				for (int i = 0; i < picsList.size(); i++) {
					String image = picsList.get(i).getHd();
					// The loop builds a leading comma that substring(1) drops; for example hd
					// values "a" and "b" give ",a,b" and then "a,b".
					imgs += "," + image;
				}
				imgs = imgs.substring(1);
				img = imgs;
				if (picsList.size() < 1) {
					holder.img1.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
					holder.img1.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
					holder.img1.setImageUrl(null, imageLoader);
				}else {
					holder.img1.setClickable(true);
					holder.img2.setClickable(false);
					holder.img3.setClickable(false);
					holder.img1.setVisibility(View.VISIBLE);
					holder.img1.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
					holder.img1.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
					// Thumbnails use the hs URLs, while the preview gets the joined hd list.
					holder.img1.setImageUrl(picsList.get(0).getHs(),imageLoader);
					Log.i("阿萨德健康哦啊谁离开来的", picsList.get(0).getHs());
					holder.img1.setOnClickListener(new View.OnClickListener() {
						String imgs1 = img;
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context, ImagePreviewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(imgs1));
							// The preview opens on the image matching the tapped thumbnail, here
							// the first.
							bundle.putInt(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, 0);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
				// A null URL clears any image left in a recycled row whose new item has fewer than
				// two pictures.
				if (picsList.size() < 2) {
					holder.img2.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
					holder.img2.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
					holder.img2.setImageUrl(null, imageLoader);
				}else {
					holder.img1.setClickable(true);
					holder.img2.setClickable(true);
					holder.img3.setClickable(false);
					holder.img2.setVisibility(View.VISIBLE);
					holder.img2.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
					holder.img2.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
					holder.img2.setImageUrl(picsList.get(1).getHs(),imageLoader);
					holder.img2.setOnClickListener(new View.OnClickListener() {
						String imgs2 = img;
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context, ImagePreviewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(imgs2));
							bundle.putInt(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, 1);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
				if (picsList.size() < 3) {
					holder.img3.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
					holder.img3.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
					holder.img3.setImageUrl(null, imageLoader);
				}else {
					holder.img1.setClickable(true);
					holder.img2.setClickable(true);
					holder.img3.setClickable(true);
					holder.img3.setVisibility(View.VISIBLE);
					holder.img3.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
					holder.img3.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
					holder.img3.setImageUrl(picsList.get(2).getHs(),imageLoader);
					holder.img3.setOnClickListener(new View.OnClickListener() {
						String imgs3 = img;
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context, ImagePreviewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(imgs3));
							bundle.putInt(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, 2);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
			}else {
				// Rows without pictures hide the whole image strip.
				holder.layout.setVisibility(View.GONE);
			}
			return convertView;
		}


		public class ViewHolder {
			CircleImageView circleImageView;
			TextView tvname, tvnum, tvtype, tvtime, tvdetail;
			NetworkImageView img1, img2, img3;
			LinearLayout layout;
		}
	}

	/**
	 * Message 0 is the only one handled. It raises the page and loads it on a later pass of the
	 * main message loop rather than inside the scroll callback.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					pagerCount++;
					collect();
					break;
			}
		}

		;
	};

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {
		// First visible index plus visible count minus one; for example first 5 with 11 visible
		// gives 15.
		lastItem = i + i1-1;
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {
		// The log tag is the activity title, so context must be an Activity here.
		Log.i(((Activity) context).getTitle().toString(), "scrollState="+i);

		//上拉加载更多
		if(lastItem > 13) {
			// A shown footer means a next-page load is already running, so no second request is
			// sent.
			if(!moreView.isShown()) {
				if(moreTag){
					// With one full page of 15 rows the footer is at index 15, so lastItem 15
					// equals count 15 and the next page is requested once scrolling stops.
					if(lastItem == count && i == SCROLL_STATE_IDLE) {
						moreView.setVisibility(View.VISIBLE);
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		}
		else if(lastItem > 4 && lastItem < 14) {
			// A list that ended within the first page, such as 10 rows with the footer at index
			// 10, gets only a toast and no request.
			if(lastItem == count && i == SCROLL_STATE_IDLE) {
				Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
