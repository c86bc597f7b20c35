/*
 * Builds a text summary of the next four arrivals at stopId 1001 and checks its format, the routes
 * it names and its order. It then checks what an invalid stop id produces.
 */
package com.dorlavex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorlavex.core.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Helper.getPredictionsAsString against the NextBus stand-in: Central Station (stopId 1001) is
 * served by routes 5 and 12.
 */
@RunWith(RobolectricTestRunner.class)
public class PredictionsSummaryTest {

    @Test
    public void summaryListsTheSoonestArrivalsByRoute() throws Exception {
        TestSupport.startNextBusStandIn();
        Context context = RuntimeEnvironment.getApplication();
        String summary = Helper.getPredictionsAsString(context, "1001", 4).toString();
        // Each entry is route:minutes, with due for zero, as in 5:due or 12:4min, and there must
        // be exactly four entries separated by a comma and a space.
        String entry = "(5|12):(due|\\d+min)";
        assertTrue(summary, summary.matches(entry + "(, " + entry + "){3}"));
        assertTrue(summary, summary.contains("5:") && summary.contains("12:"));
        int last = -1;
        for (String part : summary.split(", ")) {
            String minutes = part.substring(part.indexOf(':') + 1).replace("min", "");
            // due counts as 0, so the order check treats it as the soonest.
            int m = "due".equals(minutes) ? 0 : Integer.parseInt(minutes);
            // Minutes must not decrease across entries, whichever route each entry belongs to.
            assertTrue(summary, m >= last);
            last = m;
        }

        // For an unknown stop id the summary is the error text itself rather than an exception.
        assertEquals("stopId=999 is not valid for agency a=lkt.",
                Helper.getPredictionsAsString(context, "999", 4).toString());
    }
}
