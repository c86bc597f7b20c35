package com.dorlavex.core.f.recent;

import android.view.View;

import com.dorlavex.core.models.RecentItem;

/**
 * Actions of a recent card: refresh its predictions, open its screen.
 */
public interface RecentItemActionsOnClickListener {
    void onRefresh(RecentItem recentItem, int position, View view);

    void onOpenSavedItem(RecentItem recentItem);
}
