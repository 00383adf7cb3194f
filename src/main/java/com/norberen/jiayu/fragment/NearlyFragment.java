/*
 * Shows a paged list of nearby posts, fetched by POST from one server endpoint 15 at a time, using
 * the latitude and longitude saved in the "userMessage" preferences. collect() asks for the page
 * held in pagerCount; listener hands the JSON to fillData, which replaces the list for page 1 or
 * appends to it, then refreshes the adapter and count. Scrolling to a stop on the footer posts
 * message 0 to mHandler, which bumps pagerCount and calls collect() again. Pull-to-refresh resets
 * to page 1 through its own listeners. A failed load steps pagerCount back, and an empty later
 * page clears moreTag so no more loads start until a refresh.
 */
package com.norberen.jiayu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.NearListInfo;
import com.norberen.jiayu.activity.data_model.PicsList;
import com.norberen.jiayu.activity.find.NewMessageDetailActivity;
import com.norberen.jiayu.activity.order.InflateImageTableLayout;
import com.norberen.jiayu.activity.order.OnGetPicIdListenner;
import com.norberen.jiayu.activity.question_and_answer.PersonalHomePagerActivity;
import com.norberen.jiayuclient.ui.activity.ImagePreviewActivity;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近
 */
@SuppressLint("ValidFragment")
public class NearlyFragment extends Fragment implements AbsListView.OnScrollListener {
	ListView listView;
	/**
	 * Backs the adapter; a page-1 response replaces it, later pages are appended to it.
	 */
	List<NearListInfo> nearinfo = new ArrayList<NearListInfo>();
	List<NearListInfo> moreNearinfo = new ArrayList<NearListInfo>();
	List<PicsList> picsLists = new ArrayList<PicsList>();
	nearAdapter adapter;
	private View moreView;
	Context context;
	MyApplication application;
	String sysid;
	double lo, la;
	/**
	 * Row count after the last fill; onScrollStateChanged compares it with lastItem to tell when
	 * the footer is the last visible item.
	 */
	private int count;;
	ProgressDialog pd;
	RefreshableView refreshableView;
	/**
	 * Position of the row getView bound most recently; row click listeners copy it at bind time.
	 */
	int currant = 0;
	SharedPreferences sp;
	List<String> gridimg = new ArrayList<String>();
	/**
	 * Index of the last visible list position, footer included, updated by onScroll.
	 */
	private int lastItem;
	/**
	 * Page number that collect() sends; while it is 1, fillData replaces the list instead of
	 * appending.
	 */
	private int pagerCount = 1;
	private int picid = 0;
	String img, imghs;
	/**
	 * Allows load-more; cleared when a later page comes back as "[]", set again after a refresh.
	 */
	boolean moreTag = true;

	public NearlyFragment() {
	}

	/**
	 * All three values set here are replaced in onCreateView, which takes the context from
	 * getActivity() and the coordinates from preferences.
	 */
	public NearlyFragment(Context context, double lo, double la) {
		this.context = context;
		this.lo = lo;
		this.la = la;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		sp = context.getSharedPreferences("userMessage", Context.MODE_PRIVATE);

		// Coordinates are stored as strings; a missing key gives "0", so 0.0, and a non-numeric
		// value makes parseDouble throw.
		lo = Double.parseDouble((sp.getString("lo", "0")));
		la = Double.parseDouble((sp.getString("la", "0")));
		LayoutInflater layoutInflater = getLayoutInflater(getArguments());
		View view = layoutInflater.inflate(R.layout.nearly_fragment, null);

		refreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);
		listView = (ListView) view.findViewById(R.id.nearly_listview);
		application = (MyApplication) context.getApplicationContext();

		// The hidden footer still takes a list position after the rows, so with 15 rows it sits at
		// position 15, the value onScrollStateChanged matches against count.
		moreView = inflater.inflate(R.layout.my_order_listfootview, null);
		moreView.setVisibility(View.GONE);
		listView.addFooterView(moreView);

		adapter = new nearAdapter();
		listView.setAdapter(adapter);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

			@Override
			public void onRefresh() {

				// Reset so fillData treats the refresh result as page 1 and replaces the list; the
				// next load-more then asks for page 2.
				pagerCount = 1;
				DataRequestVolley dataRequestVolley = new DataRequestVolley(Request.Method.POST,
						"http://203.0.113.10/ycbb/index.php/App/Answer/getNearbyRecent", RefreshListener, refreshErrorListener) {

					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("session_id", application.getMember_session_id());
						params.put("page", "1");
						params.put("num", "15");
						params.put("type", "1");
						params.put("latitude", la + "");
						params.put("longitude", lo + "");

						return params;
					}

				};
				RequestQueueSingleton.getInstance(context).addToRequestQueue(dataRequestVolley);

			}

		}, 0);
		listView.setOnScrollListener(this);
		collect();
		return view;
	}

	Response.Listener<String> RefreshListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {

			// pagerCount is 1 here, so the list is replaced; moreTag is restored so load-more
			// works again after an earlier empty page.
			fillData(response);
			moreTag = true;
			Toast.makeText(context, "刷新完成", Toast.LENGTH_SHORT).show();
			refreshableView.finishRefreshing();
		}
	};

	/**
	 * 设置数据
	 * 
	 * @param response
	 */
	private void fillData(String response) {
		Log.i("log", "response" + response);

		// Pages after the first are added to the end, e.g. 15 rows plus a 15-row page 2 gives 30
		// rows and count 30.
		if (pagerCount < 2) {
			nearinfo = JsonUtil.toObjectList(response, NearListInfo.class);
			if (pd != null) {
				pd.dismiss();
			}
		} else {

			moreNearinfo = JsonUtil.toObjectList(response, NearListInfo.class);
			for (NearListInfo itemListInfo : moreNearinfo) {
				nearinfo.add(itemListInfo);
			}
		}
		count = nearinfo.size();
		adapter.notifyDataSetChanged();
		// Set again on each fill; a position equal to the list size is the footer and is ignored.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (position >= nearinfo.size()) {
					return;
				}
				Intent intent = new Intent(context, NewMessageDetailActivity.class);
				intent.putExtra("id", nearinfo.get(position).getId());

				startActivity(intent);
			}

		});
		moreView.setVisibility(View.GONE);

	}

	public class nearAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return nearinfo.size();
		}

		@Override
		public Object getItem(int position) {

			return nearinfo.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// The two click listeners below copy currant into p and p1 as soon as they are built,
			// so each keeps this row's position even after other rows change currant.
			currant = position;

			if (convertView == null) {
				holder = new ViewHolder();

				LayoutInflater layoutInflater = getLayoutInflater(getArguments());
				convertView = layoutInflater.inflate(R.layout.list_nearly_frag, null);
				holder.imageView = (CircleImageView) convertView.findViewById(R.id.near_person_head);
				holder.tvname = (TextView) convertView.findViewById(R.id.near_person_name);
				holder.tvtime = (TextView) convertView.findViewById(R.id.near_person_time);
				holder.tvdis = (TextView) convertView.findViewById(R.id.near_kilometer);
				holder.tvdetail = (TextView) convertView.findViewById(R.id.near_content);
				holder.tlItem = (TableLayout) convertView.findViewById(R.id.tl_image_table);
				holder.bttalk = (TextView) convertView.findViewById(R.id.near_talk);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageLoader imageLoader = RequestQueueSingleton.getInstance(context).getImageLoader();
			holder.imageView.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			holder.imageView.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			holder.imageView.setImageUrl(nearinfo.get(position).getHeader(), imageLoader);
			sysid = nearinfo.get(position).getSystem_user_id();
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				int p = currant;

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), PersonalHomePagerActivity.class);
					i.putExtra("sUserId", nearinfo.get(p).getSystem_user_id());
					startActivity(i);
				}
			});
			holder.tvdetail.setText(nearinfo.get(position).getContent());
			holder.tvdis.setText(nearinfo.get(position).getDistance() + "km");
			holder.tvname.setText(nearinfo.get(position).getName());
			holder.tvname.setOnClickListener(new View.OnClickListener() {
				int p1 = currant;

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), PersonalHomePagerActivity.class);
					i.putExtra("sUserId", nearinfo.get(p1).getSystem_user_id());
					startActivity(i);
				}
			});

			holder.tvtime.setText(nearinfo.get(position).getAddtime());
			// Each post carries its pictures as a JSON string, parsed again each time the row is
			// bound.
			picsLists = JsonUtil.toObjectList(nearinfo.get(position).getPics(), PicsList.class);

			// A recycled row still holds the previous post's images, so the table is emptied
			// before new ones are added.
			holder.tlItem.removeAllViews();
			if (picsLists.size() > 0) {

				String images = "";
				String imagehs = "";
				img = "";
				imghs = "";
				// Each value gets a leading comma, e.g. pictures a and b give ",a,b", and
				// substring(1) leaves "a,b"; the size check above keeps substring off an empty
				// string.
				for (int p = 0; p < picsLists.size(); p++) {
					String imahs = picsLists.get(p).getHs();
					String image = picsLists.get(p).getHd();
					images = images + "," + image;
					imagehs = imagehs + "," + imahs;
				}
				images = images.substring(1);
				imagehs = imagehs.substring(1);
				img = images;
				imghs = imagehs;

				// The table is filled from the getHs values, while the joined getHd values go to
				// the preview screen.
				String picture[] = imghs.split(",");
				gridimg = Arrays.asList(picture);
				if (gridimg != null) {

					Log.i("log", "count" + holder.tlItem.getChildCount());
					InflateImageTableLayout.getInstance().InflateImage(context,
							holder.tlItem, picture, new OnGetPicIdListenner() {

								// Takes a copy of img at bind time, because img is overwritten
								// when the next row with pictures is bound.
								String imgs = img;

								@Override
								public void getPicId(int picId) {
									// picId is the index of the tapped image; it becomes the
									// preview's start index.
									picid = picId;
									Intent intent = new Intent(context,
											ImagePreviewActivity.class);
									
									Bundle bundle = new Bundle();
									bundle.putSerializable(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(imgs));
									bundle.putInt(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, picid);
									intent.putExtras(bundle);

									context.startActivity(intent);
								}
							});
				}

			}
			holder.bttalk.setText(nearinfo.get(position).getComment_count() + "人评论");
			return convertView;
		}

		public class ViewHolder {
			CircleImageView imageView;
			TextView tvname;
			TextView tvtime;
			TextView tvdis;
			TextView tvdetail;
			TableLayout tlItem;
			TextView bttalk;
		}

	}

	public Response.Listener<String> listener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// Closes the dialog opened by collect() before the response is handled.
			pd.dismiss();
			// An empty first page leaves the list unchanged; an empty later page ends paging and
			// hides the footer.
			if ("[]".equals(response)) {
				if (pagerCount != 1) {
					Toast.makeText(context, "没有数据了", Toast.LENGTH_SHORT).show();
					moreTag = false;
					moreView.setVisibility(View.GONE);
				}
			} else {

				fillData(response);
			}
		}

	};
	public Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			moreView.setVisibility(View.GONE);
			if (pd != null) {
				pd.dismiss();
			}
			// Steps back so the failed page is asked for again, e.g. page 3 fails, pagerCount goes
			// to 2, and the next load-more raises it to 3 again; page 1 is never lowered.
			if (pagerCount > 1) {
				pagerCount--;
			}
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

	Response.ErrorListener refreshErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Stops the pull-to-refresh spinner, then shares the footer, dialog, page and message
			// handling of a normal load error.
			refreshableView.finishRefreshing();
			errorListener.onErrorResponse(error);
		}
	};

	public void collect() {
		String user_id = application.getMember_session_id();
		// With an empty session id, neither a request nor a dialog is made.
		if (!"".equals(user_id)) {
			DataRequestVolley dataRequestVolley = new DataRequestVolley(Request.Method.POST,
					"http://203.0.113.10/ycbb/index.php/App/Answer/getNearbyRecent", listener, errorListener) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("session_id", application.getMember_session_id());
					params.put("page", String.valueOf(pagerCount));
					params.put("num", "15");
					params.put("type", "1");
					params.put("latitude", la + "");
					params.put("longitude", lo + "");

					return params;
				}

			};
			RequestQueueSingleton.getInstance(context).addToRequestQueue(dataRequestVolley);

			// Shown once the request is queued, and cancelable so the user can close it; both the
			// success and error listeners dismiss it.
			pd = new ProgressDialog(context);
			pd = ProgressDialog.show(context, "", "");
			pd.setCancelable(true);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Load-more goes through this handler, so the page is advanced and the request
				// made in one message step.
				pagerCount++;

				collect();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, rows 10 to 15 visible gives 10 + 6 - 1 = 15.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i(((Activity) context).getTitle().toString(), "scrollState=" + scrollState);
		// With 15 rows loaded, count is 15; once the footer at position 15 is visible and
		// scrolling stops (state 0), lastItem is 15, so the footer is shown and the next page
		// requested. isShown() stays true while the footer is visible, which blocks a second
		// request during the load.
		if (((lastItem > 13)) && (!moreView.isShown()) && (moreTag)) {
			if ((lastItem == count) && (scrollState == 0)) {
				moreView.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(0);
			}
		} else {
			// A short list ends here instead, e.g. 8 rows put the footer at position 8, lastItem 8
			// equals count, and only the "no more data" toast is shown.
			if ((lastItem > 4) && (lastItem < 14) && (lastItem == count) && (scrollState == 0)) {
				Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
			}

		}

	}
}
