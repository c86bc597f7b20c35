package com.dorlavex.core.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the stops table. stopId may be null or empty; routesCsv lists the route tags that
 * serve the stop, comma separated.
 */
public class Stop {
    public long _id;
    public String tag;
    public String title;
    public double lat;
    public double lon;
    public String stopId;
    public String routesCsv;
    public String directionName;

    public String toJson() {
        try {
            return new JSONObject().put("_id", _id).put("tag", tag).put("title", title)
                    .put("lat", lat).put("lon", lon).put("stopId", stopId)
                    .put("routesCsv", routesCsv).put("directionName", directionName).toString();
        } catch (JSONException e) {
            return String.valueOf(tag);
        }
    }
}
