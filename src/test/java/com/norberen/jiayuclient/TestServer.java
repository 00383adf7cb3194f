package com.norberen.jiayuclient;

import android.content.Context;

import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.utils.PrefUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.StubServer;

/** The backend replacement, started once in-process on a free port, with jiayu.server pointing at it. */
public final class TestServer {
    private static StubServer server;

    public static synchronized StubServer start() throws Exception {
        if (server == null) {
            server = new StubServer(new File("stubs/server/data")).start(0);
            System.setProperty("jiayu.server", server.url());
        }
        return server;
    }

    /**
     * Logs the member with this phone number in through the program's own calls, and keeps the
     * session as LoginActivity keeps it; the location fix that the Application asked for at its
     * start is in, as it is once the landing page is over.
     */
    public static UserModel login(String mobile) throws Exception {
        start();
        Context context = RuntimeEnvironment.getApplication();
        UserController users = UserController.getInstance();
        String sessionId = users.login(mobile, null, null).response;
        String code = server.store.first("login_codes", "session_id", sessionId).get("code").getAsString();
        JiaYuHttpResponse reply = users.login(mobile, code, sessionId);
        PrefUtil.getInstance(context).saveUserInfo(UserModel.fromJsonModel(reply.response));
        users.loginSuccess(context, reply.response, mobile);
        Screens.waitUntil(() -> users.getUserLoc(context) != null);
        return users.getUserInfo(context);
    }
}
