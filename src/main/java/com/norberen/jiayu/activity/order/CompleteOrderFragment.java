/*
 * Shows a paged list of orders fetched by POST from the order_list endpoint with type "1" and 15
 * orders per page, and opens a detail screen for a tapped order. onCreateView requests the first
 * page through getOrder. Scrolling to the footer row posts a message that increments pagerCount
 * and calls getOrder again, while pull-to-refresh requests page 1 through RefreshListener. Both
 * paths end in fillData, which replaces comOrderList on page 1 and appends to it on later pages,
 * then notifies the adapter that reads the same list. pagerCount, moreTag, count and lastItem are
 * shared between the response listeners and the scroll callbacks.
 */
package com.norberen.jiayu.activity.order;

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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.MyOrder;
import com.norberen.jiayu.fragment.RefreshableView;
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

public class CompleteOrderFragment extends Fragment implements AbsListView.OnScrollListener{
	
	View view;
	ListView listView;
	Context  context ;
	ProgressDialog pd;
	CompleteOrderAdapter adapter;
	MyApplication application;
	/**
	 * Backing list for the adapter and the click handler; fillData reassigns it on page 1, so
	 * other code must read it through this field rather than keep its own reference.
	 */
	List<MyOrder> comOrderList=new ArrayList<MyOrder>();
	/**
	 * Holds only the most recently fetched later page until it is appended.
	 */
	List<MyOrder> moreComOrderList=new ArrayList<MyOrder>();
	String isComment="";
	int currentPosition=0;
	/**
	 * Sent as pagenum; getParams reads it when the request body is built, so it must be changed
	 * before the request is queued.
	 */
	private int pagerCount = 1;
	private int lastItem;
	/**
	 * Mirrors comOrderList.size(), which is also the footer row's position, so lastItem == count
	 * means the list is scrolled down to the footer.
	 */
	private int count;
	/**
	 * Set false once a later page comes back empty, which stops further paging; RefreshListener
	 * sets it true again.
	 */
	boolean moreTag=true;
	private View moreView;
	RefreshableView refreshableView;
	Response.Listener<String> RefreshListener=new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// Reset before fillData so that it takes the page-1 branch and replaces the list
			// instead of appending to it.
			moreTag=true;
			pagerCount=1;
			fillData(response);
			Toast.makeText(context, "刷新完成", Toast.LENGTH_SHORT).show();
			refreshableView.finishRefreshing();
		}
	};
	Response.Listener<String> orderListener=new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			try {
				JSONObject jsonObject=new JSONObject(response);
				String strList=jsonObject.getString("list");
				// An empty page 1 only closes the dialog; an empty later page also ends paging and
				// hides the footer.
				if("[]".equals(strList)){
					pd.dismiss();
					if(pagerCount!=1){
						Toast.makeText(context, "没有数据了", Toast.LENGTH_SHORT).show();
						moreTag=false;
						moreView.setVisibility(View.GONE);
					}
					
				}else{
					fillData(response);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				pd.dismiss();
				moreView.setVisibility(View.GONE);
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	Response.ErrorListener ordeErrorListener =new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			moreView.setVisibility(View.GONE);
			// Undoes the increment made in mHandler so the next scroll to the bottom asks for the
			// same page again; a failed page 3 sets pagerCount back to 2.
			if(pagerCount>1){
				pagerCount=pagerCount-1;
			}
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};
	Response.ErrorListener refreshErrorListener =new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
			refreshableView.finishRefreshing();
		}
	};

	public CompleteOrderFragment() {
		super();
		
	}

	public CompleteOrderFragment(Context ct) {
		super();
		this.context = ct;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The no-argument constructor leaves context null, so the host activity is used; if that
		// is null too, no views are built and null is returned.
		if(context==null){
			context=getActivity();
		}
		if(context!=null){
			application=(MyApplication)context.getApplicationContext();
			pd=new ProgressDialog(context);
			view=inflater.inflate(R.layout.myorder_fragment, null);
			refreshableView = (RefreshableView)view. findViewById(R.id.refreshable_view);
			listView=(ListView)view.findViewById(R.id.lv_myOrder);
			moreView = inflater.inflate(R.layout.my_order_listfootview, null);
			moreView.setVisibility(View.GONE);
			// Volley delivers the response later on the main thread, so the adapter created below
			// is in place before fillData calls notifyDataSetChanged.
			getOrder();
			// Added before setAdapter, which older ListView versions require for footer views.
			listView.addFooterView(moreView);
			adapter=new CompleteOrderAdapter();
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
				
				@Override
				public void onRefresh() {
					// Always asks for page 1 whatever pagerCount is, so a refresh drops any
					// appended pages.
					DataRequestVolley RefreshVolley=new DataRequestVolley(DataRequestVolley.Method.POST,"http://203.0.113.10/ycbb/index.php/App/MemberOrder/order_list", RefreshListener, refreshErrorListener){
						@Override
						protected Map<String, String> getParams() throws AuthFailureError {
							Map<String, String> map=new HashMap<String, String>();
							map.put("member_session_id", application.getMember_session_id());
							map.put("pagenum", "1");
							map.put("type", "1");
							map.put("num", "15");
							return map;
						}
					};
					RequestQueueSingleton.getInstance(context).addToRequestQueue(RefreshVolley);
				}
			}, 0);
			
		}
		return view;
	};	
	private void getOrder() {
		DataRequestVolley orderVolley=new DataRequestVolley(DataRequestVolley.Method.POST,"http://203.0.113.10/ycbb/index.php/App/MemberOrder/order_list", orderListener, ordeErrorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("member_session_id", application.getMember_session_id());
				map.put("pagenum", String.valueOf(pagerCount));
				map.put("type", "1");
				map.put("num", "15");
				return map;
			}
		};
		// Only the first page shows a blocking progress dialog; later pages show the footer row,
		// made visible in onScrollStateChanged.
		if(pagerCount<2){
			pd=ProgressDialog.show(context, "", "");
			pd.setCancelable(true);
		}
		
		RequestQueueSingleton.getInstance(context).addToRequestQueue(orderVolley);
		
	}
	private void fillData(String response){
		try {
			JSONObject jsonObject=new JSONObject(response);
			String strList=jsonObject.getString("list");
			// Page 1, from the first load or a refresh, replaces the list; any later page is
			// appended. With 15 orders loaded and page 2 returning 7, count becomes 22.
			if(pagerCount<2){
				comOrderList=JsonUtil.toObjectList(strList, MyOrder.class);
				pd.dismiss();
			}else{
				moreComOrderList=JsonUtil.toObjectList(strList, MyOrder.class);
				for(MyOrder itemListInfo : moreComOrderList){
					comOrderList.add(itemListInfo);
				}
			}
			
			count = comOrderList.size();
			adapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The footer row sits at position comOrderList.size(), so taps on it are
					// ignored.
					if(position>=comOrderList.size()){
						return;
					}
					// An order whose member_comment is "1" opens CompleteOrderDetailActivity; any
					// other value, null included, opens CompleteUnCommentOrderDetailActivity. The
					// order number goes in the "ordNo" extra.
					Intent intent=new Intent(context,"1".equals(comOrderList.get(position).getMember_comment())
							? CompleteOrderDetailActivity.class : CompleteUnCommentOrderDetailActivity.class);
					intent.putExtra("ordNo", comOrderList.get(position).getOrder_no());
					startActivity(intent);
					
				}
			});
			moreView.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
			pd.dismiss();
			moreView.setVisibility(View.GONE);
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Position of the last visible row, footer included; first visible 10 with 6 visible rows
		// gives 15.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		
	}
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 0 advances pagerCount before getOrder builds the request, so the next page
			// is asked for after onScrollStateChanged has returned.
			switch(msg.what){
			case 0:
				pagerCount=pagerCount+1;
				getOrder();
				break;
			}
		}
	};
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i(((Activity) context).getTitle().toString(),
				"scrollState=" + scrollState);
		// Paging needs lastItem of 14 or more, a hidden footer (no page load showing) and moreTag.
		// With 15 orders count is 15, so coming to rest with position 15 visible requests page 2.
		if(lastItem>13 && !moreView.isShown() && moreTag){
				if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {
					Log.i(((Activity) context).getTitle().toString(), "拉到最底部");
					moreView.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(0);
				}
		}else if(lastItem>4 && (lastItem < 14)){
			if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {
				Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	public class CompleteOrderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return comOrderList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return comOrderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and fills it from the order at this position; the price
			// is prefixed with the yen sign.
			currentPosition=position;
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.complete_order_listview, null);
			ViewHolder holder=new ViewHolder();
			holder.imageView = (NetworkImageView)convertView.findViewById(R.id.niv_Order_comp);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_OrderMName_comp);
			holder.tvOrderNo = (TextView)convertView.findViewById(R.id.tv_OrderNo_comp);
			holder.tvOrderTime = (TextView)convertView.findViewById(R.id.tv_OrderTime_comp);
			holder.tvOrderItem = (TextView)convertView.findViewById(R.id.tv_orderItem_comp);
			holder.tvOrderPrice = (TextView)convertView.findViewById(R.id.tv_OrderPrice_comp);
			ImageLoader imageLoader = RequestQueueSingleton.getInstance(context).getImageLoader();
			holder.imageView.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			holder.imageView.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			holder.imageView.setImageUrl(comOrderList.get(position).getHeader(), imageLoader);
			holder.tvName.setText(comOrderList.get(position).getMerchant_name());
			holder.tvOrderNo.setText("订单号:"+comOrderList.get(position).getOrder_no());
			holder.tvOrderTime.setText("订单时间:"+comOrderList.get(position).getAddtime());
			holder.tvOrderItem.setText("项目:"+comOrderList.get(position).getService_name());
			holder.tvOrderPrice.setText("合计:\u00A5"+comOrderList.get(position).getTotal_price());
			isComment=comOrderList.get(position).getMember_comment();
			return convertView;
		}
		class ViewHolder{
			NetworkImageView imageView;
			TextView tvName;
			TextView tvOrderNo;
			TextView tvOrderTime;
			TextView tvOrderItem;
			TextView tvOrderPrice;
		}
		
	}
	
}
