package com.dorlavex.core.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the directions table. Only directions with useForUI 1 are offered to the user.
 */
public class Direction {
    public long _id;
    public String route__tag;
    public String tag;
    public String title;
    public String name;
    public String branch;
    public int useForUI;

    public String toJson() {
        try {
            return new JSONObject().put("_id", _id).put("route__tag", route__tag).put("tag", tag)
                    .put("title", title).put("name", name).put("branch", branch)
                    .put("useForUI", useForUI).toString();
        } catch (JSONException e) {
            return String.valueOf(tag);
        }
    }
}
