/*
 * Checks that MD5 returns lowercase hex and MD5upper returns uppercase hex, each 32 digits long.
 */
package com.ralsalia.ntsmk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5twoTest {

	@Test
	public void loginSendsLowerHexAndPaySendsUpperHex() {
		assertEquals("25d55ad283aa400af464c76d713c07ad", new MD5two().MD5("12345678"));
		assertEquals("E10ADC3949BA59ABBE56E057F20F883E", new MD5two().MD5upper("123456"));
	}
}
