/*
 * Base for screens with a side menu. onCreate sets up the window and chooses a sliding or inline
 * menu. It then creates or restores the content and menu fragments and adds headless helper
 * fragments. Fragments are tagged "root" and "menu" on a first start and found again by those tags
 * after recreation. The home button toggles the menu.
 */
package com.dratelor.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.dratelor.android.R;
import com.dratelor.android.ui.utils.NavigationUtils;

public abstract class BaseSlidingActivity extends SlidingMenuActivity {
    private MenuFragment menuFragment;
    private Fragment contentFragment;

    /**
     * Runs after the menu mode is set and before either fragment field is assigned, so it must not
     * use them.
     */
    protected abstract void initContent();

    protected abstract Fragment createContentFragment();

    /**
     * Large screens show the logo and title without an up arrow. Elsewhere a tablet shows only the
     * title and a phone only the logo, and both show the up arrow.
     */
    protected void updateActionBar() {
        final boolean tabletLayout = NavigationUtils.isTablet(this);
        if (NavigationUtils.isLargeScreen(this)) {
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getSupportActionBar().setDisplayUseLogoEnabled(!tabletLayout);
            getSupportActionBar().setDisplayShowTitleEnabled(tabletLayout);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Matches updateActionBar on large screens, but elsewhere it always shows the title without
     * the logo, whatever the tablet check says.
     */
    protected void resetActionBar() {
        if (NavigationUtils.isLargeScreen(this)) {
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NavigationUtils.transitionIn(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // long argument selects the ActionBarSherlock overload
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        // The feature request comes before super.onCreate and setContentView because window
        // features cannot be added once content exists.
        super.onCreate(savedInstanceState);

        NavigationUtils.transitionOut(this);
        setContentView(R.layout.activity_base);

        // If the content layout holds the menu frame, the menu sits inline, so an empty view fills
        // the behind slot and sliding is off. Otherwise the menu sits behind the content and
        // slides in from a swipe anywhere on the screen.
        if (findViewById(R.id.menu_frame) == null) {
            setBehindLayout(R.layout.menu_base);
            getSlidingMenu().setSlidingEnabled(true);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        } else {
            setBehindContentView(new View(this));
            getSlidingMenu().setSlidingEnabled(false);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }

        initContent();

        // After recreation the fragment manager restores every fragment, headless ones included,
        // so they are only created on a first start.
        if (savedInstanceState == null) {
            boolean create = true;
            final Bundle bundle = NavigationUtils.extractBundle(getIntent());
            // Only tablets honor a page index in the bundle: the MainPage at that ordinal, HOME by
            // default, supplies the fragment class. An index of 4 gives SCAN and a new
            // ScanFragment. SETTINGS has no fragment class, so newInstance throws, create turns
            // true and createContentFragment is used.
            if (NavigationUtils.isTablet(this) && bundle.containsKey("fragment")) {
                create = false;
            }

            if (!create) {
                final MainPage page = MainPage.values()[bundle.getInt("fragment",
                        MainPage.HOME.ordinal())];
                try {
                    contentFragment = (Fragment) page.getFragmentClass().newInstance();
                } catch (final Exception e) {
                    create = true;
                }
            }

            if (create)
                contentFragment = createContentFragment();

            contentFragment.setArguments(bundle);

            menuFragment = new MenuFragment();
            menuFragment.setArguments(bundle);

            final Fragment disabledFragment = new AppDisabledFragment();
            disabledFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_container, contentFragment, "root")
                    .replace(R.id.menu_frame, menuFragment, "menu")
                    .add(disabledFragment, AppDisabledFragment.TAG).commit();

            if (NavigationUtils.isTablet(this)) {
                final Fragment optionsFragment = new ScanOptionsFragment();
                optionsFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .add(optionsFragment, ScanOptionsFragment.TAG).commit();
            }
        } else {
            contentFragment = getSupportFragmentManager().findFragmentByTag("root");
            menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag(
                    "menu");
        }

        setSupportProgressBarIndeterminateVisibility(false);

        menuFragment.setSlidingMenu(getSlidingMenu());
        getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
        getSlidingMenu().setShadowDrawable(R.drawable.shadow);
        getSlidingMenu().setBehindOffsetRes(R.dimen.actionbar_home_width);
        setBehindEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            toggleMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
