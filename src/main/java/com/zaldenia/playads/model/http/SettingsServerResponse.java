package com.zaldenia.playads.model.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings answer. Its "settings" object's JSON, as it is stored.
 */
public class SettingsServerResponse extends ServerResponse {

    public final String settingsJson;

    public SettingsServerResponse(JSONObject obj) throws JSONException {
        super(obj);
        settingsJson = obj.getJSONObject("settings").toString();
    }
}
