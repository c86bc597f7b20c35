package com.dorlavex.core.utils;

import android.content.Context;
import android.net.Uri;

import com.dorlavex.core.R;

/**
 * This class builds the URIs used for accessing the content provider.
 */
public class ContentUriHelper
{
    public static final String URL_STRING_KEY = "urlString";

    /**
     * R.string.authority must match the authority the provider declares, or a resolver cannot
     * reach these URIs.
     */
    public static String getProviderAuthority(Context context){
        String authority = context.getString(R.string.authority);
        return authority;
    }

    private static Uri getBaseUri(Context context)
    {
        String authority = getProviderAuthority(context);
        Uri base = Uri.parse("content://" + authority);
        return base;
    }

    public static final Uri getRouteUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "routes");
    }

    public static final Uri getRoutesAtStop(long stopRowId, Context context) {
        Uri BASE = getBaseUri(context);
        String pathSegment = "stops/" + stopRowId + "/routes";
        // withAppendedPath treats its argument as already encoded, so the slashes in multi-segment
        // paths stay path separators and are not escaped.
        return Uri.withAppendedPath(BASE, pathSegment);
    }

    /**
     * With the Context first, this addresses one direction: directionId 7 gives directions/7. The
     * overload that takes the id first lists a route's directions instead.
     */
    public static final Uri getDirectionUri(Context context,
                                            long directionId) {
        Uri BASE = getBaseUri(context);
        return Uri.withAppendedPath(BASE,
                "directions/" + directionId);
    }

    public static Uri getDirectionsUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "directions");
    }

    public static final Uri getDirectionUri(long routeId, Context context) {
        Uri BASE = getBaseUri(context);
        return Uri.withAppendedPath(BASE, "routes/" + routeId + "/directions");
    }

    public static final Uri getDirectionUriAtStop(long stopId, Context context) {
        Uri BASE = getBaseUri(context);
        return Uri.withAppendedPath(BASE, "directions/stops/" + stopId);
    }

    public static final Uri getStopUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "stops");
    }

    /**
     * With the id first, this lists one direction's stops as directions/<id>/stops. The
     * Context-only overload addresses all stops.
     */
    public static final Uri getStopUri(long directionId, Context context) {
        Uri BASE = getBaseUri(context);
        return Uri.withAppendedPath(BASE, "directions/" + directionId + "/stops");
    }

    public static final Uri getStopsAtRoute(long routeId, Context context) {
        Uri BASE = getBaseUri(context);
        String pathSegment = "routes/" + routeId + "/stops";
        return Uri.withAppendedPath(BASE, pathSegment);
    }

    /**
     * For routeId 5 and directionId 2 the path is routes/5/directions/2/stops.
     */
    public static final Uri getStopsAtDirectionAtRoute(
            long routeId, long directionId, Context context) {
        Uri BASE = getBaseUri(context);
        String pathSegment = "routes/" + routeId + "/directions/" + directionId
                + "/stops";
        return Uri.withAppendedPath(BASE, pathSegment);
    }

    public static final Uri getPointUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "points");
    }

    public static final Uri getPathUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "paths");
    }

    public static final Uri getSavedItemsUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "saved_items");
    }
}
