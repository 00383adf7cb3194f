/*
 * Builds the form parameters for the discover calls and posts them through JiaYuHttpClient with
 * the member's session id, returning the server's response to the caller. Numbers such as page and
 * num are turned into text before sending. A new post's pictures go as files together with its
 * text fields.
 */
package com.norberen.jiayuclient.controller;

import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.network.JiaYuServerUrl;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现: the members' posts (events) and their comments.
 */
public class DiscoverController {
    /**
     * Created on first use. The controller holds no other state, so any instance behaves the same.
     */
    private static DiscoverController mInstance;

    private DiscoverController() {
    }

    public static DiscoverController getInstance() {
        if (mInstance == null) {
            mInstance = new DiscoverController();
        }
        return mInstance;
    }

    /**
     * @param type 1 for everyone's posts nearby, 2 for those of the members followed
     */
    public JiaYuHttpResponse getEvents(String member_session_id, int page, int num, String status,
                                       String longitude, String latitude, int type) {
        // page and num are sent as decimal text. status and the coordinates are passed on as the
        // caller's strings, without parsing.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("num", String.valueOf(num));
        params.put("status", status);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("type", String.valueOf(type));
        return JiaYuHttpClient.postHttp(JiaYuServerUrl.GET_NEAEBY_RECENT, params, member_session_id);
    }

    /**
     * Unlike the other calls, the coordinates arrive as doubles and go out in String.valueOf form;
     * for example, 30.25 becomes "30.25".
     */
    public JiaYuHttpResponse getEventDetail(String member_session_id, String id, double longitude, double latitude) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));
        return JiaYuHttpClient.postHttp(JiaYuServerUrl.RECENT_DETAIL, params, member_session_id);
    }

    /**
     * @param pid the comment answered, "0" for a comment on the post itself
     */
    public JiaYuHttpResponse sentComment(String member_session_id, String pid, String recent_id, String content) {
        // The comment text is sent under the key reply_content, and recent_id names the post it
        // belongs to.
        Map<String, String> params = new HashMap<>();
        params.put("pid", pid);
        params.put("recent_id", recent_id);
        params.put("reply_content", content);
        return JiaYuHttpClient.postHttp(JiaYuServerUrl.REPLAY_TO_RECENT, params, member_session_id);
    }

    /**
     * Pages through one author's posts, picked by system_user_id, with the same page and num
     * paging as getEvents.
     */
    public JiaYuHttpResponse getSomeoneRecent(String member_session_id, int page, int num, String system_user_id,
                                              String longitude, String latitude) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("num", String.valueOf(num));
        params.put("system_user_id", system_user_id);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        return JiaYuHttpClient.postHttp(JiaYuServerUrl.GET_SOMEONE_RECENT, params, member_session_id);
    }

    /**
     * The three text fields and the picture files go in one call through postHttpWithFiles.
     */
    public JiaYuHttpResponse publishEvent(String member_session_id, String content, String longitude,
                                          String latitude, List<File> files) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        return JiaYuHttpClient.postHttpWithFiles(JiaYuServerUrl.ADD_SOMEONE_RECENT, params, member_session_id, files);
    }
}
