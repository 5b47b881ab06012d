/*
 * Keeps viewed goods in a SQLite table named viewHistory inside viewHistory.db. The open helper
 * creates the table on first use, the two saveViewHistory overloads insert one or many goods with
 * bound parameters, and getAllViewHistory returns every row newest first as Good objects. Each
 * public call opens the database into the shared db field and closes it before returning, so every
 * call works on its own open and close cycle.
 */
package com.mm.guessyoulike.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mm.guessyoulike.model.Good;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = DBHelper.class.getSimpleName();
	// 数据库名称
	private static final String dbName = "viewHistory.db";

	private SQLiteDatabase db = null;

	public DBHelper(Context context) {
		// The version is fixed at 1; raising it would route to onUpgrade, which only logs and
		// leaves the schema as it is.
		super(context, dbName, null, 1);
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("create table if not exists viewHistory(");
		// The autoincrement _id grows with insert order, which getAllViewHistory relies on to sort
		// newest first.
		sql.append(ViewHistoryColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append(ViewHistoryColumns._GOOD_ID + " long,");
		sql.append(ViewHistoryColumns._IMG_URL + " text,");
		sql.append(ViewHistoryColumns._PRICE + " text,");
		sql.append(ViewHistoryColumns._SELL + " text,");
		sql.append(ViewHistoryColumns._ADDRESS + " text,");
		sql.append(ViewHistoryColumns._WEBSITE + " text,");
		sql.append(ViewHistoryColumns._NAME + " text)");
		Log.d(TAG, sql.toString());
		db.execSQL(sql.toString()); // 执行sql语句
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "oldVersion=" + oldVersion + "#newVersion=" + newVersion);
	}

	public void saveViewHistory(Good good) {
		db = getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("insert into viewHistory");
		sql.append("(" + ViewHistoryColumns._GOOD_ID + ",");
		sql.append(ViewHistoryColumns._IMG_URL + ",");
		sql.append(ViewHistoryColumns._PRICE + ",");
		sql.append(ViewHistoryColumns._SELL + ",");
		sql.append(ViewHistoryColumns._ADDRESS + ",");
		sql.append(ViewHistoryColumns._WEBSITE + ",");
		sql.append(ViewHistoryColumns._NAME + ")");
		// The seven placeholders bind by position to the value array below, so the column list and
		// the getter order must change together.
		sql.append("values(?,?,?,?,?,?,?)");
		Log.d(TAG, sql.toString());

		db.beginTransaction();
		// Values are bound rather than concatenated into the SQL, so quotes in names or URLs need
		// no escaping.
		db.execSQL(
				sql.toString(),
				new Object[] { good.getId(), good.getImgUrl(), good.getPrice(),
						good.getSell(), good.getAddress(), good.getWebsite(),
						good.getName() });
		db.setTransactionSuccessful();
		db.endTransaction();

		if (db != null) {
			db.close();
		}
	}

	public void saveViewHistory(List<Good> list) {
		db = getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("insert into viewHistory");
		sql.append("(" + ViewHistoryColumns._GOOD_ID + ",");
		sql.append(ViewHistoryColumns._IMG_URL + ",");
		sql.append(ViewHistoryColumns._PRICE + ",");
		sql.append(ViewHistoryColumns._SELL + ",");
		sql.append(ViewHistoryColumns._ADDRESS + ",");
		sql.append(ViewHistoryColumns._WEBSITE + ",");
		sql.append(ViewHistoryColumns._NAME + ")");
		sql.append("values(?,?,?,?,?,?,?)");
		Log.d(TAG, sql.toString());

		// Each goods gets its own transaction, so rows inserted before a failing one stay
		// committed; an empty list opens and closes the database without writing anything.
		for (Good good : list) {
			db.beginTransaction();
			db.execSQL(
					sql.toString(),
					new Object[] { good.getId(), good.getImgUrl(),
							good.getPrice(), good.getSell(),
							good.getAddress(), good.getWebsite(),
							good.getName() });
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		if (db != null) {
			db.close();
		}
	}

	public List<Good> getAllViewHistory() {
		List<Good> list = new ArrayList<Good>();
		db = getReadableDatabase();

		StringBuilder sql = new StringBuilder();
		// Sorting by _id descending puts the most recently saved goods first.
		sql.append("SELECT "
				+ ViewHistoryColumns._ID + ","
				+ ViewHistoryColumns._GOOD_ID + ","
				+ ViewHistoryColumns._IMG_URL + ","
				+ ViewHistoryColumns._PRICE + ","
				+ ViewHistoryColumns._SELL + ","
				+ ViewHistoryColumns._ADDRESS + " ,"
				+ ViewHistoryColumns._WEBSITE + "," + ViewHistoryColumns._NAME
				+ " FROM " + "viewHistory" + " ORDER BY "
				+ ViewHistoryColumns._ID + " DESC");
		Log.d(TAG, sql.toString());

		Cursor cursor = db.rawQuery(sql.toString(), null);

		if (cursor != null) {
			int index = 0;
			while (cursor.moveToNext()) {
				// column 0 is _id, reading starts at _good_id
				index = 0;
				Good good = new Good();
				// _good_id is declared long in the table but read back here with getString.
				good.setId(cursor.getString(++index));
				good.setImgUrl(cursor.getString(++index));
				good.setPrice(cursor.getString(++index));
				good.setSell(cursor.getString(++index));
				good.setAddress(cursor.getString(++index));
				good.setWebsite(cursor.getString(++index));
				good.setName(cursor.getString(++index));
				Log.d(TAG, good.toString());
				list.add(good);
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		if (db != null) {
			db.close();
		}

		return list;
	}
}
