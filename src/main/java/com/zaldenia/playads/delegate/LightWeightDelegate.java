/*
 * Shows one promo as a single image. The close and version buttons are hidden until the image has
 * loaded. A tap on the image opens that promo's store page through the base class.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.http.image.ImageFetchListenerAdapter;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;

import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.util.ui.ViewUtils;

public class LightWeightDelegate extends AbstractDelegate implements View.OnClickListener {


    private final Promo game;

    private ImageView imgView;
    private View versionBtn;

    /**
     * Runs once the image fetch completes and makes both buttons visible again; if the fetch never
     * completes they stay hidden.
     */
    private final ImageFetchListener listener = new ImageFetchListenerAdapter() {
        @Override
        public void onFetchCompleted(ImageView imageView, String imgUrl, Bitmap bm) {
            ViewUtils.setInvisible(false, closeBtn, versionBtn);
        }
    };

    public LightWeightDelegate(Activity act, Settings settings,  Promo game) {
        super(act, settings);
        this.game = game;
    }

    @Override
    protected String getContentViewLayoutName() {
        return "al_activity_light_weight";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgView = findViewById("view_image");
        versionBtn = findViewById("btn_version");

        // Only the image gets this listener, and onClick also ignores any view other than the
        // image.
        imgView.setOnClickListener(this);

        showAd();
    }

    @Override
    protected PlayAdsType getType() {
        return PlayAdsType.LIGHT_WEIGHT;
    }

    @Override
    protected boolean addCloseButton(){
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == imgView) {
            showInPlayStore(game);
        }
    }

    private void showAd() {
        // Buttons are hidden with GONE before the fetch starts, so nothing can be dismissed until
        // the image is ready.
        ViewUtils.setGone(true, closeBtn, versionBtn);
        imageFetcher.attachX2(imgUrlUtil.getLightWeightImgUrl(game),
                imgView, listener);
    }
}
