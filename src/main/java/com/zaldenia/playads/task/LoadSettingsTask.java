/*
 * Reads the settings from the key-value store, and only when none are kept fetches them from the
 * server and stores the raw JSON, so each later run parses the kept copy without a request.
 */
package com.zaldenia.playads.task;

import android.content.Context;

import com.zaldenia.playads.http.HttpClient;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.persist.KeyValManager;

import org.droidparts.concurrent.task.AsyncTaskResultListener;
import org.droidparts.concurrent.task.SimpleAsyncTask;
import org.json.JSONObject;

/**
 * Gives the kept settings, or requests them from the server and keeps them.
 */
public class LoadSettingsTask extends SimpleAsyncTask<Settings> {

    public LoadSettingsTask(Context ctx, AsyncTaskResultListener<Settings> resultListener) {
        super(ctx, resultListener);
    }

    @Override
    protected Settings onExecute() throws Exception {
        KeyValManager keyVal = new KeyValManager(getContext());
        String json = keyVal.getSettingsJson();
        // A null JSON means nothing is kept yet; once a response is stored, this branch is skipped
        // on every later run.
        if (json == null) {
            json = new HttpClient(getContext()).getSettingsResponse().settingsJson;
            keyVal.setSettingsJson(json);
        }
        // Kept and fetched settings go through the same JSON parse, so malformed stored text fails
        // here and the task reports the exception, not a result.
        return new Settings(new JSONObject(json));
    }
}
