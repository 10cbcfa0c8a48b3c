/*
 * Keeps images as PNG files under a folder on external storage, one file per name. saveBitmap
 * writes a file, getImage decodes one back, and the other methods count or delete files. The
 * folder is created only on the first save.
 */
package com.ralsalia.ntsmk.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的SD卡缓存：每张图一个文件，放在 SD卡根目录 + sdSubDir 下
 */
public class ImageFileCache {

	private final File dir;

	public ImageFileCache(String sdSubDir) {
		dir = new File(Environment.getExternalStorageDirectory(), sdSubDir);
	}

	/** 缓存的图片张数 */
	public int fileNumber() {
		String[] names = dir.list();
		// A missing folder lists as null and counts as 0.
		return names == null ? 0 : names.length;
	}

	/** 取缓存的图片，没有时返回null */
	public Bitmap getImage(String name) {
		File file = new File(dir, name);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** 保存图片；图片为空（如没有照片）时不保存 */
	public void saveBitmap(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return;
		}
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 删除一张缓存图片 */
	public void removeOneFlieCache(String name) {
		new File(dir, name).delete();
	}

	/** 清空缓存目录 */
	public void removeCache() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Only files directly in the folder go, because File.delete leaves a non-empty
				// subfolder in place.
				file.delete();
			}
		}
	}
}
