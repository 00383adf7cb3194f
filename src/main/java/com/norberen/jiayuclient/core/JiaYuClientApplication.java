/*
 * Application subclass that sets up the process on start. It configures push and analytics, starts
 * a location request, and brings up the chat SDK helper. The location listener saves the first fix
 * through UserController, stops the client and posts LOCATION_SUCCESS on EventBus. When the helper
 * starts and a user is already logged in, it logs into the chat server: on success it loads
 * conversations and contacts, and on failure it signals the main-thread handler to show a toast.
 * The contact list is read and written only through the shared static helper.
 */
package com.norberen.jiayuclient.core;

import com.norberen.jiayu.activity.application.MyApplication;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.ChatController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.rtc.HXSDKHelper;
import com.norberen.jiayuclient.rtc.applib.domain.HXUser;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.MD5;
import com.norberen.jiayuclient.utils.ToastUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class JiaYuClientApplication extends MyApplication {
    public static final String TAG = "JiaYuClientApplication";
    /**
     * Created when the class loads, so getContactList and setContactList work even before
     * onCreate.
     */
    public static HXSDKHelper hxSDKHelper = new HXSDKHelper();
    public GeofenceClient mGeofenceClient;
    public MyLocationListener mMyLocationListener;
    /**
     * Static so the inner listener can stop the same client after the first fix.
     */
    public static LocationClient mLocationClient;
    private LocationModel mLocationModel;
    private LocationClientOption moption;
    private static JiaYuClientApplication instance;
    /**
     * 18000 ms, i.e. 18 seconds, passed to setSessionContinueMillis.
     */
    private static final long SESSION_TIME = 18000L;

    /**
     * Returns null until onCreate has run.
     */
    public static JiaYuClientApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DebugUtil.out(TAG, "Application created");
        JPushInterface.setDebugMode(false); 	//设置开启日志,发布时请关闭日志
        MobclickAgent.setSessionContinueMillis(SESSION_TIME);
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        MobclickAgent.setDebugMode(false);
        AnalyticsConfig.enableEncrypt(false);
        JPushInterface.init(this);     		//初始化 JPush
        moption = new LocationClientOption();
        moption.setNeedDeviceDirect(true); // 需要设备方向
        moption.setIsNeedAddress(true);
        moption.setCoorType("bd09ll");
        moption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Asks for a fix every 1000 ms, but the listener stops the client after the first one, so
        // each start yields a single location.
        moption.setScanSpan(1000);
        mLocationClient = new LocationClient(getApplicationContext());//声明 LocationClient 类
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        mLocationClient.requestLocation();
        mGeofenceClient = new GeofenceClient(getApplicationContext());
        mLocationClient.setLocOption(moption);
        mLocationModel = UserController.getInstance().getUserLoc(getApplicationContext());
        mLocationClient.start();
        // Auto-login only runs when the helper reports a successful init and a user is stored as
        // logged in.
        if (hxSDKHelper.onInit(this)) {
            if (UserController.getInstance().isLogin(getApplicationContext())) {
                // auto login to the chat server
                String currentPassword;
                String currentUsername;
                currentUsername = UserController.getInstance().getUserInfo(getApplicationContext()).jid;
                // The chat password is not stored. It is the MD5 digest of the user's jid joined
                // to a fixed suffix, so it has to match the value used when that chat account was
                // set up.
                currentPassword = MD5.getMessageDigest((currentUsername + "caryu").getBytes());
                currentPassword.toLowerCase();
                EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // load all local conversations
                        EMChatManager.getInstance().loadAllConversations();
                        DebugUtil.out(TAG, "登陆聊天服务器成功！");
                        ChatController.getInstance().initializeContacts(getApplicationContext());
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // The callback may run off the main thread, so the toast is sent through
                        // the handler instead of being shown here.
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        }
    }

    /**
     * Created while the Application is being built on the main thread, so it is bound to the main
     * Looper. It only acts on what == 1.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtil.showToast(getApplicationContext(), R.string.connect_to_chat_server_failed);
                    break;
            }
        }
    };

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Both contact accessors only delegate to the shared static helper.
     */
    public Map<String, HXUser> getContactList() {
        return hxSDKHelper.getContactList();
    }

    public void setContactList(Map<String, HXUser> contactList) {
        hxSDKHelper.setContactList(contactList);
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            LocationModel info = new LocationModel();
            info.lat = location.getLatitude();// 纬度
            info.lon = location.getLongitude();// 经度
            info.direction = location.getDirection();//方向
            info.accuracy = location.getRadius();//精度信息
            info.address = location.getAddrStr();//地址详细信息
            info.city = location.getCity();//所在城市
            info.city_code = location.getCityCode();//城市编码
            info.province = location.getProvince();//所在省
            UserController.getInstance().setLocationInfo(getApplicationContext(), info);
            // Stopping here ends the repeated scans set by the scan span, until the client is
            // started again.
            mLocationClient.stop();
            DebugUtil.out(TAG, info.toString());
            // The event is the plain constant string, so subscribers match on that value.
            EventBus.getDefault().post(GlobalStaticData.LOCATION_SUCCESS);
        }
    }

}
