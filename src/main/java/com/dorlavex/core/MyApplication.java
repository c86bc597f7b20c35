package com.dorlavex.core;

import android.app.Application;

import com.dorlavex.core.f.shared.TagListener;
import com.dorlavex.core.openiab.InAppConfig;
import com.dorlavex.core.utils.L;

public class MyApplication extends Application {

    /**
     * The trackers a screen view can be sent to.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.log();
        InAppConfig.init(this);
    }

    /**
     * Stand-in for the analytics tracker (no analytics service here): the screen view is only
     * logged.
     */
    public void sendTrackers(TrackerName trackerName, TagListener screen) {
        L.log(trackerName + " screen view: " + screen.onGetTag());
    }
}
