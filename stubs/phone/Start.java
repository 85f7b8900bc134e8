// Stand-in for what a phone and a Unity game do around this app: starts the ad server stand-in,
// opens the launcher's activity, places the widget on the home screen, and calls the ad library
// as a Unity game does. Robolectric is the host. It is a run, not a test: it prints and asserts
// nothing, and `mvn test` does not run it (see the README for its command).
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.TextView;

import com.brarevex.android.christmascounter.CounterWidgetProvider;
import com.brarevex.android.christmascounter.R;
import com.brarevex.android.christmascounter.UpdaterService;
import com.unity3d.player.UnityPlayer;
import com.zaldenia.playads.PlayAdsActivity;
import com.zaldenia.playads.api.unity.UnityAPI;
import com.zaldenia.playads.http.HttpClient;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class Start {

    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start();
        HttpClient.setCustomBaseUrl(server.baseUrl());
        System.out.println("phone: ad server stand-in at " + server.baseUrl());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("phone: launcher opened " + launcher.getSimpleName() + ", \"" + settings.getTitle() + "\"");
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference pref = screen.getPreference(i);
            System.out.println("phone:   " + pref.getTitle() + ": " + pref.getSummary());
        }

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidgets(CounterWidgetProvider.class, R.layout.ffy_widget_42_black, 1)[0];
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("phone: widget placed; it started " + started.getComponent().getShortClassName());
        // Unlike a phone, where the system would create a started service by itself, Robolectric
        // only records the start intent, so the run builds and creates the updater from it;
        // create() calls onCreate alone, and onStartCommand is never called.
        ServiceController<UpdaterService> updater = Robolectric.buildService(UpdaterService.class, started).create();
        waitAndIdle(2500); // a tick of the updater
        View widget = widgets.getViewFor(widgetId);
        System.out.println("phone: widget shows " + text(widget, R.id.widgetClock) + text(widget, R.id.widgetAMPM)
                + " | " + text(widget, R.id.widgetCounter) + " " + text(widget, R.id.widgetCounterDays)
                + " | " + text(widget, R.id.widgetDate));
        updater.destroy();

        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityAPI.init("1", "unity-secret");
        UnityAPI.version();
        UnityAPI.cache("Smart", "portrait");
        awaitUnity("InterstitialReadyCallback");
        for (String type : new String[] {"Smart", "LightWeight"}) {
            int sent = UnityPlayer.messages.size();
            UnityAPI.show(type, "portrait");
            Intent intent = awaitAdScreen();
            // As with the service, starting an activity here only records its intent, which
            // awaitAdScreen polls for; the run then builds and sets up the ad screen itself, which
            // a phone would do on its own.
            PlayAdsActivity ad = Robolectric.buildActivity(PlayAdsActivity.class, intent).setup().get();
            System.out.println("phone: show(\"" + type + "\") opened the " + intent.getSerializableExtra("type") + " screen");
            waitAndIdle(500);
            ad.findViewById(R.id.btn_close).performClick();
            System.out.println("phone: tapped close; the screen " + (ad.isFinishing() ? "finished" : "stayed"));
            while (UnityPlayer.messages.size() == sent) waitAndIdle(50);
        }
        server.stop();
    }

    private Intent awaitAdScreen() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.hasExtra("type")) return next;
            waitAndIdle(50);
        }
        throw new IllegalStateException("no ad screen was started");
    }

    private static void awaitUnity(String callback) throws InterruptedException {
        for (int i = 0; i < 200 && !String.valueOf(UnityPlayer.messages).contains(callback); i++) {
            waitAndIdle(50);
        }
    }

    private static void waitAndIdle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
