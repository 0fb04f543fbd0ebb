/*
 * Robolectric tests for UmsAgent that check what reaches StandInServer and what stays in the
 * events file. UmsAgent's work runs on a looper thread named UmsAgent, which the tests advance by
 * hand with idleUmsAgent, so each check follows an idle call. Uploads from all tests collect in
 * one shared list, so targets carry a per-test suffix such as _u3 for uploadsWith to pick out.
 */
package com.wbtech.ums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renmevo.yyhl.RenmeVoApplication;
import com.wbtech.ums.common.AssembJSONObj;
import com.wbtech.ums.common.UmsConstants;

import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UmsAgentTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RenmeVoApplication.getInstance();
		StandInServer.start(new URL(UmsConstants.uploadUrl).getPort());
	}

	/** Runs what UmsAgent's handler thread has due after the given seconds. */
	private static void idleUmsAgent(int seconds) {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().equals("UmsAgent")) {
				// idleFor moves that looper's clock forward, so work delayed by up to the given
				// seconds runs now.
				shadowOf(looper).idleFor(seconds, TimeUnit.SECONDS);
			}
		}
	}

	/** The uploads taken by the stand-in server that hold an event or statistic with this target. */
	private static List<JsonObject> uploadsWith(String target) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		synchronized (StandInServer.uploads) {
			for (JsonObject upload : StandInServer.uploads) {
				for (String part : new String[] { "events", "statistics" }) {
					// An upload is added once for each part that holds the target, so one with the
					// target in both parts appears twice.
					if (upload.has(part) && field(upload.getAsJsonArray(part), "target").contains(target)) {
						found.add(upload);
					}
				}
			}
		}
		return found;
	}

	private List<String> savedEventTypes() throws Exception {
		List<String> types = new ArrayList<String>();
		// No file means nothing is saved; otherwise each line holds one JSON event.
		if (context.getFileStreamPath(UmsConstants.FILE_NAME_EVENTS).exists()) {
			for (String line : Files.readAllLines(context.getFileStreamPath(UmsConstants.FILE_NAME_EVENTS).toPath())) {
				types.add(new JSONObject(line).getString("type"));
			}
		}
		return types;
	}

	private static List<String> field(JsonArray items, String name) {
		List<String> values = new ArrayList<String>();
		for (JsonElement item : items) {
			// Throws when an item lacks the field, so callers ask only for fields that every item
			// carries.
			values.add(item.getAsJsonObject().get(name).getAsString());
		}
		return values;
	}

	@Test
	public void activationUploadsOnceWithTheManifestClientData() {
		assertEquals("", UmsAgent.getActivation(context));
		// Called twice before the looper runs, yet exactly one upload holds activate_u1.
		UmsAgent.postActivation(context, "activate_u1");
		UmsAgent.postActivation(context, "activate_u1");
		UmsAgent.onStatistics(context, "after_activation_u1", null);
		idleUmsAgent(0);

		assertEquals("yes", UmsAgent.getActivation(context));
		assertEquals(1, uploadsWith("activate_u1").size());
		JsonObject clientData = uploadsWith("activate_u1").get(0).getAsJsonObject("clientData");
		assertEquals("f100", clientData.get("fid").getAsString());
		assertEquals("v1.0", clientData.get("version").getAsString());
		assertEquals("r1", clientData.get("svn_code").getAsString());
	}

	@Test
	public void boundUserValuesTravelInTheClientData() {
		// Each bind call returns the value it stores.
		assertEquals("42", UmsAgent.bindUserIdentifier(context, "42"));
		assertEquals("true", UmsAgent.bindIsRegist(context, "true"));
		assertEquals("f", UmsAgent.bindSex(context, "f"));
		UmsAgent.onStatistics(context, "bound_u2", null);
		idleUmsAgent(0);

		JsonObject clientData = uploadsWith("bound_u2").get(0).getAsJsonObject("clientData");
		assertEquals("42", clientData.get("userid").getAsString());
		assertEquals("true", clientData.get("isRegist").getAsString());
		assertEquals("f", clientData.get("sex").getAsString());
	}

	@Test
	public void eventsAreSavedAndUploadedTogetherOnExit() {
		UmsAgent.onBridge(context, "bridge_u3", "i1");
		UmsAgent.onCBtn(context, "cbtn_u3");
		UmsAgent.onWBtn(context, "wbtn_u3", "i3");
		UmsAgent.onUrl(context, "http://h/(s1)/get_mail_u3.jwml?page=2");
		UmsAgent.onExit(context);
		// Three seconds of looper time lets the exit upload run, sending all five saved events in
		// one payload.
		idleUmsAgent(3);

		JsonArray events = uploadsWith("bridge_u3").get(0).getAsJsonArray("events");
		assertEquals(Arrays.asList("bridge", "cbtn", "wbtn", "url", "leave"), field(events, "type"));
		// The url event's target is the method name taken from the URL (get_mail_u3), and leave
		// has an empty target.
		assertEquals(Arrays.asList("bridge_u3", "cbtn_u3", "wbtn_u3", "get_mail_u3", ""), field(events, "target"));
		assertEquals("i1", events.get(0).getAsJsonObject().get("info").getAsString());
		// A cbtn event without info leaves the info key out of the JSON.
		assertFalse(events.get(1).getAsJsonObject().has("info"));
		assertFalse(context.getFileStreamPath(UmsConstants.FILE_NAME_EVENTS).exists());
	}

	@Test
	public void comeCountsOnlyAfterALeaveAndLeaveOnlyInTheBackground() throws Exception {
		UmsAgent.onExit(context);
		idleUmsAgent(3);
		// Only one come is saved: the second come has no leave before it, and the leave is skipped
		// while the app is in the foreground.
		UmsAgent.onCome(context);
		UmsAgent.onCome(context);
		UmsAgent.onLeave(context);
		idleUmsAgent(0);
		assertEquals(Arrays.asList("come"), savedEventTypes());

		// A top activity from another package makes the app count as in the background, so the
		// next leave is kept and uploaded.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		UmsAgent.onCBtn(context, "background_u4");
		UmsAgent.onLeave(context);
		idleUmsAgent(3);

		JsonArray events = uploadsWith("background_u4").get(0).getAsJsonArray("events");
		assertEquals(Arrays.asList("come", "cbtn", "leave"), field(events, "type"));
		assertTrue(savedEventTypes().isEmpty());
	}

	@Test
	public void aFailedUploadKeepsTheEventsForTheNextOne() throws Exception {
		// With the server stopped the post fails, so the events file must keep both lines.
		StandInServer.stop();
		try {
			UmsAgent.onCBtn(context, "kept_u4");
			UmsAgent.onExit(context);
			idleUmsAgent(3);
			assertEquals(Arrays.asList("cbtn", "leave"), savedEventTypes());
		} finally {
			// Restarted in finally, so a failed assertion does not leave later tests without a
			// server.
			StandInServer.start(new URL(UmsConstants.uploadUrl).getPort());
		}
		assertTrue(uploadsWith("kept_u4").isEmpty());

		UmsAgent.onExit(context);
		idleUmsAgent(3);
		// The next exit appends a second leave and uploads all three lines in one payload.
		assertEquals(Arrays.asList("cbtn", "leave", "leave"), field(uploadsWith("kept_u4").get(0).getAsJsonArray("events"), "type"));
		assertTrue(savedEventTypes().isEmpty());
	}

	@Test
	public void statisticsUploadAtOnceAndLeaveOutEmptyInfo() {
		UmsAgent.onStatistics(context, "now_u5", "info_u5");
		// An empty info is left out of the JSON, just as a null one is.
		UmsAgent.onStatistics(context, "empty_info_u5", "");
		idleUmsAgent(0);

		JsonObject statistic = uploadsWith("now_u5").get(0).getAsJsonArray("statistics").get(0).getAsJsonObject();
		assertEquals("info_u5", statistic.get("info").getAsString());
		assertTrue(statistic.get("time").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertNotNull(uploadsWith("now_u5").get(0).getAsJsonObject("clientData").get("ua"));
		assertFalse(uploadsWith("empty_info_u5").get(0).getAsJsonArray("statistics").get(0).getAsJsonObject().has("info"));
	}

	@Test
	public void errorReportHoldsTheClientAndTheTrace() throws Exception {
		// The cause's message must also appear, so the report carries the whole chain.
		String report = UmsAgent.reportError(context, new IllegalStateException("boom_u6", new RuntimeException("cause_u6")));

		JSONObject json = new JSONObject(report);
		assertEquals("f100", json.getJSONObject("client").getString("fid"));
		assertTrue(json.getString("crash").contains("IllegalStateException: boom_u6"));
		assertTrue(json.getString("crash").contains("cause_u6"));
	}

	@Test
	public void otherStatisticsPayloadCarriesTypeAndClientData() throws Exception {
		JSONObject clientData = AssembJSONObj.getClientDataJSONObj(context);
		JSONObject payload = AssembJSONObj.getTotalOtherTongjiJOSNobj(clientData, "share");

		assertEquals("share", payload.getString("type"));
		assertEquals(UmsConstants.APP_NAME, payload.getString("app"));
		assertEquals("b1", payload.getJSONObject("clientData").getString("build_version"));
		// The payload carries no events array.
		assertFalse(payload.has("events"));
	}
}
