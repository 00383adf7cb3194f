/*
 * Static HTTP helper built on one shared OkHttpClient with a 30-second connect timeout. The public
 * post and get methods replace a null argument map with an empty one and pass it to
 * getHttpResponse. They differ only in whether a "sign" part is added, whether files are attached
 * and which response layout (type) is parsed. getHttpResponse resolves the URL through
 * JiaYuServerUrl.onServer, builds a multipart form body, runs the call synchronously on the
 * calling thread (so off the Android main thread), and maps the JSON reply into a
 * JiaYuHttpResponse. downloadFile streams a URL into a folder on external storage.
 */
package com.norberen.jiayuclient.network;

import android.os.Environment;

import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.encode.SecretGenerator;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaYuHttpClient {
    public final static int METHOD_POST = 1;
    public final static int METHOD_GET = 2;
    public static final String TAG = "HTTPCLIENT";

    /**
     * Shared by every call; the static block sets the timeout before the class can be used.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    static {
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * The file name is the last URL path segment, so ".../img/b.png" becomes "b.png". mkdirs
     * creates the missing folders, and an existing file is deleted first. The path is returned even
     * when the request or write fails.
     */
    public static String downloadFile(String url, String dirName) {
        // The split keeps any query string, so ".../b.png?v=2" gives the file name "b.png?v=2".
        String[] x = url.split("/");
        String fileName = x[x.length - 1];
        File externalCardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dirName);
        if (!externalCardDir.exists()) {
            externalCardDir.mkdirs();

        }
        File file = new File(externalCardDir, fileName);
        if (file.exists()) {
            file.delete();
        }

        Request request = new Request.Builder()
                .url(JiaYuServerUrl.onServer(url))
                .build();

        Response response;
        try {

            response = mOkHttpClient.newCall(request).execute();
            try {
                if (response.isSuccessful()) {
                    BufferedSink sink = Okio.buffer(Okio.sink(file));
                    try {
                        sink.writeAll(response.body().source());
                    } finally {
                        sink.close();
                    }
                }
            } finally {
                // The body is closed in this finally even when writing to the file throws.
                response.body().close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }


    /**
     * Type 0 selects the default "data/code/msg" response layout.
     */
    public static JiaYuHttpResponse postHttp(String url, Map<String, String> args, String user_session_id) {
        if (args == null) {
            args = new HashMap<String, String>();
        }
        return getHttpResponse(METHOD_POST, url, args, user_session_id, false, null, 0);
    }

    public static JiaYuHttpResponse postHttp(String url, Map<String, String> args, String user_session_id, int type) {
        if (args == null) {
            args = new HashMap<String, String>();
        }
        return getHttpResponse(METHOD_POST, url, args, user_session_id, false, null, type);
    }

    /**
     * When a session id is given, this adds "ver" and "member_session_id" to the caller's map as a
     * side effect of signing.
     */
    public static JiaYuHttpResponse postHttpWithSK(String url, Map<String, String> args, String user_session_id, int type) {
        if (args == null) {
            args = new HashMap<String, String>();
        }
        return getHttpResponse(METHOD_POST, url, args, user_session_id, true, null, type);
    }


    public static JiaYuHttpResponse postHttpWithSK(String url, Map<String, String> args, String user_session_id) {
        if (args == null) {
            args = new HashMap<String, String>();
        }
        return getHttpResponse(METHOD_POST, url, args, user_session_id, true, null, 0);
    }


    public static JiaYuHttpResponse postHttpWithFiles(String url, Map<String, String> args, String user_session_id, List<File> files) {
        if (args == null) {
            args = new HashMap<String, String>();
        }
        return getHttpResponse(METHOD_POST, url, args, user_session_id, false, files, 0);
    }

    public static JiaYuHttpResponse getHttp(String url, Map<String, String> args, String user_session_id) {
        if (args == null) {
            args = new HashMap<String, String>();
        }
        return getHttpResponse(METHOD_GET, url, args, user_session_id, false, null, 0);
    }

    private static JiaYuHttpResponse getHttpResponse(int method, String url, Map<String, String> args, String user_session_id, boolean needSecretKey, List<File> files, int type) {
        url = JiaYuServerUrl.onServer(url);
        StringBuilder sbLog = new StringBuilder();
        Request request = null;
        Response response = null;
        JiaYuHttpResponse result = new JiaYuHttpResponse();
        // The body is always a multipart form, whichever method is used. Null values are left out.
        MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
        // Entries with null values are skipped, so a key can be absent from the form even though
        // it is present in the map.
        for (Map.Entry<String, String> entry : args.entrySet()) {
            if (entry.getValue() != null) {
                multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }

        multipartBuilder.addFormDataPart("ver", "V2");

        // Without a non-empty session id, neither the session part nor a "sign" is sent, even when
        // needSecretKey is true.
        if (user_session_id != null && !StringUtils.isEmpty(user_session_id)) {
            multipartBuilder.addFormDataPart("member_session_id", user_session_id);

            if (needSecretKey) {
                // The signature covers the arguments plus these two entries, but not the files;
                // because they go into args, they also appear in the request log below.
                args.put("ver", "V2");
                args.put("member_session_id", user_session_id);
                String secretKey = SecretGenerator.getSecretKey(args);
                multipartBuilder.addFormDataPart("sign", secretKey);
            }
        }

        if (files != null) {
            for (int i = 0; i < files.size(); i++) {


                // Parts are named "0file", "1file" and so on, and every file is sent as image/jpg
                // whatever its content.
                multipartBuilder.addFormDataPart(i + "file", files.get(i).getName(),
                        RequestBody.create(MediaType.parse("image/jpg"), files.get(i)));
                DebugUtil.out(TAG, "File name -> " + i + files.get(i).getName());
            }
        }

        RequestBody finalRequestBody = multipartBuilder.build();
        switch (method) {
            case METHOD_POST:
                request = new Request.Builder()
                        .post(finalRequestBody)
                        .url(url)
                        .build();
                break;

            case METHOD_GET:
                request = new Request.Builder()
                        .get()
                        .put(finalRequestBody)
                        .url(url)
                        .build();
                break;
        }

        for (String key : args.keySet()) {
            // The session id is masked in the log; the sign never enters args, so it is not
            // logged.
            String value = "member_session_id".equals(key) ? "***" : args.get(key);
            sbLog.append("[" + key + " = " + value + "] ");
        }
        DebugUtil.out(TAG, request.urlString());
        DebugUtil.out(TAG, "Request Parameters: " + sbLog);

        try {
            // Any exception leaves response null, and the result goes back with httpCode 0 and the
            // default httpMessage.
            response = mOkHttpClient.newCall(request).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response != null && response.isSuccessful()) {
            try {
                String resultStr = response.body().string();

                DebugUtil.out(TAG, resultStr);
                JSONObject jsonObject = new JSONObject(resultStr);
                // In type 0, when the reply has both appid and prepay_id, the whole raw body
                // replaces "data" as the response.
                if(type==0){
                    if (jsonObject.has("data")) {
                        result.response = jsonObject.get("data").toString();
                    }
                    if (jsonObject.has("code")) {
                        result.code = jsonObject.getInt("code");
                    }
                    if (jsonObject.has("msg")) {
                        result.message = jsonObject.getString("msg");
                    }
                    if (jsonObject.has("appid")&&jsonObject.has("prepay_id")) {
                        result.response = resultStr;
                    }
                }
                // "200" maps to code 0, and any other resultcode is read as an int, so "404" gives
                // 404; a non-numeric code throws and returns before httpCode is set.
                if(type==39321){
                    if (jsonObject.has("resultcode")) {
                        String msg = jsonObject.getString("resultcode");
                        if(msg.equals("200")){
                            result.code=0;
                        }else{
                            result.code = jsonObject.getInt("resultcode");
                        }
                    }
                    if (jsonObject.has("reason")) {
                        result.message = jsonObject.getString("reason");
                    }
                    if (jsonObject.has("result")) {
                        result.response = jsonObject.getString("result");
                    }
                }
                // "SUCCESS" maps to code 0 and keeps the raw body when appid and prepay_id are
                // present, while any other return_code gives code 8.
                if(type==39320){
                    if (jsonObject.has("return_code")) {
                        String msg = jsonObject.getString("return_code");
                        if(msg.equals("SUCCESS")){
                            result.code = 0;
                            if (jsonObject.has("appid")&&jsonObject.has("prepay_id")) {
                                result.response = resultStr;
                            }
                        }else{
                            result.code = 8;
                        }

                    }
                    if (jsonObject.has("return_msg")) {
                        result.message = jsonObject.getString("return_msg");
                    }


                }

            } catch (IOException e) {
                e.printStackTrace();
                // httpCode is still 0 here, so BaseNetworkTask treats this as a failure.
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }

            // Set only when the body was read and parsed as JSON.
            result.httpCode = response.code();
            result.httpMessage = response.message();

        } else if (response != null) {
            try {
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
