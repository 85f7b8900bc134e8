/*
 * Puts one promo's image under a cover view. onCreate loads the image at once, any touch down or
 * move on the cover hides it, and a tap on the image calls showInPlayStore only once the cover is
 * gone.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;

/**
 * The promo's image under a cover; touching the cover removes it, then tapping the image opens its store page.
 */
public class ScratchScreenDelegate extends AbstractDelegate implements View.OnClickListener,
        View.OnTouchListener {

    private final Promo game;

    private View coverView;
    private ImageView imgView;

    public ScratchScreenDelegate(Activity act, Settings settings, Promo game) {
        super(act, settings);
        this.game = game;
    }

    @Override
    protected String getContentViewLayoutName() {
        return "al_activity_scratch_screen";
    }

    @Override
    protected PlayAdsType getType() {
        return PlayAdsType.SCRATCH_SCREEN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coverView = findViewById("scratch_view");
        imgView = findViewById("view_image");

        coverView.setOnTouchListener(this);
        imgView.setOnClickListener(this);
        imageFetcher.attachX2(imgUrlUtil.getImgUrl(game), imgView, null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            coverView.setVisibility(View.GONE);
        }
        // Returning true keeps the whole gesture on the cover, so the image needs a new tap after
        // the cover goes.
        return true;
    }

    @Override
    public void onClick(View v) {
        // The visibility check stops a tap that reaches the image while the cover is still shown
        // from opening the store.
        if (v == imgView && coverView.getVisibility() == View.GONE) {
            showInPlayStore(game);
        }
    }
}
