/* Stand-in for OpenIAB's Logger: only the switch the app flips; this stand-in logs nothing. */
package org.onepf.oms.util;

public final class Logger {
    private Logger() {
    }

    public static void setLoggable(boolean enabled) {
    }
}
