/*
 * Fills the shared uriMatcher with every path this provider answers under the authority string
 * resource. It then opens the database through DbAssetHelper and stores it in the shared db field,
 * and only after both are set does it call super.onCreate. shutdown closes that database before
 * passing on to the base class. Every route is mapped to an integer code from the base class.
 */
package com.dorlavex.core.providers;

import android.app.SearchManager;
import android.content.UriMatcher;

import com.dorlavex.core.R;
import com.dorlavex.core.utils.DbAssetHelper;
import com.dorlavex.core.utils.L;

/**
 * Serves the agency database that DbAssetHelper copies from the assets, on the paths that
 * ContentUriHelper builds.
 */
public class TheContentProvider extends TheBaseContentProvider {

    private static final String DB_NAME = "transit.db";
    /**
     * Lower than the asset database's version, so the asset copy replaces a new empty database.
     */
    private static final int DB_VERSION = 1;

    @Override
    public boolean onCreate() {
        L.log();
        String authority = getContext().getString(R.string.authority);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "routes", ROUTES);
        uriMatcher.addURI(authority, "routes/#", ROUTES_SINGLE);
        // # matches one all-digit segment, so stops/12/routes gives ROUTES_AT_STOP while
        // stops/abc/routes gives no match.
        uriMatcher.addURI(authority, "stops/#/routes", ROUTES_AT_STOP);
        uriMatcher.addURI(authority, "routes/#/directions", DIRECTIONS_AT_ROUTE);
        uriMatcher.addURI(authority, "directions", DIRECTIONS);
        uriMatcher.addURI(authority, "directions/#", DIRECTIONS_SINGLE);
        // The literal stops segment is never taken for #, because # accepts only digits, so
        // directions/stops/7 and directions/7/stops reach different codes.
        uriMatcher.addURI(authority, "directions/stops/#", DIRECTIONS_AT_STOP);
        uriMatcher.addURI(authority, "directions/#/stops", STOPS_AT_DIRECTION);
        uriMatcher.addURI(authority, "stops", STOPS);
        uriMatcher.addURI(authority, "stops/#", STOPS_SINGLE);
        uriMatcher.addURI(authority, "routes/#/stops", STOPS_AT_ROUTE);
        uriMatcher.addURI(authority, "routes/#/directions/#/stops", STOPS_AT_DIRECTION_AT_ROUTE);
        uriMatcher.addURI(authority, "paths", PATHS);
        uriMatcher.addURI(authority, "points", POINTS);
        uriMatcher.addURI(authority, "saved_items", SAVED_ITEMS);
        // The suggestion path maps to SEARCH_SUGGEST_QUERY both alone and with a trailing segment,
        // so suggestions are answered whether or not the typed query is appended to the path.
        uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST_QUERY);
        uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST_QUERY);

        // The database stays open for the provider's whole life, until shutdown closes it.
        db = new DbAssetHelper(getContext(), DB_NAME, DB_VERSION).getWritableDatabase();
        return super.onCreate();
    }

    @Override
    public void shutdown() {
        // The database is closed first, and only then is the base class's shutdown run.
        db.close();
        super.shutdown();
    }
}
