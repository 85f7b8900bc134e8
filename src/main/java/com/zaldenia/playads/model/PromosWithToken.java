package com.zaldenia.playads.model;

import java.util.ArrayList;

/**
 * The promos of one promotions response, with the token that confirms they were shown.
 */
public class PromosWithToken {

    public final ArrayList<Promo> promos;
    public final String confirmationToken;

    public PromosWithToken(ArrayList<Promo> promos, String confirmationToken) {
        this.promos = promos;
        this.confirmationToken = confirmationToken;
    }
}
