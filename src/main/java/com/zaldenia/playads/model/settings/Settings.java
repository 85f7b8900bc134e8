/*
 * Parses the server's settings JSON into final fields; it is Serializable so it can travel as an
 * intent extra.
 */
package com.zaldenia.playads.model.settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server's settings: which formats are enabled, where images live, how clicks redirect.
 */
public class Settings implements Serializable {

    private static final long serialVersionUID = 1L;

    public final boolean backgroundRedirectEnabled;
    public final String imageUrl;
    public final ArrayList<String> formats, formatsMobile;

    public Settings(JSONObject obj) {
        // A missing key reads as false.
        backgroundRedirectEnabled = obj.optBoolean("background_redirect");
        imageUrl = obj.optString("image_url");
        formats = strings(obj.optJSONArray("formats"));
        formatsMobile = strings(obj.optJSONArray("formats_mobile"));
    }

    private static ArrayList<String> strings(JSONArray arr) {
        ArrayList<String> list = new ArrayList<String>();
        // A missing array gives an empty list. Each element is read with optString, so a
        // non-string element becomes its string form.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            list.add(arr.optString(i));
        }
        return list;
    }
}
