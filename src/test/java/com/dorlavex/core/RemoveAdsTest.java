/*
 * Robolectric tests that the "Remove ads" side-menu entry runs a purchase through OpenIabHelper,
 * whose owned SKUs each test sets, and that the result shows both in a toast and in whether
 * "Advertisement" is on screen. startApp resets billing and ownership before it builds
 * MainActivity. unpaidAgain clears ownership after every test, so a purchase never carries into
 * the next test in the same JVM. pickRemoveAds is the step both tests share: it clicks the entry
 * and drains the main looper, so the purchase result and its toast arrive before the asserts.
 */
package com.dorlavex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dorlavex.core.f.stops.StopDetailActivity;
import com.dorlavex.core.openiab.InAppConfig;
import com.dorlavex.core.openiab.PurchaseManager;
import com.dorlavex.core.utils.IntentHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The ad slot shows unless the remove-ads item is owned; 'Remove ads' in the side menu buys it
 * through the billing stand-in, which answers unpaid unless the test gives it the purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        TestSupport.startNextBusStandIn();
        // Called with no SKUs, so nothing is owned when MainActivity is built below and the
        // startup screen shows the ad slot.
        OpenIabHelper.setOwnedSkusForTesting();
        PurchaseManager.instance = null; // billing set up anew, as in a new process
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Drains work posted during startup so the ad view has been laid out before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Precondition: the slot shows before any purchase, otherwise the hide assertion in the
        // owned test would prove nothing.
        assertTrue(TestSupport.screenTexts(main).contains("Advertisement"));
    }

    @After
    public void unpaidAgain() {
        OpenIabHelper.setOwnedSkusForTesting();
    }

    @Test
    public void unpaidPurchaseFailsAndTheAdSlotStays() {
        pickRemoveAds();
        assertEquals("The purchase did not go through.", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.screenTexts(main).contains("Advertisement"));
        // a store's purchase screen answers through onActivityResult, handed on to the billing helper
        main.onActivityResult(PurchaseManager.BUY_REQUEST_CODE, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void ownedPurchaseHidesTheAdSlotHereAndOnOtherScreens() {
        // Must come before the click, because the purchase result is read from the owned SKUs at
        // the moment the purchase runs.
        OpenIabHelper.setOwnedSkusForTesting(InAppConfig.SKU_PREMIUM_REMOVEAD);
        pickRemoveAds();
        assertEquals("Ads removed. Thank you!", ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.screenTexts(main).contains("Advertisement"));

        // Stop row 3 is opened through the app's own intent and built from the started intent, to
        // check that the bought state also reaches a second activity.
        IntentHelper.startStopDetailActivity(main, 3);
        Activity stop = Robolectric.buildActivity(StopDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // "Central Station" on screen shows the stop has loaded, so the GONE check below is made
        // on a finished screen.
        assertTrue(TestSupport.screenTexts(stop).contains("Central Station"));
        assertEquals(View.GONE, stop.findViewById(R.id.llAdViewContainer).getVisibility());
    }

    private void pickRemoveAds() {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Position 4 is the fifth entry; checking its text makes a reordered menu fail here rather
        // than click the wrong item.
        assertEquals("Remove ads", drawer.getItemAtPosition(4).toString());
        shadowOf(drawer).performItemClick(4);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
