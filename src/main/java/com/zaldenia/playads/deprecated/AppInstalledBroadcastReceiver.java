package com.zaldenia.playads.deprecated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.droidparts.util.L;

/**
 *
 * A generic BroadcastReceiver that invokes {@link Listener#onGameInstalled(String, String, Context)} when an app is installed.
 * The receiver unregisters itself after the first installed package.
 *
 */
public class AppInstalledBroadcastReceiver extends BroadcastReceiver {

    private final Listener mGameInstalledListener;

    /**
     * Returns the IntentFilter to register this BroadcastReceiver with.
     *
     * @return IntentFilter
     */
    public static IntentFilter getIntentFilter() {

        // The "package" data scheme is required: ACTION_PACKAGE_ADDED intents carry a package URI,
        // and a filter without a scheme does not match them.
        final IntentFilter actionPackageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        actionPackageAdded.addDataScheme("package");

        return actionPackageAdded;

    }

    /**
     *  The only constructor argument is called when an app is installed.
     * @param listener Listener
     */
    public AppInstalledBroadcastReceiver(final Listener listener) {
        this.mGameInstalledListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String actionStr = intent.getAction();

        // Other actions are ignored and leave the receiver registered.
        if (Intent.ACTION_PACKAGE_ADDED.equals(actionStr)) {

            // no more listening for a new package
            context.unregisterReceiver(this);

            // The data URI has the form "package:<name>", so its scheme-specific part is the
            // package name.
            final String pkgName = intent.getData().getEncodedSchemeSpecificPart();
            final String appName = AppInstalledBroadcastReceiver.getAppName(context, pkgName);

            L.d("*** Game installed! Package name: " + pkgName);
            // The constructor does not check the listener, so it must be non-null. Because the
            // receiver has already unregistered, it is called at most once per registration.
            mGameInstalledListener.onGameInstalled(pkgName, appName, context);
        }
    }

    /**
     * A friendlier way (App name) to identify a installed  App/Game
     * Sometimes it can be an empty String.
     * @param ctx Context
     * @param pkgName String
     * @return String
     */
    private static String getAppName(final Context ctx,
                                    final String pkgName) {

        // Any lookup failure, such as an unknown package, is logged and yields "", so listeners
        // must accept an empty app name.
        final PackageManager pm = ctx.getPackageManager();
        String appName = "";

        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(pkgName, 0);
            appName = pm.getApplicationLabel(ai).toString();
        } catch (Exception e) {
            L.i(e);
        }

        return appName;
    }

    public interface Listener {
        /**
         *  This method is called when an App is installed.
         * @param pkgName String The package name of the App being installed.
         * @param appName String The name of the App being installed.
         * @param ctx Context
         */
        public void onGameInstalled(final String pkgName,
                                    final String appName,
                                    final Context ctx);
    }
}
