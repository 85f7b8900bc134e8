package com.zaldenia.playads.persist;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app token: one random UUID made on first use and kept from then on.
 */
public class Prefs {

    private static final String APP_TOKEN = "app_token";

    private final SharedPreferences prefs;

    public Prefs(Context ctx) {
        prefs = ctx.getSharedPreferences("playads_prefs", Context.MODE_PRIVATE);
    }

    public UUID getAppToken() {
        String token = prefs.getString(APP_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(APP_TOKEN, token).commit();
        }
        return UUID.fromString(token);
    }
}
