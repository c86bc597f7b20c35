package com.dorlavex.core;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app's launcher activity under Robolectric (the host), with the
 * NextBus stand-in serving the feed, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startNextBusStandIn();
        final Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        final ListView routes = (ListView) main.findViewById(android.R.id.list);
        TestSupport.waitFor(() -> routes.getCount() > 0);
        System.out.println("---- " + main.getClass().getSimpleName() + " shows ----");
        for (String text : TestSupport.screenTexts(main)) {
            System.out.println(text);
        }
    }
}
