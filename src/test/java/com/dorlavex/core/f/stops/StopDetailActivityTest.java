/*
 * Exercises StopDetailActivity in the ways the app opens it: a search suggestion, a row id, and a
 * deep link through MainActivity. It checks the prediction list, the error texts, the menu, swipe
 * and alarm reloads, the favorite star, and navigation up. Every test starts the NextBus feed
 * through TestSupport first. The helpers wait for asynchronous results, either the prediction list
 * with its faded-in times or the visible error text, before reading what is on screen.
 */
package com.dorlavex.core.f.stops;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.core.MainActivity;
import com.dorlavex.core.R;
import com.dorlavex.core.TestSupport;
import com.dorlavex.core.f.shared.VehiclesMapActivity;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.utils.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The stop screen as the app opens it, with the NextBus stand-in; tall enough to show every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class StopDetailActivityTest {
    /**
     * The test application, used for the stop intents, the database path, system services and
     * saved items.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void standIn() throws Exception {
        TestSupport.startNextBusStandIn();
    }

    private StopDetailActivity open(Intent intent) {
        // setup() runs create, start and resume, so the prediction request is already under way
        // when this returns.
        return Robolectric.buildActivity(StopDetailActivity.class, intent).setup().get();
    }

    private Intent stop(long stopRowId) {
        return new Intent(app, StopDetailActivity.class).putExtra("stopRowId", stopRowId);
    }

    /** The screen's texts once the predictions are in and their times faded in. */
    private List<String> shown(StopDetailActivity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.listViewPredictions);
        // A count above 2 is taken as the sign that predictions have arrived.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
        // Plays one second of main-looper time, so the times have finished fading in.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return TestSupport.screenTexts(activity);
    }

    private static int times(List<String> texts) {
        int n = 0;
        for (String text : texts) {
            // Counts texts that are exactly a minutes value such as 7min, or the word due. Two
            // routes with three predictions each give 6.
            n += text.matches("\\d+min|due") ? 1 : 0;
        }
        return n;
    }

    private String message(StopDetailActivity activity) throws Exception {
        final TextView error = (TextView) activity.findViewById(R.id.tvErrorTextView);
        // The error view becomes visible only once the request has failed or come back empty.
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        return error.getText().toString();
    }

    @Test
    public void searchSuggestionOpensTheStopWithEveryRouteByItsStopId() throws Exception {
        // A search intent with data stop/3 makes MainActivity start the stop screen, and that
        // recorded intent is then built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SEARCH, Uri.parse("stop/3"))).setup().get();
        StopDetailActivity activity = open(shadowOf(main).getNextStartedActivity());
        List<String> texts = shown(activity);

        TextView title = (TextView) activity.findViewById(R.id.stop_detail_stop_title);
        assertEquals("Central Station", title.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        assertNotNull("direction badge", title.getCompoundDrawables()[2]);
        // Three rows for each direction, route 5 north and route 12 east, give six times in all.
        assertEquals(3, Collections.frequency(texts, "North - 5 Harbour towards Hilltop"));
        assertEquals(3, Collections.frequency(texts, "East - 12 College towards East End"));
        assertEquals(6, times(texts));
        // Opening the stop records it as the newest recent item, found here by its stop tag.
        assertEquals("central", SharedPreferenceHelper.getRecentItems(app).get(0).mSavedItem.stopTag);

        activity.findViewById(R.id.btnMaximize).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(VehiclesMapActivity.class.getName(), map.getComponent().getClassName());
        // The map gets both route tags in row order, plus the same stop row id.
        assertArrayEquals(new String[]{"5", "12"}, map.getStringArrayExtra("routes tag string array for vehicle map activity"));
        assertEquals(3, map.getLongExtra("stopRowId", 0));
    }

    @Test
    public void stopWithoutStopIdAsksEachRouteAtTheStop() throws Exception {
        // Row 12 is Market & 3rd, and its only times come from route 12.
        List<String> texts = shown(open(stop(12)));

        assertTrue(texts.contains("Market & 3rd"));
        // route 30 serves the stop too but has no service
        assertEquals(3, Collections.frequency(texts, "East - 12 College towards East End"));
        assertEquals(3, times(texts));
    }

    @Test
    public void showsNoPredictionErrorAndNotConnectedMessages() throws Exception {
        // Row 21 gets an answer with no predictions.
        assertEquals("No predictions at this time.", message(open(stop(21))));

        // Row 4's stop id is rewritten in the app's database, so the feed rejects it. The screen
        // shows the feed's error text as it is.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("transit.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE stops SET stopId = ? WHERE _id = ?", new Object[]{"9999", 4});
        db.close();
        assertEquals("stopId=9999 is not valid for agency a=lkt.", message(open(stop(4))));

        // With no active network, the screen reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("You are not connected to the internet.", message(open(stop(3))));
    }

    @Test
    public void menuSwipeAndAlarmReloadThePredictions() throws Exception {
        StopDetailActivity activity = open(stop(3));
        final ListView list = (ListView) activity.findViewById(R.id.listViewPredictions);
        shown(activity);

        // Item 1 is compared by identity, so any reload that builds new item objects passes, even
        // with equal values.
        Object before = list.getAdapter().getItem(1);
        shadowOf(activity).clickMenuItem(R.id.menu_item_refresh);
        TestSupport.waitFor(() -> list.getAdapter().getItem(1) != before);

        Object beforeSwipe = list.getAdapter().getItem(1);
        ViewGroup swipe = (ViewGroup) activity.findViewById(R.id.swipe_container);
        // Drags down 400 pixels in 20-pixel steps, from y 10 to y 410, to start the swipe refresh.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 10 + y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
        shadowOf(getMainLooper()).idle();
        // Robolectric runs the spinner's animation but not View.onAnimationEnd, through which the
        // layout tells its listener; call it as the platform would.
        View spinner = swipe.getChildAt(0) == list ? swipe.getChildAt(1) : swipe.getChildAt(0);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        TestSupport.waitFor(() -> list.getAdapter().getItem(1) != beforeSwipe);

        Object beforeAlarm = list.getAdapter().getItem(1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // triggerAtTime is in elapsed-realtime ms. The alarm must be due within the next 15000 ms
        // and not already past.
        long in = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue("alarm in " + in, in > 0 && in <= 15000);
        alarm.operation.send();
        TestSupport.waitFor(() -> list.getAdapter().getItem(1) != beforeAlarm);
    }

    @Test
    public void starAddsAndRemovesTheStopAndShowsItsStateWhenReopened() throws Exception {
        SavedItem route = new SavedItem();
        // A route favorite at Central Station is saved first, so the star must tell a route item
        // from a stop item.
        route.setAsRouteItem("5", "5_north", "central", "5 at Central", -1);
        SharedPreferenceHelper.putFavorites(app, route);

        CheckBox star = (CheckBox) open(stop(3)).findViewById(R.id.checkbox_star_stop_detail);
        assertFalse("a route favorite at the stop is not the stop", star.isChecked());
        // Checking the star adds a stop item after the route, as its toString form shows.
        star.performClick();
        assertEquals("[" + route + ", stop:null/null/central \"Central Station\" color=0]",
                SharedPreferenceHelper.getSavedItems(app).toString());

        // Reopening reads the saved state: the star is checked, and unchecking removes only the
        // stop item.
        star = (CheckBox) open(stop(3)).findViewById(R.id.checkbox_star_stop_detail);
        assertTrue(star.isChecked());
        star.performClick();
        assertEquals("[" + route + "]", SharedPreferenceHelper.getSavedItems(app).toString());
        assertFalse(((CheckBox) open(stop(3)).findViewById(R.id.checkbox_star_stop_detail)).isChecked());
    }

    @Test
    public void deepLinkGoesUpToMainAndMissingRowIdOpensMain() throws Exception {
        // A deep link with agency and stop query parameters makes MainActivity start the stop
        // screen for stop tag central.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://lkt.transit.example.com/stop?agency=lkt&stop=central"))).setup().get();
        StopDetailActivity activity = open(shadowOf(main).getNextStartedActivity());
        shown(activity);

        // The home button is the toolbar's up arrow.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // Up must start MainActivity as a new, cleared task, so both flags are masked out and
        // checked together.
        int newStack = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newStack, up.getFlags() & newStack);
        // back goes up through NavUtils (which Robolectric does not carry out) rather than closing
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Without stopRowId, create() alone is enough: the screen starts MainActivity and finishes
        // itself.
        StopDetailActivity missing = Robolectric.buildActivity(StopDetailActivity.class,
                new Intent(app, StopDetailActivity.class)).create().get();
        assertEquals(MainActivity.class.getName(), shadowOf(missing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(missing.isFinishing());
    }
}
