/*
 * Builds the intents that open this activity, then runs it in one of two modes, chosen by whether
 * the intent carries a type. Without a type it shows the loading layout and registers itself in
 * PlayAdsWorker.loadingActivity. With a type it gets a delegate from AbstractDelegate.get, using
 * the settings and promos from the extras, and passes each lifecycle call, the back key and
 * configuration changes to it. Both intent builders go through getShowLoadingIntent, so every
 * intent carries the new-task flag and the full-screen extra.
 */
package com.zaldenia.playads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.delegate.AbstractDelegate;
import com.zaldenia.playads.delegate.PlayAdsWorker;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.util.Res;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the ad screens: the loading screen, or the delegate of the type to show, to which it
 * forwards its lifecycle and the back key.
 */
public class PlayAdsActivity extends Activity {

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_FULL_SCREEN = "full_screen";
    private static final String EXTRA_SETTINGS = "settings";
    private static final String EXTRA_PROMOS = "promos";

    /**
     * Adds type, settings and promos on top of the loading intent. The promos are copied into an
     * ArrayList because putExtra needs a Serializable, and ArrayList is one whatever List the
     * caller passed.
     */
    public static Intent getShowPromoIntent(Context ctx, PlayAdsType type, boolean fullScreen,
                                            Settings settings, List<Promo> promos) {
        Intent intent = getShowLoadingIntent(ctx, fullScreen);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_SETTINGS, settings);
        intent.putExtra(EXTRA_PROMOS, new ArrayList<Promo>(promos));
        return intent;
    }

    public static Intent getShowLoadingIntent(Context ctx, boolean fullScreen) {
        Intent intent = new Intent(ctx, PlayAdsActivity.class);
        // started from the application context
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FULL_SCREEN, fullScreen);
        return intent;
    }

    private AbstractDelegate delegate;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_FULL_SCREEN, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A null type means the intent came from getShowLoadingIntent.
        PlayAdsType type = (PlayAdsType) intent.getSerializableExtra(EXTRA_TYPE);
        if (type == null) {
            setContentView(Res.layout(this, "al_activity_loading"));
            PlayAdsWorker.loadingActivity = this;
        } else {
            delegate = AbstractDelegate.get(this, type,
                    (Settings) intent.getSerializableExtra(EXTRA_SETTINGS),
                    (List<Promo>) intent.getSerializableExtra(EXTRA_PROMOS));
            delegate.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Delegate calls come after super while starting and resuming, and before super while
        // pausing, stopping and destroying, so the delegate runs inside the activity's live state.
        if (delegate != null) delegate.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) delegate.onResume();
    }

    @Override
    protected void onPause() {
        if (delegate != null) delegate.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (delegate != null) delegate.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (delegate != null) delegate.onDestroy();
        // Cleared only if it still points here, so a newer loading activity that registered itself
        // is not dropped when this one is destroyed.
        if (PlayAdsWorker.loadingActivity == this) PlayAdsWorker.loadingActivity = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The delegate sees the key first, then super finishes the activity as usual.
        if (delegate != null) delegate.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (delegate != null) delegate.onConfigurationChanged(newConfig);
    }
}
