package com.dorlavex.core.utils;

/**
 * The asset database's file name and the version read from its name.
 */
public class AssetDbInfo {
    public final String dbFilename;
    public final int dbVersion;

    public AssetDbInfo(String dbFilename, int dbVersion) {
        this.dbFilename = dbFilename;
        this.dbVersion = dbVersion;
    }
}
