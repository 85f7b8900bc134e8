/*
 * Reveals one promo in two steps. onCreate starts loading its image into imgView at once. The
 * first tap on the present hides it and shows imgView, and a tap on imgView calls showInPlayStore.
 * Both taps go through the same onClick, told apart by the view.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;

/**
 * A closed present; tapping it reveals the promo's image, and tapping the image opens its store page.
 */
public class GiftScreenDelegate extends AbstractDelegate implements View.OnClickListener {

    private final Promo game;

    private View presentView;
    private ImageView imgView;

    public GiftScreenDelegate(Activity act, Settings settings, Promo game) {
        super(act, settings);
        this.game = game;
    }

    @Override
    protected String getContentViewLayoutName() {
        return "al_activity_gift_screen";
    }

    @Override
    protected PlayAdsType getType() {
        return PlayAdsType.GIFT_SCREEN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presentView = findViewById("presents_background");
        imgView = findViewById("view_image");

        presentView.setOnClickListener(this);
        imgView.setOnClickListener(this);
        imageFetcher.attachX2(imgUrlUtil.getImgUrl(game), imgView, null);
    }

    @Override
    public void onClick(View v) {
        if (v == presentView) {
            // GONE removes the present from the layout, so it takes no further taps.
            presentView.setVisibility(View.GONE);
            imgView.setVisibility(View.VISIBLE);
        } else if (v == imgView) {
            showInPlayStore(game);
        }
    }
}
