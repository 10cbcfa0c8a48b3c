/*
 * Pads and formats fixed-width text fields, and converts between decimal, hex and packed-digit
 * forms for building request messages. addMsgLength and addMAC finish a message that was assembled
 * elsewhere. addMsgLength overwrites the first six characters with the length of the rest. addMAC
 * then overwrites characters 72 to 79 with an eight-character check string from createaSecret,
 * computed over the message with those characters left out. addMAC must run second, because the
 * check covers the length prefix.
 */
package com.ralsalia.ntsmk.Kyy.nfc;

import java.io.ByteArrayOutputStream;

public class Msg {

	/**
	 * generate Blank str
	 */
	public static String generateBlankStr(int count) {
		// A count of zero or less yields an empty string, because the loop in generateFixupStr
		// never runs.
		return generateFixupStr(" ", count);
	}

	/**
	 * append Blank to right with blackCount count
	 */
	public static String appendBlankRight(String source, int blankCount) {

		// Width is measured in bytes of the platform default charset, so a multi-byte character
		// uses up more than one position. A source already at or over blankCount comes back
		// unchanged and is never truncated. For example, "900010" padded to 11 gains five spaces.
		int len = source.getBytes().length;
		String result = source;
		if (len < blankCount) {
			int rightBlankCount = blankCount - source.getBytes().length;
			// is fixup the right
			result = result + generateBlankStr(rightBlankCount);
		}
		return result;
	}

	/**
	 * generate Zero str
	 */
	public static String generateZeroStr(int count) {
		return generateFixupStr("0", count);
	}

	/**
	 * append Zero to right with blankCount count
	 */
	public static String appendZeroRight(String source, int blankCount) {

		// Uses the same byte-length rule as appendBlankRight, but pads with '0' on the right.
		int len = source.getBytes().length;
		String result = source;
		if (len < blankCount) {
			int rightBlankCount = blankCount - source.getBytes().length;
			// is fixup the right
			result = result + generateZeroStr(rightBlankCount);
		}
		return result;
	}

	/**
	 * append Zero to left with zeroCount count
	 */
	public static String appendZeroLeft(String source, int zeroCount) {

		// The six-digit length prefix relies on this, so "250" becomes "000250". Longer input is
		// returned as it is.
		int len = source.getBytes().length;
		String result = source;
		if (len < zeroCount) {
			int leftZeroCount = zeroCount - source.getBytes().length;
			// is fixup the left
			result = generateZeroStr(leftZeroCount) + result;
		}
		return result;
	}

	/**
	 * generate fixup str
	 */
	public static String generateFixupStr(String me, int count) {

		String result = "";
		// Concatenates me count times.
		for (int i = 0; i < count; i++) {
			result = result + me;
		}
		return result;
	}

	// add msg length
	public static String addMsgLength(String message) {
		// The first six characters are dropped and replaced by the byte length of the remainder.
		// For example, 250 bytes after the prefix give "000250" followed by that remainder. A
		// message shorter than six characters throws StringIndexOutOfBoundsException.
		String msgTrim = message.substring(6, message.length());
		int len = msgTrim.getBytes().length;
		String msgLen = appendZeroLeft(Integer.toString(len), 6);
		return msgLen + msgTrim;
	}

	// add mac
	public static String addMAC(String message, int macType) {
		// Needs at least 80 characters. Positions 72 to 79 are left out of the checksum input and
		// then replaced by the eight-character result, so the message length does not change.
		String msgTmp = message.substring(0, 72) + message.substring(80, message.length());
		String mac = createaSecret(msgTmp, macType);
		return message.substring(0, 72) + mac + message.substring(80, message.length());
	}

	/**
	 * 由输入串和类型生成8位可打印字符的校验串
	 * 入参有两个：第一个为输入串，第二个为类型
	 */
	public static String createaSecret(String password, int keyType) {
		// Starting seeds. Input byte i adds into slot i % 8.
		char[] secret = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h' };
		byte[] pwdAry = password.getBytes();
		short tempShort = 0;
		for (int i = 0; i < pwdAry.length; i++) {
			// Negative bytes are widened to 0..255 so each counts as unsigned.
			tempShort = pwdAry[i];
			if (tempShort < 0) {
				tempShort = (short) (256 + tempShort);
			}
			// The modulus is 'a' + keyType, which is 97 when keyType is 0. At i = 0 the added term
			// is always 0, so a one-byte input leaves every seed untouched.
			secret[i % 8] += (((char) ((i * tempShort) % ('a' + keyType))) + i);
			secret[i % 8] = (char) ((short) secret[i % 8] % 256);
		}
		// Maps each slot to a printable character. The % 126 + 1 step gives 1..126, values below
		// '!' are raised by 33 + i * 7, and '|' is replaced by 126 - i. Traced example: input "A"
		// leaves the seeds at 97..104, which become 98..105, giving "bcdefghi".
		for (int i = 0; i < 8; i++) {
			int tempChar = secret[i];
			if (tempChar <= 0) {
				tempChar = -tempChar;
			}
			secret[i] = (char) tempChar;
			secret[i] = (char) ((secret[i] % (128 - 2)) + 1);

			if (secret[i] < '!') {
				secret[i] += (33 + i * 7);
			}
			if (secret[i] == '|') {
				secret[i] = (char) (128 - 2 - i);
			}
		}
		return new String(secret);
	}

	// 十进制转为十六进制
	public static String dec2Hex(String strNum) {

		StringBuffer strBuff = new StringBuffer();
		int inum = Integer.parseInt(strNum);

		// Reads the 32-bit value four bits at a time, most significant first, giving eight
		// uppercase hex digits. "255" gives "000000FF", and negative numbers come out in two's
		// complement. Non-numeric input throws NumberFormatException from parseInt.
		for (int i = 0; i < 8; i++) {
			int tmp = (inum >> ((7 - i % 8) * 4)) & 0x0F;

			if (tmp < 10) {
				strBuff.append(tmp);
			} else {
				tmp -= 10;
				strBuff.append((char) ('A' + tmp));
			}
		}

		String strTmp = strBuff.toString();
		String strReturn = "";
		for (int i = 0; i < 4; i++) {
			String str = strTmp.substring(2 * i, 2 * (i + 1));
			strReturn = str + strReturn;
		}

		return strTmp;
	}

	public static byte[] hexStringToBytes(String hexString) {
		// Null or empty input returns null rather than an empty array.
		if ((hexString == null) || hexString.equals("")) {
			return null;
		}
		String upperCaseHexStr = hexString.toUpperCase();
		// An odd trailing character is ignored because the length rounds down.
		int length = upperCaseHexStr.length() / 2;
		char[] hexChars = upperCaseHexStr.toCharArray();
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			result[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return result;
	}

	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	private static byte toByte(char c) {
		byte b = (byte) "0123456789ABCDEF".indexOf(c);
		return b;
	}

	public static byte[] str2cbcd(String str) {
		// An odd-length string gets a leading "0" so the digits pair up. Each pair packs into one
		// byte with the first digit high, so "123" becomes 0x01 0x23.
		str = str.length() % 2 != 0 ? "0" + str : str;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		char[] cs = str.toCharArray();
		for (int i = 0; i < cs.length; i += 2) {
			int high = cs[i] - 48;
			int low = cs[i + 1] - 48;
			baos.write(high << 4 | low);
		}
		return baos.toByteArray();
	}

	/**
	 * 十六进制字符串转为长整数
	 */
	public static Long hex2dec(String hex) {
		// 注意：超出Long取值范围时parseLong会抛出NumberFormatException
		return Long.parseLong(hex, 16);
	}

	// 十六进制字符串转换成字节数组
	public static final byte[] hexStr2Bytes(String paramString) {
		// An odd trailing character is ignored. Each pair is parsed in base 16 and narrowed to a
		// byte, so "FF" becomes -1.
		byte[] arrayOfByte = new byte[paramString.length() / 2];
		for (int i = 0; i < arrayOfByte.length; i++) {
			arrayOfByte[i] = (byte) Integer.parseInt(paramString.substring(i * 2, i * 2 + 2), 16);
		}
		return arrayOfByte;
	}
}
