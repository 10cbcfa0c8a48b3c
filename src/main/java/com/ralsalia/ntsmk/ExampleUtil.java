/*
 * A static check that treats null and blank strings alike, so no instance is needed.
 */
package com.ralsalia.ntsmk;

/**
 * 推送消息用到的小工具
 */
public class ExampleUtil {

	/** 为 null、空串或只有空白时为真 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
