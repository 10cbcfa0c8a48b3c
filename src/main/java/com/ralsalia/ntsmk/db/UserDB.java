/*
 * Acts as a single process-wide store of string values by key, kept in DBHelper's user table.
 * getInstance keeps the first context it receives, and open must run before the other methods
 * because mDatabase starts as null. open builds the helper with the custom-path constructor and
 * caches one writable database. setValue tries an update and falls back to an insert, so each key
 * normally keeps one row.
 */
package com.ralsalia.ntsmk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserDB {
	
	private static UserDB manager;
	private static Context mContext;
	private static DBHelper mHelper;	
	private SQLiteDatabase mDatabase;
	
	private UserDB(){}
	
	/**
	 * Double-checked creation: only the first call's context is stored, and later contexts are
	 * ignored.
	 */
	public static UserDB getInstance(Context context){
		if(manager==null){
			synchronized(UserDB.class){
				if(manager==null){
					manager = new UserDB();
					mContext = context;
				}
			}
		}
		return manager;
	}

	/**
	 * Both steps run only once, so repeated calls are cheap and return the same instance for
	 * chaining.
	 */
	public UserDB open(){
		if(null == mHelper){
			mHelper = new DBHelper(mContext, "ntsmk.db");
		}
		if(null == mDatabase){
			mDatabase = mHelper.getWritableDatabase();
		}
		
		return this;
	}
	
	/**
	 * Wipes every stored key by dropping the table and recreating it empty; does nothing if the
	 * database is closed.
	 */
	public void clear() {
		if(mDatabase.isOpen()) {
			mDatabase.execSQL("DROP TABLE IF EXISTS tab_user");
			mHelper.createUserTab(mDatabase);
		}
	}
	
	/**
	 * Returns the value of the first row whose key matches, or null when there is no such row or
	 * the database is closed.
	 */
	public String getValue(String key) {
		String value = null;
		if(mDatabase.isOpen()) {

			Cursor curosr = mDatabase.query(DBHelper.TAB_USER, null, DBHelper._key + " = ? ", new String[]{key}, null, null, null);

			if(curosr.moveToNext()) {
				value = curosr.getString(curosr.getColumnIndex(DBHelper._value));				
			}
			
			curosr.close();
			
		}
		
		return value;
	}
	
	/**
	 * Returns the updated row count, or a new row id after an insert. Example: the first set of
	 * "flag" updates 0 rows, so it inserts and returns the new id such as 1; a second set updates
	 * 1 row and returns 1. A null value gives -1.
	 */
	public long setValue(String key, String value) {
		long num = updateValue(key,value);
		
		if(num<=0)
			num = insertValue(key,value);
		
		return num;
	}

	@SuppressWarnings("static-access")
	private int updateValue(String key,String value) {
		int num = -1;
		
		if(value!=null && mDatabase.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(DBHelper._value, value);
			// String.valueOf turns a null key into the literal text "null".
			num = mDatabase.update(DBHelper.TAB_USER, values, DBHelper._key+" = ?", new String[]{String.valueOf(key)});
		}
		
		return num;
	}
	
	@SuppressWarnings("static-access")
	private long insertValue(String key,String value) {
		long num = -1;
		
		if(value!=null && mDatabase.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(DBHelper._key, key);
			values.put(DBHelper._value, value);
			num = mDatabase.insert(DBHelper.TAB_USER, null, values);
		}
		
		return num;
	}
}
