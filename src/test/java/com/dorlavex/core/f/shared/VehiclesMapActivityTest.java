/*
 * Follows the maximize button from the stop screen for row 3 into VehiclesMapActivity. It checks
 * the title, the stop marker under the camera, the vehicle markers of routes 5 and 12, and the
 * reload alarm. The feed is read before the screen opens, because buses can enter or leave service
 * during the test. The stop screen's loads are drained and its alarms cancelled first, so the
 * alarm checked at the end belongs to the map.
 */
package com.dorlavex.core.f.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.dorlavex.core.R;
import com.dorlavex.core.TestSupport;
import com.dorlavex.core.f.stops.StopDetailActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VehiclesMapActivityTest {

    /**
     * From Central Station's detail (routes 5 and 12) through its maximize button: the routes and
     * the stop in the title, the stop's marker under the camera, the feed's vehicles of both
     * routes, and a 15-second alarm whose broadcast loads them again and sets the next one.
     */
    @Test
    public void maximizeShowsStopAndVehiclesAndAlarmReloads() throws Exception {
        TestSupport.startNextBusStandIn();
        Set<String> before = FeedVehicles.inFeed("5", "12");
        StopDetailActivity stopDetail = Robolectric.buildActivity(StopDetailActivity.class,
                new Intent().putExtra("stopRowId", 3L)).setup().get();
        stopDetail.findViewById(R.id.btnMaximize).performClick();
        // once the stop detail's loads are done, its refresh alarm is dropped: only the map's count
        CountDownLatch loaded = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks in order, so this countdown runs only after every AsyncTask
        // queued before it. The wait is capped at 10 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        loaded.await(10, TimeUnit.SECONDS);
        // idle() delivers those results on the main thread before the alarms are listed.
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarmManager = (AlarmManager) stopDetail.getSystemService(Context.ALARM_SERVICE);
        // Cancels each alarm still scheduled, so only alarms set by the map remain.
        for (ShadowAlarmManager.ScheduledAlarm left : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(left.operation);
        }

        // Builds the intent that the maximize button recorded.
        VehiclesMapActivity activity = Robolectric.buildActivity(VehiclesMapActivity.class,
                shadowOf(stopDetail).getNextStartedActivity()).setup().get();
        // The title holds the route tags as an array string and the stop row id, 3.
        assertEquals("Routes:[5, 12]\nStop:3", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        final GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.vehicle_map_fragment_container)).getMap();
        TestSupport.waitFor(() -> !map.getMarkers().isEmpty());
        // The stop marker is expected at index 0, ahead of any vehicle marker.
        Marker stop = map.getMarkers().get(0);
        assertEquals("Central Station", stop.getTitle());
        assertEquals(new LatLng(47.602, -122.33), stop.getPosition());
        assertEquals(stop.getPosition(), map.getCameraPosition().target);
        FeedVehicles.waitForFeedVehicles(map, before, "5", "12");

        ShadowAlarmManager alarms = shadowOf(alarmManager);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The next alarm must fire 15000 ms from now, give or take 1000 ms for time spent in the
        // test.
        assertEquals(15000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 1000);
        // Sending the PendingIntent runs the broadcast. getNextScheduledAlarm removed the alarm it
        // returned, so a non-null result below means the broadcast set a new one.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarms.getNextScheduledAlarm());
    }
}
