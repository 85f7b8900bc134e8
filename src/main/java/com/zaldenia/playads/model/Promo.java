/*
 * Holds one promotion parsed from a JSON object; it is Serializable so lists of it can travel in
 * intent extras.
 */
package com.zaldenia.playads.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One promoted game, as the promotions request returns it.
 */
public class Promo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;
    private final String name, link, directLink;
    public final String image, imageLand;

    public Promo(JSONObject obj) {
        // Missing keys do not throw: id becomes 0 and each string becomes empty.
        id = obj.optInt("id");
        name = obj.optString("name");
        link = obj.optString("link");
        directLink = obj.optString("direct_link");
        image = obj.optString("image");
        imageLand = obj.optString("image_land");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getDirectLink() {
        return directLink;
    }
}
