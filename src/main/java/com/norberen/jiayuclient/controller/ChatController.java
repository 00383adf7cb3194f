/*
 * Bundles chat helpers behind one lazily created instance: three server calls (contact search by
 * phone, profile lookup by jid, push notify), a local user cache in the jiayu_user_map table,
 * rendering of bracketed emoji codes as inline drawables in a TextView, and seeding of a contact
 * list with one fixed entry. The arrays ExpressionSourceArray, EMOJI_TEXT_MAP and
 * ExpressionSourceNameArray are parallel, so index i in each refers to the same emoji.
 * insertNewUserInfoToDB and updateUserInfo both call getUserInfoFromDB first to decide whether a
 * row already exists. showView maps each code to a drawable field name through
 * getExpressionSourceName, and getResourceId turns that name back into an id.
 */
package com.norberen.jiayuclient.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.core.JiaYuClientApplication;
import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.ChatTargetModel;
import com.norberen.jiayuclient.persistence.DBHelper;
import com.norberen.jiayuclient.rtc.applib.db.HXUserDao;
import com.norberen.jiayuclient.rtc.applib.domain.HXUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatController {
    private static ChatController mInstance;

    public final static String IMAGE_PREFIX = "[--image--]";
    public final static String VOICE_PREFIX = "[--voice--]";
    public final static String TEXT_PREFIX = "[--text--]";
    /**
     * Sentinel jid that getUserInfoFromDB answers with a built-in record instead of a database
     * lookup.
     */
    public static final int CHAT_ADMINISTRATOR = -10001;
    /**
     * Message kinds understood by sendNotify; any other value leaves the content parameter unset.
     */
    public static final int TYPE_VOICE = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_TEXT = 3;

    public final static String TAG = "ChatController";

    /**
     * Drawable ids in the same order as EMOJI_TEXT_MAP and ExpressionSourceNameArray; all three
     * hold 44 entries, so the arrays must be edited together to keep indexes aligned.
     */
    public static final int[] ExpressionSourceArray = new int[] {
            R.drawable.kx001, R.drawable.wq002, R.drawable.lw003, R.drawable.zj004,
            R.drawable.kf005, R.drawable.yw006, R.drawable.fn007, R.drawable.qiang008,
            R.drawable.tu009, R.drawable.hx010, R.drawable.ka011, R.drawable.bs012,
            R.drawable.ruo013, R.drawable.zan014, R.drawable.qian015, R.drawable.zy016,
            R.drawable.han017, R.drawable.shui018, R.drawable.aini019, R.drawable.dp020,
            R.drawable.pen021, R.drawable.hx022, R.drawable.ku023, R.drawable.zhm024,
            R.drawable.mg025, R.drawable.dx026, R.drawable.xs027, R.drawable.qn028,
            R.drawable.hh029, R.drawable.lh030, R.drawable.gh031, R.drawable.jx032,
            R.drawable.dk033, R.drawable.jq034, R.drawable.hh035, R.drawable.yy036,
            R.drawable.jiong037, R.drawable.cb038, R.drawable.ye039, R.drawable.ts040,
            R.drawable.ch041, R.drawable.wx042, R.drawable.hy043, R.drawable.jk044
    };

    /**
     * Bracketed codes as they appear in message text; getExpressionSourceName compares a whole
     * code, brackets included, against these entries.
     */
    public static final String[] EMOJI_TEXT_MAP = new String[] {
            "[开心]", "[委屈]", "[礼物]", "[惊恐]", "[咖啡]", "[疑问]",
            "[生气]", "[很强]", "[狂吐]", "[呼呼]", "[可爱]", "[鄙视]",
            "[很弱]", "[真棒]", "[钱币]", "[勉强]", "[流汗]", "[睡觉]",
            "[爱你]", "[灯泡]", "[我喷]", "[阴险]", "[好酷]", "[大怒]",
            "[玫瑰]", "[笑靥]", "[滑稽]", "[亲你]", "[好冷]", "[黑线]",
            "[狂汗]", "[惊哭]", "[大哭]", "[金钱]", "[哈哈]", "[音乐]",
            "[难过]", "[乖乖]", "[胜利]", "[吐舌]", "[彩虹]", "[呵呵]",
            "[咦咦]", "[惊讶]"
    };

    /**
     * R.drawable field names for each code; showView writes them into img tags and getResourceId
     * resolves them back to ids by reflection.
     */
    private static final String[] ExpressionSourceNameArray = new String[] {
            "kx001", "wq002", "lw003", "zj004", "kf005", "yw006", "fn007",
            "qiang008", "tu009", "hx010", "ka011", "bs012", "ruo013", "zan014",
            "qian015", "zy016", "han017", "shui018", "aini019", "dp020", "pen021",
            "hx022", "ku023", "zhm024", "mg025", "dx026", "xs027", "qn028", "hh029",
            "lh030", "gh031", "jx032", "dk033", "jq034", "hh035", "yy036", "jiong037",
            "cb038", "ye039", "ts040", "ch041", "wx042", "hy043", "jk044"
    };

    protected ChatController() {

    }

    /**
     * Creates the shared instance on first call and hands back that same object afterwards.
     */
    public static ChatController getInstance() {
        if (mInstance == null) {
            mInstance = new ChatController();
        }
        return mInstance;
    }

    /**
     * Posts the phone number with the caller's session id and returns the server response without
     * inspecting it.
     */
    public JiaYuHttpResponse searchContact(String phone, String mer_session_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);

        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/Chat/searchFriend",
                params, mer_session_id);
        return response;
    }

    /**
     * Sends only the jid as a decimal string and no session id.
     */
    public JiaYuHttpResponse getUserInfo(int jid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", String.valueOf(jid));

        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/Chat/getChatUserData",
                params, null);
        return response;
    }

    /**
     * For voice and image a fixed placeholder label is sent as content and msg is ignored; only
     * TYPE_TEXT forwards msg, and an unknown type adds no content key at all.
     */
    public JiaYuHttpResponse sendNotify(int type, String session_id, String msg, String jid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_id", session_id);
        switch (type) {
            case TYPE_VOICE:
                params.put("content", "[语音]");
                break;
            case TYPE_IMAGE:
                params.put("content",  "[图片]");
                break;
            case TYPE_TEXT:
                params.put("content", msg);
                break;
        }
        params.put("jid", jid);

        return JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/Chat/jpush",
                params, null);
    }

    /**
     * Returns null when no row matches usrJid; the administrator sentinel skips the database and
     * gets a record with a fixed name and type 3.
     */
    public ChatTargetModel getUserInfoFromDB(Context context, int userId) {
        ChatTargetModel chatObject = null;
        if (userId == CHAT_ADMINISTRATOR) {
            chatObject = new ChatTargetModel();
            chatObject.jid = userId;
            chatObject.name = "系统管理员";
            chatObject.type = 3;
        } else {
            Cursor cursor = DBHelper.getInstance(context).select("jiayu_user_map",
                    null, "usrJid=?", new String[] {
                    String.valueOf(userId)
            }, null, null, null, null);
            // Only the first matching row is read, so duplicate rows for one jid are ignored.
            if (cursor.moveToFirst()) {
                chatObject = new ChatTargetModel();
                chatObject.header = DBHelper.getCursorString(cursor,
                        "usrAvatar");
                chatObject.jid = DBHelper.getCursorInt(cursor, "usrJid");
                chatObject.name = DBHelper.getCursorString(cursor,
                        "usrNickName");
                chatObject.type = DBHelper.getCursorInt(cursor, "usrType");
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }

        return chatObject;
    }

    /**
     * Returns DBHelper's insert result, or 0 when model is null or a record for its jid already
     * exists, so a second call for the same jid inserts nothing; the administrator sentinel is
     * never inserted because getUserInfoFromDB already returns a record for it.
     */
    public long insertNewUserInfoToDB(Context context, ChatTargetModel model) {
        long result = 0;
        if (model != null && getUserInfoFromDB(context, model.jid) == null) {
            ContentValues values = new ContentValues();
            values.put("usrJid", model.jid);
            values.put("usrType", model.type);
            values.put("usrAvatar", model.header);
            values.put("usrNickName", model.name);

            result = DBHelper.getInstance(context).insert("jiayu_user_map", values);
        }
        return result;
    }

    /**
     * Updates the row matching model.jid and returns DBHelper's update result; when no row exists
     * it inserts instead and still returns false, so false does not mean nothing was stored.
     */
    public boolean updateUserInfo(Context context, ChatTargetModel model) {
        boolean result = false;
        if (model != null && getUserInfoFromDB(context, model.jid) != null) {
            ContentValues values = new ContentValues();
            values.put("usrJid", model.jid);
            values.put("usrType", model.type);
            values.put("usrAvatar", model.header);
            values.put("usrNickName", model.name);
            result = DBHelper.getInstance(context).update("jiayu_user_map", values,
                    "usrJid=?", new String[] {
                    String.valueOf(model.jid)
            });
        } else {
            insertNewUserInfoToDB(context, model);
            result = false;
        }
        return result;
    }

    /**
     * Reads the static int field of R.drawable with this name by reflection; any failure, such as
     * an unknown name, yields 0, which showView's image getter treats as no image.
     */
    public static int getResourceId(String variableName) {
        int resId = 0;
        try {
            resId = Integer.parseInt(R.drawable.class.getField(variableName).get(null).toString());
        } catch (Exception e) {

        }
        return resId;
    }

    public static void showView(final Context mContext, TextView textView, String showText) {
        // Escaping first makes characters such as < in the message display literally, so only the
        // img tags added below reach Html.fromHtml as markup.
        String text = TextUtils.htmlEncode(showText);
        // Replace known emoji codes such as [xx] with inline image tags
        Pattern pattern = Pattern.compile(".*?(\\[[^]]+\\]).*?");
        // Group 1 captures one bracketed run with no closing bracket inside, and find() walks them
        // left to right; for example a[foo]b yields [foo].
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String curStr = matcher.group(1);
            String temp = curStr;
            // Codes not in EMOJI_TEXT_MAP, such as [foo], stay as plain text.
            if ("".equals(getExpressionSourceName(curStr)))
                continue;
            temp = temp.substring(1, temp.length() - 1);
            String tempURL = getExpressionSourceName(curStr);
            // Replaces every occurrence of this code in text at once; the matcher keeps scanning
            // the string it was built on, so a later repeat of the same code is replaced again
            // with no further change.
            text = text.replaceAll("\\[" + temp + "\\]", "<img src='" + tempURL + "'/>");
        }
        // The image getter resolves each img src back to a drawable id; an unknown source returns
        // null and the rendering is left to Html.fromHtml.
        CharSequence sequence = Html.fromHtml(text, new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                int resId = getResourceId(source);
                if (resId == 0) {
                    return null;
                }
                Drawable d = mContext.getResources().getDrawable(resId);
                // A drawable needs bounds to be drawn inside a span; the intrinsic size keeps each
                // emoji at its natural dimensions.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        }, null);
        textView.setText(sequence);
        // Makes any links in the rendered HTML respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Linear scan over EMOJI_TEXT_MAP; returns an empty string when nothing matches, which
     * showView uses to skip the code.
     */
    public static String getExpressionSourceName(String text) {
        for (int i=0; i<EMOJI_TEXT_MAP.length; i++) {
            if (text.equals(EMOJI_TEXT_MAP[i])) {
                return ExpressionSourceNameArray[i];
            }
        }
        return "";
    }

    /**
     * Replaces the application's in-memory contact list with a map holding one entry keyed
     * item_new_friends, whose nick comes from a string resource, and saves that same single entry
     * through HXUserDao.
     */
    public void initializeContacts(Context context) {
        Map<String, HXUser> userlist = new HashMap<String, HXUser>();
        HXUser newFriends = new HXUser();
        newFriends.setUsername("item_new_friends");
        String strChat = context.getResources().getString(R.string.application_and_notify);
        newFriends.setNick(strChat);

        userlist.put("item_new_friends", newFriends);


        JiaYuClientApplication.getInstance().setContactList(userlist);
        HXUserDao dao = new HXUserDao(context);
        List<HXUser> users = new ArrayList<HXUser>(userlist.values());
        dao.saveContactList(users);
    }
}
