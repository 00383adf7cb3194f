/*
 * Shows the member's failed orders in a pull-to-refresh list, fetched by Volley POST requests of
 * 15 orders per page with type "2". onCreateView builds the list and its footer, requests page one
 * and wires up refresh. getOrder sends the page held in pagerCount; its response passes through
 * orderListener into fillData, which replaces the list on page one and appends on later pages.
 * Scrolling to the footer posts a message to mHandler, which raises pagerCount and calls getOrder
 * again, while a pull-down sends page one through RefreshListener, which resets paging.
 * failOrderList is shared by the adapter, the click listener and the scroll logic, and count
 * mirrors its size.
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
import com.android.volley.Request;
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

/**
 * 
 * 我的订单-失败的订单
 *
 */
public class FailOrderFragment extends Fragment implements AbsListView.OnScrollListener {
	
	 MyApplication application;
	 
	 Context context;
	 
	//正在加载布局
	private View moreView;
	
	//lastItem可见条目最后一个
	private int lastItem,count;
	
	View view;
	
	//下拉刷新布局
	RefreshableView refreshableView;
	
	ListView listView;
	
	FailOrderAdapter adapter;
	
	/**
	 * Backing list for the adapter; it is replaced wholesale on page one and appended to on later
	 * pages.
	 */
	List<MyOrder> failOrderList = new ArrayList<MyOrder>();
	
	/**
	 * Holds only the most recently parsed later page, before its items are copied into
	 * failOrderList.
	 */
	List<MyOrder> moreFailOrderList = new ArrayList<MyOrder>();
	
	ProgressDialog pd;
	
	/**
	 * 1-based page number sent as pagenum; mHandler raises it before each load-more, and the error
	 * listener lowers it again if that request fails.
	 */
	private int pagerCount = 1;
	
	//加载更多返回空的数组时置为false，不再加载更多
	boolean moreTag=true;
	
	
	 public FailOrderFragment(){
		 
		 
	 }
	 
	 /**
	  * A context passed here is used as is; otherwise onCreateView falls back to the host
	  * activity.
	  */
	 public FailOrderFragment(Context context){
		 
		 this.context = context;
	 }

	 //下拉刷新回调函数
	Response.Listener<String> RefreshListener = new Response.Listener<String>() {
	    
		@Override
		public void onResponse(String response) {
			
			// Resetting pagerCount to 1 before fillData makes fillData replace the list rather
			// than append to it, and setting moreTag to true re-enables load-more after an earlier
			// empty page.
			moreTag = true;
			
			pagerCount = 1;
			
			fillData(response);
			
			Toast.makeText(context, "刷新完成", Toast.LENGTH_SHORT).show();
			
			// finishRefreshing is called here and in the refresh error listener, so the pull
			// header closes whether the request succeeds or fails.
			refreshableView.finishRefreshing();
		}

	};
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
		View rootView = null;
		
		// With no context given, the host activity is used; if that is also null, nothing is built
		// and null is returned.
		if(context==null) context = getActivity();
		
		if(context!=null){	
		
		application = (MyApplication)context.getApplicationContext();
		
		// pd starts as an unshown dialog, so the dismiss calls made for pages after the first have
		// an object to act on, although only page one ever shows it.
		pd = new ProgressDialog(context);
		
		view = inflater.inflate(R.layout.myorder_fragment, null);
		
		refreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);
		
		listView = (ListView) view.findViewById(R.id.lv_myOrder);
		
		/** 正在加载布局 */
		moreView =inflater. inflate(R.layout.my_order_listfootview, null);
		
		// The footer starts hidden and is shown only while a load-more request is in flight;
		// onScrollStateChanged checks its visibility so that it does not send a second request.
		moreView.setVisibility(View.GONE);
		
		getOrder();
		
		// As the last row, the footer sits at position failOrderList.size(), which is what the
		// scroll check compares against count.
		listView.addFooterView(moreView);
		
		adapter = new FailOrderAdapter();
		
		listView.setAdapter(adapter);
		
		listView.setOnScrollListener(this);
		
		// A pull-down always asks for page 1, with the same type and page size as getOrder.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
            	
       		 DataRequestVolley mySectionrequest = new DataRequestVolley(Request.Method.POST,"http://203.0.113.10/ycbb/index.php/App/MemberOrder/order_list",
       				RefreshListener,new Response.ErrorListener() {
       	            @Override
       	            public void onErrorResponse(VolleyError error) {
       	                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
       	                refreshableView.finishRefreshing();
       	            }
       	        }){
       	            @Override
       	            protected Map<String, String> getParams() throws AuthFailureError {
       	                Map<String, String> params = new HashMap<String, String>();
       	                params.put("member_session_id",application.getMember_session_id());
       	                params.put("pagenum","1");
       	                params.put("type", "2");
       	                params.put("num","15");	
       	                return params;
       	            }
       	        };
       	        
       	        //执行请求
       	        RequestQueueSingleton.getInstance(context).addToRequestQueue(mySectionrequest);	
       	        
            }
        }, 0);	
		
		rootView = view;
		}
		
		return rootView;
		}
			
	/**
	 * Volley calls getParams when it sends the request, so pagerCount is read at that moment. Only
	 * page one shows the blocking progress dialog; later pages rely on the footer row instead.
	 */
	private void getOrder(){
		
		//订单列表post
	    DataRequestVolley storyDetailsVolley = new DataRequestVolley(Request.Method.POST,"http://203.0.113.10/ycbb/index.php/App/MemberOrder/order_list",
	    												orderListener,ordeErrorListener){
	            @Override
	            protected Map<String, String> getParams() throws AuthFailureError {
	                Map<String, String> params = new HashMap<String, String>();
	                params.put("member_session_id",application.getMember_session_id());
	                params.put("pagenum",pagerCount+"");
	                params.put("type", "2");
	                params.put("num","15");
	                return params;
	            }
	        };
	        
	   
	        //加载状态显示
	        if(pagerCount<2){
			pd = ProgressDialog.show(context, "", "");
			pd.setCancelable(true);	}

	        //执行请求
	        RequestQueueSingleton.getInstance(context).addToRequestQueue(storyDetailsVolley); 
		}
		
	/**
	 * 获取订单列表回调对象
	 */
	Response.Listener<String> orderListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
        	
			try {
				
					JSONObject jsonObject = new JSONObject(response);
					
					String strList = jsonObject.getString("list");
					
					// An empty "list" means this page has no rows. On page one the list is left
					// unchanged; on later pages moreTag turns false, so scrolling stops requesting
					// more.
					if("[]".equals(strList)){
						
						pd.dismiss();
						
						if(pagerCount != 1){
							
								Toast.makeText(context, "没有数据了", Toast.LENGTH_SHORT).show();
								
								moreTag=false;
								
								moreView.setVisibility(View.GONE);
							}
						}else{
	
							// A non-empty list is parsed again inside fillData, which uses
							// pagerCount to decide whether to replace or append.
							fillData(response);
							
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
						pd.dismiss();
						Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
					}
	

        }
    };
      
    /**
     * On failure pagerCount steps back by one: a failed page 3 leaves it at 2, so the next scroll
     * to the bottom asks for page 3 again. Page 1 stays at 1.
     */
    Response.ErrorListener ordeErrorListener=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			
			if(pagerCount > 1) pagerCount -= 1;
			
			moreView.setVisibility(View.GONE);
			
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
		}

	};
	/**
	 * Parses "list" into MyOrder objects. When pagerCount is below 2 they replace failOrderList;
	 * higher values append the new page, so 15 rows plus a page of 7 give count 22. Parse errors
	 * are only logged.
	 */
	private void fillData(String response) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(response);
	
			String strList = jsonObject.getString("list");
			
			if(pagerCount < 2){
			failOrderList = JsonUtil.toObjectList(strList, MyOrder.class);
			
			pd.dismiss();
			
			}else{
				
				moreFailOrderList = JsonUtil.toObjectList(strList, MyOrder.class);
				
				for (MyOrder itemListInfo : moreFailOrderList) {
					failOrderList.add(itemListInfo);
				}
			}
			
			count = failOrderList.size();
			
			adapter.notifyDataSetChanged();
			
			// The click listener is set again on every fill and reads failOrderList at the moment
			// of the click.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int posList, long id) {
					  
					 // Positions at or beyond the list size belong to the footer row and are
					 // ignored.
					 if(posList >= failOrderList.size()) return;
					 
					 // Status "2" opens BreakContractFailOrderActivity and status "3" opens
					 // FialOrderDetailActivity, each given the order number; any other status does
					 // nothing.
					 if(failOrderList.get(posList).getStatus().equals("2")){
						 
						 
						 Intent intent = new Intent(context, BreakContractFailOrderActivity.class);
						 
						 intent.putExtra("ordNo", failOrderList.get(posList).getOrder_no());
						 
						 startActivity(intent);	 
						 
					   }
					 
					if(failOrderList.get(posList).getStatus().equals("3")){
						 Intent intent = new Intent(context, FialOrderDetailActivity.class);
								 
						 intent.putExtra("ordNo", failOrderList.get(posList).getOrder_no());
								 
						 startActivity(intent);
									
						}
				    }
				   });
			
			moreView.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}

	}
  
    /**
     * lastItem is the adapter position of the last visible row, footer included. With rows 0..14
     * and the footer at 15, showing positions 8 through 15 gives 8 + 8 - 1 = 15, which equals
     * count, meaning the footer is in view.
     */
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// 计算最后可见条目的索引
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
  
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				
		Log.i(((Activity) context).getTitle().toString(), "scrollState="+scrollState);
	
		// Load-more fires only when all of these hold: at least positions 0..14 exist, the footer
		// is hidden (no request is running), moreTag is set, and the list has come to rest with
		// the footer as the last visible row, as with count 15 and lastItem 15 while idle.
		if (lastItem > 13 && !moreView.isShown() &&moreTag) {
			
			if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {
				
				Log.i(((Activity) context).getTitle().toString(), "拉到最底部");
				
				moreView.setVisibility(View.VISIBLE);
				
				mHandler.sendEmptyMessage(0);
			
			} 
		
		}else if(lastItem>4&&lastItem < 14){
		
				// When the footer is reached with lastItem between 5 and 13, the list holds less
				// than a full page of 15, so there is nothing more to request and only a toast is
				// shown.
				if(lastItem == count && scrollState == SCROLL_STATE_IDLE)
					
					Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
				
		     }	
	
	}
	
	/**
	 * Only message 0 is handled; it advances to the next page and requests it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pagerCount +=1;		
				getOrder();
			    break;
			}
		}
	};
	/**
	 * The adapter reads failOrderList directly, so the notifyDataSetChanged call in fillData is
	 * what redraws it.
	 */
	class FailOrderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
	
			return failOrderList.size();
		}

		@Override
		public Object getItem(int pos) {

			return failOrderList.get(pos);
		}

		@Override
		public long getItemId(int pos) {

			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
             
			View view = null;
			
			ViewHolder holder = null;
			
			// Rows are recycled: a new row is inflated, and its child views are cached in a
			// ViewHolder tag, only when convertView is null.
			if(convertView == null){
				
				view = ((Activity) context).getLayoutInflater()
						.inflate(R.layout.fail_order_listview, null);
				
				holder = new ViewHolder();
				
				holder.imageView = (NetworkImageView) view.findViewById(R.id.niv_Order_header_fail);
				
				holder.tvName = (TextView) view.findViewById(R.id.tv_OrderMName_fail);

				holder.tvOrderNo = (TextView) view.findViewById(R.id.tv_OrderNo_fail);

				holder.tvOrderTime = (TextView) view.findViewById(R.id.tv_OrderTime_fail); 
				
				holder.tvOrderItem = (TextView) view.findViewById(R.id.tv_orderItem_fail);

				holder.tvOrderPrice = (TextView) view.findViewById(R.id.tv_OrderPrice_fail);
				
				holder.tvOrderFail = (TextView) view.findViewById(R.id.tv_OrderFail_fail);
				
				
				view.setTag(holder);  
				
			} else{
				
				view = convertView;
				
				holder = (ViewHolder) view.getTag();
			 
			}
		
			 ImageLoader imageLoader = RequestQueueSingleton.getInstance(context).getImageLoader();
			
				/** 设置默认图片 */
				holder.imageView.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				
				/** 设置错误显示图片 */
				holder.imageView.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				
				// NetworkImageView loads the header through the shared ImageLoader, showing the
				// default image while loading and the error image if the load fails.
				holder.imageView.setImageUrl(failOrderList.get(pos).getHeader(), imageLoader);
			
				 holder.tvName.setText(failOrderList.get(pos).getMerchant_name() );
				 
				 holder.tvOrderNo.setText("订单号:"+failOrderList.get(pos).getOrder_no());
				 
				holder.tvOrderTime.setText("订单时间:"+failOrderList.get(pos).getAddtime());		 
			
					holder.tvOrderItem.setText("项目:"+failOrderList.get(pos).getService_name()+"");
					
					holder.tvOrderPrice.setText("合计:¥"+failOrderList.get(pos).getTotal_price()+"");
					
					// The failure reason text is written only for status "2" (breach of contract)
					// and status "3" (closed).
					if(failOrderList.get(pos).getStatus().equals("2"))
				       holder.tvOrderFail.setText("失败原因:订单违约");
				    
					if(failOrderList.get(pos).getStatus().equals("3"))
					 holder.tvOrderFail.setText("失败原因:订单关闭");
					
			return view;
		}

		/**
		 * Caches a row's child views so findViewById runs only once for each inflated row.
		 */
		class ViewHolder {		
			
			NetworkImageView imageView;
			
			TextView tvName,tvOrderNo,tvOrderTime,tvOrderItem,tvOrderPrice,tvOrderFail;
			
		}
	}

}
