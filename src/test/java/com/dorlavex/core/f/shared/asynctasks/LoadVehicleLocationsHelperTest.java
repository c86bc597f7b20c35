/*
 * Opens VehiclesMapActivity directly for routes 5 and 12 at stop row 3 and waits for the first
 * vehicle run. It compares the vehicle markers with the feed read before and after that run: every
 * bus in service for the whole run must have a marker with the right title, rotation and position.
 * It then fires the map's alarm, drains the second run, and checks that buses present in both
 * reads moved to their new feed positions. finishRun drains the serial AsyncTask queue and the
 * main looper, so results and marker animations are in place before any check.
 */
package com.dorlavex.core.f.shared.asynctasks;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dorlavex.core.TestSupport;
import com.dorlavex.core.f.shared.VehiclesMapActivity;
import com.dorlavex.core.nextbus.data.CommandVehicleLocations;
import com.dorlavex.core.nextbus.webservice.NBRestClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * LoadVehicleLocationsHelper.runnow as the vehicles map runs it: the map of VehiclesMapActivity
 * (routes 5 and 12, Central Station) gets one marker per bus of the NextBus stand-in, and the
 * next run, started by the map's refresh alarm, moves the markers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadVehicleLocationsHelperTest {
    /**
     * Used both for the intent extra and by feed, so the expected vehicles and the ones shown
     * cover the same routes.
     */
    private static final String[] ROUTES = {"5", "12"};

    @Test
    public void busesBecomeMarkersThatMoveOnTheNextRun() throws Exception {
        TestSupport.startNextBusStandIn();
        Context context = RuntimeEnvironment.getApplication();
        Map<String, CommandVehicleLocations.Vehicle> before = feed();
        Intent intent = new Intent(context, VehiclesMapActivity.class)
                .putExtra("routes tag string array for vehicle map activity", ROUTES)
                .putExtra("stopRowId", 3L);
        VehiclesMapActivity activity = Robolectric.buildActivity(VehiclesMapActivity.class, intent).setup().get();
        final GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("mapFragment")).getMap();
        final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The map schedules its refresh alarm, and the test waits for it before draining the first
        // run.
        TestSupport.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        finishRun();
        // A marker is accepted if its bus is in this read or the one taken before the screen
        // opened.
        Map<String, CommandVehicleLocations.Vehicle> first = feed();
        Map<String, Marker> markers = vehicleMarkers(map);
        // buses in service all through the run have a marker; every marker is a bus of the feed
        before.keySet().retainAll(first.keySet());
        // each route's headway is shorter than its trips, so buses are always on the road
        assertFalse(before.isEmpty());
        // Buses in both reads must each have a marker.
        assertTrue(markers.keySet().containsAll(before.keySet()));
        for (String id : markers.keySet()) {
            assertTrue(id, first.containsKey(id) || before.containsKey(id));
        }
        Map<String, LatLng> positions = new HashMap<>();
        for (String id : before.keySet()) {
            CommandVehicleLocations.Vehicle v = first.get(id);
            Marker marker = markers.get(id);
            // The title is looked up by the bus's direction tag in TITLES.
            assertEquals(TITLES.get(v.getDirTag()), marker.getTitle());
            // Rotation must be the heading plus 90 exactly; for example, a heading of 180 gives
            // 270.
            assertEquals(v.getHeading() + 90, marker.getRotation(), 0);
            assertNear(v, marker.getPosition());
            positions.put(id, marker.getPosition());
        }

        // One second lets the buses move, so the next feed positions differ from the first.
        Thread.sleep(1000);
        // getNextScheduledAlarm removes the alarm it returns, so the final peek sees only an alarm
        // set by this second run.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(getMainLooper()).idle();
        finishRun();
        Map<String, CommandVehicleLocations.Vehicle> second = feed();
        // Only buses present in both runs are compared, and at least one must remain.
        positions.keySet().retainAll(second.keySet());
        assertFalse(positions.isEmpty());
        for (String id : positions.keySet()) {
            Marker marker = vehicleMarkers(map).get(id);
            assertNotEquals(positions.get(id), marker.getPosition());
            assertNear(second.get(id), marker.getPosition());
        }
        assertTrue(shadowOf(alarms).peekNextScheduledAlarm() != null);
    }

    /**
     * Expected marker titles, by direction tag, for both directions of routes 5 and 12.
     */
    private static final Map<String, String> TITLES = new HashMap<>();

    static {
        TITLES.put("5_north", "North - 5 Harbour towards Hilltop");
        TITLES.put("5_south", "South - 5 Harbour towards Pier");
        TITLES.put("12_east", "East - 12 College towards East End");
        TITLES.put("12_west", "West - 12 College towards Westgate");
    }

    /** Lets the queued vehicle tasks finish, delivers their results and plays the marker animation. */
    private static void finishRun() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // A countdown queued on SERIAL_EXECUTOR runs after every task queued before it. The
        // 10-second limit fails the test instead of letting it hang.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(getMainLooper()).idle();
        // Moves the main looper clock on 600 ms, so the marker animation reaches its end position.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static Map<String, CommandVehicleLocations.Vehicle> feed() throws Exception {
        Map<String, CommandVehicleLocations.Vehicle> vehicles = new HashMap<>();
        for (String route : ROUTES) {
            // Keyed by id, so a bus listed under both routes keeps the later route's entry.
            for (CommandVehicleLocations.Vehicle v : NBRestClient.getCommandVehicleLocations("lkt", route, "0").getVehicles()) {
                vehicles.put(v.getId(), v);
            }
        }
        return vehicles;
    }

    private static Map<String, Marker> vehicleMarkers(GoogleMap map) {
        Map<String, Marker> markers = new HashMap<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getSnippet() != null && marker.getSnippet().startsWith("Vehicle ID:")) {
                String id = marker.getSnippet().substring("Vehicle ID:".length());
                // put returns the previous marker for an id, so a second marker for the same bus
                // fails the test.
                assertTrue("two markers for bus " + id, markers.put(id, marker) == null);
            }
        }
        return markers;
    }

    /** within a few seconds of travel of where the feed puts the bus */
    private static void assertNear(CommandVehicleLocations.Vehicle v, LatLng position) {
        // 0.0005 degrees of latitude is about 55 metres.
        assertEquals(v.getLat(), position.latitude, 0.0005);
        assertEquals(v.getLon(), position.longitude, 0.0005);
    }
}
