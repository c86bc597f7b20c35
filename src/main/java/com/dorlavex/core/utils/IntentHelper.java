/*
 * Builds and starts the intents that move between the app's screens, each carrying the extras its
 * target reads, such as routeId, directionId, stopRowId and a from_class tag naming the caller.
 * Each method logs through L before it starts anything. Going up uses the parent declared for the
 * activity, while the main screen is reached by clearing the back stack above it.
 */
package com.dorlavex.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NavUtils;

import com.dorlavex.core.MainActivity;
import com.dorlavex.core.deeplink.RouteDetailActivity;
import com.dorlavex.core.f.shared.RoutePathMapActivity;
import com.dorlavex.core.f.shared.VehiclesMapActivity;
import com.dorlavex.core.f.stops.StopDetailActivity;

/**
 * Starts the app's screens with the extras each one reads.
 */
public class IntentHelper {

    public static void openParentActivity(Activity activity, String fromTag) {
        L.log(fromTag);
        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        // from_class tells the parent screen which screen sent the user up.
        upIntent.putExtra("from_class", fromTag);
        NavUtils.navigateUpTo(activity, upIntent);
    }

    /**
     * Opens the main screen in place of the given one, which is finished.
     */
    public static void startMainActivity(Activity activity) {
        L.log();
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP finishes any screens stacked above an existing MainActivity, so the user lands
        // on that instance rather than on a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Opens the app's store page; the rate offer is not shown again afterwards.
     */
    public static void startRateTheApp(Activity activity) {
        L.log();
        // The flag is written before either launch, so it stays set whichever branch runs.
        SharedPreferenceHelper.setHasRatedApp(activity, true);
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        // The market scheme needs a store app to handle it; without one, ActivityNotFoundException
        // sends the user to the store's web page for the same package.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    public static void startRoutePathMapActivity(Context context, long routeId, String fromTag) {
        L.log(routeId);
        Intent intent = new Intent(context, RoutePathMapActivity.class);
        intent.putExtra("routeId", routeId);
        intent.putExtra("from_class", fromTag);
        context.startActivity(intent);
    }

    public static void startStopDetailActivity(Context context, long stopRowId) {
        L.log(stopRowId);
        Intent intent = new Intent(context, StopDetailActivity.class);
        intent.putExtra("stopRowId", stopRowId);
        context.startActivity(intent);
    }

    /**
     * MainActivityTest expects 2, 4 and 17 here after it picks the West direction of 12-College
     * and then its Museum Park stop.
     */
    public static void startRouteDetailActivity(Context context, long routeId, long directionId, long stopRowId) {
        L.log();
        Intent intent = new Intent(context, RouteDetailActivity.class);
        intent.putExtra("routeId", routeId);
        intent.putExtra("directionId", directionId);
        intent.putExtra("stopRowId", stopRowId);
        context.startActivity(intent);
    }

    public static void startVehiclesMapActivity(Context context, String[] routeTags, long stopRowId, String fromTag) {
        L.log();
        Intent intent = new Intent(context, VehiclesMapActivity.class);
        // This literal string is the key the receiving screen must ask for, so changing it means
        // changing the reader too.
        intent.putExtra("routes tag string array for vehicle map activity", routeTags);
        intent.putExtra("stopRowId", stopRowId);
        intent.putExtra("from_class", fromTag);
        context.startActivity(intent);
    }
}
