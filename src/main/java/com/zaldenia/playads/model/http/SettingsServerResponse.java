package com.zaldenia.playads.model.http;

import com.zaldenia.playads.model.settings.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings answer. The "settings" object's JSON is kept so it can be stored as it came.
 */
public class SettingsServerResponse extends ServerResponse {

    public final String settingsJson;
    public final Settings settings;

    public SettingsServerResponse(JSONObject obj) throws JSONException {
        super(obj);
        JSONObject settingsObj = obj.getJSONObject("settings");
        settingsJson = settingsObj.toString();
        settings = new Settings(settingsObj);
    }
}
