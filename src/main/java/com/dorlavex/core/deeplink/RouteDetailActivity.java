/*
 * Shows live arrival predictions for one route, direction and stop, next to a map centered on the
 * stop that also shows the route's vehicles. onCreate reads three row ids from the saved state or
 * the launching intent, loads the Route, Stop and Direction, builds the views and records the
 * screen as a recent item. onResume registers a receiver and fetches predictions and vehicles.
 * Each successful prediction load sets a one-shot alarm broadcast 15 seconds later, and the
 * receiver answers it by loading again, so refreshes repeat only while the receiver is registered.
 * The star checkbox stores or removes the favorite, and onStart and onStop bracket an app-indexing
 * action.
 */
package com.dorlavex.core.deeplink;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlavex.core.BaseActivity;
import com.dorlavex.core.MyApplication;
import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.PredictionAdapter;
import com.dorlavex.core.f.shared.TagListener;
import com.dorlavex.core.f.shared.asynctasks.LoadVehicleLocationsHelper;
import com.dorlavex.core.f.shared.asynctasks.PredictionsAsyncTask;
import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.models.Direction;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.RecentItem;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.BitmapHelper;
import com.dorlavex.core.utils.ConnectivityHelper;
import com.dorlavex.core.utils.ContentUriHelper;
import com.dorlavex.core.utils.Helper;
import com.dorlavex.core.utils.IntentHelper;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.SharedPreferenceHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RouteDetailActivity extends BaseActivity implements TagListener {
    /**
     * The class's fully qualified name, passed as the caller tag to the IntentHelper navigation
     * calls and put as the from_class extra on the up intent.
     */
    public final String TAG = RouteDetailActivity.class.getName();
    /**
     * Every scheduleNextAlarm call uses this request code with an equal intent, so it gets the
     * same PendingIntent back, and AlarmManager.set replaces any alarm still pending instead of
     * adding a second one.
     */
    private static final int BROADCAST_REQUESTCODE = 333213;
    /**
     * Stays null until onMapReady runs, so onResume, the menu refresh, swipe and the receiver can
     * pass null to updateVehiclesOnMap before the map exists.
     */
    private GoogleMap googleMap;
    private Route mRoute;
    private Direction mDirection;
    private Stop mStop;
    private CheckBox mCheckBoxIsFavorite;
    private PredictionAdapter mPredictionAdapter;
    private ListView mPredictionListView;
    private ImageButton mMapRouteButton;
    /**
     * Created on the first updateVehiclesOnMap call and reused after that; predictionItemListener
     * checks it for null because a tap can come before any vehicle load.
     */
    private LoadVehicleLocationsHelper loadVehicleLocationHelper;
    private SwipeRefreshLayout mSwipeToRefreshLayout;
    private TextView tvErrorTextView;
    private Action indexingAction;

    private GoogleApiClient mClient;

    /**
     * The alarm's intent and the receiver's IntentFilter both use this action, and they must match
     * for the alarm to reach the receiver.
     */
    private String broadcastAction = "com.yourcompany.yourapp.SOME_ACTION";
    /**
     * Fired by the alarm from scheduleNextAlarm. It is registered on the application context in
     * onResume and removed in onPause, so an alarm that fires while paused reaches nothing and the
     * refresh chain stops.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            L.log();

            loadPrediction(mRoute, mDirection, mStop);
            updateVehiclesOnMap(googleMap, new String[]{mRoute.tag}, agencyTag);
        }
    };

    /**
     * Runs the same pair of calls as the receiver; the spinner is switched off later by
     * showResultOnly or showErrorOnly inside loadPrediction.
     */
    private SwipeRefreshLayout.OnRefreshListener onSwipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadPrediction(mRoute, mDirection, mStop);
            updateVehiclesOnMap(googleMap, new String[]{mRoute.tag}, agencyTag);
        }
    };

    private AdapterView.OnItemClickListener predictionItemListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    L.log();
                    // The adapter's row id becomes the string key that animateCameraToMarker looks
                    // up among the vehicle markers.
                    String vehicleId = String.valueOf(id);
                    if (loadVehicleLocationHelper != null) {
                        loadVehicleLocationHelper.animateCameraToMarker(vehicleId);
                    }
                }
            };


    private View.OnClickListener mapRouteButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IntentHelper.startRoutePathMapActivity(RouteDetailActivity.this, mRoute._id, TAG);
        }
    };

    /**
     * Set once in onCreate from a string resource and passed to every vehicle load.
     */
    private String agencyTag;
    private CompoundButton.OnCheckedChangeListener checkBoxStarListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Builds the favorite from the same three tags that isRouteAlreadyInFavorite uses for
            // its probe, so that check later finds this item; the title comes from the content
            // provider rows for the direction and stop ids.
            String title = getRouteDirectionStopTitle(RouteDetailActivity.this, mDirection._id, mStop._id);
            SavedItem currentItem = new SavedItem();
            currentItem.setAsRouteItem(mRoute.tag, mDirection.tag, mStop.tag, title, -1);
            if (isChecked) {
                SharedPreferenceHelper.putFavorites(RouteDetailActivity.this, currentItem);
            } else {
                SharedPreferenceHelper.deleteFavorites(RouteDetailActivity.this, currentItem);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.log();

        ViewGroup adContainer = (ViewGroup) findViewById(R.id.llAdViewContainer);
        super.initAdView(adContainer);

        long routeId;
        long directionId;
        long stopRowId;

        // Saved state wins over the intent. Missing extras default to 0, and that 0 goes straight
        // into the Helper lookups.
        if (savedInstanceState != null) {
            routeId = savedInstanceState.getLong("routeId");
            directionId = savedInstanceState.getLong("directionId");
            stopRowId = savedInstanceState.getLong("stopRowId");
        } else {
            Intent i = getIntent();
            routeId = i.getLongExtra("routeId", 0);
            directionId = i.getLongExtra("directionId", 0);
            stopRowId = i.getLongExtra("stopRowId", 0);
        }

        // setupView and saveRouteAsRecent dereference these objects right away, so the lookups
        // must return objects for the ids given.
        mRoute = Helper.getRouteObject(this, routeId);
        mStop = Helper.getStopObjectForRowId(stopRowId, this);
        mDirection = Helper.getDirectionObjectForId(this, directionId);

        agencyTag = getString(R.string.settings_default_agency_value);

        // Only built here; setupAppIndexing connects it in onStart and tearDownAppIndexing
        // disconnects it in onStop.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        setupView(mRoute, mStop, mDirection);

        // Runs on every onCreate, including a recreate after rotation, and stamps the item with
        // the current time.
        saveRouteAsRecent(mRoute, mDirection, mStop);
    }

    /**
     * Resources.getColor with a Theme argument exists only from API 23, so older versions take the
     * one-argument form; the version check makes the NewApi lint warning safe to suppress.
     */
    @SuppressLint("NewApi")
    private int getColorResource(Context context) {
        int primary;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            primary = context.getResources().getColor(R.color.primary, null);
        } else {
            primary = context.getResources().getColor(R.color.primary);
        }
        return primary;
    }

    @Override
    protected void onResume() {
        super.onResume();

        getApplicationContext().registerReceiver(receiver, new IntentFilter(broadcastAction));

        // On the first resume googleMap is usually still null, because the map fragment reports
        // ready asynchronously; updateVehiclesOnMap attaches the map later.
        if (mRoute != null && mDirection != null && mStop != null && agencyTag != null) {
            loadPrediction(mRoute, mDirection, mStop);
            updateVehiclesOnMap(googleMap, new String[]{mRoute.tag}, agencyTag);
        }

        ((MyApplication) this.getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
    }

    @Override
    protected void onPause() {
        L.log();

        // Unregisters on the same application context used in onResume; unregistering a receiver
        // that is not registered throws IllegalArgumentException, so the two calls must stay
        // paired.
        getApplicationContext().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        L.log();
        // Writes the row ids under the keys that onCreate and onRestoreInstanceState read back.
        // All three objects must be non-null at this point.
        outState.putLong("routeId", mRoute._id);
        outState.putLong("directionId", mDirection._id);
        outState.putLong("stopRowId", mStop._id);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        L.log();
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onStart and reloads the objects from the same ids, replacing the ones
        // onCreate loaded; views already built from the earlier objects are not rebuilt.
        if (savedInstanceState.containsKey("routeId")) {
            long routeId = savedInstanceState.getLong("routeId");
            mRoute = Helper.getRouteObject(this, routeId);
        }

        if (savedInstanceState.containsKey("directionId")) {
            long directionId = savedInstanceState.getLong("directionId");
            mDirection = Helper.getDirectionObjectForId(this, directionId);
        }

        if (savedInstanceState.containsKey("stopRowId")) {
            long stopRowId = savedInstanceState.getLong("stopRowId");
            mStop = Helper.getStopObjectForRowId(stopRowId, this);
        }
    }

    private void setupView(final Route route, final Stop stop, final Direction direction) {
        L.log();

        TextView tvTitle = (TextView) findViewById(R.id.labelRoute);
        mCheckBoxIsFavorite = (CheckBox) findViewById(R.id.checkbox_star_route_detail);

        mMapRouteButton = (ImageButton) findViewById(R.id.imageButtonRouteDetail);
        mMapRouteButton.setOnClickListener(mapRouteButtonListener);

        mPredictionListView = (ListView) findViewById(R.id.listViewPredictions);
        tvErrorTextView = (TextView) findViewById(R.id.errorMessage);

        mSwipeToRefreshLayout =
                (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeToRefreshLayout.setOnRefreshListener(onSwipeRefreshListener);
        mSwipeToRefreshLayout.setDistanceToTriggerSync(52);

        ImageView imageViewRoute = (ImageView) findViewById(R.id.imageViewRoute);
        ImageButton mMapMaximize = (ImageButton) findViewById(R.id.btnMaximize);

        // Uses the route tag here, while saveRouteAsRecent titles the item with route.title.
        tvTitle.setText(route.tag + " at " + stop.title);

        // The route badge is a circle 40dp across, filled with the theme's primary color;
        // drawTextToBitmap then writes the route tag onto it in white.
        int height = BitmapHelper.dpToPx(this, 40);
        int color = getColorResource(this);
        Bitmap done = BitmapHelper.getCircularBitmap(height, color);
        Bitmap done1 = BitmapHelper.drawTextToBitmap(getResources(), route.tag, 20, Color.WHITE, 50, 50, done);
        imageViewRoute.setImageBitmap(done1);

        updateCheckFavorite(route, stop, direction);
        // Attached after updateCheckFavorite sets the stored state, so only the user's taps store
        // or delete the favorite, and a renamed favorite keeps its name.
        mCheckBoxIsFavorite.setOnCheckedChangeListener(checkBoxStarListener);

        mMapMaximize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRoute != null && mStop != null) {
                    IntentHelper.startVehiclesMapActivity(RouteDetailActivity.this, new String[]{mRoute.tag}, mStop._id, TAG);
                }
            }
        });

        // The camera is set in the options before the fragment is created, so the map opens on the
        // stop at zoom 15 without a later camera move.
        GoogleMapOptions options = new GoogleMapOptions();
        LatLng stopLatLng = new LatLng(stop.lat, stop.lon);
        CameraPosition cameraPosition = new CameraPosition(stopLatLng, 15, 0, 0);
        options.camera(cameraPosition);
        final SupportMapFragment mapFragment = SupportMapFragment.newInstance(options);
        // Stores the map for later refreshes and starts a vehicle load with it; if onResume
        // already created the helper with a null map, the getMap null check in updateVehiclesOnMap
        // attaches this one.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                MarkerOptions markerOptions = new MarkerOptions().position(stopLatLng);
                map.addMarker(markerOptions);
                googleMap = map;
                updateVehiclesOnMap(map, new String[]{route.tag}, agencyTag);
            }
        });

        // execute runs onPreExecute at once, which is why the views are looked up above first.
        // onPostExecute runs later on the main thread after setupView returns, so
        // mPredictionAdapter, created below, exists by then.
        loadPrediction(mRoute, mDirection, mStop);

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling getMapAsync on a map that is already ready still runs the callback, so
                // each tap on the title animates the camera back to the stop.
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(stop.lat, stop.lon));
                        map.animateCamera(cameraUpdate);
                    }
                });
            }
        });

        // replace removes any earlier fragment in the container before adding this map, which is
        // tagged with the class name.
        getSupportFragmentManager().beginTransaction().replace(R.id.flMapContainer, mapFragment, SupportMapFragment.class.getName()).commit();
        mPredictionAdapter = new PredictionAdapter(this, R.layout.prediction_listview_item, new ArrayList<Prediction>());

        // inflate with a non-null root attaches the layout to that new LinearLayout and returns
        // the LinearLayout, so the wrapper becomes the header. Passing false makes the header
        // unselectable, and adding it before setAdapter keeps older ListView versions working.
        if (mPredictionListView.getHeaderViewsCount() == 0) {
            View headerView = getLayoutInflater().inflate(R.layout.prediction_listview_header, new LinearLayout(this));
            mPredictionListView.addHeaderView(headerView, null, false);
        }

        mPredictionListView.setAdapter(mPredictionAdapter);
        mPredictionListView.setOnItemClickListener(predictionItemListener);

    }

    /**
     * Sets the star from stored favorites before any listener is attached.
     */
    private void updateCheckFavorite(Route route, Stop stop, Direction direction) {
        L.log();
        mCheckBoxIsFavorite.setVisibility(View.VISIBLE);
        if (isRouteAlreadyInFavorite(route, direction, stop)) {
            mCheckBoxIsFavorite.setChecked(true);
        } else {
            mCheckBoxIsFavorite.setChecked(false);
        }
    }

    /**
     * The helper keeps the route tags and agency from the first call; later calls only fill in a
     * missing map and then trigger an immediate load through runnow.
     */
    private void updateVehiclesOnMap(GoogleMap map, String[] routeTags, String agencyTag) {
        if (loadVehicleLocationHelper == null) {
            loadVehicleLocationHelper = new LoadVehicleLocationsHelper(getApplicationContext(), map, agencyTag, routeTags);
        }

        if (loadVehicleLocationHelper.getMap() == null) {
            loadVehicleLocationHelper.setMap(map);
        }

        loadVehicleLocationHelper.runnow();
    }

    private void loadPrediction(final Route route, final Direction direction, final Stop stop) {
        L.log();

        // With no connection an error is shown and no alarm is set, so automatic refresh stops
        // until a swipe, the menu refresh or the next resume.
        boolean hasConnection = ConnectivityHelper.hasConnection(this);
        if (!hasConnection) {
            String message = getString(R.string.you_are_not_connected_to_the_internet);
            showErrorOnly(message);
        } else {
            PredictionsAsyncTask predictionTask = new PredictionsAsyncTask(this) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressOnly();
                    L.log();
                }

                @Override
                protected void onPostExecute(PredictionsResult asyncResult) {
                    super.onPostExecute(asyncResult);

                    // The error path and the empty-result path both skip scheduleNextAlarm, which
                    // also ends the 15-second chain.
                    if (!asyncResult.isErrorFree()) {
                        String message = asyncResult.getE().getMessage();
                        showErrorOnly(message);
                    } else if (asyncResult.getPredictionsWrapper().predictions.size() <= 0) {
                        String message = getResources().getString(R.string.dialog_message_no_prediction);
                        showErrorOnly(message);
                    } else {
                        List<Prediction> predictions = new ArrayList<>();
                        // At most the first three predictions are shown; for example, five results
                        // keep indices 0 to 2. subList is a view backed by the wrapper's list, not
                        // a copy.
                        if (asyncResult.getPredictionsWrapper().predictions.size() > 3) {
                            predictions = asyncResult.getPredictionsWrapper().predictions.subList(0, 3);
                        } else {
                            predictions = asyncResult.getPredictionsWrapper().predictions;
                        }

                        mPredictionAdapter.setPredictions(predictions);

                        // The rate footer is added only while the user has not rated, and
                        // setFooterWithRateThisApp adds it at most once.
                        boolean hasSeenRateDialog = SharedPreferenceHelper.hasRatedApp(getApplicationContext());
                        if (!hasSeenRateDialog) {
                            setFooterWithRateThisApp();
                        }

                        mPredictionAdapter.notifyDataSetChanged();
                        showResultOnly();
                        scheduleNextAlarm();
                    }
                }

                private void setFooterWithRateThisApp() {
                    L.log();
                    // As with the header, inflate returns the new LinearLayout wrapper, and
                    // findViewById searches inside it for the button.
                    if (mPredictionListView != null && mPredictionListView.getFooterViewsCount() == 0) {
                        View footerView = getLayoutInflater().inflate(R.layout.prediction_listview_footer, new LinearLayout(RouteDetailActivity.this));
                        Button btnRateApp = (Button) footerView.findViewById(R.id.btn_rate_app);
                        btnRateApp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IntentHelper.startRateTheApp(RouteDetailActivity.this);
                            }
                        });
                        mPredictionListView.addFooterView(footerView);
                    }
                }

                // Triggers the receiver again in 15 seconds to refresh predictions and vehicles.
                private void scheduleNextAlarm() {
                    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent intent = new Intent(broadcastAction);
                    PendingIntent pi = PendingIntent.getBroadcast(RouteDetailActivity.this, BROADCAST_REQUESTCODE, intent, 0);
                    // ELAPSED_REALTIME counts from boot and does not wake the device; for example,
                    // at an uptime of 100000 ms the alarm is due at 115000 ms.
                    long triggerAtMillis = SystemClock.elapsedRealtime() + 1000 * 15;
                    int elapsedRealtime = AlarmManager.ELAPSED_REALTIME;
                    L.log("triggerAtMillis:" + triggerAtMillis + "  elapsedRealtime=" + elapsedRealtime);
                    am.set(elapsedRealtime, triggerAtMillis, pi);
                }
            };
            // The direction is not passed; the task receives only the route and stop row ids.
            predictionTask.execute(route._id, stop._id);
        }
    }

    /**
     * Each of these three methods leaves exactly one of the error text or the list container
     * visible and sets the spinner to match.
     */
    private void showResultOnly() {
        tvErrorTextView.setVisibility(View.GONE);
        mSwipeToRefreshLayout.setVisibility(View.VISIBLE);
        mSwipeToRefreshLayout.setRefreshing(false);
    }

    private void showErrorOnly(String message) {
        L.log(message);
        tvErrorTextView.setText(message);
        tvErrorTextView.setVisibility(View.VISIBLE);
        mSwipeToRefreshLayout.setRefreshing(false);
        mSwipeToRefreshLayout.setVisibility(View.GONE);

    }

    private void showProgressOnly() {
        L.log();
        tvErrorTextView.setVisibility(View.GONE);
        mSwipeToRefreshLayout.setVisibility(View.VISIBLE);
        mSwipeToRefreshLayout.setRefreshing(true);
    }


    /**
     * Recent items are stored with Color.GREEN as their color and titled "route title at stop
     * title".
     */
    private void saveRouteAsRecent(Route route, Direction direction, Stop stop) {
        L.log();
        SavedItem savedItem = new SavedItem();
        String title = route.title + " at " + stop.title;
        savedItem.setAsRouteItem(route.tag, direction.tag, stop.tag, title, Color.GREEN);
        RecentItem recentItem = new RecentItem(savedItem, System.currentTimeMillis());
        SharedPreferenceHelper.putRecentItem(this, recentItem);
    }

    /**
     * A linear scan of the saved items. The probe has a null title and -1 for its last argument,
     * so a match depends on SavedItem.equals comparing only the fields that the tags set.
     */
    private boolean isRouteAlreadyInFavorite(Route route, Direction direction, Stop stop) {
        L.log();
        String routeTag = route.tag;
        String directionTag = direction.tag;
        String stopTag = stop.tag;

        SavedItem currentSavedItem = new SavedItem();
        currentSavedItem.setAsRouteItem(routeTag, directionTag, stopTag, null, -1);
        L.log("currentSavedItem" + currentSavedItem.toString());

        List<SavedItem> savedItems = SharedPreferenceHelper.getSavedItems(this);

        boolean result = false;
        for (SavedItem item : savedItems) {
            L.log("item:" + item.toString());
            if (item.equals(currentSavedItem)) {
                L.log("item exists in savedItems preference: " + routeTag + " " + directionTag + " " + stopTag);
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        L.log();
        // A launch marked as a deeplink goes up to the declared parent activity instead of
        // returning to whatever started it.
        boolean thisIsADeeplinkToThisActivity = getIntent().getBooleanExtra("is this action a deeplink", false);
        if (thisIsADeeplinkToThisActivity) {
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
        getMenuInflater().inflate(R.menu.route_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        L.log();

        boolean result;
        int itemId = item.getItemId();
        // The toolbar's up arrow, enabled in doSetContentView, arrives here as android.R.id.home.
        if (itemId == android.R.id.home) {
            result = true;
            L.log("onOptionsItemSelected: home");
            IntentHelper.openParentActivity(this, TAG);
        } else if (itemId == R.id.menu_item_refresh) {
            result = true;
            L.log();
            loadPrediction(mRoute, mDirection, mStop);
            updateVehiclesOnMap(googleMap, new String[]{mRoute.tag}, agencyTag);
        } else if (item.getItemId() == R.id.menu_item_share) {
            result = true;
            L.log("share route detail prediction");
            String agency = getString(R.string.settings_default_agency_value);
            // For example, agency "abc", stop "Main St" and direction name "Inbound" give "ABC
            // Main St going Inbound"; an empty or null direction name drops the "going" part.
            String message = agency.toUpperCase(Locale.US) + " " + mStop.title;
            if (mStop.directionName != null && !mStop.directionName.equals("")) {
                message = message + " going " + mStop.directionName;
            }
            try {
                String url = AppIndexUriHelper.getUrlForRouteDetail(agency, mRoute.tag, mDirection.tag, mStop.tag, this);
                launchShareDeeplinkIntent(item, message, url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Any other item is passed to super, but this method still returns false.
            super.onOptionsItemSelected(item);
            result = false;
        }
        return result;
    }

    // One action a showing: onStop ends the one started here.
    @Override
    protected void onStart() {
        super.onStart();
        setupAppIndexing();
    }

    @Override
    protected void onStop() {
        tearDownAppIndexing();
        super.onStop();
    }

    private void setupAppIndexing() {
        L.log();
        // connect is asynchronous, and start is called right after it, queued on the client.
        mClient.connect();

        String agency = getString(R.string.settings_default_agency_value);
        String directionTag = mDirection != null ? mDirection.tag : null;
        String stopTag = mStop != null ? mStop.tag : "";
        String stopTitle = mStop != null ? mStop.title : "";
        String directionName = mStop != null ? mStop.directionName : "";

        // mRoute is used without a null check, while a missing direction gives a null tag and a
        // missing stop gives empty strings.
        Uri appUri = AppIndexUriHelper.getAppUriForRouteDetail(agency, mRoute.tag, directionTag, stopTag, this);
        L.log(appUri.toString());
        Uri web_uri = null;

        // For example, tag "10", direction name "Inbound" and stop "Main St" give "10 Inbound Main
        // St". With a null web URI, the action carries only the app URI.
        String appIndexTitle = mRoute.tag + " " + directionName + " " + stopTitle;
        L.log(appIndexTitle);

        indexingAction = Action.newAction(
                Action.TYPE_VIEW,
                appIndexTitle,
                web_uri,
                appUri);
        AppIndex.AppIndexApi.start(mClient, indexingAction);
    }

    private void tearDownAppIndexing() {
        L.log();
        // end runs only when an action was started; disconnect runs every time.
        if (indexingAction != null) {
            AppIndex.AppIndexApi.end(mClient, indexingAction);
        }
        mClient.disconnect();
    }


    /**
     * Looks up the title column of the direction row and of the stop row by id. A missing row
     * leaves that part empty. When a direction title exists, it is upper-cased and put in front,
     * so "outbound" and "Main St" give "OUTBOUND \n Main St".
     */
    public static String getRouteDirectionStopTitle(Context context, long directionId, long stopId) {
        String direction = "";
        String stop = "";

        Uri directionUri = ContentUris.withAppendedId(ContentUriHelper.getDirectionsUri(context), directionId);
        Cursor c = context.getContentResolver().query(directionUri, new String[]{"title"}, null, null, null);
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                direction = c.getString(0);
            }
        } finally {
            // The finally blocks close each cursor even if reading a column throws.
            c.close();
        }

        Uri stopUri = ContentUris.withAppendedId(ContentUriHelper.getStopUri(context), stopId);
        Cursor cc = context.getContentResolver().query(stopUri, new String[]{"title"}, null, null, null);
        try {
            if (cc.getCount() > 0) {
                cc.moveToFirst();
                stop = cc.getString(0);
            }
        } finally {
            cc.close();
        }

        if (direction.length() != 0) {
            stop = direction.toUpperCase(Locale.US) + " \n " + stop;
        }
        return stop;
    }

    /**
     * Sets the layout, makes the toolbar the action bar and turns on its up arrow.
     */
    @Override
    public void doSetContentView() {
        setContentView(R.layout.activity_route_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public String onGetTag() {
        return TAG;
    }
}
