/*
 * Wraps four member coupon endpoints behind one shared instance: listing owned coupons, listing
 * coupons usable for an order, applying one and cancelling it. Each method fills a fresh string
 * map and posts it through JiaYuHttpClient with the member session id, returning the response
 * without inspecting it.
 */
package com.norberen.jiayuclient.controller;

import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CouponsController {

    private static CouponsController mInstance;

    public static final int TYPE_AVAILABLE = 1;

    private CouponsController() {
    }

    public static CouponsController getInstance() {
        if (mInstance == null) {
            synchronized (CouponsController.class) {
                mInstance = new CouponsController();
            }
        }

        return mInstance;
    }

    /**
     * page and num are sent as decimal strings to page through the member's coupons.
     */
    public JiaYuHttpResponse getMyCoupons(String member_session_id,
                                          int page,int num) {
        Map<String, String> params = new HashMap<>();
        params.put("page",String.valueOf(page));
        params.put("num",String.valueOf(num));

        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/MemberCoupon/my_coupon", params, member_session_id);
        return response;
    }

    /**
     * Both order_no and type are passed through exactly as given.
     */
    public JiaYuHttpResponse getAvailableCoupons(String member_session_id,String order_no,String type) {
        Map<String, String> params = new HashMap<>();
        params.put("order_no",order_no);
        params.put("type",type);
        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/MemberCoupon/my_available_coupon", params, member_session_id);
        return response;
    }

    /**
     * coupon_id is left out entirely when empty, so the request then carries only order_no.
     */
    public JiaYuHttpResponse useCoupon(String member_session_id,String order_no,String coupon_id) {
        Map<String, String> params = new HashMap<>();
         if(!StringUtils.isEmpty(coupon_id)){
             params.put("coupon_id",coupon_id);
         }
        params.put("order_no",order_no);
        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/MemberCoupon/use_coupon", params, member_session_id);
        return response;
    }

    /**
     * Sends only the order number; no coupon id is needed to cancel.
     */
    public JiaYuHttpResponse cancelCoupon(String member_session_id,String order_no) {
        Map<String, String> params = new HashMap<>();
        params.put("order_no",order_no);
        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/MemberCoupon/cancel_coupon", params, member_session_id);
        return response;
    }
}
