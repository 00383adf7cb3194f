package com.norberen.jiayuclient.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.CityModel;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.utils.PrefUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserControllerTest {
    private static StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final UserController users = UserController.getInstance();

    @BeforeClass
    public static void server() throws Exception {
        server = TestServer.start();
    }

    @Before
    public void loggedOut() {
        PrefUtil.getInstance(context).removeUserInfo();
    }

    /** Step 1 of the login: the login session id, and the code the server issued for it. */
    private String[] requestCode(String mobile) {
        String sessionId = users.login(mobile, null, null).response;
        return new String[]{sessionId, server.store.first("login_codes", "session_id", sessionId).get("code").getAsString()};
    }

    @Test
    public void aLoginByCodeLastsUntilLogout() {
        assertFalse(users.isLogin(context));
        assertNull(users.getUserInfo(context).member_session_id);

        String[] code = requestCode("13800000001");
        JiaYuHttpResponse reply = users.login("13800000001", code[1], code[0]);
        assertEquals("ok", reply.message);
        // as LoginActivity stores it
        PrefUtil.getInstance(context).saveUserInfo(UserModel.fromJsonModel(reply.response));
        users.loginSuccess(context, reply.response, "13800000001");

        UserModel user = users.getUserInfo(context);
        assertTrue(users.isLogin(context));
        assertEquals("13800000001", users.getUserAccount(context));
        assertTrue(context.getDatabasePath("Ruhoo" + user.jid).exists());

        assertEquals(0, users.logout(context, user.member_session_id).code);
        assertFalse(users.isLogin(context));
        assertEquals(2, users.modUserNick(user.member_session_id, "x").code);
    }

    @Test
    public void aWrongCodeLogsNobodyIn() {
        String[] code = requestCode("13800000002");
        JiaYuHttpResponse reply = users.login("13800000002", code[1].equals("0000") ? "1111" : "0000", code[0]);

        assertNotEquals(0, reply.code);
        assertFalse(users.isLogin(context));
    }

    @Test
    public void theLocatedCityPicksASupportedCityOrTheDefault() {
        assertEquals("0", users.getCityId(context));
        List<CityModel> cities = new Gson().fromJson(HomeController.getInstance().getSupportCity().response,
                new TypeToken<List<CityModel>>() {}.getType());
        users.saveSupportCity(cities, context);

        assertEquals("1200", users.modCityID("宁波市", context));
        assertEquals("1200", users.getCityId(context));
        assertEquals("1326", users.modCityID("杭州", context));
        users.modCityID("宁波市", context);
        assertEquals("1326", users.modCityID("上海市", context));
    }
}
