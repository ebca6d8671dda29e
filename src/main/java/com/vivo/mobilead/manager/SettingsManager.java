/*
 * Stores long values under string keys in the private preferences file ad_settings, through one
 * shared instance.
 */
package com.vivo.mobilead.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.ic.BaseLib;

/**
 * Values kept across launches, in the app's SharedPreferences.
 */
public class SettingsManager {
    private static final SettingsManager INSTANCE = new SettingsManager();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call, so BaseLib must hold a context before the first get or put.
     */
    private SharedPreferences preferences() {
        return BaseLib.getContext().getSharedPreferences("ad_settings", Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        // apply writes to disk in the background, but a getLong right after still sees the new
        // value.
        preferences().edit().putLong(key, value).apply();
    }
}
