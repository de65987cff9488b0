/*
 * Shows the event log as a list fed by a loader. onActivityCreated builds an EventLogAdapter with
 * no cursor, hides the list behind a progress indicator and starts loader 0. onCreateLoader
 * queries the log provider for _id, text and time, onLoadFinished swaps the cursor in and reveals
 * the list, and onLoaderReset swaps in null. The delete menu item opens ClearLogDialogFragment to
 * confirm clearing the log.
 */
package com.dratelor.android.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dratelor.android.R;
import com.dratelor.android.main.providers.LogContract;
import com.dratelor.android.ui.utils.NavigationUtils;

public class EventLogFragment extends PageListFragment implements LoaderManager.LoaderCallbacks
{
	//-----------------------------------------
	//	columns
	//-----------------------------------------
	private static final String LOG_COLUMNS[] = new String[]
	{
		"_id",
		"text",
		"time"
	};
	
	/**
	 * Pairs by position with ADAPTER_TO, so text goes to R.id.text and time to R.id.time; both
	 * arrays must keep the same order and length.
	 */
	private static final String[] ADAPTER_FROM = new String[]
	{
		"text",
		"time"
	};
	
	private static final int ADAPTER_TO[] = new int[]
	{
		R.id.text, R.id.time
	};

	//-----------------------------------------
	//	private fields
	//-----------------------------------------
	private SimpleCursorAdapter adapter;

	//-----------------------------------------
	//	PageListFragment overrides
	//-----------------------------------------
	@Override
	public MainPage getPage()
	{
		return MainPage.EVENT_LOG;
	}

	//-----------------------------------------
	//	LoaderManager.LoaderCallbacks overrides
	//-----------------------------------------
	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		FragmentActivity activity = getActivity();
		
		// No selection, arguments or sort order, so every log row comes back in the provider's
		// default order.
		return new CursorLoader(activity,
				     				LogContract.CONTENT_URI,
				     				LOG_COLUMNS,
				     				null,
				     				null,
				     				null
														);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		// The raw LoaderCallbacks type hands the data over as Object; this loader always yields a
		// Cursor.
		updateList(loader, (Cursor)data);
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
		// Drops the adapter's reference so the list does not touch the cursor the loader is about
		// to close.
		adapter.swapCursor(null);
	}
	
	//-----------------------------------------
	//	list update
	//-----------------------------------------
	public void updateList(Loader loader, Cursor data)
	{
		// swapCursor, unlike changeCursor, does not close the old cursor; the loader owns and
		// closes it.
		adapter.swapCursor(data);
		
		// The list should now be shown.
		if (isResumed())
			setListShown(true);
		else
			setListShownNoAnimation(true);
	}
	
	//-----------------------------------------
	//	Fragment overrides
	//-----------------------------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		FragmentActivity activity = getActivity();
		
		// Starts with a null cursor; flags 0 turns off auto-requery and content observing, so
		// updates arrive only through the loader.
		adapter = new EventLogAdapter(this,
															 activity,
															 R.layout.list_item_log,
															 null,
															 ADAPTER_FROM,
															 ADAPTER_TO,
															 0
														  );

		setEmptyText(getString(R.string.empty));
		setListAdapter(adapter);
		// Shows the progress indicator until updateList reveals the list after the first load.
		setListShown(false);

		getListView().setFastScrollEnabled(true);

		// prepare loader
		getLoaderManager().initLoader(0, getArguments(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the log menu with its delete item
		// does not appear.
		setHasOptionsMenu(true);
	}
	
	 @Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	 {
		 // Inflate the menu; this adds items to the action bar if it is present.
		 inflater.inflate(R.menu.log_menu, menu);
		 super.onCreateOptionsMenu(menu, inflater);
	 }
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent, so the root's layout parameters from XML are not applied here.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_menulist, null);

		TextView textView = (TextView) root.findViewById(R.id.desc);
		textView.setText(R.string.desc_log);

		NavigationUtils.assignListViewIds(root);

		return root;
	}
		
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
		boolean result = false;
		
  	switch (item.getItemId())
		{
	    case R.id.menu_delete:
			{
	    	FragmentManager fm = getFragmentManager();
	    	FragmentTransaction ft = fm.beginTransaction();
	    	
	    	DialogFragment newFragment = new ClearLogDialogFragment();
	    	// Request code 0; the dialog's click listener reaches the activity through the dialog
	    	// itself, not through this target.
	    	newFragment.setTargetFragment(this, 0);
	    	// show commits the transaction itself, registering the dialog under the tag "log".
	    	newFragment.show(ft, "log");

	    	result = true;
    		break; 
			}
	    default:
  			// Items other than delete go to the superclass, which decides whether they were
  			// handled.
  			result = super.onOptionsItemSelected(item);
  			break;
		}
		
		return result;
  }
};
