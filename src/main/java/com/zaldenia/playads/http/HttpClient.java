/*
 * Talks to the ad server over REST. Each instance gets the full identification header set once, in
 * the constructor, and sends it with every request. The settings call and the promotions call are
 * GET requests, and the confirmation call is a POST. Each of the three parses the response body as
 * a JSON object and wraps it in a response model. The base address is static, so an override set
 * by setCustomBaseUrl applies to every instance on its next request.
 */
package com.zaldenia.playads.http;

import android.content.Context;
import android.net.Uri;

import com.zaldenia.playads.PlayAds;
import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.http.GameServerResponse;
import com.zaldenia.playads.model.http.ServerResponse;
import com.zaldenia.playads.model.http.SettingsServerResponse;
import com.zaldenia.playads.persist.InMem;
import com.zaldenia.playads.persist.Prefs;
import com.zaldenia.playads.util.SettingsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.droidparts.net.http.HTTPException;
import org.droidparts.net.http.HTTPResponse;
import org.droidparts.net.http.RESTClient2;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * HttpClient
 *
 *  Used for communication with the server.
 *
 */
public class HttpClient extends RESTClient2 implements Contract {

    /**
     * The credentials come from the InMem static fields and the token comes from Prefs, so these
     * must be populated before this constructor is used.
     */
    public HttpClient(Context ctx) {
        this(ctx, InMem.appId, InMem.appSecret, new Prefs(ctx).getAppToken());
    }

    public HttpClient(Context ctx, int appId, String appSecret, UUID appToken ) {

        // The user agent is the client name, a slash and the SDK version, for example "PlayAds
        // Android SDK/" followed by PlayAds.VERSION.
        super(ctx, getUserAgent(Headers.CLIENT + "/" + PlayAds.VERSION), false);

        final Map<String, String> headers = Headers.getHeaders(ctx, appId, appSecret, appToken);

        // The headers are copied once here. A later call to Headers.setOEMId only affects clients
        // created after it.
        for (String key : headers.keySet()) {
            putHeader(key, headers.get(key));
        }
    }

    public SettingsServerResponse getSettingsResponse() throws HTTPException, JSONException {
        // Throws JSONException if the body is not a JSON object, and passes on HTTPException from
        // the request.
        final HTTPResponse r = get(getBaseUrl() + SETTINGS_PATH);
        return new SettingsServerResponse(new JSONObject(r.body));
    }

    public ServerResponse postConfirmationToken(String token) throws HTTPException, JSONException {

        Map<String, String> args = new HashMap<String, String>();
        args.put("confirmation_token", token);
        // The token is sent as the form field confirmation_token.
        HTTPResponse r = post(getBaseUrl() + CONFIRMATION_PATH, args);
        return new ServerResponse(new JSONObject(r.body));
    }

    public GameServerResponse getGames(PlayAdsType type, boolean confirm) throws HTTPException, JSONException {

        // Uri.Builder encodes each appended value. The parameters come from a HashMap, so their
        // order in the query string is not fixed.
        Uri.Builder uribuild = Uri.parse(getBaseUrl() + PROMOTIONS_PATH).buildUpon();

        Map<String, String> params = getPromotionsParams(type, confirm);

        for (String key: params.keySet()) {
            uribuild.appendQueryParameter(key, params.get(key));
        }

        HTTPResponse r = get(uribuild.build().toString());

        return new GameServerResponse(new JSONObject(r.body));
    }

    public static Map<String, String> getPromotionsParams(PlayAdsType type, boolean confirm) {

        // find promotion query params
        String promoKey, adKey = SettingsUtil.fromType(type);

        switch (type) {
            case SCRATCH_SCREEN:
                promoKey = Format.Promotion.SCRATCH;
                break;
            case LIGHT_WEIGHT:
                promoKey = Format.Promotion.LIGHT_WEIGHT;
                break;
            case GAME_LIST:
                promoKey = Format.Promotion.GAMES_LIST;
                break;
            // The gift screen shares the scratch promotion format with the scratch screen type.
            case GIFT_SCREEN:
                promoKey = Format.Promotion.SCRATCH;
                break;
            case SLOT_MACHINE:
                promoKey = Format.Promotion.SLOT_MACHINE;
                break;
            case COVER_FLOW:
                promoKey = Format.Promotion.COVER_FLOW;
                break;
            case MEMORY_GAME:
            	promoKey = Format.Promotion.MEMORY;
            	break;
            // Any other type ends the call with IllegalArgumentException before a map is built.
            default:
                throw new IllegalArgumentException("wtf?!");
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put(Format.PROMOTION, promoKey);
        params.put(Format.AD, adKey);
        // The flag is inverted: getPromotionsParams(COVER_FLOW, true) yields
        // promotion_format=cover_flow, the mapped ad_format, and preload=0, while confirm=false
        // yields preload=1.
        params.put("preload", confirm ? "0" : "1");

        return params;
    }

    // Overrides the default base url when set
    private static String customBaseUrl;

    /**
     * Reads the override on every call, so changing it takes effect on the next request without
     * creating a new client.
     */
    private static String getBaseUrl() {
        return customBaseUrl != null ? customBaseUrl : BASE_URL;
    }

    /**
     * Passing null restores BASE_URL.
     */
    public static void setCustomBaseUrl(String url) {
        customBaseUrl = url;
    }
}
