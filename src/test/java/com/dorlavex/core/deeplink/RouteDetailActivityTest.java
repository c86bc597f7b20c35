/*
 * Robolectric tests of RouteDetailActivity served by the local NextBus server: reaching it from
 * the route and stop wizard, prediction rows, map markers, error and offline messages, the three
 * refresh paths, the favorite star, sharing and the rate footer. Most tests open the screen
 * through open(), which starts it with the intent IntentHelper builds. Loads run as AsyncTasks, so
 * settle() waits for the serial executor and drains the main looper before the screen is read;
 * tearDown calls it as well. Tests go offline through ShadowConnectivityManager and restore the
 * network saved in mNetwork.
 */
package com.dorlavex.core.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.core.MainActivity;
import com.dorlavex.core.R;
import com.dorlavex.core.TestSupport;
import com.dorlavex.core.f.shared.FeedVehicles;
import com.dorlavex.core.f.shared.RoutePathMapActivity;
import com.dorlavex.core.f.shared.VehiclesMapActivity;
import com.dorlavex.core.models.RecentItem;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.utils.IntentHelper;
import com.dorlavex.core.utils.SharedPreferenceHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RouteDetailActivityTest {
    /**
     * A prediction time reads either as minutes, such as "7min", or as "due".
     */
    private static final String TIME = "\\d+min|due";
    private static final String OFFLINE = "You are not connected to the internet.";
    private Context mContext;
    /**
     * Saved in setUp so that a test that goes offline can put the same network back.
     */
    private NetworkInfo mNetwork;

    @Before
    public void setUp() throws Exception {
        TestSupport.startNextBusStandIn();
        mContext = RuntimeEnvironment.getApplication();
        mNetwork = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }

    @After
    public void tearDown() throws Exception {
        settle(); // no load of this test ends in the next one
    }

    /**
     * Route 12, East, stop East End picked in the wizard: title, the feed's predictions, the
     * stop's and the route's vehicles' markers and a Recent entry. A row moves the camera to its
     * vehicle (to none while that bus is not out yet); the buttons open the two maps.
     */
    @Test
    public void wizardStopOpensPredictionsVehiclesAndMaps() throws Exception {
        // A snapshot of route 12's vehicles in the feed before the screen opens, passed to
        // waitForFeedVehicles below as its baseline.
        Set<String> before = FeedVehicles.inFeed("12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        final ListView routes = (ListView) main.findViewById(android.R.id.list);
        // The route list fills from a background load, so the test waits until position 1 exists
        // before clicking it.
        TestSupport.waitFor(() -> routes.getChildCount() > 1);
        routes.performItemClick(null, 1, routes.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        // The direction dialog follows the route click; item 0 picks the direction this test
        // follows.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.editTextFilterStops)).setText("East End");
        final RecyclerView stops = (RecyclerView) main.findViewById(R.id.stopsRecyclerView);
        // The filter narrows the stops to exactly one, so child 0 is East End.
        TestSupport.waitFor(() -> stops.getChildCount() == 1);
        stops.getChildAt(0).performClick();

        RouteDetailActivity activity = Robolectric.buildActivity(RouteDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Predictions, markers and the Recent entry all come from loads that must finish before
        // the asserts.
        settle();
        assertTrue(TestSupport.screenTexts(activity).contains("12 at East End"));
        ListView list = (ListView) activity.findViewById(R.id.listViewPredictions);
        View row = list.getChildAt(1);
        assertEquals("12", text(row, R.id.textViewRoute));
        assertEquals("East - 12 College towards East End", text(row, R.id.textViewDescription));
        assertTrue(text(row, R.id.textViewTime).matches(TIME));
        List<RecentItem> recents = SharedPreferenceHelper.getRecentItems(mContext);
        assertEquals(1, recents.size());
        // This equality holds with a null title while the stored title is set, so SavedItem
        // equality here goes by route, direction and stop; the title is checked on its own next.
        assertEquals(routeItem("12", "12_east", "eastend", null), recents.get(0).mSavedItem);
        assertEquals("12-College at East End", recents.get(0).mSavedItem.customTitle);

        GoogleMap map = map(activity);
        LatLng expected = new LatLng(47.602, -122.3);
        // The first marker is the stop itself, at the coordinates the stop's data gives.
        assertEquals(expected, map.getMarkers().get(0).getPosition());
        FeedVehicles.waitForFeedVehicles(map, before, "12");
        // Vehicle markers carry "Vehicle ID:" plus an id in their snippet, and the row's item id
        // is that vehicle's id.
        String vehicle = "Vehicle ID:" + list.getItemIdAtPosition(1);
        // If no marker matches because the bus is not out yet, expected stays at the stop's
        // position, which the camera must then keep.
        for (Marker m : map.getMarkers()) {
            expected = vehicle.equals(m.getSnippet()) ? m.getPosition() : expected;
        }
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, map.getCameraPosition().target);

        activity.findViewById(R.id.imageButtonRouteDetail).performClick();
        Intent path = shadowOf(activity).getNextStartedActivity();
        // Class name and route id are joined into one string: route 12's row id is 2, so the
        // result is the path map class name followed by 2.
        assertEquals(RoutePathMapActivity.class.getName() + 2, path.getComponent().getClassName()
                + path.getLongExtra("routeId", 0));
        activity.findViewById(R.id.btnMaximize).performClick();
        Intent vehicles = shadowOf(activity).getNextStartedActivity();
        // Expects the vehicles map with route tags [12] and East End's stop row id 15 appended,
        // all in one string.
        assertEquals(VehiclesMapActivity.class.getName() + "[12]15", vehicles.getComponent().getClassName()
                + Arrays.toString(vehicles.getStringArrayExtra("routes tag string array for vehicle map activity"))
                + vehicles.getLongExtra("stopRowId", 0));
    }

    @Test
    public void noServiceErrorAndOfflineShowTheirMessages() throws Exception {
        // Route 3, direction 6 at stop row 12 has no service, and route 1, direction 1 (route 5)
        // at stop row 12 (market3) gives the feed's error. Both are queued before one settle, so
        // both loads finish before the asserts.
        RouteDetailActivity noService = open(3, 6, 12);
        RouteDetailActivity error = open(1, 1, 12);
        settle();
        assertTrue(TestSupport.screenTexts(noService).contains("No predictions at this time."));
        assertTrue(TestSupport.screenTexts(error).contains("Stop s=market3 is not on route r=5."));
        // A null active network is how the app sees offline, so the next screen opened shows the
        // offline message.
        connectivity().setActiveNetworkInfo(null);
        RouteDetailActivity offline = open(2, 3, 12);
        assertTrue(TestSupport.screenTexts(offline).contains(OFFLINE));
    }

    /**
     * Each refresh shows in the screen: a swipe while offline gives the offline message, the menu
     * refresh online the predictions and the 15-second alarm, whose broadcast reloads (offline).
     */
    @Test
    public void swipeMenuAndAlarmEachReload() throws Exception {
        RouteDetailActivity activity = open(2, 3, 12);
        settle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertNotNull(alarms.getNextScheduledAlarm()); // set by the first load, replaced below
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection and onRefresh is called as a swipe gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);

        connectivity().setActiveNetworkInfo(null);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(TestSupport.screenTexts(activity).contains(OFFLINE));

        connectivity().setActiveNetworkInfo(mNetwork);
        shadowOf(activity).clickMenuItem(R.id.menu_item_refresh);
        settle();
        // The menu refresh with the network restored must replace the offline message with real
        // predictions.
        assertFalse(TestSupport.screenTexts(activity).contains(OFFLINE));
        assertTrue(text(((ListView) activity.findViewById(R.id.listViewPredictions)).getChildAt(1),
                R.id.textViewTime).matches(TIME));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set about 15000 ms ahead, give or take 1000 ms for the load's time; at an
        // elapsed time of 100000 ms the trigger is near 115000.
        assertEquals(15000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 1000);

        connectivity().setActiveNetworkInfo(null);
        // Sending the PendingIntent delivers the broadcast the alarm would fire; being offline
        // makes the reload visible as the offline message.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.screenTexts(activity).contains(OFFLINE));
    }

    /**
     * The star stores the tags; only that item checks it (not another route or direction at the
     * stop, nor the stop); a renamed favorite keeps its name on reopening; unstarring drops it.
     */
    @Test
    public void starStoresFavoriteAndKeepsRenamedOne() throws Exception {
        // Seeds the stop itself, route 30 at the same stop, and route 12's other direction at the
        // same stop; none of these may check this screen's star.
        SavedItem stop = new SavedItem();
        stop.setAsStopItem("market3", "Market", -1);
        SharedPreferenceHelper.putFavorites(mContext, stop);
        SharedPreferenceHelper.putFavorites(mContext, routeItem("30", "30_in", "market3", "30 in"));
        SharedPreferenceHelper.putFavorites(mContext, routeItem("12", "12_west_short", "market3", "12 w"));

        CheckBox star = (CheckBox) open(2, 3, 12).findViewById(R.id.checkbox_star_route_detail);
        assertFalse(star.isChecked());
        star.performClick();
        List<SavedItem> favorites = SharedPreferenceHelper.getSavedItems(mContext);
        // Three seeded items plus the one the star just added.
        assertEquals(4, favorites.size());
        SavedItem stored = favorites.get(favorites.indexOf(routeItem("12", "12_east", "market3", null)));
        // The stored title is the upper-cased description, a space and a newline, then the stop's
        // name.
        assertEquals("EAST - 12 COLLEGE TOWARDS EAST END \n Market & 3rd", stored.customTitle);

        // what the Favorites screen's rename stores
        stored.customTitle = "Home stop";
        // Storing an item equal to an existing one replaces it, so the rename shows up after
        // reopening.
        SharedPreferenceHelper.putFavorites(mContext, stored);
        star = (CheckBox) open(2, 3, 12).findViewById(R.id.checkbox_star_route_detail);
        assertTrue(star.isChecked());
        favorites = SharedPreferenceHelper.getSavedItems(mContext);
        assertEquals("Home stop", favorites.get(favorites.indexOf(stored)).customTitle);

        star.performClick();
        favorites = SharedPreferenceHelper.getSavedItems(mContext);
        // Unstarring drops only this item and leaves the three seeded ones.
        assertEquals(3, favorites.size());
        assertFalse(favorites.contains(stored));
    }

    @Test
    public void shareSendsLinkAndRateFooterGoesOnceRated() throws Exception {
        RouteDetailActivity activity = open(2, 3, 12);
        settle();
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("LKT Market & 3rd going east "
                        + AppIndexUriHelper.getUrlForRouteDetail("lkt", "12", "12_east", "market3", activity),
                send.getStringExtra(Intent.EXTRA_TEXT));

        ListView list = (ListView) activity.findViewById(R.id.listViewPredictions);
        // The rate button is the only footer before rating.
        assertEquals(1, list.getFooterViewsCount());
        list.findViewById(R.id.btn_rate_app).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.dorlavex.core", store.getDataString());
        activity = open(2, 3, 12);
        settle();
        // Clicking rate is remembered, so a newly opened screen adds no footer.
        assertEquals(0, ((ListView) activity.findViewById(R.id.listViewPredictions)).getFooterViewsCount());
    }

    /** Opens the screen with the intent the app builds for a route, direction and stop row. */
    private static RouteDetailActivity open(long routeId, long directionId, long stopRowId) {
        // A bare Activity hosts the start, so the intent comes only from IntentHelper and not from
        // any app screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentHelper.startRouteDetailActivity(host, routeId, directionId, stopRowId);
        return Robolectric.buildActivity(RouteDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Lets the AsyncTasks started so far finish and deliver. */
    private static void settle() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks in order, so this count-down runs only after every AsyncTask
        // queued before it has run its background step.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling the looper then delivers those tasks' results to the UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GoogleMap map(RouteDetailActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.flMapContainer)).getMap();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static SavedItem routeItem(String route, String direction, String stop, String title) {
        SavedItem item = new SavedItem();
        item.setAsRouteItem(route, direction, stop, title, -1);
        return item;
    }

    private ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
    }
}
