package com.renmevo.yyhl.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.util.LogUtils;
import com.app.util.db.DbUtils;
import com.google.gson.Gson;
import com.renmevo.yyhl.RenmeVoApplication;
import com.renmevo.yyhl.model.Mail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-user mail list: one row per sender, stored in a database file named after the current user
 * id.
 */
public class MailDb extends SQLiteOpenHelper {

	private static MailDb instance = null;

	private static int version = 1;
	private String dbName = null;

	public static final int TYPE_HELLO = 1;
	public static final int TYPE_MAIL = 2;
	public static final int TYPE_MAIL_AND_HELLO = 3;

	private MailDb(Context context, String name) {
		super(context, name, null, version);
		dbName = name;
	}

	/**
	 * Must be called when the user changes; otherwise getMailOperater keeps returning the previous
	 * user's database.
	 */
	public static void clearnMailOperater() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	public static MailDb getMailOperater() {
		if (instance == null) {
			Context context = RenmeVoApplication.getInstance().getApplicationContext();

			String name = RenmeVoApplication.getInstance().getSessionInfo().getUserId() + ".db";
			instance = new MailDb(context, name);
		}
		return instance;
	}

	public String getName() {
		return dbName;
	}

	final private String TABLE_MAIL_LIST = "mail_list";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// senderId is the primary key and id is unique, so inserting either one twice fails with a
		// constraint error.
		db.execSQL("create table " + TABLE_MAIL_LIST + "(id char UNIQUE, " + "type char, " + "vip int, " + "status int, "
				+ "senderId char PRIMARY KEY, " + "senderName char, " + "time char, " + "isUnread int, " + "version char, "
				+ "showMsg char, " + "photoUrl char)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading from version 1 discards every stored mail and recreates the table.
		if (oldVersion == 1) {
			dropTables(db, TABLE_MAIL_LIST);
			onCreate(db);
		}
	}

	private void dropTables(SQLiteDatabase db, String table) {
		db.execSQL("DROP TABLE IF EXISTS " + table);
	}

	/**
	 * Plain insert: each sender must not be in the table yet. Use checkMail and updateMail for
	 * existing senders.
	 */
	public void saveMailList(ArrayList<Mail> mailList) {
		LogUtils.e("存储邮件列表");
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "insert into " + TABLE_MAIL_LIST + "(id, type, vip, status, "
				+ "senderId, senderName, time, isUnread, version, showMsg, photoUrl) " + "values (?,?,?,?,?,?,?,?,?,?,?)";
		for (int i = 0, j = mailList.size(); i < j; i++) {
			Mail mail = mailList.get(i);
			Object[] bindArgs = new Object[] { mail.getId(), mail.getType(), mail.getVip(), mail.getStatus(), mail.getSenderId(),
					mail.getSenderName(), mail.getTime(), mail.isUnread() ? 0 : 1, mail.getVersion(), mail.getShowMsg(), mail.getPhotoUrl() };
			db.execSQL(sql, bindArgs);
		}
	}

	/**
	 * Returns where the next page starts: one past preSenderId, in the same order as
	 * createSqlMail. If the sender is third in that order, the loop stops at 2 and the result is
	 * 3. Null or empty gives 0; an unknown sender gives the row count plus one, past the end.
	 */
	private int getOffset(SQLiteDatabase db, String preSenderId, int type) {
		int offset = 0;

		String sql = createSqlOffset(type);
		if (preSenderId == null || preSenderId.equals("")) {
		} else {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				if (cursor.getString(0).equals(preSenderId)) {
					break;
				}
				offset++;
			}
			offset++;
			cursor.close();
		}
		return offset;
	}

	/**
	 * Indices follow the column order of the create statement, since rows come from select *.
	 */
	private Mail createMail(Cursor cursor) {
		Mail mail = new Mail();
		mail.setId(cursor.getString(0));
		mail.setType(cursor.getString(1));
		mail.setVip(cursor.getInt(2));
		mail.setStatus(cursor.getInt(3));
		mail.setSenderId(cursor.getString(4));
		mail.setSenderName(cursor.getString(5));
		mail.setTime(cursor.getString(6));
		// isUnread column: 0 means unread
		boolean unread = (cursor.getInt(7) == 0);
		mail.setUnread(unread);
		mail.setVersion(cursor.getString(8));
		mail.setShowMsg(cursor.getString(9));
		mail.setPhotoUrl(cursor.getString(10));
		return mail;
	}

	private String mailList2Json(boolean hasMore, List<Mail> mailList) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("hasMore", hasMore);
			JSONArray array = new JSONArray();
			Gson gson = new Gson();
			for (int i = 0, j = mailList.size(); i < j; i++) {
				Mail m = mailList.get(i);
				JSONObject obj = new JSONObject(gson.toJson(m));
				array.put(obj);
			}
			jsonObject.put("mails", array);
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String createSqlMail(int size, int offset, int type) {
		// %%d survives the first format as %d, so the second format fills in size and offset. The
		// filter and ordering must match createSqlOffset, or offsets point at the wrong rows.
		String sqlTemp = "select * from mail_list %s order by isUnread, vip, time desc Limit %%d Offset %%d";
		String sql = null;
		switch (type) {
		case TYPE_HELLO:
			sql = String.format(DbUtils.MYLOCAL, String.format(sqlTemp, "where type=58"), size, offset);
			break;
		case TYPE_MAIL:
			sql = String.format(DbUtils.MYLOCAL, String.format(sqlTemp, "where type!=58"), size, offset);
			break;
		default:
			sql = String.format(DbUtils.MYLOCAL, String.format(sqlTemp, ""), size, offset);
			break;
		}
		return sql;
	}

	private String createSqlOffset(int type) {
		String sqlTemp = "select senderId from " + TABLE_MAIL_LIST + " %s order by isUnread, vip, time desc";

		String sql = null;
		switch (type) {
		case TYPE_HELLO:
			sql = String.format(sqlTemp, "where type=58");
			break;
		case TYPE_MAIL:
			sql = String.format(sqlTemp, "where type!=58");
			break;
		default:
			sql = String.format(sqlTemp, "");
			break;
		}
		return sql;
	}

	private long getTotal(SQLiteDatabase db, int type) {
		long total = 0;
		switch (type) {
		case TYPE_HELLO:
			total = DbUtils.getCountByWhere(db, TABLE_MAIL_LIST, "type=58");
			break;
		case TYPE_MAIL:
			total = DbUtils.getCountByWhere(db, TABLE_MAIL_LIST, "type!=58");
			break;
		default:
			total = DbUtils.getTotal(db, TABLE_MAIL_LIST);
			break;
		}
		return total;
	}

	private List<Mail> doGetMailList(String preSenderId, int size, boolean[] hasMore, int type) {
		if (LogUtils.DEBUG) {
			LogUtils.e("读取邮件列表： preSenderId :" + preSenderId + " size: " + size);
		}
		List<Mail> mailList = new ArrayList<Mail>();

		SQLiteDatabase db = this.getReadableDatabase();

		int offset = getOffset(db, preSenderId, type);

		long total = getTotal(db, type);
		// More rows exist only if the total reaches past this page: total 25, offset 20 and size
		// 10 give false.
		if (total > offset + size) {
			hasMore[0] = true;
		} else {
			hasMore[0] = false;
		}

		String sql = createSqlMail(size, offset, type);
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			mailList.add(createMail(cursor));
		}
		cursor.close();

		return mailList;
	}

	public String getMailList(String preSenderId, int size, int type) {
		boolean[] hasMore = new boolean[] { true };
		List<Mail> mailList = doGetMailList(preSenderId, size, hasMore, type);
		String jsonStr = mailList2Json(hasMore[0], mailList);
		if (LogUtils.DEBUG) {
			LogUtils.e("邮件列表JSON：" + jsonStr);
		}
		return jsonStr;
	}

	public int getHelloNum() {
		SQLiteDatabase db = this.getReadableDatabase();
		return (int) DbUtils.getCountByWhere(db, TABLE_MAIL_LIST, "type=58");
	}

	/**
	 * The highest id as a number, so "100" comes after "99". An empty table, where max gives NULL,
	 * or any error yields an empty string.
	 */
	public String getLastId() {
		String id = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select max(cast(id as integer)) from " + TABLE_MAIL_LIST;
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToLast();
			id = cursor.getString(0);
			cursor.close();
		} catch (Exception e) {
		}

		if (id == null) {
			id = "";
		}
		return id;
	}

	public boolean checkMail(String senderId) {
		SQLiteDatabase db = this.getReadableDatabase();
		return DbUtils.isExsit(db, TABLE_MAIL_LIST, "senderId", senderId);
	}

	/**
	 * Matches on the sender id of m and rewrites every other column.
	 */
	public void updateMail(String senderId, Mail m) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "update " + TABLE_MAIL_LIST + " set id=?, type=?, vip=?, status=?, "
				+ "senderName=?, time=?, isUnread=?, version=?, showMsg=?, photoUrl=? where senderId=?";
		Object[] bindArgs = new Object[] { m.getId(), m.getType(), m.getVip(), m.getStatus(), m.getSenderName(), m.getTime(),
				m.isUnread() ? 0 : 1, m.getVersion(), m.getShowMsg(), m.getPhotoUrl(), m.getSenderId() };
		db.execSQL(sql, bindArgs);
	}

	public void setMailRead(String senderId, String state) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "update " + TABLE_MAIL_LIST + " set isUnread=? where senderId=?";
		Object[] bindArgs = new Object[] { state, senderId };
		db.execSQL(sql, bindArgs);
	}

	public void setMailStatus(String senderId, int status) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "update " + TABLE_MAIL_LIST + " set status=? where senderId=?";
		Object[] bindArgs = new Object[] { status, senderId };
		db.execSQL(sql, bindArgs);
	}

	public int getUnreadMailsNumber(int type) {
		String strWhere = null;
		switch (type) {
		case TYPE_HELLO:
			strWhere = "isUnread=0 and type=58";
			break;
		case TYPE_MAIL:
			strWhere = "isUnread=0 and type!=58";
			break;
		default:
			strWhere = "isUnread=0";
			break;
		}
		return (int) DbUtils.getCountByWhere(getReadableDatabase(), TABLE_MAIL_LIST, strWhere);
	}

	/**
	 * Returns the ids that were unread and, in one transaction, marks each of them read with state
	 * 1.
	 */
	public List<String> getUnreadMailSenderIds() {
		SQLiteDatabase db = this.getReadableDatabase();
		List<String> ids = DbUtils.getList(db, "senderId", TABLE_MAIL_LIST, "isUnread=0");
		if (LogUtils.DEBUG) {
			Gson gson = new Gson();
			LogUtils.e(gson.toJson(ids));
		}
		db.beginTransaction();
		try {
			for (String senderId : ids) {
				setMailRead(senderId, "1");
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
		return ids;
	}

	public int getMailCount(String receiverId) {
		int count = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from " + TABLE_MAIL_LIST, null);
		if (cursor != null) {
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}

	public void deleteBySenderId(final String receiverId, String senderId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM  " + TABLE_MAIL_LIST + " WHERE senderId=?", new Object[] { senderId });
	}
}
