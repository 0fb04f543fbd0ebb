/*
 * Asserts nothing, so a run passes unless a call throws; the printed output is for reading. The
 * session must be set before MailDb.getMailOperater is first called, since AppDataTest shows the
 * mail database is named after the user id.
 */
package com.renmevo.yyhl;

import android.os.SystemClock;

import com.renmevo.yyhl.api.impl.RenmeVoApiImpl;
import com.renmevo.yyhl.api.remoteimgloader.tools.FileManager;
import com.renmevo.yyhl.data.DataPool;
import com.renmevo.yyhl.data.LocalDataOperator;
import com.renmevo.yyhl.data.MailDb;
import com.renmevo.yyhl.model.Mail;
import com.wbtech.ums.UmsAgent;
import com.wbtech.ums.common.AssembJSONObj;

import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The README's example: plays the part of the app's missing screens. It starts the stand-in server,
 * fills the session as the login would, calls each job once and prints what comes back. Run it with
 * mvn -q test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		// getPort gives -1 when the URL names no port, so the host property has to carry one.
		StandInServer.start(new URL(RenmeVoApiImpl.URL_HOST).getPort());
		RenmeVoApplication app = RenmeVoApplication.getInstance();
		app.getSessionInfo().setUserId("1001");
		app.getSessionInfo().setSessionId("abc123");

		// statistics SDK
		UmsAgent.bindUserIdentifier(app, "1001");
		UmsAgent.bindIsRegist(app, "true");
		UmsAgent.bindSex(app, "1");
		UmsAgent.postActivation(app, "first_start");
		System.out.println("activation: " + UmsAgent.getActivation(app));
		UmsAgent.onStatistics(app, "open_profile", "from_list");
		UmsAgent.onCBtn(app, "send_button", "hello");
		UmsAgent.onUrl(app, "http://h/(abc123)/get_mail_list.jwml?page=2");
		UmsAgent.onExit(app);
		// Four seconds covers the three seconds of looper time that UmsAgentTest idles after
		// onExit before the upload runs.
		SystemClock.sleep(4000);
		System.out.println("error report: " + UmsAgent.reportError(app, new IllegalStateException("example")).length() + " characters");
		System.out.println("other statistics: " + AssembJSONObj.getTotalOtherTongjiJOSNobj(AssembJSONObj.getClientDataJSONObj(app), "share"));

		// app data
		LocalDataOperator store = LocalDataOperator.getInstance(app);
		store.put("nick", "Ann");
		// addOn appends to the stored text, so this prints "Anna".
		store.addOn("nick", "a");
		System.out.println("store nick: " + store.get("nick"));
		MailDb mailDb = MailDb.getMailOperater();
		ArrayList<Mail> mails = new ArrayList<Mail>();
		for (String sender : new String[] { "7", "8" }) {
			Mail mail = new Mail();
			// Sender 7 becomes id 107, type 58 and time 2026-12-17; sender 8 becomes id 108, type
			// 1 and time 2026-12-18.
			mail.setId("10" + sender);
			mail.setSenderId(sender);
			mail.setSenderName("sender " + sender);
			mail.setType(sender.equals("7") ? "58" : "1");
			mail.setTime("2026-12-1" + sender);
			mail.setUnread(true);
			mails.add(mail);
		}
		mailDb.saveMailList(mails);
		// A null previous sender starts at the top of the list.
		System.out.println("mail database " + mailDb.getName() + ": " + mailDb.getMailList(null, 10, MailDb.TYPE_MAIL_AND_HELLO));
		System.out.println("hellos " + mailDb.getHelloNum() + ", unread " + mailDb.getUnreadMailsNumber(MailDb.TYPE_MAIL_AND_HELLO) + ", last id " + mailDb.getLastId());
		// ignoreMsg marks both unread rows read and posts their ids, so the next count prints 0.
		DataPool.getInstance().ignoreMsg();
		System.out.println("unread after ignoreMsg: " + mailDb.getUnreadMailsNumber(MailDb.TYPE_MAIL_AND_HELLO));
		System.out.println("image save path: " + FileManager.getSaveFilePath());
		// Gives the background post from ignoreMsg time to reach StandInServer before its counts
		// are printed.
		Thread.sleep(2000);
		System.out.println("stand-in server kept " + StandInServer.uploads.size() + " uploads and ignored " + StandInServer.ignored);
	}
}
