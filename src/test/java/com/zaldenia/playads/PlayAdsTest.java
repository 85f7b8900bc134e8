package com.zaldenia.playads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.api.unity.UnityAPI;
import com.zaldenia.playads.delegate.PlayAdsWorker;
import com.zaldenia.playads.http.Contract;
import com.zaldenia.playads.http.Headers;
import com.zaldenia.playads.http.HttpClient;
import com.zaldenia.playads.persist.InMem;
import com.zaldenia.playads.persist.KeyValManager;
import com.zaldenia.playads.persist.Prefs;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlayAdsTest extends AdsTestBase {

    @Test
    public void callsBeforeInitThrowAndTheSameIdInitIsSkipped() throws Exception {
        Field lastAppId = PlayAds.class.getDeclaredField("lastAppId");
        lastAppId.setAccessible(true);
        lastAppId.setInt(null, -1);
        try {
            PlayAds.cache();
            throw new AssertionError("cache before init");
        } catch (IllegalStateException expected) {
        }
        PlayAds.init(app, 500, "first");
        keepSettings("\"lightweight\"", "", false);
        PlayAds.init(app, 500, "second");
        assertEquals("first", InMem.appSecret);
        assertTrue(new KeyValManager(app).getSettingsJson() != null);
        PlayAds.init(app, 501, "third");
        assertNull(new KeyValManager(app).getSettingsJson());
    }

    @Test
    public void oemIdGoesOutWithLaterClientsHeaders() {
        PlayAds.setOEMId("oem-7");
        Map<String, String> headers = Headers.getHeaders(app, 3, "s", new Prefs(app).getAppToken());
        assertEquals("oem-7", headers.get("X-HitFox-Application-Oem"));
        PlayAds.setOEMId(null);
    }

    @Test
    public void cacheLoadsAndKeepsSettingsThenPreloadsThePromotions() throws Exception {
        PlayAds.cache(PlayAdsType.COVER_FLOW);
        awaitEvent("cached COVER_FLOW");
        assertEquals("GET /settings", server.requests.get(0));
        assertTrue(server.requests.get(1).startsWith("GET /promotions?"));
        assertTrue(server.requests.get(1).contains("preload=1"));
        assertTrue(new KeyValManager(app).getSettingsJson().contains("cover_flow"));
        assertEquals(PlayAdsType.COVER_FLOW, InMem.responseType);

        // a removed listener hears no more
        PlayAds.removeListener(this);
        PlayAds.cache(PlayAdsType.COVER_FLOW);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests.size() == 3;
            }
        });
        Thread.sleep(200);
        idle();
        assertEquals(1, events.size());
    }

    @Test
    public void aTypeTheSettingsDoNotEnableEndsInError() throws Exception {
        keepSettings("\"lightweight\"", "", false);
        PlayAds.cache(PlayAdsType.LIGHT_WEIGHT);
        awaitEvent("cached LIGHT_WEIGHT");
        server.requests.clear();
        PlayAds.cache(PlayAdsType.SLOT_MACHINE);
        awaitEvent("error Type SLOT_MACHINE disabled.");
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void cacheWithoutTypePicksAnEnabledFormatOfTheConnection() throws Exception {
        boolean mobile = com.zaldenia.playads.util.ConnectivityUtil.isMobile(app);
        // only the connection's own list makes the pick certain
        keepSettings(mobile ? "\"memory\", \"lightweight\"" : "\"memory\"", mobile ? "\"memory\"" : "\"lightweight\"", false);
        PlayAds.cache();
        awaitEvent("cached MEMORY_GAME");

        PlayAds.init(app, 900, "secret");
        keepSettings(mobile ? "\"memory\"" : "", mobile ? "" : "\"memory\"", false);
        PlayAds.cache();
        awaitEvent("error No random type available.");
    }

    @Test
    public void showOpensTheLightWeightAdAndItsTapCountsTheClickThenOpensTheStore() throws Exception {
        keepSettings("\"lightweight\"", "\"lightweight\"", true);
        PlayAdsActivity screen = show(PlayAdsType.LIGHT_WEIGHT);
        PlayAdsActivity loadingScreen = Robolectric.buildActivity(PlayAdsActivity.class, loading).setup().get();
        assertSame(loadingScreen, PlayAdsWorker.loadingActivity);
        assertEquals("shown LIGHT_WEIGHT", lastEvent("shown "));
        awaitConfirmation();
        final View close = screen.findViewById(R.id.btn_close);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return close.getVisibility() == View.VISIBLE;
            }
        });

        screen.findViewById(R.id.view_image).performClick();
        assertEquals("market://details?id=com.example.snowracer", openedStorePage());
        assertTrue(server.requests.contains("GET /click/1"));
        assertEquals("tapped LIGHT_WEIGHT,1,Snow Racer", lastEvent("tapped"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutBackgroundRedirectTheLinkOpensAndTheBackKeyCancelsAPendingRedirect() throws Exception {
        PlayAdsActivity screen = show(PlayAdsType.LIGHT_WEIGHT);
        screen.findViewById(R.id.view_image).performClick();
        assertEquals(server.baseUrl() + "/click/1", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());

        PlayAds.init(app, 901, "secret");
        keepSettings("\"lightweight\"", "\"lightweight\"", true);
        screen = show(PlayAdsType.LIGHT_WEIGHT);
        screen.findViewById(R.id.view_image).performClick();
        screen.onBackPressed();
        Thread.sleep(500);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void closeReachesUnityAndAnInstallIsHeardOnceWhileTheScreenIsUp() throws Exception {
        UnityPlayer.messages.clear();
        PlayAds.addListener(UnityAPI.UNITY_LISTENER);
        PlayAdsActivity screen = show(PlayAdsType.LIGHT_WEIGHT);

        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.snowracer"));
        assertEquals(1, shadowOf(app).getReceiversForIntent(added).size());
        app.sendBroadcast(added);
        idle();
        assertTrue(shadowOf(app).getReceiversForIntent(added).isEmpty());

        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(UnityPlayer.messages.contains("PlayAdsSDKInstance.InterstitialClosedCallback(LIGHT_WEIGHT)"));
    }

    @Test
    public void aShownGiftScreenIsServedAgainAsAScratchScreenFromMemory() throws Exception {
        show(PlayAdsType.GIFT_SCREEN);
        int requests = server.requests.size();
        events.clear();
        PlayAdsActivity scratch = show(PlayAdsType.SCRATCH_SCREEN);
        assertEquals(requests, server.requests.size());
        assertFalse(events.contains("shown SCRATCH_SCREEN"));
        assertTrue(scratch.findViewById(R.id.scratch_view) != null);

        // a fresh load after a kept gift screen is shown and confirmed as usual
        show(PlayAdsType.GIFT_SCREEN);
        server.requests.clear();
        show(PlayAdsType.LIGHT_WEIGHT);
        assertEquals("shown LIGHT_WEIGHT", lastEvent("shown "));
        awaitConfirmation();
    }

    private static void awaitConfirmation() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests.contains("POST /promotions/confirm");
            }
        });
    }

    @Test
    public void eachTypeAsksForItsPromotionAndAdFormat() {
        String[][] expected = {
                {"COVER_FLOW", "cover_flow", "cover_flow"}, {"GAME_LIST", "games_list", "games_list"},
                {"GIFT_SCREEN", "scratch", "gift_screen"}, {"SCRATCH_SCREEN", "scratch", "direct_scratch"},
                {"SLOT_MACHINE", "slot_machine", "slot_machine"}, {"MEMORY_GAME", "memory", "memory"},
                {"LIGHT_WEIGHT", "lightweight", "lightweight"}};
        for (String[] row : expected) {
            Map<String, String> params = HttpClient.getPromotionsParams(PlayAdsType.valueOf(row[0]), true);
            assertEquals(row[1], params.get(Contract.Format.PROMOTION));
            assertEquals(row[2], params.get(Contract.Format.AD));
            assertEquals("0", params.get("preload"));
        }
    }
}
