/*
 * Joins the member's local session, kept in PrefUtil, with the member's server calls. Login takes
 * two calls to login. After the second, the caller stores the member and calls loginSuccess;
 * getUserInfo and isLogin then read that stored member, and logout clears it along with the chat
 * connections. saveSupportCity stores the supported cities, and modCityID matches a located city
 * name against them to pick the stored city id. The other methods put their form fields in a map
 * and post them with the session id.
 */
package com.norberen.jiayuclient.controller;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.chat.service.ChatBackService;
import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.network.JiaYuServerUrl;
import com.norberen.jiayuclient.persistence.CityModel;
import com.norberen.jiayuclient.persistence.DBHelper;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.utils.PrefUtil;
import com.norberen.jiayuclient.utils.StringUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The member's session, kept in PrefUtil (the logged-in UserModel, the last phone number, the
 * located city and its id), and the member's calls to the server.
 */
public class UserController {

    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls share one instance.
     */
    private static UserController mInstance;

    private UserController() {
    }

    public static synchronized UserController getInstance() {
        if (mInstance == null) {
            mInstance = new UserController();
        }
        return mInstance;
    }

    /**
     * The stored member; an empty one when nobody is logged in.
     */
    public UserModel getUserInfo(Context context) {
        // A null from PrefUtil becomes a fresh UserModel, so callers can read its fields without a
        // null check.
        UserModel user = PrefUtil.getInstance(context).getUserInfo();
        return user != null ? user : new UserModel();
    }

    public boolean isLogin(Context context) {
        // A member counts as logged in only when the stored session id is non-empty, as judged by
        // StringUtils.isEmpty.
        return !StringUtils.isEmpty(getUserInfo(context).member_session_id);
    }

    /**
     * The phone number of the last login.
     */
    public String getUserAccount(Context context) {
        return PrefUtil.getInstance(context).getUserAccount();
    }

    /**
     * Called after the caller has stored the member: keeps the phone number, opens the member's
     * own database and logs the member in to the other version's chat.
     */
    public void loginSuccess(Context context, String userJson, String account) {
        // The number saved here is what getUserAccount returns later. The application context must
        // be a MyApplication, or the cast below throws ClassCastException.
        PrefUtil.getInstance(context).saveUserName(account);
        DBHelper.forceGetInstance(context);
        ((MyApplication) context.getApplicationContext()).loginChat();
    }

    public void logout(Context context) {
        // The stored member goes first, so isLogin turns false. Then the chat SDK session ends,
        // and the background chat connection is closed only if one exists.
        PrefUtil.getInstance(context).removeUserInfo();
        EMChatManager.getInstance().logout();
        if (ChatBackService.connection != null) {
            ChatBackService.connection.disconnect();
        }
    }

    /**
     * Ends the session on the server, and on success here too.
     */
    public JiaYuHttpResponse logout(Context context, String member_session_id) {
        // No form fields are sent; the session id alone names the session to end.
        JiaYuHttpResponse response = JiaYuHttpClient.postHttp(JiaYuServerUrl.LOGINOUT, null, member_session_id);
        // Local state is cleared only when both the HTTP status is 200 and the server's code is 0.
        // On any other answer the member stays logged in here, and the caller gets the response to
        // handle.
        if (response.httpCode == 200 && response.code == 0) {
            logout(context);
        }
        return response;
    }

    /**
     * Step 1 (code and login session null) asks for a code and answers the login session id;
     * step 2 sends the code with that id and answers the member.
     */
    public JiaYuHttpResponse login(String mobile, String verify_code, String session_id) {
        // No session id is sent, since the member has none yet. On step 1, verify_code and
        // session_id go into the map as the null values given.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verify_code", verify_code);
        params.put("session_id", session_id);
        return JiaYuHttpClient.postHttp(JiaYuServerUrl.LOGIN, params, null);
    }

    public LocationModel getUserLoc(Context context) {
        return PrefUtil.getInstance(context).getUserLoc();
    }

    public void setLocationInfo(Context context, LocationModel location) {
        PrefUtil.getInstance(context).saveLocation(location);
    }

    public String getCityId(Context context) {
        return PrefUtil.getInstance(context).getUserCityId();
    }

    public void saveSupportCity(List<CityModel> cities, Context context) {
        PrefUtil.getInstance(context).saveSupportCity(cities);
    }

    /**
     * Stores the id of the supported city that the located city ("杭州市" or "杭州") is, or the
     * default city when none is, and returns the stored id.
     */
    public String modCityID(String locatedCity, Context context) {
        // Example: a located "杭州市" matches a city whose city field is "杭州市", or whose name is "杭州"
        // once every 市 is removed.
        PrefUtil pref = PrefUtil.getInstance(context);
        List<CityModel> cities = pref.getSupportCity();
        String cityId = null;
        // A missing city list is treated as empty, which leaves cityId null.
        for (CityModel city : cities != null ? cities : Collections.<CityModel>emptyList()) {
            // The loop does not stop at the first match, so if several cities match, the last one
            // in the list wins.
            if (locatedCity != null && (locatedCity.equals(city.city) || locatedCity.replace("市", "").equals(city.name))) {
                cityId = city.id;
            }
        }
        // When nothing matched, null is stored. The method returns what PrefUtil reads back, not
        // cityId itself.
        pref.setUserCityId(cityId);
        return pref.getUserCityId();
    }

    public void updateUserAvatar(Context context, String header) {
        // Only the local copy changes. With nobody logged in, this stores an otherwise empty
        // UserModel that carries just the header.
        UserModel user = getUserInfo(context);
        user.header = header;
        PrefUtil.getInstance(context).saveUserInfo(user);
    }

    public JiaYuHttpResponse modUserNick(String member_session_id, String name) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        return JiaYuHttpClient.postHttp(JiaYuServerUrl.MOD_USER_NICK, params, member_session_id);
    }

    public JiaYuHttpResponse updateAvatar(String member_session_id, File avatar) {
        // The avatar goes as the only file, with no other form fields.
        return JiaYuHttpClient.postHttpWithFiles(JiaYuServerUrl.UPDATE_HEADER, null, member_session_id,
                Collections.singletonList(avatar));
    }

    public JiaYuHttpResponse getPersonalInfo(String member_session_id, String system_user_id) {
        Map<String, String> params = new HashMap<>();
        params.put("system_user_id", system_user_id);
        return JiaYuHttpClient.postHttp(JiaYuServerUrl.GET_USER_INFO, params, member_session_id);
    }

    /**
     * pics is the JSON of the album pictures kept, files the new ones.
     */
    public JiaYuHttpResponse modPersonalInfo(String member_session_id, String nick_name, String driving_exp,
                                             String signature, String gender, String interests, String haunts,
                                             String personal_description, List<File> files, String pics) {
        // All eight fields are put in the map as given, null ones included. pics tells the server
        // which existing pictures to keep alongside the new files.
        Map<String, String> params = new HashMap<>();
        params.put("nick_name", nick_name);
        params.put("driving_exp", driving_exp);
        params.put("signature", signature);
        params.put("gender", gender);
        params.put("interests", interests);
        params.put("haunts", haunts);
        params.put("personal_description", personal_description);
        params.put("pics", pics);
        return JiaYuHttpClient.postHttpWithFiles(JiaYuServerUrl.EDIT_USER_INFO, params, member_session_id, files);
    }

    /**
     * Follows the user, or stops following.
     */
    public JiaYuHttpResponse attention(String member_session_id, String system_user_id) {
        // The same call serves both following and unfollowing the user named by system_user_id.
        Map<String, String> params = new HashMap<>();
        params.put("system_user_id", system_user_id);
        return JiaYuHttpClient.postHttp(JiaYuServerUrl.USER_ATTENTION, params, member_session_id);
    }

    public JiaYuHttpResponse getMyAttention(String member_session_id, String system_user_id, int page, int num) {
        return getPeople(JiaYuServerUrl.MY_ATTENTION, member_session_id, system_user_id, page, num);
    }

    public JiaYuHttpResponse myFans(String member_session_id, String system_user_id, int page, int num) {
        return getPeople(JiaYuServerUrl.MY_FAN, member_session_id, system_user_id, page, num);
    }

    /**
     * Shared by getMyAttention and myFans, which differ only in the URL. system_user_id picks
     * whose list is read, and page and num page through it.
     */
    private JiaYuHttpResponse getPeople(String url, String member_session_id, String system_user_id, int page, int num) {
        Map<String, String> params = new HashMap<>();
        params.put("system_user_id", system_user_id);
        params.put("page", String.valueOf(page));
        params.put("num", String.valueOf(num));
        return JiaYuHttpClient.postHttp(url, params, member_session_id);
    }

    public JiaYuHttpResponse reportUser(String member_session_id, String system_user_id, String type) {
        // The user and the report type are passed through exactly as the caller gives them.
        Map<String, String> params = new HashMap<>();
        params.put("system_user_id", system_user_id);
        params.put("type", type);
        return JiaYuHttpClient.postHttp(JiaYuServerUrl.REPORT_USER, params, member_session_id);
    }

    public JiaYuHttpResponse feedback(String member_session_id, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        return JiaYuHttpClient.postHttp(JiaYuServerUrl.FEEDBACK, params, member_session_id);
    }
}
