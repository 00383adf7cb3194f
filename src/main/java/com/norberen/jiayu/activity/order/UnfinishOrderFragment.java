/*
 * Shows the member's unfinished orders (type "0"), fetched by POST from an order-list endpoint 15
 * at a time, and lets the user confirm or cancel each one. onCreateView requests the first page
 * through getOrder and wires up the adapter, the scroll listener and pull-to-refresh. Responses
 * pass through orderListener or RefreshListener into fillData, which replaces the list for page 1
 * and appends for later pages. Scrolling to the footer while idle posts a message to mHandler,
 * which advances pagerCount and calls getOrder again. unOrderList backs the adapter and the click
 * handlers, and pd is reassigned by each request and dismissed by that request's listeners.
 */
package com.norberen.jiayu.activity.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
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
import com.norberen.jiayuclient.ui.activity.EvaluateActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The framework recreates fragments through the no-argument constructor, so context can be null;
 * onCreateView then falls back to getActivity().
 */
@SuppressLint("ValidFragment")
public class UnfinishOrderFragment extends Fragment implements AbsListView.OnScrollListener
{

	View view;
	MyApplication application;
	RefreshableView refreshableView;
	ListView listView;

	ProgressDialog pd;

	UnfinishOrderAdapter adapter;

	/**
	 * Rows the adapter shows: replaced when page 1 arrives, appended to for later pages, and
	 * shrunk by a successful cancel.
	 */
	List<MyOrder> unOrderList = new ArrayList<MyOrder>();
	/**
	 * Holds only the most recent later page until its items are copied into unOrderList.
	 */
	List<MyOrder> moreUnOrderList = new ArrayList<MyOrder>();
	/**
	 * Written by getView for the row being bound, and copied by each button listener when it is
	 * created.
	 */
	int position = 0;
	/**
	 * Rows chosen for confirm (sendP) and cancel (sendP1), stored on click and read later in
	 * getParams and cancelListener.
	 */
	int sendP =0,sendP1=0;
	/**
	 * Cancel reasons shown in the dialog; the tapped index picks the text sent as cancel_reason.
	 */
	String[] item = { "不想买了", "信息填写错误", "突然零时有事", "其他原因" };

	// -------------------取消原因-----------------------//
	String cancelReason = "";

	// -------------------订单号-----------------------//

	String ordNo = "";

	/**
	 * 加载更多的布局
	 */
	private View moreView;
	/**
	 * 最后可见列表项目标
	 * 
	 */
	private int lastItem;
	/**
	 * 页码数
	 */
	private int pagerCount = 1;
	/**
	 * 数据总量
	 */
	private int count;
	/**
	 * 是否继续加载数据
	 */
	boolean moreTag = true;
	/**
	 * Set by fillData when "list" cannot be parsed, so RefreshListener skips its success toast.
	 */
	boolean parseFailed = false;

	Context context;

	public UnfinishOrderFragment()
	{

	}

	@SuppressLint("ValidFragment")
	public UnfinishOrderFragment(Context context)
	{
		this.context = context;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Without a constructor context the host activity is used; if both are null nothing is
		// built and null is returned.
		if (context == null)
			context = getActivity();
		if (context != null)
		{
			application = (MyApplication) context.getApplicationContext();

			// getOrder replaces this dialog at once, because pagerCount starts at 1.
			pd = new ProgressDialog(context);
			view = inflater.inflate(R.layout.myorder_fragment, null);

			refreshableView = (RefreshableView) view
					.findViewById(R.id.refreshable_view);
			listView = (ListView) view.findViewById(R.id.lv_myOrder);

			// The footer is visible only while a later page loads; fillData and the error paths
			// hide it again.
			moreView = inflater.inflate(R.layout.my_order_listfootview, null);
			moreView.setVisibility(View.GONE);

			// The request completes asynchronously on the main thread, after setAdapter below has
			// run, so fillData finds adapter set.
			getOrder();
			// Added before setAdapter, which older platform versions require for footer views.
			listView.addFooterView(moreView);

			adapter = new UnfinishOrderAdapter();
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);

			// Refresh always asks for page 1 with the same type and page size as getOrder,
			// whatever pagerCount is.
			refreshableView.setOnRefreshListener(
					new RefreshableView.PullToRefreshListener()
					{
						@Override
						public void onRefresh()
						{
							DataRequestVolley volley = new DataRequestVolley(
									Request.Method.POST,
									"http://203.0.113.10/ycbb/index.php/App/MemberOrder/order_list",
									RefreshListener, new Response.ErrorListener()
									{
										@Override
										public void onErrorResponse(VolleyError error)
										{
											pd.dismiss();
											moreView.setVisibility(View.GONE);
											Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT)
													.show();
											refreshableView.finishRefreshing();
										}
									})
							{
								@Override
								protected Map<String, String> getParams()
										throws AuthFailureError
								{
									Map<String, String> map = new HashMap<String, String>();
									map.put("member_session_id", application
											.getMember_session_id());
									map.put("pagenum", "1");
									map.put("type", "0");
									map.put("num", "15");
									return map;
								}
							};
							RequestQueueSingleton.getInstance(context)
									.addToRequestQueue(volley);
						}
					}, 0);
		}
		return view;

	}

	Response.Listener<String> RefreshListener = new Response.Listener<String>()
	{

		@Override
		public void onResponse(String response)
		{
			// Refresh re-enables loading more, since an earlier empty page may have cleared
			// moreTag.
			moreTag = true;
			// 刷新返回的是第一页，重置页码以替换列表
			pagerCount = 1;
			// Unlike orderListener, no "[]" check happens here, so the response goes straight to
			// fillData.
			fillData(response);
			if (!parseFailed)
				Toast.makeText(context, "刷新完成", Toast.LENGTH_SHORT).show();
			refreshableView.finishRefreshing();
		}
	};

	/**
	 * Posts the order-list request for the current page; only the first page shows a modal dialog,
	 * later pages show the footer instead.
	 */
	private void getOrder()
	{

		DataRequestVolley mRequest = new DataRequestVolley(Request.Method.POST,
				"http://203.0.113.10/ycbb/index.php/App/MemberOrder/order_list", orderListener,
				ordeErrorListener)
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("member_session_id",
						application.getMember_session_id());
				// pagerCount is read when Volley builds the request body, not when the request
				// object is created.
				map.put("pagenum", String.valueOf(pagerCount));
				map.put("type", "0");
				map.put("num", "15");
				return map;
			}
		};

		// Example: the initial load has pagerCount 1 and shows the dialog; a scroll load with
		// pagerCount 2 relies on the footer.
		if (pagerCount < 2)
		{
			pd = ProgressDialog.show(context, "", "");
			pd.setCancelable(true);
		}
		RequestQueueSingleton.getInstance(context).addToRequestQueue(mRequest);
	}

	Response.Listener<String> orderListener = new Response.Listener<String>()
	{
		@Override
		public void onResponse(String response)
		{
			String orderJson;
			try
			{
				orderJson = new JSONObject(response).getString("list");
				// On page 1 an empty list only closes the dialog; on a later page it marks the
				// end, so moreTag false stops further scroll loads.
				if ("[]".equals(orderJson))
				{
					pd.dismiss();
					if (pagerCount != 1)
					{
						Toast.makeText(context, "没有数据了", Toast.LENGTH_SHORT)
								.show();
						moreTag = false;
						moreView.setVisibility(View.GONE);
					}
				}
				else
				{
					fillData(response);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// Parse failures are routed through the error listener so dialog dismissal, footer
				// hiding, page rollback and the toast happen in one place.
				ordeErrorListener.onErrorResponse(new VolleyError(e));
			}
		}
	};
	Response.ErrorListener ordeErrorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			// Rolls back the page that failed: a failed page 3 returns pagerCount to 2, so the
			// next scroll asks for page 3 again; page 1 is never decremented.
			if (pagerCount > 1)
				pagerCount--;
			pd.dismiss();
			moreView.setVisibility(View.GONE);
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * 处理返回Json数据
	 * 
	 * @param response
	 */
	private void fillData(String response)
	{
		String orderJson;
		parseFailed = false;
		try
		{
			// pagerCount decides whether the parsed page replaces the list or is appended to it.
			orderJson = new JSONObject(response).getString("list");
			if (pagerCount < 2)
			{
				unOrderList = JsonUtil.toObjectList(orderJson, MyOrder.class);
				// Only the first page shows the dialog, so only this branch dismisses it.
				pd.dismiss();
			}
			else
			{
				moreUnOrderList = JsonUtil.toObjectList(orderJson,	MyOrder.class);
				for (MyOrder itemListInfo : moreUnOrderList)
				{
					unOrderList.add(itemListInfo);
				}
			}
			// count feeds the end-of-list test in onScrollStateChanged.
			count = unOrderList.size();
			adapter.notifyDataSetChanged();
			// The footer's position equals the list size, so the guard below ignores taps on it.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					if (position >= unOrderList.size())
					{
						return;
					}
					Intent intent = new Intent(context,
							UnfinishOrderDetailActivity.class);
					intent.putExtra("ordNo",
							unOrderList.get(position).getOrder_no());
					Log.i("log", "ordNo"
							+ unOrderList.get(position).getOrder_no());
					startActivity(intent);
				}
			});
			moreView.setVisibility(View.GONE);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Set before the error listener runs, so RefreshListener sees the failure when
			// fillData returns.
			parseFailed = true;
			ordeErrorListener.onErrorResponse(new VolleyError(e));
		}

	}

	// ------------------------------------------------订单列表数据-----------------------------------//
	public class UnfinishOrderAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// Footer rows are not counted; ListView adds the footer itself.
			return unOrderList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return unOrderList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder vh = null;
			View view = convertView;

			if (view == null)
			{
				// The context must be an Activity for this cast to succeed.
				view = ((Activity) context).getLayoutInflater().inflate(
						R.layout.unfinish_order_listview, null);
				vh = new ViewHolder();
				vh.imageView = (NetworkImageView) view
						.findViewById(R.id.niv_Order_header);
				vh.tvName = (TextView) view.findViewById(R.id.tv_OrderMName);
				vh.tvOrderNo = (TextView) view.findViewById(R.id.tv_OrderNo);
				vh.tvOrderTime = (TextView) view
						.findViewById(R.id.tv_OrderTime);
				vh.tvOrderItem = (TextView) view.findViewById(R.id.tv_orderItem);
				vh.tvOrderPrice = (TextView) view.findViewById(R.id.tv_OrderPrice);
				vh.btConfirmOrder = (Button) view
						.findViewById(R.id.bt_Un_confirmService);
				vh.btCancelOrder = (Button) view
						.findViewById(R.id.bt_Un_cancelOrder);
				view.setTag(vh);
			}
			else
			{
				vh = (ViewHolder) view.getTag();
			}

			ImageLoader imageLoader = RequestQueueSingleton.getInstance(
					context).getImageLoader();
			vh.imageView
					.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			vh.imageView
					.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			// Volley shows the default image while loading and the error image if the header URL
			// fails.
			vh.imageView.setImageUrl(unOrderList.get(position).getHeader(),
					imageLoader);
			vh.tvName.setText(unOrderList.get(position).getMerchant_name());
			vh.tvOrderNo.setText("订单号:"
					+ unOrderList.get(position).getOrder_no());
			vh.tvOrderTime.setText("订单时间:"
					+ unOrderList.get(position).getAddtime());
			vh.tvOrderItem.setText("项目:"
					+ unOrderList.get(position).getService_name());
			vh.tvOrderPrice.setText("合计:¥"
					+ unOrderList.get(position).getTotal_price());

			// Each bind records its row here just before creating the two button listeners.
			UnfinishOrderFragment.this.position = position;

			vh.btConfirmOrder
					.setOnClickListener(new View.OnClickListener()
					{
						// The field initializer runs when the listener is created, so it keeps
						// this bind's row even after the shared field changes.
						int confirmPosition = UnfinishOrderFragment.this.position;

						public void onClick(View v)
						{
							confirmOrder(confirmPosition);
						}
					});

			vh.btCancelOrder
					.setOnClickListener(new View.OnClickListener()
					{
						int cancelPosition = UnfinishOrderFragment.this.position;

						public void onClick(View v)
						{
							cancelOrder(cancelPosition);
						}
					});

			return view;
		}

		class ViewHolder
		{
			NetworkImageView imageView;
			TextView tvName, tvOrderNo, tvOrderTime, tvOrderItem,
					tvOrderPrice;
			Button btConfirmOrder, btCancelOrder;
		}

	}

	// ----------------------------------------------------订单列表数据------------------------------------------//

	// --------------------------------------------确认服务方法-------------------------------------------------//

	private void confirmOrder(int position)
	{
		// Kept in a field because getParams runs later, when Volley sends the request.
		sendP = position;
		pd = new ProgressDialog(context);
		pd = ProgressDialog.show(context, "", "");
		pd.setCancelable(true);

		DataRequestVolley volley = new DataRequestVolley(Request.Method.POST,
				"http://203.0.113.10/ycbb/index.php/App/MemberOrder/confirm_order",
				confirmListener, confirmErrorListener)
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("member_session_id",
						application.getMember_session_id());
				map.put("order_no", unOrderList.get(sendP).getOrder_no());

				// Recorded while the parameters are built, so confirmListener can pass it on to
				// EvaluateActivity.
				ordNo = unOrderList.get(sendP).getOrder_no();
				return map;
			}
		};

		RequestQueueSingleton.getInstance(context).addToRequestQueue(volley);
	}

	Response.Listener<String> confirmListener = new Response.Listener<String>()
	{

		@Override
		public void onResponse(String response)
		{
			pd.dismiss();
			Log.i("response", response);
			Toast.makeText(context, "订单确认成功", Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(context,
					EvaluateActivity.class);
			// The evaluation screen receives the confirmed order number as its EVALUATE_DATA
			// extra.
			intent.putExtra(EvaluateActivity.EVALUATE_DATA, ordNo);
			startActivity(intent);
		}
	};

	Response.ErrorListener confirmErrorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			pd.dismiss();
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	};

	// -------------------------------------------------确认服务方法---------------------------------------//

	// ----------------------------------------------取消订单方法-------------------------------------//
	private void cancelOrder(int position)
	{
		sendP1 = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("取消原因");
		builder.setItems(item, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// All four reasons pass this check; the negative button is handled separately.
				if (which < 4)
				{
					cancelReason = item[which];
					pd = new ProgressDialog(context);
					pd = ProgressDialog.show(context, "", "");
					pd.setCancelable(true);

					DataRequestVolley volley = new DataRequestVolley(
							Request.Method.POST,
							"http://203.0.113.10/ycbb/index.php/App/MemberOrder/cancelOrder",
							cancelListener, cancelErrorListener)
					{
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError
						{
							Map<String, String> map = new HashMap<String, String>();
							map.put("member_session_id",
									application.getMember_session_id());
							// sendP1 is read when the request is sent, so it selects the row
							// chosen in cancelOrder.
							map.put("order_no", unOrderList.get(sendP1).getOrder_no());
							map.put("cancel_reason", cancelReason);
							return map;
						}
					};

					RequestQueueSingleton.getInstance(context).addToRequestQueue(
							volley);
				}

			}
		});
		// A null listener means the button only closes the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	Response.Listener<String> cancelListener = new Response.Listener<String>()
	{

		@Override
		public void onResponse(String response)
		{
			pd.dismiss();
			Log.i("response", response);
			// a cancelled order is no longer unfinished
			unOrderList.remove(sendP1);
			count = unOrderList.size();
			adapter.notifyDataSetChanged();
			Toast.makeText(context, "订单取消成功", Toast.LENGTH_SHORT)
					.show();
		}
	};

	Response.ErrorListener cancelErrorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			pd.dismiss();
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	};

	// ----------------------------------------------取消订单方法---------------------------------------//

	// ----------------------------------------------监听事件--------------------------------------------//
	/**
	 * 重写OnScrollListener中的onScroll方法 可以得到当前页面可见的首个列表项、可见的列表项数目以及列表项总数目
	 * 
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{

		// -1 是因为moreView作为最后一个添加到ListView中的
		lastItem = firstVisibleItem + visibleItemCount - 1;

	}

	/**
	 * 重写OnScrollListener中的onScrollStateChanged方法，滚动停止（SCROLL_STATE_IDLE）且拉到底部时加载下一页
	 * 
	 * @param view
	 * @param scrollState
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

		// The host activity's title serves as the log tag, which again assumes context is an
		// Activity.
		Log.i(((Activity) context).getTitle().toString(), "scrollState="
				+ scrollState);

		/*
		 * 如果拉到最底部了，lastItem = count
		 * ,此时moreTag为true，即允许加载更多，且moreView不显示在窗口,如果逻辑成立，就让他显示
		 * ,然后给handler发送消息加载下一页
		 */
		if (lastItem > 13 && !moreView.isShown() && moreTag == true)
		{
			// 当为滚动完毕时所处的条目 总量与所计算得到的是否一致，主要是防止处于中间时，
			// 出现头或者尾的View被移除时，此时虽然为滚动完毕将会加载更多的情况
			if (lastItem == (count) && scrollState == SCROLL_STATE_IDLE)
			{
				// Example: 15 rows plus footer, first visible 10, 6 visible gives lastItem 15,
				// equal to count, so the next page is requested.
				Log.i(((Activity) context).getTitle().toString(), "拉到最底部");
				// A visible footer makes isShown() true, which blocks repeat triggers until
				// fillData or an error hides it again.
				moreView.setVisibility(View.VISIBLE);
				// Deferred through the main-thread Handler, so the request starts after this
				// scroll callback returns.
				mHandler.sendEmptyMessage(0);
			}
		}
		else if (lastItem > 4 && lastItem < 14 && lastItem == (count)
				&& scrollState == SCROLL_STATE_IDLE)
		{
			// With only 5 to 13 rows, reaching the footer while idle just shows a toast instead of
			// requesting another page.
			Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handler 用于加载下一页
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// The only message sent is 0, from onScrollStateChanged.
			case 0:
				// 页码加一并请求下一页数据
				pagerCount++;
				getOrder();
				break;
			default:
				break;
			}
		}
	};
	// ----------------------------------------------监听事件--------------------------------------------//
}
