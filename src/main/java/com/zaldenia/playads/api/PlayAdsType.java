package com.zaldenia.playads.api;

/**
 * The interstitial types the SDK can cache and show, one ad screen each.
 */
public enum PlayAdsType {
    COVER_FLOW, GAME_LIST, GIFT_SCREEN, SCRATCH_SCREEN, SLOT_MACHINE, MEMORY_GAME, LIGHT_WEIGHT
}
