/*
 * Handles broadcasts from the JPush SDK, and ignores every broadcast unless UserController reports
 * a logged-in user. A custom message carries a JSON extra whose "type" chooses the activity a
 * notification opens and its text. Type 2 may also post a QuoteMessageModel on the EventBus, and
 * types 6 and 8 store the JSON through SystemMessageController. A notification appears only when
 * the app is not in the foreground, a sound plays unless the payload is marked silent, and then
 * the device vibrates. Opening a notification relaunches LandingPageActivity as a launcher intent,
 * and connection and rich-push callbacks are only logged.
 */
package com.norberen.jiayuclient.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.easemob.util.EasyUtils;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.NotifycationController;
import com.norberen.jiayuclient.controller.SystemMessageController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.controller.VoiceController;
import com.norberen.jiayuclient.persistence.QuoteMessageModel;
import com.norberen.jiayuclient.persistence.SystemMessageModel;
import com.norberen.jiayuclient.ui.activity.HomePageActivity;
import com.norberen.jiayuclient.ui.activity.LandingPageActivity;
import com.norberen.jiayuclient.ui.activity.PayActivity;
import com.norberen.jiayuclient.utils.DeviceUtil;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBroadcastReceiver extends BroadcastReceiver {

    /**
     * Created lazily on the first logged-in broadcast and then kept for the life of this receiver
     * instance.
     */
    private NotifycationController notifycationController;

    /**
     * Reset to the app name on each logged-in broadcast and used as the title of the notification.
     */
    private String title;

    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that arrives while logged out is dropped entirely, including
        // notification-open events.
        if (UserController.getInstance().isLogin(context)) {
            Bundle bundle = intent.getExtras();
            title = context.getResources().getString(
                    R.string.app_name);
            if (notifycationController == null) {
                notifycationController = new NotifycationController(context);
            }
            if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {//自定义消息
                Log.d(TAG, "接收到推送自定义消息");
                Log.i(TAG, "[EXTRA]" + bundle.getString(JPushInterface.EXTRA_EXTRA));
                // A missing or empty extra skips the message silently, with no notification, sound
                // or vibration.
                if (!TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    String messge = bundle.getString(JPushInterface.EXTRA_EXTRA);
                    try {
                        JSONObject jsonObject = new JSONObject(messge);
                        Intent actionIntent = null;
                        String titleStr = "";
                        String titleContent = "";
                        boolean isRunningForeground = EasyUtils.isAppRunningForeground(context);
                        // A payload without an integer "type" throws here and lands in the
                        // JSONException catch, so nothing is shown or played.
                        int type = jsonObject.getInt("type");
                        boolean isSilent = false;
                        if(jsonObject.has("is_silent")){
                            // The flag is read as a string and parsed, so "1" silences the sound
                            // while "0" keeps it; only the sound is affected, and the vibration
                            // still happens.
                            int is_silent = Integer.valueOf(jsonObject.getString("is_silent"));
                            if(is_silent > 0){
                                isSilent = true;
                            }
                        }
                        {
                            // The model is filled for every type, but only types 6 and 8 actually
                            // insert it.
                            SystemMessageModel systemMessageModel = new SystemMessageModel();
                            systemMessageModel.msgData = jsonObject.toString();
                            systemMessageModel.msgStatus = 0;
                            systemMessageModel.msgDate = System.currentTimeMillis();
                            systemMessageModel.msgType = type;
                            // Types other than 2, 4, 6 and 8 leave actionIntent null and
                            // titleContent empty, yet they still reach the notification, sound and
                            // vibration steps.
                            switch (type) {
                                case 2:
                                    actionIntent = new Intent(context, HomePageActivity.class);
                                    titleContent = "您的订单有一条报价信息，点击查看";
                                    //  如果参数有报价数量，广播显示
                                    if(jsonObject.has("bidCount")){
                                        QuoteMessageModel model = new QuoteMessageModel();
                                        model.bidCount = jsonObject.getInt("bidCount");
                                        // Subscribers receive the bid count at once, before any
                                        // notification is shown; a non-integer bidCount throws and
                                        // skips the rest of the message.
                                        EventBus.getDefault().post(model);
                                    }
                                    break;
                                case 4:
                                    actionIntent = new Intent(context, HomePageActivity.class);
                                    titleContent = "您有一条新的动态";
                                    break;
                                case 6:
                                    // Stays empty when the payload has no order number, and
                                    // PayActivity then receives an empty EVALUATE_DATA extra.
                                    String order_no = "";
                                    if (jsonObject.has("order_no")) {
                                        order_no = jsonObject.getString("order_no");
                                    }
                                    if(jsonObject.has("is_shop")){
                                        jsonObject.getInt("is_shop");
                                    }
                                    titleContent = "您的爱车已完成服务，是否去支付";
                                    actionIntent = new Intent(context, PayActivity.class);
                                    actionIntent.putExtra("EVALUATE_DATA", order_no);
                                    SystemMessageController.getInstance().insertNewSystemMessage(context,systemMessageModel);
                                    break;
                                case 8:
                                    actionIntent = new Intent(context, HomePageActivity.class);
                                    actionIntent.putExtra("BUNDLE_KEY_FROM_NOTIFY" ,true);
                                    titleContent = "您的订单超过了预约时间，商户关闭了订单，点击查看";
                                    SystemMessageController.getInstance().insertNewSystemMessage(context,systemMessageModel);
                                    break;
                            }
                        }
                        // 应用不在前台时才弹出通知
                        if (!isRunningForeground) {
                            // The notification id is NotifycationController.fact plus the message
                            // type, so each type uses its own id.
                            new NotifycationController(context).startNotification(NotifycationController.fact + type, title, titleContent, actionIntent);
                        }
                        if (!isSilent) {
                            VoiceController.getInstance(context).playNotifyVoice();
                        }
                        // Runs for both silent and foreground messages, since neither flag is
                        // checked here.
                        DeviceUtil.makeVibration(context);

                    } catch (JSONException e) {
                        // Malformed JSON or a missing field ends here, so no notification, sound
                        // or vibration follows.
                        e.printStackTrace();
                    }
                }

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                // 用户点击打开了通知

                Intent inten = new Intent("android.intent.action.MAIN");

                inten.addCategory(Intent.CATEGORY_LAUNCHER);
                //设置启动的Activity的包名和全名
                inten.setClass(context, LandingPageActivity.class);
                // NEW_TASK is required because a receiver's context is not an Activity;
                // RESET_TASK_IF_NEEDED lets the launcher task be brought forward as if from the
                // home screen.
                inten.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(inten);

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {//富文本回调
                Log.d(TAG, "对方已收到");
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {//连接状态
                // Defaults to true when the extra is absent.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true);

                Log.w(TAG, " connected state change to " + connected);
            }
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // The notification id is read as an int and the connection flag as a boolean, and every
        // other key is read as a string, which gives "null" for any non-string value.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
            } else {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private String getDate() {
        Calendar c = Calendar.getInstance();

        // Calendar months are zero-based, so 1 is added. Fields are not zero-padded, so 9:05 on
        // March 3 becomes "3-3 9:5".
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);

        String day = String.valueOf(c.get(Calendar.DATE));

        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));

        String mins = String.valueOf(c.get(Calendar.MINUTE));

        StringBuffer sbBuffer = new StringBuffer();

        sbBuffer.append(month).append("-").append(day).append(" ").append(hour)
                .append(":").append(mins);

        return sbBuffer.toString();
    }
}
