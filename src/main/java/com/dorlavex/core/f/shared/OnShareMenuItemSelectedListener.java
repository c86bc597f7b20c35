package com.dorlavex.core.f.shared;

import android.view.MenuItem;

public interface OnShareMenuItemSelectedListener {
    void launchShareIntent(MenuItem item);
}
