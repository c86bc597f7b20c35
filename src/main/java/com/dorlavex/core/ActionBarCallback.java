package com.dorlavex.core;

public interface ActionBarCallback {
    void setActionBarTitle(String title);
}
