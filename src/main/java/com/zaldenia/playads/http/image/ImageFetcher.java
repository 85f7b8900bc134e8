package com.zaldenia.playads.http.image;

import android.content.Context;
import android.widget.ImageView;

import org.droidparts.net.image.ImageFetchListener;

/**
 * The library's image fetcher: droidparts' fetcher, with its memory and disk caches.
 */
public class ImageFetcher extends org.droidparts.net.image.ImageFetcher {

    public ImageFetcher(Context ctx) {
        super(ctx);
    }

    /**
     * Fetches (or takes from the cache) the image at url into imageView.
     */
    public void attachX2(String imgUrl, ImageView imageView, ImageFetchListener listener) {
        attachImage(imageView, imgUrl, 0, null, listener);
    }
}
