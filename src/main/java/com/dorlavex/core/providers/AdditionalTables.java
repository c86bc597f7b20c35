/*
 * Builds and fills an FTS4 full-text table named Suggestions from the rows of the routes and stops
 * tables of a given SQLite database. createOtherTablesIfNecessary looks the table up in
 * sqlite_master and, only when it is absent, creates it from the first statement in CREATE_TABLES
 * and then refills it. The refill clears the table, reads every route and stop, and hands each
 * cursor to doInsertsForSuggestionTable, which writes one suggestion row per source row inside a
 * transaction. The package name given to the constructor is used to build android.resource URIs
 * for stop icons.
 */
package com.dorlavex.core.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavex.core.R;
import com.dorlavex.core.utils.Helper;
import com.dorlavex.core.utils.L;

public class AdditionalTables {

    /**
     * SQL statements addressed by position: entry 0 creates the Suggestions virtual table, whose
     * column names match the keys put into ContentValues below, and entry 1 declares SavedItem
     * with IF NOT EXISTS so running it again would not fail.
     */
    private final String[] CREATE_TABLES = {
            // "suggestion" - 0
            "CREATE VIRTUAL TABLE Suggestions USING FTS4 (id INTEGER NOT NULL, idType VARCHAR(45) NOT NULL," +
                    "subTitle VARCHAR(45) NOT NULL," +
                    "idIcon VARCHAR(150) NULL," +
                    "directionIcon VARCHAR(150) NULL," +
                    "title VARCHAR(145) NULL)",

            // "saved_items" table - 1
            "CREATE TABLE IF NOT EXISTS SavedItem (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "saved_item_type VARCHAR(45) NOT NULL," +
                    "title VARCHAR(45) NULL," +
                    "route_tag VARCHAR(45) NULL," +
                    "direction_tag VARCHAR(45) NULL," +
                    "stop_tag VARCHAR(45) NULL);",
    };

    /**
     * Authority part of the android.resource URIs built for stop rows; set once by the
     * constructor.
     */
    String mPackageName;

    public AdditionalTables(String packageName) {
        mPackageName = packageName;
    }

    /**
     * Creation depends only on whether the table exists, so rows are written once and later
     * changes to routes or stops are not copied in here; routes and stops must already exist,
     * since the refill queries them.
     */
    public void createOtherTablesIfNecessary(SQLiteDatabase db) {
        L.log();
        if (isTableExists(db, "Suggestions")) {
            L.log("Suggestions  table already exists..returning");
        } else {
            L.log("creating Suggestions table");
            db.execSQL(CREATE_TABLES[0]);
            // Runs after execSQL so the inserts have a table to go into.
            refillVirtualTableSuggestion(db);
        }
    }

    // helper methods

    /*
    Returns true if the argument tablename exists in the SQLiteDatabase arg
     */
    private boolean isTableExists(SQLiteDatabase db, String tableName) {
        // Any sqlite_master row whose tbl_name equals the name counts, including index or trigger
        // entries that carry their table's name, and DISTINCT keeps the result to at most one row.
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"
                + tableName + "'";
        L.log(sql);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                L.log("yes..table " + tableName + " exists");
                return true;
            }
            cursor.close();
        }
        L.log("no..table " + tableName + " does not exists");
        return false;
    }

    /**
     * Reads the single count(*) row; the result stays 0 if the cursor has no rows.
     */
    private int getRowCount(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("select count(*) from " + table, null);
        int rowCount = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                rowCount = cursor.getInt(0);
            }
        }
        cursor.close();
        return rowCount;
    }

    private void refillVirtualTableSuggestion(SQLiteDatabase db) {
        L.log();
        // first delete any old rows
        db.delete("Suggestions", " 1", null);

        // Reads every route row, keeping only the _id and title columns that route suggestions
        // use.
        Cursor cursorRoutes = db.query("routes", new String[]{"_id", "title"}, null, null, null, null, null);

        // also adding routesCsv so that search on that is possible
        // and we can also set the subTitle with it
        Cursor cursorStops = db.query("stops", new String[]{"_id", "title", "routesCsv", "directionName"},
                null, null, null, null, null);

        // Routes are inserted before stops, so route suggestions receive the lower rowids.
        doInsertsForSuggestionTable(db, cursorRoutes, "route");
        doInsertsForSuggestionTable(db, cursorStops, "stop");

        cursorRoutes.close();
        cursorStops.close();
    }

    /**
     * An empty cursor writes nothing and opens no transaction. setTransactionSuccessful is reached
     * only when the whole loop finishes, so a thrown exception makes endTransaction in finally
     * roll back every row from this cursor. An idType other than route or stop yields rows holding
     * only idType.
     */
    private void doInsertsForSuggestionTable(SQLiteDatabase db, Cursor cursor, String idType) {
        L.log();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                db.beginTransaction();

                while (!cursor.isAfterLast()) {
                    ContentValues values = new ContentValues();
                    values.put("idType", idType);

                    if ("route".equalsIgnoreCase(idType)) {
                        values.put("id", cursor.getLong(cursor.getColumnIndex("_id")));
                        // Route rows store the drawable id itself, an empty directionIcon and '-'
                        // as subTitle, while stop rows store a full URI for idIcon.
                        values.put("idIcon", R.drawable.ic_route);
                        values.put("directionIcon", new String());
                        values.put("title", cursor.getString(cursor.getColumnIndex("title")));
                        values.put("subTitle", "-");
                    } else if ("stop".equalsIgnoreCase(idType)) {
                        long lastStopId = cursor.getLong(cursor.getColumnIndex("_id"));
                        values.put("id", lastStopId);
                        String directionName = cursor.getString(cursor.getColumnIndex("directionName"));
                        int imageResourceId = Helper.getImageResourceForDirectionName(directionName);
                        String directionImageUri = ContentResolver.SCHEME_ANDROID_RESOURCE
                                + "://"
                                + mPackageName
                                + "/"
                                + imageResourceId;
                        values.put("directionIcon", imageResourceId);
                        String idIconUri = ContentResolver.SCHEME_ANDROID_RESOURCE
                                + "://"
                                + mPackageName
                                + "/"
                                + R.drawable.ic_stop;
                        values.put("idIcon", idIconUri);
                        values.put("title", cursor.getString(cursor.getColumnIndex("title")));
                        String routesCsv = cursor.getString(cursor.getColumnIndex("routesCsv"));
                        values.put("subTitle", routesCsv);
                    }

                    db.insert("Suggestions", null, values);
                    cursor.moveToNext();
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

}
