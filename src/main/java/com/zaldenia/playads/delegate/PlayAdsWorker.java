/*
 * Static coordinator behind the public cache, show and random calls. Each public entry point
 * records what was asked in the three flags and then funnels into doCacheRandom, doCache or
 * doShow. Settings are loaded lazily into InMem.settings; the settings listener then starts a
 * games load for wipType. The games listener stores the response in InMem and, if a show was asked
 * for, launches PlayAdsActivity. init must come first, since every task and intent uses ctx.
 * Outcomes reach the registered listeners.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zaldenia.playads.PlayAdsActivity;
import com.zaldenia.playads.api.PlayAdsListener;
import com.zaldenia.playads.api.PlayAdsPromo;
import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.api.unity.UnityAPI;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.PromosWithToken;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.persist.InMem;
import com.zaldenia.playads.persist.KeyValManager;
import com.zaldenia.playads.task.LoadGamesTask;
import com.zaldenia.playads.task.LoadSettingsTask;
import com.zaldenia.playads.task.SendConfirmationTokenTask;
import com.zaldenia.playads.util.ConnectivityUtil;
import com.zaldenia.playads.util.ScreenUtil;
import com.zaldenia.playads.util.SettingsUtil;

import java.util.WeakHashMap;

import org.droidparts.concurrent.task.AsyncTaskResultListener;

public class PlayAdsWorker {

    /**
     * Application context set by init; it is null before that, so any task or intent started
     * earlier fails.
     */
    private static Context ctx;

    /**
     * Weak keys let listeners be collected when callers drop them; adding the same listener twice
     * keeps one entry.
     */
    private static final WeakHashMap<PlayAdsListener, Void> listeners;
    static {
        listeners = new WeakHashMap<PlayAdsListener, Void>();
    }
    /**
     * Set from the activity passed to show or showRandom, and passed on to the loading and promo
     * screens.
     */
    private static boolean callingActivityIsFullScreen;
    private static boolean randomCalled;
    private static boolean cacheCalled;
    private static boolean showCalled;
    /**
     * Type chosen by the last random cache; showRandom consumes it and resets it to null.
     */
    private static PlayAdsType randomType;
    // type currently being loaded
    private static PlayAdsType wipType;

    /**
     * Read by showLoading to close the loading screen; while it is null, closing is retried once
     * after a delay.
     */
    public static PlayAdsActivity loadingActivity;

    private static final AsyncTaskResultListener<Settings> settingsResultListener = new AsyncTaskResultListener<Settings>() {

        @Override
        public void onAsyncTaskSuccess(Settings result) {
            InMem.settings = result;
            if (wipType != null) {
                // Images are loaded only when showing without a prior cache call, e.g. show()
                // gives true and cache() gives false.
                boolean loadImages = showCalled && !cacheCalled;
                new LoadGamesTask(ctx, wipType, InMem.settings, loadImages,
                        gamesResponseListener).execute();
            } else if (randomCalled) {
                doCacheRandom();
            }
        }

        @Override
        public void onAsyncTaskFailure(Exception ex) {
            onException(ex);
        }

    };

    private static final AsyncTaskResultListener<PromosWithToken> gamesResponseListener =
            new AsyncTaskResultListener<PromosWithToken>() {

        @Override
        public void onAsyncTaskSuccess(PromosWithToken result) {
            if (wipType != null) {
                notifyOnCached(wipType);
                InMem.responseType = wipType;
                // A freshly loaded response replaces any kept gift-screen data, so nothing is skipped for it.
                if (result != InMem.promosWithToken)
                    giftScreenHack = false;
                InMem.promosWithToken = result;
                wipType = null;
                // A cache-only request stops here; its response stays in InMem until a matching
                // show.
                if (showCalled) {
                    showLoading(false);
                    // A kept gift-screen response served again skips onShown and sending the
                    // confirmation token.
                    if (!giftScreenHack) {
                        notifyOnShown(InMem.responseType);
                        if (result.confirmationToken != null)
                            new SendConfirmationTokenTask(ctx, result.confirmationToken, null).execute();
                    }
                    Intent intent = PlayAdsActivity.getShowPromoIntent(ctx,
                            InMem.responseType, callingActivityIsFullScreen, InMem.settings,
                            InMem.promosWithToken.promos);
                    // The intent already holds the promo list, so clearing or keeping InMem data
                    // here does not affect the screen being started.
                    resetResponseData();
                    if (InMem.settings == null)
                        throw new IllegalStateException("Null settings");
                    ctx.startActivity(intent);
                }
            }
        }

        @Override
        public void onAsyncTaskFailure(Exception ex) {
            onException(ex);
        }
    };

    /**
     * Clears settings in memory and in storage, so the next request reloads them from the server.
     */
    public static void init(Context ctx, int appId, String appSecret) {
        PlayAdsWorker.ctx = ctx.getApplicationContext();
        InMem.settings = null;
        new KeyValManager(ctx)
                .setSettingsJson(null);
        InMem.appId = appId;
        InMem.appSecret = appSecret;
    }

    public static void addListener(PlayAdsListener l) {
        listeners.put(l, null);
    }

    public static void removeListener(PlayAdsListener l) {
        listeners.remove(l);
    }

    public static void cacheRandom() {
        randomCalled = true;
        cacheCalled = true;
        showCalled = false;
        randomType = null;
        doCacheRandom();
    }

    /**
     * Reuses a type picked by an earlier cacheRandom; without one, the loading screen opens and a
     * new type is picked.
     */
    public static void showRandom(Activity act) {
        PlayAdsType cachedType = randomType;
        callingActivityIsFullScreen = ScreenUtil.isFullScreen(act);
        randomCalled = true;
        cacheCalled = false;
        showCalled = true;
        randomType = null;
        if (cachedType != null) {
            doShow(cachedType);
        } else {
            showLoading(true);
            doCacheRandom();
        }
    }

    public static void cache(PlayAdsType type) {
        randomCalled = false;
        cacheCalled = true;
        showCalled = false;
        doCache(type);
    }

    public static void show(Activity act, PlayAdsType type) {
        callingActivityIsFullScreen = ScreenUtil.isFullScreen(act);
        randomCalled = false;
        cacheCalled = false;
        showCalled = true;
        doShow(type);
    }

    /**
     * With no settings yet, only settings are loaded, and their listener calls back here through
     * randomCalled.
     */
    private static void doCacheRandom() {
        if (InMem.settings == null) {
            new LoadSettingsTask(ctx, settingsResultListener).execute();
        } else {
            boolean mobile = ConnectivityUtil.isMobile(ctx);
            randomType = new SettingsUtil(InMem.settings).getNextRandomType(mobile);
            if (randomType != null) {
                doCache(randomType);
            } else {
                onException(new IllegalStateException("No random type available."));
            }
        }
    }

    /**
     * With settings present, the enabled check runs and the settings listener is invoked directly,
     * on the calling thread.
     */
    private static void doCache(PlayAdsType type) {
        wipType = type;
        if (InMem.settings != null) {
            boolean enabled = new SettingsUtil(InMem.settings).isTypeEnabled(type);
            if (enabled) {
                settingsResultListener.onAsyncTaskSuccess(InMem.settings);
            } else {
                onException(new IllegalStateException("Type " + type + " disabled."));
            }
        } else {
            new LoadSettingsTask(ctx, settingsResultListener).execute();
        }
    }

    /**
     * A cached response of the same type is shown at once, e.g. cache(COVER_FLOW) then show(act,
     * COVER_FLOW); otherwise the loading screen opens and a load starts.
     */
    private static void doShow(PlayAdsType type) {
        wipType = type;
        if (InMem.responseType == wipType) {
            gamesResponseListener.onAsyncTaskSuccess(InMem.promosWithToken);
        } else {
            showLoading(true);
            doCache(type);
        }
    }

    // gift screen hack: a shown gift screen response is kept
    // and served again as a scratch screen
    private static boolean giftScreenHack;

    /**
     * After a gift screen is shown, its data is kept and relabelled SCRATCH_SCREEN, so a later
     * scratch-screen show reuses it without a new load.
     */
    private static void resetResponseData() {
        if (InMem.responseType == PlayAdsType.GIFT_SCREEN) {
            InMem.responseType = PlayAdsType.SCRATCH_SCREEN;
            giftScreenHack = true;
        } else {
            InMem.responseType = null;
            InMem.promosWithToken = null;
            giftScreenHack = false;
        }
    }

    private static void onException(Exception ex) {
        showLoading(false);
        notifyOnError(ex);
    }

    /**
     * The delayed retry runs 500 ms later on the calling thread's looper and does nothing if the
     * loading activity is still unset.
     */
    private static void showLoading(boolean show) {
        if (show) {
            Intent i = PlayAdsActivity.getShowLoadingIntent(ctx,
                    callingActivityIsFullScreen);
            ctx.startActivity(i);
        } else {
            // if the loading activity isn't set yet, try to finish it after 0.5s
            if (loadingActivity != null) {
                loadingActivity.finish();
            } else {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (loadingActivity != null) {
                            loadingActivity.finish();
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Should only be called by within PlayAds.
     */
    static void notifyOnClosed(PlayAdsType type) {
        // only the Unity listener is notified of closing
        if (listeners.containsKey(UnityAPI.UNITY_LISTENER))
            UnityAPI.notifyOnClosed(type);
    }

    /**
     * Should only be called by within PlayAds.
     */
    static void notifyOnTapped(PlayAdsType type, Promo promo, boolean shown) {
        // Each listener receives the same promo wrapper, built from the type and the promo's id
        // and name.
        PlayAdsPromo pr = new PlayAdsPromo(type,
                promo.getId(), promo.getName());
        for (PlayAdsListener l : listeners.keySet()) {
            if (shown)
                l.onTapped(pr);
            else
                l.onTapped(pr);
        }

    }

    private static void notifyOnCached(PlayAdsType type) {
        for (PlayAdsListener l : listeners.keySet()) {
            l.onCached(type);
        }
    }

    private static void notifyOnShown(PlayAdsType type) {
        for (PlayAdsListener l : listeners.keySet()) {
            l.onShown(type);
        }
    }

    private static void notifyOnError(Exception ex) {
        for (PlayAdsListener l : listeners.keySet()) {
            l.onError(ex);
        }
    }

    /**
     * Holds only static state, so it is never instantiated.
     */
    private PlayAdsWorker() {}
}
