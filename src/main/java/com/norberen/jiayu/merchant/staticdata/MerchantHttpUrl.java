/*
 * Builds each server endpoint URL by appending a module and action path to one private base
 * prefix, so every request targets the same host and entry script. All fields are compile-time
 * constants, which Java inlines into the classes that read them, so a change to PREFIX takes
 * effect there only once those classes are recompiled. Paths group by server module, such as Home,
 * Member, Cart, MemberDemand, MemberOrder, Answer, Chat and Config, and many entries carry a
 * Chinese note on the action.
 */
package com.norberen.jiayu.merchant.staticdata;

public class MerchantHttpUrl {
	/**
	 * Has no trailing slash, and each path below begins with one, so concatenation yields exactly
	 * one separator between prefix and module.
	 */
	private static final String PREFIX="http://203.0.113.1/ycbb/index.php/App";
	
	/**
	 * Home actions cover favourites, merchant listing, merchant detail and comments, and the map
	 * list.
	 */
	public static final String COLLECT=PREFIX+"/Home/collect";
	public static final String MY_COLLECT_LIST=PREFIX+"/Home/collect_list";
	/**
	 * Cart actions add, list, fetch, modify and delete cars and set the default one.
	 */
	public static final String ADD_CAR=PREFIX+"/Cart/addCar";

	public static final String LOGIN=PREFIX+"/Member/login";
	public static final String REGISTER=PREFIX+"/Member/register";
	public static final String CANCEL_COLLECT=PREFIX+"/Home/cancelCollect";
	public static final String CITY_LIST=PREFIX+"/City/city_list";
	public static final String ADD_DEMAND=PREFIX+"/Category/category_list";
	public static final String MERCHANT_LIST=PREFIX+"/Home/index_list";
	public static final String GET_HOME_IMAGE=PREFIX+"/Config/banner";
	public static final String GET_MEMBER=PREFIX+"/Member/get_member";
	public static final String POST_NEEDS=PREFIX+"/MemberDemand/add_demand";
	public static final String DEMAND_LIST=PREFIX+"/MemberDemand/demand_list";
	public static final String BRAND_LIST=PREFIX+"/CartBrand/brand_list";
	public static final String MY_CAR=PREFIX+"/Cart/myCar";
	public static final String DEL_CAR=PREFIX+"/Cart/delCar";
	public static final String GET_CAR=PREFIX+"/Cart/getCar";
	public static final String MERCHANT_DETAIL=PREFIX+"/Home/getMerchant";
	public static final String MOD_CAR=PREFIX+"/Cart/modCar";
	public static final String MAP_LIST=PREFIX+"/Home/map_list";
	/**
	 * MemberOrder actions take an order from submission through list, detail, confirmation,
	 * cancellation and deletion.
	 */
	public static final String RESERVATION=PREFIX+"/MemberOrder/submit_order";
	public static final String UNFINISH_ORDER=PREFIX+"/MemberOrder/order_list";
	public static final String CONFIRM_ORDER=PREFIX+"/MemberOrder/confirm_order";
	public static final String GET_SHORT_MEMBER=PREFIX+"/Member/get_short_member";
	public static final String DELETE_ORDER=PREFIX+"/MemberOrder/delOrder";
	public static final String ORDER_DETAIL=PREFIX+"/MemberOrder/get_order";
	public static final String COMMENT_ORDER=PREFIX+"/MemberComment/comment";
	public static final String MERCHANT_EVALIST=PREFIX+"/Home/getMerchantComment";
	public static final String CANCEL_ORDER=PREFIX+"/MemberOrder/cancelOrder";
	public static final String MODIFY_USERNAME=PREFIX+"/Member/modUsername";
	public static final String UPLOAD_HEADER=PREFIX+"/Member/uploadHeader";
	public static final String FEED_BACK=PREFIX+"/Member/feedback";
	/**
	 * MODIFY_PASSWORD targets modPasswordByNor, a different action from the modPassword used by
	 * MOD_PASSWORD further down.
	 */
	public static final String MODIFY_PASSWORD=PREFIX+"/Member/modPasswordByNor";
	public static final String HONESTY_RECORD=PREFIX+"/Member/honestyRecord";
	public static final String GET_DEMAND=PREFIX+"/MemberDemand/get_demand";
	public static final String MERCHANT_DETAIL_SIM=PREFIX+"/Home/merchant_info";
	public static final String MERCHANT_SERVICE_LIST=PREFIX+"/Home/merchant_service_list";
	public static final String GET_HEADER_NICK=PREFIX+"/Chat/getChatUserData";
	/**
	 * Answer endpoints serve the community features: questions, replies, recent posts, likes,
	 * follows, messages and search.
	 */
	public static final String GET_MESSAGE_NUM=PREFIX+"/Answer/getMessageNum";
	public static final String SOME_ONE_ANSWER=PREFIX+"/Answer/dealOneAnswerData";
	public static final String PERSONAL_DYNAMIC_LIST=PREFIX+"/Answer/getSomeoneRecent";  //获取某个人的动态列表
	public static final String ADD_QUESTION=PREFIX+"/Answer/addQuestion";  //发布问题
	public static final String GET_RECENT_ALERT=PREFIX+"/Answer/getRecentAlert";  //获取新动态的数量
	public static final String REPLY_TO_RECENT=PREFIX+"/Answer/replyToRecent"; //回复某条动态/问题
	public static final String GET_ANSWER_LIST=PREFIX+"/Answer/getAnswerList"; //获取问题/动态列表
	public static final String LAUD_ANSWER=PREFIX+"/Answer/clickLuad"; //动态点赞
	public static final String REPLY_TO_SOMEONE=PREFIX+"/Answer/replyToSomeone"; //回复某个人
	/**
	 * Chat endpoints here and below handle friend search, chat user data and picture upload.
	 */
	public static final String SEACHER_ADD_FRIENDS=PREFIX+"/Chat/searchFriend"; //搜索添加好友
	public static final String ATTENTION_QUESTION=PREFIX+"/Answer/attentionQuestion"; //关注新问题
	public static final String ATTENTION=PREFIX+"/Answer/userAttention"; //关注粉丝
	public static final String PERSONAL_ANSWER_LIST=PREFIX+"/Answer/getSomeoneAnswer"; //个人回答列表
	public static final String CONFIRM_DEMAND=PREFIX+"/MemberDemand/confirm_demand"; //确认需求
	public static final String MOD_PASSWORD=PREFIX+"/Member/modPassword"; //修改密码
	/**
	 * Maintenance quotes, the item list, history and new maintenance requests all go through
	 * MemberDemand, alongside demand posting and confirmation.
	 */
	public static final String CAR_MAINTAIN=PREFIX+"/MemberDemand/maintainSubmit"; //保养报价
	/**
	 * Config also hosts the banner images read through GET_HOME_IMAGE.
	 */
	public static final String VERSION_UPDATE=PREFIX+"/Config/version_update"; //版本更新
	public static final String Add_MAINTAIN_ITEM=PREFIX+"/MemberDemand/addMyCarMaintain"; //发布保养需求
	public static final String MAINTAIN_ITEM=PREFIX+"/MemberDemand/maintainList"; //保养项目列表
	
	public static final String SEARCH=PREFIX+"/Answer/search"; //社区搜索
	
	public static final String RECENT_MESSAGE_LIST=PREFIX+"/Answer/recentMessageList"; //个人消息回复列表
	public static final String MESSAGE_LIST=PREFIX+"/Answer/messageList"; //我的消息列表
	public static final String SEND_IMAGE=PREFIX+"/Chat/uploadPic";  //上传聊天图片
	public static final String LOGINOUT=PREFIX+"/Member/loginout";  //注销
	/**
	 * Resolves to the same URL as MY_CAR, so either constant reaches the same action.
	 */
	public static final String MYCAR=PREFIX+"/Cart/myCar"; //我的车库
	public static final String SET_DEFAULT_CAR=PREFIX+"/Cart/setDefaultCar";  //设置默认车辆
	public static final String MOD_MEMBER=PREFIX+"/Member/mod_member"; //修改会员信息
	/**
	 * These three MemberDemand actions list service subcategories and combo packages with their
	 * detail.
	 */
	public static final String MER_SERVICE_SELECT_LIST=PREFIX+"/MemberDemand/merServiceSelectList"; //服务项目分类二级列表
	public static final String GET_COMBOLIST=PREFIX+"/MemberDemand/getComboList"; //套餐列表
	public static final String GET_COMBOINFO=PREFIX+"/MemberDemand/getComboInfo"; //套餐详情
	public static final String MAINTAIN_RECORD = PREFIX+"/MemberDemand/getCarMaintain";//获取保养历史信息
	/**
	 * Reads the default car, the counterpart of SET_DEFAULT_CAR.
	 */
	public static final String MY_FOCUS_CAR = PREFIX+"/Cart/getDefaultCar"; //获取默认车辆

	/**
	 * Holds the same URL as REPLY_TO_SOMEONE.
	 */
	public static final String COMMENT_ANSWER = PREFIX+"/Answer/replyToSomeone";
	
	public static final String PERSONAL_HOMEPAGER = PREFIX+"/Answer/getUserInfo"; //个人社区首页
	
	public static final String GET_ANSWER_CATEGORY = PREFIX+"/Answer/getAnswerCategory"; //获取问题分类
	
	public static final String GET_QUESTION_REPLY = PREFIX+"/Answer/getQuestionReply"; //获取问题回复
	
	public static final String GET_RECENT_DETAIL = PREFIX+"/Answer/getRecentDetail";//获取动态详细信息
	
	public static final String GET_QUESTION_DETAIL = PREFIX+"/Answer/getQuestionDetail";//获取问题详细信息
	
	public static final String EDIT_QUESTION_REPLY = PREFIX+"/Answer/editQuestionReply";//回答问题、编辑己回答的问题
	
	
	
	public static final String GET_NEARBY_RECENT = PREFIX+"/Answer/getNearbyRecent";//附近动态列表
	
	

	public static final String ADD_SOMEONE_RECENT = PREFIX+"/Answer/addSomeoneRecent";//发表动态
	
}
