/*
 * Shows one route on a Google map: its path lines, a marker per stop, and vehicle positions
 * reloaded every 15 seconds while the screen is in front. onCreate loads the Route by the id in
 * the intent. Each onResume builds a new map fragment and a new LoadVehicleLocationsHelper. The
 * map-ready callback draws the paths, fits the camera to the route bounds, adds stop markers from
 * a separate load and starts the vehicle reload cycle. Tapping a stop's info window opens that
 * stop's detail screen.
 */
package com.dorlavex.core.f.shared;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlavex.core.BaseActivity;
import com.dorlavex.core.MyApplication;
import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.asynctasks.LoadVehicleLocationsHelper;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.utils.ConnectivityHelper;
import com.dorlavex.core.utils.Helper;
import com.dorlavex.core.utils.IntentHelper;
import com.dorlavex.core.utils.L;

import java.util.List;

/**
 * Activity that displays the route path and its stops on a map.
 */

public class RoutePathMapActivity extends BaseActivity implements TagListener {

    /**
     * Created in onCreate on the main thread; stop markers are posted through it so they are added
     * on that thread.
     */
    private Handler mHandler ;
    public final String TAG = RoutePathMapActivity.class.getName();
    private Context mContext;
    private Route mRoute;
    private SupportMapFragment mMapFragment;
    /**
     * Maps each stop id, cast to int, to its marker. The stop loader fills it and the info window
     * listener reads it; a later marker with the same id replaces the earlier entry.
     */
    private SparseArray<Marker> markers = new SparseArray<>();

    /**
     * Replaced on each resume and cleared on pause; the reload thread compares against it to learn
     * whether its cycle is still current.
     */
    private LoadVehicleLocationsHelper loadVehicleLocationHelper;



    private GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {

        @Override
        public void onInfoWindowClick(Marker marker) {
            //get the stop id of the clicked marker.
            L.log();
            // Stays 0 when no stored marker matches the clicked one, and that 0 is then passed on
            // as the stop id.
            int stopId = 0;
            // Markers are matched by their map id in a linear scan over all stops; if several
            // match, the last one wins.
            for (int i = 0; i < markers.size(); i++) {
                Marker m = markers.valueAt(i);
                L.log("get" + m.getId());
                if (m.getId() != null) {
                    if (m.getId().equals(marker.getId())) {
                        int selectedIndex = markers.indexOfValue(m);
                        stopId = markers.keyAt(selectedIndex);
                    }
                }
            }
            L.log("stop id is " + stopId + " routeId:" + mRoute._id);
            IntentHelper.startStopDetailActivity(mContext, stopId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.log();

        // Init admob.
        LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.llAdViewContainer);
        super.initAdView(adViewContainer);

        // A missing extra gives 0, which is then passed to getRouteObject as the id.
        long routeId = getIntent().getLongExtra("routeId", 0);

        mContext = this;
        mHandler = new Handler();
        mRoute = Helper.getRouteObject(mContext, routeId);

    }


    @Override
    protected void onResume(){

        L.log();
        super.onResume();

        // Each resume replaces the container's fragment with a new map, so markers and lines are
        // drawn again from scratch.
        setupMap();

        if (!ConnectivityHelper.hasConnection(this)) {
            Toast.makeText(this, R.string.you_are_not_connected_to_the_internet, Toast.LENGTH_SHORT).show();
        }

        String agencyTag = getString(R.string.settings_default_agency_value);

        // The fragment was just created, so the map passed here is replaced by setMap once
        // onMapReady runs. Only the route's own tag is loaded.
        loadVehicleLocationHelper = new LoadVehicleLocationsHelper(this, mMapFragment.getMap(), agencyTag, new String[] {mRoute.tag});

        MyApplication application = (MyApplication) getApplication();
        application.sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The delayed refresh thread checks this field after its sleep, so nulling it stops the
        // 15-second reload cycle; onResume starts a new one.
        loadVehicleLocationHelper = null;
    }


    private void setupMap() {
        L.log();


        FragmentManager fragmentManager = getSupportFragmentManager();

        //create a fragment.
        mMapFragment = SupportMapFragment.newInstance();


        mMapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(final GoogleMap map) {
                // Keeps the controls and the fitted content 100 px above the bottom edge.
                map.setPadding(10, 10, 10, 100);
                map.setMyLocationEnabled(true);

                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.getUiSettings().setRotateGesturesEnabled(false);
                map.getUiSettings().setZoomGesturesEnabled(true);
                map.getUiSettings().setScrollGesturesEnabled(true);
                map.getUiSettings().setMapToolbarEnabled(false);


                map.setOnInfoWindowClickListener(onInfoWindowClickListener);


                // The route's minimum and maximum latitude and longitude form the south-west and
                // north-east corners of the box the camera is fitted to.
                LatLng ne = new LatLng(mRoute.latMax, mRoute.lonMax);
                LatLng sw = new LatLng(mRoute.latMin, mRoute.lonMin);
                LatLngBounds bound = LatLngBounds.builder()
                        .include(sw)
                        .include(ne)
                        .build();


                // Path drawing runs on its own thread and adds its lines later, so it does not
                // hold up the camera move.
                MyMapHelper.addRoutePathsToMap(mContext, mRoute, map);
                // The size is given explicitly as the screen's full pixel width and height, with
                // zero padding, instead of being read from the laid-out map view.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bound, mContext.getResources().getDisplayMetrics().widthPixels, mContext.getResources().getDisplayMetrics().heightPixels, 0));



                Helper.getStopsForRouteInBackgroundThread(
                        mContext, mRoute._id, new OnStopsLoadListener() {

                            @Override
                            public void onFinish(List<Stop> resultStops) {
                                final BitmapDescriptor icon;
                                // A single icon is built and shared by every stop marker.
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop_marker);

                                for (final Stop stop : resultStops) {

                                    // Each marker goes through mHandler, so addMarker and the
                                    // markers map are touched only on the Handler's thread,
                                    // whichever thread delivers this callback.
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            String messageSnippet = mContext.getString(R.string.tap_here_for_schedules);

                                            Marker marker = map.addMarker(new MarkerOptions()
                                                    .title(stop.title)
                                                    .snippet(messageSnippet)
                                                    .icon(icon)
                                                    .position(new LatLng(stop.lat, stop.lon)));
                                            L.log("put: " + marker.getId());
                                            // The key is the stop row id narrowed to int; the info
                                            // window listener passes it back as the id for the
                                            // stop detail screen.
                                            markers.put((int) stop._id, marker);
                                        }
                                    });
                                }
                            }

                        });


                // The helper of this resume. Once onPause has cleared it, the screen has left and
                // no vehicle load starts; the next resume makes a new map and helper.
                final LoadVehicleLocationsHelper helper = loadVehicleLocationHelper;
                if (helper == null) {
                    return;
                }
                helper.setListener(new LoadVehicleLocationsHelper.OnLoadVehicleLocationsHelperListener() {

                    @Override
                    public void onRouteComplete(String routeTag) {

                    }

                    @Override
                    public void onComplete() {

                        // After each completed load, a new thread waits 15 s and then reloads,
                        // unless onPause has cleared or a later resume replaced this helper.
                        // Every cycle starts one more short-lived thread.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An interrupt during the wait is logged and skips this
                                    // reload, and with no completed load the cycle ends there.
                                    Thread.sleep(15 * 1000);
                                    if (loadVehicleLocationHelper == helper) {
                                        helper.runnow();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        t.start();
                    }

                });
                // First vehicle load, now that the helper has the map. Later loads are driven by
                // onComplete above.
                loadVehicleLocationHelper.setMap(map);
                loadVehicleLocationHelper.runnow();
            }
        });

        // The fragment is added under its class-name tag and replaces any map fragment left from
        // an earlier resume; the onMapReady callback registered above runs once the map is ready.
        fragmentManager.beginTransaction()
                .replace(R.id.vehicle_map_fragment_container, mMapFragment, SupportMapFragment.class.getSimpleName())

                .commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        L.log();
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        L.log();
        boolean result = false;

        int id = item.getItemId();
        // The toolbar's close icon sends the home id, which is handled as back; any other item
        // goes to the base class.
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }



    @Override
    public void doSetContentView() {
        L.log();
        setContentView(R.layout.activity_route_path_map);
        // setTitle runs before the toolbar becomes the action bar; when an action bar exists, the
        // toolbar title is then set to route_path below.
        setTitle(getString(R.string.settings_default_agency_value_readable));


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
            // set up toolbar with title and nav icon.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Shows a close icon in place of the usual up arrow.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            actionBar.setTitle(getString(R.string.route_path));
        }
    }


    @Override
    public String onGetTag() {
        return TAG;
    }



}
