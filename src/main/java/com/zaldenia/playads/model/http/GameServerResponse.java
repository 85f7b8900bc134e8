/*
 * Parses the promotions array into Promo objects, keeping their order, and pairs them with the
 * confirmation token.
 */
package com.zaldenia.playads.model.http;

import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.PromosWithToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The promotions answer: its promos and confirmation token.
 */
public class GameServerResponse extends ServerResponse {

    public final PromosWithToken promosWithToken;

    public GameServerResponse(JSONObject obj) throws JSONException {
        super(obj);
        // Throws JSONException when promotions is missing or not an array, or when an element is
        // not an object.
        JSONArray arr = obj.getJSONArray("promotions");
        ArrayList<Promo> promos = new ArrayList<Promo>();
        for (int i = 0; i < arr.length(); i++) {
            promos.add(new Promo(arr.getJSONObject(i)));
        }
        // The token is null when the key is absent.
        promosWithToken = new PromosWithToken(promos, obj.optString("confirmation_token", null));
    }
}
