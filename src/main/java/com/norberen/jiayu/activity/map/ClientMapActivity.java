/*
 * Shows merchants as map markers by category, together with the user's live position and compass
 * heading. Tapping a marker opens an info card that can open the merchant's page, ask the user to
 * log in, or start turn-by-turn navigation. A category button either shows that category's cached
 * list or calls getTargetData, whose response listener parses the reply into that category's field
 * and into currentMerchantList and then calls showTargetDate to rebuild the markers.
 * currentMarkerList and currenMarkPosition connect the marker-click and map-click handlers. The
 * stored current coordinates, written by the location listener, are read by the orientation
 * listener, the location button and navigation.
 */
package com.norberen.jiayu.activity.map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.BaiduNaviManager.OnStartNavigationListener;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.merchant.MerchantListActivity;
import com.norberen.jiayu.activity.merchant.NewMerchantDetailActivity;
import com.norberen.jiayu.merchant.widgts.NoticeDialog;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.BNavigatorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves every bottom button and dispatches on the view id.
 */
public class ClientMapActivity extends ActionBarActivity implements OnClickListener {

	// 百度地图控件
	private MapView mMapView = null;
	// 百度地图
	private BaiduMap mBaiduMap;
	/**
	 * Supplies the member session id; an empty string is treated as not logged in.
	 */
	MyApplication application;
	// 定位SDK的核心类
	private LocationClient mLocationClient;
	// 定位SDK的监听函数
	public MyLocationListener mMyLocationListener;
	// 当前地理位置
	private double mCurrentLantitude;
	/**
	 * Latitude and longitude stay 0.0 until the first accepted location fix arrives.
	 */
	private double mCurrentLongitude;
	/**
	 * Holds the radius of the last fix so orientation updates can republish it without a new fix.
	 */
	private float mCurrentAccracy;
	// 是否第一次定位
	private volatile boolean isFristLocation = true;
	// 方向传感器的X方向值
	private int mXDirection;

	/**
	 * Started in onStart and stopped in onStop; every heading change republishes the location
	 * data.
	 */
	private MyOrientationListener myOrientationListener;

	Handler handler;
	FrameLayout frameLayout;// 用来放置商家信息的布局
	/**
	 * Reassigned on every marker click and used as the selected icon; markRed, loaded once in
	 * InitView, marks every unselected marker.
	 */
	private BitmapDescriptor markBlue;
	private BitmapDescriptor markRed;
	// 底部标记按钮
	Button btAll, btBeauty, btDecorate, btRepair, btRefit, btLocation,
			btBack,btMerList;
	//进度对话框
	ProgressDialog pd;
	//自定义弹框 
	NoticeDialog noticeDialog;
	

	// 定位模式
	public MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	// 地图样式
	private int mCurrentStyle = 0;

	/*
	 * 百度导航SDK初始化
	 */
	private boolean mIsEngineInitSuccess = false;
	/**
	 * Only engineInitSuccess changes state, so mIsEngineInitSuccess stays false if engine start or
	 * init fails.
	 */
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		public void engineInitSuccess() {
			mIsEngineInitSuccess = true;
		}

		public void engineInitStart() {
		}

		public void engineInitFail() {
		}
	};

	/* 保存各类型的数据 */
	List<MapMerchantInfo> allMerchantInfoLsit = new ArrayList<MapMerchantInfo>();
	/**
	 * Each category list acts as a cache: a non-empty list is redrawn directly, and an empty one
	 * triggers a new request.
	 */
	List<MapMerchantInfo> beautyMerchantList = new ArrayList<MapMerchantInfo>();
	List<MapMerchantInfo> decorateMerchantList = new ArrayList<MapMerchantInfo>();
	List<MapMerchantInfo> repairMerchantList = new ArrayList<MapMerchantInfo>();
	List<MapMerchantInfo> refitMerchantList = new ArrayList<MapMerchantInfo>();
	/**
	 * After each load or redraw, this refers to the same list object that is on the map.
	 */
	List<MapMerchantInfo> currentMerchantList = new ArrayList<MapMerchantInfo>();

	/* 当前的选中参数 */
	String whitchType = "0";
	/**
	 * Replaced on every marker click; the card's detail link and navigateToMerchant both read it.
	 */
	MapMerchantInfo currentMerchant = new MapMerchantInfo();
	/* 当前的标记列表 */
	List<Marker> currentMarkerList = new ArrayList<Marker>();
	/* 上一个被点击的标记的序号 */
	int currenMarkPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the map SDK is set up before the MapView in the layout is
		// inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_client_map);
		/**
		 * 项目初始化百度引擎
		 */
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(),
				mNaviEngineInitListener, new LBSAuthManagerListener() {

					@Override
					public void onAuthResult(int status, String msg) {

						String str = null;

						// Status 0 means the key check passed; any other status shows the returned
						// message.
						if (0 == status) {
							str = "地图校验成功!";
						} else {
							str = "地图校验失败!, " + msg;
						}
						Toast.makeText(ClientMapActivity.this, str,
								Toast.LENGTH_LONG).show();
					}
				});

		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		application = (MyApplication) getApplication();
		// Must run before getTargetData and the click setup, because the response listener and
		// both map listeners use mBaiduMap.
		InitView();

		// 初次获取所有数据
		getTargetData("0");
		// Must run in onCreate, because onStart calls mLocationClient.isStarted() and
		// myOrientationListener.start() on these objects.
		initLocation();
		initOritationListener();
		initMapClickEvent();
		initMarkerClickEvent();
		// The fragment is added only on a fresh start; on recreation the fragment manager restores
		// it, so no second copy is added.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	/**
	 * Returns the external storage root when it is mounted and null otherwise; the value is passed
	 * to the navigation engine.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * Binds views and listeners, loads the red marker icon and sets the starting zoom level to 15.
	 */
	private void InitView() {
		mMapView = (MapView) findViewById(R.id.mv_baiduMap);
		isFristLocation = true;
		mBaiduMap = mMapView.getMap();
		frameLayout = (FrameLayout) findViewById(R.id.fl_MerchantInfo);
		markRed = BitmapDescriptorFactory.fromResource(R.drawable.mark_red);
		// 设置地图缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15f);
		mBaiduMap.setMapStatus(msu);
		// This dialog is replaced by the one that getTargetData creates with ProgressDialog.show.
		pd = new ProgressDialog(this);
		pd.setCancelable(true);
		btLocation = (Button) findViewById(R.id.map_btn_location);
		btLocation.setOnClickListener(this);
		btBeauty = (Button) findViewById(R.id.map_btn_bueaty);
		btBeauty.setOnClickListener(this);
		btDecorate = (Button) findViewById(R.id.map_btn_decorate);
		btDecorate.setOnClickListener(this);
		btRepair = (Button) findViewById(R.id.map_btn_repair);
		btRepair.setOnClickListener(this);
		btRefit = (Button) findViewById(R.id.map_btn_refit);
		btRefit.setOnClickListener(this);
		btBack = (Button)findViewById(R.id.map_btn_back);
		btMerList = (Button)findViewById(R.id.map_MerList);
		// Draws the back button above its siblings so the map does not cover it.
		btBack.bringToFront();
		btBack.setOnClickListener(this);
		btMerList.setOnClickListener(this);
		btAll = (Button) findViewById(R.id.map_btn_all);
		btAll.setOnClickListener(this);

	}

	/**
	 * 发出请求，并获得数据
	 * 
	 * @param whitch
	 */
	private void getTargetData(String whitch) {
		// The response listener reads this field rather than the argument, so a reply is filed
		// under the type of the most recent call.
		whitchType = whitch;
		pd = ProgressDialog.show(this, "", "");
		// Sends type as a POST form parameter: "0" means all, "1" beauty, "2" decorate, "3" repair
		// and "4" refit, matching the response switch and the setX methods.
		DataRequestVolley dataRequestVolley = new DataRequestVolley(
				Request.Method.POST,
				"http://203.0.113.10/ycbb/index.php/App/Home/map_list",
				getAllResponseSuccess, getAllErrorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				param.put("type", whitchType);
				return param;
			}

		};

		// The request goes on the shared Volley queue, which delivers both callbacks on the main
		// thread.
		RequestQueueSingleton.getInstance(this).addToRequestQueue(
				dataRequestVolley);
	}

	// 获取所有数据成功的回调
	private Listener<String> getAllResponseSuccess = new Listener<String>() {

		@Override
		public void onResponse(String response) {

			try {
				// The dialog is dismissed before parsing, so a malformed body shows a notice and
				// leaves the map unchanged.
				pd.dismiss();
				Log.i("\u95b8\u6fc6\u79f4\u7ee8\u7795ata", response);
				JSONObject jsonObject;

				// A body that is not JSON, or one without a "list" key, throws JSONException and
				// ends up in the catch below.
				jsonObject = new JSONObject(response);
				// 获得merchantList
				String strList = jsonObject.getString("list");

				// For example, whitchType "3" replaces repairMerchantList with the parsed list and
				// draws it; an unknown type parses the reply but draws nothing.
				switch (whitchType) {
				case "0":
					allMerchantInfoLsit = JsonUtil.toObjectList(strList,
							MapMerchantInfo.class);
					// The category field and currentMerchantList point to the same list object.
					currentMerchantList = allMerchantInfoLsit;
					showTargetDate(allMerchantInfoLsit);
					break;
				case "1":
					beautyMerchantList = JsonUtil.toObjectList(strList,
							MapMerchantInfo.class);
					currentMerchantList = beautyMerchantList;
					showTargetDate(beautyMerchantList);
					break;
				case "2":
					decorateMerchantList = JsonUtil.toObjectList(strList,
							MapMerchantInfo.class);
					currentMerchantList = decorateMerchantList;
					showTargetDate(decorateMerchantList);
					break;
				case "3":
					repairMerchantList = JsonUtil.toObjectList(strList,
							MapMerchantInfo.class);
					currentMerchantList = repairMerchantList;
					showTargetDate(repairMerchantList);
					break;
				case "4":
					refitMerchantList = JsonUtil.toObjectList(strList,
							MapMerchantInfo.class);
					currentMerchantList = refitMerchantList;
					showTargetDate(refitMerchantList);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ClientMapActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}

		}
	};
	/**
	 * Dismisses the dialog and shows Volley's error message; the map and the lists are left as
	 * they were.
	 */
	private ErrorListener getAllErrorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(ClientMapActivity.this, error.getMessage(),
					Toast.LENGTH_SHORT).show();

		}
	};

	/**
	 * 将指定的数据显示在地图上
	 * 
	 * @param merchantInfoList
	 */
	private void showTargetDate(List<MapMerchantInfo> merchantInfoList) {
		// clear removes every overlay, and the marker list is emptied with it so marker indexes
		// stay aligned with what is on the map.
		mBaiduMap.clear();
		currentMarkerList.clear();
		// 标记已重建，之前的选中序号不再有效
		currentMerchantList = merchantInfoList;
		currenMarkPosition = -1;
		// Markers are added in list order but skip entries with no coordinates, so marker index i
		// can differ from list index i. For example, if the second merchant has no coordinates,
		// the third becomes marker 1.
		for (MapMerchantInfo mer : merchantInfoList) {
			// Non-empty coordinate strings are parsed with Double.valueOf, so they must be numeric
			// text.
			if (!"".equals(mer.getLatitude()) && !"".equals(mer.getLongitude())) {
				// 获取经纬度
				LatLng latLng = new LatLng(Double.valueOf(mer.getLatitude()),
						Double.valueOf(mer.getLongitude()));
				OverlayOptions overlayOptions = new MarkerOptions()
						.position(latLng).icon(markRed).zIndex(5);

				// A MarkerOptions overlay is created as a Marker, which makes this cast hold.
				Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);

				currentMarkerList.add(marker);
				// 给图标设置绑定关系
				Bundle bundle = new Bundle();
				bundle.putSerializable("merchantInfo", mer);
				// Attaching the merchant lets the click handler recover it from the marker itself,
				// with no index lookup.
				marker.setExtraInfo(bundle);

				// 设置地图状态

				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
				// The map recenters without animation for each marker, so after the loop it is
				// centered on the last merchant that has coordinates.
				mBaiduMap.setMapStatus(u);
			}
		}
	}

	/* 点击四个标志的响应 */
	private void setBeauty() {
		// An empty result counts as not cached, so every click on a category with no merchants
		// sends a new request.
		if (beautyMerchantList.size() > 0) {
			showTargetDate(beautyMerchantList);
		} else {
			getTargetData("1");
		}
	}

	private void setDecorate() {
		if (decorateMerchantList.size() > 0) {
			showTargetDate(decorateMerchantList);
		} else {
			getTargetData("2");
		}
	}

	private void setRepair() {
		if (repairMerchantList.size() > 0) {
			showTargetDate(repairMerchantList);
		} else {
			getTargetData("3");
		}
	}

	private void setRefit() {
		if (refitMerchantList.size() > 0) {
			showTargetDate(refitMerchantList);
		} else {
			getTargetData("4");
		}
	}

	/**
	 * 点击定位按钮跳到我的位置
	 */
	private void setLocation() {
		// requestLocation is asynchronous, so the map centers on the coordinates already stored,
		// not on the result of this request.
		mLocationClient.requestLocation();
		center2Point(mCurrentLantitude, mCurrentLongitude);
	}

	/**
	 * Asks for bd09ll coordinates, address and device direction, with GPS allowed and a 1000 ms
	 * scan span, so fixes keep arriving about once a second while the client runs.
	 */
	private void initLocation() {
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

	/**
	 * Animates the camera to the point; the double arguments are autoboxed into these Double
	 * parameters.
	 */
	private void center2Point(Double searLa, Double searLong) {

		LatLng ll = new LatLng(searLa, searLong);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Only GPS, network and offline fix types are accepted; any other type leaves the stored
	 * position and the map unchanged.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location != null && mMapView != null && (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation)) {
				// 构造定位数据
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(mXDirection)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				// 设置定位数据
				mCurrentAccracy = location.getRadius();
				// The radius and coordinates are saved into fields so the orientation listener can
				// rebuild the same location data.
				mBaiduMap.setMyLocationData(locData);
				// 当前地理位置
				mCurrentLantitude = location.getLatitude();
				mCurrentLongitude = location.getLongitude();

				BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.navi_map_gps_locked);
				MyLocationConfiguration config = new MyLocationConfiguration(
						mCurrentMode, true, mCurrentMarker);
				// The configuration is reapplied on each fix with NORMAL mode, the direction arrow
				// enabled and the locked-GPS icon.
				mBaiduMap.setMyLocationConfigeration(config);
				// 如果是第一次定位，移动到可定位的当前位置
				if (isFristLocation) {
					// The flag is cleared here, so only the first accepted fix moves the camera;
					// later fixes only move the location dot.
					isFristLocation = false;
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);

					Log.i("Map", "\u940e\u89c4\u77ee\u7f0d\u546d\ue1e3\u951f\u4ecb\u5d25\u951f\ufffd");
				}

			}
		}
	}

	/**
	 * The heading is truncated to an int (123.7 becomes 123) and republished with the stored
	 * position, so the arrow turns without a new fix. Before the first fix the position is still
	 * 0.0, 0.0.
	 */
	private void initOritationListener() {
		myOrientationListener = new MyOrientationListener(
				getApplicationContext());
		myOrientationListener
				.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
					@Override
					public void onOrientationChanged(float x) {
						mXDirection = (int) x;

						// 构造定位数据
						MyLocationData locData = new MyLocationData.Builder()
								.accuracy(mCurrentAccracy)
								// 此处设置开发者获取到的方向信息，顺时针0-360
								.direction(mXDirection)
								.latitude(mCurrentLantitude)
								.longitude(mCurrentLongitude).build();
						// 设置定位数据
						mBaiduMap.setMyLocationData(locData);
						// 设置自定义图标
						
						BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
								.fromResource(R.drawable.navi_map_gps_locked);
						  MyLocationConfiguration config = new MyLocationConfiguration(
								mCurrentMode, true, mCurrentMarker);
						  mBaiduMap.setMyLocationConfigeration(config);

					}
				});
	}

	/**
	 * 地图的点击事件,点击时去除框框
	 */
	private void initMapClickEvent() {
		// A tap on empty map removes the info card and turns the previously selected marker red
		// again.
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				frameLayout.removeAllViews();
				if (currenMarkPosition != -1) {
					currentMarkerList.get(currenMarkPosition).setIcon(markRed);
				}
			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				// Returning false means points of interest on the map get no handling here.
				return false;
			}
		});
	}

	/**
	 * 给标记添加事件
	 */
	private void initMarkerClickEvent() {

		// 点击标记显示商家信息
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker marker) {
				currentMerchant = (MapMerchantInfo) marker.getExtraInfo().get(
						"merchantInfo");// 得到当前商家
				// The previous selection is reset to red before the new position is found.
				if (currenMarkPosition != -1) {
					currentMarkerList.get(currenMarkPosition).setIcon(markRed);
				}
				// 找到当前的商家在标记列表中的位置
				for (int i = 0; i < currentMarkerList.size(); i++) {
					// The marker is found by comparing merchant ids across all markers; if ids
					// repeat, the last match wins.
					if (currentMerchant.getId() == ((MapMerchantInfo) currentMarkerList
							.get(i).getExtraInfo().get("merchantInfo")).getId()) {
						currenMarkPosition = i;
					}

				}
				// 更换背景图片
				markBlue = BitmapDescriptorFactory
						.fromResource(R.drawable.mark_green);
				// The tapped marker gets the green icon to show it is selected.
				marker.setIcon(markBlue);
				View itemView = getLayoutInflater().inflate(
						R.layout.map_layout_map_merchant, null);
				RelativeLayout layout = (RelativeLayout) itemView
						.findViewById(R.id.rl_goToMerchant);
				layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// An empty session id shows a login prompt; otherwise the detail page
						// opens with the merchant id under "mId".
						if (!"".equals(application.getMember_session_id())){
						Intent intent = new Intent(ClientMapActivity.this,
								NewMerchantDetailActivity.class);
						intent.putExtra("mId", currentMerchant.getId());
						startActivity(intent);}
						else{
							noticeDialog = new NoticeDialog(ClientMapActivity.this, "登录提示", "是否登录", "马上登录",
									"暂不登录", new NoticeDialog.PositiveClickListener(){

										@Override
										public void onPClick() {
											startActivity(new Intent(ClientMapActivity.this,
													LoginActivity.class));
											
										}
										
									}, new NoticeDialog.NegtiveClickLitener() {
										
										@Override
										public void onNClick() {
											
											
										}
									});
							noticeDialog.createDialog();
						}
					}
				});

				/* 设置内容 */
				NetworkImageView networkImageView = (NetworkImageView) itemView
						.findViewById(R.id.niv_MapMHeader);
				TextView tvMName = (TextView) itemView
						.findViewById(R.id.tv_MapMName);
				RatingBar ratingBar = (RatingBar) itemView
						.findViewById(R.id.rb_MapRating);
				TextView tvMComment = (TextView) itemView
						.findViewById(R.id.tv_MapComment);
				Button btNavigation = (Button) itemView
						.findViewById(R.id.bt_mapNavigation);
				ImageLoader imageLoader = RequestQueueSingleton.getInstance(
						ClientMapActivity.this).getImageLoader();
				// The default image shows while the header loads, and the error image replaces it
				// if loading fails; both go through the shared ImageLoader.
				networkImageView
						.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				networkImageView
						.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				networkImageView.setImageUrl(currentMerchant.getHeader(),
						imageLoader);
				tvMName.setText(currentMerchant.getMerchant_name());
				// The star value is a string parsed with Float.valueOf, so it must be numeric
				// text.
				ratingBar.setRating(Float.valueOf(currentMerchant
						.getComment_star()));
				tvMComment.setText("此商家获得"
						+ currentMerchant.getComment_count() + "评论");
				// 点击后进行导航
				btNavigation.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						navigateToMerchant();
					}
				});
				// 将商家信息视图放进框框之中
				frameLayout.removeAllViews();
				frameLayout.addView(itemView);
				// Returning true consumes the tap so the map's own marker handling does not run.
				return true;
			}
		});
	}

	/**
	 * Routes from the stored current position, labelled as my position, to the selected merchant's
	 * coordinates, which are parsed from strings and labelled with its address.
	 */
	private void navigateToMerchant() {
		Log.i("cLa", currentMerchant.getLatitude());
		Log.i("cLong", currentMerchant.getLongitude());
		BaiduNaviManager.getInstance().launchNavigator(
				this,
				mCurrentLantitude,
				mCurrentLongitude,// 起点（纬度,经度）
				"我的位置",// 起点名称
				Double.valueOf(currentMerchant.getLatitude()).doubleValue(),
				Double.valueOf(currentMerchant.getLongitude()).doubleValue(),// 终点（纬度，经度）
				currentMerchant.getAddress(),// 终点名称
				2,// 算路方式
				true,// 真实导航
				1,// 在离线策略
				new OnStartNavigationListener() {// 跳转监听

					@Override
					public void onJumpToNavigator(Bundle configParams) {
						// The navigator's configuration bundle is passed unchanged to the
						// navigation screen.
						Intent intent = new Intent(ClientMapActivity.this,
								BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {
					}
				});
	}

	/**
	 * Turns the location layer back on, restarts the client that onStop stopped, and resumes the
	 * heading sensor.
	 */
	@Override
	protected void onStart() {
		// 开启图层定位
		mBaiduMap.setMyLocationEnabled(true);
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		myOrientationListener.start();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 关闭图层定位
		mBaiduMap.setMyLocationEnabled(false);
		// Stopping both sources means no fixes or heading events update the map while the screen
		// is not visible.
		mLocationClient.stop();
		myOrientationListener.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView is forwarded the activity's destroy, resume and pause events, as the map SDK
		// requires.
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.map_btn_back:
			finish();
			break;
			
		case R.id.map_btn_location:
			
			setLocation();
			break;
		// Uses the same cache rule as the category methods: a non-empty list is redrawn, and an
		// empty one is fetched as type "0".
		case R.id.map_btn_all:		
			if (allMerchantInfoLsit.size() > 0) 
				showTargetDate(allMerchantInfoLsit);
			else 
				getTargetData("0");
			
			break;
		case R.id.map_btn_refit:
			
			setRefit();
			break;
		case R.id.map_btn_repair:
			
			setRepair();
			break;
		case R.id.map_btn_decorate:
			
			setDecorate();
			break;
		case R.id.map_btn_bueaty:
			
			setBeauty();
			break;
		case R.id.map_MerList:			
			startActivity(new Intent(ClientMapActivity.this,MerchantListActivity.class));
			break;
		default:
			break;
		}		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.client_map, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 切换实时交通图
		switch (item.getItemId()) {
		// Each tap toggles the traffic layer, and the title changes to name the next action.
		case R.id.menu_map_traffic:
			if (mBaiduMap.isTrafficEnabled()) {
				item.setTitle("开启实时交通图");
				mBaiduMap.setTrafficEnabled(false);
			} else {
				item.setTitle("关闭实时交通图");
				mBaiduMap.setTrafficEnabled(true);
			}
			break;
		default:
			break;
		}
		// The item is still passed to the superclass, and its result is returned.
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
			// The view is inflated with attach set to false because the fragment manager adds the
			// returned view to the container.
			View rootView = inflater.inflate(
					R.layout.fragment_client_map, container,
					false);
			return rootView;
		}
	}
}
