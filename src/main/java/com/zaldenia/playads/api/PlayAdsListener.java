package com.zaldenia.playads.api;

/**
 * Receives the SDK's callbacks, on the main thread.
 */
public interface PlayAdsListener {

    void onCached(PlayAdsType type);

    void onShown(PlayAdsType type);

    void onTapped(PlayAdsPromo promo);

    void onError(Exception ex);
}
