/*
 * Shows the member's demands that have received quotes as an expandable list: each group is one
 * demand and its children are merchant quotes with name, distance, total price and header image.
 * Both the first page and later pages come from POST requests sent by getcol, whose replies reach
 * fillData through getlistener; a pull-to-refresh request reaches fillData through RefreshListener
 * instead. fillData replaces demandDoLists on page one or appends to it on later pages, then
 * parses each group's child JSON and tells the adapter to redraw. Scrolling to an idle stop on the
 * footer row posts message 0 to mHandler, which bumps pagerCount and calls getcol again.
 * pagerCount, moreTag, the footer's visibility and the progress dialog are shared by all these
 * callbacks and decide which branch each one takes.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.DoListChild;
import com.norberen.jiayu.activity.data_model.ReleasedDemandDoList;
import com.norberen.jiayu.activity.personal_center.QuotedNeedsDetailActivity;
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

public class AlreadyOfferFragment extends Fragment implements AbsListView.OnScrollListener {
	View view;
	/**
	 * Sent as the longitude and latitude request parameters; restored from the saved state when
	 * the fragment is rebuilt without the three-argument constructor.
	 */
	double lo,la;
	MyApplication application;
	ExpandableListView listdo;
	/**
	 * Backs the adapter; it is swapped for a new list on page one and grows in place on later
	 * pages.
	 */
	List<ReleasedDemandDoList> demandDoLists=new ArrayList<ReleasedDemandDoList>();
	/**
	 * Holds only the most recently parsed later page until its items are copied into
	 * demandDoLists.
	 */
	List<ReleasedDemandDoList> moreDemandDoLists=new ArrayList<ReleasedDemandDoList>();
	List<DoListChild> doListChilds=new ArrayList<DoListChild>();
	 /**
	  * Flat position of the last visible row, so it counts expanded child rows and the footer as
	  * well as groups.
	  */
	 private int lastItem;  
     /**
      * Number of groups after the last fill; the scroll check compares lastItem with it to tell
      * that the footer row is the last one showing.
      */
     private int count;  
	listDoAdapter doAdapter;
     private View moreView;
     /**
      * One-based page number sent as pagenum; any value below 2 is treated as the first page,
      * which replaces the list and uses the progress dialog.
      */
     private int pagerCount=1;
     /**
      * Cleared when a later page comes back empty, which stops further paging; a refresh sets it
      * again.
      */
     boolean moreTag=true;
     ProgressDialog pd;
     RefreshableView refreshableView;
     
     Context context;
     
     /**
      * The framework rebuilds fragments through this constructor, so context then comes from
      * getActivity and lo/la come from the saved state.
      */
     public AlreadyOfferFragment() {
	}

     public AlreadyOfferFragment(Context context,double lo,double la) {
    	 this.context=context;
    	 this.lo=lo;
    	 this.la=la;
	}
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saved because a rebuilt fragment gets no constructor arguments and would otherwise send
    	// zero coordinates.
    	outState.putDouble("lo", lo);
    	outState.putDouble("la", la);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	if (context == null) {
    		context = getActivity();
    	}
    	if (savedInstanceState != null) {
    		lo = savedInstanceState.getDouble("lo");
    		la = savedInstanceState.getDouble("la");
    	}
    	// Without a context no view is built and null is returned.
    	if (context!=null) {
    		application= (MyApplication) context.getApplicationContext();
    		pd=new ProgressDialog(context);
    		view=inflater.inflate(R.layout.pager_lay_do, null);
    		refreshableView=(RefreshableView) view.findViewById(R.id.refreshable_view);
    		listdo=(ExpandableListView) view.findViewById(R.id.list_do_release);
    		listdo.setGroupIndicator(null);
    		// The footer starts hidden and is shown only while a later page is loading.
    		moreView=inflater.inflate(R.layout.my_order_listfootview, null);
    		moreView.setVisibility(View.GONE);
    		// Volley delivers the reply on the main thread after this method returns, so doAdapter
    		// is already set when fillData calls it.
    		getcol();
    		// The footer is added before setAdapter, which older platform versions require for
    		// list footers.
    		listdo.addFooterView(moreView);
    		listdo.setOnScrollListener(this);
    		doAdapter =new listDoAdapter();
    	 
    		listdo.setAdapter(doAdapter);
    		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			
				@Override
				public void onRefresh() {
					// The refresh request sends no pagenum, and its reply goes to RefreshListener
					// rather than getlistener.
					String url="http://203.0.113.10/ycbb/index.php/App/MemberDemand/demand_list";
					DataRequestVolley dataRequestVolley=new DataRequestVolley(Request.Method.POST, url, RefreshListener, geterrorListener ) {

						@Override
						protected Map<String, String> getParams()throws AuthFailureError {
							Map<String,String> map=new HashMap<String, String>();
							map.put("member_session_id", application.getMember_session_id());
							map.put("latitude",la+"");
							map.put("longitude", lo+"");
							map.put("num", "15");
							map.put("type",1+"");
							return map;
						}
					};
					RequestQueueSingleton.getInstance(context).addToRequestQueue(dataRequestVolley);
				}
			}, 0);
			return view;
		}
    	return null;
    	}
        
        Response.Listener<String> RefreshListener=new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				// Re-enables paging that an empty later page had turned off.
				moreTag=true;
				// a refresh reloads the first page, so replace the list instead of appending
				pagerCount=1;
				fillData(response);
		
                Toast.makeText(context, "刷新完成", Toast.LENGTH_SHORT).show();
				// Called after fillData so the pull-to-refresh header closes only once the list
				// has new data.
				refreshableView.finishRefreshing();
			}
		};
        

    
    public void getcol(){
    	String url="http://203.0.113.10/ycbb/index.php/App/MemberDemand/demand_list";
    	
    	DataRequestVolley dataRequestVolley=new DataRequestVolley(Request.Method.POST, url, getlistener, geterrorListener ) {

			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				Map<String,String> map=new HashMap<String, String>();
				map.put("member_session_id", application.getMember_session_id());
				// getParams runs when Volley builds the body, so this reads pagerCount as it
				// stands then, after mHandler has increased it.
				map.put("pagenum", String.valueOf(pagerCount));
				map.put("latitude",la+"");
				map.put("longitude", lo+"");
				map.put("num", "15");
				map.put("type",1+"");
				
				return map;
			}
		};
		// Only the first page shows a blocking dialog; later pages show the footer instead.
		if (pagerCount<2) {
		pd=ProgressDialog.show(context, "", "");
		pd.setCancelable(true);
		}
		RequestQueueSingleton.getInstance(context).addToRequestQueue(dataRequestVolley);
		
    }
    public Response.Listener<String> getlistener=new Response.Listener<String>() {
		
		@Override
		public void onResponse(String response) {
			
			try {
				JSONObject object=new JSONObject(response);
				String strList=object.getString("list");
				
				// An empty list on a later page means paging has ended. On page one only the
				// dialog is closed and the current list stays as it is.
				if("[]".equals(strList))
				{
					if (pagerCount!=1) {
						Toast.makeText(context, "没有数据了", Toast.LENGTH_SHORT).show();
						moreTag=false;
						moreView.setVisibility(View.GONE);
					} else {
						pd.dismiss();
					}
				}
				else {
					fillData(response);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that does not parse closes both the dialog and the footer, so neither
				// stays on screen.
				pd.dismiss();
				moreView.setVisibility(View.GONE);
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	public Response.ErrorListener  geterrorListener=new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			// Shared by the paging and refresh requests, so it closes every kind of loading
			// indicator.
			pd.dismiss();
			// A failed later page rolls the counter back so the next trigger asks for the same
			// page again; for example, failing page 3 leaves 2, and the next scroll bumps it back
			// to 3.
			if (moreView.getVisibility() == View.VISIBLE && pagerCount > 1) {
				pagerCount--;
			}
			moreView.setVisibility(View.GONE);
			refreshableView.finishRefreshing();
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
			
		}
	};
	
	/**
	 * Parses the "list" array and merges it by page number. It then rebuilds the child lists of
	 * every group, updates count and refreshes the adapter.
	 */
	private void fillData(String response){
		try {
			JSONObject object=new JSONObject(response);
			String strList=object.getString("list");
			// Page one replaces the whole list, so a refresh drops groups loaded from earlier
			// pages.
			if(pagerCount<2)
			{
				demandDoLists=JsonUtil.toObjectList(strList, ReleasedDemandDoList.class);
				pd.dismiss();
			} else {
			moreDemandDoLists=JsonUtil.toObjectList(strList, ReleasedDemandDoList.class);
				
			for (ReleasedDemandDoList itemListInfo:moreDemandDoLists) {
				demandDoLists.add(itemListInfo);
			}
			}

            // Every group is processed again, including groups from earlier pages, because each
            // one's child data is a JSON string that must be turned into its child list.
            for (ReleasedDemandDoList itemListInfo:demandDoLists){
          	  
          	doListChilds=JsonUtil.toObjectList(itemListInfo.getChild(), DoListChild.class);
          	itemListInfo.setChildlist(doListChilds);
            }
            // Keeps count equal to the group count that onScrollStateChanged compares against.
            count = demandDoLists.size();
        	doAdapter.notifyDataSetChanged();
            // The listener is set again on each fill and looks up positions in demandDoLists at
            // click time, so appended groups open correctly.
            listdo.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					Intent intent=new Intent(context, QuotedNeedsDetailActivity.class);
					intent.putExtra("id", demandDoLists.get(groupPosition).getId());
					intent.putExtra("merchantid", demandDoLists.get(groupPosition).getChildlist().get(childPosition).getMerchant_id());
					intent.putExtra("merchantname", demandDoLists.get(groupPosition).getChildlist().get(childPosition).getMerchant_name());
					intent.putExtra("header", demandDoLists.get(groupPosition).getChildlist().get(childPosition).getHeader());
					startActivity(intent);
					return true;
				}
			});
            // Hiding the footer here also lets the scroll check trigger the next page.
            moreView.setVisibility(View.GONE);
            
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    // message 0 loads the next page
    private Handler mHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 0:  
            	pagerCount++;
            	
            	getcol();
                break;  
            default:  
                break;  
            }  
        };  
    };
    
    /**
     * Reads demandDoLists directly at each call, so notifyDataSetChanged is enough to show a
     * replaced or extended list.
     */
    public class listDoAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			return demandDoLists.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Depends on fillData having set the child list of every group before the list is
			// drawn.
			return demandDoLists.get(groupPosition).getChildlist().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return demandDoLists.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return demandDoLists.get(groupPosition).getChildlist().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, yet hasStableIds reports them stable.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
		public class groupHolder{
			TextView exitem;
			TextView extime;
			TextView exnum;
			ImageView imageView;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			groupHolder holder;
			if (convertView==null) {
				holder=new groupHolder();
				// Requires context to be an Activity; the same cast is used in the scroll logging.
				convertView=((Activity)context).getLayoutInflater().inflate(R.layout.lay_do_list, null);
				holder.exitem=(TextView) convertView.findViewById(R.id.item_choice_detail);
				holder.extime=(TextView) convertView.findViewById(R.id.item_time);
				holder.exnum=(TextView) convertView.findViewById(R.id.pay_merchant_num);
				holder.imageView=(ImageView) convertView.findViewById(R.id.pay_merchant_img);
				
				convertView.setTag(holder);
			}else {
				
				holder=(groupHolder) convertView.getTag();
			}
			holder.exitem.setText(demandDoLists.get(groupPosition ).getTitle());
			// Shows the count field from the server, not the size of the parsed child list.
			holder.exnum.setText(String.valueOf(demandDoLists.get(groupPosition ).getChild_count()));
			
			holder.extime.setText(demandDoLists.get(groupPosition ).getAddtime());
			// The built-in group indicator is turned off in onCreateView, so this image shows
			// whether the group is expanded.
			if (isExpanded) {
				holder.imageView.setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_branch_center_s);
			}else {
				holder.imageView.setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_branch_center);
			}
			
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			childHolder childholder;
			if (convertView==null) {
				childholder=new childHolder();
				convertView=((Activity)context).getLayoutInflater().inflate(R.layout.expand_do_list, null);
				childholder.exdis=(TextView) convertView.findViewById(R.id.expand_distance);
				childholder.exnick=(TextView) convertView.findViewById(R.id.expand_nickname);
				childholder.expay=(TextView) convertView.findViewById(R.id.expand_money);
				childholder.imageView=(NetworkImageView) convertView.findViewById(R.id.img_expand_do);
				
				convertView.setTag(childholder);
			}else {
				
				childholder=(childHolder) convertView.getTag();
			}
			// Distance is shown with a km suffix and the price with a yuan prefix, both straight
			// from the server values.
			childholder.exdis.setText("距离："+demandDoLists.get(groupPosition).getChildlist().get(childPosition).getDistance()+"km");
			childholder.exnick.setText(demandDoLists.get(groupPosition).getChildlist().get(childPosition).getMerchant_name());
			childholder.expay.setText("报价金额：￥"+demandDoLists.get(groupPosition).getChildlist().get(childPosition).getTotal_price());
			ImageLoader imageLoader=RequestQueueSingleton.getInstance(context).getImageLoader();
			childholder.imageView.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			childholder.imageView.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			// NetworkImageView loads the header through the shared ImageLoader, showing the
			// default drawable while loading and the error drawable if the load fails.
			childholder.imageView.setImageUrl(demandDoLists.get(groupPosition).getChildlist().get(childPosition).getHeader(), imageLoader);
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		public class childHolder{
			TextView exdis;
			TextView exnick;
			TextView expay;
			NetworkImageView imageView;
		}
    	
    }
  

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i(((Activity) context).getTitle().toString(), "scrollState="  
                + scrollState);  
        // Paging triggers only when the last visible row is beyond position 13, the footer is
        // hidden, more data is allowed, and scrolling has stopped on position count. For example,
        // 15 collapsed groups put the footer at position 15, and stopping there loads page 2.
        if(lastItem > 13 && !moreView.isShown() && moreTag) {  
            if ((lastItem == count)  
                    && (scrollState == SCROLL_STATE_IDLE)) {  
                Log.i(((Activity) context).getTitle().toString(), "拉到最底部");  
                moreView.setVisibility(View.VISIBLE);  
                mHandler.sendEmptyMessage(0);  
                  
            }  
        }else if (lastItem > 4 && lastItem < 14) {
        	if (lastItem == count  
                    && scrollState == SCROLL_STATE_IDLE) {
        		Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
        	}
		}
	}
}
