/*
 * Static helpers that read the window's full-screen flag and the screen size and density in pixels
 * from the current display metrics.
 */
package com.zaldenia.playads.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class ScreenUtil {

    public static boolean isFullScreen(Activity act) {
        int flags = act.getWindow().getAttributes().flags;
        // Masks the single full-screen bit out of the window flags; any other flags set alongside
        // it do not change the result.
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static int getScreenWidth(Context ctx) {
        // The width and height follow the current orientation of the display metrics, so they swap
        // when the device is rotated.
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context ctx) {
        return ctx.getResources().getDisplayMetrics().density;
    }

    private ScreenUtil() {}
}
