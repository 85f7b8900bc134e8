/*
 * Holds the server address, the request paths and the query keys and values used when calling the
 * ad server. Requests build their URLs from the base address plus one of the paths, and promotion
 * requests add a promotion format and an ad format taken from the nested value sets.
 */
package com.zaldenia.playads.http;

public interface Contract {

    // Url constants
    public static final String BASE_URL = "https://api.adserver.example";
    public static final String PROMOTIONS_PATH = "/promotions";
    public static final String SETTINGS_PATH = "/settings";
    public static final String CONFIRMATION_PATH = "/promotions/confirm";
    // Query param names and values
    public interface Format {
        /**
         * These two strings are the query keys; the values below go under them in the promotions
         * request.
         */
        public static final String PROMOTION = "promotion_format";
        public static final String AD = "ad_format";
        /**
         * Values for the ad format key. Unlike the promotion set, this set has gift screen and
         * direct scratch entries and no plain scratch entry.
         */
        public interface Ad {
            public static final String COVER_FLOW = "cover_flow";
            public static final String GAMES_LIST = "games_list";
            public static final String LIGHT_WEIGHT = "lightweight";
            public static final String SLOT_MACHINE = "slot_machine";
            public static final String GIFT_SCREEN = "gift_screen";
            public static final String MEMORY = "memory";
            public static final String DIRECT_SCRATCH = "direct_scratch";
        }
        /**
         * Values for the promotion format key, chosen per type in HttpClient.getPromotionsParams;
         * there the gift screen type also maps to SCRATCH.
         */
        public interface Promotion {
            public static final String COVER_FLOW = "cover_flow";
            public static final String GAMES_LIST = "games_list";
            public static final String LIGHT_WEIGHT = "lightweight";
            public static final String SLOT_MACHINE = "slot_machine";
            public static final String SCRATCH = "scratch";
            public static final String MEMORY = "memory";
        }
    }
}
