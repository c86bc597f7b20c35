package com.dorlavex.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the NextBus stand-in (stubs/nextbus/server.py) once per JVM and points the app at it
 * through the nextbus.url property; waits for background work; reads what a screen shows.
 */
public final class TestSupport {
    private static Process server;

    private TestSupport() {
    }

    public static synchronized void startNextBusStandIn() throws Exception {
        if (server != null) {
            return;
        }
        server = new ProcessBuilder("python3", new File("stubs/nextbus/server.py").getAbsolutePath(), "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        int port = Integer.parseInt(line.replace("port", "").trim());
        System.setProperty("nextbus.url", "http://127.0.0.1:" + port + "/service/publicXMLFeed");
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    }

    /**
     * Runs the main looper until the condition holds, giving background threads time between
     * rounds; fails after 10 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The texts of the text views now shown on the activity's screen, in layout order.
     */
    public static List<String> screenTexts(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
