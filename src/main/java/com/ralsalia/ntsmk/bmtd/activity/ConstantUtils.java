/*
 * Holds app-wide constants and process-wide session state for the card app's screens, all as
 * static fields. The storage paths are built from the device's external storage directory when the
 * class is first loaded. The remote service settings come in groups: a WSDL endpoint, its
 * namespace, and the operation names sent as the method name of a call. The non-final fields hold
 * login and user details that any activity can read or overwrite, and they go back to these
 * initial values whenever the process restarts.
 */
package com.ralsalia.ntsmk.bmtd.activity;

import android.os.Environment;

import java.io.File;

/**
 * Only static members are declared, so callers read fields straight off the class and never create
 * an instance.
 */
public class ConstantUtils {

	//项目
	public static final String APP_PATH = "/tct.ntsmk/";
	/**
	 * This is evaluated once, when the class initializes, and the paths below it are fixed at that
	 * same moment, so they never change for the life of the process.
	 */
	public static final String SD_PATH = Environment.getExternalStorageDirectory()+File.separator;
	public static final String APP_SD_PATH = ConstantUtils.SD_PATH + "/tct.ntsmk";
	public static final String APP_DOWNLOAD = ConstantUtils.SD_PATH + "/tct.ntsmk/download/";
	public static final String USER_HEADPHOTO = ConstantUtils.SD_PATH + "/tct.ntsmk/headphoto";
	
	
	//图片
	public static final String TUPIAN="http://203.0.113.20:80/VENDORCMS/roots/commons/vendor/";

	//服务器
	public static final String UPDATESOFT_URL = "http://203.0.113.20/VENDORCMS";
	public static final String url = "http://203.0.113.10:80";
	public static final String url2 = "http://192.168.136.64:8080";
	//是否已经检测更新过
	public static boolean ISUPDATETIP = true; 
	//当前版本号 
	public static String SOFTVERSIONNAME = "1.0";

	//是否已登录 
	public static boolean Islogin_flag = false;
	//身份证号码
	public static String IDCARD = "";
	//赠送市民卡 卡号
	public static String SMKH = "";
	//用户姓名
	public static String YHXM = "";
	//登录手机号码
	public static String SJHM = "";
	/**
	 * These hold values shared by every screen in the process: the current session starts empty
	 * and is filled in only by code that assigns these fields.
	 */
	public static String UUID = "";
	public static String TICKET = "";
	//登录的市民卡登录密码
	public static String USERPASSWORD = "";
	//查询交易记录返回码
	public static String RETURNCODE = "";
	public static boolean TAXI = false;
	public static boolean CT = false;
	
	//用户的ID 数据格式
	public static final String USERID_DATA = "huabeiytdata_userid";

	/**
	 * ENDPOINT1 to ENDPOINT6 each pair with the NAME_SPACE of the same number directly below,
	 * giving a call both the WSDL address and the namespace it needs.
	 */
	public static final String ENDPOINT1 = "http://203.0.113.10:80/ZHYWService/webService?wsdl";
	public static final String NAME_SPACE1 = "http://service.web.zhyw.vendor.example/";
	public static final String ENDPOINT2 = "http://203.0.113.10:80/ZHYWService/ylbzAccountService?wsdl";
	public static final String NAME_SPACE2 = "http://service.ylbz.zhyw.vendor.example/";
	public static final String ENDPOINT3 = "http://203.0.113.10:80/ZHYWService/userInfoService?wsdl";
	public static final String NAME_SPACE3 = "http://service.user.zhyw.vendor.example/";
	public static final String ENDPOINT4 = "http://203.0.113.10:80/ZHYWService/cardService?wsdl";
	public static final String NAME_SPACE4 = "http://service.card.zhyw.vendor.example/";
	public static final String ENDPOINT5 = "http://203.0.113.10:80/ZHYWService/chargeService?wsdl";
	public static final String NAME_SPACE5 = "http://service.charge.zhyw.vendor.example/";
	public static final String ENDPOINT6 = "http://203.0.113.10:80/ZHYWService/cardService?wsdl";
	public static final String NAME_SPACE6 = "http://service.loan.zhyw.vendor.example/";
	//贷款
	public static final String ENDPOINT7 = "http://203.0.113.10:80/GjjService/loanService?wsdl";
	
	/**
	 * Each string here is sent as the operation name of a remote call; for example, the
	 * announcement list screen passes TITLELISTPAGE as the method name to
	 * CallService.queryRemoteInfor.
	 */
	public static final String RESETUSERPWD = "resetUserPwd";//重置用户密码
	public static final String UPDATEUSERPWD = "updateUserPwd";//修改用户密码
	public static final String INITRESETUSERPWD = "initResetUserPwd";//初始化重置用户密码
	public static final String CHECKAPWD = "checkSPwd";//检查用户APP密码
	public static final String GETUSERINFO = "getUserInfo";//获取用户信息
	public static final String UPDATEUSERINFO = "updateUserInfo";//修改用户信息
	public static final String BINDCARDLIST = "getBindCardList";//获取绑定平台列表
	public static final String RESETSERVICEPWD = "resetServicePwd";//重置服务密码
	public static final String UPDATEETSERVICEPWD = "updateServicePwd";//修改服务密码
	public static final String ACCOUNTISEXSIT = "accountIsExsit";//判断账户是否存在
	public static final String CARDACCOUNT = "getCardAccountYe";//获取一卡通交易信息
	public static final String YBACCOUNT = "getYBAccount";//获取养老保险账户信息
	public static final String TITLELIST = "getTitleList";//获取文章列表（未分页）
	public static final String TITLELISTPAGE = "getTitleListPage";
	/**
	 * The announcement detail screen sends the same text as a literal instead of reading this
	 * field, so changing it here does not change that request.
	 */
	public static final String CONTENTBYID = "getContentByID";
	
	/**
	 * These hold the same endpoint and namespace values as ENDPOINT1 and NAME_SPACE1.
	 */
	public static final String ENDPOINTMAP = "http://203.0.113.10:80/ZHYWService/webService?wsdl";
	public static final String NAME_SPACEMAP = "http://service.web.zhyw.vendor.example/";
	//获取公交站点信息
	public static final String MAPCOOR = "getMapCoor";
	public static final String CANBIND = "canBind";
	//制卡申请
	public static final String PREORDER = "applyCard";
	//绑定社保卡
	public static final String BINDCARD = "bindCard";
	public static final String CANDISBIND = "canDisbind";
	//解除绑定
	public static final String DISBINDCARD = "disBindCard";
	//获取用户社保卡信息
	public static final String SMKXXBYZJHM = "getSmkxxByZjhm";
	public static final String CHECKCARDEXIST = "checkCardExist";
	//交易明细
	public static final String CONSUMEDETAIL = "getConsumeDetailInfo";

	//信息推送
	public static final String ENDPOINTPUSH = "http://203.0.113.10:80/ZHYWService/pushService?wsdl";
	/**
	 * The push endpoint above pairs with this namespace, and the two operation names below are
	 * called on it.
	 */
	public static final String NAME_SPACEPUSH = "http://service.push.zhyw.vendor.example/";
	public static final String GETPUSHINFO = "getPushInfo";
	public static final String GETPUSHINFOLIST = "getPushInfoList";
	
	//餐厅信息
	public static final String ENDPOINTCANTING = "http://203.0.113.10:80/ZHYWService/chargeService?wsdl";
	/**
	 * The restaurant endpoint and namespace hold the same values as ENDPOINT5 and NAME_SPACE5.
	 */
	public static final String NAME_SPACECT = "http://service.charge.zhyw.vendor.example/";
	public static final String GETRESTAURANTINFO = "getRestaurantInfo";
	public static final String GETRESTAURANTINFOLIST = "getRestaurantInfoList";
	
	
	//服务大厅数据查询
	public static final String ENDPOINTCHECK = "http://203.0.113.10:80/ZHYWService/chargeService?wsdl";
	/**
	 * These two operation names go with ENDPOINTCHECK, which has no namespace field of its own
	 * here.
	 */
	public static final String GETWDXQBYYH = "getWdxqByYh";        //查询用户未读消息详情
	public static final String GETWDMCBYWDXQ = "getWdmcByWdxq";    //查询未读消息名称
	public static final String ENDPOINTBUS = "http://203.0.113.10:80/ZHYWService/chargeService?wsdl";//公交查询地址
	public static final String BUSCX = "getConsumeByType";        //公交交易查询
	
	
	//获取出租车截止数据
	public static final String GETCARDCTYE = "getCardCtYe";
	public static final String GETCARDCTJYJL = "getCardCtJyjl";
	public static final String GETCARDQCSJYE = "getCardQcsjYe";
	public static final String GETCARDQCSJJYJL = "getCardQcsjJyjl";
	//个人中心一卡通账户余额查询
	
	public static final String GRZXCARDACCOUNT = "getGrzxCardAccountYe";
	//个人中心消费详情
	public static final String GRZXCONSUMEDETAIL = "getgrzxConsumeDetailInfo";
	
	//问题反馈
	public static final String PROBLEMATIC = "subProblematic";
	
	
	//公积金服务地址
	public static final String ENDPOINTGJJ = "http://203.0.113.10:80/GjjService/gjjService?wsdl";
	public static final String NAME_SPACEGJJ = "http://service.gjj.zhyw.vendor.example/";
	public static final String QUERYGJJLIST = "queryGjjList";
	public static final String QUERYGJJINFO = "queryGjjInfo";
	
	//图书馆服务地址
	public static final String ENDPOINTLIBRARY = "http://203.0.113.10:80/ZHYWService/bookService?wsdl";
	public static final String NAME_SPACELIBRARY = "http://service.book.zhyw.vendor.example/";
	
	//贷款
	public static final String ENDPOINTDK = "http://203.0.113.10:80/GjjService/loanService?wsdl";
	/**
	 * The loan endpoint holds the same value as ENDPOINT7, and the namespace two lines below
	 * equals NAME_SPACE6.
	 */
	public static final String QUERYLOADINFO = "queryLoadInfo"; 
	public static final String NAME_SPACEDK = "http://service.loan.zhyw.vendor.example/";
	public static final String LOANLIST = "queryLoanList"; 
	public static final String BORROWINFO = "borrowInfo";
	

}
