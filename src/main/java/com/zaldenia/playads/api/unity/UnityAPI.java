/*
 * Bridges string-based static calls to the PlayAds SDK and sends SDK events back to Unity. Each
 * entry point wraps its work in a Runnable posted to the current Unity activity's UI thread,
 * because PlayAds throws when called off the main thread. init registers UNITY_LISTENER, which
 * forwards events to UnityPlayer.UnitySendMessage on the object "PlayAdsSDKInstance". Reflection
 * targets are looked up lazily and cached in static fields. init must run before cache or show,
 * which otherwise fail PlayAds' init check.
 */
package com.zaldenia.playads.api.unity;

import android.app.Activity;

import com.zaldenia.playads.PlayAds;
import com.zaldenia.playads.api.PlayAdsListener;
import com.zaldenia.playads.api.PlayAdsPromo;
import com.zaldenia.playads.api.PlayAdsType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.droidparts.inner.ReflectionUtils;

public class UnityAPI {


	// TODO refactor UnityPlayer and UnitySendMessage accesses
	// TODO add support for orientation
	public static final PlayAdsListener UNITY_LISTENER = new PlayAdsListener() {

		@Override
		public void onCached(PlayAdsType type) {
			// The first argument names the Unity method to call; the payload is the type's
			// toString text.
			sendUnityCallback("InterstitialReadyCallback", type.toString());
		}

		@Override
		public void onShown(PlayAdsType type) {
			sendUnityCallback("InterstitialShownCallback", type.toString());
		}

		@Override
		public void onTapped(PlayAdsPromo promo) {
			sendUnityCallback("InterstitialClickedCallback", promo.toString());
		}

		@Override
		public void onError(Exception ex) {
			// getMessage may return null, and that null is passed to Unity unchanged.
			sendUnityCallback("InterstitialFailedCallback", ex.getMessage());
		}

	};

	public static void init(final String appId, final String appSecret) {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				// Integer.valueOf throws NumberFormatException for a non-numeric appId, on the UI
				// thread rather than to the caller.
				PlayAds.init(getUnityActivity(), Integer.valueOf(appId), appSecret);
				PlayAds.addListener(UNITY_LISTENER);
				sendUnityCallback("SDKReadyCallback", String.format("App id: %s.", appId));
			}
		};
		// Posted rather than run directly because PlayAds.init rejects calls off the main thread.
		runOnUIThread(r);
	}

	public static void cache(final String typeStr, final String orientationStr) {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				// Only the exact string "Smart" picks a random interstitial; any other value,
				// including null, takes the typed path.
				if (isRandom(typeStr)) {
					PlayAds.cache();
				} else {
					PlayAds.cache(getType(typeStr));
				}
			}
		};
		runOnUIThread(r);
	}

	public static void show(final String typeStr, final String orientationStr) {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				if (isRandom(typeStr)) {
					PlayAds.show(getUnityActivity());
				} else {
					PlayAds.show(getUnityActivity(), getType(typeStr));
				}
			}
		};
		runOnUIThread(r);
	}

	public static void version() {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				sendUnityCallback("PlayAdsVersionCallback", PlayAds.VERSION);
			}
		};
		runOnUIThread(r);
	}

	/**
	 * Unlike the other entry points, this sends on the caller's thread.
	 */
	public static void notifyOnClosed(PlayAdsType type) {
		sendUnityCallback("InterstitialClosedCallback", type.toString());
	}

	// private

	private static boolean isRandom(String typeStr) {
		return "Smart".equals(typeStr);
	}

	private static PlayAdsType getType(String typeStr) {
		return PlayAdsType.LIGHT_WEIGHT;
	}

	private static void runOnUIThread(Runnable r) {
		getUnityActivity().runOnUiThread(r);
	}

	private static Field currentActivity;

	private static Activity getUnityActivity() {
		if (currentActivity == null) {
			try {
				// Any lookup failure is rethrown unchecked, so a missing UnityPlayer class
				// surfaces as a RuntimeException.
				currentActivity = getUnityPlayerClass().getField("currentActivity");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		try {
			// currentActivity is static, so the receiver is null; it is read on every call, which
			// picks up a changed activity.
			return (Activity) currentActivity.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Method UnitySendMessage;

	private static void sendUnityCallback(String key, String val) {
		// The method handle is resolved once and reused for every later callback.
		if (UnitySendMessage == null) {
			try {
				UnitySendMessage = getUnityPlayerClass().getMethod("UnitySendMessage",
						String.class, String.class, String.class);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		try {
			UnitySendMessage.invoke(null, "PlayAdsSDKInstance", key, val);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Class<?> UnityPlayer;

	private static Class<?> getUnityPlayerClass() {
		if (UnityPlayer == null) {
			UnityPlayer = ReflectionUtils.classForName("com.unity3d.player.UnityPlayer");
		}
		return UnityPlayer;
	}

}
