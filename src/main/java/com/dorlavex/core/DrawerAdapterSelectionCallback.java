package com.dorlavex.core;

/**
 * Lets a fragment check its side menu entry, named by its id.
 */
public interface DrawerAdapterSelectionCallback {
    void setDrawerItemSelection(long drawerItemId);
}
