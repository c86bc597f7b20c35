/*
 * Exercises Helper calls that stand on their own: stop lookup inside map bounds, both on the
 * calling thread and through a listener for both bounds types; direction naming and its drawable;
 * table checks on the database; the Play services check with its dialog; a full-size FrameLayout;
 * and colour lookup. Stop searches use bounds drawn around known stops and one area with no stops.
 * The database check queries the provider once before opening transit.db read-only.
 */
package com.dorlavex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.OnStopsLoadListener;
import com.dorlavex.core.models.Stop;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Helper's calls that no screen uses yet, on the agency database and inputs made here. */
@RunWith(RobolectricTestRunner.class)
public class HelperPublicCallsTest {
    private final Context cx = RuntimeEnvironment.getApplication();

    @Test
    public void stopsInAreaOnTheCallingThreadAndInTheBackgroundForBothMaps() throws Exception {
        // around Central Station: its stop and the southbound one beside it
        LatLngBounds central = new LatLngBounds(new LatLng(47.601, -122.331), new LatLng(47.603, -122.329));
        // Stops come back in the order checked, central before cent_s.
        List<Stop> stops = Helper.getStopsInArea(cx, central);
        assertEquals("[central, cent_s]", tags(stops));
        Stop stop = stops.get(0);
        // Title, routes as a comma list, stopId and direction name are joined so that all four are
        // checked at once.
        assertEquals("Central Station 5,12 1001 north",
                stop.title + " " + stop.routesCsv + " " + stop.stopId + " " + stop.directionName);
        // An area with no stops gives an empty list.
        assertEquals("[]", tags(Helper.getStopsInArea(cx, new LatLngBounds(new LatLng(47.0, -123.0), new LatLng(47.1, -122.9)))));

        // Capacity 2 holds both background answers, and poll returns null after 10 seconds if the
        // listener never runs, which fails inside tags.
        BlockingQueue<List<Stop>> found = new ArrayBlockingQueue<>(2);
        // found::add hands each loaded list to the queue from whichever thread calls the listener.
        OnStopsLoadListener listener = found::add;
        Helper.getStopsInAreaInBackgroundThread(cx, central, listener);
        assertEquals("[central, cent_s]", tags(found.poll(10, TimeUnit.SECONDS)));
        // The same call accepts the mapsv2 LatLngBounds type, and these bounds around the airport
        // stops give airport and air_o.
        Helper.getStopsInAreaInBackgroundThread(cx, new com.amazon.geo.mapsv2.model.LatLngBounds(
                new com.amazon.geo.mapsv2.model.LatLng(47.549, -122.301),
                new com.amazon.geo.mapsv2.model.LatLng(47.5502, -122.2999)), listener);
        assertEquals("[airport, air_o]", tags(found.poll(10, TimeUnit.SECONDS)));
    }

    @Test
    public void directionNamesAndTheirImages() {
        // Each case holds a direction name, a title and the expected name followed by a drawable
        // id. Inbound to North Station gives inbound rather than north, Northern Heights gives
        // none, and names without an image give 0.
        String[][] cases = {
                {"North", "North - 5 Harbour towards Hilltop", "north " + R.drawable.ic_north},
                {"Outbound", "Outbound to Airport", "outbound " + R.drawable.ic_outbound},
                {"", "Inbound to North Station", "inbound " + R.drawable.ic_inbound},
                {"Loop", "Counterclockwise loop", "counterclockwise 0"},
                {"Loop", "Clockwise loop", "clockwise 0"},
                {"", "Northern Heights", "none 0"},
        };
        for (String[] c : cases) {
            String name = Helper.getDirectionNameForDirection(c[0], c[1]);
            // The title is the assertion message, so the failing case is named.
            assertEquals(c[1], c[2], name + " " + Helper.getImageResourceForDirectionName(name));
        }
    }

    @Test
    public void tablesPlayServicesContainerAndColor() {
        // Querying the provider once makes transit.db available before it is opened directly
        // read-only.
        cx.getContentResolver().query(ContentUriHelper.getRouteUri(cx), null, null, null, null).close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(cx.getDatabasePath("transit.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertTrue(Helper.isTableExists(db, "Suggestions") && Helper.isTableExists(db, "stops"));
        // A missing table and a null name both give false.
        assertFalse(Helper.isTableExists(db, "nosuch") || Helper.isTableExists(db, null));
        db.close();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no Play services package installed the check fails and shows a dialog. After
        // com.google.android.gms is installed it passes, and no new dialog appears because the
        // latest dialog is still the one dismissed earlier.
        assertFalse(Helper.servicesConnected(activity));
        Dialog missing = ShadowDialog.getLatestDialog();
        assertTrue(missing.isShowing());
        missing.dismiss();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(cx.getPackageManager()).installPackage(playServices);
        assertTrue(Helper.servicesConnected(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        FrameLayout container = Helper.buildFrameLayoutContainer(activity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().height);
        // The colour comes back as a packed ARGB int, here the opaque value 0xFF1565C0 for
        // R.color.primary.
        assertEquals(0xFF1565C0, Helper.getColorResource(cx, R.color.primary));
    }

    private static String tags(List<Stop> stops) {
        List<String> tags = new ArrayList<>();
        for (Stop stop : stops) {
            tags.add(stop.tag);
        }
        return tags.toString();
    }
}
