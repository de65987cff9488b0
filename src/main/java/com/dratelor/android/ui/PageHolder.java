/*
 * Lets a fragment report which main page it shows, for title and menu updates.
 */
package com.dratelor.android.ui;

public interface PageHolder {
    MainPage getPage();
}
