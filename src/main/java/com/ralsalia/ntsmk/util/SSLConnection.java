/*
 * Replaces two process-wide HttpsURLConnection defaults. The first is a TLS socket factory whose
 * trust manager accepts any server certificate chain without checks; the second is a hostname
 * verifier that accepts every host. Connections created after the call use them. If building the
 * TLS context fails, the error is logged and only the hostname verifier is still installed.
 */
package com.ralsalia.ntsmk.util;

import android.content.Context;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * https访问：服务器以IP地址访问，使用自签名证书，信任所有证书和主机名
 */
public class SSLConnection {

	public static void allowAllSSL(Context context) {
		TrustManager[] trustAll = { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} };
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAll, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			LogUtil.e("SSLConnection", "allowAllSSL", e);
		}
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
	}
}
