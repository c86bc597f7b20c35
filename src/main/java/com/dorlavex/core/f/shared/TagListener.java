package com.dorlavex.core.f.shared;

/**
 * A screen that names itself for the trackers.
 */
public interface TagListener {
    String onGetTag();
}
