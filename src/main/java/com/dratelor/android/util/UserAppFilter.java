/*
 * Accepts an ApplicationInfo only when AppUtils.isUserApp finds the FLAG_SYSTEM bit clear.
 * AppUtils uses it as its default filter.
 */
package com.dratelor.android.util;

import android.content.pm.ApplicationInfo;

import com.dratelor.android.common.AppFilter;

final class UserAppFilter implements AppFilter<ApplicationInfo> {	
	UserAppFilter() {		
	}	
	
	@Override
	public boolean accept(ApplicationInfo app) {
		return AppUtils.isUserApp(app);
	}	
}
