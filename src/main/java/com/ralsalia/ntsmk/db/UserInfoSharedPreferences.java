/*
 * Keeps the logged-in user's details in two places behind one eagerly created instance. The
 * "userinfo" SharedPreferences file holds the auto-login int and any strings set through
 * setString. Named user fields go through UserDB under fixed keys, and getters return "0" or ""
 * when a key is missing. getInstance must run first with a non-null context: it stores the static
 * context, preferences, editor and UserDB, then copies the stored fields into the public static
 * strings. Every setter also writes the matching static string.
 */
package com.ralsalia.ntsmk.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class UserInfoSharedPreferences {
	private static Context mContext;

	private static final String SETTING_INFO = "userinfo";
	

	/**
	 * One editor shared by every write method, so changes made by one method are committed
	 * together by the next commit call.
	 */
	private static SharedPreferences.Editor mSaveEditor;
	private static SharedPreferences saveInfo;
	/**
	 * Public copies of the stored fields, refreshed by getInstance and by each setter. mToken,
	 * mEmpInfo, contentId and mStatus are not reloaded by getInstance.
	 */
	public static String uuId = "";
	public static String tiCket = "";
	public static String mUserName = "";
	public static String mPassWord = "";
	public static String idCard = "";
	public static String sjHm = "";
	public static String yhXm = "";
	public static String ctFlag = "";
	public static String taxiFlag = "";
	public static String mToken = "";
	public static String mEmpInfo = "";
	public static String flag = "";
	public static String mflag = "";
	public static String shflag = "";
	public static String txflag = "";
	public static String qsjhm = "";
	public static String contentId = "";
	public static String mStatus = "";
	
	private static final String AUTO_LOGIN = "auto_login";
	private static final String UUID = "uuid";
	private static final String TICKET = "ticket";
	private static final String EMPINFO = "emp_info";
	private static final String USERNAME = "user_name";
	private static final String PASSWORD = "pass_word";
	private static final String IDCARD = "id_card";
	private static final String SJHM = "sjhm";
	private static final String YHXM = "yhxm";
	private static final String CTFLAG = "ctflag";
	private static final String FLAG = "flag";
	private static final String MFLAG = "mflag";
	private static final String SHFLAG = "shflag";
	private static final String QSJHM = "qsjhm";
	private static final String TXFLAG = "txflag";
	private static final String TAXIFLAG = "taxiflag";
	
	private static UserDB userDb;

	/**
	 * Created at class load, so getInstance always returns this object, even when given a null
	 * context.
	 */
	private static UserInfoSharedPreferences spUtil = new UserInfoSharedPreferences();

	/**
	 * Fetches the preferences again and replaces the shared editor before writing; commit writes
	 * to disk at once and reports success.
	 */
	public boolean setAutoLogin(int value) {
		saveInfo = mContext.getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
		mSaveEditor = saveInfo.edit();
		mSaveEditor.putInt(AUTO_LOGIN, value);
		return mSaveEditor.commit();
	}
	public int getAutoLogin() {
		saveInfo = mContext.getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
		// Defaults to 1 when auto_login has never been stored.
		return saveInfo.getInt(AUTO_LOGIN, 1);
	}
	
	/**
	 * Only checks the preferences file; keys kept in UserDB are not seen here.
	 */
	public boolean isContainKey(String key) {
		return saveInfo.contains(key);
	}

	public String getString(String key) {
		return saveInfo.getString(key, "");
	}

	public String getString(String key, String defValue) {
		return saveInfo.getString(key, defValue);
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, String> getAll() {
		// The unchecked cast does not convert values, so the int stored under auto_login is still
		// an Integer in this map.
		return (HashMap<String, String>) saveInfo.getAll();
	}

	public boolean setString(String key, String value) {
		// The put is made on the same editor after the remove and is committed by the same call.
		if (saveInfo.contains(key)) {
			mSaveEditor.remove(key);
		}
		mSaveEditor.putString(key, value);
		return mSaveEditor.commit();
	}

	public boolean clearItem(String key) {
		mSaveEditor.remove(key);
		return mSaveEditor.commit();
	}

	/**
	 * Empties the user table and the whole preferences file, auto_login included; the public
	 * static fields keep their old values.
	 */
	public boolean clearAllItem() {
		userDb.clear();
		mSaveEditor.clear();
		return mSaveEditor.commit();
	}
	
	/**
	 * Each getter reads the database on every call. A missing key gives "0" here and in shbz,
	 * txbz, UUID, ticket, empInfo and contentId, and gives "" in the other getters.
	 */
	public String getflag() {
		String flag = userDb.getValue(FLAG);
		if (flag == null) {
			flag = "0";
		}
		return flag;
	}

	public boolean setflag(String flag) {
		// Assigns the static field through the instance. It is updated even when the database
		// write fails.
		this.flag = flag;
		// True when setValue returns an updated row count or a new row id; a null value returns
		// false.
		return userDb.setValue(FLAG, flag) > 0;
	}

	public String getwsbz() {
		String mflag = userDb.getValue(MFLAG);
		if (mflag == null) {
			mflag = "";
		}
		return mflag;
	}

	public boolean setwsbz(String mflag) {
		this.mflag = mflag;
		return userDb.setValue(MFLAG, mflag) > 0;
	}

	public String getshbz() {
		String shflag = userDb.getValue(SHFLAG);
		if (shflag == null) {
			shflag = "0";
		}
		return shflag;
	}

	public boolean setshbz(String shflag) {
		this.shflag = shflag;
		return userDb.setValue(SHFLAG, shflag) > 0;
	}

	public String gettxbz() {
		String txflag = userDb.getValue(TXFLAG);
		if (txflag == null) {
			txflag = "0";
		}
		return txflag;
	}

	public boolean settxbz(String txflag) {
		this.txflag = txflag;
		return userDb.setValue(TXFLAG, txflag) > 0;
	}

	public String getqsjhm() {
		String qsjhm = userDb.getValue(QSJHM);
		if (qsjhm == null) {
			qsjhm = "";
		}
		return qsjhm;
	}
	public boolean setqsjhm(String qsjhm) {
		this.qsjhm = qsjhm;
		return userDb.setValue(QSJHM, qsjhm) > 0;
	}

	/**
	 * The key is supplied by the caller, so any key in the user table can be read; a missing key
	 * gives "0".
	 */
	public String getContentId(String CONTENTID) {
		String contentid = userDb.getValue(CONTENTID);
		if (contentid == null) {
			contentid = "0";
		}
		return contentid;
	}

	/**
	 * Unlike the other setters, this leaves the static contentId field unchanged.
	 */
	public boolean setContentId(String CONTENTID, String contentid) {
		return userDb.setValue(CONTENTID, contentid) > 0;
	}

	public boolean setUUID(String uuId) {
		this.uuId = uuId;
		return userDb.setValue(UUID, uuId) > 0;
	}

	public String getUUID() {
		String memberId = userDb.getValue(UUID);
		if (memberId == null) {
			memberId = "0";
		}
		return memberId;
	}

	public boolean setTicket(String tiCket) {
		this.tiCket = tiCket;
		return userDb.setValue(TICKET, tiCket) > 0;
	}

	public String getTicket() {
		String ticket = userDb.getValue(TICKET);
		if (ticket == null) {
			ticket = "0";
		}
		return ticket;

	}

	public boolean setUserName(String mUserName) {
		this.mUserName = mUserName;
		return userDb.setValue(USERNAME, mUserName) > 0;
	}

	public String getUserName() {
		String username = userDb.getValue(USERNAME);
		if (username == null) {
			username = "";
		}
		return username;
	}

	public String getIdCard() {
		String idCard = userDb.getValue(IDCARD);
		if (idCard == null) {
			idCard = "";
		}
		return idCard;
	}

	public boolean setIdCard(String idCard) {
		this.idCard = idCard;
		return userDb.setValue(IDCARD, idCard) > 0;
	}

	public String getSjhm() {
		String sjHm = userDb.getValue(SJHM);
		if (sjHm == null) {
			sjHm = "";
		}
		return sjHm;
	}

	public boolean setSjhm(String sjHm) {
		this.sjHm = sjHm;
		return userDb.setValue(SJHM, sjHm) > 0;
	}

	public String getYhxm() {
		String yhXm = userDb.getValue(YHXM);
		if (yhXm == null) {
			yhXm = "";
		}
		return yhXm;
	}

	public boolean setYhxm(String yhXm) {
		this.yhXm = yhXm;
		return userDb.setValue(YHXM, yhXm) > 0;
	}

	public String getCtflag() {
		String ctflag = userDb.getValue(CTFLAG);
		if (ctflag == null) {
			ctflag = "";
		}
		return ctflag;
	}
	
	/**
	 * Assigns the static field directly; the other setters do the same through this.
	 */
	public boolean setTaxiFlag(String taxiflag) {
		taxiFlag = taxiflag;
		return userDb.setValue(TAXIFLAG, taxiflag) > 0;
	}

	public String getTaxiFlag() {
		String taxiflag = userDb.getValue(TAXIFLAG);
		if (taxiflag == null) {
			taxiflag = "";
		}
		return taxiflag;
	}

	public boolean setCtflag(String ctflag) {
		this.ctFlag = ctflag;
		return userDb.setValue(CTFLAG, ctflag) > 0;
	}

	public boolean setPassword(String mPassWord) {
		this.mPassWord = mPassWord;
		return userDb.setValue(PASSWORD, mPassWord) > 0;
	}

	public String getPassword() {
		String password = userDb.getValue(PASSWORD);
		if (password == null) {
			password = "";
		}
		return password;

	}

	public boolean setEmpInfo(String empInfo) {
		this.mEmpInfo = empInfo;
		return userDb.setValue(EMPINFO, empInfo) > 0;
	}

	public String getEmpInfo() {
		String empInfo = userDb.getValue(EMPINFO);
		if (empInfo == null) {
			empInfo = "0";
		}
		return empInfo;

	}

	/**
	 * The context is replaced on every call, and the stored fields are loaded again each time.
	 * UserDB keeps the first context it was given, and open runs its setup only once. With a null
	 * context the instance is returned with nothing set up, so its methods then fail on null
	 * fields.
	 */
	public static UserInfoSharedPreferences getInstance(Context context) {
		mContext = context;
		if (mContext != null) {
			userDb = UserDB.getInstance(context);
			userDb.open();

			saveInfo = mContext.getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
			mSaveEditor = saveInfo.edit();
			// load the stored values into the static fields
			uuId = spUtil.getUUID();
			mUserName = spUtil.getUserName();
			mPassWord = spUtil.getPassword();
			idCard = spUtil.getIdCard();
			flag = spUtil.getflag();
			mflag = spUtil.getwsbz();
			shflag = spUtil.getshbz();
			txflag = spUtil.gettxbz();
			qsjhm = spUtil.getqsjhm();
			sjHm = spUtil.getSjhm();
			tiCket = spUtil.getTicket();
			yhXm = spUtil.getYhxm();
			ctFlag = spUtil.getCtflag();
			taxiFlag = spUtil.getTaxiFlag();
		}
		return spUtil;
	}

	private UserInfoSharedPreferences() {
	}

}
