/*
 * Static helpers around PackageManager: application labels, source paths and ApplicationInfo
 * lookups by package name, plus the installed-application list. getInstalledApps and
 * getFilteredApps both reload the shared installedApps list first. getInstalledApps then returns a
 * copy of the list. getFilteredApps returns the result of filtering it with a UserAppFilter.
 */
package com.dratelor.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dratelor.android.common.AppFilter;
import com.dratelor.android.common.FilterUtils;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {	
	private static final String TAG = AppUtils.class.getSimpleName();
	
	/**
	 * Shared by all callers and replaced on each successful load. A failed load keeps the previous
	 * value, which is empty before the first success.
	 */
	private static List installedApps = new ArrayList();
	private static AppFilter appFilter = new UserAppFilter();	
	
	public static String getAppLabel(Context context, ApplicationInfo app) {
		return (String) context.getPackageManager().getApplicationLabel(app);
	}
	
	public static String getAppLabelFromUri(Context context, Uri packageUri) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		// For a Uri such as package:a.b, the scheme-specific part is a.b. If that package is not
		// installed, getApplicationInfo throws NameNotFoundException to the caller.
		String packageName = packageUri.getSchemeSpecificPart();
		ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
		
		return AppUtils.getAppLabel(context, app);
	}
	
	public static String getSourceDir(Context context, String packageName) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
		
		return appInfo.sourceDir;
	}
	
	public static ArrayList getInstalledApps(Context context) {
		loadInstalledApps(context);
		
		// The copy keeps a caller's changes away from the shared list.
		return new ArrayList(installedApps);
	}
	
	public static boolean isUserApp(ApplicationInfo app) {
		// Flags with the FLAG_SYSTEM bit set give false, whatever other bits are set.
		return (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
	}
	
	public static ApplicationInfo getApplicationInfo2(Context context, String packageName) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		return pm.getApplicationInfo(packageName, 0);
	}
	
	public static ArrayList getFilteredApps(Context context) {
		loadInstalledApps(context);
		return FilterUtils.filter(installedApps, appFilter);
	}
	
	private static void loadInstalledApps(Context context) {
		PackageManager pm = context.getPackageManager();
		
		try {
			// Any exception is caught, including a failed cast of the returned List to ArrayList,
			// and the earlier list stays in place.
			installedApps = (ArrayList) pm.getInstalledApplications(PackageManager.GET_META_DATA);
		} catch (Exception e) {
		}
	}
}
