/* Stand-in for the ksoap2 library's copy of Apache's TextUtils. */
package org.ksoap2.apache.http.util;

public final class TextUtils {
	private TextUtils() {
	}

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}
}
