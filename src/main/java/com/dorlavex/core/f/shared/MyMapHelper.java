/*
 * Draws a route's stored paths as faint polylines on a Google map. The path ids and their points
 * are read on a new thread, and each finished PolylineOptions is handed back through a shared
 * Handler so that addPolyline runs on the Handler's thread.
 */
package com.dorlavex.core.f.shared;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.utils.Helper;

import java.util.List;

public class MyMapHelper {

    /**
     * Bound to the looper of the thread that first loads this class, so that has to be the main
     * thread for the map calls to be valid.
     */
    private static Handler mHandler = new Handler();

    /**
     * Draw the route paths on this map.
     * @param context
     *      Context.
     * @param route
     *      Route
     * @param map
     *      Map.
     */
    public static void addRoutePathsToMap(final Context context, final Route route, final GoogleMap map) {
        Runnable runnable =  new Runnable() {
            public void run() {
                long[] pathIds = Helper.getPathIdsForRoute(context, route.tag);
                for (final long pathId : pathIds) {
                    List<LatLng> latLngsList = Helper.getLatLngPointsForPath(context, pathId);

                    final PolylineOptions options = new PolylineOptions()
                            .addAll(latLngsList)
                            .color(Color.parseColor("#11" + route.color));
                    mHandler.post(new Runnable() {
                        @Override public void run() {
                            map.addPolyline(options);
                        }
                    });
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }


}
