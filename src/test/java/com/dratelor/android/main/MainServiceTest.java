/*
 * Robolectric tests drive MainService through its start, its background init tasks, the handling
 * of logon responses and its foreground notification. They then check what the service registers,
 * which alarm it schedules, which message it shows and whether it stops. The helpers cover the
 * common steps: `await` polls a supplier while idling the main looper, `start` creates and starts
 * the service, and `awaitMessage` takes the next started activity and checks its text and quit
 * flag. `logOn` stores a user in the "toolkit" preferences. All tests share the application shadow
 * `sa`, whose queues of started activities and services are consumed by each read, so the order of
 * reads matters.
 */
package com.dratelor.android.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tipdisplay.login.LoginStatus;
import com.dratelor.android.R;
import com.dratelor.android.common.ResourceFormatter;
import com.dratelor.android.main.providers.MalwareContract;
import com.dratelor.android.main.providers.ThreatProvider;
import com.dratelor.android.ui.StatusActivity;
import com.dratelor.android.ui.ToolkitMessageActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Records the receivers, activities and services the app registers or starts;
	 * `getNextStartedActivity` removes what it returns, so each message can be read only once.
	 */
	private final ShadowApplication sa = shadowOf(app);

	// the service's tasks run on its own thread: poll, idling the main looper, for at most 10 s
	private static <T> T await(Supplier<T> s) throws InterruptedException {
		// 400 tries with a 25 ms sleep between them bound the wait.
		for (int i = 0; i < 400; i++) {
			T t = s.get();
			// A value counts as ready when it is non-null and not Boolean.FALSE, so one helper
			// serves queues that return null until something arrives and flag checks such as
			// isStoppedBySelf that return false until the event happens.
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			// Idling runs work the service's thread posted to the main looper, such as starting
			// the message activity, which would otherwise never happen on the test thread.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	private MainService start(Intent i) {
		// Flags are 0 and startId is 1; a null intent starts the service with no extras.
		return Robolectric.buildService(MainService.class, i).create().startCommand(0, 1).get();
	}

	private Intent awaitMessage(String text, boolean quit) throws InterruptedException {
		Intent i = await(sa::getNextStartedActivity);
		assertEquals(ToolkitMessageActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(text, i.getStringExtra("toolkit_message"));
		// The default is the opposite of the expected value, so a missing extra fails the check:
		// with quit=true and no extra, getBooleanExtra returns false and the assertion fails.
		assertEquals(quit, i.getBooleanExtra("toolkit_need_quit", !quit));
		return i;
	}

	private void logOn(long lastLogon) {
		// The tests pass either the current time for a fresh logon or a time 31 days earlier for
		// an old one.
		app.getSharedPreferences("toolkit", 0).edit().putLong("userIdPref", 7).putLong("lastLogonPref", lastLogon).commit();
	}

	private ShadowAlarmManager.ScheduledAlarm alarm() {
		// The alarm is peeked and not removed, so a test can call alarm() twice and see the same
		// alarm.
		return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
	}

	@Test
	public void serviceStartRegistersSchedulesAndRunsInitTasks() throws Exception {
		MainService s = start(null);
		for (String a : new String[] { "PACKAGE_ADDED", "PACKAGE_REMOVED" })
			assertTrue(a, sa.hasReceiverForIntent(new Intent("android.intent.action." + a, Uri.parse("package:x"))));
		for (String a : new String[] { "SCAN_RESULT", "SCAN_STATE_CHANGED", "UPDATE_STATE_CHANGED" })
			assertTrue(a, sa.hasReceiverForIntent(new Intent("dratelor.intent.action." + a)));
		assertFalse(shadowOf(app.getContentResolver()).getContentObservers(MalwareContract.CONTENT_URI).isEmpty());
		// 86400000 ms is a 24-hour repeat interval.
		assertEquals(86400000L, alarm().interval);
		assertEquals("dratelor.intent.action.TOOLKIT", shadowOf(alarm().operation).getSavedIntent().getAction());
		// signatures loaded and counted, checked, then the logon: one thread runs them in this order
		assertEquals(3, s.futures.size());
		// Each task must yield TRUE within 10 s; a FALSE result or an exception fails the test
		// here.
		for (Object f : s.futures)
			assertEquals(Boolean.TRUE, ((Future) f).get(10, TimeUnit.SECONDS));
		assertTrue(app.getSharedPreferences("app_status", 0).getInt("signatureCountPref", 0) > 0);
		// With no stored user the logon is refused, so the service shows the not-inited text with
		// the quit flag set.
		awaitMessage(app.getString(R.string.msg_toolkit_not_inited), true);
	}

	@Test
	public void refusedLogonShowsNotInitedStopsAndClosingQuits() throws Exception {
		MainService s = start(null);
		Intent i = awaitMessage(app.getString(R.string.msg_toolkit_not_inited), true);
		await(shadowOf(s)::isStoppedBySelf);
		ActivityController<ToolkitMessageActivity> c = Robolectric.buildActivity(ToolkitMessageActivity.class, i).setup();
		// button1 is the dialog's positive button; with the quit flag set, closing is expected to
		// stop MainService and end the process.
		c.get().findViewById(android.R.id.button1).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertEquals(MainService.class.getName(), sa.getNextStoppedService().getComponent().getClassName());
		// ShadowProcess only records the kill, so the test JVM keeps running.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void proInstalledShowsProAndStops() {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.dratelor.pro.android";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		// With the pro package installed, the start shows msg_pro before returning; that is why
		// the message is read without await and no init task is queued.
		shadowOf(app.getPackageManager()).installPackage(pi);
		MainService s = start(null);
		assertEquals(app.getString(R.string.msg_pro), sa.getNextStartedActivity().getStringExtra("toolkit_message"));
		assertTrue(shadowOf(s).isStoppedBySelf());
		assertTrue(s.futures.isEmpty());
	}

	private String text(MainService s) {
		// Idling applies notification updates posted to the main looper before the text is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(s).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void notificationCountsThreatsAndFollowsSettings() {
		// The service is created but never started, so no init tasks or logon run.
		MainService s = Robolectric.buildService(MainService.class).create().get();
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
		// Writing false and then true ensures preference listeners see a change to true whatever
		// the earlier value was, because a commit that leaves a value unchanged notifies no
		// listener.
		p.edit().putBoolean("showIconPref", false).commit();
		p.edit().putBoolean("showIconPref", true).commit();
		// Threat counts of 0, 1 and 2 select the none, one and many texts; the many text is
		// formatted with "count" = 2.
		assertEquals(app.getString(R.string.msg_notification_status_none), text(s));
		ThreatProvider.insert(app, Uri.parse("file:///sdcard/a.apk"), "EICAR-Test-File");
		assertEquals(app.getString(R.string.msg_notification_status_one), text(s));
		ThreatProvider.insert(app, Uri.parse("file:///sdcard/b.apk"), "EICAR-Test-File");
		assertEquals(ResourceFormatter.getFormattedString(app, R.string.msg_notification_status_many, "count", 2), text(s));
		// A clean result (code 0) that asks for a notification is expected to set the ticker to
		// the file-clean text, using the last path segment of the uri, c.txt.
		app.sendBroadcast(new Intent("dratelor.intent.action.SCAN_RESULT").putExtra("code", 0)
				.putExtra("uri", Uri.parse("file:///sdcard/c.txt")).putExtra("notification", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ResourceFormatter.getFormattedString(app, R.string.msg_ticker_file_clean, "fileName", "c.txt"),
				shadowOf(s).getLastForegroundNotification().tickerText.toString());
		// Turning the icon off is expected to take the service out of the foreground.
		p.edit().putBoolean("showIconPref", false).commit();
		assertTrue(shadowOf(s).isForegroundStopped());
		Intent added = new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:x"));
		// The monitor preference adds or removes the PACKAGE_ADDED receiver as it changes.
		p.edit().putBoolean("monitorEnabledPref", false).commit();
		assertFalse(sa.hasReceiverForIntent(added));
		p.edit().putBoolean("monitorEnabledPref", true).commit();
		assertTrue(sa.hasReceiverForIntent(added));
	}

	@Test
	public void storedUserLogsOnAndShowsTextMessage() throws Exception {
		logOn(System.currentTimeMillis());
		MainService s = start(new Intent(app, MainService.class).putExtra("toolkit_message", "Hello"));
		Intent i = awaitMessage("Hello", false);
		// a refused or unknown response would have rescheduled the alarm hourly
		assertEquals(86400000L, alarm().interval);
		// A message with quit=false leaves the service running.
		assertFalse(shadowOf(s).isStoppedBySelf());
		ActivityController<ToolkitMessageActivity> c = Robolectric.buildActivity(ToolkitMessageActivity.class, i).setup();
		assertEquals("Hello", ((TextView) c.get().findViewById(android.R.id.message)).getText().toString());
		c.get().findViewById(android.R.id.button1).performClick();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void webMessageShowsFetchedPageAndSendsMarketLinksOut() throws Exception {
		// The page holds a market link and a non-ASCII character, so the test checks both the link
		// handling and the UTF-8 round trip.
		String html = "<p>New: <a href=\"market://details?id=x\">get it</a> \u00e9</p>";
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/msg", ex -> {
			byte[] b = html.getBytes("UTF-8");
			// The length is the byte count, which is larger than the character count because é
			// takes two bytes in UTF-8.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		Intent i;
		try {
			logOn(System.currentTimeMillis());
			// The URL reaches the service Uri-encoded; the test expects the service to decode it
			// and fetch the page itself.
			start(new Intent(app, MainService.class).putExtra("toolkit_msgsystem_url",
					Uri.encode("http://127.0.0.1:" + server.getAddress().getPort() + "/msg")));
			i = await(sa::getNextStartedActivity);
		} finally {
			// Stopping in finally frees the server even when the await times out.
			server.stop(0);
		}
		ActivityController<ToolkitMessageActivity> c = Robolectric.buildActivity(ToolkitMessageActivity.class, i).setup();
		WebView w = (WebView) c.get().findViewById(R.id.web_view);
		ShadowWebView sw = shadowOf(w);
		// The page is loaded as base64 data; decoding it must give back the exact HTML, non-ASCII
		// character included.
		assertEquals(html, new String(Base64.decode(sw.getLastLoadData().data, 0), "UTF-8"));
		// true means the WebView does not load the link itself; the activity sends it out as an
		// activity start carrying the same data string.
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(w, "market://details?id=x"));
		assertEquals("market://details?id=x", sa.getNextStartedActivity().getDataString());
		// with no app for store links the tap does nothing
		sa.checkActivities(true);
		// With no activity to resolve the intent, the start throws inside Robolectric; the test
		// passes only if that exception does not escape and the link still counts as handled.
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(w, "market://details?id=x"));
		c.get().findViewById(android.R.id.button1).performClick();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void disabledUserSeesDisabledMessageOnAnyPage() throws Exception {
		// A stored user with userDisabledPref set is enough: opening StatusActivity alone is
		// expected to show msg_app_disabled with the quit flag set.
		app.getSharedPreferences("toolkit", 0).edit().putLong("userIdPref", 7).putBoolean("userDisabledPref", true).commit();
		Robolectric.buildActivity(StatusActivity.class).setup();
		awaitMessage(app.getString(R.string.msg_app_disabled), true);
	}

	@Test
	public void toolkitResponseRules() {
		// The service is only created, so the test can call handleToolkitResponse directly without
		// any init tasks running.
		MainService s = Robolectric.buildService(MainService.class).create().get();
		logOn(System.currentTimeMillis());
		Bundle b = new Bundle();
		// The response travels as the ordinal of a LoginStatus value.
		b.putInt("toolkit_response", LoginStatus.NotAuthenticated.ordinal());
		s.handleToolkitResponse(app, b);
		// NotAuthenticated reschedules the alarm every 3600000 ms, which is one hour.
		assertEquals(3600000L, alarm().interval);
		b.putInt("toolkit_response", LoginStatus.Success.ordinal());
		s.handleToolkitResponse(app, b);
		// Success restores the daily interval and starts no activity.
		assertEquals(86400000L, alarm().interval);
		assertNull(sa.getNextStartedActivity());
		// With the logon 31 days old and no response in the bundle, the service shows
		// msg_toolkit_failed and stops.
		logOn(System.currentTimeMillis() - 31 * 86400000L);
		s.handleToolkitResponse(app, new Bundle());
		assertEquals(app.getString(R.string.msg_toolkit_failed), sa.getNextStartedActivity().getStringExtra("toolkit_message"));
		assertTrue(shadowOf(s).isStoppedBySelf());
	}

	private static Future done(Callable c) {
		// Running the task on the calling thread completes the future; an exception from the
		// callable is kept and rethrown by get() as an ExecutionException.
		FutureTask f = new FutureTask(c);
		f.run();
		return f;
	}

	@Test
	public void waiterFailsOnFalseOrThrowElseHandlesLogon() throws Exception {
		Callable[] second = { () -> Boolean.FALSE, () -> { throw new IOException(); }, () -> Boolean.TRUE };
		// Each entry pairs with the second task at the same index: FALSE and a thrown exception
		// both give msg_init_failed, while TRUE goes on to the logon, which fails with no stored
		// user.
		int[] msg = { R.string.msg_init_failed, R.string.msg_init_failed, R.string.msg_toolkit_not_inited };
		for (int k = 0; k < 3; k++) {
			MainService s = Robolectric.buildService(MainService.class).create().get();
			s.futures.add(done(() -> Boolean.TRUE));
			s.futures.add(done(second[k]));
			// The waiter runs on the test thread, so its message and stop happen before run()
			// returns.
			new InitTaskWaiter(s, app, new Bundle()).run();
			assertEquals(app.getString(msg[k]), sa.getNextStartedActivity().getStringExtra("toolkit_message"));
			assertTrue(shadowOf(s).isStoppedBySelf());
		}
		// a later start waits on its own tasks, not on an earlier start's failed one
		MainService s = Robolectric.buildService(MainService.class).create().get();
		s.futures.add(done(() -> Boolean.FALSE));
		// If the waiter read the FALSE future added here, the message would be msg_init_failed,
		// not the not-inited text.
		s.onStartCommand(null, 0, 2);
		awaitMessage(app.getString(R.string.msg_toolkit_not_inited), true);
	}
}
