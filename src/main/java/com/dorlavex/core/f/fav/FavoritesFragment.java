/*
 * Shows the user's saved favorite routes and stops as a list and keeps their arrival predictions
 * up to date. Each time the view is created, the saved items are read from shared preferences into
 * mSavedItems and handed to a FavoritesAdapter that is built once per fragment. One
 * PredictionsAsyncTask then runs per item, and its result is stored on the item and rebound
 * through swapList. Row actions arrive through favoriteItemActionsOnClickListener: delete, rename
 * and recolor change the list, the adapter and the stored preferences together, a single-row
 * refresh fetches on a worker thread and posts back to the main thread, and open is forwarded to
 * the host listener. The refresh menu item reruns the full load.
 */
package com.dorlavex.core.f.fav;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavex.core.ActionBarCallback;
import com.dorlavex.core.DrawerAdapterSelectionCallback;
import com.dorlavex.core.MyApplication;
import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.OnShareMenuItemSelectedListener;
import com.dorlavex.core.f.shared.TagListener;
import com.dorlavex.core.f.shared.asynctasks.PredictionsAsyncTask;
import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.nextbus.webservice.PredictionsHelper;
import com.dorlavex.core.utils.ConnectivityHelper;
import com.dorlavex.core.utils.Helper;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.SharedPreferenceHelper;
import com.dorlavex.core.utils.views.FavoritePopupView;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment implements TagListener {

    /**
     * Returned from onGetTag so the host can identify this fragment through TagListener.
     */
    public static final String TAG = FavoritesFragment.class.getName();
    private RecyclerView recyclerView;
    private FavoritesAdapter mAdapter;
    private Context mContext;
    private OnFavoritesFragmentListener listener;
    private OnShareMenuItemSelectedListener shareMenuItemSelectedListener;
    private DrawerAdapterSelectionCallback drawerAdapterCallback;
    private ActionBarCallback actionbarCallback;
    private FavoritePopupView favoritePopupView;
    /**
     * Passed to the adapter and changed by the row actions; it is replaced by the stored items on
     * every view creation, so an edit lasts only if it is also written through
     * SharedPreferenceHelper.
     */
    private List<SavedItem> mSavedItems = new ArrayList<>();
    private TextView emptyView;
    /**
     * Passed to FavoritesAdapter at construction, so each row can report delete, refresh, rename,
     * open and color actions back to this fragment.
     */
    private FavoriteItemActionsOnClickListener favoriteItemActionsOnClickListener = new FavoriteItemActionsOnClickListener() {
        @Override
        public void onDeleteSaveditem(final SavedItem savedItem) {
            L.log();

            // Nothing is removed until Delete is pressed; Cancel, back or tapping outside only
            // dismiss the dialog, because it is cancelable.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(mContext, R.style.AlertDialog_AppCompat)).setCancelable(true)
                    .setMessage("Delete this item?")
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removal uses SavedItem equality; the list is then rebound, the empty
                            // view appears if this was the last item, and only then is the stored
                            // copy deleted.
                            mSavedItems.remove(savedItem);
                            mAdapter.swapList(mSavedItems);
                            updateEmptyViewVisibility();
                            SharedPreferenceHelper.deleteFavorites(mContext, savedItem);
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onRefresh(final SavedItem savedItem, int position, final View view) {
            L.log(savedItem.toString());
            // When offline, the method returns before the spinner starts, so the row stays
            // clickable and its text stays visible.
            boolean isConnected = ConnectivityHelper.hasConnection(getContext());
            if (!isConnected) {
                Toast.makeText(getContext(), R.string.you_are_not_connected_to_the_internet, Toast.LENGTH_LONG).show();
                return;
            }
            // Created on the main thread, so the Runnables the worker posts to it run on the main
            // looper, where views may be touched.
            final Handler handler = new Handler();

            // The holder currently shown at this position; the same holder is used later to hide
            // and then restore its result text views.
            final FavoritesAdapter.FavoritesViewHolder viewHolder = (FavoritesAdapter.FavoritesViewHolder) recyclerView
                    .findViewHolderForAdapterPosition(position);
            for (TextView textView : viewHolder.txtResults) {
                textView.setVisibility(View.INVISIBLE);
            }
            // Disabling the view blocks a second refresh of this row while it spins; the 0 to 360
            // rotation repeats until anim.end() in the delayed reset.
            view.setClickable(false);
            final ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
            anim.setRepeatCount(Animation.INFINITE);
            anim.start();

            // Runs the stop and route lookups and the network request off the main thread; a route
            // item needs both row ids, a stop item only the stop row id, and any other itemType
            // leaves predictionsResult null.
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    if (savedItem != null) {
                        PredictionsResult predictionsResult = null;
                        long stopRowId = Helper.getStopObjectForStopTag(savedItem.stopTag, mContext)._id;
                        if ("route".equals(savedItem.itemType)) {
                            long routeRowId = Helper.getRouteObjectForTag(mContext, savedItem.routeTag)._id;
                            predictionsResult = PredictionsHelper.getPredictionsForRouteAndStop(mContext, routeRowId, stopRowId);
                        } else if ("stop".equals(savedItem.itemType)) {
                            predictionsResult = PredictionsHelper.getPredictionsForStop(mContext, stopRowId);
                        }
                        // A null result or one with errors skips the update, so the row keeps its
                        // old predictions, but the spinner is still reset below.
                        boolean success = predictionsResult != null && predictionsResult.isErrorFree();
                        if (success) {
                            final List<Prediction> results = predictionsResult.getPredictionsWrapper().predictions;

                            // set on the main thread that binds it
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    savedItem.predictions = results;
                                    mAdapter.updateSavedItem(savedItem);
                                }
                            });
                        }
                        // Posted 500 ms later and after the update above, so the update runs
                        // first; the spinner then keeps turning for at least half a second after
                        // the response, and the text reappears with the new values.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (TextView textView : viewHolder.txtResults) {
                                    textView.setVisibility(View.VISIBLE);
                                }
                                view.setClickable(true);
                                anim.end();
                            }
                        }, 500);

                    }
                }
            };
            Thread thread = new Thread(run);
            thread.start();

        }

        @Override
        public void onEditSavedItem(SavedItem savedItem) {
            L.log();
            // The dialog writes the new customTitle into this same SavedItem and calls onRename,
            // which saveToRepo then persists.
            RenameFavoriteDialogFragment renameFavoriteDialogFragment = new RenameFavoriteDialogFragment(savedItem,
                    new RenameFavoriteDialogFragment.OnRenameFavoriteListener() {
                        @Override
                        public void onRename(SavedItem savedItem) {
                            saveToRepo(savedItem);
                        }
                    });
            renameFavoriteDialogFragment.show(getFragmentManager(), RenameFavoriteDialogFragment.TAG);
        }

        @Override
        public void onOpenSavedItem(SavedItem savedItem) {
            L.log();
            if (savedItem != null) {
                if (listener != null) {
                    listener.onOpenSavedItem(savedItem);
                }
            }
        }

        @Override
        public void onColorChangeSavedItem(SavedItem savedItem, View paletteView) {
            // A color chosen in the popup is persisted the same way as a rename; the popup is kept
            // in favoritePopupView so that onOptionsItemSelected can dismiss it.
            FavoritePopupView.FavoritePopupViewListener listener = new FavoritePopupView.FavoritePopupViewListener() {
                @Override
                public void onUpdatedSaveItem(SavedItem savedItem) {
                    saveToRepo(savedItem);
                }
            };
            favoritePopupView = new FavoritePopupView(mContext, savedItem, listener);
            favoritePopupView.show(paletteView);
        }

        // Finds the item by equals, replaces it with the updated one, rebinds and writes it to
        // preferences; if indexOf returns -1, nothing is shown or stored.
        private void saveToRepo(SavedItem updatedSavedItem) {
            int index = mSavedItems.indexOf(updatedSavedItem);
            if (index != -1) {
                mSavedItems.set(index, updatedSavedItem);
                mAdapter.swapList(mSavedItems);
                SharedPreferenceHelper.putFavorites(mContext, updatedSavedItem);
            }
        }
    };

    /**
     * The arguments bundle is empty; the open listener comes from setListener or, if that was not
     * called, from the activity in onCreate.
     */
    public static FavoritesFragment newInstance() {
        L.log();
        FavoritesFragment instance = new FavoritesFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.log();
        setHasOptionsMenu(true);
        // This cast has no instanceof check, so the host activity must implement
        // OnShareMenuItemSelectedListener; the drawer and action bar callbacks below are optional.
        shareMenuItemSelectedListener = (OnShareMenuItemSelectedListener) getActivity();
        mContext = getActivity();
        if (getActivity() instanceof DrawerAdapterSelectionCallback) {
            drawerAdapterCallback = (DrawerAdapterSelectionCallback) getActivity();
        }
        if (getActivity() instanceof ActionBarCallback) {
            actionbarCallback = (ActionBarCallback) getActivity();
        }
        // a fragment recreated by the framework has no listener set
        if (listener == null && getActivity() instanceof OnFavoritesFragmentListener) {
            listener = (OnFavoritesFragmentListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.log();

        View view = inflater.inflate(R.layout.favorites_fragment_layout, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.favorites_recycler_view);
        emptyView = (TextView) view.findViewById(R.id.empty);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.star_off, 0, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // Reread on every view creation, so returning from the back stack shows what is stored,
        // not an older in-memory list.
        mSavedItems = SharedPreferenceHelper.getSavedItems(mContext);
        initAdapter(mSavedItems);

        // Runs after initAdapter, so the list is visible at once without predictions and fills in
        // as each task finishes.
        loadPredictionsAndSetAdapter(mSavedItems);

        return view;
    }

    private void initAdapter(List<SavedItem> savedItems) {
        L.log();
        // The adapter is created only once per fragment instance; a recreated view reattaches it
        // with the list just read.
        if (mAdapter == null) {
            mAdapter = new FavoritesAdapter(mContext, mSavedItems, favoriteItemActionsOnClickListener);
        } else {
            mAdapter.swapList(mSavedItems);
        }
        // Setting the adapter again is needed because a recreated view has a new RecyclerView.
        recyclerView.setAdapter(mAdapter);
        // Uses emptyView, so this may run only after onCreateView has looked up the views.
        updateEmptyViewVisibility();
    }

    private void updateEmptyViewVisibility() {
        // Checks mSavedItems, not the adapter's copy of the data.
        if (mSavedItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        L.log();
        if (drawerAdapterCallback != null) {
            // drawer entry id of the favorites screen
            drawerAdapterCallback.setDrawerItemSelection(34034509);
        }
        if (actionbarCallback != null) {
            actionbarCallback.setActionBarTitle(getString(R.string.title_favorites));
        }
        ((MyApplication) getActivity().getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
    }

    @Override
    public void onPause() {
        L.log();
        super.onPause();
    }

    /**
     * Call before the fragment is created; onCreate falls back to the activity only when this is
     * still null.
     */
    public void setListener(OnFavoritesFragmentListener listener) {
        L.log();
        this.listener = listener;
    }

    /**
     * Starts one PredictionsAsyncTask per saved item on the thread pool executor, so the requests
     * run in parallel and finish in any order, and each success rebinds the whole list. The route
     * and stop row ids are looked up through Helper on the calling thread before each task starts.
     */
    private void loadPredictionsAndSetAdapter(final List<SavedItem> savedItems) {
        L.log();
        if (mAdapter == null) {
            initAdapter(savedItems);
        }
        for (final SavedItem savedItem : savedItems) {

            PredictionsAsyncTask predictionsAsyncTask = new PredictionsAsyncTask(getActivity()) {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Clears old predictions on the UI thread before the request. If the request
                    // fails, they become empty.
                    savedItem.predictions = null;
                }

                @Override
                protected void onPostExecute(PredictionsResult predictionsResult) {
                    // On failure the item gets an empty list, but no rebind happens here; that row
                    // shows it only when another task or action rebinds.
                    if (predictionsResult.isErrorFree()) {
                        List<Prediction> predictions = predictionsResult.getPredictionsWrapper().predictions;
                        savedItem.predictions = predictions;
                        if (mAdapter != null) {
                            mAdapter.swapList(savedItems);
                            updateEmptyViewVisibility();
                        }
                    } else {
                        savedItem.predictions = new ArrayList<>();
                    }
                }
            };
            // A route item passes the route row id and then the stop row id; a stop item passes
            // only the stop row id; for any other itemType the task is never executed.
            if ("route".equals(savedItem.itemType)) {
                String routeTag = savedItem.routeTag;
                String stopTag = savedItem.stopTag;
                Route routeObjectForTag = Helper.getRouteObjectForTag(mContext, routeTag);
                Stop stopObjectForTag = Helper.getStopObjectForStopTag(stopTag, mContext);
                predictionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, routeObjectForTag._id,
                        stopObjectForTag._id);
            } else if ("stop".equals(savedItem.itemType)) {
                Stop stopObjectForTag = Helper.getStopObjectForStopTag(savedItem.stopTag, mContext);
                predictionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stopObjectForTag._id);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        L.log();
        inflater.inflate(R.menu.favorites, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        L.log();
        // An open color popup is closed before any menu item is handled, so it is not left over a
        // list that may change.
        if (favoritePopupView != null && favoritePopupView.isShowing()) {
            favoritePopupView.dismissIfPossible();
        }
        // Returns true only for share and refresh; any other item is reported as unhandled so the
        // activity can process it.
        boolean ret = false;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_share) {
            if (shareMenuItemSelectedListener != null && item != null) {
                shareMenuItemSelectedListener.launchShareIntent(item);
            }
            ret = true;
        } else if (itemId == R.id.menu_item_refresh) {
            loadPredictionsAndSetAdapter(mSavedItems);
            ret = true;
        }
        return ret;
    }

    @Override
    public String onGetTag() {
        L.log();
        return TAG;
    }

    /**
     * Called from onOpenSavedItem only with a non-null item.
     */
    public interface OnFavoritesFragmentListener {
        void onOpenSavedItem(SavedItem savedItem);
    }
}
