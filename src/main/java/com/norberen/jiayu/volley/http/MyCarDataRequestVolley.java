/*
 * Unwraps the same JSON envelope as DataRequestVolley but treats code 1 as a separate error. Code
 * 0 delivers the "data" value, code 1 becomes an error whose message is the code itself, other
 * codes carry the server's "msg", and any exception becomes a ParseError. Successes reach the
 * listener through deliverResponse; errors reach the error listener given to super.
 */
package com.norberen.jiayu.volley.http;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

public class MyCarDataRequestVolley extends Request<String> {

    /** 正常数据回调接口 */
    private Response.Listener<String> mListener;
    /**
     * Holds the code from the last parse and is set before the branch is chosen.
     */
    int status;



    /**
     * 传入url、监听器、错误事件回调会非常方便
     * @param url
     * @param listener
     * @param errorListener
     */
    public MyCarDataRequestVolley(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;

    }


    /**
     * 重写该方法即可非常方便的定义响应数据解析，并且不同的请求，在这里统一解析，只需要调用成功或失败，回调到统一的接口即可
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        // 返回的Response对象
        Response<String> result;

        Log.i("服务器响应码",response.statusCode+"");
        try {
            // 响应数据解析
            String parsed;
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.i("响应data",parsed);

            // A missing or non-numeric code throws here and ends in the ParseError branch.
            status = Integer.parseInt(JsonUtil.getJsonValueByKey(parsed, "code"));
            Log.i("返回状态码",status+"");

            if (status==0) {
                String data=JsonUtil.getJsonValueByKey(parsed, "data");
                String msg=JsonUtil.getJsonValueByKey(parsed, "msg");
                Log.i("msg", msg);
                // Delivers only the data value, with cache headers parsed from the response.
                result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));

            }else if (status==1){
                // The error message is the string "1" rather than the server's msg, so the error
                // listener can tell this case apart by comparing the message.
                result = Response.error(new VolleyError(status+""));

            }else{
                String msg=JsonUtil.getJsonValueByKey(parsed, "msg");
                Log.i("msg", msg);
                // Any other nonzero code passes the server's msg through as the error text.
                result = Response.error(new VolleyError(msg));
            }

        } catch (Exception e) {
            // 返回一个解析错误
            result = Response.error(new ParseError(e));
        }

        return result;
    }


    /**
     * 返回数据被传送到主线程，接下来是回调方法被执行也就是我们上面提到的onResponse被执行
     *@param response
     */
    @Override
    protected void deliverResponse(String response) {

        // Runs only for code 0 responses.
        mListener.onResponse(response);
    }

}
