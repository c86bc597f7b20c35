/*
 * Shows vehicle positions for a set of routes on a Google map, centered on one stop. onCreate
 * reads the route tags and the stop id, shows them in a title line and creates the map fragment.
 * Once the map is ready, it places a stop marker, moves the camera there and starts loading
 * vehicles. After every completed load, an alarm sends a broadcast 15 seconds later. The receiver,
 * registered only between onResume and onPause, starts the next load, so the cycle stops while the
 * screen is paused and restarts on resume.
 */
package com.dorlavex.core.f.shared;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlavex.core.BaseActivity;
import com.dorlavex.core.MyApplication;
import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.asynctasks.LoadVehicleLocationsHelper;
import com.dorlavex.core.utils.ConnectivityHelper;
import com.dorlavex.core.utils.ContentUriHelper;
import com.dorlavex.core.utils.L;

import java.util.Arrays;

/**
 * Activity that shows the vehicle locations of the given routes on a map,
 * centered on the given stop.
 */

public class VehiclesMapActivity extends BaseActivity implements TagListener {


    private SupportMapFragment mMapFragment;

    /**
     * The action of the implicit broadcast that the alarm fires and the receiver filters for.
     */
    private static final String BROADCAST_INTENT_ACTION = "com.example.vehiclesmapactivity.action";
    /**
     * Created once and reused across loads; each load call replaces its listener.
     */
    private LoadVehicleLocationsHelper loadVehicleLocationHelper;


    public final String TAG = VehiclesMapActivity.class.getName();
    private String[] mRouteTags;
    private long mStopId;
    private String agencyTag;
    /**
     * Null until onMapReady, so loads started earlier get a helper without a map.
     */
    private GoogleMap googleMap;

    private TextView tvTitle;

    //init
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.log();
        super.onCreate(savedInstanceState);

        // Init admob.
        ViewGroup adViewContainer = (ViewGroup) findViewById(R.id.llAdViewContainer);
        super.initAdView(adViewContainer);

        Bundle bundle = getIntent().getExtras();
        // getExtras must return a bundle here; a missing route array is read as null.
        mRouteTags = bundle.getStringArray("routes tag string array for vehicle map activity");
        mStopId = bundle.getLong("stopRowId");

        if (!ConnectivityHelper.hasConnection(this)) {
            Toast.makeText(this, R.string.you_are_not_connected_to_the_internet, Toast.LENGTH_SHORT).show();
        }
        agencyTag = this.getResources().getString(R.string.settings_default_agency_value);

        // Needs tvTitle from doSetContentView. With tags "5" and "7" and stop 42, this reads
        // "Routes:[5, 7]" with "Stop:42" on a second line.
        tvTitle.setText("Routes:" + Arrays.toString(mRouteTags) + "\nStop:" + mStopId);


        /*
         * Setup the map ui. ui settings.
         * When map is available,
         *      center to the current stop id location, put a marker there.
         *      call updateVehicleLocationsThenScheduleOnce() to get the vehicles on these routes.
         */
        setupMap();
    }

    @Override
    protected void onPause() {
        // Unregistering keeps alarm broadcasts from reaching this screen, so a broadcast that
        // fires while paused is dropped and no further load is scheduled.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.log();


        IntentFilter intentFilter = new IntentFilter(BROADCAST_INTENT_ACTION);
        // Registering before the first update gives the alarm scheduled by its completion a
        // receiver to reach.
        registerReceiver(receiver, intentFilter);
            //update once, it will schedule the next call internally.
        updateVehicleLocationsThenScheduleOnce();

        MyApplication application = (MyApplication) getApplication();
        application.sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
    }

    /**
     * Runs for each alarm broadcast while registered and starts one more load, whose completion
     * schedules the next.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            L.log();
            String action = intent.getAction();
            if (BROADCAST_INTENT_ACTION.equals(action)) {
                L.log("rescheduling");
                updateVehicleLocationsThenScheduleOnce();
            }
        }
    };


    private void setupMap() {
        L.log();


        GoogleMapOptions options = new GoogleMapOptions();
        options.rotateGesturesEnabled(false);
        options.zoomControlsEnabled(true);
        options.tiltGesturesEnabled(false);

        //create a fragment.
        mMapFragment = SupportMapFragment.newInstance(options);
        //open a map,
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                if (map != null) {
                    googleMap = map;
                    googleMap.setMyLocationEnabled(true);
                    googleMap.setPadding(10, 10, 10, 100);
                    googleMap.setTrafficEnabled(true);


                    // The marker and camera come first, then the first load that has a map to draw
                    // on.
                    updateCameraOnStop(mStopId);
                    //update vehicles, and then schedule once for updates.
                    updateVehicleLocationsThenScheduleOnce();
                }
            }
        });

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.vehicle_map_fragment_container, mMapFragment, "mapFragment")
                .commit();
    }





    private void updateVehicleLocationsThenScheduleOnce() {


        if (loadVehicleLocationHelper == null) {
            loadVehicleLocationHelper = new LoadVehicleLocationsHelper(this, googleMap, agencyTag, mRouteTags);
        }
        // The helper may have been built while googleMap was still null, in onResume before the
        // map was ready; this gives it the map once one exists.
        if (loadVehicleLocationHelper.getMap() == null) {
            loadVehicleLocationHelper.setMap(googleMap);
        }
        // A new listener on each call; its completion schedules the next update through the alarm
        // rather than directly.
        loadVehicleLocationHelper.setListener(new  LoadVehicleLocationsHelper.OnLoadVehicleLocationsHelperListener() {

            @Override
            public void onRouteComplete(String routeTag) {

            }

            @Override
            public void onComplete() {
                VehiclesMapActivity.this.scheduleOnceForUpdateVehicleLocations();
            }

        });
        loadVehicleLocationHelper.runnow();
    }




    /**
     * Schedule one broadcast in 15 seconds to update the vehicle locations again.
     */
    private void scheduleOnceForUpdateVehicleLocations() {
        L.log();
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(BROADCAST_INTENT_ACTION);

        // The fixed request code and action identify this PendingIntent, and FLAG_ONE_SHOT lets it
        // be sent only once.
        PendingIntent pendingIntentScheduledAlarm = PendingIntent.getBroadcast(this, 254154,
                intent, PendingIntent.FLAG_ONE_SHOT);

        long timePast15Seconds = 15000l;
        // An elapsed-realtime alarm 15000 ms from now; it is unaffected by wall-clock changes and
        // does not wake a sleeping device.
        long newTimeInMillis = SystemClock.elapsedRealtime() + timePast15Seconds;

        alarmManager.set(AlarmManager.ELAPSED_REALTIME, newTimeInMillis, pendingIntentScheduledAlarm);
    }




    private void updateCameraOnStop(long stopId) {
        L.log();
        // Only positive ids are looked up; 0, the value read when the extra is missing, leaves the
        // camera and markers unchanged.
        if (stopId > 0) {
            Uri uri = ContentUriHelper.getStopUri(this.getApplicationContext());
            // The stop row is addressed by appending its id to the stop content URI.
            uri = Uri.withAppendedPath(uri, String.valueOf(stopId));
            String[] projection = {
                    "title",
                    "lat",
                    "lon"
            };
            Cursor c = this.getContentResolver().query(uri, projection, null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                // Columns are read by position, in the order of the projection above: title, lat,
                // lon.
                String title = c.getString(0);
                double lat = c.getDouble(1);
                double lon = c.getDouble(2);
                //create a visible marker.
                LatLng latlng = new LatLng(lat, lon);
                float zoomInto = 14f;
                BitmapDescriptor icon;
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_stop);

                MarkerOptions markerOpt = new MarkerOptions()
                        .title(title)
                        .icon(icon)
                        .position(latlng);
                // This is called from onMapReady, so the fragment's map is available here.
                Marker marker = this.mMapFragment.getMap().addMarker(markerOpt);
                marker.setVisible(true);
                //move to this site.
                mMapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoomInto));
            }
            // The cursor is closed on both the found path and the empty path.
            c.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        L.log();
        super.onCreateOptionsMenu(menu);
        // Adds this screen's menu items; only home is handled here, and the others go to the base
        // class.
        getMenuInflater().inflate(R.menu.vehicle_map_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        L.log(item.getItemId());
        boolean result = false;
        int id = item.getItemId();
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
        setContentView(R.layout.activity_vehicles_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // set up toolbar with title and nav icon.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.vehicle_locations));
        }
        // Looked up here so that onCreate can fill it.
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }



    @Override
    public String onGetTag() {
        return TAG;
    }



}
