package com.zaldenia.playads;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.zaldenia.playads.api.PlayAdsListener;
import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.delegate.PlayAdsWorker;
import com.zaldenia.playads.http.Headers;

public class PlayAds {
	public static final String VERSION = "2.5.0";
	public static final String TIMESTAMP = "1384526322570";
	public static final String COMMIT = "92eade204ac56b04115edbcdd8a6f3b56d56bf5c";

	/**
	 * -1 means init has not run yet. checkInited relies on it, and passing -1 to init is taken as
	 * a repeat and does nothing.
	 */
	private static int lastAppId = -1;

	/**
	 * Initialize the SDK, must be called before using anything.
	 */

	public static void init(Context ctx, int appId, String appSecret) {
		checkThread();
		log(VERSION);
		// Only a change of appId starts the worker again. Calling init again with the same id
		// ignores a new ctx or appSecret.
		if (appId != lastAppId) {
			PlayAdsWorker.init(ctx, appId, appSecret);
			// This is set only after the worker init returns, so if that init throws, the SDK
			// still counts as uninitialized.
			lastAppId = appId;
		} else {
			log("Same id, skipping init.");
		}
	}

	/**
	 * Set the OEM id.
	 *
	 */

	public static void setOEMId(String oemId) {
		// This has no thread or init check, so it can be called at any time.
		Headers.setOEMId(oemId);
	}

	/**
	 * Add a listener which will receive callbacks on various events.
	 */
	public static void addListener(PlayAdsListener listener) {
		checkThread();
		PlayAdsWorker.addListener(listener);
	}

	/**
	 * Remove a previously added listener.
	 */
	public static void removeListener(PlayAdsListener listener) {
		checkThread();
		PlayAdsWorker.removeListener(listener);
	}

	/**
	 * Cache a randomly chosen interstitial, {PlayAdsListener#onCached} will be
	 * called on success.
	 */
	public static void cache() {
		checkThread();
		checkInited();
		PlayAdsWorker.cacheRandom();
	}

	/**
	 * Cache the specified interstitial type, {PlayAdsListener#onCached} will be
	 * called on success.
	 */
	public static void cache(PlayAdsType type) {
		checkThread();
		checkInited();
		PlayAdsWorker.cache(type);
	}

	/**
	 * Show a randomly chosen, previously cached interstitial,
	 * {PlayAdsListener#onShown} will be called on success.
	 */
	public static void show(Activity act) {
		checkThread();
		checkInited();
		PlayAdsWorker.showRandom(act);
	}

	/**
	 * Show a previously cached interstitial of the specified type,
	 * {PlayAdsListener#onShown} will be called on success.
	 */
	public static void show(Activity act, PlayAdsType type) {
		checkThread();
		checkInited();
		PlayAdsWorker.show(act, type);
	}

	// private

	private static void checkThread() {
		// Every public call except setOEMId must come from the main thread. Otherwise it throws
		// before touching the worker.
		boolean isOnMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
		if (!isOnMainThread) {
			throw new RuntimeException("Has to be called on the main thread.");
		}
	}

	private static void checkInited() {
		if (lastAppId == -1) {
			throw new IllegalStateException("PlayAds.init(...) has to be called first.");
		}
	}

	private static void log(String msg) {
		Log.i("PlayAds", msg);
	}

}
