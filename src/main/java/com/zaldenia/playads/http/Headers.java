/*
 * Builds the header map that identifies the calling app, its credentials and the device to the ad
 * server. getHeaders fills the map by calling a set of small getters. The IMEI, MAC address and
 * package info are looked up once and then kept in static fields shared by every caller for the
 * life of the process. The OEM id is also static and is only sent if setOEMId has been given a
 * non-empty value before getHeaders runs.
 */
package com.zaldenia.playads.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zaldenia.playads.PlayAds;
import com.zaldenia.playads.util.ScreenUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.droidparts.util.L;
import org.droidparts.util.Strings;

/**
 *
 * Headers Creation Class
 *
 */
public class Headers {

    private static final String API_VERSION = "1.6";
    public static final String CLIENT = "PlayAds Android SDK";

    /**
     * Static caches for device identifiers. A getter that gets null from the system leaves its
     * field null, so the lookup is tried again on the next call.
     */
    private static String mImei, mMacAddress, oemId;
    private static PackageInfo pInfo;

    private Headers() {
    }

    public static Map<String, String> getHeaders(Context ctx, int appId, String appSecret, UUID appToken) {

        Map<String, String> headers = new HashMap<String, String>();

        headers.put("X-HitFox-App-Id", String.valueOf(appId));
        headers.put("X-HitFox-Application-Secret", appSecret);
        // The app token is never sent as is; only the SHA-1 hash of its UUID string form goes out.
        headers.put("X-HitFox-Api-Token", Strings.getSHA1(appToken.toString()));
        headers.put("X-HitFox-Device-Os", "Android");
        headers.put("X-HitFox-Device-Os-Version", Build.VERSION.RELEASE);
        headers.put("X-HitFox-Device-Platform", Build.MODEL);
        // Width and height are joined by a comma, so a 720 by 1280 screen gives "720,1280".
        headers.put("X-HitFox-Device-Resolution", ScreenUtil.getScreenWidth(ctx) + "," + ScreenUtil.getScreenHeight(ctx));
        headers.put("X-HitFox-Device-Density", String.valueOf(ScreenUtil.getScreenDensity(ctx)));
        headers.put("X-HitFox-Api-Version", API_VERSION);
        headers.put("X-HitFox-Locale", getLocale());
        headers.put("X-HitFox-Timezone-Offset", getTimezone());
        headers.put("Accept-Language", getLanguage());
        headers.put("X-HitFox-Application-Version", getVersionName(ctx));
        headers.put("X-HitFox-Application-Id", getPackageName(ctx));
        headers.put("X-HitFox-Mac-Address", getMacAddress(ctx));
        headers.put("X-HitFox-Android-Id", getAndroidId(ctx));
        headers.put("X-HitFox-Unique-Device-Id", getIMEI(ctx));
        headers.put("X-HitFox-Api-Client", CLIENT);
        headers.put("X-HitFox-Api-Client-Version", PlayAds.VERSION);

        // OEM ID is optional, only sent when set
        if (Strings.isNotEmpty(oemId)) {
            headers.put("X-HitFox-Application-Oem", oemId);
        }

        return headers;
    }


    public static void setOEMId(String id) {
        oemId = id;
    }

    private static String getTimezone() {
        // Passing false asks for the standard-time short name, so the value does not switch with
        // daylight saving, and English keeps the name the same whatever the device language is.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.ENGLISH);
    }

    private static String getLocale() {
        return Locale.getDefault().toString();
    }

    private static String getLanguage() {
        // Keeps the first two characters of the locale string, so "en_US" gives "en". This depends
        // on the locale string having at least two characters.
        return Locale.getDefault().toString().substring(0, 2);
    }

    private static String getAndroidId(Context cnt) {

        return Settings.Secure.getString(cnt.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private static String getIMEI(Context cnt) {

        // The id is stored only when the system returns a non-null value, so a missing id is asked
        // for again on later calls.
        if (mImei == null) {
            TelephonyManager tm = (TelephonyManager) cnt.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getDeviceId() != null) {
                mImei = tm.getDeviceId();
            }
        }

        return mImei;
    }

    private static String getMacAddress(Context cnt) {
        // The address is read from the current Wi-Fi connection info on the first call and reused
        // afterwards, unless the value read was null.
        if (mMacAddress == null) {
            WifiManager wifiMan = (WifiManager) cnt.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            mMacAddress = wifiInf.getMacAddress();
        }

        return mMacAddress;
    }

    private static String getPackageName(Context ctx) {
        initPackageInfo(ctx);
        // Returns an empty string when the package info could not be loaded.
        return pInfo != null ? pInfo.packageName : "";
    }

    private static String getVersionName(Context ctx) {
        initPackageInfo(ctx);
        return pInfo != null ? pInfo.versionName : "";
    }

    /**
     * Loads package info for this app once. If the lookup fails, it logs the error and leaves
     * pInfo null, so the next caller tries again.
     */
    private static void initPackageInfo(Context ctx) {
        try {
            if (pInfo == null) {
                pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            L.e("Error getting package info.");
        }
    }

}
