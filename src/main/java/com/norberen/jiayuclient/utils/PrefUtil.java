/*
 * Stores app settings and cached data in one private SharedPreferences file, keeping simple values
 * as they are and model objects or lists as Gson JSON strings. A synchronized getInstance creates
 * one instance, whose constructor fills the static preferences and editor fields that every method
 * uses, and each write commits at once. Readers return null, or a fixed default, when a key is
 * absent, so callers must handle missing data. Some reads also write: the landing-page and
 * first-launch checks flip their flag after reading it.
 */
package com.norberen.jiayuclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.persistence.CarModel;
import com.norberen.jiayuclient.persistence.CityModel;
import com.norberen.jiayuclient.persistence.JuHeCarModel;
import com.norberen.jiayuclient.persistence.JuHeProvinceModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.QuoteMessageModel;
import com.norberen.jiayuclient.persistence.ShopCategoryModel;
import com.norberen.jiayuclient.persistence.UserModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SharePreference工具类
 */
public class PrefUtil
{

    /**
     * 通用配置文件
     */
    public static final String KEY_APPPLICATION_SPF_MAIN = "JY_APPLICATION_SPF_MAIN";
    private static final String QUOTEMESSAGEMODEL = "QUOTEMESSAGEMODEL";
    public static final String KEY_LANDING_PAGE_SHOWN = "KEY_LANDING_PAGE_SHOWN";
    private static final  String SHOP_CART_ITEM = "SHOP_CART_ITEM";
    public static final String HASE_CODE = "HAS_CODE";
    public static final String KEY_FIRST_LAUNCHING = "KEY_FIRST_LAUNCHING";
    private static final String SUPPORT_CITY = "SUPPORT_CITY";


    private static final String JUHE_CAR_INFO = "JUHE_CAR_INFO";
    /**
     * 保存聚合数据的支持城市等天气违章信息
     */
    private static final String JU_CITY_INFO = "JU_CITY_INFO";
    /**
     * Every method goes through this single editor, so removals or puts queued by one method are
     * written by whichever commit comes next.
     */
    private static SharedPreferences.Editor mEditor;
    private static SharedPreferences mSharedPreferences;
    private static PrefUtil mInstance = null;
    private static final String SHOP_CATEGORY_MODEL_LIST = "SHOP_CATEGORY_MODEL_LIST";
    /**
     * The context matters only on the first call; later calls return the stored instance whatever
     * context they pass.
     */
    public static synchronized PrefUtil getInstance(Context context)
    {
        if (mInstance == null) {
            mInstance = new PrefUtil(context);
        }
        return mInstance;
    }

    public PrefUtil(Context context)
    {
        mSharedPreferences = context.getSharedPreferences(KEY_APPPLICATION_SPF_MAIN,
                Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * Reads and then sets the flag, so the first call ever returns false and every later call
     * returns true.
     */
    public boolean getLandingPageShown()
    {
        boolean isShown = mSharedPreferences.getBoolean(KEY_LANDING_PAGE_SHOWN, false);
        mEditor.putBoolean(KEY_LANDING_PAGE_SHOWN, true).commit();
        return isShown;
    }

    /**
     * Works in the opposite direction to getLandingPageShown: true on the first call only, then
     * false from the stored flag.
     */
    public boolean isFirstLunching()
    {
        boolean isFirst = mSharedPreferences.getBoolean(KEY_FIRST_LAUNCHING, true);
        mEditor.putBoolean(KEY_FIRST_LAUNCHING, false).commit();
        return isFirst;
    }

    /**
     * Returns null when no login info was ever saved; otherwise the JSON is parsed back through
     * UserModel.fromJsonModel.
     */
    public UserModel getUserInfo()
    {
        String userInfoStr = mSharedPreferences.getString("USER_LOGIN_INFO", null);
        return userInfoStr != null ? UserModel.fromJsonModel(userInfoStr) : null;
    }

    public void saveUserInfo(UserModel userModel)
    {
        mEditor.putString("USER_LOGIN_INFO", new Gson().toJson(userModel)).commit();
    }

    public void saveUserAccount(String account, String password)
    {
        mEditor.putString("USER_ACCOUNT", account).putString("USER_PASSWORD", password).commit();
    }

    public void saveUserPwd(String password)
    {
        mEditor.putString("USER_PASSWORD", password).commit();
    }

    public void saveUserName(String phone)
    {
        mEditor.putString("USER_ACCOUNT", phone).commit();
    }

    public String getUserAccount()
    {
        return mSharedPreferences.getString("USER_ACCOUNT", null);
    }


    public String getUserPassword()
    {
        return mSharedPreferences.getString("USER_PASSWORD", null);
    }

    public boolean getDisturbMode()
    {
        return mSharedPreferences.getBoolean("DISTURB_MODE", false);
    }

    public void setDisturbMode(boolean factor)
    {
        mEditor.putBoolean("DISTURB_MODE", factor).commit();
    }

    public void setUserCityId(String cityId)
    {
        // An empty cityId is replaced by the fixed id "1326", so after any call the getter never
        // returns its "0" default.
        mEditor.putString("USER_CITY_ID", StringUtils.isEmpty(cityId) ? "1326" : cityId).commit();
    }

    public String getUserCityId()
    {
        return mSharedPreferences.getString("USER_CITY_ID", "0");
    }

    public void saveSaveCode(boolean b)
    {
        mEditor.putBoolean(HASE_CODE, b).commit();
    }

    public String getDisturbModeRange()
    {
        // Default range when none was set: "00:00-00:00".
        return mSharedPreferences.getString("DISTURB_MODE_RANGE", "00:00-00:00");
    }

    public void setDisturbModeRange(String factor)
    {
        mEditor.putString("DISTURB_MODE_RANGE", factor).commit();
    }

    /**
     * Forgets the member; what the device found out (its location and city, the supported
     * cities, the shop categories) stays, as a new login goes straight to the home page.
     */
    public void removeUserInfo()
    {
        // These removals are queued on the shared editor; the commit inside removeDefaultCar
        // already writes them, and the final commit then has nothing left pending.
        mEditor.remove("DISTURB_MODE_RANGE");
        mEditor.remove("DISTURB_MODE");
        mEditor.remove("USER_LOGIN_INFO");
        mEditor.remove("USER_PASSWORD");
        mEditor.remove("USER_GPS_LOCATION_LON");
        mEditor.remove("USER_GPS_LOCATION_LAT");
        mEditor.remove("USER_DEFAULT_CAR_INFO");
        mEditor.remove(HASE_CODE);
        mEditor.remove(QUOTEMESSAGEMODEL);
        removeDefaultCar();
        mEditor.commit();
    }

    public void removeDefaultCar(){
        mEditor.remove("USER_DEFAULT_CAR_INFO").commit();
    }

    public void saveLocation(LocationModel info)
    {
        mEditor.putString("USER_LOC_INFO", new Gson().toJson(info)).commit();
    }

    public LocationModel getUserLoc()
    {
        String loc = mSharedPreferences.getString("USER_LOC_INFO", null);
        return loc != null ? LocationModel.fromJsonModel(loc) : null;
    }

    public void saveDefaultCar(CarModel car)
    {
        mEditor.putString("USER_DEFAULT_CAR_INFO", new Gson().toJson(car)).commit();
    }

    public CarModel getDefaultCar()
    {
        // The empty-string default makes the method return null when no default car is stored.
        String carInfo = mSharedPreferences.getString("USER_DEFAULT_CAR_INFO", "");
        DebugUtil.e("getDefaultCar"+carInfo);
        return !StringUtils.isEmpty(carInfo) ? new Gson().fromJson(carInfo, CarModel.class) : null;
    }

    public  void  saveCityInfo(List<JuHeProvinceModel> list)
    {

        String city_info = new Gson().toJson(list);
        mEditor.putString(JU_CITY_INFO, city_info).commit();
    }


    public List<JuHeProvinceModel> getCityInfo()
    {
        // A TypeToken is needed because Gson cannot recover the element type of a generic list
        // from the class alone.
        Type listType = new TypeToken<ArrayList<JuHeProvinceModel>>(){}.getType();
        String json = mSharedPreferences.getString(JU_CITY_INFO, "");
        return StringUtils.isEmpty(json) ? null : new Gson().fromJson(json,listType);
    }
    public  List<JuHeCarModel> getJuHeCarList(String system_user_id)
    {
        Type listType = new TypeToken<ArrayList<JuHeCarModel>>(){}.getType();
        // The key is the user id followed by JUHE_CAR_INFO, for example "42JUHE_CAR_INFO", so each
        // user keeps a separate list.
        String json = mSharedPreferences.getString(system_user_id+JUHE_CAR_INFO, "");
        DebugUtil.e(json+"getJuHeCarList");
        List<JuHeCarModel> list = StringUtils.isEmpty(json) ? null : new Gson().fromJson(json,listType);
        if (list!=null){
            // drop entries missing any of the fields needed for a query
            Iterator it = list.iterator();
            while(it.hasNext()){
                JuHeCarModel str = (JuHeCarModel)it.next();
                // Only the returned copy is filtered; the stored JSON keeps the dropped entries
                // until saveJuHeCarList writes again.
                if(StringUtils.isEmpty(str.city,str.city_name,str.hphm,str.last_query_time))
                    it.remove();
            }
        }
        return list;
    }
    public  void  saveJuHeCarList(List<JuHeCarModel> juHeCarJson,String system_user_id)
    {
        String car_info = new Gson().toJson(juHeCarJson);
        // Uses the same id-prefixed key as getJuHeCarList, so reads and writes must pass the same
        // system_user_id.
        mEditor.putString(system_user_id+JUHE_CAR_INFO, car_info).commit();
    }

    public List<ShopCategoryModel> getShopCategory()
    {
        Type listType = new TypeToken<ArrayList<ShopCategoryModel>>(){}.getType();
        String json = mSharedPreferences.getString(SHOP_CATEGORY_MODEL_LIST, "");
        return StringUtils.isEmpty(json) ? null : new Gson().fromJson(json,listType);
    }

    public  void  saveShopCategory(List<ShopCategoryModel> list)
    {
        String city_info = new Gson().toJson(list);
        mEditor.putString(SHOP_CATEGORY_MODEL_LIST, city_info).commit();
    }

    public void saveSupportCity(List<CityModel>  list)
    {
        // A null or empty list is ignored, leaving any earlier stored list in place rather than
        // clearing it.
        if (list!=null&&list.size()>0){
            mEditor.putString(SUPPORT_CITY,new Gson().toJson(list)).commit();
        }
    }

    public List<CityModel> getSupportCity()
    {
        String str = mSharedPreferences.getString(SUPPORT_CITY,"");
        List<CityModel> list;
        // Returns null when nothing was saved, not an empty list.
        if (StringUtils.isEmpty(str)) {
            list = null;
        } else {
            Type listType = new TypeToken<ArrayList<CityModel>>(){}.getType();
            list = new Gson().fromJson(str,listType);
        }
        return list;
    }

    public void saveQuoteMessage(QuoteMessageModel model){
        mEditor.putString(QUOTEMESSAGEMODEL,new Gson().toJson(model)).commit();
    }

    public void removeQuoteMessage(){
        mEditor.remove(QUOTEMESSAGEMODEL).commit();
    }

    public QuoteMessageModel getQuoteMessage(){
        String json = mSharedPreferences.getString(QUOTEMESSAGEMODEL, "");
        // Null when no quote message is stored; removeUserInfo and removeQuoteMessage both clear
        // this key.
        return  StringUtils.isEmpty(json) ? null :  new Gson().fromJson(json,QuoteMessageModel.class);
    }

}
