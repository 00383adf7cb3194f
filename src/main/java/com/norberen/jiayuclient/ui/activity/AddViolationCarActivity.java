/*
 * Collects a car's plate, frame and engine numbers for a traffic-violation query and hands them to
 * ViolationDetailActivity. onCreate takes the province and city list from ViolationController's
 * stored copy, or fetches and stores it when none is stored. It then tries to preselect the city
 * named in the user's saved location. The chosen JuHeCityModel in mModel drives fillUi, which sets
 * the plate prefix and decides whether the frame and engine fields are needed and how long they
 * must be. A city picked in ViolationCityListActivity replaces mModel, and saveJuHeCarModel
 * validates against it before starting the detail screen and finishing.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.controller.ViolationController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.JuHeCarModel;
import com.norberen.jiayuclient.persistence.JuHeCityModel;
import com.norberen.jiayuclient.persistence.JuHeProvinceModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddViolationCarActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Marks results coming back from the city picker, so onActivityResult handles only those.
     */
    private final int REQUEST_CODE = 10089;
    private TextView tvguapaicity, tv_abber, tvsave;
    private LinearLayout llguapai;
    private EditText etcarno, etcarjiano, etcarengineno;
    private ImageView ivquestion;
    /**
     * Rules of the current city. It starts as an empty JuHeCityModel, so fillUi and saving have an
     * object before any city is matched or picked.
     */
    private JuHeCityModel mModel;



    private String user_name;
    private LocationModel mLocationModel;
    /**
     * Provinces, each holding its cities. Filled from storage or by loadData, and searched by
     * findMatchCityModel.
     */
    private List<JuHeProvinceModel> mJuHeProvinceModelList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.fii_car_info);
        mModel = new JuHeCityModel();
        initialize();



        initListener();

        String user_name = UserController.getInstance().getUserAccount(getApplicationContext());

        mLocationModel = UserController.getInstance().getUserLoc(getApplicationContext());

        if (StringUtils.isEmpty(user_name)) {
            DebugUtil.o("当前用户还没有登录！");
        }
        // When a stored copy exists, no request is made. Otherwise loadData(true) fetches the list
        // with the loading view shown. In that case the match below has nothing to search yet, and
        // the fetch repeats the match when it finishes.
        List<JuHeProvinceModel> temp = ViolationController.getInstance().getCityInfo(getApplicationContext());

        if (temp != null && temp.size() > 0) {
            mJuHeProvinceModelList.clear();
            mJuHeProvinceModelList.addAll(temp);
        } else {
            loadData(true);
        }
        findMatchCityModel(mLocationModel.city);
    }

    /**
     * Matches by substring: a location city "Hangzhou City" matches a stored city_name "Hangzhou".
     * The scan does not stop at the first hit, so if several cities match, the last one in list
     * order ends up in mModel. An empty name only shows the location-failed toast.
     */
    private void findMatchCityModel(String city_name) {
        if(StringUtils.isEmpty(city_name)){
            ToastUtil.showToast(getApplicationContext(),R.string.loc_fail);
        }else{
            if(mJuHeProvinceModelList != null && mJuHeProvinceModelList.size()>0){
                for (JuHeProvinceModel model : mJuHeProvinceModelList){
                    for (JuHeCityModel cityModel :model.citys){
                        if(city_name.contains(cityModel.city_name)){
                            mModel = cityModel;
                            fillUi();
                        }
                    }
                }
            }
        }
    }

    private void initListener() {
        tvsave.setOnClickListener(this);
        llguapai.setOnClickListener(this);
        ivquestion.setOnClickListener(this);
        tvguapaicity.setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_add_violation_car;
    }

    private void initialize() {
        tvguapaicity = (TextView) findViewById(R.id.tv_gua_pai_city);
        llguapai = (LinearLayout) findViewById(R.id.ll_gua_pai);
        etcarno = (EditText) findViewById(R.id.et_car_no);
        etcarjiano = (EditText) findViewById(R.id.et_car_jia_no);
        // Frame and engine fields start disabled. fillUi enables them only for a city that needs
        // them.
        etcarjiano.setEnabled(false);
        ivquestion = (ImageView) findViewById(R.id.iv_question);
        etcarengineno = (EditText) findViewById(R.id.et_car_engine_no);
        etcarengineno.setEnabled(false);
        tvsave = (TextView) findViewById(R.id.tv_save);
        tv_abber = (TextView) findViewById(R.id.tv_abber);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both the row and the city text open the picker, expecting a result under
            // REQUEST_CODE.
            case R.id.ll_gua_pai:
            case R.id.tv_gua_pai_city:
                startActivityForResult(new Intent(this, ViolationCityListActivity.class), REQUEST_CODE);
                break;
            case R.id.tv_save:
                saveJuHeCarModel();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picker result that carries data and this request code replaces mModel.
        // Cancelling keeps the current city and fields as they were.
        if(data != null){
            if(resultCode == RESULT_OK){
                if(requestCode == REQUEST_CODE){
                    mModel = (JuHeCityModel) data.getSerializableExtra("JuHeCityModel");
                    fillUi();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onWorking asks for the city list with a null argument. onFinish treats the body as a JSON
     * object whose every entry value is one province and builds a JuHeProvinceModel from each. It
     * stores the list through ViolationController so later launches skip the request, replaces the
     * cached list and reruns the city match.
     */
    private void loadData(final boolean isToloading) {
        new BaseNetworkTask(getLoadingView(), this, isToloading) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                DebugUtil.o(response.message);
                if (isSuccess) {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(response.response).getAsJsonObject();

                    Set<Map.Entry<String, JsonElement>> set = object.entrySet();
                    List<JuHeProvinceModel> list = new ArrayList<>();
                    for (Map.Entry<String, JsonElement> entry : set) {
                        DebugUtil.o(entry.getKey());
                        JuHeProvinceModel model = JuHeProvinceModel.fromJson(entry.getValue().toString());
                        list.add(model);
                    }
                    ViolationController.getInstance().saveCityInfo(getApplicationContext(), list);
                    mJuHeProvinceModelList.clear();
                    mJuHeProvinceModelList.addAll(list);
                    findMatchCityModel(mLocationModel.city);
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return ViolationController.getInstance().getCitys(null);
            }
        }.execute();
    }

    private void fillUi() {
        DebugUtil.o(new Gson().toJson(mModel));
        tv_abber.setText(mModel.abbr);

        // A classa of 1 means a frame number is needed, and classno gives how many characters,
        // with 0 meaning the full number. For example, classno 6 gives a hint made of the head
        // text, then 6, then the unit text. Any other classa disables the field and shows a
        // not-needed hint.
        if (mModel.classa == 1) {
            if (mModel.classno != 0) {
                etcarjiano.setHint(getString(R.string.hint_car_jia_head) + mModel.classno + getString(R.string.unit_wei));
                etcarjiano.setEnabled(true);
            } else {
                etcarjiano.setEnabled(true);
                etcarjiano.setHint(R.string.hint_full_car_jia_no);
            }
        } else {
            etcarjiano.setEnabled(false);
            etcarjiano.setHint(R.string.hint_unnecessary_car_jia);
        }

        // The engine number follows the same rule, using engine and engineno.
        if (mModel.engine == 1) {
            if (mModel.engineno != 0) {
                etcarengineno.setHint(getString(R.string.hint_engine_head) + mModel.engineno + getString(R.string.unit_wei));
                etcarengineno.setEnabled(true);
            } else {
                etcarengineno.setEnabled(true);
                etcarengineno.setHint(R.string.hint_full_car_engin_no);
            }
        } else {
            etcarengineno.setEnabled(false);
            etcarengineno.setHint(R.string.hint_unnecessary_car_engine);
        }
        // With the empty initial model, the city label keeps its current text.
        if(!StringUtils.isEmpty(mModel.city_name)){
            tvguapaicity.setText(mModel.city_name);
        }

    }

    private void saveJuHeCarModel() {
        String city_code = mModel.city_code;
        // The plate is the city abbreviation shown in tv_abber plus the typed number in upper
        // case. For example, typing "a12345" is checked as the abbreviation followed by "A12345".
        String car_no = tv_abber.getText().toString() + etcarno.getText().toString().toUpperCase();
        if (!StringUtils.isValidCarNo(car_no)) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_car_no_fail);
        } else {
            String car_jia_no = etcarjiano.getText().toString().toUpperCase();
            // A disabled field skips validation. An enabled one is checked against the length
            // taken from mModel, which is 0 for cities that need the full number.
            if (etcarjiano.isEnabled() && !StringUtils.ivValidEnString(car_jia_no, mModel.classno)) {
                ToastUtil.showToast(getApplicationContext(), R.string.valid_car_jia_no_fail);
            } else {
                String engin_no = etcarengineno.getText().toString();
                if (etcarengineno.isEnabled() && !StringUtils.ivValidEnString(engin_no, mModel.engineno)) {
                    ToastUtil.showToast(getApplicationContext(), R.string.valid_car_engin_no_fail);
                } else {

                    JuHeCarModel model = new JuHeCarModel();
                    model.city = city_code;
                    model.classno = car_jia_no.toUpperCase();
                    model.engineno = engin_no.toUpperCase();
                    model.hphm = car_no.toUpperCase();
                    model.last_query_time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    model.city_name = mModel.city_name;
                    // The filled model travels as the "JuHeCarModel" extra. Finishing takes this
                    // form off the back stack.
                    Intent i = new Intent();
                    i.setClass(this,ViolationDetailActivity.class);
                    i.putExtra("JuHeCarModel", model);
                    startActivity(i);
                    finish();
                }
            }
        }
    }

}
