/*
 * Wraps the shop server's merchant calls and a local SQLite cache of merchant rows behind one
 * lazily created instance. Each network method copies its arguments into a string map and hands it
 * to JiaYuHttpClient, returning the response unread. Some methods pass the session id as the
 * client's own argument; others put it in the map. The db methods read and write the
 * jiayu_merchant_map table through DBHelper, mapping its id, name, lat and lon columns to the
 * model's merchant_id, merchant_name, latitude and longitude fields. Insert and update first check
 * by id whether a row exists, so insert only adds new ids and update only touches stored ones.
 */
package com.norberen.jiayuclient.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.DBHelper;
import com.norberen.jiayuclient.persistence.MerchantModel;
import com.norberen.jiayuclient.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantController {
    /**
     * Single shared instance, created on the first getInstance call and reused by every later
     * call.
     */
    private static MerchantController mMerchantController;

    private MerchantController() {
    }

    /**
     * Returns the shared controller, building it while the field is still null; the constructor is
     * private, so this is the only way to get one.
     */
    public static MerchantController getInstance() {
        if (null == mMerchantController) {
            synchronized (MerchantController.class) {
                mMerchantController = new MerchantController();
            }
        }
        return mMerchantController;
    }

    /**
     * 获取店铺列表
     *
     * @param session_id
     * @param cat_id
     * @param latitude
     * @param longitude
     * @param city_id
     * @param area_id
     * @param page
     * @param num
     * @return
     */
    public JiaYuHttpResponse getMerchantList(String session_id, String cat_id, String latitude, String longitude, String city_id, String area_id, int page, int num) {
        // Only non-empty cat_id and area_id are added. Latitude, longitude and city_id are put as
        // given. Page and num become decimal strings, e.g. page 2 and num 10 are sent as 2 and 10.
        Map<String, String> params = new HashMap<>();
        //cat_id 可不传
        if (!StringUtils.isEmpty(cat_id)) {
            params.put("cat_id", cat_id);
        }
        //area_id 可不传
        if (!StringUtils.isEmpty(area_id)) {
            params.put("area_id", area_id);
        }
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("city_id", city_id);
        params.put("page", String.valueOf(page));
        params.put("num", String.valueOf(num));
        // The session id goes to postHttp as its own argument rather than into the parameter map.
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/Home/index_list", params, session_id);
    }

    /**
     * @param session_id
     * @param city_id
     * @return
     */
    public JiaYuHttpResponse getCity(String session_id, String city_id) {
        Map<String, String> params = new HashMap<>();
        // The city_id argument is sent under the key pid, not city_id.
        params.put("pid", city_id);
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/City/city_list", params, session_id);
    }
    /**
     * 店铺收藏列表(收藏店铺)
     *
     * @param session_id
     * @param page
     * @param num
     * @param type
     * @return
     */
    public JiaYuHttpResponse getFavMerchantList(String session_id, int page, String num, String type) {
        Map<String, String> params = new HashMap<>();
        // Unlike getMerchantList, the session id travels inside the parameter map and postHttp
        // gets null as its session argument; num and type are already strings and pass through
        // unchanged.
        params.put("session_id", session_id);
        params.put("page", String.valueOf(page));
        params.put("num", num);
        params.put("type", type);
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/Home/collect_list", params, null);
    }

    /**
     * 店铺详情(会员店铺公司介绍)
     *
     * @param merchant_id
     * @param member_session_id
     * @return
     */
    public JiaYuHttpResponse getCompanyIntroduction(String merchant_id, String member_session_id, String lat, String lon) {
        Map<String, String> params = new HashMap<>();
        // member_session_id stays out of the map and is given to postHttp as the session argument;
        // lat and lon are stored under latitude and longitude by key, so their order here has no
        // effect.
        params.put("merchant_id", merchant_id);
        params.put("longitude", lon);
        params.put("latitude", lat);
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/Home/getMerchant", params, member_session_id);
    }

    /**
     * 获取修理店评论
     *
     * @param merchant_id
     * @param page
     * @param num
     * @return
     */
    public JiaYuHttpResponse getComments(String merchant_id, String page, String num) {
        // Page and num are already strings here and are sent exactly as the caller formatted them.
        Map<String, String> params = new HashMap<>();
        params.put("merchant_id", merchant_id);
        params.put("page", page);
        params.put("num", num);
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/Home/get_mer_totalComment", params, null);
    }

    /**
     * 商家ModMerchant商家编辑资料
     *
     * @param merchant_id
     * @param wifi_enable
     * @param lounge_enable
     * @param card_enable
     * @param tel
     * @param intro
     * @param address
     * @param business_time
     * @param pics
     * @return
     */
    public JiaYuHttpResponse updateCompanyIntroduction(String merchant_id, boolean wifi_enable, boolean lounge_enable,
                                                       boolean card_enable, String tel, String intro,
                                                       String address, String business_time, String pics,
                                                       String sessionId, List<File> files) {

        Map<String, String> params = new HashMap<>();
        // Each boolean flag is encoded as 1 for true and 0 for false, e.g. wifi on and lounge off
        // give wifi_enable=1 and lounge_enable=0.
        params.put("merchant_id", merchant_id);
        params.put("wifi_enable", wifi_enable ? "1" : "0");
        params.put("lounge_enable", lounge_enable ? "1" : "0");
        params.put("card_enable", card_enable ? "1" : "0");
        params.put("tel", tel);
        params.put("intro", intro);
        params.put("address", address);
        params.put("business_time", business_time);
        params.put("pics", pics);
        // The files list goes to the multipart variant of the client together with the text fields
        // and the session id.
        return JiaYuHttpClient.postHttpWithFiles("http://www.shop-api.example/index.php/App/Merchant/modMerchant", params, sessionId, files);
    }

    /**
     * 店铺或产品收藏
     *
     * @param member_session_id
     * @param merchantId
     * @return
     */
    public JiaYuHttpResponse collect(String member_session_id, String merchantId, int type, boolean isChecked) {
        Map<String, String> params = new HashMap<>();
        // The session id is sent inside the map, merchantId is sent as obj_id, and type becomes a
        // decimal string.
        params.put("session_id", member_session_id);
        params.put("obj_id", merchantId);
        params.put("type", String.valueOf(type));
        // isChecked picks the endpoint: true posts to the collect action and false to the
        // cancel-collect action, with the same parameters either way.
        return JiaYuHttpClient.postHttp(isChecked ? "http://www.shop-api.example/index.php/App/Home/collect"
                        : "http://www.shop-api.example/index.php/App/Home/cancelCollect",
                params, null);
    }

    /**
     * 获取所有店铺的信息 - DB
     */
    public List<MerchantModel> dbGetAllMerchantInfo(Context context) {
        // Starts empty, so an empty table yields an empty list rather than null.
        List<MerchantModel> merchantModels = new ArrayList<>();

        String sql = "select * from jiayu_merchant_map";
        Cursor cursor = DBHelper.getInstance(context).rawQuery(sql);
        // moveToFirst returns false on an empty cursor, which skips the do-while; otherwise the
        // loop builds one model per row until moveToNext returns false.
        if (cursor.moveToFirst()) {
            do {
                MerchantModel merchantModel = new MerchantModel();
                merchantModel.merchant_id = DBHelper.getCursorString(cursor, "id");
                merchantModel.distance = DBHelper.getCursorString(cursor, "distance");
                merchantModel.header = DBHelper.getCursorString(cursor, "header");
                merchantModel.merchant_name = DBHelper.getCursorString(cursor, "name");
                merchantModel.latitude = DBHelper.getCursorString(cursor, "lat");
                merchantModel.longitude = DBHelper.getCursorString(cursor, "lon");
                merchantModel.address = DBHelper.getCursorString(cursor, "address");
                merchantModels.add(merchantModel);
            } while (cursor.moveToNext());
        }
        // Closed on both the empty and the populated path before the list is returned.
        cursor.close();
        return merchantModels;
    }

    /**
     * Looks up one cached merchant by id and returns null when no row matches; if several rows
     * share the id, only the first is read.
     */
    public MerchantModel dbGetMerchantInfoById(Context context, String id) {
        MerchantModel merchantModel = null;

        // The id is bound through the selection-argument array instead of being joined into the
        // where clause.
        Cursor cursor = DBHelper.getInstance(context).select("jiayu_merchant_map", null, "id=?", new String[]{id}, null, null, null, null);
        if (cursor.moveToFirst()) {
            merchantModel = new MerchantModel();
            merchantModel.merchant_id = DBHelper.getCursorString(cursor, "id");
            merchantModel.distance = DBHelper.getCursorString(cursor, "distance");
            merchantModel.header = DBHelper.getCursorString(cursor, "header");
            merchantModel.merchant_name = DBHelper.getCursorString(cursor, "name");
            merchantModel.latitude = DBHelper.getCursorString(cursor, "lat");
            merchantModel.longitude = DBHelper.getCursorString(cursor, "lon");
            merchantModel.address = DBHelper.getCursorString(cursor, "address");
        }
        cursor.close();
        return merchantModel;
    }

    /**
     * 插入商家信息
     */
    protected boolean dbInsertMerchantInfo(Context context, MerchantModel merchantModel) {
        // Writes the model's seven fields to the same columns the getters read back. No existence
        // check is made here; the public path, dbInsertMerchantInfoIfNotExist, checks first.
        ContentValues values = new ContentValues();
        values.put("id", merchantModel.merchant_id);
        values.put("distance", merchantModel.distance);
        values.put("header", merchantModel.header);
        values.put("name", merchantModel.merchant_name);
        values.put("lat", merchantModel.latitude);
        values.put("lon", merchantModel.longitude);
        values.put("address", merchantModel.address);
        // Returns true only when DBHelper.insert reports a value above zero.
        return DBHelper.getInstance(context).insert("jiayu_merchant_map", values) > 0;
    }

    /**
     * 插入不存在的商家信息
     */
    public boolean dbInsertMerchantInfoIfNotExist(Context context, MerchantModel merchantModel) {
        // Returns false without touching the table when merchant_id is empty or a row with that id
        // already exists; the check and the insert are two separate queries.
        if (!StringUtils.isEmpty(merchantModel.merchant_id) && (!dbCheckIfMerchantInfoExist(context, merchantModel.merchant_id))) {
            return dbInsertMerchantInfo(context, merchantModel);
        } else {
            return false;
        }
    }

    /**
     * Overwrites the cached row for the model's id and returns the helper's result. A null model,
     * a null merchant_id or an id with no stored row all return false without writing.
     */
    public boolean dbUpdateMerchantInfo(Context context, MerchantModel merchantModel) {
        boolean result = false;
        //原来有的、更新
        if (merchantModel != null && merchantModel.merchant_id != null && dbCheckIfMerchantInfoExist(context, merchantModel.merchant_id)) {
            ContentValues values = new ContentValues();
            // The id column is rewritten with the same value it is matched on, so the key of the
            // row stays the same.
            values.put("id", merchantModel.merchant_id);
            values.put("distance", merchantModel.distance);
            values.put("header", merchantModel.header);
            values.put("name", merchantModel.merchant_name);
            values.put("lat", merchantModel.latitude);
            values.put("lon", merchantModel.longitude);
            values.put("address", merchantModel.address);
            result = DBHelper.getInstance(context).update("jiayu_merchant_map", values, "id=?", new String[]{merchantModel.merchant_id});
        }
        return result;
    }

    protected boolean dbCheckIfMerchantInfoExist(Context context, String merchantId) {
        // Any number of rows with the id counts as present; the cursor is closed before the count
        // test is returned.
        Cursor cursor = DBHelper.getInstance(context).select("jiayu_merchant_map", null, "id=?", new String[]{merchantId}, null, null, null, null);
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }
}
