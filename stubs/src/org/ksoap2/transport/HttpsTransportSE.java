/*
 * Stand-in for the ksoap2 library: the HTTPS transport. It uses HttpsURLConnection's default
 * socket factory and host name verifier, so whatever the app installs there applies.
 */
package org.ksoap2.transport;

public class HttpsTransportSE extends HttpTransportSE {
	public HttpsTransportSE(String host, int port, String file, int timeout) {
		super("https://" + host + ":" + port + file, timeout);
	}
}
