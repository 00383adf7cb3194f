/*
 * Shows one car's violation history. onCreate takes the plate number from the Intent and the
 * record from Violation's static holder, finishes at once when no record is set, and otherwise
 * fills the title button and a ListView. ViolationAdapter reads the record's history list on every
 * call, and getState turns each entry's status code into an unprocessed or processed label. The
 * placeholder fragment is added only on a fresh start, not after the activity is recreated.
 */
package com.norberen.jiayu.activity.car_violation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norberen.jiayuclient.R;

public class ViolationDetailActivity extends ActionBarActivity {

	Button btBack;// 返回按钮
	Button btCard;// 车牌号
	ListView listView;// 违章详情listview
	/**
	 * Replaced in onCreate by the shared record; this empty instance is never shown, because a
	 * null shared record finishes the activity before initView runs.
	 */
	ViolationRecord record = new ViolationRecord();// 违章记录
	String carNum = "";// 车牌号

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violation_detail);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();

		// The caller must put the "carNum" extra and call Violation.setViolationRecord before
		// starting this activity. Otherwise the title is empty, and without a record the
		// activity closes.
		carNum = getIntent().getStringExtra("carNum");
		record = Violation.getViolationRecord();
		if (record == null) {
			finish();
			return;
		}
		initView();

		// Only on first creation; after a configuration change the fragment manager restores the
		// existing fragment, and adding again would stack a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btBack = (Button) findViewById(R.id.bt_back_violation);
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btCard = (Button) findViewById(R.id.bt_violationTitle);
		btCard.setText(carNum);
		listView = (ListView) findViewById(R.id.lv_violation);
		listView.setAdapter(new ViolationAdapter());
	}

	/**
	 * 获取处理状态
	 * 
	 * @param state
	 * @return
	 */
	private String getState(String state) {
		// Only the exact code "N" counts as unprocessed; any other value, including an empty
		// string, is shown as processed, and a null status throws NullPointerException here.
		if (state.equals("N")) {
			return "未处理";
		} else {
			return "已处理";
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.violation_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_violation_detail, container, false);
			return rootView;
		}
	}

	/**
	 * 违章详情适配器
	 * 
	 */
	public class ViolationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counted straight from the shared record, so getHistoryList must not return null; an
			// empty list shows no rows.
			return record.getHistoryList().size();
		}

		@Override
		public Object getItem(int position) {
			return record.getHistoryList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id, since entries carry no id of their own
			// here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// A recycled row already carries its ViewHolder as its tag, so the six findViewById
			// lookups run only when a new row is inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Inflated with no parent, so the layout root's own layout_ attributes are not
				// applied and the ListView supplies the row's layout params.
				convertView = getLayoutInflater().inflate(
						R.layout.violation_detail_listview, null);

				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_violationTime);
				viewHolder.tvLoad = (TextView) convertView
						.findViewById(R.id.tv_violationLoad);
				viewHolder.tvReason = (TextView) convertView
						.findViewById(R.id.tv_violationReason);
				viewHolder.tvMoney = (TextView) convertView
						.findViewById(R.id.tv_violationMoney);
				viewHolder.tvScord = (TextView) convertView
						.findViewById(R.id.tv_violationScord);
				viewHolder.tvState = (TextView) convertView
						.findViewById(R.id.tv_violationState);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every field is set on each bind, because a recycled row still shows the texts of the
			// entry it held before.
			viewHolder.tvTime.setText(record.getHistoryList().get(position)
					.getOccur_date());
			viewHolder.tvLoad.setText(record.getHistoryList().get(position)
					.getOccur_area());
			viewHolder.tvReason.setText(record.getHistoryList().get(position)
					.getInfo());
			// Units are appended as text; for example money 200 and fen 3 show as "200元" and "3分".
			viewHolder.tvMoney.setText(record.getHistoryList().get(position)
					.getMoney() + "元");
			viewHolder.tvScord.setText(record.getHistoryList().get(position)
					.getFen() + "分");
			viewHolder.tvState.setText(getState(record.getHistoryList()
					.get(position).getStatus()));

			return convertView;
		}

		class ViewHolder {
			TextView tvTime;
			TextView tvLoad;
			TextView tvReason;
			TextView tvMoney;
			TextView tvScord;
			TextView tvState;
		}

	}

}
