package com.zaldenia.playads.persist;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.PromosWithToken;
import com.zaldenia.playads.model.settings.Settings;

/**
 * What the SDK keeps in memory for the life of the process.
 */
public class InMem {

    public static int appId;
    public static String appSecret;
    public static Settings settings;
    // the type of the kept promotions response
    public static PlayAdsType responseType;
    public static PromosWithToken promosWithToken;

    private InMem() {}
}
