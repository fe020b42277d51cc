/*
 * Collects every server endpoint the app calls, as string constants. Each constant is built by
 * appending a path to APP_HOST, and APP_HOST is itself built from IMG_HOST. The host is read from
 * the ttc.host system property when the class is initialised. A built-in default is used if that
 * property is unset.
 */
package com.peltatix.ttc.Utils;

/**
 * The class only holds static constants. Changing a path here affects every caller that reads the
 * matching constant.
 */
public class Url {

	/*************************************登录注册界面********************/
	public static final String IMG_HOST = System.getProperty("ttc.host", "https://app-host.example/");
	/**
	 * IMG_HOST comes from a method call, so neither it nor any constant derived from it is a
	 * compile-time constant. They are evaluated once at class initialisation rather than copied
	 * into callers. The ttc.host property must therefore be set before Url is first touched.
	 */
	public static final String APP_HOST = IMG_HOST + "index.php/user_app/";
	/* 注册 */
	public static final String REGISTER = APP_HOST + "xgh_user/registered";
	/* 登陆 */
	public static final String LOGIN = APP_HOST + "xgh_user/login";
	/* 获取验证码(忘记密码和注册的时候用) */
	public static final String GETCODE = APP_HOST + "xgh_user/get_verification_code";
	/**
	 * Shares the xgh_user segment with most account endpoints. The parameters it takes are set by
	 * its callers, not here.
	 */
	public static final String FORGET_PW = APP_HOST + "xgh_user/forgot_pwd";
	/* 检测软件更新 */
	public static final String SOFTWORE_UPDATA = APP_HOST + "wdj_index/WhetherTheLatestVersion";
	/**
	 * This is the first of the xgh_circle paths. It and the five constants after it share that
	 * segment.
	 */
	public static final String IS_INVISIBLE = APP_HOST + "xgh_circle/hidden_display";

	/**
	 * The last segment of this path is find_lat_lng.
	 */
	public static final String FIND_PEOPLE = APP_HOST + "xgh_circle/find_lat_lng";
	/**
	 * PostUtil posts token and user_phone to this endpoint. A reply with code "0" carries a res
	 * array whose first entry supplies user_img and name.
	 */
	public static final String FIND_USER = APP_HOST + "xgh_circle/find_user";
	/**
	 * The last segment of this path is update_lat_lng.
	 */
	public static final String UPDATA_LAT = APP_HOST + "xgh_circle/update_lat_lng";
	/**
	 * The last segment of this path is screening.
	 */
	public static final String SEARCH_SEX = APP_HOST + "xgh_circle/screening";
	/**
	 * This is the last of the xgh_circle group.
	 */
	public static final String CIRCLE_SEARCH = APP_HOST + "xgh_circle/search_user";

	/* 修改密码 */
	public static final String UPDATA_PSW = APP_HOST + "xgh_user/update_pwd";
	/* 修改密码通过短信 */
	public static final String UPDATA_PW = APP_HOST + "xgh_user/update_pwd_sms";
	/*首页获取轮播图*/
	public static final String LOAD_HOMEIMG = APP_HOST + "xgh_opportunity/banner";
	/*招商信息人员的资质表*/
	public static final String FIND_INVOICE = APP_HOST + "xgh_opportunity/find_invoice";
	/* 更新统一接口 */
	public static final String UPDATA_MYS = APP_HOST + "xgh_user/update_information";

	/* 完善资料post */
	public static final String ADD_IMG = APP_HOST + "xgh_user/add_img";
	/* 个人资料页的数据接受 */
	public static final String PERSONAL_DATA = APP_HOST + "xgh_user/personal_data";

	/* 获取品牌 */
	public static final String FIND_PINPAI = APP_HOST + "xgh_user/find_brand";
	/* 获取地区 */
	public static final String FIND_COMPANY = APP_HOST + "xgh_user/find_county";

	/* 获取公司 */
	public static final String FIND_COMPANY1 = APP_HOST + "xgh_user/find_company";
	/**
	 * Sits between the company and district lookups, under the same xgh_user segment.
	 */
	public static final String FIND_CITY = APP_HOST + "xgh_user/find_city";

	/* 添加公司名称 */
	public static final String UPDATA_COMPANY = APP_HOST + "xgh_user/update_company";

	/**
	 * The last segment of this path is find_business_circle, under xgh_user.
	 */
	public static final String FIND_SQ = APP_HOST + "xgh_user/find_business_circle";
	/* 个人中心 */
	public static final String PERSONAL_MSG = APP_HOST + "xgh_user/find_personal_data";
	/* 个人中心 */
	public static final String MY_MSG = APP_HOST + "xgh_user/my_information";
	/* 反馈意见 */
	public static final String FEEDBACKE = APP_HOST + "xgh_user/feedback";
	/* 添加提现账户 */
	public static final String ADD_ACCOUNT = APP_HOST + "xgh_user/add_account";
	/**
	 * The add and update paths differ only in their final segment. Both build on APP_HOST, so they
	 * move together if the host changes.
	 */
	public static final String UPDATE_ACCOUNT = APP_HOST + "xgh_user/update_account";
	/* 提现 */
	public static final String GET_MONEY = APP_HOST + "xgh_user/withdrawal";
	/* 提现首页数据 */
	public static final String LOAD_MONEY = APP_HOST + "xgh_user/withdrawal_index";
	/* 提现明细 */
	public static final String MONEY_RECORDE = APP_HOST + "xgh_user/wallet_record";
	/* 我的账号 */
	public static final String MY_ACCOUNT = APP_HOST + "xgh_user/my_account";
	/* 删除账号 */
	public static final String DELETE_ACCOUNT = APP_HOST + "xgh_user/del";
	/* 记录详情 */
	public static final String RECORDER = APP_HOST + "xgh_user/records";
	/* 邀请码及收益详情 */
	public static final String INVITE_CODE = APP_HOST + "xgh_user/invitation";
	/* 积分规则 */
	public static final String JIFEN_RULE = APP_HOST + "xgh_user/integral_rules";
	/* 用户协议 */
	public static final String USER_AGREEMENT = APP_HOST + "xgh_user/user_agreement";
	/* 规则说明 */
	public static final String RULE_AGREEMNET = APP_HOST + "xgh_user/rule_description";
	/* 兑换商品 */
	public static final String EXCHANGE_GOODS = APP_HOST + "xgh_user/find_exchange_goods";
	/* 寻找联系方式 */
	public static final String CONTACT = APP_HOST + "xgh_user/contact";
	/* 提交审核后返回 */
	public static final String AUDIT = APP_HOST + "xgh_user/audit";
	/* 客服电话 */
	public static final String CALL_PHONE = APP_HOST + "xgh_opportunity/call_phone";
	/* 提交联系信息 */
	public static final String ADD_CHANCE = APP_HOST + "xgh_opportunity/add_opportunity";
	/* 提交联系信息（分组页面） */
	public static final String ADD_CHANCE_AGIN = APP_HOST + "xgh_opportunity/again_add_opportunity";
	/* 加载联系信息 */
	public static final String MY_CHANCE = APP_HOST + "xgh_opportunity/get_opportunity";
	/* 品牌搜索信息 */
	public static final String SEARCH = APP_HOST + "xgh_opportunity/search";
	/* 获取邀约时间 */
	public static final String CHECKE_INS = APP_HOST + "xgh_opportunity/check_ins";
	/* 获取成功率 */
	public static final String SUCCESS_RATE = APP_HOST + "xgh_opportunity/success_rate";
	/* 确认下单 */
	public static final String CONFIRM_ORDER = APP_HOST + "xgh_opportunity/confirm_ordering";
	/* 其他信息 */
	public static final String OTHER_MSG = APP_HOST + "xgh_opportunity/other_clues";
	/* 获取成交信息 */
	public static final String FINISH_MSG = APP_HOST + "xgh_opportunity/find_clinch_information";
	/* 添加招商信息-扩配单 */
	public static final String ADD_INVOICE = APP_HOST + "xgh_opportunity/add_invoice";
	/* 更新招商信息-扩配单 */
	public static final String UPDATA_INVOICE = APP_HOST + "xgh_opportunity/update_invoice";
	/* 搜索品牌条件 */
	public static final String FIND_MODLES = APP_HOST + "xgh_opportunity/find_models";
	/* 我的推荐 */
	public static final String MY_TUIJIAN = APP_HOST + "xgh_opportunity/my_referral";
	/* 我的推荐详情 */
	public static final String TUIJIAN_DETAIL = APP_HOST + "xgh_opportunity/referral_details";
	/* 感谢推荐奖金 */
	public static final String THANK = APP_HOST + "xgh_opportunity/thanks_recommended";
	/* 兑换商品提交 */
	public static final String GET_GOODS = APP_HOST + "xgh_user/exchange_goods";
	/* 获取感谢推荐积分 */
	public static final String LOAD_THANKE = APP_HOST + "xgh_opportunity/get_thanks_integral";
	/* 品牌排名动态 */
	public static final String BRAND_RANK = APP_HOST + "xgh_notice/brand_ranking";
	/* 分红排名动态 */
	public static final String MONEY_RANK = APP_HOST + "xgh_notice/bonus_ranking";
	/* 我的排名 */
	public static final String GET_MYSMSG = APP_HOST + "xgh_notice/bonus_ranking_one";
	/* 获取通知 */
	public static final String NOTICE = APP_HOST + "xgh_notice/notice";
	/* 获取行情 */
	public static final String ADVERTISE = APP_HOST + "xgh_notice/current_aggregation";
	/* 获取动态-奖金 */
	public static final String FIND_PRICE = APP_HOST + "xgh_notice/find_brand_price";
	/* 弹窗 */
	public static final String POPWINDOW = APP_HOST + "xgh_opportunity/popup_window";

	
}
