/*
 * Holds one route row with its latitude and longitude bounds. toJson writes every field into a
 * JSON object string and falls back to the tag text if building the object throws.
 */
package com.dorlavex.core.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the routes table.
 */
public class Route {
    public long _id;
    public String tag;
    public String title;
    public String color;
    public double latMin;
    public double latMax;
    public double lonMin;
    public double lonMax;

    public String toJson() {
        try {
            return new JSONObject().put("_id", _id).put("tag", tag).put("title", title)
                    .put("color", color).put("latMin", latMin).put("latMax", latMax)
                    .put("lonMin", lonMin).put("lonMax", lonMax).toString();
        } catch (JSONException e) {
            // String.valueOf turns a null tag into the text "null" rather than throwing.
            return String.valueOf(tag);
        }
    }
}
