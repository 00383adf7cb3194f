/*
 * Keeps the member's saved cars and the violation service's city list in PrefUtil, and sends city
 * and violation queries to that service with its key and no member session. Cars are stored per
 * system_user_id and told apart by plate (hphm). Saving replaces any car with the same plate, and
 * removing drops every car with it. Each change reads the whole list, edits it and writes all of
 * it back.
 */
package com.norberen.jiayuclient.controller;

import android.content.Context;

import com.norberen.jiayuclient.core.GlobalStaticData;
import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.network.JiaYuServerUrl;
import com.norberen.jiayuclient.persistence.JuHeCarModel;
import com.norberen.jiayuclient.persistence.JuHeProvinceModel;
import com.norberen.jiayuclient.utils.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 违章查询: the cities and the query of the violation service, and the member's saved cars.
 */
public class ViolationController {
    /**
     * Created on first use; the controller holds no other state.
     */
    private static ViolationController mInstance;

    private ViolationController() {
    }

    public static ViolationController getInstance() {
        if (mInstance == null) {
            mInstance = new ViolationController();
        }
        return mInstance;
    }

    public List<JuHeCarModel> getJuHeCarList(Context context, String system_user_id) {
        return PrefUtil.getInstance(context).getJuHeCarList(system_user_id);
    }

    public void removeJuHeCar(Context context, JuHeCarModel car, String system_user_id) {
        // When no list is stored yet, nothing is written, since there is nothing to remove.
        List<JuHeCarModel> list = getJuHeCarList(context, system_user_id);
        if (list != null) {
            removeByPlate(list, car.hphm);
            PrefUtil.getInstance(context).saveJuHeCarList(list, system_user_id);
        }
    }

    /**
     * Replaces the saved car with the same plate, or adds it.
     */
    public void saveJuHeCarInfo(Context context, JuHeCarModel car, String system_user_id) {
        List<JuHeCarModel> list = getJuHeCarList(context, system_user_id);
        if (list == null) {
            list = new ArrayList<>();
        }
        // Removing and then appending moves an updated car to the end. For example, saving a
        // changed X into [X, Y] gives [Y, X].
        removeByPlate(list, car.hphm);
        list.add(car);
        PrefUtil.getInstance(context).saveJuHeCarList(list, system_user_id);
    }

    /**
     * Iterator.remove drops matches during the loop without a ConcurrentModificationException.
     * Every saved car needs a non-null plate, because equals is called on it.
     */
    private void removeByPlate(List<JuHeCarModel> list, String hphm) {
        Iterator<JuHeCarModel> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().hphm.equals(hphm)) {
                it.remove();
            }
        }
    }

    /**
     * The stored city list, unchanged.
     */
    public List<JuHeProvinceModel> getCityInfo(Context context) {
        return PrefUtil.getInstance(context).getCityInfo();
    }

    public void saveCityInfo(Context context, List<JuHeProvinceModel> list) {
        PrefUtil.getInstance(context).saveCityInfo(list);
    }

    /**
     * The service key is always sent, and the province only when one is given.
     */
    public JiaYuHttpResponse getCitys(String province) {
        Map<String, String> params = new HashMap<>();
        params.put("key", GlobalStaticData.KEY);
        if (province != null) {
            params.put("province", province);
        }
        // TYPE_SERVER_JUHE sends this to the violation service instead of the app's own server,
        // with no session id.
        return JiaYuHttpClient.postHttp(JiaYuServerUrl.JU_HE_CITYS, params, null, GlobalStaticData.TYPE_SERVER_JUHE);
    }

    /**
     * The city, plate, engine number and classno are passed through as given.
     */
    public JiaYuHttpResponse query(String city, String hphm, String engineno, String classno) {
        Map<String, String> params = new HashMap<>();
        params.put("key", GlobalStaticData.KEY);
        params.put("city", city);
        params.put("hphm", hphm);
        params.put("engineno", engineno);
        params.put("classno", classno);
        return JiaYuHttpClient.postHttp(JiaYuServerUrl.JU_HE_QUERY, params, null, GlobalStaticData.TYPE_SERVER_JUHE);
    }
}
