/*
 * Stores favorites, recently opened screens and two settings in one private preferences file.
 * Favorites and recents are each one JSON array string, and every write reads the whole list back,
 * changes it in memory and writes the whole array again. SavedItem objects pass through toJson and
 * fromJson, and each recent entry wraps the same object under savedItem together with a timestamp.
 * If a stored string fails to parse, the error is logged and the items read before the failure are
 * returned.
 */
package com.dorlavex.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorlavex.core.models.RecentItem;
import com.dorlavex.core.models.SavedItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorites, recent items and small settings, kept in the app's shared preferences. Favorites and
 * recents are stored as JSON arrays.
 */
public class SharedPreferenceHelper {
    private static final String PREFS = "transit_core_prefs";
    private static final String KEY_FAVORITES = "favorites";
    private static final String KEY_RECENTS = "recents";
    private static final String KEY_KEYBOARD = "route filter keyboard";
    private static final String KEY_RATED = "has rated app";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static List<SavedItem> getSavedItems(Context context) {
        List<SavedItem> items = new ArrayList<>();
        try {
            // The "[]" default makes a first run give an empty list instead of a parse error.
            JSONArray array = new JSONArray(prefs(context).getString(KEY_FAVORITES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                items.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            L.printStackTrace(e);
        }
        return items;
    }

    /**
     * Replaces the stored item equal to this one in place, or adds it at the end with a new _id.
     */
    public static void putFavorites(Context context, SavedItem savedItem) {
        List<SavedItem> items = getSavedItems(context);
        // indexOf uses SavedItem.equals, so whichever fields that method compares decide whether
        // this is an update or a new favorite.
        int index = items.indexOf(savedItem);
        if (index != -1) {
            // The stored _id is carried over, so the replaced entry keeps its id and its position
            // in the list.
            savedItem._id = items.get(index)._id;
            items.set(index, savedItem);
        } else {
            // A new id is one more than the largest stored id. An empty list gives 1, and ids 1, 2
            // and 5 give 6. An id freed by a delete is handed out again only when no larger id
            // remains.
            long maxId = 0;
            for (SavedItem item : items) {
                maxId = Math.max(maxId, item._id);
            }
            savedItem._id = maxId + 1;
            items.add(savedItem);
        }
        saveItems(context, items);
    }

    public static void deleteFavorites(Context context, SavedItem savedItem) {
        List<SavedItem> items = getSavedItems(context);
        // remove also uses equals and drops only the first match. An item that is not stored
        // leaves the list unchanged, but the list is still written back.
        items.remove(savedItem);
        saveItems(context, items);
    }

    private static void saveItems(Context context, List<SavedItem> items) {
        JSONArray array = new JSONArray();
        for (SavedItem item : items) {
            array.put(toJson(item));
        }
        // apply writes to disk later but updates the in-memory preferences at once, so a
        // getSavedItems right after this already sees the new list.
        prefs(context).edit().putString(KEY_FAVORITES, array.toString()).apply();
        L.log(array.length() + " favorites saved");
    }

    public static List<RecentItem> getRecentItems(Context context) {
        List<RecentItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(KEY_RECENTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // An entry without a savedItem object or a timestamp throws here and ends the
                // read, so only the earlier entries are returned.
                items.add(new RecentItem(fromJson(o.getJSONObject("savedItem")), o.getLong("timestamp")));
            }
        } catch (JSONException e) {
            L.printStackTrace(e);
        }
        return items;
    }

    /**
     * An item opened again replaces its older entry, so each screen is listed once, with the time
     * it was last opened.
     */
    public static void putRecentItem(Context context, RecentItem recentItem) {
        List<RecentItem> items = getRecentItems(context);
        // Removing by equals and then appending keeps the list in opening order, with the most
        // recently opened item last.
        items.remove(recentItem);
        items.add(recentItem);
        JSONArray array = new JSONArray();
        try {
            for (RecentItem item : items) {
                array.put(new JSONObject().put("savedItem", toJson(item.mSavedItem))
                        .put("timestamp", item.mTimestampInMilli));
            }
        } catch (JSONException e) {
            L.printStackTrace(e);
        }
        prefs(context).edit().putString(KEY_RECENTS, array.toString()).apply();
    }

    private static JSONObject toJson(SavedItem item) {
        JSONObject o = new JSONObject();
        try {
            o.put("_id", item._id).put("itemType", item.itemType).put("routeTag", item.routeTag)
                    .put("directionTag", item.directionTag).put("stopTag", item.stopTag)
                    .put("customTitle", item.customTitle).put("color", item.color);
        } catch (JSONException e) {
            L.printStackTrace(e);
        }
        return o;
    }

    private static SavedItem fromJson(JSONObject o) {
        SavedItem item = new SavedItem();
        item._id = o.optLong("_id");
        // Android's JSONObject.put drops a key whose value is null, so toJson leaves null fields
        // out, and the null fallback here turns them back into null. _id and color fall back to 0.
        item.itemType = o.optString("itemType", null);
        item.routeTag = o.optString("routeTag", null);
        item.directionTag = o.optString("directionTag", null);
        item.stopTag = o.optString("stopTag", null);
        item.customTitle = o.optString("customTitle", null);
        item.color = o.optInt("color");
        return item;
    }

    public static KeyboardStyle getRouteFilterKeyboardType(Context context) {
        String style = prefs(context).getString(KEY_KEYBOARD, KeyboardStyle.FULL_KEYBOARD_STYLE.name());
        // The key is only ever written with name(), which valueOf reverses. Any other string
        // stored under it would make valueOf throw IllegalArgumentException. With nothing stored,
        // the full keyboard is used.
        return KeyboardStyle.valueOf(style);
    }

    public static void putRouteFilterKeyboardType(Context context, KeyboardStyle keyboardStyle) {
        prefs(context).edit().putString(KEY_KEYBOARD, keyboardStyle.name()).apply();
    }

    public static boolean hasRatedApp(Context context) {
        return prefs(context).getBoolean(KEY_RATED, false);
    }

    public static void setHasRatedApp(Context context, boolean hasRated) {
        prefs(context).edit().putBoolean(KEY_RATED, hasRated).apply();
    }
}
