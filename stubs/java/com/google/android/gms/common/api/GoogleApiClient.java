/* Stand-in for Play services' GoogleApiClient: no service to bind to; it only keeps whether it was told to connect. */
package com.google.android.gms.common.api;

import android.content.Context;

public final class GoogleApiClient {
    private boolean connected;

    private GoogleApiClient() {
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private int apiCount;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context must not be null");
            }
        }

        public Builder addApi(Api api) {
            apiCount++;
            return this;
        }

        public GoogleApiClient build() {
            if (apiCount == 0) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient();
        }
    }
}
