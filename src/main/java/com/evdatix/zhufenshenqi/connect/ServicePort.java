/*
 * Holds the server endpoint strings for the app's network calls. Each string is built once, when
 * the class initializes, by joining the base address, an optional version prefix and a path. The
 * base comes from the system property zhufenshenqi.api and falls back to a built-in default when
 * that property is unset. Strings ending in '?', '&' or '=' are prefixes: callers append query
 * parameters or an id before use.
 */
package com.evdatix.zhufenshenqi.connect;

public class ServicePort {
	/**
	 * Version segment placed after the base in versioned endpoints. It is not final, so it is not
	 * a compile-time constant. It must stay declared above the fields that use it: static fields
	 * initialize in text order, and reading it before its initializer runs would put the text null
	 * into every such URL.
	 */
	private static String PORT = "Api/V2.1";
	
	/**主域名*/
	public static final String API = System.getProperty("zhufenshenqi.api", "http://api.example/");
	public static final String COMMON_QUESTION = API+"QA?f=m";
	public static final String DOWNLOAD_APP = API+"Download/Android?App=ZFSQ";
	public static final String GET_SPREAD_URL =  API+"Spread";//邀请码接口
	public static final String SHAREURL = API+"Share/";
	/**
	 * Unlike most fields here, these lack final, so any code can reassign them at runtime and
	 * every later reader sees the new value. The three Moments/Get variants share one path and
	 * differ only in the bare token after '?'. Those ending in '&' expect more parameters to be
	 * appended.
	 */
	public static String GET_MAGURE_CIRCLES = API+PORT+"/Moments/Get?2";//专家圈推荐
	public static String GET_PERSONAL_CIRCLES = API+PORT+"/Moments/Get?1&";//专家圈All
	public static String GET_SINGLE_CIRCLES = API+PORT+"/Moments/Get?3&";//专家圈单个
	public static String  GET_SINGLE_PRODUCT_DATA= API+PORT+"/Products/Get?1&";//获取动态商品
	public static String GET_PRODUCTS_FOR_TEMP = API+PORT+"/Products/Get?2&";//获取产品
	/**
	 * Ends with productId=, so the caller appends the product id. For example, id 42 yields API
	 * followed by Api/V2.1/Products/Get?3&productId=42.
	 */
	public static String GET_SINGLE_PRODUCT = API+PORT+"/Products/Get?3&productId=";//产品详情
	public static String GET_BANNERLIST = API+PORT+"/Global/BannerList";//获取轮播图
	public static String GET_OTHER_APP =  API+PORT+"/Global/SoftRecommend?app=android&version=2";//我要推荐
	public static String UP_LOAD_QR_CODE = API+PORT+"/Upload/QRCode?";// 上传二维码图片
	public static String HELP_URL =  API+"/Help?id=zfsq";//帮助
	public static final String GET_CHEKCIN_RECORD = API+PORT+"/CheckIn/Record?";// 获取签到记录
	public static final String CHECK_IN = API+PORT+"/CheckIn?userId=";//用户签到
	public static final String CHICKIN_RULE =API+PORT+"/Global/CheckInRule";//获取签到规则
	public static final String DIALY_RECOMMEND_NEWS = API+PORT+"/Article/Recommend";//推荐微信文章
	public static final String VAULBLE_NEWS = API+PORT+"/Article/Best";//用户的有价值文章
	public static final String FEEDBACK =  API+PORT+"/Suggestion";// 提交意见
	public static final String CHANGE_PASSWORD = API+PORT+"/Account/ChangePassword";// 更改密码
	public static final String GET_REGISTER_CODER = API+PORT+"/Account/GetRegisterCode?phone=";// 获取注册验证码
	public static final String RESET_PASSWORD = API+PORT+"/Account/ResetPassword";// 重置密码
	public static final String GET_RESET_CODE = API+PORT+"/Account/GetResetPasswordCode?phone=";// 获取重置密码验证码
	public static final String VISON_STATE = API+PORT+"/Global/Version?app=android";// APP版本状态
	public static final String FANS = API+PORT+"/Fans";// 关注TA的人
	public static final String GET_ACCOUNT_POINTS = API+PORT+"/Account/Points?userId="; // 获取账号积分
	public static final String TOP_MOST_RULE = API+PORT+"/Global/TopMostRule";// 获取置顶规则
	public static final String GET_FANS_IDONLY = API+PORT+"/Fans?idOnly=true&userId="; // 关注TA的人ID查询
	public static final String TOP_MOST = API+PORT+"/TopMost?";// 获取申请列表
	public static final String FANS_RANK = API+PORT+"/Rank?";// 获取积分排行信息
	public static final String GET_COLLECTION_DATA = API+PORT+"/Moments/Collects?";// 获取收藏圈子数据  
	public static final String GET_COLLECTTION_COUNT = API+PORT+"/Moments/CollectsCount?";// 获取收藏圈子数量  
	public static final String POST_COLLECTION = API+PORT+"/Moments/Collect";// 收藏圈子  
	public static final String CANCLE_COOLECTION = API+PORT+"/Moments/CancelCollect";// 取消收藏圈子  
	public static final String POST_FOLLOWS = API+PORT+"/Moments/Follow";// 关注成员
	public static final String GET_FOLLOWS_DATA = API+PORT+"/Moments/Follows?";// 获取关注的成员数据  
	public static final String GET_FOLLOWS_COUNT = API+PORT+"/Moments/FollowsCount?";// 获取关注的成员数量  
	public static final String CANCLE_FOLLOW = API+PORT+"/Moments/CancelFollow";// 取消关注  
	public static final String UPDATE_BACKGROUND_IMG = API+PORT+"/Upload/MomentsBackground?userId=";// 上传背景图
	/**
	 * Resolves to the same string as GET_RECOMMEND_CARD. Likewise, ISSUE_CIRCLE equals POST_CIRCLE
	 * and UPDATE_BACKGROUND_IMG equals CHANGE_CIECLE_BG, so editing one of these paths leaves its
	 * twin unchanged.
	 */
	public static final String SEARCH_KEY_WORD = API+PORT+"/UserExtendInfo?";
	public static final String GET_ER_CODE_INFO = API+PORT+"/UserExtendInfo/"; // 根据二维码ID获取用户信息
	public static final String PHONE_REGIONAL = API+PORT+"/PhoneResource/Local?"; // 获取区域数据
	public static final String PHONE_PRECISE = API+PORT+"/PhoneResource/Precise?"; // 获取精准数据
	public static final String PHONE_INDUSTRY = API+PORT+"/PhoneResource/Industry?id="; // 获取行业
	public static final String PHONE_AREA = API+PORT+"/PhoneResource/Area?provinceId=";  // 获取省市
	public static final String GET_RECOMMEND_CARD = API+PORT+"/UserExtendInfo?";//平台推荐的优秀名片 
	public static final String LOGIN = API+PORT+"/account/signIn"; // 登录 
	public static final String REGISTER = API+PORT+"/account/register";// 注册
	public static final String UPLOAD_HEADIMAGE = API+PORT+"/Upload/HeadImage?userId="; // 上传头像
	public static final String DELETE_CIRCLE = API+PORT+"/Moments/Delete";// 删除圈子  
	public static final String ISSUE_CIRCLE = API+PORT+"/Moments/Publish?userId=";// 发布圈子  
	public static final String DELETE_PRODUCTS=API+PORT+"/Products"; // 删除产品   
	public static final String POST_INFORM = API+PORT+"/Report"; // 举报帖子 
	public static final String UPDATE_QR_CODE = API+PORT+"/UserExtendInfo";  // 上传用户在App端生成的二维码数据
	/**
	 * Uses the same '?1&' token style as the Moments/Get variants, and the caller appends the user
	 * id after userId=.
	 */
	public static final String GET_EXTEND_INFO = API+PORT+"/UserExtendInfo?1&userId="; // 获取用户名片信息
	public static final String POST_PRODUCT_SHOW = API+PORT+"/Products?UserId=";  // 展示产品  
	public static final String POST_CIRCLE = API+PORT+"/Moments/Publish?userId=";  // 发布专家圈  
	public static final String POST_ZAN = API+PORT+"/Moments/Like";// 专家圈点赞  
	public static final String CANCLE_ZAN = API+PORT+"/Moments/CancelLike";  // 专家圈取消赞  
	public static final String POST_COMMENT = API+PORT+"/Moments/Comment"; // 发布评论  
	public static final String DELETE_COMMENT = API+PORT+"/Moments/DeleteComment"; // 删除评论  
	public static final String CHANGE_CIECLE_BG=API+PORT+"/Upload/MomentsBackground?userId=";  // 更换圈子背景
	public static final String USER_INFO = API+PORT+"/UserInfo"; // 更新用户基本信息
	
}
