package com.zaldenia.playads.task;

import android.content.Context;
import android.widget.ImageView;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.http.HttpClient;
import com.zaldenia.playads.http.image.ImageFetcher;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.PromosWithToken;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.util.ImgUrlUtil;

import org.droidparts.concurrent.task.AsyncTaskResultListener;
import org.droidparts.concurrent.task.SimpleAsyncTask;

/**
 * Requests the promotions of one type. A show (loadImages) confirms them at once and fetches
 * their images into the image cache first; a cache is a preload.
 */
public class LoadGamesTask extends SimpleAsyncTask<PromosWithToken> {

    private final PlayAdsType type;
    private final Settings settings;
    private final boolean loadImages;

    public LoadGamesTask(Context ctx, PlayAdsType type, Settings settings, boolean loadImages,
                         AsyncTaskResultListener<PromosWithToken> resultListener) {
        super(ctx, resultListener);
        this.type = type;
        this.settings = settings;
        this.loadImages = loadImages;
    }

    @Override
    protected PromosWithToken onExecute() throws Exception {
        PromosWithToken result = new HttpClient(getContext()).getGames(type, loadImages).promosWithToken;
        if (loadImages) {
            ImgUrlUtil imgUrlUtil = new ImgUrlUtil(getContext(), settings);
            ImageFetcher imageFetcher = new ImageFetcher(getContext());
            // droidparts sizes a fetch by a view; an unsized one keeps the image as it is
            ImageView sizeHint = new ImageView(getContext());
            for (Promo promo : result.promos) {
                String url = type == PlayAdsType.LIGHT_WEIGHT
                        ? imgUrlUtil.getLightWeightImgUrl(promo) : imgUrlUtil.getImgUrl(promo);
                imageFetcher.getImage(url, null, sizeHint);
            }
        }
        return result;
    }
}
