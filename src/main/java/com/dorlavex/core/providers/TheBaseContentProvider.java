/*
 * Abstract read-only content provider that answers queries over routes, directions, stops, paths,
 * points and the Suggestions full-text table through the shared SQLiteDatabase in db. Both getType
 * and query dispatch on the static uriMatcher; neither it nor db is assigned in this class, so
 * they must be set before either runs. Whole-table codes pass the caller's projection, selection
 * and sort straight to db.query, while id-based codes read ids from URI path segments and build
 * joins through the routes_stops and directions_stops link tables, matching on tag columns. The
 * search code renames Suggestions columns to SearchManager names and turns each query word into a
 * prefix term.
 */
package com.dorlavex.core.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dorlavex.core.models.Route;
import com.dorlavex.core.utils.Helper;
import com.dorlavex.core.utils.L;

import java.util.Arrays;
import java.util.Locale;

import junit.framework.Assert;

public abstract class TheBaseContentProvider extends ContentProvider {

    // uri matcher constants
    protected static final int ROUTES = 10;
    protected static final int ROUTES_SINGLE = 11;
    protected static final int ROUTES_AT_STOP = 12;
    /**
     * Codes are grouped by tens per entity: 1x routes, 2x directions, 3x stops, 4x paths, 5x
     * points, 61 saved items and 80 search suggestions.
     */
    protected static final int DIRECTIONS_AT_ROUTE = 20;
    protected static final int DIRECTIONS = 22;
    protected static final int DIRECTIONS_SINGLE = 21;
    protected static final int DIRECTIONS_AT_STOP = 23;
    protected static final int STOPS_AT_DIRECTION = 30;
    protected static final int STOPS = 31;
    protected static final int STOPS_SINGLE = 32;
    protected static final int STOPS_AT_ROUTE = 33;
    protected static final int STOPS_AT_DIRECTION_AT_ROUTE = 34;
    protected static final int PATHS = 40;
    protected static final int PATHS_SINGLE = 41;
    protected static final int POINTS = 50;
    protected static final int POINTS_SINGLE = 51;
    protected static final int SAVED_ITEMS = 61;
    protected static final int SEARCH_SUGGEST_QUERY = 80;
    /**
     * Static, so one matcher serves every instance; an unregistered URI matches as
     * UriMatcher.NO_MATCH and falls to the default branch of getType and query, which throw
     * IllegalArgumentException.
     */
    static protected UriMatcher uriMatcher;
    /**
     * Database every query reads from; the helpers below use it directly and never close it.
     */
    protected SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Returns true without opening any database or building the matcher.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        L.log();
        String type = null;
        // Codes returning several rows map to a cursor.dir type and single-id codes to
        // cursor.item; PATHS_SINGLE and POINTS_SINGLE get a type here although query has no branch
        // for them, so querying them throws.
        switch (uriMatcher.match(uri)) {

            case ROUTES: {
                type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.routes";
                break;
            }

            case ROUTES_SINGLE: {
                type = "vnd.android.cursor.item/vnd.thuptencho.transitbus.routes";
                break;
            }

            case ROUTES_AT_STOP: {
                type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.routes";
                break;
            }

            case SEARCH_SUGGEST_QUERY: {
                type = "vnd.android.cursor.item/vnd.thuptencho.transitbus.search";
                break;
            }

            //------- direction ---------
            case DIRECTIONS_AT_ROUTE: {
                type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.directions";
                break;
            }
            case DIRECTIONS_SINGLE: {
                type = "vnd.android.cursor.item/vnd.thuptencho.transitbus.directions";
                break;
            }

            case DIRECTIONS: {
                type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.directions";
                break;
            }

            case DIRECTIONS_AT_STOP: {
                type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.directions";
                break;
            }

            //--------- stops ------------
            case STOPS: {
                type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.stops";
                break;
            }

            case STOPS_AT_DIRECTION: {
                type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.stops";
                break;
            }

            case STOPS_SINGLE: {
                type = "vnd.android.cursor.item/vnd.thuptencho.transitbus.stops";
                break;
            }

            case STOPS_AT_ROUTE: {
                type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.stops";
                break;
            }

            case STOPS_AT_DIRECTION_AT_ROUTE: {
                type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.stops";
                break;
            }

            //----------- paths --------------
            case PATHS: {
                type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.paths";
                break;
            }

            case PATHS_SINGLE: {
                type = "vnd.android.cursor.item/vnd.thuptencho.transitbus.paths";
                break;
            }

            //---------- points ----------------
            case POINTS: {
                type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.points";
                break;
            }

            case POINTS_SINGLE: {
                type = "vnd.android.cursor.item/vnd.thuptencho.transitbus.points";
                break;
            }

            case SAVED_ITEMS: {
                type = "vnd.android.cursor.dir/vnd.thuptencho.transitbus.saved_items";
                break;
            }

            //--------------------
            default:
                throw new IllegalArgumentException("invalid uri %@#blah-blah-tc$");
        }
        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        L.log();
        L.log(uri.toString());
        Cursor cursor = null;
        // Each branch only builds a cursor; the shared logging after the switch records the
        // caller's projection, selection and arguments, not those a helper rewrote.
        switch (uriMatcher.match(uri)) {

            case ROUTES: {
                // Whole-table codes hand every caller argument to SQLiteDatabase.query unchanged,
                // with no grouping.
                cursor = db.query("routes", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }

            case ROUTES_SINGLE: {
                cursor = getCursorForRoutes_Single(uri, projection, selection, selectionArgs, sortOrder);
                break;
            }

            case ROUTES_AT_STOP: {
                // This helper ignores selection, arguments and sortOrder and always orders by
                // route _id.
                cursor = getCursorForRoutes_At_Stop(uri, projection);
                break;
            }

            //-------- DIRECTIONS ------

            case DIRECTIONS_AT_ROUTE: {
                // Caller selection and arguments are kept but sortOrder is dropped.
                cursor = getCursorForDIRECTIONS_AT_ROUTE(uri, projection, selection, selectionArgs);
                break;
            }

            case DIRECTIONS_SINGLE: {
                cursor = getCursorForDIRECTIONS_SINGLE(uri, projection, selection, selectionArgs, sortOrder);
                break;
            }

            case DIRECTIONS: {
                cursor = db.query("directions", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }

            case DIRECTIONS_AT_STOP: {
                cursor = getCursorForDirections_AT_STOP(uri, projection);
                break;
            }

            //-------- STOPS ------------

            case STOPS_AT_DIRECTION: {
                cursor = getCursorForStops_AT_direction(uri, projection, selection, selectionArgs);
                break;
            }

            case STOPS: {
                cursor = db.query("stops", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }

            case STOPS_SINGLE: {
                cursor = getCursorForStops_single(uri, projection, selection, selectionArgs, sortOrder);
                break;
            }

            case STOPS_AT_ROUTE: {
                cursor = getCursorForStops_at_route(uri, projection);
                break;
            }

            case STOPS_AT_DIRECTION_AT_ROUTE: {
                // Projection, selection, arguments and sortOrder are all ignored; the helper fixes
                // its own columns and order.
                cursor = getCursorForStops_At_Direction_At_Route(uri);
                break;
            }

            //------------ PATHS -----------------
            case PATHS: {
                // The eight-argument overload with a null limit returns the same rows as the
                // seven-argument form used above.
                cursor = db.query("paths", projection, selection, selectionArgs, null, null, sortOrder, null);
                break;
            }

            //------------- POINTS --------------
            case POINTS: {
                cursor = db.query("points", projection, selection, selectionArgs, null, null, sortOrder, null);
                break;
            }
            //-----------------------------------
            // saved items are not served here; the cursor stays null
            case SAVED_ITEMS: {
                break;
            }

            // searchable related uri's
            case SEARCH_SUGGEST_QUERY: {
                L.log(uri.toString());
                // Renames Suggestions columns to the names SearchManager reads: the FTS rowid
                // becomes _id, which cursor adapters require, idType becomes the intent data and
                // id the intent data id.
                String[] suggest_projections = {
                        "rowid as _id",
                        "title as " + SearchManager.SUGGEST_COLUMN_TEXT_1,
                        "subTitle as " + SearchManager.SUGGEST_COLUMN_TEXT_2,
                        "idType as " + SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                        "idIcon as " + SearchManager.SUGGEST_COLUMN_ICON_1,
                        "directionIcon as " + SearchManager.SUGGEST_COLUMN_ICON_2,
                        "id as " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                };

                // selectionArgs must hold at least one element; only that first string is used,
                // rewritten, so 'main st' becomes 'main* st*'.
                String selectionArgAppendedWithWildcard = getAppendedWildcardSelectionArgs(selectionArgs[0]);

                // Any further caller arguments and sortOrder are not passed on; the caller's
                // selection should contain one placeholder for the rewritten text.
                cursor = db.query("Suggestions",
                        suggest_projections, selection,
                        new String[]{selectionArgAppendedWithWildcard}, null, null, null);
                break;
            }
            default:
                throw new IllegalArgumentException("invalid uri " + uri);
        }

        L.log("columns=" + Arrays.toString(projection));
        L.log(selection);
        L.log("selectionArguments=" + Arrays.toString(selectionArgs));
        return cursor;
    }

    // turns every word of the query into an FTS prefix match ("word*")
    private String getAppendedWildcardSelectionArgs(String input) {
        // Null or empty input is returned as is. Otherwise each space-separated word gets a
        // trailing '*', so 'bus 5' becomes 'bus* 5*'; runs of spaces yield empty words that become
        // a lone '*'.
        if (!TextUtils.isEmpty(input)) {
            StringBuilder builder = new StringBuilder();
            String[] split = TextUtils.split(input, " ");
            for (String one : split) {
                builder.append(one).append("*").append(" ");
            }
            input = builder.toString().trim();
        }
        return input;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        switch (uriMatcher.match(uri)) {

            case ROUTES:
                break;

        }

        Assert.fail("not implemented");
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        Assert.fail("not implemented");
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Assert.fail("not implemented");
        return 0;
    }

    /**
     * Adds the id from the second path segment as an extra condition ANDed after any caller
     * selection. Example: selection title=? with args [X] on a URI ending routes/7 gives title=?
     * AND (_id=?) bound to [X, 7], since the id's placeholder is last.
     */
    private Cursor getCursorForRoutes_Single(Uri uri, String[] projection, String selection,
                                             String[] selectionArgs, String sortOrder) {

        L.log();
        String pathSegment = uri.getPathSegments().get(1);
        String where = null;
        if (selection == null) {
            where = BaseColumns._ID + "=?";
        } else {
            where = selection + " AND (" + BaseColumns._ID + "=?)";
        }

        Cursor cursor = db.query("routes", projection, where,
                appendSelectionArg(selectionArgs, pathSegment), null, null, sortOrder);
        return cursor;
    }

    /**
     * Returns a new array one longer with arg at the end, leaving the input array untouched; a
     * null input gives a one-element array. Putting the id last matches the id placeholder that
     * callers place after the selection.
     */
    private static String[] appendSelectionArg(String[] selectionArgs, String arg) {
        if (selectionArgs == null) {
            return new String[]{arg};
        }
        String[] args = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[selectionArgs.length] = arg;
        return args;
    }

    /**
     * Walks from the stop _id in the second path segment to its tag, then to route tags in
     * routes_stops, then to the matching routes. The projection is joined into the SELECT text;
     * null means every column.
     */
    private Cursor getCursorForRoutes_At_Stop(Uri uri, String[] projections) {
        L.log();
        String stopIdString = uri.getPathSegments().get(1);
        // make sure the projection is not null: all columns.
        if (projections == null) {
            projections = new String[]{"*"};
        }
        String tmp = "";
        for (String s : projections) {
            tmp += s + ",";
        }
        // Drops the trailing comma: [_id, title] builds '_id,title,' and leaves '_id,title'.
        tmp = tmp.substring(0, tmp.length() - 1);

        String sqlForRoutesAtStop = "SELECT " + tmp + " FROM routes "
                + "\tWHERE tag IN (SELECT route__tag FROM routes_stops "
                + "\t\t\t\t\t\tWHERE stop__tag IN (SELECT tag FROM stops WHERE _id = ?)) ORDER BY _id";
        L.log("sqlForRoutesAtStop=" + sqlForRoutesAtStop);
        Cursor cursor = db.rawQuery(sqlForRoutesAtStop, new String[]{stopIdString});
        return cursor;
    }

    // the route id is the second path segment
    private Cursor getCursorForDIRECTIONS_AT_ROUTE(Uri uri, String[] projection, String selection,
                                                   String[] selectionArgs) {

        L.log();
        String routeIdString = uri.getPathSegments().get(1);
        // The route id is parsed as int, so a non-numeric segment throws NumberFormatException,
        // and it is written into the SQL text; the caller's arguments bind only placeholders in
        // their own selection, which comes first.
        int routeId = Integer.parseInt(routeIdString);

        String select = "";
        if (selection != null) {
            select += selection;
        }
        // The AND joiner is added only for a non-empty selection; with selection x=? and route 7
        // the clause is x=? AND Directions.route__tag IN (SELECT routes.tag FROM routes WHERE _id
        // =7).
        if (selection != null && !selection.isEmpty())
            select += " AND ";
        select += "Directions.route__tag IN (SELECT routes.tag FROM routes WHERE _id =" + routeId + ")";
        L.log(Arrays.toString(projection) + " -- " + " " + select + " --->" + Arrays.toString(selectionArgs));
        Cursor cursor = db.query("directions", projection, select, selectionArgs, null, null, null);

        return cursor;
    }

    //----- directions_stops
    private Cursor getCursorForDirections_AT_STOP(Uri uri, String[] projections) {
        L.log();
        // Unlike the other helpers, the stop id is the third path segment; it is parsed to check
        // it is numeric and bound back as text. The sub-select takes one stop tag with limit 1,
        // and the join keeps directions whose tag is linked to that stop in directions_stops.
        int stopId = Integer.valueOf(uri.getPathSegments().get(2));
        // make sure the projection is not null: all columns.
        if (projections == null) {
            projections = new String[]{"*"};
        }
        String tmp = "";
        for (String column : projections) {
            tmp += column + ",";
        }
        tmp = tmp.substring(0, tmp.length() - 1);
        String sqlDirectionForStop = "select " + tmp + " from directions"
                + " join directions_stops on directions.tag"
                + "=directions_stops.direction__tag"
                + " where directions_stops.stop__tag = (select tag"
                + " from stops where _id=? limit 1)";
        L.log("sqlDirectionForStop=" + sqlDirectionForStop + "   stopId=" + stopId);
        Cursor cursor = db.rawQuery(sqlDirectionForStop, new String[]{String.valueOf(stopId)});
        return cursor;
    }

    private Cursor getCursorForDIRECTIONS_SINGLE(Uri uri, String[] projection, String selection,
                                                 String[] selectionArgs, String sortOrder) {
        L.log();
        String pathSegment = uri.getPathSegments().get(1);
        String where = null;
        if (selection == null) {
            where = BaseColumns._ID + "=?";
        } else {
            where = selection + " AND (" + BaseColumns._ID + "=?)";
        }

        Cursor cursor = db.query("directions", projection, where,
                appendSelectionArg(selectionArgs, pathSegment), null, null, sortOrder);
        return cursor;
    }

    //-----  query from stops tables with join query on "directions_stops" table
    // the direction id is the second path segment
    private Cursor getCursorForStops_AT_direction(Uri uri, String[] projection, String selection,
                                                  String[] selectionArgs) {
        L.log();
        // Bind order follows the SQL: the direction id fills the ? in the sub-select, then the
        // caller's arguments fill the ? in the appended selection. Example: direction 3, selection
        // stops.title=? and args [Main] bind [3, Main].
        String directionId = uri.getPathSegments().get(1);
        StringBuilder projectionStopsAtDirection = new StringBuilder();

        // make sure the projection is not null.
        if (projection != null) {
            for (int i = 0; i < projection.length; i++) {
                projectionStopsAtDirection.append(projection[i]);
                // no need to append comma for last column
                if (i != projection.length - 1) {
                    projectionStopsAtDirection.append(",");
                }
            }
        } else {
            projectionStopsAtDirection.append("*");
        }

        String[] andSelectionArgumentsInWhere = {directionId};
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                andSelectionArgumentsInWhere = appendSelectionArg(andSelectionArgumentsInWhere, arg);
            }
        }
        String andSelection = " AND ";
        // A null selection leaves no extra clause; otherwise it is appended after the sub-select
        // as ' AND ' plus the selection, without added parentheses.
        if (selection == null) {
            andSelection = "";
        } else {
            andSelection += selection;
        }

        // fetching stops from the stops table joined on directions_stops;
        // the sub select in the where clause fetches the tag of the direction
        // for the passed directionId, which is matched against directions_stops.
        String sql = "SELECT " + projectionStopsAtDirection + " FROM stops JOIN directions_stops ON("
                + "stops.tag"
                + " = directions_stops.stop__tag) "
                + "\tWHERE directions_stops.direction__tag IN "
                + "\t\t(SELECT directions.tag FROM "
                + "directions WHERE directions._id = ?)" + andSelection
                + " ORDER BY stops._id; ";
        L.log("sql=" + sql + "  directionId=" + directionId + "  andSelection" + andSelection);

        Cursor cursor = db.rawQuery(sql, andSelectionArgumentsInWhere);
        return cursor;
    }

    // the route id is the second and the direction id the fourth path segment
    private Cursor getCursorForStops_At_Direction_At_Route(Uri uri) {
        L.log();
        // Both ids are parsed as long. The route's tag comes from Helper.getRouteObject and is
        // quoted into the SQL with %s, while the direction id goes in with %d; Locale.US keeps
        // digits ASCII. Stops with an empty tag are left out, and rows are ordered by the
        // route-stop link id, then the stop id.
        long routeId = Long.valueOf(uri.getPathSegments().get(1));
        long directionId = Long.valueOf(uri.getPathSegments().get(3));

        Route route = Helper.getRouteObject(getContext(), routeId);

        // Selects every column of all three tables, so names such as _id from stops and
        // routes_stops appear more than once in the cursor.
        String sql = String.format(Locale.US, "select stops.*, directions_stops.*, routes_stops.* from stops join directions_stops on(stops.tag = directions_stops.stop__tag)"
                        + "\t      join routes_stops on (routes_stops.stop__tag = directions_stops.stop__tag)"
                        + "\t               where stops.tag <> '' AND directions_stops.direction__tag in "
                        + "\t                  (select directions.tag from directions where directions._id = %d)"
                        + "\t                  and routes_stops.route__tag = '%s' order by routes_stops._id, stops._id"
                , directionId, route.tag);
        L.log("sql=" + sql);
        Cursor cursor = db.rawQuery(sql, null);
        return cursor;
    }

    /**
     * Binds the second path segment as the route _id and returns stops linked to that route's tag
     * in routes_stops, in no set order; selection, arguments and sortOrder are not used.
     */
    private Cursor getCursorForStops_at_route(Uri uri, String[] projections) {

        L.log();
        String routeIdString = uri.getPathSegments().get(1);
        // make sure the projection is not null: all columns.
        if (projections == null) {
            projections = new String[]{"*"};
        }
        String tmp = "";
        for (String s : projections) {
            tmp += s + ",";
        }
        tmp = tmp.substring(0, tmp.length() - 1);

        String sql = "SELECT " + tmp + " FROM stops JOIN routes_stops "
                + "ON stops.tag = routes_stops.stop__tag"
                + " WHERE routes_stops.route__tag"
                + " IN (select tag from routes where _id = ?)";

        Cursor cursor = db.rawQuery(sql, new String[]{routeIdString});
        L.log("sqlForRoutesAtStop=" + sql + "   routeId1=" + routeIdString);
        return cursor;
    }

    /**
     * Same id-in-path pattern as getCursorForRoutes_Single, applied to the stops table.
     */
    private Cursor getCursorForStops_single(Uri uri, String[] projection, String selection,
                                            String[] selectionArgs, String sortOrder) {

        L.log();
        String pathSegment = uri.getPathSegments().get(1);
        String where = null;
        if (selection == null) {
            where = BaseColumns._ID + "=?";
        } else {
            where = selection + " AND (" + BaseColumns._ID + "=?)";
        }

        Cursor cursor = db.query("stops", projection, where,
                appendSelectionArg(selectionArgs, pathSegment), null, null, sortOrder);
        return cursor;
    }


}
