/*
 * Routes the app between screens on both form factors. On large screens pages are fragments
 * swapped inside one host activity, and on smaller screens each page is its own activity.
 * buildLaunchIntent and navigate both branch on isTablet, which reduces to the screen-size bucket
 * from isLargeScreen, and navigate hands fragment work to replaceFragment. The other helpers set
 * activity transition animations, merge an intent's data URI and extras into one Bundle, and
 * reassign list view ids.
 */
package com.dratelor.android.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dratelor.android.R;
import com.dratelor.android.ui.MainPage;

/**
 * Helpers to handle phone and tablet navigation
 */
public class NavigationUtils {
	/**
	 * On a tablet every page opens the HOME activity, with the requested page passed as its enum
	 * ordinal under "fragment"; elsewhere the page's own activity class is launched.
	 */
	public static Intent buildLaunchIntent(Context context, MainPage id) {
		final Intent retIntent;
		if (isTablet(context)) {
			final Bundle extras = new Bundle();
			extras.putInt("fragment", id.ordinal());
			retIntent = new Intent(context, MainPage.HOME.getActivityClass());
			retIntent.putExtras(extras);
		} else {
			retIntent = new Intent(context, id.getActivityClass());
		}
		// NEW_TASK lets a non-activity context start the intent, and CLEAR_TOP drops activities
		// above an existing instance of the target.
		retIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		return retIntent;
	}


	/**
	 * A null intent yields an empty Bundle. Extras are copied after the URI, so an extra named
	 * "_uri" replaces it.
	 */
	public static Bundle extractBundle(Intent intent) {
		final Bundle retMap = new Bundle();
		if (intent != null) {
			final Uri uri = intent.getData();
			if (uri != null) {
				retMap.putParcelable("_uri", uri);
			}
			if (intent.getExtras() != null) {
				retMap.putAll(intent.getExtras());
			}
		}
		return retMap;
	}

	public static void transitionOut(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in, R.anim.scale_fade_out);
	}

	public static void transitionIn(Activity activity) {
		activity.overridePendingTransition(R.anim.scale_fade_in, R.anim.slide_out);
	}

	/**
	 * Perform navigation to a different screen.
	 */
	public static void navigate(Context context, Intent intent, FragmentManager fragmentManager, Fragment fragment, Bundle arguments) {
		navigate(context, intent, fragmentManager, fragment, arguments, true, false);
	}

	/**
	 * Perform navigation to a different screen with several options.
	 */
	public static void navigate(Context context, Intent intent, FragmentManager fragmentManager, Fragment fragment, Bundle arguments, boolean keepBackstack, boolean allowStateLoss) {
		// Tablets swap fragments only when a fragment is given; with no fragment, or on smaller
		// screens, the intent is started instead.
		if (isTablet(context) && (fragment != null)) {
			final Fragment currentFragment = fragmentManager.findFragmentById(R.id.root_container);
			// Nothing happens when the container is empty or already holds a fragment of the same
			// class.
			if ((currentFragment != null) && !currentFragment.getClass().equals(fragment.getClass())) {
				// User is on a completely different fragment, so we
				// replace with this one.
				replaceFragment(fragmentManager, fragment, arguments, keepBackstack, allowStateLoss);
			}
		} else if (intent != null) {
			if (arguments != null) {
				intent.putExtras(arguments);
			}
			// setFlags replaces any flags already on the intent, leaving only SINGLE_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}
	}

	private static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, Bundle arguments, boolean keepBackstack, boolean allowStateLoss) {
		// Null arguments become an empty Bundle, so the fragment always receives one.
		final Bundle usedArgs = arguments == null ? new Bundle() : arguments;
		fragment.setArguments(usedArgs);
		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (keepBackstack) {
			transaction.addToBackStack(null);
		} else {
			// Remove all existing fragments off the back stack
			for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
				fragmentManager.popBackStack();
			}
		}
		// Replace whatever is in the fragment container with the new fragment and use
		// a standard "fading" transition
		transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out).replace(R.id.root_container, fragment, "root");
		// A plain commit throws if the host's state has already been saved;
		// commitAllowingStateLoss commits anyway, and the change can be lost on restore.
		if (allowStateLoss) {
			transaction.commitAllowingStateLoss();
		} else {
			transaction.commit();
		}
	}

	/**
	 * Gives three views in the layout fixed numeric ids in place of their resource ids.
	 */
	public static void assignListViewIds(View layout) {
		layout.findViewById(R.id.progressContainer).setId(0x00ff0002);
		layout.findViewById(R.id.internalEmpty).setId(0x00ff0001);
		layout.findViewById(R.id.listContainer).setId(0x00ff0003);
	}

	public static boolean isLargeScreen(Context context) {
		// The size bits of screenLayout are compared as ordered buckets, so both large and
		// extra-large screens count.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isTablet(Context context) {
		return isLargeScreen(context);
	}

}
