package com.renmevo.yyhl.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Key-value store: one table of text keys and values in yyhl.db. Missing keys read back as an
 * empty string, never null.
 */
public class LocalDataOperator extends SQLiteOpenHelper {

	private static final String DB_NAME_LOCAL_DATA = "yyhl.db";
	private static final int DB_NAME_LOCAL_DATA_VERSION = 1;
	private static final String VALUE_NULL = "";

	private static LocalDataOperator instance = null;
	private SQLiteDatabase db;
	private Cursor cursor;

	private final String TABLE_NAME_PREFIX = "user";
	private final String TABLE_NAME_LOCAL_INFO = TABLE_NAME_PREFIX + "0";
	private final String COLUMN_NAME_KEY = "key";
	private final String COLUMN_NAME_VALUE = "value";

	private final String SQL_CREATE_TABLE_LOCAL_DATA = "Create table " + TABLE_NAME_LOCAL_INFO + "("
			+ COLUMN_NAME_KEY + " text primary key ," + COLUMN_NAME_VALUE + " text );";

	private LocalDataOperator(Context context) {
		super(context, DB_NAME_LOCAL_DATA, null, DB_NAME_LOCAL_DATA_VERSION);
	}

	/**
	 * The first context passed is kept. Later calls return the same instance and ignore their
	 * argument.
	 */
	public static LocalDataOperator getInstance(Context context) {
		instance = instance == null ? new LocalDataOperator(context) : instance;
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String info = "";
		try {
			this.db = db;

			db.execSQL(SQL_CREATE_TABLE_LOCAL_DATA);


			info += "db info: path=" + db.getPath();
			info += " version=" + db.getVersion();
			info += " maximumSize=" + db.getMaximumSize();
			info += " pageSize=" + db.getPageSize();
		} catch (Exception exception) {
			Log.e(LocalDataOperator.class.getName() + "onCreate() exception", exception.getMessage());
		} finally {
			Log.i(this.getClass().getName() + " onCreate() execute", info);
		}
	}

	/**
	 * Upsert: update the row with this key, and insert only if no row matched. Returns the rows
	 * updated, the new row id, -1 if the insert failed, or 0 after an exception.
	 */
	public long put(String key, String value) {
		long row = 0;
		try {
			db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME_KEY, key);
			cv.put(COLUMN_NAME_VALUE, value);
			String whereClause = COLUMN_NAME_KEY + "=?";
			String[] whereArgs = { key };
			row = db.update(TABLE_NAME_LOCAL_INFO, cv, whereClause, whereArgs);
			if (row == 0) {
				row = db.insert(TABLE_NAME_LOCAL_INFO, null, cv);
			}
		} catch (Exception exception) {
			Log.e(this.getClass().getName() + "put () exception", exception.getMessage());
		} finally {
			Log.i(this.getClass().getName() + "put () execute", "row=" + row + " key=" + key + " value=" + value);
		}
		return row;
	}

	/**
	 * Appends to an existing value only. If the key is missing or its value is empty, nothing is
	 * written.
	 */
	public void addOn(String key, String value) {
		try {
			String oldValue = get(key);
			if (!oldValue.equals("")) {
				update(key, oldValue + value);
			}
		} catch (Exception exception) {
			Log.e(this.getClass().getName() + "addOn() exception", exception.getMessage());
		} finally {
			Log.i(this.getClass().getName() + " addOn() exceute", "");
		}
	}

	/**
	 * Closes the database afterwards; the next call reopens it through getWritableDatabase.
	 */
	public void delete(String key) {
		try {
			db = getWritableDatabase();
			String where = COLUMN_NAME_KEY + "=?";
			String[] whereValues = { key };
			db.delete(TABLE_NAME_LOCAL_INFO, where, whereValues);
			closeDB();
		} catch (Exception exception) {
			Log.e(this.getClass().getName() + "delete ()", exception.getMessage());
		} finally {
			Log.i(this.getClass().getName() + " delete()", "key=" + key);
		}
	}

	/**
	 * Always returns a string: empty for a missing key or after an error.
	 */
	public String get(String key) {
		String value = null;

		cursor = null;
		try {

			if ((cursor = selectOne(key)) != null) {
				value = getValueInCursor(key, cursor);
			}
			cursor.close();

			value = (value == null) ? VALUE_NULL : value;

		} catch (Exception exception) {
			Log.e(this.getClass().getName() + "get ()", exception.getMessage());
		} finally {
			value = (value == null) ? VALUE_NULL : value;
			Log.i(this.getClass().getName() + " get()", "key=" + key + " value=" + value);
		}
		return value;
	}

	/**
	 * Any version change drops the table and recreates it empty, so all stored pairs are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String info = "";
		try {

			String sql = " DROP TABLE IF EXISTS " + TABLE_NAME_LOCAL_INFO;
			this.db = db;
			db.execSQL(sql);

			onCreate(db);

			info += "db info: path=" + db.getPath();
			info += " version=" + db.getVersion();
			info += " maximumSize=" + db.getMaximumSize();
			info += " pageSize=" + db.getPageSize();
		} catch (Exception exception) {
			Log.e(this.getClass().getName() + "onUpgrade () exception", exception.getMessage());
		} finally {
			Log.i(this.getClass().getName() + " onUpgrade() execute", info);
		}
	}

	private void update(String key, String value) {
		long row = 0;
		try {
			db = getWritableDatabase();
			String where = COLUMN_NAME_KEY + "=?";
			String[] whereValues = { key };
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME_VALUE, value);
			row = db.update(TABLE_NAME_LOCAL_INFO, cv, where, whereValues);
		} catch (Exception exception) {
			Log.e(this.getClass().getName() + "update() exception", exception.getMessage());
		} finally {
			Log.i(this.getClass().getName() + " update() execute", "row=" + row + " key=" + key + " value=" + value);
		}
	}

	/**
	 * Scans from the first row for an exact key match and returns null when none is found.
	 */
	private String getValueInCursor(String key, Cursor cursor) {
		String value = null;
		try {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				// column 0 is the key, column 1 the value
				String curKey = cursor.getString(0);
				if (curKey.equals(key)) {
					value = cursor.getString(1);
					break;
				}
				cursor.moveToNext();
			}

		} catch (Exception exception) {
			Log.e(this.getClass().getName() + " getCurosrValue", exception.getMessage());
		} finally {
			Log.i(this.getClass().getName() + " getValueInCursor()", "key=" + key + " value=" + value);
		}
		return value;
	}

	/**
	 * The key is bound as an argument, so it needs no quoting. The cursor is also kept in the
	 * shared field.
	 */
	private Cursor selectOne(String key) {

		cursor = null;
		try {
			db = getReadableDatabase();

			boolean distinct = true;
			String[] columns = { COLUMN_NAME_KEY, COLUMN_NAME_VALUE };
			String where = COLUMN_NAME_KEY + "=?";
			String[] selectionArgs = { key };
			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;

			cursor = db.query(distinct, TABLE_NAME_LOCAL_INFO, columns, where, selectionArgs, groupBy, having, orderBy, limit);
			if (cursor != null) {
				cursor.moveToFirst();
			}

		} catch (Exception exception) {
			Log.e(this.getClass().getName() + " selectOne()", exception.getMessage());
		} finally {
			Log.i(this.getClass().getName() + " selectOne() execute", "cursor=" + cursor);
		}

		return cursor;
	}

	private Cursor selectAll() {
		cursor = null;
		try {
			db = getReadableDatabase();

			String[] columns = { COLUMN_NAME_KEY, COLUMN_NAME_VALUE };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;

			cursor = db.query(TABLE_NAME_LOCAL_INFO, columns, selection, selectionArgs, groupBy, having, orderBy);
		} catch (Exception exception) {
			Log.e(this.getClass().getName() + " selectAll()", exception.getMessage());
		} finally {
			Log.i(this.getClass().getName() + " selectAll() execute", " cursor=" + cursor.toString());
		}

		return cursor;
	}

	/**
	 * Sets db to null so a closed handle is not reused; callers get a fresh one from
	 * getReadableDatabase or getWritableDatabase.
	 */
	public void closeDB() {
		try {
			if (db != null) {
				db.close();
				db = null;
			}
		} catch (Exception exception) {
			Log.e(this.getClass().getName() + "closeCurrentDB() exception", exception.getMessage());
		} finally {
			Log.i(this.getClass().getName() + " closeDB() execute", "");
		}
	}

	/**
	 * Drops and recreates the table, leaving it empty, then closes the database.
	 */
	public void resetDB() {

		try {

			db = this.getWritableDatabase();

			if (db != null) {
				String sql = " DROP TABLE IF EXISTS " + TABLE_NAME_LOCAL_INFO;
				db.execSQL(sql);

				onCreate(db);

				Cursor all = selectAll();
				String log_msg = "db= " + db + " ;table record rows count= " + (all == null ? 0 : all.getCount());
				Log.i(this.getClass().getName() + " resetDB() done", log_msg);
				if (all != null) {
					all.close();
				}

				db.close();
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName() + " resetDB() exception", e.getMessage());
		}
	}
}
