/*
 * Opens the app's SQLite database at version 1 and gives raw insert and query on a named table.
 * Each row of name_table holds one code in its name column.
 */
package com.tortabex.lmn.city.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** BestpayPay.db: name_table keeps the platform's open city codes. */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "BestpayPay.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id autoincrements, so ordering by it returns the rows in insertion order.
		db.execSQL("CREATE TABLE name_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(ContentValues values, String table) {
		getWritableDatabase().insert(table, null, values);
	}

	/**
	 * Returns every column and row; the caller owns the cursor and must close it.
	 */
	public Cursor query(String table) {
		return getReadableDatabase().query(table, null, null, null, null, null, "_id");
	}
}
