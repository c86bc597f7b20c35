package com.dorlavex.core.f.shared;

import com.dorlavex.core.TestSupport;
import com.dorlavex.core.nextbus.data.CommandVehicleLocations;
import com.dorlavex.core.nextbus.webservice.NBRestClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Set;
import java.util.TreeSet;

/**
 * Vehicle ids in the stand-in's feed and on a map. Buses go in and out of service by the clock,
 * so a map is matched with the feed as read before the screen opened or as read now.
 */
public final class FeedVehicles {
    private static final String SNIPPET = "Vehicle ID:";

    public static Set<String> inFeed(String... routeTags) throws Exception {
        Set<String> ids = new TreeSet<>();
        for (String routeTag : routeTags) {
            for (CommandVehicleLocations.Vehicle v
                    : NBRestClient.getCommandVehicleLocations("lkt", routeTag, "0").getVehicles()) {
                ids.add(v.getId());
            }
        }
        return ids;
    }

    public static Set<String> onMap(GoogleMap map) {
        Set<String> ids = new TreeSet<>();
        for (Marker m : map.getMarkers()) {
            if (m.getSnippet() != null && m.getSnippet().startsWith(SNIPPET)) {
                ids.add(m.getSnippet().substring(SNIPPET.length()));
            }
        }
        return ids;
    }

    public static void waitForFeedVehicles(final GoogleMap map, final Set<String> before,
                                           final String... routeTags) throws Exception {
        TestSupport.waitFor(() -> onMap(map).equals(before) || onMap(map).equals(inFeed(routeTags)));
    }
}
