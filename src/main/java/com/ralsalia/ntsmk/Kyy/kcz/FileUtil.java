/*
 * Each CreateText call appends one timestamp line (yyyy-MM-dd HH:mm:ss) to credit.txt under
 * ConstantUtils.APP_SD_PATH, creating the folder first; I/O errors propagate as IOException.
 */
package com.ralsalia.ntsmk.Kyy.kcz;

import com.ralsalia.ntsmk.util.ConstantUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 圈存记录：卡片写入金额后，在SD卡应用目录的credit.txt里记下时间
 */
public class FileUtil {

	public void CreateText() throws IOException {
		File dir = new File(ConstantUtils.APP_SD_PATH);
		dir.mkdirs();
		// Append mode keeps earlier lines, and the file is created on the first call.
		FileWriter writer = new FileWriter(new File(dir, "credit.txt"), true);
		writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + "\n");
		writer.close();
	}
}
