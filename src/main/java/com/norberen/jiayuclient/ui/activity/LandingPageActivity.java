/*
 * Splash screen that starts background work and then leaves for the next screen. onCreate fetches
 * shop categories, loads the app's select lists and starts the location client; after 2.5 s it
 * opens the home screen if the user is logged in, otherwise the login screen, and finishes itself
 * 100 ms later. It is registered on the EventBus from onCreate until onDestroy. A
 * "LOCATION_SUCCESS" string event reads the stored location, fetches the supported cities and maps
 * the located city to city_id.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.GoodsController;
import com.norberen.jiayuclient.controller.HomeController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.core.JiaYuClientApplication;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.CityModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.ShopCategoryModel;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LandingPageActivity extends BaseActivity {
	/**
	 * Tag string for this screen.
	 */
	public static final String TAG = "LandingPageActivity";

	private String city_id;
	private LocationModel mLocationModel;
	private List<ShopCategoryModel> mShopCategoryModels;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the register call in onCreate, so the bus drops this
		// instance once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering lets onEventMainThread receive the location string events.
		EventBus.getDefault().register(this);
		getTitleBar().hideTitleBar();
		getShopCategory();
		((JiaYuClientApplication) getApplication()).loadSelectLists();
		mShopCategoryModels = new ArrayList<ShopCategoryModel>();
		JiaYuClientApplication.mLocationClient.start();
		// Milliseconds the splash stays up before the next screen is started.
		int landingDuration = 2500;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (UserController.getInstance().isLogin(
						getApplicationContext()) == true) {
					startActivity(new Intent(LandingPageActivity.this,
							HomePageActivity.class));
				} else {
					startActivity(new Intent(LandingPageActivity.this,
							LoginActivity.class));
				}
				// finish is posted 100 ms after the next activity has been started, not called
				// right away.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 100);
			}
		}, landingDuration);
	}

	private void getShopCategory() {
		new BaseNetworkTask(false) {

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				if (success) {
					Type listType = new TypeToken<ArrayList<ShopCategoryModel>>() {
					}.getType();
					List<ShopCategoryModel> models = new Gson().fromJson(
							response.response, listType);
					// When the response parses to nothing, the stored categories are left as they
					// were.
					if (models != null) {
						// An "all" entry with id "0" is put at the front of the saved list;
						// clearing first keeps a repeated fetch from duplicating entries.
						ShopCategoryModel model = new ShopCategoryModel();
						model.name = getString(R.string.all);
						model.id = "0";
						mShopCategoryModels.clear();
						mShopCategoryModels.add(model);
						mShopCategoryModels.addAll(models);
						GoodsController.getInstance().saveShopCategory(
								getApplicationContext(), mShopCategoryModels);
					}
				}
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				return GoodsController.getInstance().getShopCategory();
			}
		}.execute();
	}

	/**
	 * Any string event lands here on the main thread. Only "LOCATION_SUCCESS" refreshes
	 * mLocationModel, but once a location is held, other strings also trigger a city lookup.
	 */
	public void onEventMainThread(String arg) {
		if ("LOCATION_SUCCESS".equals(arg)) {
			mLocationModel = UserController.getInstance().getUserLoc(
					getApplicationContext());
		}
		if (mLocationModel != null) {
			getLocalCityPid();

		}
	}

	private void getLocalCityPid() {
		// Without a location the user is asked to enable GPS and no request is made.
		if (mLocationModel == null) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.please_enable_gps);
		} else {
			new BaseNetworkTask(false) {

				@Override
				protected void onFinish(JiaYuHttpResponse response,
						boolean success) {
					if (success) {
						Type listType = new TypeToken<ArrayList<CityModel>>() {
						}.getType();
						List<CityModel> list = new Gson().fromJson(
								response.response, listType);
						// The supported-city list is saved before modCityID, which maps the
						// located city name to an id.
						UserController.getInstance().saveSupportCity(list,
								getApplicationContext());
						city_id = UserController.getInstance().modCityID(
								mLocationModel.city, getApplicationContext());
						DebugUtil.e(city_id);
					}
				}

				@Override
				protected JiaYuHttpResponse onWorking() {
					return HomeController.getInstance().getSupportCity();
				}
			}.execute();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_landing_page;
	}
}
