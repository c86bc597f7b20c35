package com.dorlavex.core.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.dorlavex.core.utils.ContentUriHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The provider serves the agency database copied from the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class TheContentProviderTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mContext.getContentResolver();

    @Test
    public void servesRoutesDirectionsAndTheStopsOfADirection() {
        assertEquals("[5-Harbour, 12-College, 30-Airport Express]",
                column(mResolver.query(ContentUriHelper.getRouteUri(mContext), new String[]{"title"}, null, null,
                        "_id ASC")));
        assertEquals("[12_east, 12_west, 12_west_short]",
                column(mResolver.query(ContentUriHelper.getDirectionUri(2, mContext), new String[]{"tag"}, null,
                        null, null)));
        // route 12 (_id 2), direction 12_west (_id 4): three _id columns come back, the stop's first
        Cursor stops = mResolver.query(ContentUriHelper.getStopsAtDirectionAtRoute(2, 4, mContext), null, null,
                null, null);
        List<String> titles = new ArrayList<>();
        while (stops.moveToNext()) {
            titles.add(stops.getLong(0) + " " + stops.getString(stops.getColumnIndex("title")));
        }
        stops.close();
        assertEquals("[16 East End West, 17 Museum Park West, 18 College Avenue West, 19 Market & 3rd West,"
                + " 20 Westgate West]", titles.toString());
    }

    @Test
    public void stopsOfADirectionTakeTheFilterArgument() {
        assertEquals("[Museum Park West]", column(mResolver.query(ContentUriHelper.getStopUri(4, mContext),
                new String[]{"Stops.title"}, "Stops.title LIKE ?", new String[]{"%Museum%"}, null)));
    }

    private static String column(Cursor c) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        return values.toString();
    }
}
