/*
 * Static helpers that read transit data (routes, stops, directions and path points) through the
 * app's ContentResolver and turn cursor rows into model objects, plus a few UI and text-formatting
 * utilities. Each query method opens a cursor, walks it from the first row until it is past the
 * last, copies columns into new model objects and closes the cursor before returning.
 * Single-object lookups by id or tag return a new model whose fields keep their defaults when no
 * row matches, never null. The background variants run the same queries on a new plain Thread and
 * hand the list to OnStopsLoadListener.onFinish on that thread. getDirectionNameForDirection
 * reduces free-text direction names to a fixed keyword set, and getImageResourceForDirectionName
 * maps some of those keywords to drawables.
 */
package com.dorlavex.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.widget.FrameLayout;

import com.amazon.geo.mapsv2.model.LatLngBounds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.OnStopsLoadListener;
import com.dorlavex.core.f.shared.asynctasks.PredictionsResult;
import com.dorlavex.core.models.Direction;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.Stop;
import com.dorlavex.core.nextbus.webservice.PredictionsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Holds no fields or state; every method is static and receives the Context, database or values it
 * needs as arguments.
 */
public class Helper {
    /**
     * Asks SQLite's own catalog table for a row whose tbl_name equals the argument, which is bound
     * as a parameter; any row found means the table exists. A null name becomes the four-character
     * string "null" through String.valueOf, so it only matches a table with that name.
     */
    public static boolean isTableExists(SQLiteDatabase db, String tableName) {
        L.log();
        Cursor cursor = db.rawQuery(
                "select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                new String[]{String.valueOf(tableName)});
        if (cursor != null) {
            // The cursor is closed on both the found path and the not-found path, so no cursor
            // stays open whichever way the method returns.
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }


    /**
     * Returns the _id of each path row whose route__tag equals routeTag, in the order the provider
     * yields them; no matching rows gives an empty array, not null.
     */
    public static long[] getPathIdsForRoute(Context context, String routeTag) {
        L.log();
        Cursor c = context.getContentResolver().query(ContentUriHelper.getPathUri(context),
                new String[]{"_id"},
                "route__tag=?", new String[]{routeTag}, null);
        // The array is sized from the cursor's row count up front, so index i advances in step
        // with the cursor and exactly fills it.
        long[] pathsIds = new long[c.getCount()];
        if (c.getCount() > 0) {
            int i = 0;
            c.moveToFirst();
            while (!c.isAfterLast()) {
                pathsIds[i] = c.getLong(0);
                i++;
                c.moveToNext();
            }
        }
        c.close();
        return pathsIds;
    }

    /**
     * Reads the points of one path in the order the provider returns them, since no sort order is
     * passed; an unknown pathId gives an empty list.
     */
    public static List<LatLng> getLatLngPointsForPath(Context context, long pathId) {
        L.log();
        Cursor c = context.getContentResolver().query(ContentUriHelper.getPointUri(context),
                new String[]{"lat", "lon"},
                "path__id=" + pathId
                , null, null);
        List<LatLng> latLngs = new ArrayList<LatLng>();
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Columns are read by position, matching the projection: index 0 is lat and index
                // 1 is lon, which is the latitude-then-longitude order the LatLng constructor
                // takes.
                LatLng latLng = new LatLng(
                        c.getDouble(0),
                        c.getDouble(1)
                );
                latLngs.add(latLng);
                c.moveToNext();
            }
        }
        c.close();
        return latLngs;
    }

    /**
     * Loads every stop linked to the route with row id routeId via the stops-at-route URI. Columns
     * carry the Stops. table prefix and are read back by position 0 to 5 in projection order;
     * routesCsv and directionName are not requested, so they are left unset on the returned stops.
     */
    public static List<Stop> getStopsForRoute(Context context,
                                              long routeId) {
        L.log();
        Uri uriStopsAtRoute = ContentUriHelper.getStopsAtRoute(routeId, context);
        Cursor c = context.getContentResolver().query(uriStopsAtRoute,
                new String[]{"Stops._id",
                        "Stops.tag",
                        "Stops.title",
                        "Stops.lat",
                        "Stops.lon",
                        "Stops.stopId"},
                null, null, null);
        List<Stop> stops = new ArrayList<Stop>();
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Stop stopObject = new Stop();
                stopObject._id = c.getLong(0);
                stopObject.tag = c.getString(1);
                stopObject.title = c.getString(2);
                stopObject.lat = c.getDouble(3);
                stopObject.lon = c.getDouble(4);
                stopObject.stopId = c.getString(5);
                stops.add(stopObject);
                c.moveToNext();
            }
        }
        c.close();
        return stops;
    }


    /**
     * Takes the stop's row id (stop._id), not its tag or stopId, to build the routes-at-stop URI.
     * Each returned Route carries its bounding box (latMin, latMax, lonMin, lonMax), color and
     * title, read by position in projection order.
     */
    public static List<Route> getRoutesForStop(Context context,
                                               Stop stop) {
        L.log();
        Uri uriRoutesAtStop = ContentUriHelper.getRoutesAtStop(stop._id, context);
        Cursor c = context.getContentResolver().query(uriRoutesAtStop,
                new String[]{"_id", "tag", "latMin", "latMax", "lonMin", "lonMax", "color",
                        "title"},
                null, null, null);
        List<Route> routes = new ArrayList<Route>();
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Route r = new Route();
                r._id = c.getLong(0);
                r.tag = c.getString(1);
                r.latMin = c.getDouble(2);
                r.latMax = c.getDouble(3);
                r.lonMin = c.getDouble(4);
                r.lonMax = c.getDouble(5);
                r.color = c.getString(6);
                r.title = c.getString(7);
                routes.add(r);
                c.moveToNext();
            }
        }
        c.close();
        return routes;
    }
    /**
     * Runs the same query and column mapping as getStopsForRoute, but on a new Thread, and returns
     * as soon as that thread starts. onFinish is called on the worker thread, not the caller's, so
     * any view updates inside it must be posted back to the main thread. With a null listener the
     * query still runs and its result is dropped.
     */
    public static void getStopsForRouteInBackgroundThread(final Context context, final long routeId,
                                                          final OnStopsLoadListener listener) {
        L.log();
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                Uri uriStopsAtRoute = ContentUriHelper.getStopsAtRoute(routeId, context);
                Cursor c = context.getContentResolver().query(uriStopsAtRoute,
                        new String[]{"Stops._id",
                                "Stops.tag",
                                "Stops.title",
                                "Stops.lat",
                                "Stops.lon",
                                "Stops.stopId"},
                        null, null, null);
                List<Stop> stops = new ArrayList<Stop>();
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        Stop stopObject = new Stop();
                        stopObject._id = c.getLong(0);
                        stopObject.tag = c.getString(1);
                        stopObject.title = c.getString(2);
                        stopObject.lat = c.getDouble(3);
                        stopObject.lon = c.getDouble(4);
                        stopObject.stopId = c.getString(5);
                        stops.add(stopObject);
                        c.moveToNext();
                    }
                }
                c.close();
                if(listener!=null){
                    listener.onFinish(stops);
                }
            }
        };
        // No handle to the thread is kept or returned, so callers cannot cancel or join the load;
        // the result arrives only through the listener.
        new Thread(runnable).start();
        L.log();
    }

    public static void getStopsInAreaInBackgroundThread(final Context context,
                                                        final LatLngBounds latLngBounds,
                                                        final OnStopsLoadListener listener
                                                        ){
        L.log();

        // The southwest corner supplies the lower latitude and longitude and the northeast corner
        // the upper ones, which is the low-then-high order the private overload passes to SQL
        // BETWEEN.
        final double latitude = latLngBounds.southwest.latitude;
        final double latitude2 = latLngBounds.northeast.latitude;
        final double longitude = latLngBounds.southwest.longitude;
        final double longitude2 = latLngBounds.northeast.longitude;
        getStopsInAreaInBackgroundThread(context, listener, latitude, latitude2, longitude, longitude2);
    }

    public static void getStopsInAreaInBackgroundThread(final Context context,
                                                        final com.google.android.gms.maps.model.LatLngBounds latLngBounds,
                                                        final OnStopsLoadListener listener
    ){
        // Does the same corner unpacking as the overload above, but for the Google Maps
        // LatLngBounds type, so both map libraries feed one shared query.
        L.log();

        final double latitude = latLngBounds.southwest.latitude;
        final double latitude2 = latLngBounds.northeast.latitude;
        final double longitude = latLngBounds.southwest.longitude;
        final double longitude2 = latLngBounds.northeast.longitude;
        getStopsInAreaInBackgroundThread(context, listener, latitude, latitude2, longitude, longitude2);
    }

    /**
     * Shared worker for both bounds overloads: latitude and longitude are the south and west
     * edges, latitude2 and longitude2 the north and east edges. It filters stops to that box on a
     * new thread and reports through the listener on that thread.
     */
    private static void getStopsInAreaInBackgroundThread(final Context context, final OnStopsLoadListener listener,
                                                          final double latitude, final double latitude2, final double longitude,
                                                          final double longitude2) {
        L.log();
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                // BETWEEN includes both ends and expects the lower bound first. With SW (43.6,
                // -79.5) and NE (43.7, -79.3) the clause is (lat BETWEEN 43.6 AND 43.7) AND (lon
                // BETWEEN -79.5 AND -79.3), so a stop exactly on an edge is included.
                String selection="(lat BETWEEN "+latitude+" AND "+latitude2+")"+" AND (lon"
                        +" BETWEEN "+longitude+" AND "+longitude2+")";
                Cursor c=context.getContentResolver().query(ContentUriHelper.getStopUri(context),
                        new String[]{"_id","tag","title","lat","lon","routesCsv","stopId",
                                "directionName"},
                        selection,
                        null,
                        null);
                List<Stop> stops=new ArrayList<Stop>();
                if(c.getCount()>0){
                    c.moveToFirst();
                    while(!c.isAfterLast()){
                        Stop stopObject=new Stop();
                        // Unlike the other mappers here, columns are found by name through
                        // getColumnIndex, so reordering the projection does not break the mapping;
                        // this query also fills routesCsv and directionName.
                        stopObject._id=c.getLong(c.getColumnIndex("_id"));
                        stopObject.tag=c.getString(c.getColumnIndex("tag"));
                        stopObject.title=c.getString(c.getColumnIndex("title"));
                        stopObject.lat=c.getDouble(c.getColumnIndex("lat"));
                        stopObject.lon=c.getDouble(c.getColumnIndex("lon"));
                        stopObject.routesCsv=c.getString(c.getColumnIndex("routesCsv"));
                        stopObject.stopId=c.getString(c.getColumnIndex("stopId"));
                        stopObject.directionName=c.getString(c.getColumnIndex("directionName"));
                        stops.add(stopObject);
                        c.moveToNext();
                    }
                }
                c.close();
                if(listener!=null){
                    listener.onFinish(stops);
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Synchronous version of the area query: it builds the same BETWEEN selection and mapping but
     * runs on the calling thread and returns the list directly. Only the Google Maps bounds type
     * is accepted.
     */
    public static List<Stop> getStopsInArea(final Context context,
                                            final com.google.android.gms.maps.model.LatLngBounds latLngBounds
    ){
        final double latitude = latLngBounds.southwest.latitude;
        final double latitude2 = latLngBounds.northeast.latitude;
        final double longitude = latLngBounds.southwest.longitude;
        final double longitude2 = latLngBounds.northeast.longitude;
        String selection="(lat BETWEEN "+latitude+" AND "+latitude2+")"+" AND (lon"
                +" BETWEEN "+longitude+" AND "+longitude2+")";
        Cursor c=context.getContentResolver().query(ContentUriHelper.getStopUri(context),
                new String[]{"_id","tag","title","lat","lon","routesCsv","stopId",
                        "directionName"},
                selection,
                null,
                null);
        List<Stop> stops=new ArrayList<Stop>();
        if(c.getCount()>0){
            c.moveToFirst();
            while(!c.isAfterLast()){
                Stop stopObject=new Stop();
                stopObject._id=c.getLong(c.getColumnIndex("_id"));
                stopObject.tag=c.getString(c.getColumnIndex("tag"));
                stopObject.title=c.getString(c.getColumnIndex("title"));
                stopObject.lat=c.getDouble(c.getColumnIndex("lat"));
                stopObject.lon=c.getDouble(c.getColumnIndex("lon"));
                stopObject.routesCsv=c.getString(c.getColumnIndex("routesCsv"));
                stopObject.stopId=c.getString(c.getColumnIndex("stopId"));
                stopObject.directionName=c.getString(c.getColumnIndex("directionName"));
                stops.add(stopObject);
                c.moveToNext();
            }
        }
        c.close();
        L.log(stops.size());
        return stops;
    }

    public static Route getRouteObject(Context context, long routeId) {
        L.log();
        Uri routesUri = ContentUriHelper.getRouteUri(context);
        // ContentUris.withAppendedId adds routeId as the last path segment, so the provider is
        // asked for that single route row.
        Uri routeUri = ContentUris.withAppendedId(routesUri, routeId);
        Cursor c = context.getContentResolver().query(routeUri,
                new String[]{"tag", "latMin",
                        "latMax", "lonMin", "lonMax",
                        "color", "title"},
                null, null, null);
        Route routeObject = new Route();
        if (c.getCount() > 0) {
            c.moveToFirst();
            // _id is copied from the argument rather than read from the cursor, and only when a
            // row exists; with no row every field of the returned Route keeps its default.
            routeObject._id = routeId;
            routeObject.tag = c.getString(0);
            routeObject.latMin = c.getDouble(1);
            routeObject.latMax = c.getDouble(2);
            routeObject.lonMin = c.getDouble(3);
            routeObject.lonMax = c.getDouble(4);
            routeObject.color = c.getString(5);
            routeObject.title = c.getString(6);
        }
        c.close();
        L.log(routeObject.toJson());
        return routeObject;
    }

    /**
     * Looks a route up by its tag, bound as a query parameter. If several rows share the tag, only
     * the first row the provider returns is used, and tag is set from the argument.
     */
    public static Route getRouteObjectForTag(Context context, String routeTag) {
        L.log();
        Uri routesUri = ContentUriHelper.getRouteUri(context);
        String[] projection = new String[]{"_id", "latMin",
                "latMax", "lonMin", "lonMax",
                "color", "title"};
        Cursor c = context.getContentResolver().query(
                routesUri, projection,
                "tag=?", new String[]{routeTag}, null);
        Route routeObject = new Route();
        if (c.getCount() > 0) {
            c.moveToFirst();
            routeObject.tag = routeTag;
            routeObject._id = c.getLong(0);
            routeObject.latMin = c.getDouble(1);
            routeObject.latMax = c.getDouble(2);
            routeObject.lonMin = c.getDouble(3);
            routeObject.lonMax = c.getDouble(4);
            routeObject.color = c.getString(5);
            routeObject.title = c.getString(6);
        }
        c.close();
        L.log(routeObject.toJson());
        return routeObject;
    }

    /**
     * Fetches one direction by row id through an id-suffixed URI; with no matching row the
     * returned Direction keeps its default fields. useForUI is read as an int column.
     */
    public static Direction getDirectionObjectForId(Context context, long directionId) {
        Direction direction = new Direction();
        Uri directionsUri = ContentUriHelper.getDirectionsUri(context);
        Uri directionUri = ContentUris.withAppendedId(directionsUri, directionId);
        Cursor c = context.getContentResolver().query(directionUri,
                new String[]{"name", "route__tag",
                        "tag", "title", "branch", "useForUI"},
                null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            direction = new Direction();
            direction._id = directionId;
            String name = c.getString(0);
            String route__Tag = c.getString(1);
            String tag = c.getString(2);
            String title = c.getString(3);
            String branchName = c.getString(4);
            int useForUi = c.getInt(5);
            direction.name = name;
            direction.route__tag = route__Tag;
            direction.tag = tag;
            direction.title = title;
            direction.branch = branchName;
            direction.useForUI = useForUi;
        }
        c.close();
        L.log(direction.toJson());
        return direction;
    }

    /**
     * Same as the id lookup but matched on tag; _id is read from the cursor, tag comes from the
     * argument, and only the first matching row is used.
     */
    public static Direction getDirectionObjectForTag(Context context, String directionTag) {
        Direction direction = new Direction();
        Uri directionsUri = ContentUriHelper.getDirectionsUri(context);
        String[] projection = new String[]{"name", "route__tag", "_id", "title", "branch",
                "useForUI"};

        Cursor c = context.getContentResolver().query(
                directionsUri, projection,
                "tag=?", new String[]{directionTag}, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            direction = new Direction();
            direction.tag = directionTag;
            direction.name = c.getString(0);
            direction.route__tag = c.getString(1);
            direction._id = c.getLong(2);
            direction.title = c.getString(3);
            direction.branch = c.getString(4);
            direction.useForUI = c.getInt(5);
        }
        c.close();
        L.log(direction.toJson());
        return direction;
    }

    /**
     * Loads a stop by row id. Apart from title, text columns are copied as stored, so NULL columns
     * come back as null strings.
     */
    public static Stop getStopObjectForRowId(long stopRowId, Context context) {
        Stop stop = new Stop();
        Uri stopUri = ContentUris.withAppendedId(ContentUriHelper.getStopUri(context), stopRowId);
        Cursor c = context.getContentResolver().query(stopUri,
                new String[]{"tag", "title", "lat", "lon", "stopId", "routesCsv",
                        "directionName"},
                null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            stop._id = stopRowId;
            stop.tag = c.getString(0);
            // A NULL title becomes a single space, so code that reads stop.title after a
            // successful lookup gets a non-null string.
            stop.title = !c.isNull(1) ? c.getString(1) : " ";
            stop.lat = c.getDouble(2);
            stop.lon = c.getDouble(3);
            stop.stopId = c.getString(4);
            stop.routesCsv = c.getString(5);
            stop.directionName = c.getString(6);
        }
        c.close();
        L.log(stop.toJson());
        return stop;
    }

    /**
     * Finds a stop by tag and fills only title, lat, lon, _id and tag. The sort argument also
     * carries LIMIT 1; if the provider places it verbatim after ORDER BY, at most one row comes
     * back. Either way only the first row is read, which is the matching stop whose title sorts
     * first.
     */
    public static Stop getStopObjectForStopTag(String stopTag, Context cx) {
        Cursor c = cx.getContentResolver().query(ContentUriHelper.getStopUri(cx),
                new String[]{"title", "lat", "lon", "_id"},
                "tag= ?",
                new String[]{stopTag},
                "title ASC"+" LIMIT 1"
        );
        Stop stop = new Stop();
        if (c.getCount() > 0) {
            c.moveToFirst();
            stop.title = c.getString(0);
            stop.lat = c.getDouble(1);
            stop.lon = c.getDouble(2);
            stop._id = c.getLong(3);
            stop.tag = stopTag;
        }
        c.close();
        return stop;
    }


    /**
     * Returns true only when Google Play services reports SUCCESS. Otherwise it shows the error
     * dialog Play services offers for that result code, using request code 0, and returns false;
     * showing a dialog means this belongs on the activity's UI thread.
     */
    public static boolean servicesConnected(Activity activity) {
        L.log();
        // Check that Google Play services is available
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // If Google Play services is available
        boolean isServiceAvailable = false;
        if (ConnectionResult.SUCCESS == resultCode) {
            isServiceAvailable = true;
        } else {
            // Get the error dialog from Google Play services
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                    resultCode,
                    activity,
                    0);

            // If Google Play services can provide an error dialog
            if (errorDialog != null) {
                // Show the error dialog
                errorDialog.show();
            }
            isServiceAvailable = false;
        }

        return isServiceAvailable;
    }

    public static FrameLayout buildFrameLayoutContainer(Context cx) {
        L.log();
        // Both dimensions use MATCH_PARENT, so the container fills whatever parent it is added to;
        // these params are FrameLayout.LayoutParams, matching a FrameLayout parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        FrameLayout frameLayout = new FrameLayout(cx);
        frameLayout.setLayoutParams(layoutParams);
        return frameLayout;

    }

    /**
     * Matches English and French compass words and the words inbound and outbound, ignoring case.
     * Anything else, including null and the values clockwise, counterclockwise and none that
     * getDirectionNameForDirection can return, gives 0, which is never a valid resource id, so
     * callers must treat 0 as no icon.
     */
    public static int getImageResourceForDirectionName(String dirName) {
        L.log();
        int resourceId = 0;
        if (dirName != null) {
            if (dirName.equalsIgnoreCase("north")||dirName.equalsIgnoreCase("nord")) {
                resourceId = R.drawable.ic_north;
            } else if (dirName.equalsIgnoreCase("south")||dirName.equalsIgnoreCase("sud")) {
                resourceId = R.drawable.ic_south;
            } else if (dirName.equalsIgnoreCase("east")||dirName.equalsIgnoreCase("est")) {
                resourceId = R.drawable.ic_east;
            } else if (dirName.equalsIgnoreCase("west")||dirName.equalsIgnoreCase("ouest")) {
                resourceId = R.drawable.ic_west;
            } else if (dirName.equalsIgnoreCase("inbound")) {
                resourceId = R.drawable.ic_inbound;
            }  else if (dirName.equalsIgnoreCase("outbound")) {
                resourceId = R.drawable.ic_outbound;
            }
        }

        return resourceId;
    }

    /**
     * Tests rules in a fixed priority order: inbound, outbound, north, south, east, west,
     * clockwise, counterclockwise; the first rule that either argument matches wins, and none is
     * returned when nothing matches. Both arguments must be non-null because matches is called on
     * each.
     */
    public static String getDirectionNameForDirection(String initialDirectionName, String directionTitle) {
        L.log(initialDirectionName + " ||| " + directionTitle);

        String directionName = "none";

        // (?i) makes the match case-insensitive, .*? allows any prefix, and \b requires the
        // keyword to start a word; matches needs the whole string to match, so the trailing .*
        // takes the rest. A title such as Inbound to Downtown yields inbound, even if it also
        // contains Northbound, because inbound is checked first.
        if (initialDirectionName.matches("(?i).*?\\b(inbound).*") || directionTitle.matches("(?i).*?\\b(inbound).*")) {
            directionName = "inbound";
        } else if (initialDirectionName.matches("(?i).*?\\b(outbound).*") || directionTitle.matches("(?i).*?\\b(outbound).*")) {
            directionName = "outbound";
        } else if (initialDirectionName.matches("(?i).*?\\b(north|nord)(?!ern|minister|east|west|north|north|ch).*") ||
                directionTitle.matches("(?i).*?\\b(north|nord)(?!ern|minister|east|west|north|north|ch).*")) {
            directionName = "north";
        } else if (initialDirectionName.matches("(?i).*?\\b(south|sud)(?!ern|minister|east|west|north|north|ch).*") ||
                directionTitle.matches("(?i).*?\\b(south|sud)(?!ern|minister|east|west|north|north|ch).*")) {
            directionName = "south";
        } else if (initialDirectionName.matches("(?i).*?\\b(east|est)(?!ern|minister|east|west|north|north|ch).*") ||
                directionTitle.matches("(?i).*?\\b(east|est)(?!ern|minister|east|west|north|north|ch).*")) {
            directionName = "east";
        } else if (initialDirectionName.matches("(?i).*?\\b(west|ouest)(?!ern|minister|east|west|north|north|ch).*") ||
                directionTitle.matches("(?i).*?\\b(west|ouest)(?!ern|minister|east|west|north|north|ch).*")) {
            directionName = "west";
        } else if (initialDirectionName.matches("(?i).*?\\b(clockwis).*") || directionTitle.matches("(?i).*?\\b(clockwis).*")) {
            directionName = "clockwise";
        } else if (initialDirectionName.matches("(?i).*?\\b(counterc).*") || directionTitle.matches("(?i).*?\\b(counterc).*")) {
            directionName = "counterclockwise";
        }
        return directionName;
    }

    /**
     * Builds a one-line summary of up to maxEntries upcoming predictions for a stop, each written
     * as a short route label, a colon and a formatted time. When the result reports an error, the
     * buffer holds only the exception's message; a maxEntries of zero or less gives an empty
     * buffer.
     */
    public static StringBuffer getPredictionsAsString(Context context,String stopId, int maxEntries) throws Exception {
        StringBuffer buf = new StringBuffer();
        PredictionsResult predictionsResult =  PredictionsHelper.getPredictionsForStop(context, stopId);
        if(predictionsResult.isErrorFree()) {
            List<Prediction> predictions = predictionsResult.getPredictionsWrapper().predictions;
            // Collections.sort orders the list in place using Prediction's own natural ordering,
            // so the list held by the predictions wrapper is reordered as well.
            Collections.sort(predictions);
            ListIterator<Prediction> listIterator = predictions.listIterator();
            // count starts at 1 and is raised before each append, so the loop runs at most
            // maxEntries times. With maxEntries 2 and three predictions, the first pass makes
            // count 2 and adds a separator, the second makes count 3 and adds none, and the loop
            // ends with a result like 10:5min, 22:12min.
            int count = 1;
            int maxCount = maxEntries;
            Prediction predict;
            while (listIterator.hasNext() && count <= maxCount) {
                count++;
                predict = listIterator.next();
                // The shorter of tag and title is used as the label; on equal lengths the title
                // wins because the comparison is strict.
                String s = predict.routeTag.length() < predict.routeTitle.length() ? predict.routeTag : predict.routeTitle;
                final String minString = predict.minutes;
                buf.append(s);
                buf.append(":");
                buf.append(getFormattedMinute(minString));
                // The separator is added only when another entry will follow within the limit, so
                // the text never ends with a trailing comma.
                if (listIterator.hasNext() && count <= maxCount) {
                    buf.append(", ");
                }
            }
        } else {
            buf = new StringBuffer(predictionsResult.getE().getMessage());
        }
        return buf;
    }

    private static String getFormattedMinute(String string) {
        L.log();
        // A value of exactly "0" becomes due; any other value gets min appended with no space, so
        // 7 becomes 7min.
        return string!=null&&string.equals("0") ? "due" : string + "min";
    }

    /**
     * Gets a color compatibly
     */
    @SuppressLint("NewApi")
    public static int getColorResource(Context cx,int colorId){
        L.log();
        int colorResource;
        // From API 23 the overload that takes a theme is called with a null theme; older devices
        // fall back to the single-argument form, which later API levels deprecate. The version
        // check guards the newer call, which is why the NewApi lint warning is suppressed on the
        // method.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            colorResource= cx.getResources().getColor(colorId,null);
        } else{
            colorResource= cx.getResources().getColor(colorId);
        }
        return colorResource;
    }
}
