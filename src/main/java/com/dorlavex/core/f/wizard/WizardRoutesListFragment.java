/*
 * Shows the route list in a list view, with a text box that filters the rows by title. A
 * CursorLoader fills the adapter with every route in _id order. Each edit of the box runs
 * mFilterQueryProvider through the adapter's filter, and the cursor it returns replaces the list's
 * rows. Row clicks and route-path image clicks go to the hosting activity, but only when it
 * implements RoutesListFragmentListener. The list's scroll state is saved with the fragment and
 * put back in onLoadFinished, once rows have arrived to apply it to.
 */
package com.dorlavex.core.f.wizard;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dorlavex.core.ActionBarCallback;
import com.dorlavex.core.DrawerAdapterSelectionCallback;
import com.dorlavex.core.MyApplication;
import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.KeyboardStyleAlertDialog;
import com.dorlavex.core.f.shared.TagListener;
import com.dorlavex.core.utils.ContentUriHelper;
import com.dorlavex.core.utils.KeyboardStyle;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.SharedPreferenceHelper;

public class WizardRoutesListFragment extends ListFragment implements TagListener {

	private static final int LOADER_ID = 551375;
	public static final String TAG = WizardRoutesListFragment.class.getName();
	private ActionBarCallback actionbarCallback;
	private DrawerAdapterSelectionCallback drawerAdapterCallback;
	
	/**
	 * Shared by the loader and the filter query, so that each cursor the adapter receives has the
	 * same four columns.
	 */
	String[] projection = new String[]{"_id", "title", "tag", "shortTitle"};
	private RouteListAdapter mCursorAdapter;
	public Context mContext;
	private EditText mFilterEditText;
	private ImageButton mSettingsButton;
	private RoutesListFragmentListener routeListFragmentlistener;
	/**
	 * Holds saved list state from onActivityCreated until the next load finishes; it is cleared
	 * after one restore, so later loads keep the current scroll position.
	 */
	private Parcelable listViewState;
	
	public static WizardRoutesListFragment newInstance() {
		L.log();
		WizardRoutesListFragment instance = new WizardRoutesListFragment();
	     Bundle bundle = new Bundle();
	     instance.setArguments(bundle);       
	     return instance; 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.log();
		super.onCreate(savedInstanceState);
		mContext = this.getActivity();
		this.setHasOptionsMenu(true);
		// The adapter starts with no cursor, and the loader supplies the first one. It must exist
		// before onCreateView runs, because the filter watcher and setFilterQueryProvider use it
		// there.
		mCursorAdapter = new RouteListAdapter(mContext, null,
				new RouteListAdapter.RouteListRowListener() {

					@Override
					public void routePathImageClicked(long routeId) {
						L.log();
						if(routeListFragmentlistener != null){
							routeListFragmentlistener.onRoutePathImageSelected(routeId);
						}
					}
				});
		setListAdapter(mCursorAdapter);
		LoaderManager.enableDebugLogging(false);
		// restartLoader drops any earlier loader with this id, so the route query runs again on
		// every onCreate. The loader manager is this fragment's, and ends with it.
		getLoaderManager().restartLoader(LOADER_ID,
				null, loaderCallBack);
		setHasOptionsMenu(true);
		
	     // Each callback stays null unless the activity implements it, and every later use checks
	     // for null first.
	     if(getActivity() instanceof ActionBarCallback){
	     	actionbarCallback = (ActionBarCallback)getActivity();
	     }
	     
	     if(getActivity() instanceof RoutesListFragmentListener){
	     	routeListFragmentlistener = (RoutesListFragmentListener)getActivity();
	     }
	     
	     if(getActivity() instanceof DrawerAdapterSelectionCallback){
		     drawerAdapterCallback = (DrawerAdapterSelectionCallback)getActivity();
	     }
	     
	}
	
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallBack = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			L.log();
			CursorLoader loader = new CursorLoader(mContext,
					ContentUriHelper.getRouteUri(mContext),
					projection, null, null,
					"_id ASC");

			return loader;
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			L.log();
			// Drops the adapter's hold on the cursor that the loader is about to release.
			mCursorAdapter.swapCursor(null);

		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			L.log();
			// The route filter closes the cursor it replaces; delivered again on a restart, that
			// closed cursor is skipped and the filtered rows stay.
			if(cursor != null && !cursor.isClosed()){
				mCursorAdapter.swapCursor(cursor);
				// Restoring after swapCursor means the rows already exist when the saved position
				// is applied.
				if(listViewState != null){
					L.log("restoring listViewState");
					getListView().onRestoreInstanceState(listViewState);
					listViewState = null;
				}
			}else{
				L.log("cursor was null in onLoadFinished :(");
			}
		}
	};
	
	/**
	 * Reads the saved keyboard style on every call, so it can be re-run after the settings dialog
	 * changes the preference.
	 */
	private void updateKeyboardStyleOption(EditText editText){
		KeyboardStyle keyboardStyle = SharedPreferenceHelper.getRouteFilterKeyboardType(getActivity());
		switch (keyboardStyle) {
		case NUMBER_STYLE:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case FULL_KEYBOARD_STYLE:
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		// Any other style gets the text keyboard, the same as FULL_KEYBOARD_STYLE.
		default:
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.log();
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater
				.inflate(R.layout.layout_routes_fragment, container, false);
		mFilterEditText = (EditText) v
				.findViewById(R.id.editTextFilterRoutesListView);
				mFilterEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Each edit starts a new filter pass, which calls runQuery below with the
						// full current text.
						mCursorAdapter.getFilter().filter(s);
					}
				});

		// Set on every view creation; the adapter's filter uses it in place of its default
		// behaviour.
		mCursorAdapter.setFilterQueryProvider(mFilterQueryProvider);
		updateKeyboardStyleOption(mFilterEditText);
		mSettingsButton = (ImageButton) v.findViewById(R.id.keyboardSetting);
		mSettingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardStyleAlertDialog keyboardAlert = new KeyboardStyleAlertDialog(
						getActivity(),
						new KeyboardStyleAlertDialog.KeyboardStyleChangedListener() {

							@Override
							public void onKeyboardStyleChanged() {
								L.log();
								updateKeyboardStyleOption(mFilterEditText);
							}
						});
				keyboardAlert.getDialog().show();
			}
		});
		return v;
	}

	/**
	 * Defines a FilterQueryProvider that performs the actual
	 * filter query on route Names
	 */
	private FilterQueryProvider mFilterQueryProvider = new FilterQueryProvider() {

		public Cursor runQuery(CharSequence constraint) {
			L.log(constraint.toString());
			String selection = null;
			String[] selectionArgs = null;
			// Empty text leaves the selection null, so every route comes back, as in the loader's
			// query. Typing "7" gives the argument "%7%", which matches any title containing 7.
			if (constraint.length() > 0) {
				selection = "title LIKE ?";
				selectionArgs = new String[]{"%" + constraint + "%"};
			}
			Uri routeUri = ContentUriHelper.getRouteUri(mContext);
			Cursor cursor = mContext.getContentResolver().query(
					routeUri,
					projection, selection,
					selectionArgs, "_id ASC");
			return cursor;
		};
	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		L.log();
		super.onListItemClick(l, v, position, id);
		// The id is the adapter's row id for the clicked item, passed to the activity along with
		// the row view.
		if(routeListFragmentlistener != null)routeListFragmentlistener.onRouteSelected(id, v);
	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 if (savedInstanceState != null) {
			 // Held here rather than applied now, because the list may have no rows until
			 // onLoadFinished.
			 listViewState = savedInstanceState.getParcelable("routeListState");
		  }
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
		// On the back stack the view is gone, and the state kept last is saved.
		if (getView() != null) {
			listViewState = getListView().onSaveInstanceState();
		}
        // May store null when no list state was ever saved and no view exists.
        outState.putParcelable("routeListState", listViewState);
        super.onSaveInstanceState(outState);
    }

	@Override
	public String onGetTag() {
		return TAG;
	}
	
	@Override
	public void onResume() {
		L.log();
		super.onResume();
		if(actionbarCallback != null)actionbarCallback.setActionBarTitle("Choose Route");
		if(drawerAdapterCallback != null)drawerAdapterCallback.setDrawerItemSelection(36734330);
	     ((MyApplication) getActivity().getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
	     
	}
	
	@Override
	public void onDestroy() {
		L.log();
		super.onDestroy();
	}
	
	public interface RoutesListFragmentListener {

        void onRouteSelected(long routeId, View view);

        void onRoutePathImageSelected(long routeId);

    }
	

}
