/*
 * Robolectric tests for the app's local data: the key-value store, and the per-user mail database
 * with its paging, filters and counters. They also cover DataPool.ignoreMsg and the image save
 * path. Each test starts with user u1 and session s1 and drops the cached MailDb, so the next
 * getMailOperater opens the current user's database. StandInServer must be running because
 * ignoreMsg posts to the API host.
 */
package com.renmevo.yyhl.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.renmevo.yyhl.RenmeVoApplication;
import com.renmevo.yyhl.api.impl.RenmeVoApiImpl;
import com.renmevo.yyhl.api.remoteimgloader.tools.FileManager;
import com.renmevo.yyhl.model.Mail;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

	private RenmeVoApplication app;

	@Before
	public void setUp() throws Exception {
		StandInServer.start(new URL(RenmeVoApiImpl.URL_HOST).getPort());
		app = RenmeVoApplication.getInstance();
		// as the login would
		app.getSessionInfo().setUserId("u1");
		app.getSessionInfo().setSessionId("s1");
		// Without this, a MailDb opened for another user in an earlier test could be reused.
		MailDb.clearnMailOperater();
	}

	private static Mail mail(String senderId, String type, int vip, String time, boolean unread) {
		Mail mail = new Mail();
		mail.setId(senderId);
		mail.setSenderId(senderId);
		mail.setSenderName("name" + senderId);
		mail.setType(type);
		mail.setVip(vip);
		mail.setTime(time);
		mail.setUnread(unread);
		return mail;
	}

	/**
	 * Five senders, in list order: 5 and 4 unread (a hello and a mail), then 1, 2 and 3 read, newest
	 * first.
	 */
	private static MailDb fiveSenders() {
		MailDb db = MailDb.getMailOperater();
		// Senders 1, 3 and 5 are hellos (type 58) and 2 and 4 are mails (type 1). Among the unread
		// rows, 5 (01-05) lists before 4 (01-04).
		db.saveMailList(new ArrayList<Mail>(Arrays.asList(mail("1", "58", 0, "2026-01-03", false), mail("2", "1", 0, "2026-01-02", false),
				mail("3", "58", 0, "2026-01-01", false), mail("4", "1", 0, "2026-01-04", true), mail("5", "58", 0, "2026-01-05", true))));
		return db;
	}

	private static List<String> senders(JSONObject page) throws Exception {
		List<String> ids = new ArrayList<String>();
		JSONArray mails = page.getJSONArray("mails");
		for (int i = 0; i < mails.length(); i++) {
			ids.add(mails.getJSONObject(i).getString("senderId"));
		}
		return ids;
	}

	@Test
	public void keyValueStoreKeepsAppendsAndDeletes() {
		LocalDataOperator store = LocalDataOperator.getInstance(app);
		store.put("a", "1");
		store.put("b", "2");
		store.put("a", "3");
		store.addOn("a", "x");
		store.delete("b");
		// The second put replaced 1 with 3 and addOn appended x; a deleted key reads as the empty
		// string.
		assertEquals("3x", store.get("a"));
		assertEquals("", store.get("b"));

		// addOn on a key that was never put stores nothing.
		store.addOn("missing", "x");
		assertEquals("", store.get("missing"));

		store.resetDB();
		assertEquals("", store.get("a"));
	}

	@Test
	public void mailStoreSavesUpdatesAndDeletes() throws Exception {
		MailDb db = fiveSenders();
		assertTrue(db.checkMail("4"));
		assertFalse(db.checkMail("9"));

		Mail changed = mail("4", "1", 0, "2026-02-01", false);
		changed.setSenderName("renamed");
		// Sender 4 is now read and dated 2026-02-01, the newest of all.
		db.updateMail("4", changed);
		db.setMailRead("5", "1");
		db.setMailStatus("1", 7);
		db.deleteBySenderId("u1", "3");

		// All rows are now read, so the order is by time alone: 4 (02-01), 5 (01-05), 1 (01-03), 2
		// (01-02); index 2 is sender 1 with status 7.
		JSONArray mails = new JSONObject(db.getMailList(null, 10, MailDb.TYPE_MAIL_AND_HELLO)).getJSONArray("mails");
		assertEquals(4, mails.length());
		JSONObject first = mails.getJSONObject(0);
		assertEquals("renamed", first.getString("senderName"));
		assertFalse(first.getBoolean("unread"));
		assertEquals(7, mails.getJSONObject(2).getInt("status"));
		assertFalse(db.checkMail("3"));
		assertEquals(0, db.getUnreadMailsNumber(MailDb.TYPE_MAIL_AND_HELLO));
	}

	@Test
	public void mailPagesFollowThePreviousSender() throws Exception {
		MailDb db = fiveSenders();
		// An empty previous sender starts at the top, just as null does.
		JSONObject first = new JSONObject(db.getMailList("", 2, MailDb.TYPE_MAIL_AND_HELLO));
		assertEquals(Arrays.asList("5", "4"), senders(first));
		assertTrue(first.getBoolean("hasMore"));
		assertTrue(first.getJSONArray("mails").getJSONObject(0).getBoolean("unread"));

		// A page starts after the given sender's position, so after 4 come 1 and 2.
		JSONObject second = new JSONObject(db.getMailList("4", 2, MailDb.TYPE_MAIL_AND_HELLO));
		assertEquals(Arrays.asList("1", "2"), senders(second));
		assertTrue(second.getBoolean("hasMore"));

		// Only sender 3 is left after 2, so hasMore is false.
		JSONObject last = new JSONObject(db.getMailList("2", 2, MailDb.TYPE_MAIL_AND_HELLO));
		assertEquals(Arrays.asList("3"), senders(last));
		assertFalse(last.getBoolean("hasMore"));
	}

	@Test
	public void mailPagesFilterHellosAndMailsAndEndAfterAnUnknownSender() throws Exception {
		MailDb db = fiveSenders();
		// TYPE_HELLO keeps the type 58 rows in the usual order: unread 5, then read 1 and 3.
		assertEquals(Arrays.asList("5", "1", "3"), senders(new JSONObject(db.getMailList(null, 10, MailDb.TYPE_HELLO))));
		// Filter and paging combine: after sender 4, the only type 1 row left is sender 2.
		assertEquals(Arrays.asList("2"), senders(new JSONObject(db.getMailList("4", 10, MailDb.TYPE_MAIL))));

		// A sender that is not in the list gives an empty page, not the first page.
		JSONObject unknown = new JSONObject(db.getMailList("9", 2, MailDb.TYPE_MAIL_AND_HELLO));
		assertTrue(senders(unknown).isEmpty());
		assertFalse(unknown.getBoolean("hasMore"));
	}

	@Test
	public void mailCountsCountHellosUnreadAndAll() {
		assertEquals("", MailDb.getMailOperater().getLastId());
		MailDb db = fiveSenders();
		// Senders 1, 3 and 5 are hellos, of which only 5 is unread; 4 is the one unread mail.
		assertEquals(3, db.getHelloNum());
		assertEquals(1, db.getUnreadMailsNumber(MailDb.TYPE_HELLO));
		assertEquals(1, db.getUnreadMailsNumber(MailDb.TYPE_MAIL));
		assertEquals(2, db.getUnreadMailsNumber(MailDb.TYPE_MAIL_AND_HELLO));
		assertEquals(5, db.getMailCount("u1"));
		assertEquals("5", db.getLastId());

		// A sixth row with id 10 becomes the last id in place of 5.
		Mail tenth = mail("6", "1", 0, "2026-01-06", false);
		tenth.setId("10");
		db.saveMailList(new ArrayList<Mail>(Arrays.asList(tenth)));
		assertEquals("10", db.getLastId());
	}

	@Test
	public void eachUserGetsTheirOwnMailDatabase() {
		fiveSenders();
		assertEquals("u1.db", MailDb.getMailOperater().getName());

		MailDb.clearnMailOperater();
		app.getSessionInfo().setUserId("u2");
		assertEquals("u2.db", MailDb.getMailOperater().getName());
		// A new user starts with no rows, and switching back to u1 finds its five rows still
		// there.
		assertEquals(0, MailDb.getMailOperater().getMailCount("u2"));

		MailDb.clearnMailOperater();
		app.getSessionInfo().setUserId("u1");
		assertEquals(5, MailDb.getMailOperater().getMailCount("u1"));
	}

	@Test
	public void ignoreMsgMarksUnreadReadAndPostsTheirIds() throws Exception {
		// This session id is used only by this test and keys StandInServer.ignored, so posts from
		// other tests cannot match.
		app.getSessionInfo().setSessionId("ignore_d6");
		MailDb db = fiveSenders();
		DataPool.getInstance().ignoreMsg();
		assertEquals(0, db.getUnreadMailsNumber(MailDb.TYPE_MAIL_AND_HELLO));

		// The ids are posted in the background, so the test polls 100 times at 50 ms, up to five
		// seconds.
		for (int i = 0; i < 100 && !StandInServer.ignored.containsKey("ignore_d6"); i++) {
			Thread.sleep(50);
		}
		List<Integer> ids = new ArrayList<Integer>(StandInServer.ignored.get("ignore_d6"));
		// Sorted because the posted order is not checked; the unread senders were 4 and 5.
		ids.sort(null);
		assertEquals(Arrays.asList(4, 5), ids);
	}

	@Test
	public void imagesGoToTheCardOrElseTheAppDataFolder() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.renmevo.yyhl/files/", FileManager.getSaveFilePath());

		// Without a card, the path moves to the data directory and ends in photo/.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(Environment.getDataDirectory().getAbsolutePath() + "/data/com.renmevo.yyhl/files/photo/", FileManager.getSaveFilePath());
	}
}
