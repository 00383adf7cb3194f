/*
 * Fetches car-wash and service listings, creates a shop order and loads shop categories from the
 * server, and keeps the category list in local preferences through PrefUtil. The no-argument
 * getShopCategory asks the server without a session, while the Context overload only returns what
 * saveShopCategory last stored, making no request itself.
 */
package com.norberen.jiayuclient.controller;

import android.content.Context;

import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.ShopCategoryModel;
import com.norberen.jiayuclient.utils.PrefUtil;
import com.norberen.jiayuclient.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsController {
    private static GoodsController mInstance;

    private GoodsController() {
    }

    public static GoodsController getInstance() {
        if (mInstance == null) {
            synchronized (GoodsController.class) {
                mInstance = new GoodsController();
            }
        }

        return mInstance;
    }

    public JiaYuHttpResponse carWashList(String member_session_id, String city_id, String area_id,
                                         int page, int num, double longitude, double latitude) {
        Map<String, String> params = new HashMap<>();
        params.put("city_id", city_id);
        // An area id that StringUtils.isEmpty reports as empty is sent as 0, while a value such as
        // 12 passes through unchanged.
        params.put("area_id", StringUtils.isEmpty(area_id)?"0":area_id);
        params.put("page", String.valueOf(page));
        params.put("num", String.valueOf(num));
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));

        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/Shop/car_wash_list", params, member_session_id);
        return response;
    }

    /**
     * Takes the same parameters as carWashList plus category_id, posted to the service list
     * endpoint instead.
     */
    public JiaYuHttpResponse carServerList(String member_session_id, String city_id, String area_id,
                                           int page, int num, double longitude, double latitude, String category_id) {
        Map<String, String> params = new HashMap<>();
        params.put("city_id", city_id);
        params.put("area_id", StringUtils.isEmpty(area_id)?"0":area_id);
        params.put("page", String.valueOf(page));
        params.put("num", String.valueOf(num));
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));
        params.put("category_id", category_id);

        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/Shop/car_server_list", params, member_session_id);
        return response;
    }

    /**
     * Only server_id is sent; the session id identifies the member placing the order.
     */
    public JiaYuHttpResponse createdOrder(String member_session_id,
                                          String server_id) {
        Map<String, String> params = new HashMap<>();
        params.put("server_id", server_id);


        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/Shop/shop_order", params, member_session_id);
        return response;
    }

    /**
     * Sends an empty map and no session id.
     */
    public JiaYuHttpResponse getShopCategory() {
        Map<String, String> params = new HashMap<>();
        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/Shop/get_shop_category", params, null);
        return response;
    }

    /**
     * Reads the cached list from preferences; no network call is made.
     */
    public  List<ShopCategoryModel> getShopCategory(Context mContext){
        PrefUtil prefUtil = PrefUtil.getInstance(mContext);
        return  prefUtil.getShopCategory();
    }
    /**
     * Overwrites the cached category list that the Context overload of getShopCategory returns.
     */
    public void saveShopCategory(Context context,List<ShopCategoryModel> data) {
        PrefUtil prefUtil = PrefUtil.getInstance(context);
        prefUtil.saveShopCategory(data);
    }
}
