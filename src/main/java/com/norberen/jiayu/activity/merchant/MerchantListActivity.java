/*
 * Shows a paged list of nearby merchants and lets the user filter it by service category and by
 * zone through two drop-down popups. The location client started in initLocation reports fixes to
 * MyLocationListener, whose first usable fix calls getMerchantList. getMerchantList posts the
 * current coordinates, filter ids and page number, and mListListener replaces or extends
 * merchantList before refreshing MListAdapter. Scrolling until the footer is the last visible row
 * posts a Handler message that raises pagerCount and loads the next page, while every filter
 * change resets pagerCount to 1. pagerCount, merchantList and count are shared by the scroll
 * callbacks, both response listeners and the filter clicks.
 */
package com.norberen.jiayu.activity.merchant;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.ListMerchant;
import com.norberen.jiayu.activity.data_model.ServiceItems;
import com.norberen.jiayu.activity.map.ClientMapActivity;
import com.norberen.jiayuclient.network.NetworkUtil;
import com.norberen.jiayu.merchant.widgts.NoticeDialog;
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

public class MerchantListActivity extends ActionBarActivity implements
		View.OnClickListener,AbsListView.OnScrollListener{
	MyApplication application;
	Button btBack,btLocation,btItem,btSelect,btZone;
	ListView listViewMList;
	MListAdapter listAdapter; 
	ListView listViewItem1;
	MenuAdapter menuAdapterItem1,menuAdapterZone;
	MenuAdapter2 menuAdapterItem2;
	ListView listviewItem2,listviewZone;
	PopupWindow pwItem,pwZone;
	ProgressDialog pd;
	List<Button> buttonList = new ArrayList<Button>();
	int buttonPosition = 0;
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Both coordinates start at 0, and getMerchantList only sends a request when each is above
	 * zero, so nothing loads until a fix has arrived.
	 */
	private double mCurrentLantitude = 0;
	private double mCurrentLongitude = 0;
	public MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	/**
	 * catId and arieId are the category and zone filters sent with every request; the catch-all
	 * rows reset them to empty.
	 */
	public String catId ="";
	public String arieId = "";
	/**
	 * Id of the top-level category last tapped in the left popup list; row 0 of the right list
	 * copies it into catId.
	 */
	public String PCatId = "";
	boolean isFirstLocation = true;
	/**
	 * Backs MListAdapter and the item-click lookup: a page-1 response replaces it, and later pages
	 * are appended to it.
	 */
	List<ListMerchant> merchantList = new ArrayList<ListMerchant>();
	List<ListMerchant> moreMerchantList = new ArrayList<ListMerchant>();
	/**
	 * Mirrors merchantList.size() after each response, and the footer row sits at exactly this
	 * adapter position. With 15 merchants loaded, the footer is position 15, so the next page
	 * starts when lastItem reaches 15.
	 */
	private int count;
	private View moreView;
	private int lastItem;
	/**
	 * Page number sent as "page". It is raised before a next-page load and lowered again when that
	 * load cannot be sent or fails, and it never goes below 1.
	 */
	private int pagerCount = 1; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu map SDK is initialized with the application context before the layout is
		// inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_merchant_list);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		initLocation();
		application = (MyApplication) getApplication();
		initView();
		// The fragment is added only on a fresh start; after recreation the restored fragment is
		// reused instead of being added a second time.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}
	/**
	 * Registers the listener and asks for bd09ll coordinates with GPS, address and direction,
	 * rescanning every 1000 ms. requestLocation asks for a fix right after start instead of
	 * waiting for the first scan.
	 */
	private void initLocation(){
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStop stops the client, so it is restarted here when the activity returns. On the first
		// start, initLocation has already started it.
		if (!mLocationClient.isStarted())
			mLocationClient.start();
	}
	@Override
	protected void onStop() {
		super.onStop();
		mLocationClient.stop();
	}
	private void initView() {
		btBack = (Button) findViewById(R.id.bt_MList_back);
		btLocation = (Button) findViewById(R.id.bt_MList_map);
		btItem = (Button) findViewById(R.id.bt_MList_item);
		btZone = (Button) findViewById(R.id.bt_MList_zone);

		btBack.setOnClickListener(this);
		btLocation.setOnClickListener(this);
		btItem.setOnClickListener(this);
		btZone.setOnClickListener(this);

		listViewMList = (ListView) findViewById(R.id.lv_MList_listview);

		listAdapter = new MListAdapter();
		// The footer shows while a next page is loading. It is added before setAdapter, which
		// older Android versions require for footer views.
		this.moreView = getLayoutInflater().inflate(R.layout.my_order_listfootview, null);
		moreView.setVisibility(View.GONE);
		listViewMList.addFooterView(moreView);
		listViewMList.setAdapter(listAdapter);
		listViewMList.setOnScrollListener(this);
		listViewMList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Positions at or beyond the merchant count belong to the footer, so taps on it do
				// nothing.
				if(position>=merchantList.size()){
					return;
				}
				// Merchant details open only while the application holds a session id; otherwise a
				// dialog offers to open LoginActivity, and its negative button does nothing.
				if(!"".equals(application.getMember_session_id())){

					Intent intent = new Intent(MerchantListActivity.this,NewMerchantDetailActivity.class);
					intent.putExtra("mId", merchantList.get(position).getId());
					startActivity(intent);

				}else{
					new NoticeDialog(MerchantListActivity.this, "登录提示", "是否登录", "马上登录", "暂不登录", new NoticeDialog.PositiveClickListener() {
						
						@Override
						public void onPClick() {
							startActivity(new Intent(MerchantListActivity.this, LoginActivity.class));
						}
					}, new NoticeDialog.NegtiveClickLitener() {
						
						@Override
						public void onNClick() {
						}
					}).createDialog();
				}
			}
		});
		// The category popup holds two side-by-side lists: top-level categories on the left and
		// the chosen category's subcategories on the right.
		View view = getLayoutInflater().inflate(
				R.layout.layout_popwindow_twolistview, null);
		listViewItem1 = (ListView) view.findViewById(R.id.lv_one);
		listviewItem2 = (ListView) view.findViewById(R.id.lv_two);
		menuAdapterItem1 = new MenuAdapter(1);
		listViewItem1.setAdapter(menuAdapterItem1);
		listViewItem1.setSelection(0);
		listViewItem1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				itemView.setSelected(true);
				// The left list has one extra row after the categories (MenuAdapter style 1).
				// Tapping it clears the category filter and reloads page 1. Any other row only
				// swaps the right list to that category's subcategories and stores its id, without
				// loading.
				if(position==application.getForSelectItemList().size()){
					catId="";
					btItem.setText("全部");
					pwItem.dismiss();
					pagerCount = 1;
					getMerchantList();
				}else {
					menuAdapterItem2.subItemList = application
							.getForSelectItemList().get(position).getSubItemList();
					menuAdapterItem2.notifyDataSetChanged();
					PCatId = application.getForSelectItemList().get(position).getId();
				}
			}
		});
		// The right list starts by showing the first category's subcategories.
		if (application.getForSelectItemList() != null) {
			menuAdapterItem2 = new MenuAdapter2(application
					.getForSelectItemList().get(0).getSubItemList());
		}
		listviewItem2.setAdapter(menuAdapterItem2);
		listviewItem2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Row 0 of the right list selects the whole parent category stored in PCatId. Any
				// other row filters by that subcategory and puts its name on the button.
				if(position==0){
					catId = PCatId;
					btItem.setText("全部");
				}else {
					catId = menuAdapterItem2.subItemList.get(position).getId();
					btItem.setText(menuAdapterItem2.subItemList.get(position).getName());					
				}
				pwItem.dismiss();
				// Filter changes always restart at page 1, so mListListener replaces the list
				// instead of appending to it.
				pagerCount = 1;
				getMerchantList();
			}
		});
		menuAdapterZone = new MenuAdapter(2);
		listviewZone = new ListView(this);
		listviewZone.setAdapter(menuAdapterZone);
		listviewZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Row 0 clears the zone filter whatever name the first city entry shows. Other
				// rows filter by that city entry's id and put its name on the button.
				if(position==0){
					arieId="";
					btZone.setText("全部");
				}else {
					arieId = application.getCityList().get(position).getId();
					btZone.setText(application.getCityList().get(position).getName());					
				}
				pwZone.dismiss();
				pagerCount = 1;
				getMerchantList();
			}
		});
		// The popups have fixed pixel widths and are focusable with a background set, so a tap
		// outside or the back key closes them.
		pwItem = new PopupWindow(btItem, 666,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pwItem.setContentView(view);
		pwItem.setFocusable(true);
		Drawable drawable = getBaseContext().getResources().getDrawable(android.R.color.white);
		pwItem.setBackgroundDrawable(drawable);
		pwZone = new PopupWindow(btZone, 333,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pwZone.setContentView(listviewZone);
		pwZone.setFocusable(true);
		pwZone.setBackgroundDrawable(drawable);
	}

	/**
	 * Sends at most one POST, and only when a network is available and both coordinates are
	 * positive. Otherwise it undoes the page step, hides the footer and shows a toast. For
	 * example, reaching the bottom offline makes the handler raise pagerCount from 2 to 3, and
	 * this method sets it back to 2.
	 */
	private void getMerchantList(){
		if(NetworkUtil.netWorkAvailable(this)){
			if(mCurrentLantitude>0&&mCurrentLongitude>0){
				pd = new ProgressDialog(this);
				// The progress dialog stays up until mListListener or mListErrorListener dismisses
				// it.
				pd = ProgressDialog.show(this, "", "");
				DataRequestVolley dataRequestVolley 
				= new DataRequestVolley(Request.Method.POST, "http://203.0.113.10/app/index.php/App/Home/index_list", mListListener, mListErrorListener) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("cat_id", catId);
						map.put("latitude", mCurrentLantitude+"");
						map.put("longitude", mCurrentLongitude+"");
						map.put("city_id", "1326");
						map.put("area_id", arieId);
						map.put("page", String.valueOf(pagerCount));
						map.put("num", "15");
						return map;
					}
				};
				RequestQueueSingleton.getInstance(this).addToRequestQueue(dataRequestVolley);
			}else {
				if(pagerCount>1){
					pagerCount--;
				}
				moreView.setVisibility(View.GONE);
				Toast.makeText(this, "定位失败!", Toast.LENGTH_SHORT).show();
			}
		}else {
			if(pagerCount>1){
				pagerCount--;
			}
			moreView.setVisibility(View.GONE);
			Toast.makeText(this, "您未连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	Response.Listener<String> mListListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Log.i("response", response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				if(pagerCount<2){
					merchantList = JsonUtil.toObjectList(jsonObject.getString("list"), ListMerchant.class);	
				}else {
					moreMerchantList.clear();
					moreMerchantList = JsonUtil.toObjectList(jsonObject.getString("list"), ListMerchant.class);
					for(ListMerchant lm:moreMerchantList){
						merchantList.add(lm);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(pagerCount>1){
					pagerCount--;
				}
				Toast.makeText(MerchantListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
			// Updating count moves the bottom-of-list trigger to the new footer position.
			count = merchantList.size();
			moreView.setVisibility(View.GONE);
			listAdapter.notifyDataSetChanged();
			pd.dismiss();
		} 
	};
	
	Response.ErrorListener mListErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			moreView.setVisibility(View.GONE);
			// A failed first page empties the list. A failed later page keeps the pages already
			// loaded and takes its page number back.
			if(pagerCount<2){
				merchantList.clear();
			}else {
				pagerCount--;
			}
			count = merchantList.size();
			listAdapter.notifyDataSetChanged();
			Toast.makeText(MerchantListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.i(getTitle().toString(), "firstVisibleItem="+firstVisibleItem+"\nvisibleItemCount="+visibleItemCount+"\ntotalItemCount"+totalItemCount);
		// Adapter position of the last visible row, footer included. For example, with first row
		// 10 and 6 rows visible, lastItem is 15.
		lastItem = firstVisibleItem+visibleItemCount-1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i(getTitle().toString(), "scrollState="+scrollState);
		// A next page loads only when scrolling has stopped with the footer as the last visible
		// row.
		if(lastItem==count&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			Log.i(getTitle().toString(), "拉到最底部");
			moreView.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessage(0);
			//自动加载
		}
	}
	/**
	 * Created on the main thread during construction, so getMerchantList runs on the main looper
	 * after the scroll callback returns. Message 0 advances the page and then loads it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pagerCount++;
				getMerchantList();
				break;

			default:
				break;
			}
		};
	}; 

	private void item() {
		// Opens the category popup 10 pixels right of and below the left edge of the category
		// button.
		pwItem.showAsDropDown(btItem, 10, 10);
	}

	private void zone() {
		pwZone.showAsDropDown(btZone, 10, 10);
	}

	private void select() {

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.merchant_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Routes the four header buttons: back closes the activity, map opens ClientMapActivity,
		// and the other two open the filter popups.
		switch (v.getId()) {
		case R.id.bt_MList_back:
			finish();
			break;
		case R.id.bt_MList_map:
			startActivity(new Intent(this,ClientMapActivity.class));
			break;
		case R.id.bt_MList_item:
			item();
			break;
		case R.id.bt_MList_zone:
			zone();
			break;
		default:
			break;
		}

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
			View rootView = inflater.inflate(R.layout.fragment_merchant_list,
					container, false);
			return rootView;
		}
	}
	//商家列表适配器
	class MListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only merchants; ListView adds the footer row after these positions itself.
			return merchantList.size();
		}

		@Override
		public Object getItem(int position) {
			return merchantList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Recycled rows keep their child views in a ViewHolder tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.merchant_list_listview, null);
				vh = new ViewHolder();
				vh.nivHeader = (NetworkImageView) convertView.findViewById(R.id.niv_MList_header);
				vh.tvMName = (TextView) convertView.findViewById(R.id.tv_Mlist_MName);
				vh.tvItem = (TextView) convertView.findViewById(R.id.tv_MList_Item);
				vh.tvArieAndDistance = (TextView) convertView.findViewById(R.id.tv_MList_ZoneAndDistance);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			ImageLoader imageLoader = RequestQueueSingleton.getInstance(MerchantListActivity.this).getImageLoader();
			vh.nivHeader.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			vh.nivHeader.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			// Loads the header URL through the shared ImageLoader, showing the default drawable
			// while loading and the error drawable on failure.
			vh.nivHeader.setImageUrl(merchantList.get(position).getHeader(), imageLoader);
			vh.tvMName.setText(merchantList.get(position).getMerchant_name());
			vh.tvItem.setText("商家地址:"+merchantList.get(position).getAddress());
			// The distance is printed as the server returned it, followed by the kilometre unit.
			vh.tvArieAndDistance.setText(merchantList.get(position).getArea_name()
					+"    "+merchantList.get(position).getDistance()+"公里");
			return convertView;
		}

		class ViewHolder {
			NetworkImageView nivHeader;
			TextView tvMName, tvItem, tvArieAndDistance;
		}

	}
	//popwindow 适配器
	class MenuAdapter extends BaseAdapter {
		/**
		 * Style 1 lists the top-level categories plus a trailing catch-all row; any other style
		 * lists the city entries one to one.
		 */
		int style;
		public MenuAdapter(int style) {
			super();
			this.style = style;
		}
		@Override

		public int getCount() {
			return (style==1)? application.getForSelectItemList().size()+1 : application.getCityList().size();
		}

		@Override
		public Object getItem(int position) {
			return (style==1)? (position<application.getForSelectItemList().size()?application.getForSelectItemList().get(position).getName():"全部") : application.getCityList().get(position).getName();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call; convertView is not reused here.
			View view = getLayoutInflater().inflate(
					R.layout.layout_popupwindow_listview, null);
			TextView textview = (TextView) view.findViewById(R.id.tv_popTextView);
			if (style == 1) {
				if(position<application.getForSelectItemList().size()){
					textview.setText(application.getForSelectItemList()
							.get(position).getName());
				}else {
					textview.setText("全部");
				}
			}else{
				textview.setText(application.getCityList().get(position).getName());
			}

			return view;
		}

	}
	//popwindow适配器
	class MenuAdapter2 extends BaseAdapter {

		/**
		 * The left-list click swaps this list, and getCount follows the new list after
		 * notifyDataSetChanged.
		 */
		List<ServiceItems> subItemList = new ArrayList<ServiceItems>();
		
		public MenuAdapter2(List<ServiceItems> subItemList) {
			super();
			this.subItemList = subItemList;
		}

		@Override
		public int getCount() {
			return subItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return subItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(
					R.layout.layout_popupwindow_listview, null);
			TextView textView = (TextView) view
					.findViewById(R.id.tv_popTextView);
			textView.setText(subItemList
					.get(position).getName());
			return view;
		}

	}
	//百度定位监听地理信息
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Runs for each result from the client set up in initLocation. GPS, network and offline
		 * result types count as usable fixes.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null or failed fix is ignored and the previous coordinates are kept.
			if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation)) {
				mCurrentLantitude = location.getLatitude();
				mCurrentLongitude = location.getLongitude();		
				
				// Only the first fix that arrives with a network starts a load. Later fixes, about
				// one per second, just refresh the coordinates used by the next request.
				if (isFirstLocation && NetworkUtil.netWorkAvailable(MerchantListActivity.this)) {
					getMerchantList();
					// The flag is cleared whatever the request's outcome, so a failed first load
					// is not retried by later fixes.
					isFirstLocation = false;
				}
			}
		}
	}
}
