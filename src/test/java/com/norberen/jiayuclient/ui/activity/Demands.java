package com.norberen.jiayuclient.ui.activity;

import static com.norberen.jiayuclient.Screens.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.Screens;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.DemandsController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.network.JiaYuServerUrl;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.utils.encode.Base64;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/**
 * Setup for the demand screens' tests: a member's car, a demand released through the program's
 * own controller, merchants' quotes through the merchant path that the code names.
 */
public final class Demands {
    public static final byte[] VOICE = "#!AMR\n<<a voice note>>".getBytes();

    /** The screen that the home page's demand tile opens. */
    public static <T extends Activity> T fromHomeTile(Class<T> expected) {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        waitUntil(() -> home.findViewById(R.id.rlPullRequest) != null);
        home.findViewById(R.id.rlPullRequest).performClick();
        return Screens.next(expected);
    }

    /** Gives the member a default car of a seed model. */
    static JsonObject car(UserModel user) throws Exception {
        JsonObject car = JsonParser.parseString("{brand_id:'4',carsview_id:'41',model_id:'411',default_cart:'1'}").getAsJsonObject();
        car.addProperty("member_id", user.id);
        return TestServer.start().store.insert("cars", car);
    }

    /** Releases a demand for subjects 5 and 10 with a 3 s voice note, a text and a photo; returns its row. */
    public static JsonObject release(UserModel user) throws Exception {
        Store store = TestServer.start().store;
        JsonObject car = store.first("cars", "member_id", user.id);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scratch.png");
        Files.write(photo.toPath(), "a photo".getBytes());
        JiaYuHttpResponse reply = DemandsController.getInstance().releaseDeamnd(user.member_session_id, "5,10",
                (car == null ? car(user) : car).get("id").getAsString(), "26-12-20 10:30", "左前门有划痕",
                120.1551, 30.2741, Base64.encode(VOICE), 3, Collections.singletonList(photo));
        assertEquals(reply.message, 0, reply.code);
        List<JsonObject> mine = store.find("demands", d -> d.get("member_id").getAsString().equals(user.id));
        return mine.get(mine.size() - 1);
    }

    /** The merchant whose account has this phone number logs in and quotes for subjects 5 and 10. */
    public static void quote(String tel, JsonObject demand, String prices, String times, String remark) throws Exception {
        UserController users = UserController.getInstance();
        String sessionId = users.login(tel, null, null).response;
        String code = TestServer.start().store.first("login_codes", "session_id", sessionId).get("code").getAsString();
        Map<String, String> offer = new HashMap<>();
        offer.put("id", demand.get("id").getAsString());
        offer.put("category_ids", "5,10");
        offer.put("prices", prices);
        offer.put("times", times);
        offer.put("merchant_remark", remark);
        JiaYuHttpResponse reply = JiaYuHttpClient.postHttp(JiaYuServerUrl.MERCHANT_OFFER_PRICE, offer,
                UserModel.fromJsonModel(users.login(tel, code, sessionId).response).member_session_id);
        assertEquals(reply.message, 0, reply.code);
    }
}
