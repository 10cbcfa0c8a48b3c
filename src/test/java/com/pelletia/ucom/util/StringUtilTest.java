/*
 * Pins StringUtil's helpers by example: space trimming, alignment measured in GBK bytes, cutting,
 * number and date shape checks, and HTML escaping with its reverse. Each test passes literal input
 * to static methods, so the tests share no state.
 */
package com.pelletia.ucom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void trimsRemoveOnlySpaces() throws Exception {
		// leftTrim strips spaces only, so the tab and everything after it stay; null gives the
		// empty string, not null.
		assertEquals("\ta ", StringUtil.leftTrim("  \ta "));
		assertEquals("", StringUtil.leftTrim(null));
		assertEquals(" a", StringUtil.rightTrim(" a  "));
		assertEquals("", StringUtil.rightTrim("   "));
		assertEquals("卡号", StringUtil.rightTrim("卡号 "));
		assertEquals("市民卡", StringUtil.rightTrim("市民卡  "));
		assertEquals("abc", StringUtil.allTrim("    a  b  c   "));
	}

	@Test
	public void alignCountsGbkBytes() throws Exception {
		assertEquals("000ab", StringUtil.alignStr("ab", 5, StringUtil.LEFT_SPACE, StringUtil.TRUNC_LEFT, '0'));
		// Width is counted in GBK bytes, not chars: the letter takes 1 byte and the CJK character
		// 2, so the 3 bytes get 2 spaces on the right to reach 5.
		assertEquals("a中  ", StringUtil.alignStr("a中", 5, StringUtil.RIGHT_SPACE, StringUtil.TRUNC_LEFT));
		// When the text is too long, TRUNC_LEFT drops leading characters and keeps the tail, while
		// TRUNC_RIGHT keeps the head.
		assertEquals("def", StringUtil.alignStr("abcdef", 3, StringUtil.LEFT_SPACE, StringUtil.TRUNC_LEFT));
		assertEquals("abc", StringUtil.alignStr("abcdef", 3, StringUtil.LEFT_SPACE, StringUtil.TRUNC_RIGHT));
	}

	@Test
	public void cutsGiveEmptyOrNullWhenTooShort() {
		// A cut longer than the string gives "" from leftStr but null from subStringByLength,
		// whose second argument is the start index and third the length.
		assertEquals("", StringUtil.leftStr("ab", 3));
		assertEquals("yz", StringUtil.rightStr("xyz", 2));
		assertNull(StringUtil.subStringByLength("abc", 1, 5));
		assertEquals("bc", StringUtil.subStringByLength("abc", 1, 2));
	}

	@Test
	public void numberAndDateShapes() {
		// isNumber accepts the empty string and refuses a sign; isDouble allows a leading minus
		// and an exponent, but not a plus or a bare leading dot.
		assertTrue(StringUtil.isNumber(""));
		assertFalse(StringUtil.isNumber("-1"));
		assertTrue(StringUtil.isDouble("-1.5e3"));
		assertFalse(StringUtil.isDouble("+1"));
		assertFalse(StringUtil.isDouble(".5"));
		// isLong's bound lies between these two 19-digit values, and unlike isNumber it refuses
		// the empty string.
		assertTrue(StringUtil.isLong("9000000000000000000"));
		assertFalse(StringUtil.isLong("9100000000000000000"));
		assertFalse(StringUtil.isLong(""));
		// The second argument picks the pattern: 0 takes the compact 14-digit form, 1 the dashed
		// form with time, 2 checks the month range, and 3 refuses a plain dashed date.
		assertTrue(StringUtil.isDateModel("20240131235959", 0));
		assertTrue(StringUtil.isDateModel("2024-01-31 23:59:59", 1));
		assertFalse(StringUtil.isDateModel("2024-13-01", 2));
		assertFalse(StringUtil.isDateModel("2024-01-01", 3));
	}

	@Test
	public void htmlAndBack() {
		String html = StringUtil.toHtml("a<b> & \"c\"\r\nd'");
		// Spaces become &nbsp; and CRLF becomes one <br>; contentToHtmlEdit then restores the
		// exact input, CRLF included.
		assertEquals("a&lt;b&gt;&nbsp;&amp;&nbsp;&#34;c&#34;<br>d&#39;", html);
		assertEquals("a<b> & \"c\"\r\nd'", StringUtil.contentToHtmlEdit(html));
		assertEquals("O''Neil", StringUtil.contentToHtmlquery("O'Neil"));
		assertEquals("c:/a/b", StringUtil.winURLToUNIX("c:\\a\\b"));
	}
}
