/*
 * Robolectric tests of the status rules and menu marking: the overall status takes the most severe
 * check, a missing setting counts as off, and only the page in front is marked in the menu. setUp
 * and tearDown run through a UiJobsTest instance, so the paused executor and the dead proxy apply
 * here too. The menu is reached through UiJobsTest's static helpers.
 */
package com.dratelor.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelor.android.R;
import com.dratelor.android.main.providers.ThreatProvider;
import com.dratelor.android.status.OverallStatus;
import com.dratelor.android.status.checks.PreferenceStatus;
import com.dratelor.android.ui.utils.BaseMenuItem;
import com.dratelor.android.ui.utils.MenuAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Used only for setUp and tearDown; the executor it sets up sits in a static field.
	 */
	private final UiJobsTest jobs = new UiJobsTest();

	@Before
	public void setUp() throws Exception {
		jobs.setUp();
	}

	@After
	public void tearDown() {
		jobs.tearDown();
	}

	@Test
	public void overallStatusTakesTheMostSevereCheckAndMenuShowsIt() {
		long now = System.currentTimeMillis();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("monitorEnabledPref", true).commit();
		SharedPreferences appStatus = context.getSharedPreferences("app_status", 0);
		appStatus.edit().putLong("lastScanDatePref", now).putLong("lastUpdateDatePref", now).commit();
		// Monitor on, and both the scan and the update done just now, so every check gives 0.
		assertEquals(0, new OverallStatus(context).getStatus());

		// An update four days old (4 × 86400000 ms) raises the overall status to 2.
		appStatus.edit().putLong("lastUpdateDatePref", now - 4 * 86400000L).commit();
		assertEquals(2, new OverallStatus(context).getStatus());

		ThreatProvider.insert(context, Uri.parse("file:/sdcard/eicar.com"), "EICAR-Test-File");
		// A recorded threat gives 4, which outranks the old update's 2, so the most severe check
		// wins.
		assertEquals(4, new OverallStatus(context).getStatus());

		// The home screen is built after the threat is stored, so its status row must read red.
		HomeActivity home = UiJobsTest.home();
		TextView name = (TextView) UiJobsTest.row(UiJobsTest.menu(home), 0).findViewById(R.id.name);
		assertEquals("Status: " + context.getString(R.string.app_status_red), name.getText().toString());
		assertEquals(context.getResources().getColor(R.color.status_red), name.getCurrentTextColor());
	}

	@Test
	public void preferenceStatusTreatsAMissingSettingAsOff() {
		PreferenceStatus monitor = new PreferenceStatus(context, "monitorEnabledPref", R.string.status_monitor_good,
				R.string.status_monitor_bad);
		// Robolectric starts each test with empty preferences, so the key is missing here and the
		// check reports 2 with the bad text.
		assertEquals(2, monitor.getStatus());
		assertEquals(context.getString(R.string.status_monitor_bad), monitor.getDescription());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("monitorEnabledPref", true).commit();
		assertEquals(0, monitor.getStatus());
		assertEquals(context.getString(R.string.status_monitor_good), monitor.getDescription());
	}

	@Test
	public void menuMarksOnlyThePageInFrontAndNoneForAPageWithoutEntry() {
		HomeActivity home = UiJobsTest.home();
		ListView list = UiJobsTest.menu(home);
		int homeRow = UiJobsTest.find(list, MainPage.HOME);
		// Only the home row, which is in front, has the selected background.
		assertEquals(R.drawable.list_item_bg_selected,
				shadowOf(UiJobsTest.row(list, homeRow).getBackground()).getCreatedFromResId());
		assertNotEquals(R.drawable.list_item_bg_selected,
				shadowOf(UiJobsTest.row(list, UiJobsTest.find(list, MainPage.STATUS)).getBackground()).getCreatedFromResId());

		((MenuFragment) home.getSupportFragmentManager().findFragmentByTag("menu")).selectSection(MainPage.BUY_DIALOG);
		assertEquals(ListView.INVALID_POSITION, list.getCheckedItemPosition());

		// refilled after a clear, the menu counts its view types afresh
		MenuAdapter adapter = (MenuAdapter) list.getAdapter();
		BaseMenuItem last = adapter.getItem(adapter.getCount() - 1);
		adapter.clear();
		adapter.add(last);
		// The view type of the single remaining item must still fall below the type count.
		assertTrue(adapter.getItemViewType(0) < adapter.getViewTypeCount());
	}
}
