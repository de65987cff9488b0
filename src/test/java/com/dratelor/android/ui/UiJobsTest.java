/*
 * Robolectric tests that drive the app's screens: launch of HomeActivity, the sliding menu and its
 * entries, the options menu (share, about, go pro), the status page checks, the settings
 * checkboxes and the quick tip. The static helpers build activities, locate menu rows, click them
 * and hand back the intent each click started. Activities under test open further activities
 * through open(). AsyncTasks wait in a paused executor until a test calls runAll and then idles
 * the main looper. UiRulesTest reuses setUp, tearDown and the static helpers.
 */
package com.dratelor.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.dratelor.android.R;
import com.dratelor.android.main.MainService;
import com.dratelor.android.ui.utils.AppStatusMenuItem;
import com.dratelor.android.ui.utils.ScreenMenuItem;

import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UiJobsTest {
	/**
	 * Opened by the go-pro action when the package manager resolves a view intent for this URI;
	 * otherwise WEB is opened instead.
	 */
	static final String MARKET = "market://details?id=com.dratelor.pro.android";
	static final String WEB = "https://play.google.com/store/apps/details?id=com.dratelor.pro.android";
	/**
	 * Static and replaced in every setUp, so UiRulesTest, which calls setUp through an instance,
	 * shares the same executor with the static helpers.
	 */
	static PausedExecutorService tasks;

	/** Holds AsyncTasks until runAll; the tips host is reached through a closed local port. */
	@Before
	public void setUp() throws Exception {
		tasks = new PausedExecutorService();
		// From here on, AsyncTasks the activities start only queue up; nothing runs until
		// tasks.runAll().
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// Binding to port 0 lets the system pick a free port; closing the socket right away leaves
		// a port with no listener, so connections sent there are refused.
		ServerSocket s = new ServerSocket(0);
		s.close();
		// These properties are JVM-wide and cover only plain HTTP, so only http: URLs are routed
		// to the dead port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
	}

	@After
	public void tearDown() {
		// Drops any queued tasks that never ran, so they cannot leak into the next test.
		tasks.shutdownNow();
		// System properties outlive the test, so they must be cleared or later tests would still
		// use the dead proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static HomeActivity home() {
		// setup() takes the activity through create, start, resume and visible, so its fragments
		// and menu exist on return.
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView menu(FragmentActivity a) {
		// The menu is the fragment tagged "menu"; the cast fails if that tag holds another
		// fragment type.
		return ((MenuFragment) a.getSupportFragmentManager().findFragmentByTag("menu")).getListView();
	}

	static View row(ListView list, int i) {
		// Passing a null convertView inflates a fresh row, so the row reflects the adapter's
		// current data rather than a recycled view.
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * The loop has no upper bound: it ends only when a matching entry is found, so the page must
	 * have a menu entry.
	 */
	static int find(ListView list, MainPage page) {
		for (int i = 0;; i++) {
			Object item = list.getAdapter().getItem(i);
			// The status row is skipped even when it passes the ScreenMenuItem check, so the
			// page's own entry is returned.
			if (!(item instanceof AppStatusMenuItem) && item instanceof ScreenMenuItem
					&& ((ScreenMenuItem) item).getScreen() == page)
				return i;
		}
	}

	static MainPage marked(ListView list) {
		// Relies on some row being checked; it reads the page of the checked row.
		return ((ScreenMenuItem) list.getAdapter().getItem(list.getCheckedItemPosition())).getScreen();
	}

	static Intent click(FragmentActivity a, int position) {
		ListView list = menu(a);
		// The position is also passed as the id; the list's item-click listener receives the fresh
		// row view.
		list.performItemClick(row(list, position), position, position);
		// Runs work posted to the main looper by the click, so any activity start has happened
		// before it is read.
		idle();
		// Returns null when the click started no activity, as for the last menu row.
		return shadowOf(a).getNextStartedActivity();
	}

	static FragmentActivity open(Intent intent) throws Exception {
		// The class comes from the intent's component, and the intent itself is handed on, so the
		// new activity sees the same action and extras; asSubclass throws if it is not a
		// FragmentActivity.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(FragmentActivity.class), intent).setup().get();
	}

	String tip(HomeActivity a) throws Exception {
		TextView tip = (TextView) a.findViewById(R.id.quick_tip_text);
		// Cleared first, so the returned text must come from the task that runs below, not from
		// earlier setup.
		tip.setText("");
		// runAll executes the queued background work; idle() then delivers the result posted back
		// to the main thread.
		tasks.runAll();
		idle();
		return tip.getText().toString();
	}

	@Test
	public void launchShowsHomeWithMenuBehindAndHomeButtonToggles() {
		HomeActivity a = home();
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("root") instanceof HomeFragment);
		assertTrue(a.findViewById(R.id.scan).isShown());
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag(ScanStatusFragment.TAG));
		assertEquals(MainService.class.getName(),
				shadowOf(a).getNextStartedService().getComponent().getClassName());
		assertEquals(MainPage.HOME, marked(menu(a)));

		// An item with id android.R.id.home acts like a tap on the action bar's home button, which
		// toggles the sliding menu.
		ActionMenuItem homeButton = new ActionMenuItem(a, 0, android.R.id.home, 0, 0, null);
		assertFalse(a.getSlidingMenu().isMenuShowing());
		assertTrue(a.onOptionsItemSelected(homeButton));
		assertTrue(a.getSlidingMenu().isMenuShowing());
		a.onOptionsItemSelected(homeButton);
		assertFalse(a.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void menuEntriesOpenTheirPagesAndMarkThem() throws Exception {
		HomeActivity a = home();
		// HOME is absent because it is the current page; the buy entry is tried separately below.
		MainPage[] pages = { MainPage.STATUS, MainPage.SCAN, MainPage.FOUND_MALWARE, MainPage.EVENT_LOG,
				MainPage.SETTINGS, MainPage.ABOUT };
		for (MainPage page : pages) {
			// The menu is opened before every click, so the next assertion proves the click closes
			// it.
			a.getSlidingMenu().showMenu();
			Intent started = click(a, find(menu(a), page));
			assertFalse(a.getSlidingMenu().isMenuShowing());
			assertEquals(page.getActivityClass().getName(), started.getComponent().getClassName());
			// Settings is checked only for the class it launches, not for a marked menu row.
			if (page != MainPage.SETTINGS)
				assertEquals(page, marked(menu(open(started))));
		}
		// The last row starts no activity; it shows the buy dialog under the tag "dialog".
		assertNull(click(a, menu(a).getCount() - 1));
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof BuyDialogFragment);
	}

	@Test
	public void homeOptionsShareAboutAndGoPro() throws Exception {
		HomeActivity a = home();
		ShadowActivity s = shadowOf(a);
		assertTrue(s.clickMenuItem(R.id.menu_share));
		Intent chooser = s.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent in EXTRA_INTENT, which must carry plain text.
		assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		assertTrue(s.clickMenuItem(R.id.menu_about));
		FragmentActivity about = open(s.getNextStartedActivity());
		assertTrue(about instanceof AboutActivity);
		// text() flattens the page's text views into lines, so the check does not depend on the
		// layout.
		String shown = text(about.getSupportFragmentManager().findFragmentByTag("root").getView());
		assertTrue(shown, shown.contains(about.getString(R.string.app_name_free)) && shown.contains("Version 1.0"));

		assertTrue(s.clickMenuItem(R.id.menu_gopro));
		// Lets the dialog fragment's transaction commit, so the fragment and its dialog exist
		// before the lookup.
		idle();
		BuyDialogFragment buy = (BuyDialogFragment) a.getSupportFragmentManager().findFragmentByTag("buypro");
		View button = ((AlertDialog) buy.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
		button.performClick();
		idle();
		// Nothing resolves the market URI yet, so the positive button opens the web page.
		assertEquals(WEB, s.getNextStartedActivity().getDataString());

		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "store";
		market.activityInfo.name = "store.Details";
		// Once a package reports an activity for the market intent, the same button opens MARKET
		// instead.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), market);
		button.performClick();
		idle();
		assertEquals(MARKET, s.getNextStartedActivity().getDataString());
	}

	@Test
	public void statusPageShowsFiveChecksAndMenuShowsOverallStatus() throws Exception {
		HomeActivity a = home();
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("monitorEnabledPref", true).commit();
		// The last update date is left unset, so the update check is the only one that is red:
		// icon index 3 and the status_lastupdate_bad description.
		a.getSharedPreferences("app_status", 0).edit().putLong("lastScanDatePref", System.currentTimeMillis()).commit();
		Intent started = click(a, find(menu(a), MainPage.STATUS));
		assertEquals(StatusActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<StatusActivity> c = Robolectric.buildActivity(StatusActivity.class, started).setup();
		FragmentActivity status = c.get();
		ListFragment page = (ListFragment) status.getSupportFragmentManager().findFragmentByTag("root");
		ListView rows = page.getListView();
		assertEquals(5, rows.getAdapter().getCount());
		// Only the first four rows are checked for icons; the fifth row, the log, is checked only
		// for its description.
		int[] icons = { R.drawable.ic_state_green, R.drawable.ic_state_green, R.drawable.ic_state_green, R.drawable.ic_state_red };
		// An empty prefix matches any text; "Last scanned: " is only a prefix because a date
		// follows it.
		String[] descs = { "", status.getString(R.string.status_monitor_good), "Last scanned: ",
				status.getString(R.string.status_lastupdate_bad), status.getString(R.string.status_log_desc) };
		for (int i = 0; i < 5; i++) {
			View row = row(rows, i);
			if (i < 4)
				assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.status)).getDrawable()).getCreatedFromResId());
			TextView desc = (TextView) row.findViewById(R.id.desc);
			assertTrue(desc.getText().toString(), desc.getText().toString().startsWith(descs[i]));
		}
		// the update is old: the overall status is orange
		TextView name = (TextView) row(menu(status), 0).findViewById(R.id.name);
		// Row 0 of the status activity's own menu is the overall status row.
		assertEquals("Status: " + status.getString(R.string.app_status_orange), name.getText().toString());
		assertEquals(status.getResources().getColor(R.color.status_orange), name.getCurrentTextColor());

		// each resume sets the page text from the overall status: fresh update, all clear; monitor off, at risk
		TextView desc = (TextView) page.getView().findViewById(R.id.desc);
		// With a fresh update date added, every check passes; pause().resume() reruns onResume,
		// which rereads the settings.
		a.getSharedPreferences("app_status", 0).edit().putLong("lastUpdateDatePref", System.currentTimeMillis()).commit();
		c.pause().resume();
		assertEquals(status.getString(R.string.desc_status_ok), desc.getText().toString());
		// Turning the monitor off leaves one failing check, and the text switches to desc_status.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("monitorEnabledPref", false).commit();
		c.pause().resume();
		assertEquals(status.getString(R.string.desc_status), desc.getText().toString());
	}

	@Test
	public void settingsAreStoredWhereReadAndGetProOpensStore() {
		SettingsActivity s = Robolectric.setupActivity(SettingsActivity.class);
		for (String key : new String[] { "showIconPref", "monitorEnabledPref", "scanDeepPref", "scanUserAppsOnlyPref" }) {
			CheckBoxPreference box = (CheckBoxPreference) s.findPreference(key);
			// The array is built once before the loop: first the flipped value, then the original,
			// so each box ends as it began.
			for (boolean value : new boolean[] { !box.isChecked(), box.isChecked() }) {
				box.setChecked(value);
				// The default passed is !value, so a missing key would fail the check; it passes
				// only if setChecked wrote the key.
				assertEquals(value, PreferenceManager.getDefaultSharedPreferences(s).getBoolean(key, !value));
			}
		}
		((CheckBoxPreference) s.findPreference("monitorEnabledPref")).setChecked(false);
		// With the monitor off, the check reports 2, the same level the UiRulesTest test asserts
		// for an unset key.
		assertEquals(2, new com.dratelor.android.status.checks.PreferenceStatus(s, "monitorEnabledPref", 0, 0).getStatus());

		Preference pro = s.findPreference("getProPref");
		// The listener returns true for a handled click; with no market app registered here, it
		// opens WEB.
		assertTrue(pro.getOnPreferenceClickListener().onPreferenceClick(pro));
		assertEquals(WEB, shadowOf(s).getNextStartedActivity().getDataString());
	}

	@Test
	public void homeShowsOfflineTipThenCachedTip() throws Exception {
		// With no cached tips and the tips host unreachable through the dead proxy, the offline
		// tip is shown.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.quick_tips_offline_tip), tip(home()));

		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("tips.xml", 0);
		out.write("<tips><tip url=\"http://tips.example/1\">Scan often.</tip></tips>".getBytes("UTF-8"));
		out.close();
		// 3600000 ms is one hour ago, so the cache counts as recent and the cached tip is shown
		// without a download.
		RuntimeEnvironment.getApplication().getSharedPreferences("toolkit", 0).edit()
				.putLong("lastTipsDlPref", System.currentTimeMillis() - 3600000L).commit();
		// The tip text and its url attribute are joined by one space.
		assertEquals("Scan often. http://tips.example/1", tip(home()));
	}

	/**
	 * A TextView gives its text and a newline; a ViewGroup gives its children's text in child
	 * order; any other view gives an empty string.
	 */
	static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(text(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}
}
