/*
 * Shows a car's maintenance cycles as a timeline and lets the user pick maintenance items from one
 * cycle to post as a demand. onCreate reads a JSON string from the "cycle" intent extra.
 * getMaintainCycle parses it into cycles, each holding its own item list, and
 * MaintainCycleLVAdapter draws them in reverse, so the last cycle parsed is the top row. Tapping a
 * row's item text puts all of that cycle's items into the shared SelectedItemOfPostNeed selection
 * and opens showItemDialog, where taps toggle items. Confirming with at least one item selected
 * starts ReleaseDemandsActivity with "from" set to "maintain".
 */
package com.norberen.jiayu.activity.car_dietitian;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norberen.jiayu.activity.data_model.MaintainCycle;
import com.norberen.jiayu.activity.data_model.MaintainItem;
import com.norberen.jiayu.activity.needs.SelectedItemOfPostNeed;
import com.norberen.jiayu.merchant.staticdata.MonthToYAndM;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.ReleaseDemandsActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceCycleActivity extends ActionBarActivity {

	/**
	 * Timeline list; display row r shows maintainCycleList index size-1-r.
	 */
	ListView listView;
	ListView selectItem; // 带有弹出框液面list
	/**
	 * Items of the cycle whose row was tapped last; it is set before showItemDialog runs and is
	 * read by DialogLVAdapter and the dialog's click handler.
	 */
	List<MaintainItem> ItemList; // 保养条目数据

	MaintainCycleLVAdapter adapter;
	Button btBack;
	/**
	 * Raw JSON from the "cycle" extra; it must be an object whose "list" field holds the cycles.
	 */
	String response = "";
	/**
	 * Scratch value that each MaintainCycleLVAdapter.getView call overwrites with the list index
	 * of the row it is building, so click listeners copy it instead of reading it later.
	 */
	int currentPositon = 0;
	/**
	 * Display position of the focused cycle, set in getMaintainCycle and compared in getView to
	 * highlight the rows below it.
	 */
	int selectionPositon = 0;
	Button bt_ok, bt_cancel;
	private AlertDialog dialog;
	boolean tag = false;
	List<MaintainCycle> maintainCycleList = new ArrayList<MaintainCycle>(); // 每种保养周期集合
	/**
	 * Shared across rows: each DialogLVAdapter.getView reassigns it, and each dialog item click
	 * reloads it from the tapped row's tag.
	 */
	ViewHolder holder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_cycle);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		response = getIntent().getStringExtra("cycle");
		// initView must run first, because getMaintainCycle attaches its adapter to listView.
		initView();
		getMaintainCycle();
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	private void initView() {
		btBack = (Button) findViewById(R.id.bt_maintenanceCycle_back);
		listView = (ListView) findViewById(R.id.lv_maintenanceCycle_listview);
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MaintenanceCycleActivity.this.finish();
			}
		});

	}

	private void getMaintainCycle() {

		try {
			// Two-level parse: the "list" field is a JSON string of cycles, and each cycle's desc
			// is itself a JSON string of items. If the first parse throws, the rest is skipped and
			// maintainCycleList stays empty, so the timeline shows no rows.
			JSONObject jsonObject = new JSONObject(response);
			maintainCycleList = JsonUtil.toObjectList(
					jsonObject.getString("list"), MaintainCycle.class);
			for (MaintainCycle maintainCycle : maintainCycleList) {
				maintainCycle.setItemList(JsonUtil.toObjectList(
						maintainCycle.getDesc(), MaintainItem.class));
				Log.i("cycle.size", maintainCycle.getItemList().size() + "");
			}
			Log.i("list", jsonObject.getString("list"));
			Log.i("list.size", maintainCycleList.size() + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		adapter = new MaintainCycleLVAdapter();
		listView.setAdapter(adapter);
		// Finds the first cycle whose focus is "1" and converts its index to a display row by
		// reversing it: with 5 cycles and focus at index 2, the row is 5-1-2 = 2. Setting i to
		// size ends the loop, so later cycles cannot override it. If no cycle has focus, the last
		// else leaves row size-1, the bottom row, which shows index 0.
		for (int i = 0; i < maintainCycleList.size(); i++) {
			if (maintainCycleList.get(i).getFocus().equals("1")) {
				selectionPositon = maintainCycleList.size() - 1 - i;
				listView.setSelection(maintainCycleList.size() - 1 - i);
				i = maintainCycleList.size();
			} else {
				selectionPositon = maintainCycleList.size() - 1;
				listView.setSelection(maintainCycleList.size() - 1);
			}
		}

	}

	protected void showItemDialog(
			final List<MaintainItem> MaintainItemList) {
		Log.i("log", "----------------------------");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View view = View.inflate(this, R.layout.dialog_select_item, null);
		selectItem = (ListView) view.findViewById(R.id.lv_selectItem_listview);
		DialogLVAdapter DialogAdapter = new DialogLVAdapter();
		selectItem.setAdapter(DialogAdapter);
		selectItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is also the ItemList index, because DialogLVAdapter shows ItemList in
				// order.
				MaintainItem maintainItem = MaintainItemList.get(arg2);
				// The tag set in DialogLVAdapter.getView gives this row's own check image, so only
				// the tapped row's icon changes.
				holder = (ViewHolder) arg1.getTag();
				// Toggle: a selected item gets the unselected drawable and is removed; otherwise
				// it gets the selected drawable and is added.
				if (SelectedItemOfPostNeed.maintainItemcontains(maintainItem)) {
					Log.i("log", "取消了");
					holder.ivcheck
							.setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_pressed_night);
					SelectedItemOfPostNeed.removeMaintainItem(ItemList.get(arg2));
				} else {
					Log.i("log", "选中了");
					holder.ivcheck
							.setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_pressed);
					SelectedItemOfPostNeed.addMaintainItem(ItemList.get(arg2));
				}
			}

		});
		bt_ok = (Button) view.findViewById(R.id.bt_violation_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Confirm does nothing but warn while no item is selected.
				if (SelectedItemOfPostNeed.maintainItemSize() == 0) {
					Toast.makeText(MaintenanceCycleActivity.this, "您还未选择项目",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent(MaintenanceCycleActivity.this,
							ReleaseDemandsActivity.class);
					it.putExtra("from", "maintain");
					startActivity(it);
					// dialog is assigned at the end of this method, before any button in it can be
					// clicked.
					dialog.dismiss();
				}
			}
		});
		bt_cancel = (Button) view.findViewById(R.id.bt_violation_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog = builder.create();
		// Places the custom view with zero padding on every side.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	public class DialogLVAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ItemList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Every row is inflated fresh and arg1 is ignored, so each row gets a new holder and
			// tag. Its check image reflects whether the item is currently in
			// SelectedItemOfPostNeed.
			View view = getLayoutInflater().inflate(R.layout.dialog_item_select,
					null);
			holder = new ViewHolder();
			TextView tvName = (TextView) view.findViewById(R.id.tv_item);
			holder.ivcheck = (ImageView) view.findViewById(R.id.iv_check);
			tvName.setText(ItemList.get(arg0).getName());
			view.setTag(holder);
			if (SelectedItemOfPostNeed.maintainItemcontains(ItemList.get(arg0))) {
				holder.ivcheck
						.setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_pressed);
			} else {
				holder.ivcheck
						.setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_pressed_night);
			}
			return view;
		}

	}

	public class MaintainCycleLVAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return maintainCycleList.size();
		}

		@Override
		public Object getItem(int arg0) {

			// Reverses the position the same way getView does.
			return maintainCycleList.get(maintainCycleList.size() - 1 - arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {

			View view = getLayoutInflater().inflate(
					R.layout.maintenance_records_listview, null);
			TextView tvTime = (TextView) view
					.findViewById(R.id.tv_recordsTime);
			TextView tvMite = (TextView) view
					.findViewById(R.id.tv_recordsMite);
			Button btRecordsCount = (Button) view
					.findViewById(R.id.bt_recordsCount);
			ImageView ivLine = (ImageView) view.findViewById(R.id.iv_lineTwo);
			ImageView ivhorizonLine = (ImageView) view
					.findViewById(R.id.iv_horizonLine);
			TextView tvChangeItem = (TextView) view
					.findViewById(R.id.tv_changeItem);
			// List index for this row; display row 0 is the last cycle.
			currentPositon = maintainCycleList.size() - 1 - arg0;
			tvChangeItem.setOnClickListener(new View.OnClickListener() {
				// Captured when the listener is built, so the click uses this row's cycle rather
				// than whatever currentPositon holds later.
				int p = currentPositon;

				@Override
				public void onClick(View arg0) {
					// Clearing first and then adding every item makes the dialog open with all of
					// this cycle's items checked.
					SelectedItemOfPostNeed.clearMaintainItem();

					ItemList = maintainCycleList.get(
							p)
							.getItemList();
					for (MaintainItem maintainItem : maintainCycleList.get(p)
							.getItemList()) {

						SelectedItemOfPostNeed.addMaintainItem(maintainItem);
					}
					showItemDialog(ItemList);
				}
			});
			MonthToYAndM mTOyam = new MonthToYAndM();
			Log.i("month", maintainCycleList.get(
						maintainCycleList.size() - 1 - arg0).getMonth());
			
			// MonthToYAndM turns the cycle's month value into the displayed text; getYM is read
			// only after getInstance has been given the value.
			mTOyam.getInstance(maintainCycleList.get(
					maintainCycleList.size() - 1 - arg0).getMonth());
			tvTime.setText(mTOyam.getYM());
			tvMite.setText("总里程"
					+ maintainCycleList
							.get(maintainCycleList.size() - 1 - arg0).getKm()
					+ "公里");
			// Badge number is the list index plus one: with 5 cycles, row 0 shows "5" and row 4
			// shows "1".
			btRecordsCount.setText(String.valueOf(maintainCycleList.size() - 1 -  arg0 + 1));
			// The focused cycle gets a distinct badge drawable and a colored vertical line.
			if (maintainCycleList.get(maintainCycleList.size() - 1 - arg0)
					.getFocus().equals("1")) {
				btRecordsCount
						.setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_hud_turn_left);
				ivLine.setBackgroundColor(Color.parseColor("#fd6c41"));

			}
			// Rows below the focused row get both lines colored: with selectionPositon 2 and 5
			// rows, rows 3 and 4.
			if (arg0 > selectionPositon) {
				ivLine.setBackgroundColor(Color.parseColor("#fd6c41"));
				ivhorizonLine.setBackgroundColor(Color.parseColor("#fd6c41"));
			}
			// Appends each item name on its own line; the view is new on every call, so text does
			// not pile up across calls.
			for (MaintainItem maintainItem : maintainCycleList.get(currentPositon)
					.getItemList()) {
				tvChangeItem.append(maintainItem.getName() + "\n");
			}

			return view;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.maintenance_cycle, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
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
					R.layout.fragment_maintenance_cycle, container, false);
			return rootView;
		}
	}

	public class ViewHolder {
		public ImageView ivcheck;
	}
}
