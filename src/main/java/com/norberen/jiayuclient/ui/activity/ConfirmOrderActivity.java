/*
 * Shows an order passed in through the intent so the user can confirm it, and submits the
 * confirmation with a price the user may edit. onCreate first looks up the views, then fills them
 * from the OrderDetail extra. The total price goes into the editable field, and each subject item
 * becomes an inflated row. Tapping submit checks the entered price and sends it with the order
 * number and the member session id. On success it closes the page and posts "confirm_order" on the
 * default EventBus.
 */
package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.OrdersController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.OrderDetail;
import com.norberen.jiayuclient.persistence.SubjectCategoryModel;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 确认订单页面
 * 
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPrice;
	private TextView tvSubmit;
	private LinearLayout llSubject;
	/**
	 * Order read from the "OrderDetail" extra; onClick submits its order_no, and the views stay
	 * unfilled when the extra is missing.
	 */
	OrderDetail detail;
	LayoutInflater inflater;
	View item_subjects;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitle(R.string.confirm_order);
		inflater = getLayoutInflater();
		
		// initialize must run before initDatas, because initDatas writes into the etPrice and
		// llSubject fields that initialize looks up.
		initialize();
		initDatas();
	}

	private void initDatas() {
		detail = (OrderDetail)getIntent().getSerializableExtra("OrderDetail");
		
		if(detail != null){
			etPrice.setText(String.valueOf(detail.total_price));
			initSubjectItems(detail.list);
		}
	}

	/**
	 * Adds one row per item to llSubject, showing the name and the price followed by the currency
	 * unit string; an empty list adds nothing. Rows are appended, so a second call adds a second
	 * set.
	 */
	public void initSubjectItems(List<SubjectCategoryModel.SubjectCategoryItemModel> list) {
		if(list.size() == 0 )
			return ;
		for (SubjectCategoryModel.SubjectCategoryItemModel model : list) {
			item_subjects = inflater.inflate(R.layout.item_ll_subjects,
					null);
			TextView tvSubjectName = (TextView) item_subjects
					.findViewById(R.id.tvSubjectName);
			TextView tvTimeCoast = (TextView) item_subjects
					.findViewById(R.id.tvTimeCoast);
			tvSubjectName.setText(model.name);
			tvTimeCoast.setText(model.price+getString(R.string.unit_rmb));
			llSubject.addView(item_subjects);

		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_confirm_order;
	}

	private void initialize() {
		llSubject = (LinearLayout) findViewById(R.id.llSubject);
		etPrice = (EditText) findViewById(R.id.etPrice);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);
		tvSubmit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSubmit:
			// The edited text is sent as it stands, so the amount confirmed can differ from
			// total_price.
			String real_price = etPrice.getText().toString();
			confirm(detail.order_no, real_price);
			break;
		default:
			break;
		}
	}

	private void confirm(final String order_no, final String real_price) {
		// Only an empty string or the exact text "0" stops the request here; the toast explains
		// why and nothing is sent.
		if (StringUtils.isEmpty(real_price) || real_price.equals("0")) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.toast_real_price_not_correct);
			return;
		}
		new BaseNetworkTask(this, false) {

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				// When the request fails this method does nothing, and the page stays open for
				// another attempt.
				if (success) {
					ToastUtil.showToast(getApplicationContext(),
							R.string.toast_confirm_order_success);
					// The page is closed and then the string event "confirm_order" is posted, so
					// subscribers on the default bus receive it.
					ConfirmOrderActivity.this.finish();
					EventBus.getDefault().post(
							"confirm_order");
				}

			}

			@Override
			protected JiaYuHttpResponse onWorking() {

				return OrdersController
						.getInstance()
						.confirmOrder(
								UserController
										.getInstance()
										.getUserInfo(
												getApplicationContext()).member_session_id,
								order_no, real_price);

			}
		}.execute();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
