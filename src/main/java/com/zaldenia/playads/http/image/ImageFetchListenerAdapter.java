package com.zaldenia.playads.http.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.droidparts.net.image.ImageFetchListener;

/**
 * An ImageFetchListener that does nothing, for listeners that need only some of the calls.
 */
public class ImageFetchListenerAdapter implements ImageFetchListener {

    @Override
    public void onFetchAdded(ImageView imageView, String imgUrl) {}

    @Override
    public void onFetchProgressChanged(ImageView imageView, String imgUrl, int kBTotal, int kBReceived) {}

    @Override
    public void onFetchFailed(ImageView imageView, String imgUrl, Exception e) {}

    @Override
    public void onFetchCompleted(ImageView imageView, String imgUrl, Bitmap bm) {}
}
