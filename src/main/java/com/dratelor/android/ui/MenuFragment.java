package com.dratelor.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.dratelor.android.R;
import com.dratelor.android.ui.utils.AppStatusMenuItem;
import com.dratelor.android.ui.utils.BaseMenuItem;
import com.dratelor.android.ui.utils.BuyMenuItem;
import com.dratelor.android.ui.utils.MenuAdapter;
import com.dratelor.android.ui.utils.ScreenMenuItem;
import com.dratelor.android.ui.utils.ScreenMenuItemBuilder;

/**
 * The sliding menu: the app status, an entry for each page and the buy entry. The entry of the
 * page in front is marked; a click runs the entry and closes the menu.
 */
public class MenuFragment extends SherlockListFragment implements AdapterView.OnItemClickListener {
    private SlidingMenu slidingMenu;
    private MenuAdapter adapter;
    private MainPage selectedPage;

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    /**
     * Marks the entry of the page. Before the list exists the page is kept and marked once it does.
     */
    public void selectSection(MainPage page) {
        selectedPage = page;
        if (adapter == null || getView() == null)
            return;

        final ListView list = getListView();
        for (int i = 0; i < adapter.getCount(); i++) {
            final BaseMenuItem item = adapter.getItem(i);
            if (!(item instanceof AppStatusMenuItem) && item instanceof ScreenMenuItem
                    && ((ScreenMenuItem) item).getScreen() == page) {
                list.setItemChecked(i, true);
                return;
            }
        }
        list.clearChoices();
        list.invalidateViews();
    }

    private void addScreen(ScreenMenuItem item, MainPage page, int titleRes, int iconRes) {
        final ScreenMenuItemBuilder builder = item.createScreenBuilder(getActivity())
                .screen(page, getFragmentManager());
        builder.title(titleRes);
        if (iconRes != 0)
            builder.icon(iconRes);
        adapter.addItem(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();

        // The checked row gets the selected background over the one its item sets.
        adapter = new MenuAdapter(activity) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                if (((ListView) parent).isItemChecked(position))
                    view.setBackgroundResource(R.drawable.list_item_bg_selected);
                return view;
            }
        };

        // Its title, description and colour come from OverallStatus each time it is drawn.
        final AppStatusMenuItem statusItem = new AppStatusMenuItem();
        statusItem.createScreenBuilder(activity).screen(MainPage.STATUS, fragmentManager);
        adapter.addItem(statusItem);

        addScreen(new ScreenMenuItem(), MainPage.HOME, R.string.ui_menu_home, R.drawable.ic_launcher);
        addScreen(new ScreenMenuItem(), MainPage.STATUS, R.string.main_status, 0);
        addScreen(new ScreenMenuItem(), MainPage.SCAN, R.string.main_scan, R.drawable.ic_status_last_scan);
        addScreen(new ScreenMenuItem(), MainPage.FOUND_MALWARE, R.string.status_found_malware_title,
                R.drawable.ic_status_found_malware);
        addScreen(new ScreenMenuItem(), MainPage.EVENT_LOG, R.string.log_title, R.drawable.ic_status_log);
        addScreen(new ScreenMenuItem(), MainPage.SETTINGS, R.string.main_settings,
                R.drawable.ic_status_realtime_monitor);
        addScreen(new ScreenMenuItem(), MainPage.ABOUT, R.string.main_about, 0);

        // The buy page has no activity, so the dialog class is set alone; DialogAction shows it.
        final BuyMenuItem buyItem = new BuyMenuItem();
        buyItem.createScreenBuilder(activity).fragment(fragmentManager, BuyDialogFragment.class)
                .title(R.string.menu_gopro_title);
        adapter.addItem(buyItem);

        final ListView list = getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setListAdapter(adapter);
        list.setOnItemClickListener(this);

        if (selectedPage != null)
            selectSection(selectedPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraw so the app status entry shows the current overall status.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.onItemClick(parent, view, position, id);
        if (slidingMenu != null)
            slidingMenu.showContent();
    }
}
