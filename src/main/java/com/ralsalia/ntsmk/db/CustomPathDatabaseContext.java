/*
 * Wraps a Context so that databases opened through it are stored under dirPath instead of the
 * app's default database folder; both openOrCreateDatabase overloads resolve the file through
 * getDatabasePath.
 */
package com.ralsalia.ntsmk.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 把数据库文件放在指定目录下的Context
 */
public class CustomPathDatabaseContext extends ContextWrapper {

	private final String dirPath;

	public CustomPathDatabaseContext(Context base, String dirPath) {
		super(base);
		this.dirPath = dirPath;
	}

	@Override
	public File getDatabasePath(String name) {
		File dir = new File(dirPath);
		// The directory is created on each lookup; mkdirs just returns false when it already
		// exists.
		dir.mkdirs();
		return new File(dir, name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
	}
}
