/*
 * Shows the user's recently used saved items and loads live predictions for them. onCreateView
 * reads the items from shared preferences, gives each an empty predictions list, sorts them and
 * attaches a RecentAdapter. It then starts one PredictionsAsyncTask per item. Each successful task
 * writes into its item and re-sorts and re-swaps the shared list. A row's Refresh button fetches
 * on a plain thread and posts the new predictions and the end of its spin animation back through a
 * main-thread Handler. The menu Refresh repeats the full load. Open clicks go to the listener,
 * which comes from setListener or from the activity.
 */
package com.dorlavex.core.f.recent;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavex.core.ActionBarCallback;
import com.dorlavex.core.DrawerAdapterSelectionCallback;
import com.dorlavex.core.MyApplication;
import com.dorlavex.core.R;
import com.dorlavex.core.f.fav.FavoritesFragment;
import com.dorlavex.core.f.shared.OnShareMenuItemSelectedListener;
import com.dorlavex.core.f.shared.TagListener;
import com.dorlavex.core.f.shared.asynctasks.PredictionsAsyncTask;
import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.RecentItem;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.nextbus.webservice.PredictionsHelper;
import com.dorlavex.core.utils.ConnectivityHelper;
import com.dorlavex.core.utils.Helper;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentFragment extends Fragment implements TagListener {
    public static final String TAG = RecentFragment.class.getName();
    /**
     * Shown only when the list of recent items is empty.
     */
    TextView emptyView;
    /**
     * The same list object is handed to the adapter and to every prediction task, so sorting or
     * mutating it here changes what the adapter binds.
     */
    private List<RecentItem> mRecentItems = new ArrayList<>();
    private RecentAdapter mAdapter;
    private Context mContext;
    private RecyclerView recyclerView;
    private OnShareMenuItemSelectedListener mOnShareMenuItemSelectedListener;
    //listeners
    private DrawerAdapterSelectionCallback drawerAdapterCallback;
    private ActionBarCallback actionBarCallback;
    private FavoritesFragment.OnFavoritesFragmentListener listener;
    /**
     * ClickListener for the ItemRows of the Recyclerview
     */
    private RecentItemActionsOnClickListener mRecentItemOnClickListener = new RecentItemActionsOnClickListener() {
        @Override
        public void onRefresh(final RecentItem recentItem, final int position, final View view) {
            L.log(recentItem.toString());

            // Without a connection, only a toast is shown and no fetch is started.
            if (!ConnectivityHelper.hasConnection(getContext())) {
                Toast.makeText(getContext(), R.string.you_are_not_connected_to_the_internet, Toast.LENGTH_LONG).show();
            } else {
                //connected - go ahead
                final Handler handler = new Handler();

                //get viewholder
                final RecentAdapter.RecentsViewHolder viewHolder = (RecentAdapter.RecentsViewHolder) recyclerView.findViewHolderForAdapterPosition(position);

                //hide current results and animate refresh button
                for (TextView resultView : viewHolder.txtResults) {
                    resultView.setVisibility(View.INVISIBLE);
                }
                // Disabled so that more taps cannot start more fetches while the button spins.
                view.setClickable(false);

                // Spins from 0 to 360 degrees and repeats without end until anim.end() runs in the
                // delayed runnable.
                final ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
                anim.setRepeatCount(ValueAnimator.INFINITE);
                anim.start();


                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (recentItem.mSavedItem != null) {

                            PredictionsResult predictionsResult = null;

                            // Both item types need the stop's _id; a route item also needs the
                            // route's _id.
                            long stopRowId = Helper.getStopObjectForStopTag(recentItem.mSavedItem.stopTag, mContext)._id;

                            //Route or Stop saved? fetch data
                            if ("route".equals(recentItem.mSavedItem.itemType)) {
                                long routeRowId = Helper.getRouteObjectForTag(mContext, recentItem.mSavedItem.routeTag)._id;
                                //fetch data
                                predictionsResult = PredictionsHelper.getPredictionsForRouteAndStop(mContext, routeRowId, stopRowId);

                            } else if ("stop".equals(recentItem.mSavedItem.itemType)) {
                                predictionsResult = PredictionsHelper.getPredictionsForStop(mContext, stopRowId);
                            }


                            //set the result
                            if (predictionsResult != null && predictionsResult.isErrorFree()) {
                                final List<Prediction> predictions = predictionsResult.getPredictionsWrapper().predictions;

                                //update recentItem, on the main thread that binds it
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The write is made on the main thread, the same thread
                                        // that binds rows.
                                        recentItem.mSavedItem.predictions = predictions;
                                        mAdapter.updateRecentItem(recentItem);
                                    }
                                });
                            }


                            //repaint with delay, parrallel animation can end faster
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //unhide the resultViews
                                    for (TextView resultView : viewHolder.txtResults) {
                                        resultView.setVisibility(View.VISIBLE);
                                    }
                                    // Runs 500 ms after the fetch returns, whether or not it
                                    // succeeded, to unhide the lines, re-enable the button and
                                    // stop the spin.
                                    view.setClickable(true);
                                    anim.end();
                                }
                            }, 500);

                        }
                    }
                };
                // A plain thread and not an AsyncTask; the Handler carries its results back.
                Thread t = new Thread(runnable);
                t.start();
            }
        }

        @Override
        public void onOpenSavedItem(RecentItem recentItem) {
            L.log();

            // With no listener, the Open click does nothing.
            if (recentItem != null && listener != null) {
                listener.onOpenSavedItem(recentItem.mSavedItem);
            }
        }
    };

    /**
     * Attaches an empty arguments bundle, since the fragment reads no arguments.
     */
    public static RecentFragment getInstance() {
        RecentFragment frag = new RecentFragment();

        Bundle args = new Bundle();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A direct cast, so an activity that does not implement OnShareMenuItemSelectedListener
        // makes onCreate throw ClassCastException.
        mOnShareMenuItemSelectedListener = (OnShareMenuItemSelectedListener) getActivity();

        // The application context is stored and used for the adapter, the helpers and the
        // preferences.
        mContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);

        //activity as callback
        if (getActivity() instanceof DrawerAdapterSelectionCallback) {
            drawerAdapterCallback = (DrawerAdapterSelectionCallback) getActivity();
        }

        if (getActivity() instanceof ActionBarCallback) {
            actionBarCallback = (ActionBarCallback) getActivity();
        }

        // a fragment recreated by the framework has no listener set
        if (listener == null && getActivity() instanceof FavoritesFragment.OnFavoritesFragmentListener) {
            listener = (FavoritesFragment.OnFavoritesFragmentListener) getActivity();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.recent_fragment_layout, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recent_recycler_view);
        emptyView = (TextView) view.findViewById(R.id.empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        //get RecentItems from sharedpreferences
        mRecentItems = SharedPreferenceHelper.getRecentItems(mContext);

        //initialize adapter
        initAdapter(mRecentItems);
        //set visibility of emptyView
        updateEmptyViewVisibility();
        //fetch data from server and update adapter
        loadPredictionsAndSetAdapter(mRecentItems);

        return view;
    }

    /**
     * creates a ne adapter and attaches it to recyclerview
     */
    private void initAdapter(List<RecentItem> recentItems) {
        // Gives every item a non-null empty list, so a row bound before its task sets null shows
        // four "-" lines and not a hidden result area.
        for (RecentItem ri : recentItems) {
            ri.mSavedItem.predictions = new ArrayList<>();
        }

        //sort list before adding to adapter
        Collections.sort(recentItems);

        //init new adapter
        mAdapter = new RecentAdapter(mContext, recentItems, mRecentItemOnClickListener);
        recyclerView.setAdapter(mAdapter);
    }

    private void updateEmptyViewVisibility() {

        //hide emptyView if necessary and vice versa
        if (mRecentItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (drawerAdapterCallback != null) {
            drawerAdapterCallback.setDrawerItemSelection(5495456);
        }

        if (actionBarCallback != null) {
            actionBarCallback.setActionBarTitle(getString(R.string.title_recent));
        }

        ((MyApplication) getActivity().getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called on start to fill the recycler view with the last results
     */
    private void loadPredictionsAndSetAdapter(final List<RecentItem> recentItems) {
        L.log();

        //if undefined, create new  adapter
        if (mAdapter == null) {
            initAdapter(recentItems);
        }

        // Starts one task per item on THREAD_POOL_EXECUTOR, so requests can run in parallel rather
        // than one after another on AsyncTask's serial default.
        for (final RecentItem recentItem : recentItems) {

            PredictionsAsyncTask predictionsAsyncTask = new PredictionsAsyncTask(getActivity()) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    //set predictions to null is displayed while perfoming request to server
                    recentItem.mSavedItem.predictions = null;
                }

                @Override
                protected void onPostExecute(PredictionsResult predictionsResult) {

                    // A failed request leaves no predictions, shown as "-" at the next rebind. Each
                    // success re-sorts the whole shared list and rebinds every row, so n items
                    // cause up to n full rebinds.
                    if (predictionsResult.isErrorFree()) {
                        List<Prediction> predictions = predictionsResult.getPredictionsWrapper().predictions;
                        recentItem.mSavedItem.predictions = predictions;

                        if (mAdapter != null) {
                            Collections.sort(recentItems);
                            mAdapter.swapList(recentItems);
                        }
                    } else {
                        // Failure stores an empty list but does not rebind, so the row changes
                        // only at its next bind.
                        recentItem.mSavedItem.predictions = new ArrayList<>();
                    }
                }
            };

            //get Route || stop ?
            if ("route".equals(recentItem.mSavedItem.itemType)) {
                // A route item needs both ids, passed to the task in route-then-stop order.
                String routeTag = recentItem.mSavedItem.routeTag;
                String stopTag = recentItem.mSavedItem.stopTag;

                Route route = Helper.getRouteObjectForTag(mContext, routeTag);
                Stop stop = Helper.getStopObjectForStopTag(stopTag, mContext);

                predictionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        route._id, stop._id);

            } else if ("stop".equals(recentItem.mSavedItem.itemType)) {
                // A stop item passes only its stop's _id; items of any other type get no task and
                // keep the list that initAdapter set.
                String stopTag = recentItem.mSavedItem.stopTag;
                Stop stop = Helper.getStopObjectForStopTag(stopTag, mContext);

                predictionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        stop._id);
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Reuses the favorites menu, which supplies the share and refresh items handled below.
        inflater.inflate(R.menu.favorites, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue = false;

        if (item.getItemId() == R.id.menu_item_share) {

            if (mOnShareMenuItemSelectedListener != null && item != null) {
                mOnShareMenuItemSelectedListener.launchShareIntent(item);
            }
            // The share item counts as handled even when no share listener is set.
            returnValue = true;
        } else if (item.getItemId() == R.id.menu_item_refresh) {
            // Reloads every card's predictions, as Favorites' Refresh does.
            loadPredictionsAndSetAdapter(mRecentItems);
            returnValue = true;
        }

        // false lets other handlers process menu items this fragment does not handle.
        return returnValue;
    }

    @Override
    public String onGetTag() {
        return TAG;
    }

    /**
     * Set before onCreate runs, this listener takes priority, because onCreate uses the activity
     * only when the listener is still null.
     */
    public void setListener(FavoritesFragment.OnFavoritesFragmentListener onSavedItemOpenListener) {
        this.listener = onSavedItemOpenListener;
    }

}
