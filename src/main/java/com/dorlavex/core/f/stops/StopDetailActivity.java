/*
 * Shows one transit stop: the stop is loaded by row id from saved state or the launching intent,
 * then the screen fills a list of arrival predictions, a small map with the stop marker and live
 * vehicles, and a favorite checkbox. onCreate wires the views and calls setupMap, which starts the
 * first prediction load. Each successful, non-empty load schedules a one-shot alarm 15 seconds
 * later that broadcasts broadcastAction. The receiver for that broadcast is registered in onResume
 * and unregistered in onPause, and it reloads predictions and vehicles, so refreshes repeat while
 * the activity is resumed. Pull-to-refresh and the refresh menu item run the same reload by hand,
 * and app indexing starts in onResume and ends in onPause.
 */
package com.dorlavex.core.f.stops;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlavex.core.BaseActivity;
import com.dorlavex.core.MyApplication;
import com.dorlavex.core.R;
import com.dorlavex.core.deeplink.AppIndexUriHelper;
import com.dorlavex.core.f.shared.PredictionAdapter;
import com.dorlavex.core.f.shared.TagListener;
import com.dorlavex.core.f.shared.asynctasks.LoadVehicleLocationsHelper;
import com.dorlavex.core.f.shared.asynctasks.PredictionsAsyncTask;
import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.RecentItem;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.BitmapHelper;
import com.dorlavex.core.utils.ConnectivityHelper;
import com.dorlavex.core.utils.Helper;
import com.dorlavex.core.utils.IntentHelper;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.SharedPreferenceHelper;
import com.dorlavex.core.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StopDetailActivity extends BaseActivity implements TagListener {

    /**
     * Sentinel for a missing row id: getLongExtra returns it when the extra is absent, and
     * Bundle.getLong returns the same 0 for a missing key, so both sources fall into the same
     * check in onCreate.
     */
    private static final long NOT_EXIST = 0;
    /*
     * Request code of the pending intent used for the prediction refresh alarm.
     */
    private static final int REQUEST_CODE = 324213;
    /**
     * Full class name, returned by onGetTag and passed as the "from_class" extra and to the
     * vehicles map activity.
     */
    public final String TAG = StopDetailActivity.class.getName();
    /**
     * Created lazily in setupMap and committed into the map container there.
     */
    SupportMapFragment mapFragmentStop;
    /**
     * Action of the refresh alarm; scheduleNextAlarm builds the alarm intent with it and onResume
     * registers the receiver with a filter on it, so both must use this one string.
     */
    String broadcastAction = "com.yourcompany.yourapp.SOME_ACTION";
    /**
     * Built in onCreate, connected in setupAppIndexing and disconnected in tearDownAppIndexing.
     */
    private GoogleApiClient mClient;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView tvErrorTextView;
    /**
     * Kept from onResume so onPause can end the same action it started.
     */
    private Action indexingAction;
    private TextView mTvStopTitle;
    private PredictionAdapter mPredictionAdapter;
    private ListView mPredictionListView;
    /**
     * Assigned only inside the map-ready callback; refreshes that run before then pass null to
     * updateVehiclesOnMap.
     */
    private GoogleMap googleMap;
    /**
     * Created on the first updateVehiclesOnMap call and reused after that; list item clicks use it
     * to move the camera to a vehicle.
     */
    private LoadVehicleLocationsHelper loadVehicleLocationHelper;
    private Stop mStop;
    /**
     * Set to this activity in onCreate; used for the alarm PendingIntent and the vehicle helper.
     */
    private Context mContext;

    /**
     * Alarm receiver: loadPrediction schedules the next alarm when it succeeds, so each broadcast
     * can lead to another one 15 seconds later.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.log();

            loadPrediction(mStop);

            // Route tags come from the stop's comma separated routesCsv, and the agency always
            // comes from the default agency string resource.
            String[] routeTags = StringHelper.createStringArrayFromCsvString(mStop.routesCsv);
            String agencyTag = getString(R.string.settings_default_agency_value);
            updateVehiclesOnMap(googleMap, routeTags, agencyTag);
        }
    };
    /**
     * Pull-to-refresh does the same reload as the alarm receiver; the spinner is cleared later by
     * showResultOnly or showErrorOnly when the task finishes, or at once when there is no
     * connection.
     */
    private SwipeRefreshLayout.OnRefreshListener mSwipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            L.log();
            loadPrediction(mStop);

            String[] routeTags = StringHelper.createStringArrayFromCsvString(mStop.routesCsv);
            String agencyTag = getString(R.string.settings_default_agency_value);
            updateVehiclesOnMap(googleMap, routeTags, agencyTag);
        }
    };

    /**
     * Saves or removes the stop as a favorite when the star checkbox changes.
     */
    private CompoundButton.OnCheckedChangeListener checkBoxStopListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // only act when the checked state differs from the stored favorite state
            if ((!isChecked || !isStopFavorite(StopDetailActivity.this, mStop.tag)) &&
                    (isChecked || isStopFavorite(StopDetailActivity.this, mStop.tag))
            ) {

                // Example: checking the box for a stop that is not saved gives true on both sides
                // of the condition, so it is saved. When onCreate calls setChecked(true) for a
                // stop that is already a favorite, the first part is false, so nothing is written
                // and no duplicate is added. The "stop" type set here is what isStopFavorite
                // matches.
                SavedItem item = new SavedItem();
                item.itemType = "stop";
                item.stopTag = mStop.tag;
                item.customTitle = mStop.title;

                if (isChecked) {
                    SharedPreferenceHelper.putFavorites(StopDetailActivity.this, item);
                } else {
                    SharedPreferenceHelper.deleteFavorites(StopDetailActivity.this, item);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.log();
        super.onCreate(savedInstanceState);

        mContext = this;
        super.initAdView((ViewGroup) findViewById(R.id.llAdViewContainer));

        // check if savedInstances exists. if not, read from intent
        long stopRowId;
        // Saved state takes priority over the intent, so a recreated activity reloads the stop it
        // last saved.
        if (savedInstanceState != null) {
            stopRowId = savedInstanceState.getLong("stopRowId");
        } else {
            stopRowId = getIntent().getLongExtra("stopRowId", NOT_EXIST);
        }

        // With no row id, or no stop for it, the main activity is started and onCreate returns
        // before any view is wired.
        if (stopRowId == NOT_EXIST) {
            IntentHelper.startMainActivity(this);
            return;
        }

        mStop = Helper.getStopObjectForRowId(stopRowId, this);

        if (mStop == null) {
            IntentHelper.startMainActivity(this);
            return;
        }

        mTvStopTitle = (TextView) findViewById(R.id.stop_detail_stop_title);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Pull distance in pixels before a refresh is triggered.
        mSwipeRefreshLayout.setDistanceToTriggerSync(52);
        mSwipeRefreshLayout.setOnRefreshListener(mSwipeRefreshListener);

        tvErrorTextView = (TextView) findViewById(R.id.tvErrorTextView);

        CheckBox checkBoxIsStopFavorite = (CheckBox) findViewById(R.id.checkbox_star_stop_detail);
        checkBoxIsStopFavorite.setOnCheckedChangeListener(checkBoxStopListener);

        mPredictionListView = (ListView) findViewById(R.id.listViewPredictions);
        // Because a non-null root is passed, inflate attaches the header layout to this new
        // LinearLayout and returns that wrapper, which becomes the list header.
        View viewListViewHeader = getLayoutInflater().inflate(R.layout.prediction_listview_header, new LinearLayout(
                this));
        // Header is added before setAdapter and is not selectable, so it takes list position 0 and
        // ignores clicks.
        mPredictionListView.addHeaderView(viewListViewHeader, null, false);

        // Starts empty; setPredictions fills it after a successful load.
        mPredictionAdapter = new PredictionAdapter(this, R.layout.prediction_listview_item, new ArrayList<Prediction>());
        mPredictionListView.setAdapter(mPredictionAdapter);

        mPredictionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks before the vehicle helper exists do nothing; otherwise the adapter's row
                // id is used as the vehicle id string.
                if (loadVehicleLocationHelper != null) {
                    String vehicleId = String.valueOf(id);
                    loadVehicleLocationHelper.animateCameraToMarker(vehicleId);
                }

            }
        });

        ImageButton mapMaximize = (ImageButton) findViewById(R.id.btnMaximize);
        mapMaximize.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mStop != null) {
                    // Passes the stop's route tags and row id, plus TAG, to the full-screen
                    // vehicles map.
                    String[] routeTags = mStop.routesCsv.split(",");
                    IntentHelper.startVehiclesMapActivity(StopDetailActivity.this, routeTags, mStop._id, TAG);
                }
            }
        });
        // Runs after the listener is attached, so the listener fires, but its condition sees the
        // stored state already matches and writes nothing.
        if (isStopFavorite(this, mStop.tag)) {
            checkBoxIsStopFavorite.setChecked(true);
        }

        /*
         * Create a GoogleApiClient instance
         */
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // setupMap also starts the first prediction load.
        setupMap();
    }

    /**
     * Whether the stop with the given tag is among the saved favorites as a stop item; a route
     * favorite at the stop is not the stop.
     * 
     * @param context
     * @param stopTag
     * @return
     */
    public static boolean isStopFavorite(Context context, String stopTag) {

        // A null tag returns false without reading preferences; otherwise the saved items are
        // scanned in order and the first stop item with an equal tag returns true.
        if (stopTag != null) {
            List<SavedItem> savedItems = SharedPreferenceHelper.getSavedItems(context);
            for (SavedItem item : savedItems) {
                if ("stop".equals(item.itemType) && stopTag.equals(item.stopTag))
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the stop loaded there is replaced by a fresh lookup of the
        // saved row id.
        long stopRowId = savedInstanceState.getLong("stopRowId");
        mStop = Helper.getStopObjectForRowId(stopRowId, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the key that onCreate and onRestoreInstanceState read back.
        outState.putLong("stopRowId", mStop._id);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Indexing is ended and the receiver unregistered before pausing, so alarms that fire
        // while paused reach no receiver here and the refresh chain stops until a manual or new
        // load.
        tearDownAppIndexing();
        getApplicationContext().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        L.log();
        super.onResume();
        ((MyApplication) getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
        setupAppIndexing();
        // Registered on the application context, matching the unregister call in onPause.
        getApplicationContext().registerReceiver(receiver, new IntentFilter(broadcastAction));
    }

    /**
     * Order: title and icon, map setup requested asynchronously, first prediction load, then the
     * fragment commit; the map-ready callbacks run only once the committed fragment has created
     * its map.
     */
    private void setupMap() {
        L.log();
        if (mapFragmentStop == null)
            mapFragmentStop = SupportMapFragment.newInstance();

        // Final so both map callbacks below can capture it.
        final LatLng latLng = new LatLng(mStop.lat, mStop.lon);

        mTvStopTitle.setText(mStop.title);
        // Tapping the title animates the map back to the stop.
        mTvStopTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StopDetailActivity.this.mapFragmentStop.getMapAsync(new OnMapReadyCallback() {

                    @Override
                    public void onMapReady(GoogleMap map) {
                        map.animateCamera(CameraUpdateFactory.newLatLng(latLng));

                    }
                });
            }
        });

        int fillColor = Color.parseColor("#dedede");

        // substring(0, 1) throws IndexOutOfBoundsException for an empty direction name; that is
        // caught and logged, and the title is then shown without its icons.
        try {

            // Draws the first letter of the direction name in a filled circle; 32 is passed as the
            // size.
            Bitmap busOval = BitmapHelper.getCroppedCircularDirectionBitmap(this,
                    32, fillColor, mStop.directionName.substring(0, 1));
            BitmapDrawable busDrawable = new BitmapDrawable(getResources(), busOval);
            Drawable stopIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_stop, null);
            // Stop icon on the left, direction badge on the right.
            mTvStopTitle.setCompoundDrawablesWithIntrinsicBounds(stopIcon, null, busDrawable, null);

        } catch (IndexOutOfBoundsException e) {
            L.printStackTrace(e);
        }

        mapFragmentStop.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap stopMap) {

                UiSettings mapUiSettings = stopMap.getUiSettings();
                // Rotation and tilt are off; zoom gestures and the map toolbar are on.
                mapUiSettings.setRotateGesturesEnabled(false);

                mapUiSettings.setCompassEnabled(true);

                mapUiSettings.setTiltGesturesEnabled(false);
                mapUiSettings.setZoomGesturesEnabled(true);
                mapUiSettings.setMapToolbarEnabled(true);

                // Centers on the stop at zoom level 14 and marks it.
                stopMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                stopMap.addMarker(new MarkerOptions().position(latLng));

                // Stored before the first vehicle load so later refreshes pass this map instead of
                // null.
                StopDetailActivity.this.googleMap = stopMap;
                String[] routeTags = StringHelper.createStringArrayFromCsvString(mStop.routesCsv);
                String agencyTag = getString(R.string.settings_default_agency_value);
                updateVehiclesOnMap(googleMap, routeTags, agencyTag);
            }
        });

        // Predictions do not depend on the map, so they load without waiting for it.
        loadPrediction(mStop);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.map_fragment_stop_detail_container, mapFragmentStop, SupportMapFragment.class.getName())
                .commit();

    }

    /**
     * The task and the recent-item save use the stop passed in.
     */
    public void loadPrediction(final Stop stop) {

        // With no connection the error is shown and the method returns before the task is created,
        // so no alarm is scheduled and no recent item is saved.
        if (!ConnectivityHelper.hasConnection(this)) {
            showErrorOnly(getString(R.string.you_are_not_connected_to_the_internet));
            return;
        }

        // AsyncTask callbacks run on the main thread, so the views can be updated directly in
        // onPostExecute.
        PredictionsAsyncTask predictionTask = new PredictionsAsyncTask(this) {
            @Override
            protected void onPreExecute() {
                L.log();
            }

            @Override
            protected void onPostExecute(PredictionsResult asyncResult) {

                if (!asyncResult.isErrorFree()) {
                    // A failed result shows the exception message in place of the list.
                    showErrorOnly(asyncResult.getE().getMessage());
                } else if (asyncResult.isErrorFree()) {

                    List<Prediction> predictions = asyncResult.getPredictionsWrapper().predictions;

                    // An empty result shows the no-prediction message and schedules no further
                    // alarm.
                    if (predictions.size() <= 0) {
                        String message = getResources().getString(R.string.dialog_message_no_prediction);
                        showErrorOnly(message);
                    } else {
                        // Only a non-empty successful result reaches this branch, and only this
                        // branch schedules the next alarm.
                        mPredictionAdapter.setPredictions(predictions);

                        /** offer the rate-this-app footer until the app has been rated */
                        if (!SharedPreferenceHelper.hasRatedApp(getApplicationContext())) {
                            setFooterWithRateThisApp();
                        }
                        showResultOnly();
                        scheduleNextAlarm();
                    }
                }
            }

            private void setFooterWithRateThisApp() {
                L.log();
                if (mPredictionListView == null)
                    return;
                // Adding the footer only when there is none keeps repeated loads from stacking
                // footers.
                if (mPredictionListView.getFooterViewsCount() == 0) {
                    View viewListViewFooter = getLayoutInflater().inflate(R.layout.prediction_listview_footer,
                            new LinearLayout(StopDetailActivity.this));
                    Button btnRateApp = (Button) viewListViewFooter.findViewById(R.id.btn_rate_app);
                    btnRateApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentHelper.startRateTheApp(StopDetailActivity.this);
                        }
                    });
                    mPredictionListView.addFooterView(viewListViewFooter);
                }
            }

            private void scheduleNextAlarm() {
                // Uses the same request code and action each time. getBroadcast with flags 0 hands
                // back any matching PendingIntent, and set with that PendingIntent replaces its
                // earlier alarm, so at most one refresh alarm is pending.
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(broadcastAction);
                intent.putExtra("stopRowId", stop._id);
                PendingIntent pi = PendingIntent.getBroadcast(mContext, REQUEST_CODE, intent, 0);
                // Example: if elapsedRealtime is 100000 ms, the alarm fires at 115000 ms.
                // ELAPSED_REALTIME does not wake a sleeping device.
                long triggerAtMillis = SystemClock.elapsedRealtime() + 15000L;
                // Holds the alarm type constant passed to set, not a time.
                int elapsedRealtime = AlarmManager.ELAPSED_REALTIME;
                L.log("triggerAtMillis:" + triggerAtMillis + "  elapsedRealtime=" + elapsedRealtime);
                am.set(elapsedRealtime, triggerAtMillis, pi);
            }
        };
        // The stop's row id is the only argument given to the task.
        predictionTask.execute(stop._id);

        // Runs on every call that passes the connection check, before the task finishes and
        // whatever its result.
        saveStopAsRecent(stop._id);

    }

    /**
     * Shows the list and hides the error text; showErrorOnly does the reverse, and both stop the
     * refresh spinner.
     */
    private void showResultOnly() {
        tvErrorTextView.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    private void showErrorOnly(String message) {
        L.log(message);
        tvErrorTextView.setText(message);
        tvErrorTextView.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setRefreshing(false);
        // With the swipe container hidden, pull-to-refresh is unavailable until a later successful
        // load; the menu refresh still works.
        mSwipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * The helper is built once with the first map, agency and route tags, so later values of those
     * two arguments are not used. A map is filled in later if the helper reports none, for example
     * when it was created before the map was ready. The helper is then asked to run now.
     */
    private void updateVehiclesOnMap(GoogleMap stopMap, String[] routeTags, String agencyTag) {

        if (loadVehicleLocationHelper == null)
            loadVehicleLocationHelper = new LoadVehicleLocationsHelper(mContext, stopMap, agencyTag, routeTags);

        if (loadVehicleLocationHelper.getMap() == null)
            loadVehicleLocationHelper.setMap(stopMap);

        loadVehicleLocationHelper.runnow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        L.log();
        int id = item.getItemId();
        // Same reload as pull-to-refresh; this branch then falls through to super and returns
        // false.
        if (id == R.id.menu_item_refresh) {
            loadPrediction(mStop);
            String[] routeTags = StringHelper.createStringArrayFromCsvString(mStop.routesCsv);
            String agencyTag = getString(R.string.settings_default_agency_value);
            updateVehiclesOnMap(googleMap, routeTags, agencyTag);
        } else if (id == android.R.id.home) {
            openParentActivity();
            return true;
        }

        super.onOptionsItemSelected(item);
        return false;
    }

    private void openParentActivity() {
        L.log();
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // Tells the parent which screen it came from.
        upIntent.putExtra("from_class", TAG);

        boolean isDeeplinkIntent = getIntent().getBooleanExtra("is this action a deeplink", false);

        boolean isHomeWidgetLink = getIntent().getBooleanExtra("when the intent is from a widget", false);
        // A new task with a synthesized back stack is built when NavUtils asks for it, or when the
        // intent carries the deep link or widget extra; the extra keys are these literal strings.
        if (NavUtils.shouldUpRecreateTask(this, upIntent) || isDeeplinkIntent || isHomeWidgetLink) {
            L.log("shouldUpRecreateTask true");
            // This activity is NOT part of this app's task, so create a new
            // task
            // when navigating up, with a synthesized back stack.
            TaskStackBuilder.create(this)
                    // Add all of this activity's parents to the back stack
                    .addNextIntentWithParentStack(upIntent)
                    // Navigate up to the closest parent
                    .startActivities();
        } else {
            L.log("shouldUpRecreateTask false");
            // Otherwise the activity returns to the parent already in this task.
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    /**
     * App Indexing API
     */

    private void setupAppIndexing() {
        // Connect your client
        mClient.connect();

        // Uses the same agency resource and stop tag to build the app URI for this stop.
        String agency = getString(R.string.settings_default_agency_value);
        String stopTag = mStop.tag;
        String stopTitle = mStop.title;

        Uri appUri = AppIndexUriHelper.getAppUriForStopDetail(agency, stopTag, mContext);
        // No web URI is passed to the action.
        Uri web_uri = null;
        // Locale.US keeps the uppercase agency independent of the device locale.
        String appIndexTitle = agency.toUpperCase(Locale.US) + " at " + stopTitle;
        indexingAction = Action.newAction(Action.TYPE_VIEW,
                appIndexTitle,
                web_uri,
                appUri);
        AppIndex.AppIndexApi.start(mClient, indexingAction);
    }

    private void tearDownAppIndexing() {

        // end is called only if setupAppIndexing built an action; the client is disconnected
        // either way.
        if (indexingAction != null)
            AppIndex.AppIndexApi.end(mClient, indexingAction);
        mClient.disconnect();
    }

    @Override
    public void onBackPressed() {
        // For a deep link, Back goes to the parent activity instead of leaving the app.
        if (getIntent().getBooleanExtra("is this action a deeplink", false)) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            upIntent.putExtra("from_class", TAG);
            NavUtils.navigateUpTo(this, upIntent);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        L.log();
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stop_detail, menu);
        // Returning true shows the menu that holds the refresh item handled in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public String onGetTag() {
        return TAG;
    }

    private void saveStopAsRecent(long stopRowId) {

        SavedItem savedItem = new SavedItem();

        // The stop is looked up again by row id rather than reusing the one passed to
        // loadPrediction.
        Stop stop = Helper.getStopObjectForRowId(stopRowId, getApplicationContext());

        savedItem.setAsStopItem(stop.tag, stop.title, Color.parseColor("#ffff00"));
        // Stamped with the current wall-clock time in milliseconds.
        RecentItem recentItem = new RecentItem(savedItem, System.currentTimeMillis());
        SharedPreferenceHelper.putRecentItem(getApplicationContext(), recentItem);

    }

    @Override
    public void doSetContentView() {
        // Sets the layout and makes the toolbar the action bar with an up button, whose clicks
        // reach openParentActivity through android.R.id.home.
        setContentView(R.layout.activity_stop_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

    }

}
