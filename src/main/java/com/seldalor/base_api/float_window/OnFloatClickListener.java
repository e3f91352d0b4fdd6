package com.seldalor.base_api.float_window;

/**
 * Replaces the float window's own user-center dialog when registered.
 */
public interface OnFloatClickListener {
    void onFloatClick();
}
