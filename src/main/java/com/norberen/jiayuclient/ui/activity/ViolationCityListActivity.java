/*
 * Lets the user pick a city for a violation query and hands the chosen JuHeCityModel back to the
 * calling screen through setResult. A city can come from three places: a hot-city grid read from a
 * JSON string resource, a province grid that opens a second grid of that province's cities, or the
 * located-city text matched against the province data. Province data comes from
 * ViolationController's cache, or from the network when the cache is empty; network data is then
 * saved back to the cache. All of this is set up only when a user location exists; otherwise the
 * screen shows a toast and no views are wired.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.controller.ViolationController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.JuHeCityModel;
import com.norberen.jiayuclient.persistence.JuHeProvinceModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.UnscrollableGridview;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViolationCityListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llhotcity;
    private UnscrollableGridview gridviewhotcity;

    private UnscrollableGridview gridviewallcity;
    private LinearLayout llallcity;
    /**
     * Hot cities parsed from a string resource in onCreate; grid positions index straight into
     * this list when an item is tapped.
     */
    private List<JuHeCityModel> list_host_city;

    private String loc_city;//定位到当前城市

    private TextView tvloccity;//当前城市，直接点选跳转
    private LinearLayout ll_first;

    /**
     * Backing list of cityAdapter; it is refilled in place with clear and addAll so the adapter
     * keeps seeing the same list object.
     */
    private List<JuHeProvinceModel> mJuHeProvinceModelList;
    /**
     * Backing list of chilidAdapter, replaced with the tapped province's cities each time a
     * province is chosen.
     */
    private List<JuHeCityModel> mJuheCityModelList;
    private CommonAdapter hotCityAdapter;
    private CommonAdapter cityAdapter;
    private CommonAdapter chilidAdapter;
    private Type listType;
    private LinearLayout llCityChild;
    private UnscrollableGridview cityChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleBar().setTitle(R.string.title_select_query_city).setOnClickListener(TitleBar.TITLEBAR_LEFT_IMAGEVIEW, new View.OnClickListener() {@Override public void onClick(View v) {
            // While the city grid is showing, back returns to the province grid instead of
            // closing. The null check matters because initialize never runs when there is no
            // location, and then back just finishes.
            if (llCityChild != null && llCityChild.getVisibility() == View.VISIBLE) {
                ll_first.setVisibility(View.VISIBLE);
                llCityChild.setVisibility(View.GONE);
            } else {
                finish();
            }
        }});

        LocationModel model = UserController.getInstance().getUserLoc(getApplicationContext());

        // Without a location none of the views, adapters or listeners below are set up, so only
        // the title bar and a toast appear.
        if (model == null) {
            ToastUtil.showToast(getApplicationContext(), R.string.please_enable_gps);
        } else {
            this.loc_city = model.city;

            // A TypeToken is needed because generic erasure would otherwise hide the JuHeCityModel
            // element type from Gson.
            listType = new TypeToken<ArrayList<JuHeCityModel>>() {}.getType();
            list_host_city = new Gson().fromJson(getString(R.string.hot_city_json_array), listType);
            mJuheCityModelList = new ArrayList<>();
            mJuHeProvinceModelList = new ArrayList<>();
            // Order matters: initialize finds the views, initAdapters binds the lists to them, and
            // initListener attaches handlers; setText and notifyDataSetChanged below need all
            // three done.
            initialize();
            initAdapters();
            initListener();
            tvloccity.setText(loc_city);

            List<JuHeProvinceModel> tempList = ViolationController.getInstance().getCityInfo(getApplicationContext());

            // A non-empty cached province list is shown directly; a null or empty cache triggers a
            // network load with the loading view.
            if (tempList == null || tempList.size() <= 0) {
                loadData(true);
            } else {
                mJuHeProvinceModelList.clear();
                mJuHeProvinceModelList.addAll(tempList);
                cityAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches provinces through ViolationController.getCitys and rebuilds the province grid when
     * the task finishes.
     */
    private void loadData(boolean showLoading) {
        new BaseNetworkTask(getLoadingView(),
                this, showLoading) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                DebugUtil.o(response.message);
                if (success) {
                    JsonParser parser = new JsonParser();
                    // The body is one JSON object whose member values are each a province; keys
                    // are only logged. For example, an object with two members yields two
                    // provinces, in the object's entry order.
                    JsonObject object = parser.parse(response.response).getAsJsonObject();
                    Set<Map.Entry<String, JsonElement>> set = object.entrySet();

                    List<JuHeProvinceModel> list = new ArrayList<>();
                    for (Map.Entry<String, JsonElement> entry : set) {
                        DebugUtil.o(entry.getKey());
                        JuHeProvinceModel model = JuHeProvinceModel.fromJson(entry.getValue().toString());
                        list.add(model);
                    }
                    // Saved to the cache before display so the next opening of this screen skips
                    // the network call.
                    ViolationController.getInstance().saveCityInfo(getApplicationContext(), list);
                    mJuHeProvinceModelList.clear();
                    mJuHeProvinceModelList.addAll(list);

                }
                // Runs on failure too; the list then keeps its earlier content and is just
                // redrawn.
                cityAdapter.notifyDataSetChanged();
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return ViolationController.getInstance().getCitys(null);
            }
        }.execute();
    }

    private void initListener() {
        gridviewhotcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startResult(list_host_city.get(position));
        }});
        gridviewallcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mJuheCityModelList.clear();
            // Position indexes mJuHeProvinceModelList because that list backs cityAdapter, the
            // adapter of this grid.
            mJuheCityModelList.addAll(mJuHeProvinceModelList.get(position).citys);
            ll_first.setVisibility(View.GONE);
            llCityChild.setVisibility(View.VISIBLE);
            chilidAdapter.notifyDataSetChanged();
        }});
        cityChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startResult(mJuheCityModelList.get(position));
        }});
        // The located-city text is handled by onClick, which this activity implements.
        tvloccity.setOnClickListener(this);
    }

    /**
     * Puts the city under the extra key "JuHeCityModel" and closes with RESULT_OK, so every
     * selection path ends this screen.
     */
    private void startResult(JuHeCityModel juHeCityModel) {
        Intent intent = new Intent();
        intent.putExtra("JuHeCityModel", juHeCityModel);
        DebugUtil.o(juHeCityModel.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initAdapters() {
        hotCityAdapter = new CommonAdapter<JuHeCityModel>(this, list_host_city, R.layout.item_hot_city) {
            @Override
            public void convert(ViewHolder helper, JuHeCityModel item) {
                helper.setText(R.id.tv_hot_city, item.city_name);
            }
        };
        gridviewhotcity.setAdapter(hotCityAdapter);
        // GridView spacing values are in pixels.
        gridviewhotcity.setHorizontalSpacing(5);
        gridviewhotcity.setVerticalSpacing(5);

        cityAdapter = new CommonAdapter<JuHeProvinceModel>(this, mJuHeProvinceModelList, R.layout.item_city) {
            @Override
            public void convert(ViewHolder helper, JuHeProvinceModel item) {
                helper.setText(R.id.tv_all_city_name, item.province);
            }
        };
        gridviewallcity.setAdapter(cityAdapter);

        // Province and city grids share the item_city layout; the city level hides the arrow
        // because a city has no further level.
        chilidAdapter = new CommonAdapter<JuHeCityModel>(this, mJuheCityModelList, R.layout.item_city) {
            @Override
            public void convert(ViewHolder helper, JuHeCityModel item) {
                helper.setText(R.id.tv_all_city_name, item.city_name);
                helper.setVisibility(R.id.iv_arrow, View.GONE);
            }
        };
        cityChild.setAdapter(chilidAdapter);

    }

    @Override public int getLayoutId() {
        return R.layout.ac_violation_city_list;
    }

    private void initialize() {
        tvloccity = (TextView) findViewById(R.id.tv_loc_city);
        gridviewhotcity = (UnscrollableGridview) findViewById(R.id.gridview_hot_city);
        llhotcity = (LinearLayout) findViewById(R.id.ll_hot_city);

        gridviewallcity = (UnscrollableGridview) findViewById(R.id.gridview_all_city);
        llallcity = (LinearLayout) findViewById(R.id.ll_all_city);

        llCityChild = (LinearLayout) findViewById(R.id.ll_city_child);
        cityChild = (UnscrollableGridview) findViewById(R.id.gridview_city_child);

        ll_first = (LinearLayout) findViewById(R.id.ll_first);
    }

    @Override public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.tv_loc_city:
                String city_name = tvloccity.getText().toString();
                findMatchCityModel(city_name);
                break;
        }
    }

    /**
     * Returns the first city, in province order then city order, whose name is a substring of the
     * located text; for example, located text "Foo City" matches a city named "Foo". Nothing
     * happens when no city matches or the province list is still empty.
     */
    private void findMatchCityModel(String city_name) {
        if (mJuHeProvinceModelList.size() != 0) {
            for (JuHeProvinceModel model : mJuHeProvinceModelList) {
                for (JuHeCityModel cityModel : model.citys) {
                    if (city_name.contains(cityModel.city_name)) {
                        startResult(cityModel);
                        return;
                    }
                }
            }
        }
    }
}
