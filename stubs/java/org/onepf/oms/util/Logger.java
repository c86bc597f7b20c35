/* Stand-in for OpenIAB's Logger: only the switch the app flips; this stand-in logs nothing. */
package org.onepf.oms.util;

public final class Logger {
    private static volatile boolean loggable;

    private Logger() {
    }

    public static void setLoggable(boolean enabled) {
        loggable = enabled;
    }

    public static boolean isLoggable() {
        return loggable;
    }
}
