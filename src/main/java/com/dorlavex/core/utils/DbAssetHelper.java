package com.dorlavex.core.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.dorlavex.core.providers.AdditionalTables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides a simple class for on-demand replacement of the active database with
 * a version of the database in the asset directory.
 */
public class DbAssetHelper extends SQLiteOpenHelper {

    private DbAssetHelper instance;
    private String mDbName;
    private int mDbVersion;
    private SQLiteDatabase db;
    private Object lock = new Object();
    private Context mContext;

    /**
     * Creates a new DbAssetHelper using the given dbName and version number as
     * well as a default cursor factory.
     *
     * @param context
     * @param dbName
     * @param version
     */
    public DbAssetHelper(Context context, String dbName, int version) {
        // This handler replaces the default one, so a corrupt file is only logged and is not
        // deleted.
        super(context, dbName, null, version, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
                L.log("database corrupted detected");
            }
        });
        L.log("dbName:" + dbName + " version:" + version);
        // Without write-ahead logging the helper's connection finds the asset copy that onOpen
        // writes over its file at its next read; a log would keep and replay the old pages.
        setWriteAheadLoggingEnabled(false);
        mContext = context;
        mDbName = dbName;
        mDbVersion = version;
    }

    /**
     * Left empty because the schema comes from the asset copy made in onOpen.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Empty override method that will not be needed
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Empty override method that will not be needed
    }

    /**
     * Overriding this keeps the base class from throwing when the stored version is higher than
     * the requested one.
     */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Empty override method that will not be needed
    }

    /**
     * Called every time the db is opened.
     * If the asset database version is higher, replace the system db with the
     * asset copy and create the additional tables in it.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        int systemDbVersion = db.getVersion();
        AssetDbInfo assetDatabaseInfo = getAssetDbInfoFromFile(mContext);
        if (assetDatabaseInfo == null) {
            return;
        }
        L.log("assetDbVersion:" + assetDatabaseInfo.dbVersion + " systemDbVersion" + systemDbVersion);
        // On a fresh install the helper has already set the version to the constructor's value, so
        // the asset number must be higher than that for the copy to happen.
        if (assetDatabaseInfo.dbVersion > systemDbVersion) {
            String newDbPath = null;
            SQLiteDatabase newDb = null;
            try {
                // The copy overwrites the file this helper has open, between its reads; the
                // additional tables are created through a separate connection to the copied file.
                newDbPath = replaceSystemDbWithAssetDb(assetDatabaseInfo.dbFilename);
                if(newDbPath != null) {
                    newDb = SQLiteDatabase.openDatabase(newDbPath, null, SQLiteDatabase.OPEN_READWRITE);
                    createOtherTables(newDb);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // Closed on every path, so only the helper's own connection stays open.
                if(newDb != null && newDb.isOpen()) {
                    L.log("closing db1");
                    newDb.close();
                }
            }
        }
    }

    /**
     * Creates tables which were not shipped with the asset database.
     *
     * @param db
     */
    private void createOtherTables(SQLiteDatabase db) {
        L.log();
        AdditionalTables otherTablesHelper = new AdditionalTables(mContext.getPackageName());
        otherTablesHelper.createOtherTablesIfNecessary(db);
    }

    /**
     * Looks in the asset root for a file whose name starts with a version
     * number and reads the version from the name.
     *
     * @param context Context for access to the assets
     * @return filename and version of the asset database, or null if none matches
     */
    public static AssetDbInfo getAssetDbInfoFromFile(Context context) {
        String filename = null;

        // An empty path lists only the asset root; subdirectories are not searched.
        String[] files = listFiles(context, "");
        for (String fn : files) {
            L.log(fn);
            // Only names starting with "20" match, and the first match in listing order wins.
            // Because of ".*$", group() is the whole name: "2015010101_x.db" gives version
            // 2015010101, which is below Integer.MAX_VALUE (2147483647).
            Pattern p = Pattern.compile("^(20[0-9]+).*$"); // match some date like 2015010101
            Matcher m = p.matcher(fn);
            if (m.find()) {
                filename = m.group();
                int dbVersion = Integer.valueOf(m.group(1));
                L.log("match dbFilename:" + filename + " dbVersion: " + dbVersion);
                return new AssetDbInfo(filename, dbVersion);
            }
        }
        return null;
    }

    /**
     * Copies the given asset over the system database file.
     * @return absolute path of the database file, or null if it does not exist
     */
    private String replaceSystemDbWithAssetDb(String assetFilename) throws IOException {
        L.log();

        String dbDirectoryPath = getDbDirectoryPath( mContext );

        // This is the same file the helper opens by mDbName, so the next open reads the copy.
        File dbFile = new File(dbDirectoryPath, mDbName);

        InputStream is = null;
        try {
            is = mContext.getAssets().open(assetFilename);
        } catch (IOException e) {
            L.log("could not open asset " + mDbName);
            e.printStackTrace();
        }

        // Creates the databases directory so the stream below can create the file.
        dbFile.getParentFile().mkdirs();
        // Truncates any existing database file before the copy starts.
        FileOutputStream os = new FileOutputStream(dbFile);
        try {
            copyFile(is, os);
        } catch (IOException x) {
            L.log("error copying...");
            x.printStackTrace();
            // a part copy is no database: null is returned below, and the next open copies again
            dbFile.delete();
        } finally {
            if (os != null) {
                os.flush();
                os.close();
            }
            if (is != null) {
                is.close();
            }
        }
        if (dbFile.exists()) {
            return dbFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Gets the default database path on the device, which might differ between
     * API levels.
     *
     * @param context
     *              Application context, used to get package name.
     * @return String containing the path to the default database directory.
     */
    public static String getDbDirectoryPath(Context context) {
        String dbDirectoryPath;
        // dataDir gives the app's real data directory; the fixed "/data/data" form is used only
        // below API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dbDirectoryPath = context.getApplicationInfo().dataDir
                    + "/databases/";
        } else {
            dbDirectoryPath = "/data/data/" + context.getPackageName()
                    + "/databases/";
        }

        return dbDirectoryPath;
    }

    /**
     * Example: "/a/b/c.db" gives {"/a/b", "c.db"}. The path needs at least one "/", otherwise
     * deleteCharAt(-1) throws.
     */
    private static String[] splitToFilename(File path) {
        L.log();
        String[] dirs = path.getPath().split("/");
        StringBuffer dirPath = new StringBuffer();

        for (int i = 0; i < dirs.length - 1; i++) {
            dirPath.append(dirs[i]);
            dirPath.append(File.separator);
        }
        // drop the trailing separator
        dirPath.deleteCharAt(dirPath.length() - 1);
        final String filename = dirs[dirs.length - 1];
        L.log("dirPath:" + dirPath);
        L.log("filename:" + filename);
        return new String[] {dirPath.toString(), filename};
    }

    /**
     * Copies one stream to another stream.
     *
     * @param in  InputStream from which data will be copied.
     * @param out OutputStream to which data will be copied.
     * @throws IOException
     */
    private static void copyFile(InputStream in, OutputStream out)
            throws IOException {
        L.log();
        byte[] buffer = new byte[1024];
        int read = in.read(buffer);
        while (read != -1) {
            out.write(buffer, 0, read);
            read = in.read(buffer);
        }
    }

    private static String[] listFiles(Context c, String path) {
        AssetManager am = c.getAssets();
        // Starts as an empty array, so if listing fails the caller's loop runs zero times.
        String[] fileList = new String[] {};
        try {
            fileList = am.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileList;
    }
}
