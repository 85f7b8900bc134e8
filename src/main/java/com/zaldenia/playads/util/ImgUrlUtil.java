package com.zaldenia.playads.util;

import android.content.Context;
import android.content.res.Configuration;

import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;

/**
 * Joins the settings' image base URL with a promo's image path.
 */
public class ImgUrlUtil {

    private final Context ctx;
    private final Settings settings;

    public ImgUrlUtil(Context ctx, Settings settings) {
        this.ctx = ctx;
        this.settings = settings;
    }

    public String getImgUrl(Promo promo) {
        return settings.imageUrl + promo.image;
    }

    /**
     * The light-weight ad fills the screen, so in landscape it takes the landscape image.
     */
    public String getLightWeightImgUrl(Promo promo) {
        boolean landscape = ctx.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        return landscape ? settings.imageUrl + promo.imageLand : getImgUrl(promo);
    }
}
