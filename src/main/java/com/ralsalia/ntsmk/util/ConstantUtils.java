/*
 * Holds the app's connection settings and a set of shared values, all as static fields of one
 * class. The host and port can be overridden by system properties, which are read once when the
 * class loads. The service locations are relative paths ending in ?wsdl, kept next to namespace
 * URIs and plain method-name strings. The H5 page addresses are complete URLs that ignore the host
 * setting. The non-final fields carry login, card and order values for the whole process: any code
 * can read or overwrite them, and nothing in this class resets them.
 */
package com.ralsalia.ntsmk.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Has only static members and no instance behaviour. The static final fields set from string
 * literals are compile-time constants, so other classes pick up a changed value only when they are
 * recompiled.
 */
public class ConstantUtils {
    /**
     * Host only, with no scheme. The ENDPOINT values are paths starting with "/" and carry no
     * host. The system properties ntsmk.host and ntsmk.port point the app at another server.
     */
    public static final String url = System.getProperty("ntsmk.host", "203.0.113.10");
    /**
     * Integer.getInteger returns 443 both when ntsmk.port is unset and when it holds text that
     * does not parse as an integer, so a bad value falls back quietly instead of throwing. Like
     * url, it is read only once, when the class loads, and later property changes are not seen.
     */
    public static final int post = Integer.getInteger("ntsmk.port", 443);

    /**
     * The paths under /APPZHYWService/ and /PAYService/ repeat by hand the prefixes held in
     * service and service1 further down. Nothing builds them from those fields, so editing service
     * or service1 changes none of these paths.
     */
    public static final String ENDPOINT1 = "/APPZHYWService/webService?wsdl";
    public static final String ENDPOINT3 = "/APPZHYWService/userInfoService?wsdl";
    public static final String ENDPOINT4 = "/APPZHYWService/cardService?wsdl";
    public static final String ENDPOINT5 = "/APPZHYWService/chargeService?wsdl";

    /**
     * The /NTGjjService/ root used here and by ENDPOINTGJJ has no prefix field of its own.
     */
    public static final String ENDPOINT6 = "/NTGjjService/loanService?wsdl";
    public static final String ENDPOINTGJJ = "/NTGjjService/gjjService?wsdl";
    public static final String ENDPOINMSG = "/APPZHYWService/MessageService?wsdl";
    public static final String ENDPOINTPAY = "/PAYService/payService?wsdl";
    /**
     * Same text as ENDPOINTZXZF and paydd. Each is a separate literal, so a change to this path
     * has to be made in all three.
     */
    public static final String ENDPOINTCREATEORDER = "/PAYService/OnlineAccountService?wsdl";
    public static final String ENDPOINTOPENBIKE = "/APPZHYWService/bikeService?wsdl";
    public static final String ENDPOINTLIBRARY = "/APPZHYWService/bookService?wsdl";
    public static final String ENDPOINTPUSH = "/APPZHYWService/pushService?wsdl";
    public static final String ENDPOINTTRANSFER = "/PAYService/TransferOrder?wsdl";
    public static final String ENDPOINTZXZF = "/PAYService/OnlineAccountService?wsdl";
    /**
     * Not final, unlike the endpoints, so it can be reassigned at run time.
     */
    public static String SOFTVERSIONNAME = "2.1";//软件版本名称
    /**
     * Full URL with an explicit port 80 and no trailing slash, unlike the separate host and port
     * fields above. The system property ntsmk.update points it at another server.
     */
    public static final String UPDATESOFT_URL = System.getProperty("ntsmk.update", "http://203.0.113.10:80/CVICSECMS");//软件更新地址
    public static final String ENDPOINTKSQCHECK = "/APPZHYWService/CheckService?wsdl";
    public static final String APP_PATH = "/tct.ntsmk/";
    /**
     * Evaluated once when the class loads. The File from getExternalStorageDirectory is turned
     * into its path text and given a trailing separator, so /sdcard becomes /sdcard/.
     */
    public static final String SD_PATH = Environment.getExternalStorageDirectory() + File.separator;
    /**
     * Adds a leading slash after SD_PATH's trailing one, so /sdcard/ gives /sdcard//tct.ntsmk,
     * with no trailing slash. Linux path lookup treats the doubled slash as a single one.
     */
    public static final String APP_SD_PATH = SD_PATH + "/tct.ntsmk";
    /**
     * Traced with SD_PATH /sdcard/: /sdcard/ + /tct.ntsmk/ + download/ gives
     * /sdcard//tct.ntsmk/download/. It ends in a slash, so a file name can be appended directly.
     */
    public static final String APP_DOWNLOAD = SD_PATH + APP_PATH + "download/";
    /**
     * Starts true and can be switched off at run time. It is not stored anywhere, so it is true
     * again whenever the process restarts.
     */
    public static boolean ISUPDATETIP = true;
    public static String EWMUUID = "";
    /**
     * These page URLs carry their own scheme and host, so neither the ntsmk.host nor the
     * ntsmk.update property redirects them.
     */
    public static final String ErweimaH5Address = "http://www.citycard.example/CVICSECMS//nantong/scanQRTransfer/transfer.html";

    public static final String ErweimaH5Address1 = "http://www.citycard.example/CVICSECMS//nantong/scanQRTransfer/newtransfer.html";

    public static final String ErweimaH5zzAddress = "http://www.citycard.example/CVICSECMS//nantong/scanQRTransfer/transferUI.html";
    /**
     * Its value is the same text as its own name.
     */
    public static final String TrueDXCheckCode = "TrueDXCheckCode";

    /**
     * These session fields start empty or false and keep whatever was last written for the life of
     * the process. None is final, and this class never clears them.
     */
    public static boolean Islogin_flag = false;//判断是否登录
    public static String IDCARD = "";// 身份证号
    public static String SMKH = ""; // 市民卡号
    /**
     * A separate field from SMKH despite the same description, so writing one leaves the other
     * unchanged.
     */
    public static String TSGSMKH = ""; // 市民卡号
    public static String YHXM = "";
    public static String SJHM = "";
    public static String UUID = "";
    public static String TICKET = "";// 验证码
    /**
     * Held as text, so any counting needs parsing first. Integer.parseInt on the starting empty
     * string throws NumberFormatException.
     */
    public static String COUNT = "";// 已经尝试过的次数
    public static String USERPASSWORD = ""; // 密码
    public static String RETURNCODE = "";//银联返回的账单 银联开卡时使用
    public static String WSBZ = "";//网上标志
    public static String SHBZ = "";//审核标志1：通过
    public static String TXBZ = "";//通卡标志
    public static boolean TAXI = false;//是否签约出租车公司
    public static boolean CT = false;//开标记时是否签约出租车公司
    public static String zzddh = "";//线下转账生成的订单id
    public static String KHDM = "";
    public static String KHYH = "";
    public static String YHKH = "";
    public static String appddh = "";//微信订单号
    /**
     * A separate field from appddh, so each keeps its own value.
     */
    public static String appddh1 = "";

    public static String appddhzxc1 = "";//智能圈存订单号
    public static String appddhaccount = "";//在线账户增加金额订单号

    public static String groupid = ""; //网点group
    public static String czyh = "";//操作员
    public static String zxjyljlsh = "";//在线交易流水号
    public static String zfid = "";//zfid 增加账户第三方支付id
    public static String zxckt_zfid = "";//在线出卡添加账户第三方支付id
    public static String account_zfid = "";//添加账户第三方支付id
    public static String czbzw = "";//充值标志位
    public static String ktbzw = "";//开通标志位
    //------------------------------------------------
    public static String APP_ID = "YOUR_WECHAT_APP_ID";  //微信appid
    public static String out_trade_no = ""; // 微信支付订单号
    /**
     * Kept as a string, like zxcje and zongjeforpay, while AMOUNT below is an int starting at 0.
     * The two kinds need conversion before they can be compared.
     */
    public static String je = "";//交易金额
    public static String lx = "";//交易类型
    //------------------------------------------------
    public static String WeixinResultFrom = "";

    /**
     * Unlike the other method-name constants in this class, these five are not final and can be
     * reassigned at run time.
     */
    public static String SAVETRANSFERORDER = "SaveTransferOrder";
    public static String GETQRCODE = "getQRcode";
    public static String GETNICKNAME = "getNickName";
    public static String TRANSFERORDERPAGE = "QueryTransferTransactionPage";
    public static String TRANSFERORDERTRANSACTION = "QueryTransferTransaction";
    public static int AMOUNT = 0;//面额
    public static String zxcje = "";//在线出卡金额
    public static String jtkh = "";//交通卡
    public static String zjkh = "";//账户卡
    public static String isSameCard = "";//主账号

    /**
     * Two process-wide lists created once at class load. They are not final, so the reference
     * itself can be swapped, and their contents stay until they are cleared or replaced.
     */
    public static List<Map<String, Object>> goodsforpost = new ArrayList<>();//发起支付的商品json
    public static List<String> goodsforpost1 = new ArrayList<>();//发起支付的左右商品json
    public static String zongjeforpay = "";//在线商城交易总金额
    public static String yunfei = "";//在线商城运费
    public static String tzbz = "";//是否调用在线商城
    /**
     * Starts as the text 0, not empty like its neighbours.
     */
    public static String sxbz = "0";//在线商城筛选状态

    /**
     * These page addresses spell out their own base rather than building on urlh5, so changing
     * urlh5 alone moves none of them.
     */
    public static final String orderzt = "http://www.citycard.example/CVICSECMS//nantong/weilai/ddxx.html";//订单状态查询
    public static final String zhxq = "http://www.citycard.example/CVICSECMS//nantong/weilai/tradingrecord.html";
    public static final String txjdcx = "http://www.citycard.example/CVICSECMS//nantong/weilai/jdcxlb.html";//通行进度查询
    /**
     * A relative ?wsdl path among full page URLs, so unlike its neighbours it needs a host put in
     * front.
     */
    public static final String paydd = "/PAYService/OnlineAccountService?wsdl";//制作二维码时交易流水号
    public static final String txxz = "http://www.citycard.example/CVICSECMS//nantong/weilai/txxz.html";//通行费下载
    public static final String TX = "http://www.citycard.example/CVICSECMS//nantong/weilai/txian.html";//通行费申请
    public static final String czzfmm = "http://www.citycard.example/CVICSECMS//nantong/weilai/rechangepassword.html";//申请密码重置
    public static final String urlh5 = "http://www.citycard.example/CVICSECMS/";
    public static final String yhkbd = "http://www.citycard.example/CVICSECMS//nantong/weilai/yhkbd.html";//银行卡绑定
    public static final String gj = "http://www.citycard.example/CVICSECMS//nantong/scanQRTransfer/bustransferresult.html";//巴士公交
    /**
     * Has no /CVICSECMS/ segment, unlike the other page URLs here.
     */
    public static final String XIEYIBIKE = "http://www.citycard.example/nantong/query/news/bike.html";//共享单车用户协议
    /**
     * Ends with ?, so query parameters go straight after it with no separator to add.
     */
    public static final String kq = "http://www.citycard.example/CVICSECMS//nantong/futureLife/chargeCard.html?";//无感开通
    /**
     * A relative path ending in an open uuid= parameter; the id text is appended right after the
     * =.
     */
    public static final String erweima = "/CVICSECMS/ercodelogin.html?uuid=";
    public static final String xxzxh5 = "http://www.citycard.example/CVICSECMS//nantong/tuisong/tuisong.html";
    public static final String ks1_1 = "http://www.citycard.example/CVICSECMS//nantong/query/card_query/forbiddenCardOnline.html";
    public static final String nfcgyq = "http://www.citycard.example/CVICSECMS//nantong/query/news/NFC_point.html";
    public static final String feedbackh5 = "http://www.citycard.example/CVICSECMS//nantong/zxfk/purchaselist.html";

    public static final String MAPPARAMETER = "getMapparamter";//地图参数
    public static final String MAPLIST = "getMapList";//地图商户列表
    public static final String MAPCOOR = "getMapCoor";//商户坐标

    public static final String APPLOGINOUT = "appLoginOut";//线上退出登录

    /**
     * Each namespace ends with a slash. NAME_SPACE4 and NAME_SPACE7 hold the same text, as do
     * NAME_SPACEONLINECOUNT and NAME_SPACEZXZF, so either name in a pair gives the same value.
     */
    public static final String NAME_SPACE1 = "http://service.web.zhyw.pelletia.com/";
    public static final String NAME_SPACE3 = "http://service.user.zhyw.pelletia.com/";
    public static final String NAME_SPACE4 = "http://service.card.zhyw.pelletia.com/";
    public static final String NAME_SPACE5 = "http://service.charge.zhyw.pelletia.com/";
    public static final String NAME_SPACE6 = "http://service.loan.zhyw.pelletia.com/";
    public static final String NAME_SPACE7 = "http://service.card.zhyw.pelletia.com/";
    public static final String NAME_SPACEGJJ = "http://service.gjj.zhyw.pelletia.com/";
    public static final String NAME_SPACEMSG = "http://service.message.zhyw.pelletia.com/";
    public static final String NAME_SPACEPAY = "http://service.pay.zhyw.pelletia.com/";
    public static final String NAME_SPACEOPENBIKE = "http://service.bike.zhyw.pelletia.com/";
    public static final String NAME_SPACELIBRARY = "http://service.book.zhyw.pelletia.com/";
    public static final String NAME_SPACEPUSH = "http://service.push.zhyw.pelletia.com/";

    public static final String NAME_SPACETRANSFER = "http://service.transfer.zhyw.pelletia.com/";

    public static final String NAME_SPACEONLINECOUNT = "http://service.zxzh.zhyw.pelletia.com/";
    public static final String NAME_SPACEZXZF = "http://service.zxzh.zhyw.pelletia.com/";
    public static final String NAME_SPACEKSQCHECK = "http://service.check.zhyw.pelletia.com/";

    /**
     * 线上商城
     */
    public static final String OnlineShopList = "getOnlineShopList";
    /**
     * Same value as GETONLINESHOPLISTBYID further down.
     */
    public static final String GetOnlineShopListById = "getOnlineShopListById";
    public static final String GoodsList = "getGoodsList";
    public static final String GetGoodsNameList = "getGoodsNameList";
    public static final String GetCarGoodsList = "getCarGoodsList";
    public static final String UpdateCarNum = "updateCarNum";
    public static final String DeleteCarGoodsById = "deleteCarGoodsById";
    public static final String QUERYPUSEDTASK = "querypushed";
    public static final String getProAndCity = "getProAndCity";
    public static final String getOrderListPage = "getOrderListPage";
    public static final String deleteAddress = "deleteAddress";
    public static final String updateAddress = "updateAddress";
    public static final String insertReciveAddress = "insertReciveAddress";
    public static final String GetCarBy = "getCarBy";
    public static final String insertCarGoods = "insertCarGoods";
    public static final String getGoodsTotalNum = "getGoodsTotalNum";

    public static final String NAME_SPACEMALL = "http://service.onlineshop.zhyw.pelletia.com/";
    /**
     * MALL and qrsh hold the same path, and NAME_SPACEMALL just above is the namespace string kept
     * next to them.
     */
    public static final String MALL = "/APPZHYWService/OnlineShopService?wsdl";
    public static final String qrsh = "/APPZHYWService/OnlineShopService?wsdl";
    public static final String ACCOUNTISEXSIT = "accountIsExsit";// 查询条件
    public static final String LOGIN = "login"; //登录
    public static final String REGISTRE = "register"; //注册
    public static final String REGISTRE1 = "registerapp"; //注册
    public static final String CHANGEPWD = "changePWD"; //修改密码
    public static final String RESETSERVICEPWD = "resetServicePwd"; //修改密码
    public static final String UPDATEETSERVICEPWD = "updateServicePwd"; //修改密码
    public static final String INITRESETUSERPWD = "initResetUserPwd"; //修改密码
    public static final String UPDATEUSERPWD = "updateUserPwd"; //修改密码(旧)
    public static final String CARDACCOUNT = "getCardAccountYe"; // 查询公共账户余额
    public static final String WECHATREQUEST = "getWeChatRequest"; // 发起微信二维码
    public static final String ONLINECARDDEPOSIT = "OnlineCardDeposit"; // 发起微信充值
    public static final String ORDERINQUIRY = "OrderInquiry"; // 查询微信支付结果
    public static final String UPDATEPHOTO = "updataPhoto";
    public static final String BINDCARD = "bindCard"; // 绑定公共卡
    public static final String DISBINDCARD = "disBindCard"; // 解绑公共卡
    public static final String CONFIRMWRITECARDSUCCESS = "confirmWriteCardSuccess";
    public static final String PREORDER = "applyCard"; // 申请含图片和姓名添加
    public static final String ACCOUNTBALANCE = "GetAccountBalance";
    public static final String OnlineMallPay = "OnlineMallPay";
    public static final String PAYMENTMETHOD = "Paymentmethod";
    public static final String CONFIRMGOODS = "ConfirmGoods";
    public static final String CANBIND = "canBind"; // 判断是否否绑定
    public static final String RESETUSERPWD = "resetUserPwdAPP"; // 重置密码
    public static final String UPDATEZFBZ = "UpdateZfbz"; // 更新支付标志
    public static final String CANDISBIND = "canDisbind"; // 查询是否可解绑
    public static final String CANBIND1 = "getBindExpandCardList"; // 查询公交卡是否可绑定
    public static final String BINDCARDLIST = "getBindCardList"; // 查询绑定卡列表
    public static final String BINDCARDLISTTSG = "getBindCardListAndLibraryOpenFlag"; // 查询绑定卡列表
    public static final String BUSCX = "getConsumeByType";
    public static final String BALANCEQUERY = "Balancequery"; // 余额查询
    public static final String ADVANCEORDERS = "Advanceorders"; //小智助理公共订单
    public static final String ADVANCEORDERSKF = "AdvanceordersKF"; //小智助理开发订单
    public static final String GETWDXQBYYH = "getWdxqByYh"; // 根据查询条件查询到网点信息
    public static final String SENDMESSAGE = "sendMessage"; // 短信
    public static final String WIDTHDRAWCASH = "GetWithdrawCash"; // 提现
    public static final String QUERYBEFOREANDAFTERMONEY = "QueryBeforeAndAftetMoney"; // 交易前后余额查询
    public static final String GETWDMCBYWDXQ = "getWdmcByWdxq"; // 根据网点信息获得网点名称
    public static final String GETUSERINFO = "getUserInfo"; // 根据身份证获到用户信息
    public static final String GETUSERINFOAPP = "getUserInfoapp"; // 根据身份证获到用户信息
    public static final String PROBLEMATIC = "subProblematic"; // 线上挂失
    public static final String LOGIN1 = "loginapp"; //登录
    public static final String quickLoginapp = "quickLoginapp"; //快捷登录
    public static final String UPDATEUSERINFO = "updateUserInfo"; //修改地址
    public static final String UPDATEUSERINFOAPP = "updateUserInfoapp"; //修改地址
    /**
     * Both prefixes start and end with a slash. Appending bookService?wsdl to service gives
     * /APPZHYWService/bookService?wsdl, the same text as ENDPOINTLIBRARY.
     */
    public static final String service = "/APPZHYWService/";
    public static final String service1 = "/PAYService/";
    public static final String CHECKCODE = "getCheckCode";// 获取验证码
    public static final String CHECKPERSONAL = "checkPersonal";
    public static final String CHECKCARDEXIST = "checkCardExist";
    public static final String CHECKSFZH = "checkSfzh";
    public static final String CHECKZJHM = "checkZjhm";
    public static final String CHECKPHOTO = "checkPhoto";
    public static final String 			CHECKAPWD = "checkSPwd";
    public static final String CHECKSTATUSBEFOREOPENBIKE = "checkStatusBeforeOpenBike";
    public static final String CHECKTICKET = "ticketCheck";
    public static final String LOGINOUT = "loginOut";
    public static final String SMKXXBYZJHM = "getSmkxxByZjhm";// 根据证件号码获取市民卡信息
    public static final String GRZXCARDACCOUNT = "getGrzxCardAccountYe";//个人中心查询用户账户余额
    public static final String KSQUPDATE = "updateSmkxxStatus"; // 更新数据库的市民卡状态
    public static final String CREATEORDER = "createOrder"; // 创建二维码
    /**
     * A different method name from CREATEORDER despite the same description.
     */
    public static final String CREATEORDER1 = "createFutureLifeOrder"; // 创建二维码
    public static final String ISPAYED = "isPayed"; // 查询二维码支付状态

    public static final String getCarGoodsListAddTake = "getCarGoodsListAddTake";

    public static final String DISBINDCARD1 = "disBindExpandCard"; // 解绑公共卡
    public static final String GETIDTYPE = "getIDType"; // 根据登录用户信息获取证件类型
    //==============================================================================================
    public static final String ENDPOINTWX = "/PAYService/chargeService?wsdl";
    /**
     * A complete URL, not a relative path like the other ENDPOINT fields, so it is not joined to
     * url and post.
     */
    public static final String ENDPOINTALIPAY = "http://www.citycard.example/NTSMKAPP/notify.jspx";
    //==============================================================================================
    public static final String BIKEINFO = "BikeInfo";
    //=============================================================================================
    public static final String NFCPREPAY = "prepay"; //绑定
    public static final String NFCAFTPAY = "afterpay"; //退款
    //=============================================================================================
    public static final String GETPUSHINFO = "getPushInfo";// 广告栏内容
    public static final String NFCPREPAY2 = "prepayTwo"; //开通电子公交卡，移动定制业务
    public static final String SELECTCASHFLOW = "SelectCashFlow";// 查询离线交易流水接口
    public static final String GETPUSHINFOLIST = "getPushInfoList";// 广告栏内容
    public static final String CONSUMEDETAIL = "getConsumeDetailInfo";//交易记录
    public static final String GRZXCONSUMEDETAIL = "getgrzxConsumeDetailInfo";//交易记录
    public static final String TITLELISTPAGE = "getTitleListPage"; //获取首页标题头内容
    public static final String TITLELIST = "getTitleList";
    public static final String GETRESTAURANTINFO = "getRestaurantInfo"; //获取管理网点地址
    public static final String GETRESTAURANTINFOLIST = "getRestaurantInfoList";
    public static final String CONTENTBYID = "getContentByID"; //根据查询条件查询电子账单内容
    public static final String GETPARAM = "getParam"; //根据查询条件查询电子账单内容

    /**
     * A relative path like the endpoints, but not final, so it can be reassigned at run time.
     */
    public static String SM_LOGIN_URL = "/CVICSECMS/phoneLoginServlet.jspx";

    //==============================================================================================
    public static final String OPENBIKE = "openBike";// 开共享单车
    public static final String BORROWINFO = "borrowInfo";// 查询借书信息
    public static final String OPENLIBRARY = "openLibrary";
    //==============================================================================================
    public static final String TUPIANSTR = "/NTSMKAPP/roots/commons/pelletia/";
    //==============================================================================================
    public static final String TUPIAN = "http://www.citycard.example/NTSMKAPP/roots/commons/pelletia/";//正式环境
    public static final String ENDPOINTTSG = "http://www.citycard.example/NTSMKAPP/roots/commons/pelletia/";

    public static final String GETCARDQCSJYE = "getCardQcsjYe";
    public static final String GETCARDCTYE = "getCardCtYe";
    public static final String GETCARDQCSJJYJL = "getCardQcsjJyjl";
    public static final String GETCARDCTJYJL = "getCardCtJyjl";

    /**
     * These values do not always match their field names; for example, GETORDERXX holds
     * getOrderxx. When tracing a call, search by the string value and not only by the field name.
     */
    public static final String ActiveList = "getActiveList";
    public static final String CardSqQuery = "CardSqQuery";
    public static final String GETADDRESSLIST = "getAddressList";
    public static final String GETBANKTYPE = "getBankType";
    public static final String GETONLINESHOPLISTBYID = "getOnlineShopListById";
    public static final String GETORDERXX = "getOrderxx";
    public static final String GETTENPAYPARAM = "getTenPayParam";
    public static final String LOANLIST = "queryLoanListByName";
    public static final String QUERYGJJINFO = "queryGjjInfoByName";
    public static final String QUERYGJJLIST = "queryGjjListByName";
    public static final String QUERYLOADINFO = "queryLoadInfoByName";
    public static final String RECHARGEAGAIN = "ReChargeAgain";
    public static final String YBACCOUNT = "getYBAccount";
}
