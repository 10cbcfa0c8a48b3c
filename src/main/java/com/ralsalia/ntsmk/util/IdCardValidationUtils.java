/*
 * Checks an ID number in a fixed order: length, digits in the first 17 characters, a real birth
 * date, the two-digit region prefix, then the final check character. It returns the message for
 * the first failure, so only one problem is reported per call.
 */
package com.ralsalia.ntsmk.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 18位居民身份证号码校验：地区、出生日期、校验码
 */
public class IdCardValidationUtils {

	// 省、自治区、直辖市代码
	private static final List<String> AREA_CODES = Arrays.asList("11", "12", "13", "14", "15", "21", "22",
			"23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51",
			"52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");
	// 前17位的加权因子
	private static final int[] WI = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	// 加权和除以11的余数对应的校验码
	private static final String VAL_CODES = "10X98765432";

	/**
	 * 校验身份证号码
	 * @return 有效时返回"true"，否则返回原因（日期不对也返回原因，不抛出；throws留给调用处的catch）
	 */
	public static String IDCardValidate(String IDStr) throws ParseException {
		if (IDStr.length() != 18) {
			return "身份证号码长度应该为18位。";
		}
		String ai = IDStr.substring(0, 17);
		if (!ai.matches("[0-9]{17}")) {
			return "身份证号码除最后一位外，都应为数字。";
		}
		// 出生日期要是真实存在的日期，在1900年之后且不晚于今天
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		format.setLenient(false);
		// Characters 7 to 14 are read as yyyyMMdd; with non-lenient parsing and a ParsePosition,
		// an impossible date such as month 13 gives null instead of a rolled-over date.
		Date birthday = format.parse(ai.substring(6, 14), new ParsePosition(0));
		if (birthday == null || birthday.after(new Date()) || Integer.parseInt(ai.substring(6, 10)) < 1900) {
			return "身份证生日无效。";
		}
		if (!AREA_CODES.contains(ai.substring(0, 2))) {
			return "身份证地区编码错误。";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Weighted sum of the first 17 digits. Example: seventeen ones give 100, and 100 % 11
			// = 1 selects check character '0'.
			sum += (ai.charAt(i) - '0') * WI[i];
		}
		// Uppercasing lets a lowercase x match the X check code.
		if (Character.toUpperCase(IDStr.charAt(17)) != VAL_CODES.charAt(sum % 11)) {
			return "身份证无效，不是合法的身份证号码";
		}
		return "true";
	}
}
