package com.dorlavex.core.utils;

/**
 * Keyboard used by the route filter field.
 */
public enum KeyboardStyle {
    NUMBER_STYLE, FULL_KEYBOARD_STYLE
}
