package com.norberen.jiayuclient.controller;

import com.norberen.jiayuclient.core.GlobalStaticData;
import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.network.JiaYuServerUrl;
import com.norberen.jiayuclient.utils.MD5;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 微信支付: the unified order on the server and the signature of the pay request.
 */
public class WeiChatPayController {
    private static WeiChatPayController mInstance;

    private WeiChatPayController() {
    }

    public static WeiChatPayController getInstance() {
        if (mInstance == null) {
            mInstance = new WeiChatPayController();
        }
        return mInstance;
    }

    /**
     * Creates the payment of the order; the response holds the prepay reply as it came.
     */
    public JiaYuHttpResponse unifiedOrder(String member_session_id, String order_no) {
        Map<String, String> params = new HashMap<>();
        params.put("order_no", order_no);
        return JiaYuHttpClient.postHttp(JiaYuServerUrl.UNIFIED_ORDER, params, member_session_id,
                GlobalStaticData.TYPE_SERVER_WEICHAT);
    }

    /**
     * The request's fields sorted by name as "k=v&", then "key=" and the API key, MD5 in upper case.
     */
    public String genAppSign(PayReq req) {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", req.appId);
        fields.put("noncestr", req.nonceStr);
        fields.put("package", req.packageValue);
        fields.put("partnerid", req.partnerId);
        fields.put("prepayid", req.prepayId);
        fields.put("timestamp", req.timeStamp);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(GlobalStaticData.API_KEY);
        return MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
    }
}
