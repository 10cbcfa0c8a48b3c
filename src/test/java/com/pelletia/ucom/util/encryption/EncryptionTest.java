/*
 * Round-trips strings through the Base32 and Base64 helpers and pins the shape of their output,
 * their null handling and how they treat stray or broken input.
 */
package com.pelletia.ucom.util.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EncryptionTest {

	@Test
	public void base32RoundTripInItsOwnAlphabet() {
		String s = "{\"name\":\"card\",\"no\":\"3105\"}";
		String enc = Base32Util.encrypt(s);
		// The encoded text uses 32 letters, A to Z plus a to f, then '=' padding; on failure the
		// message shows the encoded text.
		assertTrue(enc, enc.matches("[A-Za-f]+=*"));
		assertEquals(s, Base32Util.decrypt(enc));
		// characters out of the alphabet are skipped
		assertEquals(s, Base32Util.decrypt(enc.substring(0, 10) + "\r\n" + enc.substring(10)));
	}

	@Test
	public void base64RoundTripInLinesOf76() {
		// The 100 zero chars of a new array are replaced, giving a string of 100 'a'.
		String s = new String(new char[100]).replace('\0', 'a');
		String enc = Base64Util.encryptByBase64(s);
		assertEquals(76, enc.indexOf('\n'));
		// 100 bytes make 34 groups of three, the last one padded, so there are 136 encoded chars;
		// the one line break after the first 76 brings the length to 137.
		assertEquals(137, enc.length());
		assertEquals(s, Base64Util.decryptBase64(enc));
		assertNull(Base64Util.encryptByBase64(null));
		assertNull(Base64Util.decryptBase64(null));
		// a broken ending is logged and gives null
		assertNull(Base64Util.decryptBase64("YQ=x"));
	}
}
