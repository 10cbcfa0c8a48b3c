/*
 * Keeps a one-table SQLite log of name strings and looks them up. The constructor opens a writable
 * database at once, so the file is created and onCreate runs during construction. insertData adds
 * rows to the log_name column, and similarquery and query read it back. Both lookups return names
 * without duplicates, in the order the cursor returns them.
 */
package com.ralsalia.ntsmk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBManage extends SQLiteOpenHelper {
	static int init_version = 1;
	static String database_name = "android_sqlite_test.db";
	static String tab_name = "uer_log";
	static String tab_field01 = "_id";
	static String tab_field02 = "log_name";
	
	SQLiteDatabase mDatabase;
	
	public DBManage(Context context) {  
		super(context, database_name, null, init_version);
		// getWritableDatabase here creates the file and runs onCreate on first use, so insertData
		// can use mDatabase straight away.
		mDatabase = this.getWritableDatabase();
	}
		
	@Override
	public void onCreate(SQLiteDatabase db) {  
		// An "integer primary key" column becomes the row id, so inserts that leave _id out still
		// get a fresh value; log_name rejects null.
		String sql = "create table "+tab_name+" ( " + 
				tab_field01+" integer primary key , " +
				tab_field02+" text  not null) ";
			db.execSQL(sql);
	}

	/**
	 * Empty, so raising init_version changes the stored version but leaves the table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@SuppressWarnings("unused")
	public void insertData(String ...mString){
		int request_int =0;
		for (int i=0;i<mString.length;i++){ 
			ContentValues values = new ContentValues();
			values.put(tab_field02, mString[i]);
			mDatabase.insert(tab_name, null, values);
			request_int++;
		}
	}
	
	/**
	 * Substring match: the keyword is wrapped in % and bound as a parameter, so "ab" matches "cab"
	 * and "abc". Any % or _ inside the keyword also act as wildcards. Repeated names are
	 * collapsed, keeping the first one seen.
	 */
	public ArrayList<String> similarquery(String keyword){
		ArrayList<String> result_list = new ArrayList<String>();
		mDatabase = this.getReadableDatabase();
		Cursor c_test = mDatabase.query(tab_name, new String[] { tab_field02 }, tab_field02+"  LIKE ? ", new String[] { "%"+keyword+"%" },  null, null, null);
		String s ="SELECT  * FROM "+tab_name+" where "+tab_field02+" like '%"+keyword+"%'";
		while (c_test.moveToNext()) {
			String name = c_test.getString(c_test.getColumnIndex(tab_field02));
			if (!result_list.contains(name)) {
				result_list.add(name);
			}
		}
		c_test.close();
		return result_list;
	}
	
	/**
	 * Exact match, so every matching row holds the same text; after the de-duplication the list
	 * has either zero or one element. String.valueOf turns a null keyword into the text "null".
	 */
	public ArrayList<String> query(String keyword){
		ArrayList<String> result_list = new ArrayList<String>();
		mDatabase = this.getReadableDatabase();
		String current_sql_sel = "SELECT  * FROM "
				+ tab_name + " where "+ tab_field02+"=?";
				Cursor c_test = mDatabase.rawQuery(current_sql_sel, new String[] { String.valueOf(keyword) });
				while (c_test.moveToNext()) {
					String name = c_test.getString(c_test.getColumnIndex(tab_field02));
					if (!result_list.contains(name)) {
						result_list.add(name);
					}
				}	
				c_test.close();
		return result_list;
	}
}
