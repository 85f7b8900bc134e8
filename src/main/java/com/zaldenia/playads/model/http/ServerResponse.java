package com.zaldenia.playads.model.http;

import org.json.JSONObject;

/**
 * A JSON answer of the ad server; "status" is set by the confirmation request.
 */
public class ServerResponse {

    public final String status;

    public ServerResponse(JSONObject obj) {
        status = obj.optString("status");
    }
}
