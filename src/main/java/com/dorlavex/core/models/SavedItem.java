package com.dorlavex.core.models;

import java.util.List;

/**
 * A favorite or recent entry: a route at a stop ("route") or a whole stop ("stop"). Two items are
 * the same entry when type and tags match; title, color and predictions may differ.
 */
public class SavedItem {
    public long _id;
    public String itemType;
    public String routeTag;
    public String directionTag;
    public String stopTag;
    public String customTitle;
    public int color;
    /**
     * Live data, never stored. Null while a request is running.
     */
    public transient List<Prediction> predictions;

    public void setAsRouteItem(String routeTag, String directionTag, String stopTag, String title, int color) {
        this.itemType = "route";
        this.routeTag = routeTag;
        this.directionTag = directionTag;
        this.stopTag = stopTag;
        this.customTitle = title;
        this.color = color;
    }

    public void setAsStopItem(String stopTag, String title, int color) {
        this.itemType = "stop";
        this.stopTag = stopTag;
        this.customTitle = title;
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SavedItem)) {
            return false;
        }
        SavedItem other = (SavedItem) o;
        if (!same(itemType, other.itemType) || !same(stopTag, other.stopTag)) {
            return false;
        }
        // a stop item is the whole stop, so only route items compare route and direction
        return !"route".equals(itemType)
                || (same(routeTag, other.routeTag) && same(directionTag, other.directionTag));
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int result = itemType != null ? itemType.hashCode() : 0;
        return 31 * result + (stopTag != null ? stopTag.hashCode() : 0);
    }

    @Override
    public String toString() {
        return itemType + ":" + routeTag + "/" + directionTag + "/" + stopTag + " \"" + customTitle + "\" color="
                + color;
    }
}
