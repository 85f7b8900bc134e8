package com.zaldenia.playads.persist;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the server's settings JSON across runs, so they are not requested each time.
 */
public class KeyValManager {

    private static final String SETTINGS_JSON = "settings_json";

    private final SharedPreferences prefs;

    public KeyValManager(Context ctx) {
        prefs = ctx.getSharedPreferences("playads_keyval", Context.MODE_PRIVATE);
    }

    public String getSettingsJson() {
        return prefs.getString(SETTINGS_JSON, null);
    }

    /**
     * null removes the kept settings.
     */
    public void setSettingsJson(String json) {
        prefs.edit().putString(SETTINGS_JSON, json).commit();
    }
}
