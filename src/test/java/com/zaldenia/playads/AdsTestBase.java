/*
 * Shared base for the ad tests, run under Robolectric against a local ad server. The server is
 * started once per class and its base URL is given to the HTTP client. Before each test the SDK is
 * initialised with a new app id, the in-memory promotions are cleared and this instance is
 * registered as the listener. Each callback is recorded as a text event. Helpers show an ad type,
 * follow started activities until the ad screen or a store page appears, and poll with a timeout
 * while draining the main looper. This draining is what delivers background task results to the
 * test thread.
 */
package com.zaldenia.playads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zaldenia.playads.api.PlayAdsListener;
import com.zaldenia.playads.api.PlayAdsPromo;
import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.api.unity.UnityAPI;
import com.zaldenia.playads.http.HttpClient;
import com.zaldenia.playads.persist.InMem;
import com.zaldenia.playads.persist.KeyValManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.AdServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the library against the ad server stand-in, as an app calls it, recording the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdsTestBase implements PlayAdsListener {

    /**
     * Static, so all tests of a class share one server started in startServer.
     */
    protected static AdServer server;
    /**
     * Pre-incremented before use, so the first init gets id 2 and each later test a new one.
     */
    private static int appId = 1;

    /**
     * One entry per callback, in arrival order, such as "cached TYPE", "shown TYPE", "tapped" plus
     * the promo, or "error" plus the message.
     */
    protected final List<String> events = new ArrayList<String>();
    protected Application app;
    protected Activity caller;
    /** The loading screen that the last show started before its ad screen, if any. */
    protected Intent loading;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AdServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void initSdk() {
        app = RuntimeEnvironment.getApplication();
        // Points the client at the local server before init, so every request goes there.
        HttpClient.setCustomBaseUrl(server.baseUrl());
        // The activity that show() is called from; it only has to be a set-up activity.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // a new id each test, so init runs and drops the settings an earlier test loaded; the
        // promotions it kept go too, as in a new process
        PlayAds.init(app, ++appId, "secret");
        // Clears the promotions the library keeps in memory, so a show cannot reuse an earlier
        // test's response.
        InMem.responseType = null;
        InMem.promosWithToken = null;
        PlayAds.addListener(this);
        // Clears the recorded requests, so a test sees only the requests it caused.
        server.requests.clear();
    }

    @After
    public void removeListener() {
        PlayAds.removeListener(this);
        // The Unity listener is removed as well, so if a test registered it, it does not receive
        // later tests' events.
        PlayAds.removeListener(UnityAPI.UNITY_LISTENER);
    }

    /** Keeps settings as if the server had sent them, so the next load takes them. */
    protected void keepSettings(String formats, String formatsMobile, boolean backgroundRedirect) {
        // The format arguments are spliced in as raw JSON array elements, so callers pass quoted
        // names. The image URL ends in a slash because image URLs are built by joining that base
        // with each promo's path.
        new KeyValManager(app).setSettingsJson("{\"background_redirect\": " + backgroundRedirect
                + ", \"image_url\": \"" + server.baseUrl() + "/images/\", \"formats\": [" + formats
                + "], \"formats_mobile\": [" + formatsMobile + "]}");
    }

    /** Shows the type as an app does and opens the ad screen that the library starts. */
    protected PlayAdsActivity show(PlayAdsType type) throws Exception {
        PlayAds.show(caller, type);
        // Polls the activities the library starts: one without a "type" extra is kept as the
        // loading screen, and the first with that extra is the ad screen.
        final Intent[] screen = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.hasExtra("type")) screen[0] = next;
                else if (next != null) loading = next;
                return screen[0] != null;
            }
        });
        // Robolectric records started intents but does not launch them, so the ad screen is built
        // from the captured intent here.
        ActivityController<PlayAdsActivity> controller =
                Robolectric.buildActivity(PlayAdsActivity.class, screen[0]).setup();
        idle();
        return controller.get();
    }

    /** The store page that a tap opened: the started ACTION_VIEW intent's URI. */
    protected String openedStorePage() throws Exception {
        // Skips started intents that are not ACTION_VIEW, such as screens, until the view intent
        // appears.
        final Intent[] view = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) view[0] = next;
                return view[0] != null;
            }
        });
        return view[0].getDataString();
    }

    protected void assertTapped(PlayAdsType type, Activity screen) {
        assertNotNull(lastEvent("tapped " + type));
        // A tap must also finish the ad screen after opening the store page.
        assertEquals(true, screen.isFinishing());
    }

    protected String lastEvent(String prefix) {
        // Searches from the newest event back, so with several matches the latest wins, and it
        // returns null when none starts with the prefix.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).startsWith(prefix)) return events.get(i);
        }
        return null;
    }

    protected void awaitEvent(final String prefix) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastEvent(prefix) != null;
            }
        });
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        // Gives the condition ten seconds of wall-clock time. It checks once before any sleep,
        // then every 20 ms drains the main looper so that results posted from background threads
        // can arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            idle();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onCached(PlayAdsType type) {
        events.add("cached " + type);
    }

    @Override
    public void onShown(PlayAdsType type) {
        events.add("shown " + type);
    }

    @Override
    public void onTapped(PlayAdsPromo promo) {
        events.add("tapped " + promo);
    }

    @Override
    public void onError(Exception ex) {
        events.add("error " + ex.getMessage());
    }
}
