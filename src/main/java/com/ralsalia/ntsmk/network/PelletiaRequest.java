/*
 * Sends form-style POST requests to SM_LOGIN_URL through BaseRequest and returns the response body
 * as a UTF-8 string. Each request sends a fixed _secdata pair first, followed by the caller's
 * pairs. getSign separately builds a member-id and timestamp query fragment.
 */
package com.ralsalia.ntsmk.network;

import android.content.Context;
import android.text.TextUtils;

import com.ralsalia.ntsmk.util.ConstantUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PelletiaRequest {

	public static final String SM_LOGIN_URL = ConstantUtils.SM_LOGIN_URL;
	private BaseRequest baseRequest;
	ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();

	public PelletiaRequest(Context context) {
		baseRequest=new BaseRequest();
	}

	/**
	 * 用于通用接口获得数据签名
	 */
	public String getSign(String memberid) {
		// A null or empty id becomes "0", so the result always carries a member id.
		if (TextUtils.isEmpty(memberid)) {
			memberid = "0";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("_memberid=").append(memberid);
		// Seconds, not milliseconds: at 12345678 ms the fragment reads
		// "_memberid=0&_requesttime=12345".
		sb.append("&_requesttime=").append(System.currentTimeMillis() / 1000);
		return sb.toString();
	}



	public String getUrl() {
		StringBuilder sb = new StringBuilder();
		// The URL ends in a bare '?', with no query; parameters go in the POST body.
		sb.append(SM_LOGIN_URL).append("?");
		return sb.toString();
	}





	// 得到返回数据字符串，用于直接解析的情况
	public String getJSONString(ArrayList<NameValuePair> strParams)
			throws IOException, TimeoutException {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		// _secdata always comes first; the caller's pairs follow in their order, and duplicate
		// names are kept.
		param.add(new BasicNameValuePair("_secdata", "xx"));
		for (NameValuePair nvp : strParams) {
			param.add(new BasicNameValuePair(nvp.getName(), nvp.getValue()));
		}
		// postConnRequest sends the pairs to getUrl(), and inputToString decodes the returned
		// response as UTF-8.
		String str= baseRequest.inputToString(
				baseRequest.postConnRequest(param, getUrl()), "utf-8");
		return str;
	}



	/**
	 * 通用Post接口，参数数据为JSONString，
	 */

	public String getJSONByPost(ArrayList<NameValuePair> strParams)
			throws IOException, TimeoutException {

		return getJSONString(strParams);

	}

}
