/*
 * Holds a shared SOAP namespace, identifier values and web service method names as static fields,
 * plus a nested class of string keys.
 */
package com.ralsalia.ntsmk.util;

public class Constants {

    public static final String NAME_SPACE = "http://webservice.fes.example/";
    public static final String PARTNER_ID = "YOUR_PARTNER_ID";
    
    public static final String SJJFXX_METHOD = "MobileCreatePayOrder";
    public static final String SJGSD_METHOD = "mobilePayInfoFromSydw";
    public static final String CARBC_METHOD = "mobileQueryBusDate";
    public static final String JFXX_METHOD = "mobilePayinfo";
    public static final String DFYZM_METHOD = "mobileQueryUniqueKey";
    public static final String DFJFXX_METHOD = "mobileQueryElectricPay";
    public static final String DFURL_METHOD = "mobileQueryElectricQuery";
    public static final String COMPANY_METHOD = "mobileInstitutionInfo";
    public static final String Zxgg_METHOD = "getNewInfo";

    /**
     * Unlike the names above, these four are non-final statics, so any code can change them at run
     * time and every reader sees the change.
     */
    public static int JFXX = 20;
    public static int ZFJG = 0;
    public static String APP_ID = "YOUR_APP_ID";
    public static int FLAG = 0;
	/**
	 * Groups three string keys under one class name; each has a distinct value, so they don't
	 * collide.
	 */
	public static class ShowMsgActivity {
		public static final String STitle = "showmsg_title";     
		public static final String SMessage = "showmsg_message";
		public static final String BAThumbData = "showmsg_thumb_data";
	}
}
