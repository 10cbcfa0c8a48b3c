/*
 * Static helpers for card data: toInt and toIntR pack up to four bytes into an int in opposite
 * byte orders, toHexString renders bytes as uppercase hex, toAmountString formats money, and
 * getMacAddress reads the wlan0 address from sysfs.
 */
package com.ralsalia.ntsmk.Kyy.nfc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 卡片数据转换：字节转整数、十六进制、金额文字；本机MAC作终端机号
 */
public final class Util {
	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
			'F' };

	/** 从off起len个字节，高字节在前 */
	public static int toInt(byte[] b, int off, int len) {
		int ret = 0;
		for (int i = off; i < off + len; i++) {
			// Each step shifts in one byte; & 0xFF stops sign extension. {00,00,27,10} gives
			// 10000, and with more than four bytes the leading ones are shifted out.
			ret = (ret << 8) | (b[i] & 0xFF);
		}
		return ret;
	}

	/** 从off向前取len个字节，b[off]为最高字节（即低字节在前） */
	public static int toIntR(byte[] b, int off, int len) {
		int ret = 0;
		// Walks downward from off, which needs off - len + 1 >= 0; with b = {10,27,00,00}, off 3
		// and len 4 it reads 00 00 27 10 and returns 10000.
		for (int i = off; i > off - len; i--) {
			ret = (ret << 8) | (b[i] & 0xFF);
		}
		return ret;
	}

	/** 大写十六进制，如 {0x3F,0x00} -> "3F00" */
	public static String toHexString(byte[] d, int off, int len) {
		char[] ret = new char[len * 2];
		for (int i = 0; i < len; i++) {
			// Shift then & 0x0F takes the high nibble even for negative bytes; 0xAB gives 'A' then
			// 'B'.
			ret[i * 2] = HEX[(d[off + i] >> 4) & 0x0F];
			ret[i * 2 + 1] = HEX[d[off + i] & 0x0F];
		}
		return new String(ret);
	}

	/** 金额，两位小数，如 12.5 -> "12.50" */
	public static String toAmountString(float value) {
		// Without a Locale argument, the decimal separator follows the device default locale.
		return String.format("%.2f", value);
	}

	/** 本机wlan0的MAC，12位十六进制（作终端机号）；读不到时为12个0 */
	public static String getMacAddress() {
		String mac = "";
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
			String line = reader.readLine();
			reader.close();
			if (line != null) {
				// e.g. "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
				mac = line.trim().replace(":", "").toUpperCase();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The length check also rejects an empty or oddly formatted line, not only a missing file.
		return mac.length() == 12 ? mac : "000000000000";
	}
}
