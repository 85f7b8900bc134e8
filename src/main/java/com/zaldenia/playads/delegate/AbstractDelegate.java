/*
 * Base for the per-type ad screens that a hosting activity hands its lifecycle calls to. The
 * static factory picks a concrete subclass from the ad type. The base inflates the subclass's
 * named layout, wires an optional close button, keeps an install broadcast receiver registered
 * while resumed and holds at most one pending store redirect. onCreate must run first, because it
 * sets the content view and creates the Handler. Closing and tapping are reported through
 * PlayAdsWorker's static notify methods.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.deprecated.AppInstalledBroadcastReceiver;
import com.zaldenia.playads.http.image.ImageFetcher;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.util.ImgUrlUtil;
import com.zaldenia.playads.util.Res;
import com.zaldenia.playads.util.WebRedirector;

import java.util.List;

import org.droidparts.util.L;

public abstract class AbstractDelegate implements AppInstalledBroadcastReceiver.Listener {

    /**
     * Instantiate an AdsDelegate.
     * 
     * @param type
     * @param settings
     * @param promos consisting of 1 element for: ScratchScreen, GiftScreen, LightWeight
     *               N elements for: CoverFlow, SlotMachine, MemoryGame, GameList
     */
    public static AbstractDelegate get(Activity act, PlayAdsType type,
                                       Settings settings, List<Promo> promos) {
        // Single-promo types receive promos.get(0), so an empty list throws
        // IndexOutOfBoundsException for them; list types receive the whole list unchanged.
        AbstractDelegate delegate;
        switch (type) {
            case COVER_FLOW:
                delegate = new CoverFlowDelegate(act, settings, promos);
                break;

            case GAME_LIST:
                delegate = new GameListDelegate(act, settings, promos);
                break;

            case GIFT_SCREEN:
                delegate = new GiftScreenDelegate(act, settings, promos.get(0));
                break;

            case SCRATCH_SCREEN:
                delegate = new ScratchScreenDelegate(act, settings, promos.get(0));
                break;

            case SLOT_MACHINE:
                delegate = new SlotMachineDelegate(act, settings, promos);
                break;

            case MEMORY_GAME:
                delegate = new MemoryGameDelegate(act, settings, promos);
                break;

            case LIGHT_WEIGHT:
                delegate = new LightWeightDelegate(act, settings, promos.get(0));
                break;

            default:
                // Reached only by enum constants without a case above; a null type fails earlier,
                // at the switch itself, with NullPointerException.
                throw new IllegalArgumentException(type.toString());
        }
        return delegate;
    }

    protected final Activity act;
    protected final Settings settings;
    protected final ImgUrlUtil imgUrlUtil;
    protected final ImageFetcher imageFetcher;
    /**
     * Null until onCreate runs.
     */
    protected Handler mHandler;

    /**
     * Stays null when the layout has no view named "btn_close"; subclasses then get no close
     * behaviour from the base.
     */
    protected View closeBtn;

    public AbstractDelegate(Activity act, Settings settings) {
        this.act = act;
        this.settings = settings;
        this.imgUrlUtil = new ImgUrlUtil(act, settings);
        this.imageFetcher = new ImageFetcher(act);
    }

    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        // The layout is looked up by the name each subclass returns, so a name missing from the
        // resources fails here.
        act.setContentView(Res.layout(act, getContentViewLayoutName()));
        closeBtn = findViewById("btn_close");
        if (closeBtn != null) {
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAd();
                }
            };
            closeBtn.setOnClickListener(l);
        }
    }

    /**
     * Unregistering before registering means repeated resumes leave at most one receiver from this
     * delegate registered at a time.
     */
    public void onResume() {
        unregisterGameInstalledReceiver();
        registerGameInstalledReceiver();
    }

    public void onPause() {}

    public void onStart() {}

    public void onStop() {}

    public void onDestroy() {
        unregisterGameInstalledReceiver();
    }

    /**
     * Final, so every subclass's back press only drops a pending redirect; finishing is left to
     * the activity.
     */
    final public void onBackPressed() {
        cancelWebRedirect();
    }

    public void onConfigurationChanged(Configuration newConfig) {}

    /**
     * The cast is unchecked; a view of another type fails with ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    protected final <T extends View> T findViewById(String id) {
        return (T) Res.findViewById(act, id);
    }
    protected final ViewGroup getContentView() {
        return (ViewGroup) act.findViewById(android.R.id.content).getRootView();
    }

    /**
     * Listeners hear about the close before the activity finishes.
     */
    protected final void dismissAd() {
        PlayAdsWorker.notifyOnClosed(getType());
        act.finish();
    }

    /**
     * Any earlier redirect is cancelled first so only one is pending; settings choose a background
     * or browser redirect, then the tap is reported with shown false, followed by a close.
     */
    protected final void showInPlayStore(Promo promo) {
        cancelWebRedirect();
        webRedirector = new WebRedirector(act, promo.getLink(),
                promo.getDirectLink());
        if (settings.backgroundRedirectEnabled)
            webRedirector.doBackgroundRedirectAndFinish();
        else
            webRedirector.doBrowserRedirectAndFinish();
        PlayAdsWorker.notifyOnTapped(getType(), promo, false);
        PlayAdsWorker.notifyOnClosed(getType());
    }

    private WebRedirector webRedirector;

    /**
     * Called from back press and before each new redirect; clearing the field makes a second call
     * a no-op.
     */
    private void cancelWebRedirect() {
        if (webRedirector != null) {
            webRedirector.cancel();
            webRedirector = null;
        }
    }

    protected abstract String getContentViewLayoutName();


    protected abstract PlayAdsType getType();

    /**
     * Defaults to true; LightWeightDelegate overrides it to return false.
     */
    protected boolean addCloseButton(){
        return true;
    }
    // game installed broadcast receiver
    private AppInstalledBroadcastReceiver mInstalledGameReceiver;

    @Override
    public void onGameInstalled(String packageName, String appName, Context c) {
        L.d("----Game installed: " + appName + " | " + packageName);
    }

    /**
     * Always creates a fresh receiver, replacing the field; onResume unregisters the previous one
     * beforehand.
     */
    private final void registerGameInstalledReceiver() {
        L.d("**** Registering game installed broadcast receiver...");
        mInstalledGameReceiver = new AppInstalledBroadcastReceiver(this);
        act.registerReceiver(mInstalledGameReceiver,
                AppInstalledBroadcastReceiver.getIntentFilter());
    }

    /**
     * The system may already have dropped the receiver, so the exception is caught and the field
     * is cleared either way.
     */
    private final void unregisterGameInstalledReceiver() {
        L.d("**** Un-registering game installed broadcast receiver...");
        if (mInstalledGameReceiver != null) {
            try {
                act.unregisterReceiver(mInstalledGameReceiver);
            }
            catch (Exception e) {
                L.d("**** GameInstalledBroadcastReceiver is already un-registered by the system");
            }
            mInstalledGameReceiver = null;
        }
        else {
            L.d("**** GameInstalledBroadcastReceiver is already un-registered");
        }
    }
}
