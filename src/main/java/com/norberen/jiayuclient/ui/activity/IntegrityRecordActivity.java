/*
 * Shows the user's honesty record: a summary line with completed and failed order counts and a
 * percentage, above a paged pull-to-refresh list of orders whose delete button removes an order on
 * the server. In onCreate the label strings are read and the views bound before the adapter, the
 * refresh listener and the first load, because initAdapter and initListener both use rlv, which
 * initialize assigns. loadData and delOrder share the threadIsRunning flag, so at most one of
 * their requests runs at a time. page and num go with every record request; pull-up advances page
 * before loading and steps it back when the load is refused or fails.
 */
package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.OrdersController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.HonestyRecordModel;
import com.norberen.jiayuclient.persistence.OrderModel;
import com.norberen.jiayuclient.ui.adapter.AllOrderListviewAdapter;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.RichTextUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class IntegrityRecordActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvlblintegritycount;
	private TextView tvintegritycount;
	private LinearLayout lblheader;
	private PullToRefreshListView rlv;
	/**
	 * 1-based page sent to getHonestyRecord; pull-down and a successful delete reset it to 1, and
	 * pull-up adds 1.
	 */
	public int page = 1;
	public int num = 10;
	/**
	 * Set just before a task starts and cleared in its onFinish; while it is set, new loads and
	 * deletes are turned away with a "busy" toast.
	 */
	private boolean threadIsRunning;;
	/**
	 * The same list object is handed to the adapter and changed in place, so notifyDataSetChanged
	 * sees every clear and addAll.
	 */
	private List<OrderModel> mDataSet;
	private AllOrderListviewAdapter mAdapter;
	private HonestyRecordModel mModel;
	private TextView tvFriendlyTips;
	private LinearLayout llTips;
	private TextView tvTips;
	private SpannableString str;
	private String lbl_count;
	private String lbl_count_tail;
	private String lbl_mid;

	@Override
	public int getLayoutId() {
		return R.layout.ac_integrity_record;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.integrity_record);
		mDataSet = new ArrayList<OrderModel>();
		lbl_count = getString(R.string.lbl_you_hava_complete);
		lbl_mid = getString(R.string.lbl_order_count);
		lbl_count_tail = getString(R.string.lbl_order_count_tail);
		initialize();
		initAdapter();
		initListener();
		loadData(true, false);
	}

	private void initAdapter() {
		mAdapter = new AllOrderListviewAdapter(this, mDataSet,
				new AllOrderListviewAdapter.MyOnClickListener() {

					@Override
					public void onClick(View v, int position) {
						switch (v.getId()) {
						case R.id.tvButtonB:
							// position indexes mDataSet, so it matches the row the adapter drew;
							// only the tvButtonB view of a row triggers a delete.
							delOrder(mDataSet.get(position).order_no);
							break;
						default:
							break;
						}
					}
				});
		rlv.setAdapter(mAdapter);
	}

	private void delOrder(String order_no) {
		if (StringUtils.isEmpty(order_no)) {
			return;
		}
		// A delete asked for during another request is dropped, not queued.
		if (threadIsRunning) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.promote_network_busy_please_wait);
		} else {
			threadIsRunning = true;
			new BaseNetworkTask(getLoadingView(), this, true) {

				@Override
				protected void onFinish(JiaYuHttpResponse response,
						boolean success) {
					threadIsRunning = false;
					if (success) {
						ToastUtil.showToast(getApplicationContext(),
								R.string.toast_delete_order_success);
						// After a delete the list is reloaded from page 1 and replaced, without
						// the loading overlay.
						page = 1;
						loadData(false, false);
					}
				}

				@Override
				protected JiaYuHttpResponse onWorking() {
					return OrdersController.getInstance().delOrder(
							UserController.getInstance()
									.getUserInfo(getApplicationContext()).member_session_id,
							order_no);
				}
			}.execute();
		}
	}

	private void initListener() {
		rlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadData(false, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example: page is 2, so this asks for page 3; if the load is refused or fails,
				// page goes back to 2.
				page = page + 1;
				loadData(false, true);
			}
		});
	}

	private void loadData(boolean showLoading, final boolean isAdd) {
		if (threadIsRunning) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.promote_network_busy_please_wait);
			// The refused page-up load undoes its increment, and onRefreshComplete stops the pull
			// indicator even though no request ran.
			if (isAdd)
				page = page - 1;
			rlv.onRefreshComplete();
		} else {
			threadIsRunning = true;
			new BaseNetworkTask(getLoadingView(), this, showLoading) {

				@Override
				protected void onFinish(JiaYuHttpResponse response,
						boolean success) {
					threadIsRunning = false;
					if (success) {
						DebugUtil.o(response.response);
						// The summary header is filled from the parsed model before the list
						// itself is updated.
						mModel = HonestyRecordModel.fromJson(response.response);
						List<OrderModel> listData = mModel.list;
						fillUI();
						// A page-up load (isAdd true) appends to the rows already shown; any other
						// load replaces them.
						if (!isAdd)
							mDataSet.clear();
						mDataSet.addAll(listData);
						mAdapter.notifyDataSetChanged();
					} else if (isAdd) {
						// A failed page-up load restores the page number, so the next pull asks
						// for the same page again.
						page = page - 1;
					}
					rlv.onRefreshComplete();
				}

				@Override
				protected JiaYuHttpResponse onWorking() {
					return OrdersController.getInstance().getHonestyRecord(
							UserController.getInstance()
									.getUserInfo(getApplicationContext()).member_session_id, page,
							num);
				}
			}.execute();
		}
	}

	private void fillUI() {
		// Joins the labels and values in order: completed label, success, middle label, failed,
		// tail label, honesty, then the percent unit.
		tvlblintegritycount.setText(lbl_count + mModel.success + lbl_mid
				+ mModel.failed + lbl_count_tail + mModel.honesty + getString(R.string.unit_percent));
		tvintegritycount.setText(mModel.failed);
	}

	private void initialize() {
		tvlblintegritycount = (TextView) findViewById(R.id.tv_lbl_integrity_count);
		tvintegritycount = (TextView) findViewById(R.id.tv_integrity_count);
		lblheader = (LinearLayout) findViewById(R.id.lbl_header);
		rlv = (PullToRefreshListView) findViewById(R.id.rlv);
		// BOTH lets the list be pulled down to refresh and pulled up for the next page.
		rlv.setMode(PullToRefreshBase.Mode.BOTH);
		tvFriendlyTips = (TextView) findViewById(R.id.tvFriendlyTips);
		// Colours characters 0–5 of the tips text red; the second call works on the result of the
		// first, so both red ranges stay.
		str = RichTextUtil
				.SpannableString(
						getResources().getColor(
								R.color.jy_red), 0, 5,
						new SpannableString(
								getString(R.string.tips_friendly_count)));
		str = RichTextUtil.SpannableString(getResources().getColor(
				R.color.jy_red), 10, 12, str);
		tvFriendlyTips.setText(str);
		tvTips = (TextView) findViewById(R.id.tvTips);
		llTips = (LinearLayout) findViewById(R.id.llTips);
		tvTips.setOnClickListener(this);
		llTips.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvTips:
		case R.id.llTips:
			// Tapping either the tips text or the tips panel toggles the panel between shown and
			// gone.
			if (llTips.getVisibility() == View.VISIBLE) {
				llTips.setVisibility(View.GONE);
			} else {
				llTips.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
}
