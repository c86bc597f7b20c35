/*
 * Queries the app's content provider through a ContentResolver with each URI that ContentUriHelper
 * builds. For each URI it checks the MIME type getType reports and the tag column of the rows
 * returned. Single rows report the item type and collections report the dir type. Larger tables
 * are checked with count(*) instead of tag lists. A caller's selection narrows the row a URI
 * picks, and an unknown path throws IllegalArgumentException from both getType and query.
 */
package com.dorlavex.core.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorlavex.core.utils.ContentUriHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every URI that ContentUriHelper builds, through the manifest's provider: its type and its rows. */
@RunWith(RobolectricTestRunner.class)
public class ContentUriProviderTest {
    /**
     * Each expected type is one of these two prefixes followed by the table name.
     */
    private static final String DIR = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.";
    private static final String ITEM = "vnd.android.cursor.item/vnd.thuptencho.transitbus.";
    private final Context cx = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = cx.getContentResolver();

    @Test
    public void everyHelperUriGivesItsTypeAndRows() {
        check(ContentUriHelper.getRouteUri(cx), DIR + "routes", "[5, 12, 30]");
        // Appending row id 2 picks route 12, so row ids are not the same as route tags.
        check(ContentUris.withAppendedId(ContentUriHelper.getRouteUri(cx), 2), ITEM + "routes", "[12]");
        check(ContentUriHelper.getRoutesAtStop(12, cx), DIR + "routes", "[12, 30]");
        check(ContentUriHelper.getDirectionsUri(cx), DIR + "directions",
                "[5_north, 5_south, 12_east, 12_west, 12_west_short, 30_in, 30_out]");
        // The two getDirectionUri overloads differ by argument order: with the context first, id 5
        // gives one direction; with the id first, row 2 gives every direction of route 12.
        check(ContentUriHelper.getDirectionUri(cx, 5), ITEM + "directions", "[12_west_short]");
        check(ContentUriHelper.getDirectionUri(2, cx), DIR + "directions", "[12_east, 12_west, 12_west_short]");
        // Stop row 3, central, is served by directions 5_north and 12_east only.
        check(ContentUriHelper.getDirectionUriAtStop(3, cx), DIR + "directions", "[5_north, 12_east]");
        check(ContentUris.withAppendedId(ContentUriHelper.getStopUri(cx), 12), ITEM + "stops", "[market3]");
        check(ContentUriHelper.getStopUri(1, cx), DIR + "stops", "[pier, ferry, central, library, hilltop]");
        // Route row 2 with direction row 3 gives 12_east's stops in route order.
        check(ContentUriHelper.getStopsAtDirectionAtRoute(2, 3, cx), DIR + "stops",
                "[westgate, market3, central, college, museum, eastend]");
        // With count(*) as the projection, the cursor holds one row with one column.
        assertEquals(30, count(ContentUriHelper.getStopUri(cx), DIR + "stops"));
        assertEquals(11, count(ContentUriHelper.getStopsAtRoute(3, cx), DIR + "stops"));
        assertEquals(6, count(ContentUriHelper.getPathUri(cx), DIR + "paths"));
        assertEquals(32, count(ContentUriHelper.getPointUri(cx), DIR + "points"));

        assertEquals(DIR + "saved_items", resolver.getType(ContentUriHelper.getSavedItemsUri(cx)));
        // Saved items report a type, but a query on this URI returns null instead of a cursor.
        assertNull(resolver.query(ContentUriHelper.getSavedItemsUri(cx), null, null, null, null));
        // The search suggestion path reports the item type with the table name search.
        assertEquals(ITEM + "search", resolver.getType(Uri.withAppendedPath(
                Uri.parse("content://" + ContentUriHelper.getProviderAuthority(cx)), SearchManager.SUGGEST_URI_PATH_QUERY)));
    }

    @Test
    public void selectionsJoinThePathIdAndUnknownPathsAreRefused() {
        Uri route12 = ContentUris.withAppendedId(ContentUriHelper.getRouteUri(cx), 2);
        // The selection is combined with the row chosen by id, so asking row 2 for title 5-Harbour
        // returns nothing rather than route 5.
        assertEquals("[12]", tags(route12, "title=?", "12-College"));
        assertEquals("[]", tags(route12, "title=?", "5-Harbour"));
        // The table-qualified column stops.tag is accepted in a selection on the stops-of-route
        // URI.
        assertEquals("[central]", tags(ContentUriHelper.getStopUri(1, cx), "stops.tag=?", "central"));

        Uri unknown = Uri.withAppendedPath(ContentUriHelper.getRouteUri(cx), "none");
        // An unknown final segment is refused by getType and by query alike.
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
    }

    /**
     * The URI string is the assertion message, so a failure names the URI.
     */
    private void check(Uri uri, String type, String tags) {
        assertEquals(uri.toString(), type, resolver.getType(uri));
        assertEquals(uri.toString(), tags, tags(uri, null));
    }

    private int count(Uri uri, String type) {
        assertEquals(uri.toString(), type, resolver.getType(uri));
        Cursor c = resolver.query(uri, new String[]{"count(*)"}, null, null, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    private String tags(Uri uri, String selection, String... args) {
        // Selection arguments are passed only when there is a selection; otherwise null is passed
        // even though args is then an empty array.
        Cursor c = resolver.query(uri, new String[]{"tag"}, selection, selection == null ? null : args, null);
        List<String> tags = new ArrayList<>();
        while (c.moveToNext()) {
            tags.add(c.getString(c.getColumnIndex("tag")));
        }
        c.close();
        return tags.toString();
    }
}
