/* Stand-in for App Indexing's AppIndex: the API token for GoogleApiClient and the one AppIndexApi, whose record is shared process-wide. */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
