/*
 * Stores the Chinese text shown to users for validation failures and operation results, one
 * numbered constant per message. The numbers group messages by area: 1 to 13 account login,
 * registration and password; 101 to 104 service item pricing; 201 quoting; 301 to 317 activity
 * submission; 401 to 404 breach reports and reviews; 501 to 524 merchant profile, phone, password,
 * feedback and favourites; 601 to 603 demand publishing; 701 to 702 car details; 800 to 801
 * network and login state.
 */
package com.norberen.jiayu.merchant.staticdata;

public class MerchantMessage {
	public static final String CODE_1="请输入账号";
	
	public static final String CODE_2="请输入注册手机号码";
	
	public static final String CODE_3="输入的手机号不存在";
	
	public static final String CODE_4="密码不可为空";
	
	/**
	 * CODE_511 below repeats this exact text.
	 */
	public static final String CODE_5="请输入6~16位数字和字母的密码";
	
	public static final String CODE_6="您输入的密码有误";
	
	public static final String CODE_7="您的账号尚未激活，请联系示例客服";
	
	public static final String CODE_8="验证码错误或已过期";
	
	public static final String CODE_9="两次输入的密码不一致";
	
	public static final String CODE_10="密码修改成功";
	
	public static final String CODE_11="注册成功";
	
	public static final String CODE_12="输入的手机号未注册";
	
	public static final String CODE_13="您输入的旧密码有误";
	
	
    public static final String CODE_101="您还没有填写项目价格";
	
	public static final String CODE_102="您还没有填写服务用时";
	
	public static final String CODE_103="项目添加成功";
	
	public static final String CODE_104="项目修改成功";
	
	public static final String CODE_201="报价成功";
	
	public static final String CODE_301="活动标题未填写";
    
    public static final String CODE_302="尚未选择项目";
    
    public static final String CODE_303="尚未填写支持车型";
    
    public static final String CODE_304="尚未填写服务用时";
    
    public static final String CODE_305="尚未输入原价";
    
    public static final String CODE_306="尚未输入现价";
    
    /**
     * States the rule tying CODE_305 and CODE_306 together: the current price must be lower than
     * the original.
     */
    public static final String CODE_307="现价必须低于原价";
    
    public static final String CODE_308="尚未输入活动数量";
    
    public static final String CODE_309="尚未输入活动上架时间";
    
    public static final String CODE_310="尚未输入活动下架时间";
    
    public static final String CODE_311="尚未输入活动开始有效期";
    
    public static final String CODE_312="尚未输入活动结束有效期";
    
    public static final String CODE_313="尚未输入使用日期限制";
    
    public static final String CODE_314="尚未填写是否需要预约";
    
    public static final String CODE_315="至少请提交一张活动图片";
    
    public static final String CODE_316="活动申请提交成功，请耐心等待审核";
	
    public static final String CODE_317="活动未超过六个小时";
    
    public static final String CODE_401="请填写违约信息";
    
    public static final String CODE_402="尚未到达服务开始时间，无法确定车主违约";
    
    public static final String CODE_403="您尚未填写评价内容";
    
    public static final String CODE_404="您尚未选择评价星级";
    
    /**
     * The sample number shows the expected layout of area code, hyphen and local number.
     */
    public static final String CODE_501="请输入正确的联系号码 如：0123-4567890";

	public static final String CODE_502="您还没添加商家地址";
	
	public static final String CODE_503="营业时间少于6个小时";
	
	/**
	 * The 20 and 300 here, like the 1 to 200 in CODE_514 and the 11 digits in CODE_517, are only
	 * text; no check lives in this class.
	 */
	public static final String CODE_504="商家简介应为20-300个字";
	
	public static final String CODE_505="保存成功";

	public static final String CODE_506="手机号码错误";
	
	public static final String CODE_507="请输入正确的验证码";

	public static final String CODE_508="此手机号码正在使用";
	
	public static final String CODE_509="修改成功";
	
	public static final String CODE_510="密码错误";
	
	/**
	 * Same text as CODE_5; CODE_512 likewise carries the meaning of CODE_9 in shorter wording.
	 */
	public static final String CODE_511="请输入6~16位数字和字母的密码";
	
	public static final String CODE_512="两次密码不一致";
	
	public static final String CODE_513="验证码不为空";
	
	public static final String CODE_514="请输入1-200字的建议。";
	
	public static final String CODE_515="亲，建议是不为空哦!";
	
	public static final String CODE_516="么么哒，感谢您的建议！";
	
	public static final String CODE_517="请输入11位手机号";
	
	public static final String CODE_518="手机号码修改成功";

	public static final String CODE_519="亲,还没有选择WiFi的情况呢!";

	public static final String CODE_520="亲，您还没有属于自己的形象照呢";
	
	public static final String CODE_521="亲，填写呢称才能去社区交朋友";
	
	public static final String CODE_522="亲，需要填写性别呢";

	public static final String CODE_523="收藏成功";

	public static final String CODE_524="取消收藏";
	
	public static final String CODE_601="请至少选择一个项目";
	
	public static final String CODE_602="附近没有找到商户，请扩大搜索范围试试";
	
	public static final String CODE_603="需求发布成功";
	
	
	public static final String CODE_701="请设定您的爱车信息";

	public static final String CODE_702="请填写新车上路时间";
	
	/**
	 * The 800 range covers preconditions: no network connection and not logged in.
	 */
	public static final String CODE_800="您未连接网络";
	
	public static final String CODE_801="请先登录";
}
