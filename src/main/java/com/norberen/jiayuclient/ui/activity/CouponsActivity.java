/*
 * Lists coupons in one of two modes, chosen by the "EVALUATE_DATA" extra. Without an order number
 * it pages through the user's own coupons, ten per request: pull down reloads from page one and
 * pull up loads the next page. With an order number it fetches the coupons available for that
 * order, and tapping one returns it to the caller under DATA_SET with RESULT_OK. loadData runs the
 * request and merges the parsed list into mDataSet, which the adapter renders through convert.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.CouponsController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.CouponModel;
import com.norberen.jiayuclient.ui.LoadingView;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.dialog.CommonAlertDialog;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.RMBFormatUtil;
import com.norberen.jiayuclient.utils.StringUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表页
 * 
 */
public class CouponsActivity extends BaseActivity {

	/**
	 * Backing list shared with mAdapter; it is cleared and refilled in place, never reassigned
	 * after onCreate, so the adapter always sees the same object.
	 */
	private List<CouponModel> mDataSet;
	private CommonAdapter mAdapter;
	private PullToRefreshListView mRlv;
	/**
	 * Order number from the "EVALUATE_DATA" extra; an empty value selects the user's-coupons mode,
	 * anything else the available-coupons mode.
	 */
	private String order_no;
	private String[] coupons_lbls;
	public static final int REQUSET_FOR_AVAIABLE = 4353;
	/**
	 * Extra key under which the chosen coupon is returned to the caller.
	 */
	public static final String DATA_SET = "CouponModel";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		coupons_lbls = getResources().getStringArray(R.array.coupons_lbls);
		getTitleBar()
				.setTitle(R.string.redeem_tickets)
				.setRightTextViewRes(R.string.coupons_remark)
				.setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new CommonAlertDialog(CouponsActivity.this, R.string.tips_fill_card_info_title, 
								getString(R.string.tips_of_coupons),
								new CommonAlertDialog.OnChoisenListener() {
									
									@Override
									public void onResult(boolean passive) {
									}
								}, false, true).show();
					}
				});
		
		mDataSet = new ArrayList<CouponModel>();
		order_no = getIntent().getStringExtra("EVALUATE_DATA");
		initialize();
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_coupons;
	}
	
	private void initialize() {
		mRlv = (PullToRefreshListView) findViewById(R.id.rlv);
		mAdapter = new CommonAdapter<CouponModel>(getApplicationContext(), mDataSet,
				R.layout.item_ll_coupons) {
			
			@Override
			public void convert(ViewHolder helper, CouponModel item) {
				// Prices are divided by 100.0 before formatting, so a reduce_price of 500 is
				// passed as 5.0.
				helper.setText(R.id.tv_chit_price, RMBFormatUtil.getIntString(item.reduce_price/100.0));
				helper.setText(R.id.tv_expire_time, item.expire_time);
				helper.setText(R.id.tvReachPrice, String.valueOf(item.reach_price));
				// A blank category or merchant name uses the generic label at index 2 or 6;
				// otherwise the name sits between index 0 and index 1 or 5.
				helper.setText(R.id.tvFitSubject, StringUtils.isEmpty(item.assign_category_name)? 
						coupons_lbls[0] + coupons_lbls[2]
						:coupons_lbls[0]+item.assign_category_name+coupons_lbls[1]);
				helper.setText(R.id.tvFitMerchant, StringUtils.isEmpty(item.assign_merchant_name) ? 
						coupons_lbls[0] + coupons_lbls[6]
						:coupons_lbls[0] + item.assign_merchant_name + coupons_lbls[5]);
				// These calls replace the texts set just above for tvReachPrice and
				// tv_expire_time. A reach_price of 10000 shows the value for 100.0 between labels
				// 3 and 4, and the validity reads begin_time, the coupons_to string, then
				// expire_time.
				helper.setText(R.id.tvReachPrice, coupons_lbls[3]+RMBFormatUtil.getIntString(item.reach_price/100.0)+coupons_lbls[4]);
				helper.setText(R.id.tv_expire_time, item.begin_time +getString(R.string.coupons_to) + item.expire_time);
				helper.setTextColor(R.id.tv_chit_price, getResources().getColor(R.color.jy_orange));
				
			}
		};
		mRlv.setMode(PullToRefreshBase.Mode.BOTH);
		mRlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull down restarts from page 1. Pull up advances the page first, and onFinish
				// steps it back if that load fails: page 2 becomes 3, then returns to 2 on
				// failure.
				page = 1;
				loadData(false, false);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page++;
				loadData(false, true);
			}
		});
		mRlv.setAdapter(mAdapter);
		mRlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only available-coupons mode returns a pick. Position 0 is skipped and the other
				// positions are shifted by one to index mDataSet, so position 1 returns the first
				// coupon.
				if(position != 0 & !StringUtils.isEmpty(order_no)){
					Intent i = new Intent();
					i.putExtra(DATA_SET, (Serializable)mDataSet.get(position - 1));
					setResult(RESULT_OK, i);
					finish();
				}
				
			}
		});
		loadData(true, false);
	}
	private int page = 1;
	private int num = 3;
	
	private void loadData(boolean reload, final boolean isAdd) {
		new BaseNetworkTask(getLoadingView(), reload) {

			@Override
			protected void onFinish(JiaYuHttpResponse response,
					boolean isSuccess) {
				// The two endpoints answer in different shapes. The user's coupons come as an
				// object whose "list" array is parsed, and a missing "list" leaves the list empty.
				// Available coupons come as a bare array.
				if (isSuccess) {
					JsonParser parser = new JsonParser();
					Type listType = new TypeToken<ArrayList<CouponModel>>() {
					}.getType();
					List<CouponModel> list = new ArrayList<CouponModel>();

					if(StringUtils.isEmpty(order_no)){
						JsonObject object = parser.parse(response.response).getAsJsonObject();
						if(object.has("list")){
							JsonArray array = object.get("list").getAsJsonArray();
							list =  new Gson().fromJson(array, listType);
							DebugUtil.o(response.response);
						}
					}else{
						JsonArray jsonArray = parser.parse(response.response)
								.getAsJsonArray();
							list = new Gson().fromJson(jsonArray, listType);
					}
					

					// A refresh, or any load of the coupons available for an order (they come
					// unpaged), replaces the data; a load-more of the user's coupons appends to it.
					// On failure the current data is kept.
					if (!isAdd || !StringUtils.isEmpty(order_no)) {
						mDataSet.clear();
					}
					mDataSet.addAll(list);

				} else if (isAdd) {
					page--;
				}
				mAdapter.notifyDataSetChanged();
				// After every finish, an empty mDataSet switches the loading view to the no-data
				// status, and the pull indicator is reset.
				if (mDataSet.size() == 0) {
					getLoadingView().setStatus(R.string.promote_no_data,
							LoadingView.TYPE_NO_DATA);
				}
				mRlv.onRefreshComplete();
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				JiaYuHttpResponse response;
				// The request follows the mode: either the coupons available for order_no, with
				// the fixed argument "1", or the user's coupons for the current page, with a page
				// size of 10.
				if(!StringUtils.isEmpty(order_no)){
					response = CouponsController
							.getInstance()
							.getAvailableCoupons(
									UserController.getInstance()
											.getUserInfo(
													getApplicationContext()).member_session_id,
													order_no, "1");
				}else{
					response = CouponsController
							.getInstance()
							.getMyCoupons(
									UserController.getInstance()
											.getUserInfo(
													getApplicationContext()).member_session_id,
									page, 10);
				}

				return response;
			}
		}.execute();
	}
}
