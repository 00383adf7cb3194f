/*
 * Shows a paged list of car-wash merchants near the user's stored location, filtered by a city
 * area picked from a side drawer, and lets the user add a merchant's services to the cart or start
 * navigation to a merchant. onCreate reads the location, city id and user id from UserController,
 * starts the navigation engine asynchronously, binds views and adapters, then loads the area list
 * and the first merchant page. The fields city_id, area_id and page are shared state read by the
 * network tasks; area taps, pull-down, pull-up and the LOCATION_SUCCESS event change them before
 * reloading. Adding a service writes to the cart through CartController, refreshes the count and
 * total bar, and posts a Handler message that animates a badge toward the cart icon.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.CartController;
import com.norberen.jiayuclient.controller.GoodsController;
import com.norberen.jiayuclient.controller.MerchantController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.core.JiaYuClientApplication;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.AppEventModel;
import com.norberen.jiayuclient.persistence.CityModel;
import com.norberen.jiayuclient.persistence.GoodsItemModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.MerchantModel;
import com.norberen.jiayuclient.persistence.QuickWashSubjectModel;
import com.norberen.jiayuclient.ui.LoadingView;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.RMBFormatUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*
 * 项 目 名：JiaYuClient  
 * 包    名：com.norberen.jiayuclient.ui.activity  
 * 用    来：快速洗车
 */
public class QuickWashActivity extends BaseActivity implements View.OnClickListener {
	//控件声明
	private PullToRefreshListView rlv;
	private DrawerLayout dlMenu;
	private TextView tvSubmit;
	private TextView tvTotalMoney;
	private ImageView ivCart;
	private TextView tvLocCity;
	private TextView tvRePosition;
	private ListView areaList;
	private LinearLayout llDrawer;
	private RelativeLayout rlCount;
	private TextView tvCount;
	private ImageView ivFloatBadger;
	private ImageView ivCartBadger;
	//参数声明
	private String city_id;
	/**
	 * Area filter sent with every merchant request; set from the tapped drawer row and reset to
	 * empty when the located city changes.
	 */
	private String area_id = "";
	/**
	 * One-based page number; pull-up raises it before loading, and loadData lowers it again when
	 * that load cannot run or fails, so the next pull-up asks for the same page.
	 */
	private int page = 1;
	/**
	 * Page size sent with every merchant request.
	 */
	private int num = 10 ;
	private String system_user_id;
	//数据声明
	private LocationModel mLocationModel;
	private List<CityModel> mCityList;
	private List<MerchantModel> mMerchantModelList;
	private CommonAdapter mCityAdapter;
	private CommonAdapter mMerchantListAdapter;
	//导航
	  private BaiduNaviManager mBaiduNaviManager;
	  private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener;
	  /**
	   * Set true only by the engine's success callback; launchNavigator does nothing while it is
	   * still false.
	   */
	  boolean isSuccess;
	  /**
	   * Raised on each add tap, then overwritten with the real cart count by initCartCountAndPrice
	   * whenever the cart is not empty.
	   */
	  private double item_count;
	  @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			EventBus.getDefault().register(this);
			mLocationModel = UserController.getInstance().getUserLoc(getApplicationContext());
			city_id = UserController.getInstance().getCityId(getApplicationContext());
			// getUserInfo's result is dereferenced directly, so a user record must already exist
			// when this screen opens.
			system_user_id = UserController.getInstance().getUserInfo(getApplicationContext()).jid;
			
			// The right-hand title text toggles the area drawer; opening it also force-hides the
			// loading view so it does not cover the drawer.
			getTitleBar().setTitle(R.string.quick_wash).setRightImageViewRes(R.drawable.ic_filtrate).setRightTextViewRes(R.string.filtrate).setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW ,  new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (dlMenu.isDrawerOpen(llDrawer)) {
						dlMenu.closeDrawers();
					} else {
						dlMenu.openDrawer(llDrawer);
						getLoadingView().forceHide();
					}
				}
			});
			
			// Order matters: initialize finds the views and creates the two lists that initAdapter
			// wraps, and loadCitys and loadData call notifyDataSetChanged in their callbacks, so
			// both adapters must exist first.
			initBNaviEngineManager();
		    initialize();
			initAdapter();
			loadCitys();
			initListener();
			loadData(true,false);
		}
	  private void initBNaviEngineManager(){
		  // Engine start-up is asynchronous; only the success callback changes state, while start
		  // and failure only log.
		  mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		      public void engineInitSuccess() {
		        //导航初始化是异步的，以这个标志来识别引擎是否初始化成功
		    	 DebugUtil.o("engineInitSuccess");
		        isSuccess = true;
		      }
		      public void engineInitStart() {
		    	  DebugUtil.o("engineInitStart");
		      }
		      public void engineInitFail() {
		    	  DebugUtil.o("engineInitFail");
		      }
		    };
		    mBaiduNaviManager = BaiduNaviManager.getInstance();
			// The storage path may be null when external storage is not mounted, and it is passed
			// on as is; the auth result is only logged.
			mBaiduNaviManager.initEngine(this, getSdcardDir(), mNaviEngineInitListener, new LBSAuthManagerListener() {
				@Override
				public void onAuthResult(int status, String message) {
					DebugUtil.o(message);
					
				}
			});
	  }
	  //获取模块SDCard路径  
	    private String getSdcardDir() {  
	        // Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise
	        // null.
	        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
	        	DebugUtil.o(Environment.getExternalStorageDirectory().toString());
	            return Environment.getExternalStorageDirectory().toString();  
	        }  
	        return null;  
	    } 
	  /**
	   * Runs on the main thread for String events posted on EventBus; only LOCATION_SUCCESS is
	   * handled. It re-reads the location, maps the city name to an id, clears the area filter and
	   * reloads the area list; the merchant list is not reloaded here.
	   */
	  public void onEventMainThread(String event) {
			if ("LOCATION_SUCCESS".equals(event)) {
				mLocationModel = UserController.getInstance().getUserLoc(getApplicationContext());
				tvLocCity.setText(mLocationModel.city);
				 city_id = UserController.getInstance().modCityID(mLocationModel.city,getApplicationContext());	
				 DebugUtil.o(city_id);
				area_id = "";
				loadCitys();
			}
		}
	  
	private void initListener() {
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long rowId) {
				// pos indexes mCityList directly because the area adapter wraps that same list.
				// The new area restarts at page 1 and replaces the merchant list without the
				// loading view.
				area_id = mCityList.get(pos).id;
				page = 1 ;
				loadData(false,false);
				dlMenu.closeDrawers();
			}
		});
		rlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1 and replaces the list; pull-up asks for the next
				// page and appends it.
				page = 1;
				loadData(false,false);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page ++;
				loadData(false,true);
			}
		});
		tvSubmit.setOnClickListener(this);
		tvRePosition.setOnClickListener(this);
	}

	private void initAdapter() {
		mCityAdapter = new CommonAdapter<CityModel>(getApplicationContext(), mCityList, R.layout.item_merchent_child) {
			@Override
			public void convert(ViewHolder helper, CityModel item) {
				helper.setText(R.id.tvChild, item.name);
			}
		};
		areaList.setAdapter(mCityAdapter);
		
		mMerchantListAdapter = new CommonAdapter<MerchantModel>(getApplicationContext(),mMerchantModelList,R.layout.item_shop_merchant){
			@Override
			public void convert(ViewHolder helper, final MerchantModel item) {
				helper.setText(R.id.tvDistance, item.distance + getString(R.string.unit_km));
				helper.setText(R.id.tvMerchantName, item.merchant_name);
				helper.setImageByUrlToRound(R.id.ivMerchantHeader, item.header);
				helper.setRating(R.id.rbRate, item.star);
				helper.setText(R.id.tvAddress, item.address);
				helper.setOnClickListener(R.id.tvNavi, new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						launchNavigator(item);
					}
				});
				helper.setOnClickListener(R.id.ivMerchantHeader,new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent i = new Intent(QuickWashActivity.this,MerchantHomepageActivity.class);
						i.putExtra("BUNDLE_MERCHANT_ID", item.merchant_id);
						startActivity(i);
						
					}
				});
				// Row views are recycled, so the service container is emptied before its rows are
				// inflated again; otherwise services from an earlier merchant would pile up.
				LinearLayout parent = (LinearLayout) helper.getView(R.id.llChild);
				parent.removeAllViews();
				// A merchant with no child list shows no service rows.
				if (null != item.child) {
					for (final QuickWashSubjectModel model : item.child) {
						// Each service row opens ServerDetailActivity with the service and
						// merchant ids, and its add area puts the service into the cart.
						View v = getLayoutInflater().inflate(R.layout.item_child_quick_wash, null);
						v.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(QuickWashActivity.this , ServerDetailActivity.class);
								intent.putExtra("SERVER_ID", model.server_id);
								intent.putExtra("MERCHANT_ID", item.merchant_id);
								startActivity(intent);
							}
						});
						TextView tvSubjectName = (TextView)v.findViewById(R.id.tvSubjectName);
						TextView tvIntro = (TextView)v.findViewById(R.id.tvIntro);
						tvIntro.setSelected(true);//水平滚动
						TextView tvPrice = (TextView)v.findViewById(R.id.tvPrice);
						TextView view1 = (TextView)v.findViewById(R.id.tvAdd);
						LinearLayout llAdd = (LinearLayout)v.findViewById(R.id.llChat);
						llAdd.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								item_count ++;
								GoodsItemModel toSave = new GoodsItemModel();
								toSave.intro = model.intro;
								toSave.name = model.name;
								toSave.server_id =model.server_id;
								toSave.price = model.price;
								// False means the cart refused the item and a toast was already
								// shown; the fly-to-cart animation runs only on success.
								boolean isEnough = initCartCountAndPrice(item, toSave);
								if (isEnough) {
									AppEventModel appEventModel = new AppEventModel();
									Bundle bundle = new Bundle();
									// The tapped view's window position travels in the Message
									// bundle so the handler can start the badge animation from
									// there.
									int[] location = new int[2];
									v.getLocationInWindow(location);
									bundle.putFloat("TARGET_VIEW_X", location[0]);
									bundle.putFloat("TARGET_VIEW_Y", location[1]);
									appEventModel.data = bundle;
									Message message = new Message();
									message.what =0;
									message.setData(bundle);
									handler.sendMessage(message);
								}
							}
						});
						tvSubjectName.setText(model.name);
						tvIntro.setText(model.intro);
						tvPrice.setText(RMBFormatUtil.getIntString(model.price, getString(R.string.symbol_rmb)));
						parent.addView(v);
					}
				}
			}
		};
		rlv.setAdapter(mMerchantListAdapter);
	}
	
	 /**
	  * With a null toSave (as initialize calls it) this only refreshes the cart bar. Otherwise it
	  * inserts first and returns false without touching the bar when the insert fails.
	  * getCartNumNPrice gives the total price in index 0 and the item count in index 1; for
	  * example {45.0, 3.0} shows count "3" and the total built by getDoubleString(45.0), while a
	  * count of 0 hides the count badge and shows a zero total.
	  */
	 private boolean initCartCountAndPrice(MerchantModel merchantModel, GoodsItemModel toSave){
		 boolean isSuccess = false;
		 if (null != toSave) {
			isSuccess = CartController.getInstance().insertNewCartItem(getApplicationContext(), merchantModel,
					toSave);
			if (!isSuccess) {
				ToastUtil.showToast(getApplicationContext(), getString(R.string.subject_exist));
				return isSuccess;
			}
		}
		double[] number = CartController.getInstance().getCartNumNPrice(getApplicationContext());
		if (number[1] != 0) {
			rlCount.setVisibility(View.VISIBLE);
			item_count = number[1];
			tvCount.setText(String.valueOf((int)item_count));
			tvTotalMoney.setText(getString(R.string.lbl_total_price)+RMBFormatUtil.getDoubleString(number[0]));
		}else {
			tvTotalMoney.setText(getString(R.string.lbl_total_price)+0 +getString(R.string.unit_rmb));
			rlCount.setVisibility(View.GONE);
		}
		 return true;
	 }

	private void loadCitys() {

		// With no city id the area list is not requested and stays as it was.
		if (!StringUtils.isEmpty(city_id)) {
			
			
			// false here means no loading view is shown for this request.
			BaseNetworkTask loadTask = new BaseNetworkTask(false) {

				@Override
				protected JiaYuHttpResponse onWorking() {
					

					return MerchantController.getInstance().getCity(
							UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id,
							city_id);
				}

				@Override
				protected void onFinish(JiaYuHttpResponse response, boolean success) {
					if (success) {
						DebugUtil.o("CityList");
						DebugUtil.o(response.response);
						JsonParser parser = new JsonParser();
						JsonObject object = parser.parse(response.response).getAsJsonObject();
						// A response without "list" keeps the old areas, but the adapter is still
						// notified; a failed request changes nothing.
						if (object.has("list")) {
							Type mType = new TypeToken<ArrayList<CityModel>>() {
							}.getType();
							JsonArray jsonArray = object.get("list").getAsJsonArray();

							List<CityModel> listData = new Gson().fromJson(jsonArray, mType);
							mCityList.clear();
							mCityList.addAll(listData);

						}
						mCityAdapter.notifyDataSetChanged();
					}
				}

			};
			loadTask.execute();
		}

	}
	
	private void loadData(boolean showLoading,final boolean loadMore){
		// Without a location no request is made: the toast asks for GPS, a pull-up's page
		// increment is undone, and the refresh spinner is stopped so the list does not stay stuck
		// refreshing.
		if (null == mLocationModel) {
			ToastUtil.showToast(getApplicationContext(), R.string.please_enable_gps);
			if (loadMore) page --;
			rlv.onRefreshComplete();
		}else {
			BaseNetworkTask loadTask = new BaseNetworkTask(getLoadingView(), this, showLoading) {

				@Override
				protected JiaYuHttpResponse onWorking() {

					// city_id, area_id and page are read when the task runs, so they hold whatever
					// values the caller set just before execute.
					return GoodsController.getInstance().carWashList(
							UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id,
							city_id, area_id, page,num,mLocationModel.lon,mLocationModel.lat);
				}

				@Override
				protected void onFinish(JiaYuHttpResponse response, boolean success) {
					if (success) {
						JsonParser parser = new JsonParser();
						JsonObject object = parser.parse(response.response).getAsJsonObject();
						if (object.has("list")) {

							JsonArray jsonArray = object.get("list").getAsJsonArray();

							Type mType = new TypeToken<ArrayList<MerchantModel>>() {
							}.getType();
							List<MerchantModel> temp = new Gson().fromJson(jsonArray, mType);
							// A fresh load replaces the list and a load-more appends to it.
							if (!loadMore) {
								mMerchantModelList.clear();
							}
							mMerchantModelList.addAll(temp);
						}
					} else if (loadMore) {
						// Example: on page 2 a pull-up sets page to 3; if that request fails, page
						// goes back to 2. A successful response without "list" leaves both the
						// list and page unchanged.
						page --;
					}
					// The no-data status is set only when nothing is shown after this load,
					// including when a first load fails.
					if (mMerchantModelList.size() == 0) {
						getLoadingView().setStatus(R.string.promote_no_data, LoadingView.TYPE_NO_DATA);
					}

					mMerchantListAdapter.notifyDataSetChanged();
					// Ends the pull-to-refresh state on every outcome, success or failure.
					rlv.onRefreshComplete();
				}

			};
			loadTask.execute();
		}
		 
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_quick_wash;
	}

	public void initialize() {
		// Mode.BOTH enables both pull-down refresh and pull-up load-more on the merchant list.
		rlv = (PullToRefreshListView)findViewById(R.id.rlv);
		rlv.setMode(PullToRefreshBase.Mode.BOTH);
		dlMenu = (DrawerLayout)findViewById(R.id.dlMenu);
		tvSubmit = (TextView)findViewById(R.id.tvSubmit);
		tvTotalMoney =  (TextView)findViewById(R.id.tvTotalMoney);
		ivCart = (ImageView)findViewById(R.id.iv_cart);
		tvLocCity = (TextView)findViewById(R.id.tvLocCity);
		tvRePosition = (TextView)findViewById(R.id.tvRePosition);
		areaList = (ListView)findViewById(R.id.areaList);
		llDrawer = (LinearLayout)findViewById(R.id.llDrawer);
		rlCount = (RelativeLayout)findViewById(R.id.rlCount);
		tvCount = (TextView)findViewById(R.id.tvCount);
		// The count bar starts hidden; initCartCountAndPrice at the end of this method shows it if
		// the stored cart already holds items.
		rlCount.setVisibility(View.GONE);
		ivFloatBadger = (ImageView)findViewById(R.id.ivFloatBadger);
		ivCartBadger = (ImageView)findViewById(R.id.ivCartBadger);
		if (mLocationModel != null) {
			tvLocCity.setText(mLocationModel.city);
		}
		// These lists must be created before initAdapter, which hands them to the adapters; the
		// load callbacks then fill them in place.
		mCityList = new ArrayList<CityModel>();
		mMerchantModelList = new ArrayList<MerchantModel>();
		initCartCountAndPrice(null, null);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Posts an event naming the cart fragment, then closes this screen.
		case R.id.tvSubmit:
			EventBus.getDefault().post("SHOW_SHOP_CART_FRAGMENT");
			finish();
			break;
		case R.id.tvRePosition:
			// Restarts the shared location client; this screen handles its outcome only through
			// the LOCATION_SUCCESS event.
			JiaYuClientApplication.mLocationClient.start();
			break;
		}
		
	}
	
	//开始导航
	  private void launchNavigator(MerchantModel item) {
		  // Navigation needs a known user location, a started engine and non-empty merchant
		  // coordinates; if the location is missing a toast is shown, and in every other failing
		  // case nothing happens.
		  if (null == mLocationModel) {
			  ToastUtil.showToast(getApplicationContext(), R.string.please_enable_gps);
		  }else if (isSuccess && !StringUtils.isEmpty(item.longitude) && !StringUtils.isEmpty(item.latitude)) {
			  /**
			     * 构造导航起终点参数类
			     */
			    BNaviPoint endPoint = new BNaviPoint(Double.parseDouble(item.longitude), Double.parseDouble(item.latitude), item.address, BNaviPoint.CoordinateType.BD09_MC);
			    // Both points are built as BD09_MC coordinates, and the merchant's longitude and
			    // latitude strings are parsed with Double.parseDouble.
			    BNaviPoint startPoint = new BNaviPoint(mLocationModel.lon, mLocationModel.lat, mLocationModel.address, BNaviPoint.CoordinateType.BD09_MC);
			    mBaiduNaviManager.launchNavigator(this, startPoint, endPoint, 1, true,
			        1, new BaiduNaviManager.OnStartNavigationListener() {

			          // The download callback does nothing; only the navigator callback opens
			          // BNavigatorActivity with the bundle the SDK supplies.
			          @Override
			          public void onJumpToDownloader() {

			          }

			          /**
			           * 跳转到导航页面时回调此接口
			           */
			          @Override
			          public void onJumpToNavigator(Bundle bundle) {
			        	  DebugUtil.o("onJumpToNavigator");
			            Intent intent = new Intent(QuickWashActivity.this, BNavigatorActivity.class);
			            intent.putExtras(bundle);
			            startActivity(intent);
			          }
			        });
		  }
	  }
	  @Override
		protected void onDestroy() {
			// Matches the register call in onCreate so EventBus stops delivering events to, and
			// holding on to, this destroyed activity.
			EventBus.getDefault().unregister(this);
			super.onDestroy();
		}
		/**
		 * Created while the activity is built on the main thread, so handleMessage runs there and
		 * may touch views.
		 */
		private Handler handler  = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle  bundle = msg.getData();
				float x = bundle.getFloat("TARGET_VIEW_X");
				float y = bundle.getFloat("TARGET_VIEW_Y");
				AnimatorSet set = new AnimatorSet();
				int[] location = new int[2];
				ivFloatBadger.setVisibility(View.VISIBLE);
				// The badge moves from the tapped view's window coordinates to the cart badge's
				// screen coordinates, ending 2.5 badge heights above it; for a badge 20 px high
				// that is 50 px above. Alpha goes from 0 up to 1, holds, then back to 0 over 350
				// ms.
				ivCartBadger.getLocationOnScreen(location);
				set.playTogether(
							ObjectAnimator.ofFloat(ivFloatBadger, "translationX", x, location[0]),
							ObjectAnimator.ofFloat(ivFloatBadger, "translationY", y, location[1] - 2.5f*ivFloatBadger.getHeight()),
							ObjectAnimator.ofFloat(ivFloatBadger, "alpha", 0f, 1.0f,1.0f,0.0f));
				set.setInterpolator( new AccelerateDecelerateInterpolator());
				set.setDuration(350).start();
			}
		};
}
