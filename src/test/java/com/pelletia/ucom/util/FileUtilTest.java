/*
 * Round-trips 100 characters through FileUtil: a Base64 string becomes a file under /tmp/upload
 * and is read back as Base64, after which the file no longer exists. A name that climbs out of the
 * directory must raise IOException.
 */
package com.pelletia.ucom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelletia.ucom.util.encryption.Base64Util;

import java.io.File;
import java.io.IOException;
import java.util.Base64;

import org.junit.Test;

public class FileUtilTest {

	@Test
	public void base64BecomesAFileInTheUploadDirectoryAndBack() throws Exception {
		String text = new String(new char[100]).replace('\0', 'x');
		File f = FileUtil.reduceBufferToFile(Base64Util.encryptByBase64(text), "upload", "ucom-test.txt");
		// Canonical paths compare the real locations rather than the way each path is spelled.
		assertEquals(new File("/tmp/upload/ucom-test.txt").getCanonicalPath(), f.getCanonicalPath());
		assertEquals(text, new String(Base64.getDecoder().decode(FileUtil.reduceFileToBuffer(f))));
		assertFalse(f.exists());
	}

	@Test(expected = IOException.class)
	public void aNameOutsideTheUploadDirectoryIsRefused() throws Exception {
		FileUtil.reduceBufferToFile("YQ==", "upload", "../ucom-escape.txt");
	}
}
