/*
 * Lists the member's unquoted demands in a paged, pull-to-refresh ListView and opens a detail
 * screen when a row is tapped. collect posts a page request whose body is built from pagerCount,
 * the member session id and the stored coordinates. notlistener and fillData then replace the list
 * for page 1, or append to it for later pages, and refresh the adapter. Scrolling to rest on the
 * footer row shows the footer and sends message 0 to mHandler, which bumps pagerCount and calls
 * collect again. noterrorListener undoes that bump when a page load fails, and moreTag stops
 * further paging once a later page comes back empty.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.ReleasedDemandNotList;
import com.norberen.jiayu.activity.personal_center.UnquoteNeedsDetailActivity;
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

public class NoQuotationFragment extends Fragment implements AbsListView.OnScrollListener {

	/**
	 * Progress dialog shown only while page 1 loads; collect replaces the instance created in
	 * onCreateView.
	 */
	ProgressDialog pd;
	View view;
	double lo;
	double la;
	ListView listnot;
	MyApplication application;
	listNotAdapter notAdapter;
	RefreshableView refreshableView;
	/**
	 * Number of loaded rows after the last fillData; the footer row sits at this index, so
	 * lastItem equal to count means the footer is on screen.
	 */
	private int count;
	/**
	 * One-based page number sent as pagenum; a value of 1 makes the next fillData replace the list
	 * instead of appending to it.
	 */
	private int pagerCount = 1;
	/**
	 * Index of the last visible row, footer included, kept by onScroll and read by
	 * onScrollStateChanged.
	 */
	private int lastItem;
	private View moreView;
	List<ReleasedDemandNotList> demandNotLists = new ArrayList<ReleasedDemandNotList>();
	List<ReleasedDemandNotList> moreDemandNotLists = new ArrayList<ReleasedDemandNotList>();
	/**
	 * Cleared when a later page returns an empty list, which stops onScrollStateChanged from
	 * requesting more; a refresh sets it again.
	 */
	boolean moreTag = true;
	Context context;
	
	/**
	 * Handles the server response of a pull-to-refresh request.
	 */
	Response.Listener<String> RefreshListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Resetting the page to 1 makes fillData rebuild the whole list rather than append,
			// and re-enables paging.
			moreTag = true;
			pagerCount = 1;
			fillData(response);
			Toast.makeText(context, "刷新完成", Toast.LENGTH_SHORT).show();
			refreshableView.finishRefreshing();
		}
	};

	public NoQuotationFragment() {
	}

	/**
	 * The context must be passed here; with the no-arg constructor it stays null and onCreateView
	 * returns a null view.
	 */
	public NoQuotationFragment(Context context, double lo, double la) {
		this.context = context;
		this.lo = lo;
		this.la = la;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (context != null) {
			application = (MyApplication) context.getApplicationContext();
			pd = new ProgressDialog(context);
			view = inflater.inflate(R.layout.pager_lay_donot, null);
			refreshableView=(RefreshableView)view.findViewById(R.id.refreshable_view);
			listnot = (ListView) view
					.findViewById(R.id.list_donot_release);

			moreView = inflater.inflate(R.layout.my_order_listfootview, null);
			moreView.setVisibility(View.GONE);

			// The first page is queued before the adapter exists; Volley delivers responses on the
			// main thread, so notAdapter is set before fillData can run.
			collect();

			// The footer becomes the row after the last item, at index count.
			listnot.addFooterView(moreView);
			listnot.setOnScrollListener(this);
			notAdapter = new listNotAdapter();
			listnot.setAdapter(notAdapter);
			refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
				@Override
				public void onRefresh() {
					String url = "http://203.0.113.10/ycbb/index.php/App/MemberDemand/demand_list";
					DataRequestVolley dataRequestVolley = new DataRequestVolley(
							Request.Method.POST, url, RefreshListener,
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Reuses the page error handling, then closes the pull header
									// in either case.
									noterrorListener.onErrorResponse(error);
									refreshableView.finishRefreshing();
								}
							}) {
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							Map<String, String> map = new HashMap<String, String>();
							map.put("member_session_id", application.getMember_session_id());
							map.put("latitude", la + "");
							map.put("longitude", lo + "");
							// Page size of 15 rows; the 14 thresholds in onScrollStateChanged are
							// the last index of a full page.
							map.put("num", 15 + "");
							map.put("type", 2 + "");
							return map;
						}
					};
					RequestQueueSingleton.getInstance(context).addToRequestQueue(
							dataRequestVolley);
				}
			}, 0);
		}
		return view;
	}

	private void fillData(String response) {
		String list;
		try {
			JSONObject jsonObject = new JSONObject(response);
			list = jsonObject.getString("list");
			// Example: after a refresh or the first load pagerCount is 1, so the list is rebuilt
			// from the response; on page 3 the 15 new rows are appended to the 30 already shown.
			if (pagerCount < 2) {
				demandNotLists = JsonUtil.toObjectList(list,ReleasedDemandNotList.class);
				pd.dismiss();
			} else {
				moreDemandNotLists = JsonUtil.toObjectList(list,ReleasedDemandNotList.class);
				for (ReleasedDemandNotList itemListInfo : moreDemandNotLists) {
					demandNotLists.add(itemListInfo);
				}
			}
			count = demandNotLists.size();
			notAdapter.notifyDataSetChanged();
			// The listener is set again on every fill; the position check skips taps on the footer
			// row, whose index equals the list size.
			listnot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position >= demandNotLists.size()) {
						return;
					}
					Intent intent = new Intent(context,
							UnquoteNeedsDetailActivity.class);
					intent.putExtra("id", demandNotLists.get(position).getId());
					startActivity(intent);
				}

			});
			// Hides the footer once the page is shown, so onScrollStateChanged can request the
			// next one.
			moreView.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void collect() {
		String noturl = "http://203.0.113.10/ycbb/index.php/App/MemberDemand/demand_list";
		DataRequestVolley RequestVolley = new DataRequestVolley(
				Request.Method.POST, noturl, notlistener, noterrorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("member_session_id", application.getMember_session_id());
				// Volley calls getParams when it builds the body, so this sends whatever
				// pagerCount holds at that moment.
				map.put("pagenum", String.valueOf(pagerCount));
				map.put("latitude", la + "");
				map.put("longitude", lo + "");
				map.put("num", 15 + "");
				map.put("type", 2 + "");
				return map;
			}
		};
		// Only the first page shows a blocking dialog; later pages use the footer row as their
		// indicator.
		if (pagerCount < 2) {
			pd = ProgressDialog.show(context, "", "");
			pd.setCancelable(true);
		}
		RequestQueueSingleton.getInstance(context)
				.addToRequestQueue(RequestVolley);
	}

	/**
	 * Handles the server response of a page request.
	 */
	public Response.Listener<String> notlistener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				String strList = jsonObject.getString("list");
				// An empty list on a later page means paging is over; on page 1 there is nothing
				// to show, so only the dialog is closed.
				if ("[]".equals(strList)) {
					if (pagerCount != 1) {
						Toast.makeText(context, "没有数据了", Toast.LENGTH_SHORT)
								.show();
						moreTag = false;
						moreView.setVisibility(View.GONE);
					} else {
						pd.dismiss();
					}
				} else {
					fillData(response);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public Response.ErrorListener noterrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			// A visible footer means this failure belongs to a next-page load, so the page number
			// is rolled back and the same page is requested on the next scroll to the bottom.
			if (moreView.getVisibility() == View.VISIBLE && pagerCount > 1) {
				pagerCount--;
			}
			moreView.setVisibility(View.GONE);
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * Adapter over demandNotLists; the ListView footer is added separately and is not counted in
	 * getCount.
	 */
	public class listNotAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return demandNotLists.size();
		}

		@Override
		public Object getItem(int position) {
			return demandNotLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewholder;
			// Rows are inflated once and their TextViews are cached in a ViewHolder tag for reuse;
			// the context must be an Activity for the inflater cast.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.lay_not_list, null);
				viewholder.time = ((TextView) convertView
						.findViewById(R.id.notitem_time));
				viewholder.item = ((TextView) convertView
						.findViewById(R.id.item_notchoice_detail));
				convertView.setTag(viewholder);
			} else {
				viewholder = ((ViewHolder) convertView.getTag());
			}
			viewholder.item.setText(demandNotLists.get(position).getTitle());
			viewholder.time
					.setText(demandNotLists.get(position).getAddtime());
			return convertView;
		}

		public class ViewHolder {
			TextView time;
			TextView item;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: a first visible index of 3 with 13 rows visible gives 15, which with 15 loaded
		// rows is the footer.
		this.lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		Log.i(((Activity) context).getTitle().toString(), "scrollState=" + scrollState);

		// No load happens when fewer than 15 rows have been reached, when a load is already
		// showing its footer, or when paging has ended.
		if (lastItem < 14 || moreView.isShown() || moreTag == false) {
			// Example: with 10 rows loaded the footer is at index 10; coming to rest with lastItem
			// 10 shows the no-more-data toast because the list is shorter than one page.
			if (lastItem > 4 && lastItem < 14 && lastItem == (count)
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Example: with 15 rows loaded, lastItem reaches the footer at 15 while idle, so page
			// 2 is requested.
			if (lastItem == count
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				Log.i(((Activity) context).getTitle().toString(), "拉到最底部");
				// Show the footer and request the next page through the handler
				moreView.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Loads the next page when message 0 arrives.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The page is incremented before collect so that getParams sends the new number;
			// noterrorListener reverses it on failure.
			switch (msg.what) {
			case 0:
				pagerCount++;
				collect();
				break;
			}
		};
	};

}
