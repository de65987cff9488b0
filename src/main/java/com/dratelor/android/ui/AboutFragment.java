/*
 * Builds the about page in code: a vertical, centered layout with the app name and the version
 * name that the package manager reports for this package.
 */
package com.dratelor.android.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelor.android.R;
import com.dratelor.android.common.ResourceFormatter;

/**
 * The about page: the app's name and version.
 */
public class AboutFragment extends PageFragment {
    @Override
    public MainPage getPage() {
        return MainPage.ABOUT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();

        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version line still shows, with an empty version.
            version = "";
        }

        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Turns 16 dp into pixels: at density 2.0 this is 32 px on each side.
        final int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        final TextView name = new TextView(context);
        name.setText(R.string.app_name_free);
        // Size in scaled pixels, the TextView default unit.
        name.setTextSize(20);
        layout.addView(name);

        final TextView versionView = new TextView(context);
        // The pair fills the version placeholder of the string resource, so a version "1.2" goes
        // into its |version| slot.
        versionView.setText(ResourceFormatter.getFormattedString(context, R.string.ui_about_version,
                "version", version));
        layout.addView(versionView);

        return layout;
    }
}
