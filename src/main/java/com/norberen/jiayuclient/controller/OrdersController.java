/*
 * Wraps order calls to the shop server for both members and merchants, through one lazily created
 * instance. Every method copies its arguments into a string map, turns ints into decimal strings
 * with String.valueOf, and posts the map with JiaYuHttpClient. The caller's session id goes to the
 * client as its separate session argument, never into the map. Each response is returned unread,
 * so the caller parses results and handles failures.
 */
package com.norberen.jiayuclient.controller;

import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;

import java.util.HashMap;
import java.util.Map;

public class OrdersController {

    //未付款或未完成
    public static final int PAID_STATE_WAITED = 0;
    //已完成
    public static final int PAID_STATE_COMPLETED = 1;
    //已删除
    public static final int PAID_STATE_DEL = 3;
    //已撤单
    public static final int PAID_STATE_DETED = 4;
    //已取消
    public final static int PAID_STATE_CANCEL = 0;
    //取消
    public final static int PAID_STATE_CEL = 7;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static OrdersController mInstance;

    private OrdersController() {
    }

    public static OrdersController getInstance() {
        if (mInstance == null) {
            mInstance = new OrdersController();
        }
        return mInstance;
    }

    /**
     * 用户--订单详情
     *
     * @param order_no
     * @return
     */
    public JiaYuHttpResponse getOrderDetails(String member_session_id, String order_no) {
        // Only order_no goes in the map; member_session_id travels as postHttp's session argument.
        Map<String, String> params = new HashMap<>();
        params.put("order_no", order_no);
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/MemberOrder/get_order", params, member_session_id);
    }

    /**
     * 获取单个订单信息
     *
     * @param member_session_id
     * @param order_no
     * @return
     */
    public JiaYuHttpResponse getPayOrder(String member_session_id, String order_no) {
        // Same request shape as getOrderDetails but sent to the pay-order action.
        Map<String, String> params = new HashMap<>();
        params.put("order_no", order_no);
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/MemberOrder/get_pay_order", params, member_session_id);
    }

    /**
     * 商家方法 报价接口
     *
     * @param mer_session_id
     * @param id
     * @param category_ids
     * @param prices
     * @param times
     * @param merchant_remark
     * @param bidding_ids
     * @return
     */
    public JiaYuHttpResponse QuotePrice(String mer_session_id, String id, String category_ids, String prices,
                                        String times, String merchant_remark, String bidding_ids) {
        // All six values are strings and are sent unchanged; no joining or encoding of the id,
        // category, price or time lists happens here, so the caller must supply them ready to
        // send.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("category_ids", category_ids);
        params.put("prices", prices);
        params.put("times", times);
        params.put("merchant_remark", merchant_remark);
        params.put("bidding_ids", bidding_ids);

        // The mer_session_id argument is passed as the session for this offer.
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/MerDemand/merchant_offer_price", params, mer_session_id);
    }

    /**
     * 订单列表 用户订单列表(我的订单)
     *
     * @param mer_session_id
     * @param page
     * @param num
     * @param type
     * @return
     */
    public JiaYuHttpResponse getOrders(String mer_session_id, int page, int num, String type) {
        Map<String, String> params = new HashMap<>();
        // Page and num become decimal strings, e.g. page 1 and num 20 are sent as 1 and 20; type
        // is sent as given.
        params.put("page", String.valueOf(page));
        params.put("num", String.valueOf(num));
        params.put("type", type);
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/MemberOrder/order_list", params, mer_session_id);
    }

    /**
     * 读取诚信记录
     *
     * @param mer_session_id
     * @param page
     * @param num
     * @return
     */
    public JiaYuHttpResponse getHonestyRecord(String mer_session_id, int page, int num) {
        // Takes no type filter; only the two paging values are sent.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("num", String.valueOf(num));
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/Member/honestyRecord/", params, mer_session_id);
    }

    /**
     * 删除订单(用户订单)
     *
     * @param order_no
     * @return
     */
    public JiaYuHttpResponse delOrder(String member_session_id, String order_no) {
        Map<String, String> params = new HashMap<>();
        // order_no is the only parameter; deletion is requested under the member session.
        params.put("order_no", order_no);
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/MemberOrder/delOrder", params, member_session_id);
    }

    /**
     * 商家方法 用户放鸽子
     *
     * @param mer_session_id
     * @param order_no
     * @return
     */
    public JiaYuHttpResponse userFaild(String mer_session_id, String order_no) {
        Map<String, String> params = new HashMap<>();
        // Only order_no is sent, under the merchant session.
        params.put("order_no", order_no);
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/MerOrder/confirm_user_failed", params, mer_session_id);
    }

    /**
     * 商家方法 确认订单
     *
     * @param mer_session_id
     * @param order_no
     * @param real_price
     * @return
     */
    public JiaYuHttpResponse confirmOrder(String mer_session_id, String order_no, String real_price) {
        Map<String, String> params = new HashMap<>();
        // real_price is sent as the string it arrives as, so any formatting or decimal places come
        // from the caller.
        params.put("order_no", order_no);
        params.put("real_price", real_price);
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/MerOrder/confirm_order", params, mer_session_id);
    }

    /**
     * 取语音
     *
     * @param mer_session_id
     * @param id
     * @return
     */
    public JiaYuHttpResponse getVoiceSource(String mer_session_id, String id) {
        Map<String, String> params = new HashMap<>();
        // Fetches voice data by id from the member-demand action, though the session argument is
        // named for a merchant.
        params.put("id", id);
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/MemberDemand/getVoiceSource", params, mer_session_id);
    }

    /**
     * 订单评论
     *
     * @param member_session_id
     * @param order_no
     * @param content
     * @param category_ids
     * @param star_ids
     * @return
     */
    public JiaYuHttpResponse comment(String member_session_id, String order_no, String content,
                                     String category_ids, String star_ids) {
        Map<String, String> params = new HashMap<>();
        // category_ids and star_ids are each passed as one string, so the caller must already have
        // joined any multiple values.
        params.put("order_no", order_no);
        params.put("content", content);
        params.put("category_ids", category_ids);
        params.put("star_ids", star_ids);
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/MemberComment/comment", params, member_session_id);
    }

    /**
     * 对订单进行支付
     *
     * @param member_session_id
     * @param order_no
     * @param pay_type
     * @return
     */
    public JiaYuHttpResponse payOrder(String member_session_id, String order_no, String pay_type) {
        Map<String, String> params = new HashMap<>();
        params.put("order_no", order_no);
        // pay_type is sent as given; its value is not checked here.
        params.put("pay_type", pay_type);
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/MemberOrder/order_pay", params, member_session_id);
    }

    /**
     * 取消订单
     *
     * @param member_session_id
     * @param order_no
     * @param reason
     * @return
     */
    public JiaYuHttpResponse canCelOrder(String member_session_id, String order_no, int reason) {
        Map<String, String> params = new HashMap<>();
        params.put("order_no", order_no);
        // The int reason becomes a decimal string under cancel_reason, e.g. reason 2 is sent as 2.
        params.put("cancel_reason", String.valueOf(reason));
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/MemberOrder/cancelOrder", params, member_session_id);
    }

    /**
     * 关闭订单
     *
     * @param member_session_id
     * @param order_no
     * @return
     */
    public JiaYuHttpResponse closeOrder(String member_session_id, String order_no) {
        Map<String, String> params = new HashMap<>();
        params.put("order_no", order_no);
        // Posts to the Shop action path rather than the member order actions, with only order_no
        // in the map.
        return JiaYuHttpClient.postHttp("http://www.shop-api.example/index.php/App/Shop/close_order", params, member_session_id);
    }
}
