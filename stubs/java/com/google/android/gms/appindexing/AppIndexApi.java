/* Stand-in for App Indexing's AppIndexApi: the indexing service records what it is told; start adds an action to the started list and end takes it off. */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class AppIndexApi {
    private final List<Action> started = new ArrayList<>();

    AppIndexApi() {
    }

    public synchronized void start(GoogleApiClient client, Action action) {
        started.add(action);
    }

    public synchronized void end(GoogleApiClient client, Action action) {
        started.remove(action);
    }

    /** The actions started and not yet ended, oldest first. */
    public synchronized List<Action> getStartedActions() {
        return new ArrayList<>(started);
    }
}
