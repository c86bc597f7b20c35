/* Stand-in for App Indexing's Action: a pointer to a screen of the app; only its app URI is read back. */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final Uri appUri;

    private Action(Uri appUri) {
        this.appUri = appUri;
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action(appUri);
    }

    public Uri getAppUri() {
        return appUri;
    }
}
