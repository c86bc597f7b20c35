/*
 * Robolectric tests of app indexing and deep links for the route and stop detail screens. Each
 * screen registers an App Indexing action for its app URI once set up and ends it on stop, and the
 * share text carries the matching web link. Opening that web link as a browsable VIEW intent
 * resolves to MainActivity, which starts the right detail activity with deep-link extras.
 * webLinkOf turns an android-app URI into its web form, openLink plays a browser opening it and
 * returns what MainActivity starts, and startedActionsFor counts the started actions for one URI.
 */
package com.dorlavex.core.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dorlavex.core.MainActivity;
import com.dorlavex.core.R;
import com.dorlavex.core.TestSupport;
import com.dorlavex.core.f.stops.StopDetailActivity;
import com.dorlavex.core.utils.IntentHelper;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The detail screens index themselves under their app URI while shown (the record is process-wide,
 * so counts are taken against the one before); its link opens them again through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private Activity main;

    @Before
    public void startApp() throws Exception {
        TestSupport.startNextBusStandIn();
        // MainActivity supplies the context for the URI helper and the activity that IntentHelper
        // starts from.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void routeDetailIndexesAndSharesTheLinkThatOpensIt() throws Exception {
        String link = "http://lkt.transit.example.com/route?agency=lkt&route=5&direction=5_north&stop=central";
        Uri appUri = AppIndexUriHelper.getAppUriForRouteDetail("lkt", "5", "5_north", "central", main);
        // Ties the tag-built app URI to the exact web link that is shared and then opened below.
        assertEquals(link, webLinkOf(appUri));
        // Baseline taken before the screen starts, because started actions persist across tests.
        int before = startedActionsFor(appUri);
        // Route, direction and stop row ids 1, 1, 3 are the rows for the tags 5, 5_north and
        // central; the extras asserted at the end confirm this mapping.
        IntentHelper.startRouteDetailActivity(main, 1, 1, 3);
        ActivityController<RouteDetailActivity> detail =
                Robolectric.buildActivity(RouteDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // setup() runs the activity through resume, so its action has already been started here.
        assertEquals(before + 1, startedActionsFor(appUri));

        assertTrue(shadowOf(detail.get()).clickMenuItem(R.id.menu_item_share));
        // Sharing goes through a chooser, whose EXTRA_INTENT holds the send intent carrying the
        // text.
        Intent share = shadowOf(detail.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("LKT Central Station going north " + link, share.getStringExtra(Intent.EXTRA_TEXT));
        // pause and stop must end the action, which brings the count back to the baseline.
        detail.pause().stop();
        assertEquals(before, startedActionsFor(appUri));

        Intent opened = openLink(link);
        assertEquals(RouteDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Comparing the whole Bundle string pins down all four extras and rules out any others.
        assertEquals("Bundle[{directionId=1, routeId=1, stopRowId=3, is this action a deeplink=true}]",
                opened.getExtras().toString());
    }

    @Test
    public void stopLinkOpensStopDetailWhichIndexesItWhileShown() throws Exception {
        Uri appUri = AppIndexUriHelper.getAppUriForStopDetail("lkt", "market3", main);
        Intent opened = openLink(webLinkOf(appUri));
        assertEquals(StopDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The flag is set by the link path, so StopDetailActivity can tell a deep link from an
        // in-app start.
        assertTrue(opened.getBooleanExtra("is this action a deeplink", false));

        int before = startedActionsFor(appUri);
        ActivityController<StopDetailActivity> detail = Robolectric.buildActivity(StopDetailActivity.class, opened).setup();
        assertTrue(TestSupport.screenTexts(detail.get()).contains("Market & 3rd"));
        assertEquals(before + 1, startedActionsFor(appUri));
        detail.pause().stop();
        assertEquals(before, startedActionsFor(appUri));
    }

    @Test
    public void linkToAnUnknownStopLeadsBackToTheMainScreen() throws Exception {
        Intent opened = openLink("http://lkt.transit.example.com/stop?agency=lkt&stop=nosuch");
        // A stop tag with no row gives row id 0 rather than the -1 default, so the extra is
        // present but points at no stop.
        assertEquals(0, opened.getLongExtra("stopRowId", -1));
        // Only create() is run, because the activity finishes inside onCreate and starts
        // MainActivity instead of showing.
        StopDetailActivity detail = Robolectric.buildActivity(StopDetailActivity.class, opened).create().get();
        assertTrue(detail.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** A browser's VIEW intent for the link, which the manifest hands to MainActivity. */
    private Intent openLink(String link) {
        // The BROWSABLE category matches what a browser sends, so resolution only succeeds if the
        // manifest's filter accepts browser links.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> handlers = main.getPackageManager().queryIntentActivities(view, 0);
        // The first resolved handler must be MainActivity, since the link is meant to land there
        // before being forwarded.
        assertEquals(MainActivity.class.getName(), handlers.get(0).activityInfo.name);
        Activity linked = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        // MainActivity's setup reads the VIEW data and starts the detail screen; that started
        // intent is what the tests inspect.
        return shadowOf(linked).getNextStartedActivity();
    }

    /** android-app://{package}/{scheme}/{host}/{path}?{query} stands for {scheme}://{host}/{path}?{query}. */
    private static String webLinkOf(Uri appUri) {
        // Checks that the URI names the app's package before the rest is taken apart.
        assertEquals("android-app://com.dorlavex.core", appUri.getScheme() + "://" + appUri.getHost());
        String scheme = appUri.getPathSegments().get(0);
        return scheme + "://" + appUri.getEncodedPath().substring(scheme.length() + 2) + "?" + appUri.getEncodedQuery();
    }

    private static int startedActionsFor(Uri appUri) {
        int count = 0;
        // Every started action whose app URI matches is counted, so two shown screens for one URI
        // would give 2.
        for (Action action : AppIndex.AppIndexApi.getStartedActions()) {
            if (appUri.equals(action.getAppUri())) {
                count++;
            }
        }
        return count;
    }
}
