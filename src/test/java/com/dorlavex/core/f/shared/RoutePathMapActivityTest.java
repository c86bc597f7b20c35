/*
 * Checks RoutePathMapActivity against the route configuration and vehicle feed read through
 * NBRestClient. The first test reaches the screen from a route row on MainActivity and compares
 * polylines, stop markers and vehicle markers, then checks the stop that an info window opens. The
 * second test counts AsyncTask executions across pause and resume, to show that leaving a showing
 * ends its vehicle reloads. stopMarkers tells stop markers apart from vehicle markers by their
 * snippet.
 */
package com.dorlavex.core.f.shared;

import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.dorlavex.core.MainActivity;
import com.dorlavex.core.R;
import com.dorlavex.core.TestSupport;
import com.dorlavex.core.f.stops.StopDetailActivity;
import com.dorlavex.core.nextbus.data.CommandRouteConfig;
import com.dorlavex.core.nextbus.webservice.NBRestClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RoutePathMapActivityTest {

    /**
     * From a route row's map button: the feed's paths as polylines, a marker per stop whose info
     * window opens that stop, and the route's vehicles, which need the agency tag "lkt" and the
     * map handed to the helper once ready.
     */
    @Test
    public void routeRowButtonShowsPathsStopsAndVehicles() throws Exception {
        TestSupport.startNextBusStandIn();
        // route 12 (second row), or route 5 (first row) while 12 has no bus out
        Set<String> before = FeedVehicles.inFeed("12");
        // Route 5 is used only when route 12 has no vehicles in the feed right now.
        String routeTag = before.isEmpty() ? "5" : "12";
        // The feed is read again for the chosen route, so before holds that route's vehicle ids.
        before = FeedVehicles.inFeed(routeTag);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        final ListView routes = (ListView) main.findViewById(android.R.id.list);
        // The route list fills asynchronously, and route 12 is the second row, so at least two
        // rows must exist.
        TestSupport.waitFor(() -> routes.getChildCount() > 1);
        routes.getChildAt("5".equals(routeTag) ? 0 : 1).findViewById(R.id.route_path_button).performClick();

        // Robolectric records a started activity without launching it, so the recorded intent is
        // built into a new controller.
        ActivityController<RoutePathMapActivity> controller = Robolectric.buildActivity(
                RoutePathMapActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RoutePathMapActivity activity = controller.get();
        final GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.vehicle_map_fragment_container)).getMap();
        // The route config read directly gives the expected paths and stops.
        final CommandRouteConfig.Route config = NBRestClient.getRouteConfig("lkt", routeTag).getRoutes().get(0);
        // The counts are waited for first, so the content assertions below see a fully drawn map.
        TestSupport.waitFor(() -> map.getPolylines().size() == config.getPaths().size()
                && stopMarkers(map).size() == config.getStops().size());
        FeedVehicles.waitForFeedVehicles(map, before, routeTag);

        // Each path's points become a LatLng list in feed order, so the polyline count, the point
        // order and every coordinate must all match.
        assertEquals(config.getPaths().stream().map(path -> path.getPoints().stream()
                        .map(p -> new LatLng(p.getLat(), p.getLon())).collect(toList())).collect(toList()),
                map.getPolylines().stream().map(PolylineOptions::getPoints).collect(toList()));
        assertEquals(config.getStops().stream().map(CommandRouteConfig.Stop::getTitle).collect(toSet()),
                stopMarkers(map).stream().map(Marker::getTitle).collect(toSet()));

        // Calling the listener directly acts as a tap on Central Station's info window. That tap
        // must start the stop screen for row 3.
        map.getOnInfoWindowClickListener().onInfoWindowClick(stopMarkers(map).stream()
                .filter(m -> "Central Station".equals(m.getTitle())).findFirst().get());
        Intent stopDetail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), stopDetail.getComponent().getClassName());
        assertEquals(3L, stopDetail.getLongExtra("stopRowId", 0));
        controller.pause(); // ends the 15-second reload thread
    }

    /**
     * Left before its map is ready, the screen starts no vehicle load; shown again within the 15 s
     * of a pending reload, only the new showing's reload runs.
     */
    @Test
    public void leavingEndsTheVehicleReloadsOfThatShowing() throws Exception {
        TestSupport.startNextBusStandIn();
        // Every AsyncTask the screen runs is counted, then passed to the platform thread pool so
        // it still executes.
        final AtomicInteger loads = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            loads.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        // The screen pauses before the looper runs. Any map-ready callback therefore comes after
        // the showing has ended.
        ActivityController<RoutePathMapActivity> controller = Robolectric.buildActivity(RoutePathMapActivity.class,
                new Intent().putExtra("routeId", 2L)).create().start().resume().pause();
        shadowOf(Looper.getMainLooper()).idle();
        // No load may start for a showing that ended before its map was ready.
        assertEquals(0, loads.get());

        // Resuming gives one load. Pausing and resuming at once gives a second, for 2 in total.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loads.get());
        // Sleeping 16 s crosses one 15-second interval. Only the current showing's reload adds
        // one, giving 3; a reload left over from the earlier showing would make it 4.
        Thread.sleep(16000);
        assertEquals(3, loads.get());
        // Pausing ends the remaining reload thread so it does not outlive the test.
        controller.pause();
    }

    /**
     * Stop markers carry this snippet, while vehicle markers carry a Vehicle ID snippet.
     */
    private static List<Marker> stopMarkers(GoogleMap map) {
        return map.getMarkers().stream().filter(m -> "Tap here for schedules".equals(m.getSnippet())).collect(toList());
    }
}
