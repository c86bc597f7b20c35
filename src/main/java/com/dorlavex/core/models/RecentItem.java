/*
 * Pairs a SavedItem with the time it was opened. Ordering looks only at the timestamp, while
 * equality and hashing look only at the SavedItem, so two opens of the same item at different
 * times are equal.
 */
package com.dorlavex.core.models;

/**
 * A screen the user opened and when. Sorted newest first; equal when the saved items are.
 */
public class RecentItem implements Comparable<RecentItem> {
    public SavedItem mSavedItem;
    public long mTimestampInMilli;

    public RecentItem(SavedItem savedItem, long timestampInMilli) {
        mSavedItem = savedItem;
        mTimestampInMilli = timestampInMilli;
    }

    @Override
    public int compareTo(RecentItem another) {
        // The arguments are reversed to sort newest first: timestamps 2000 and 1000 sort as 2000,
        // then 1000.
        return Long.compare(another.mTimestampInMilli, mTimestampInMilli);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RecentItem && mSavedItem != null && mSavedItem.equals(((RecentItem) o).mSavedItem);
    }

    @Override
    public int hashCode() {
        return mSavedItem != null ? mSavedItem.hashCode() : 0;
    }

    @Override
    public String toString() {
        return mSavedItem + " at " + mTimestampInMilli;
    }
}
