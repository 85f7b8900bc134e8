package com.zaldenia.playads.api.unity;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.zaldenia.playads.AdsTestBase;

import java.util.concurrent.Callable;

import org.junit.Test;

public class UnityAPITest extends AdsTestBase {

    @Test
    public void unityCallsReachPlayAdsAndEachCallbackArrivesByName() throws Exception {
        UnityPlayer.messages.clear();
        UnityPlayer.currentActivity = caller;
        UnityAPI.init("4242", "secret");
        UnityAPI.version();
        assertTrue(UnityPlayer.messages.contains("PlayAdsSDKInstance.SDKReadyCallback(App id: 4242.)"));
        assertTrue(UnityPlayer.messages.contains("PlayAdsSDKInstance.PlayAdsVersionCallback(2.5.0)"));

        keepSettings("\"lightweight\"", "\"lightweight\"", false);
        UnityAPI.cache("Smart", "portrait");
        awaitMessage("PlayAdsSDKInstance.InterstitialReadyCallback(LIGHT_WEIGHT)");
        UnityAPI.show("CoverFlow", "portrait");
        awaitMessage("PlayAdsSDKInstance.InterstitialShownCallback(LIGHT_WEIGHT)");
    }

    private static void awaitMessage(final String message) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UnityPlayer.messages.contains(message);
            }
        });
    }
}
