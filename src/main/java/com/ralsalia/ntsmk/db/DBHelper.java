/*
 * Creates and opens the app's SQLite file holding two key/value tables, one for user fields and
 * one for app settings. The one-argument constructor opens "ntsmk.db" in the default database
 * location. The two-argument one opens the given file name through a CustomPathDatabaseContext
 * built with a directory under the app's files directory. UserDB drops and rebuilds the user table
 * through createUserTab.
 */
package com.ralsalia.ntsmk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsalia.ntsmk.NTSMKApplication;

public class DBHelper extends SQLiteOpenHelper{
	
	public static final String TAB_APP_SETTING = "tab_app_setting";
	public static final String TAB_USER = "tab_user";	

	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "ntsmk.db"; 
	
	public static final String _key = "_key";
	public static final String _value = "_value";
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@SuppressWarnings("deprecation")
	public DBHelper(Context context, String fileName) {
		// getDirPath must be static because it runs inside the super(...) argument list, before
		// this object exists.
		super(new CustomPathDatabaseContext(context, getDirPath()), fileName, null, DATABASE_VERSION);
	}
	
	private static String getDirPath(){
		// NTSMKApplication.currentContext must already be set when this constructor runs,
		// otherwise getFilesDir is called on null.
		String dirPath = NTSMKApplication.currentContext.getFilesDir() + "/tct.ntsmk/";
		
		return dirPath;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createUserTab(db);
		createAppStttingTab(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // Runs only when a database file stored with an older version is opened; while
		 // DATABASE_VERSION stays 1 it is not reached.
		 db.execSQL("ALTER TABLE coursewareTable ADD COLUMN other TEXT");
	}
	
	/**
	 * Both tables share one shape: an autoincrement id plus text _key and _value. Keys are not
	 * unique in the schema, so one row per key depends on callers updating before inserting. IF
	 * NOT EXISTS lets a second call on an existing table do nothing.
	 */
	public void createUserTab(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(TAB_USER);
		builder.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		builder.append(_key);
		builder.append(" TEXT, ");
		builder.append(_value);
		builder.append(" TEXT");
		builder.append(");");
		db.execSQL(builder.toString());
	}

	public void createAppStttingTab(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(TAB_APP_SETTING);
		builder.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		builder.append(_key);
		builder.append(" TEXT, ");
		builder.append(_value);
		builder.append(" TEXT");
		builder.append(");");
		db.execSQL(builder.toString());
	}
}
