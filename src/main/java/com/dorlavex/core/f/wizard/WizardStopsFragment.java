/*
 * Shows the stops of a route's first direction in a RecyclerView, with a text box that filters
 * them by title. newInstance puts the route id and direction ids in the fragment arguments, and
 * onCreateView reads them back each time the view is built. It then queries the stops for that
 * route and first direction and hands the cursor to StopsRecyclerAdapter. Each text change runs a
 * title LIKE query on the first direction's stop URI and swaps that cursor into the adapter. A
 * stop click passes the route id, every direction id and the clicked stop's row id to
 * StopsFragmentListener.
 */
package com.dorlavex.core.f.wizard;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorlavex.core.ActionBarCallback;
import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.TagListener;
import com.dorlavex.core.utils.ContentUriHelper;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.volley.VolleyImageLoader;

public class WizardStopsFragment extends Fragment implements TagListener {

	public final String TAG = WizardStopsFragment.class.getName();
    private ActionBarCallback actionbarCallback;
    private RecyclerView recyclerView;
    private StopsFragmentListener stopsFragmentListener;
    private StopsRecyclerAdapter adapter;
    /**
     * Only index 0 is ever read, so the array must hold at least one id.
     */
    long[] directionsIds;
    long routeId;
    private EditText editTextFilterStops;

    public static WizardStopsFragment newInstance(long routeId, long[] directionsIds, StopsFragmentListener stopsFragmentListener) {
		L.log();
		WizardStopsFragment fragment = new WizardStopsFragment();
		Bundle args = new Bundle();
		// The listener is kept in a field, not in the arguments; a recreated fragment takes the
		// activity. Only the route id and direction ids are written to the Bundle.
		fragment.stopsFragmentListener = stopsFragmentListener;
		args.putLongArray("directionsIds", directionsIds);
		args.putLong("routeId", routeId);
		fragment.setArguments(args);
		return fragment;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	if(getActivity() instanceof ActionBarCallback){
    		actionbarCallback = (ActionBarCallback)getActivity();
    	}
    	// a fragment recreated by the framework has no listener set
    	if(stopsFragmentListener == null && getActivity() instanceof StopsFragmentListener){
    		stopsFragmentListener = (StopsFragmentListener)getActivity();
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if(actionbarCallback != null)actionbarCallback.setActionBarTitle("Choose Stop");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.log();
		// Reading from the arguments here keeps the ids available after the framework recreates
		// the fragment.
		directionsIds = getArguments().getLongArray("directionsIds");
		routeId = getArguments().getLong("routeId");
		View view = inflater.inflate(R.layout.fragment_wizard_stop, container, false);
		editTextFilterStops = (EditText)view.findViewById(R.id.editTextFilterStops);
		editTextFilterStops.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher is attached before the adapter is built further down this method, so
				// text changes that arrive earlier are ignored.
				if(adapter != null){
					// This filter query uses the stop URI for the first direction alone, not the
					// route-and-direction URI of the first load.
					Uri stopUri = ContentUriHelper.getStopUri(directionsIds[0], getActivity());
					// Typing "Main" becomes the argument "%Main%", which matches any stop title
					// containing it. A new cursor is queried on every keystroke.
					Cursor cursor = getActivity().getContentResolver().query(stopUri, new String[]{"Stops._id", "Stops.title", "Stops.stopId", "Stops.lat", "Stops.lon"}, "Stops.title LIKE ?", new String[]{"%" + s + "%"}, null);
					adapter.updateData(cursor);

				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		recyclerView = (RecyclerView)view.findViewById(R.id.stopsRecyclerView);
        // Queries the stops for this route and its first direction with no selection, so all of
        // them are listed at first.
        Uri stopUriAtDirectionAtRoute = ContentUriHelper.getStopsAtDirectionAtRoute(routeId, directionsIds[0], getActivity());
        Cursor cursor = getActivity().getContentResolver().query(stopUriAtDirectionAtRoute, new String[]{"Stops._id", "Stops.title", "Stops.stopId", "Stops.lat", "Stops.lon"}, null, null, null);
        VolleyImageLoader volleyImageLoader = VolleyImageLoader.getInstance(getActivity());
        adapter = new StopsRecyclerAdapter(getActivity(), cursor, volleyImageLoader);
        StopsRecyclerAdapter.OnStopsRecyclerAdapterListener listener = new StopsRecyclerAdapter.OnStopsRecyclerAdapterListener() {
			
			@Override
			public void onStopClicked(long stopRowId, View view) {
	            // Sends the whole direction array, not only the first id used for the list.
	            stopsFragmentListener.onStopSelected(routeId, directionsIds, stopRowId, view);

			}
		};
        adapter.setOnStopsRecyclerAdapterListener(listener);
        // Must be called before setAdapter below, since RecyclerView refuses this change once the
        // adapter has registered observers.
        adapter.setHasStableIds(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

		return view;
	}
	
	@Override
	public String onGetTag() {
		return TAG;
	}
	
	public static interface StopsFragmentListener{
		public void onStopSelected(long routeId, long[] directionsIds,long stopId, View view); 
	}

}
