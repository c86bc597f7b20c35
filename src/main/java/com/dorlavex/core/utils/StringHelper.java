package com.dorlavex.core.utils;

import java.util.ArrayList;
import java.util.List;

public class StringHelper {

    /**
     * "0" minutes reads "due", any other value gets a "min" suffix, so "4" becomes "4min".
     */
    public static String createFormattedMinuteString(String minutes) {
        return "0".equals(minutes) ? "due" : minutes + "min";
    }

    /**
     * Splits "5, 12,,30" into {"5", "12", "30"}: parts are trimmed and empty ones dropped. Null
     * gives an empty array.
     */
    public static String[] createStringArrayFromCsvString(String csv) {
        List<String> parts = new ArrayList<>();
        if (csv != null) {
            for (String part : csv.split(",")) {
                if (!isNullOrEmptyTrimmed(part)) {
                    parts.add(part.trim());
                }
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    public static boolean isNullOrEmptyTrimmed(String s) {
        return s == null || s.trim().length() == 0;
    }
}
