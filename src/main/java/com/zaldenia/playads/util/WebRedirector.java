package com.zaldenia.playads.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

import org.droidparts.util.L;

/**
 * Takes the user from a tapped promo to its store page, then finishes the ad screen.
 */
public class WebRedirector {

    private final Activity act;
    private final String link, directLink;
    private volatile boolean cancelled;

    public WebRedirector(Activity act, String link, String directLink) {
        this.act = act;
        this.link = link;
        this.directLink = directLink;
    }

    /**
     * Requests the link off the main thread, so the server counts the click, and opens where it
     * redirects to (the direct link when it does not redirect).
     */
    public void doBackgroundRedirectAndFinish() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String target = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
                    conn.setInstanceFollowRedirects(false);
                    target = conn.getHeaderField("Location");
                    conn.disconnect();
                } catch (Exception e) {
                    L.w(e);
                }
                final String uri = target != null ? target : directLink;
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            openAndFinish(uri);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the link in the browser, which follows its redirects.
     */
    public void doBrowserRedirectAndFinish() {
        openAndFinish(link);
    }

    public void cancel() {
        cancelled = true;
    }

    private void openAndFinish(String uri) {
        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        act.finish();
    }
}
