/*
 * Runs small read queries on a SQLite database: row counts, an existence check, and one column
 * read back as strings. Each query is built by joining the table, column and where text into SQL.
 * All three counts go through count, which reads the single result cell and closes its cursor.
 */
package com.app.util.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DbUtils {

	// SQL is formatted with this locale so numbers keep ASCII digits.
	public static final Locale MYLOCAL = Locale.US;

	public static long getCountByWhere(SQLiteDatabase db, String table, String where) {
		return count(db, "select count(*) from " + table + " where " + where, null);
	}

	public static long getTotal(SQLiteDatabase db, String table) {
		return count(db, "select count(*) from " + table, null);
	}

	public static boolean isExsit(SQLiteDatabase db, String table, String column, String value) {
		// Only the value is bound as a parameter; the table and column names are joined in as
		// text.
		return count(db, "select count(*) from " + table + " where " + column + "=?", new String[] { value }) > 0;
	}

	public static List<String> getList(SQLiteDatabase db, String column, String table, String where) {
		List<String> list = new ArrayList<String>();
		// The where text follows the keyword directly, so it must not be empty; each row adds
		// column 0 as a string, in cursor order.
		Cursor cursor = db.rawQuery("select " + column + " from " + table + " where " + where, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}

	private static long count(SQLiteDatabase db, String sql, String[] args) {
		Cursor cursor = db.rawQuery(sql, args);
		// A count(*) query returns one row; the moveToFirst check still gives 0 for an empty
		// cursor.
		long count = cursor.moveToFirst() ? cursor.getLong(0) : 0;
		cursor.close();
		return count;
	}
}
