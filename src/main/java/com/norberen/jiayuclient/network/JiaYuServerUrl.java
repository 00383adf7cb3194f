/*
 * Holds the HTTP endpoint addresses the client calls and the XMPP chat server's host, port and
 * domain, plus a way to point addresses at another server. Every endpoint except the two
 * vehicle-violation lookups is PREFIX followed by a controller and action path. The constants keep
 * their fixed values. A caller that wants the jiayu.server override passes an address through
 * onServer, and xmppHost does this for the XMPP host. The property is read on each call, so
 * setting it later still takes effect.
 */
package com.norberen.jiayuclient.network;

public class JiaYuServerUrl {

    /**
     * Shared base of the App endpoints. Each PREFIX-built constant is concatenated once at class
     * load, so changing this moves all of them together. It leaves the XMPP values and the two
     * full-URL lookup constants alone.
     */
    private static final String PREFIX = "http://www.autoservice.example/index.php/App";

    /**
     * The system property jiayu.server (for example http://127.0.0.1:8808), when set, stands in
     * for the scheme and host of every server address the code names.
     */
    public static String onServer(String url) {
        // Read on every call rather than stored, so a property set after class load still applies.
        // A null value means the property is unset, and the address is returned as given.
        String server = System.getProperty("jiayu.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    // 消息发送地址
    public static final String SEND_CHAT_NOTIFICATION = PREFIX + "/Chat/jpush";

    public static final String SEND_IMAGE = PREFIX + "/Chat/uploadPic";

    public static final String XMPP_SERVER_IP_ADDRESS = "203.0.113.10";

    /**
     * xmppHost returns only a host, so a port given in jiayu.server never replaces this one.
     */
    public static final int XMPP_SERVER_PORT = 5222;

    // 聊天服务器的域名
    public static final String XMPP_DOMAIN = "im.example";

    /** The XMPP server's host: XMPP_SERVER_IP_ADDRESS, or the host of the jiayu.server setting. */
    public static String xmppHost() {
        return java.net.URI.create(onServer("http://" + XMPP_SERVER_IP_ADDRESS)).getHost();
    }

    // 上传头像
    public static final String UPDATE_HEADER = PREFIX + "/Member/uploadHeader";
    // 首页图片地址
    public static final String GET_HOME_IMAGE = PREFIX + "/Config/banner";


    // 修改昵称
    public static final String MOD_USER_NICK = PREFIX + "/Member/modUserNick";

    // 登录
    public static final String LOGIN = PREFIX + "/Member/login";
    // 注销
    public static final String LOGINOUT = PREFIX + "/Member/loginout";
    public static final String GET_HEADER_NICK = PREFIX + "/Chat/getChatUserData";
    public static final String SEACHER_ADD_FRIENDS = PREFIX + "/Chat/searchFriend";

    /**
     * Salesman controller actions, kept apart from the Member and Merchant ones with similar
     * names.
     */
    public static final String SUBMIT_CHECK_BY = PREFIX + "/Salesman/submitCheckBy";

    /**
     * Distinct from LOGINOUT above, which targets the Member controller rather than Salesman.
     */
    public static final String LOGIN_OUT = PREFIX + "/Salesman/loginout";

    public static final String GET_MERCHANT_INFO = PREFIX + "/Salesman/getMerchantInfo";

    public static final String EDIT_MERCHANT_INFO = PREFIX + "/Salesman/editMerchantInfo";

    public static final String SEARCH_MERCHANT_BY_PHONE = PREFIX + "/Salesman/searchMerchantByPhone";

    // 举报用户
    public static final String REPORT_USER = PREFIX + "/Member/report";

    // 信用描述
    public static final String HONESTY_RECORD = PREFIX + "/Member/honestyRecord/";

    // 品牌接口
    public static final String BRAND_LIST = PREFIX + "/CartBrand/brand_list";

    // 城市接口
    public static final String CITY_LIST = PREFIX + "/City/city_list";

    /**
     * Uses the MerDemand controller, the same one as MERCHANT_OFFER_PRICE and DEL_MERCHANT_BIDDING
     * further down.
     */
    public static final String GET_MEMBER_DEMAND = PREFIX + "/MerDemand/get_member_demand";

    /**
     * The Config controller also serves GET_HOME_IMAGE and VERSION_CONFIG.
     */
    public static final String CONFIG = PREFIX + "/Config/config";
    public static final String MERCHANT_LIST = PREFIX + "/Home/index_list";

    public static final String GET_MERCHANT_COMMENTS = PREFIX + "/Home/get_mer_totalComment";

    public static final String GET_MERCHANT = PREFIX + "/Home/getMerchant";

    /**
     * Shop controller endpoints: categories, wash and service lists, and placing and closing
     * orders.
     */
    public static final String GET_SHOP_CAT = PREFIX + "/Shop/get_shop_category";

    public static final String CAR_WASH_LIST = PREFIX + "/Shop/car_wash_list";

    public static final String CAR_SERVER_LIST = PREFIX + "/Shop/car_server_list";

    public static final String SHOP_ORDER = PREFIX + "/Shop/shop_order";

    public static final String CLOSE_ORDER = PREFIX + "/Shop/close_order";

    /**
     * MemberOrder endpoints from here through DEL_ORDER act on orders from the member's side.
     */
    public static final String MEMBER_ORDER_LIST = PREFIX + "/MemberOrder/order_list";

    public static final String GET_ORDER_DETAIL = PREFIX + "/MemberOrder/get_order";

    public static final String GET_PAY_ORDER = PREFIX + "/MemberOrder/get_pay_order";

    public static final String PAY_ORDER = PREFIX + "/MemberOrder/order_pay";

    public static final String CANCEL_ORDER = PREFIX + "/MemberOrder/cancelOrder";

    // 刪除订单
    public static final String DEL_ORDER = PREFIX + "/MemberOrder/delOrder";

    /**
     * Merchant-side counterpart on the MerOrder controller.
     */
    public static final String MERCHANT_ORDER_LIST = PREFIX + "/MerOrder/merchant_order_list";

    public static final String CONFIRM_ORDER = PREFIX + "/MerOrder/confirm_order";

    public static final String MERCHANT_COMMENT_LIST = PREFIX + "/MerComment/merchant_comment_list";

    public static final String COMMENT = PREFIX + "/MemberComment/comment";

    /**
     * The MemberCoupon controller also serves CANCEL_COUPON and USE_COUPON further down.
     */
    public static final String MEMBER_MY_COUPON = PREFIX + "/MemberCoupon/my_coupon";

    public static final String MEMBER_MY_AVAILABLE_COUPON = PREFIX + "/MemberCoupon/my_available_coupon";

    public static final String GET_MERCHANT_SUBJECTS = PREFIX + "/Home/merchant_service_list";

    public static final String MER_SERVICE_SELECT_LIST = PREFIX + "/MemberDemand/merServiceSelectList";

    /**
     * Ends with a slash, so a caller appends further path text directly rather than adding a
     * separator.
     */
    public static final String GET_MERCHANT_SUBJECTS_COMMENT = PREFIX + "/Home/get_mer_simpleComment/";

    public static final String CATE_GORY_LIST = PREFIX + "/Category/category_list";

    public static final String COLLECT = PREFIX + "/Home/collect";

    public static final String CANCEL_COLLERT = PREFIX + "/Home/cancelCollect";

    public static final String GET_FAV_MERCHANT_LIST = PREFIX + "/Home/collect_list";

    // 设置免打扰状态
    public static final String UPDATE_DISTURB_STATUS = PREFIX + "/Home/mod_silent_status";

    // 设置免打扰范围
    public static final String UPDATE_DISTURB_RANGE = PREFIX + "/Home/mod_silent_range";

    // 首次请求报价接口
    public static final String GET_DEMAND = PREFIX + "/MemberDemand/get_demand";

    // 报价单列表
    public static final String MEMBER_DEMAND_LIST = PREFIX + "/MemberDemand/demand_list";

    public static final String CANCEL_DEMAND = PREFIX + "/MemberDemand/cancel_demand";

    // 报价单详情
    public static final String MEMBER_DEMAND_DETAIL = PREFIX + "/MemberDemand/get_demand_info";

    public static final String CONFIRM_DEMAND = PREFIX + "/MemberDemand/confirm_demand";

    public static final String CANCEL_COUPON = PREFIX + "/MemberCoupon/cancel_coupon";

    public static final String USE_COUPON = PREFIX + "/MemberCoupon/use_coupon";

    public static final String GET_VOICE_SOURCE = PREFIX + "/MemberDemand/getVoiceSource";

    // 服务/产品列表
    public static final String SERVICE_LIST = PREFIX + "/MerService/service_list";
    // 添加服务
    public static final String ADD_SERVICE = PREFIX + "/MerService/add_service";

    public  static final String MOD_SERVICE=  PREFIX+"/MerService/mod_service";

    public  static final String DEL_SERVICE = PREFIX+"/MerService/del_service";

    public static final String GET_SERVICE = PREFIX+"/MerService/get_service";

  /**
   * Same MerDemand controller as GET_MEMBER_DEMAND above.
   */
  public static final String MERCHANT_OFFER_PRICE = PREFIX + "/MerDemand/merchant_offer_price";

  public  static final String DEL_MERCHANT_BIDDING = PREFIX+"/MerDemand/del_merchant_bidding";

    public static final String DEMAND_UNIQUE = PREFIX + "/MemberDemand/demand_unique";
    // 获取品牌信息 品牌列表
    public static final String GET_AUTO_BANDS_LIST = PREFIX + "/CartBrand/brand_list";

    /**
     * Cart endpoints. MOD_CAR, DEL_CAR and SET_DEFAULT_CAR below belong to the same controller.
     */
    public static final String GET_CAR = PREFIX + "/Cart/getCar";

    public static final String ADD_CAR = PREFIX + "/Cart/addCar";

    public static final String MY_CAR = PREFIX + "/Cart/myCar";
    public static final String GET_DEFAULT_CAR = PREFIX + "/Cart/getDefaultCar";

    public static final String GET_SUPPORT_CITY = PREFIX + "/City/support_city";

    /**
     * Merchant controller account actions, interleaved with VERSION_CONFIG and the remaining Cart
     * entries.
     */
    public static final String FEEDBACK = PREFIX + "/Merchant/feedback";
    public static final String MOD_PASSWORD = PREFIX + "/Merchant/modPassword";
    public static final String MOD_PASSWORD_BY_NOR = PREFIX + "/Merchant/modPasswordByNor";
    public static final String MOD_USERNAME = PREFIX + "/Merchant/modUsername";
    public static final String REGISTER = PREFIX + "/Merchant/register";
    public static final String VERSION_CONFIG = PREFIX + "/Config/version_update";
    public static final String MOD_CAR = PREFIX + "/Cart/modCar";
    public static final String DEL_CAR = PREFIX + "/Cart/delCar";
    public static final String SET_DEFAULT_CAR = PREFIX + "/Cart/setDefaultCar";
    // 最近提问（附近）
    public static final String GET_NEAEBY_RECENT = PREFIX+"/Answer/getNearbyRecent";
    /**
     * Answer controller endpoints run from here through REPLAY_TO_RECENT.
     */
    public static final String ADD_SOMEONE_RECENT = PREFIX+"/Answer/addSomeoneRecent";
    //    最近文章详情
    public static final String RECENT_DETAIL = PREFIX+"/Answer/getRecentDetail";
    //    获取个人投稿
    public static final String GET_SOMEONE_RECENT = PREFIX+"/Answer/getSomeoneRecent";
    public static final String GET_USER_INFO = PREFIX+"/Answer/getUserInfo";
    //    关注最新提问
    public static final String USER_ATTENTION = PREFIX+"/Answer/userAttention";
    //编辑资料
    public static final String EDIT_USER_INFO = PREFIX+"/Answer/editUserInfo";
    public static final String MY_ATTENTION = PREFIX+"/Answer/myAttention";
    public static final String MY_FAN = PREFIX+"/Answer/myFans";
    public static final String REPLAY_TO_RECENT = PREFIX+"/Answer/replyToRecent";

    // 支付接口
    public static final String UNIFIED_ORDER = PREFIX+"/WeixinPay/unifiedOrder";

    public static final String UNIFIED_ORDER_TEST = PREFIX+"/"+"/WeixinPayment/unifiedOrder";
    // 首页发布需求
    public static final String ADD_DEMAND = PREFIX+"/MemberDemand/add_demand";


    // 删除活动
    public static final String DEL_ACTIVITY = PREFIX + "/MerActivity/del_activity";
    /**
     * 查洵违章信息
     * */
    public static final String JU_HE_CITYS = "http://v.juhe.cn/wz/citys";
    /**
     * Like JU_HE_CITYS, a complete URL outside PREFIX, so PREFIX changes don't reach it. onServer
     * would still replace its host if given it.
     */
    public static final String JU_HE_QUERY = "http://v.juhe.cn/wz/query";
}
