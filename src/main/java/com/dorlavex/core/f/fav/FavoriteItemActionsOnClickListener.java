package com.dorlavex.core.f.fav;

import android.view.View;

import com.dorlavex.core.models.SavedItem;

/**
 * Actions of a favorite card.
 */
public interface FavoriteItemActionsOnClickListener {
    void onDeleteSaveditem(SavedItem savedItem);

    void onRefresh(SavedItem savedItem, int position, View view);

    void onEditSavedItem(SavedItem savedItem);

    void onOpenSavedItem(SavedItem savedItem);

    void onColorChangeSavedItem(SavedItem savedItem, View paletteView);
}
