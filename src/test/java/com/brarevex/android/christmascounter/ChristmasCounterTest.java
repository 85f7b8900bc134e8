/*
 * Robolectric tests of a countdown app's parts. They cover the launcher's preference screen and
 * the photo store's seeded table with insert-or-ignore and delete. They also check the updater
 * service, whose broadcasts stop and resume with the screen, and the home-screen widget that
 * redraws clock, AM/PM, day count, date and colour on each tick. Last comes the day count to
 * Christmas. The tests share the one Robolectric application and its default shared preferences.
 * The widget test resets the service's static currentMinute to force a redraw.
 */
package com.brarevex.android.christmascounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ChristmasCounterTest {

    /**
     * The one application that Robolectric builds for each test. Receivers, services, preferences
     * and the database all hang off it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    @Test
    public void launcherShowsSettingsAndCheckBoxSummaryFollowsTheNewState() throws Exception {
        // Finds the launcher activity through the package manager instead of naming its class. The
        // test thus checks what the launcher really opens, and fails with a cast error unless that
        // is a PreferenceActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the preference hierarchy is inflated before
        // findPreference is called.
        PreferenceActivity act = (PreferenceActivity) Robolectric.buildActivity(cls, launch).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) act.findPreference("use24HFormat");
        // Fresh preferences default the 24-hour checkbox to checked.
        assertTrue(box.isChecked());
        assertNotNull(act.findPreference("useColor"));

        // Clicking list position 0 toggles the first preference, so this relies on the 24-hour
        // checkbox being first. After the click the stored value is false, and the summary
        // switches to the unchecked text.
        act.getListView().performItemClick(null, 0, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("use24HFormat", true));
        assertEquals(app.getString(R.string.settings_summary_24h), box.getSummary());

        // A second click turns it back on, and the summary follows to the checked text, so it
        // tracks each change and not only the first.
        act.getListView().performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.settings_summary_24h_checked), box.getSummary());
    }

    @Test
    public void photoStoreSeedsInsertsIgnoringConflictsAndDeletes() {
        StatusData data = new StatusData(app);
        Cursor cursor = data.getStatusUpdates();
        // A new store starts with 56 seeded rows.
        assertEquals(56, cursor.getCount());
        cursor.close();

        ContentValues values = new ContentValues();
        values.put(StatusData._ID, 1);
        values.put(StatusData.F_FILENAME, "photo_x");
        values.put(StatusData.F_DATETIME, "2026-12-01 10:00:00");
        // Id 1 already exists in the seed, so this insert is ignored. Row 1's lookup stays null
        // rather than becoming the new filename.
        data.insertOrIgnore(values);
        assertEquals(null, data.getStatusTextById(1));
        // Reusing the same values with a free id inserts them, so insertOrIgnore skips only on a
        // key conflict.
        values.put(StatusData._ID, 100);
        data.insertOrIgnore(values);
        assertEquals("photo_x", data.getStatusTextById(100));
        values.put(StatusData._ID, 101);
        values.put(StatusData.F_FILENAME, "photo_y");
        data.insertOrIgnore(values);
        assertEquals("photo_y", data.getStatusTextById(101));
        // Inserting row 101 leaves row 100's filename untouched.
        assertEquals("photo_x", data.getStatusTextById(100));

        // a lookup or an insert leaves the database open for a cursor still in use
        cursor = data.getStatusUpdates();
        data.getStatusTextById(100);
        data.insertOrIgnore(values);
        // 56 seeded rows plus rows 100 and 101 make 58; the repeated insert of id 101 is ignored,
        // so it adds nothing.
        assertEquals(58, cursor.getCount());
        cursor.close();

        data.delete();
        cursor = data.getStatusUpdates();
        // delete() empties the table, and the store stays usable for a new query afterwards.
        assertEquals(0, cursor.getCount());
        cursor.close();
        data.close();
    }

    @Test
    public void updaterBroadcastsWhileScreenIsOnAndLeavesNoReceiverWhenStopped() throws Exception {
        // A one-element array lets the anonymous receiver increment a counter, since it may only
        // capture final locals.
        final int[] ticks = new int[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ticks[0]++;
            }
        }, new IntentFilter(UpdaterService.NEW_STATUS_INTENT));
        // Only create() is called, with no start command, so the ticking must begin when the
        // service is created.
        ServiceController<UpdaterService> service = Robolectric.buildService(UpdaterService.class).create();
        // Sleeping two delays and then draining the main looper should deliver at least two ticks.
        idleAfter(UpdaterService.DELAY * 2);
        assertTrue(ticks[0] >= 2);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The short idle lets the screen-off broadcast be handled before the baseline count is
        // taken, so a tick already queued does not count as a leak.
        idleAfter(100);
        int before = ticks[0];
        idleAfter(UpdaterService.DELAY * 2);
        // An unchanged count over two whole delays shows that ticking stopped while the screen was
        // off.
        assertEquals(before, ticks[0]);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleAfter(100);
        idleAfter(UpdaterService.DELAY * 2);
        // After screen-on the count grows again, so the same receiver both pauses and resumes the
        // ticks.
        assertTrue(ticks[0] > before);

        service.destroy();
        // Once the service is destroyed, no receiver for screen-off remains registered, so the
        // service unregisters what it registered on create.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
    }

    @Test
    public void placedWidgetStartsTheUpdaterAndShowsTimeCountAndDateInTheChosenForm() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Placing one widget must be enough for the provider to start the updater service, which
        // the next assertion reads back.
        int id = widgets.createWidgets(CounterWidgetProvider.class, R.layout.ffy_widget_42_black, 1)[0];
        assertEquals(UpdaterService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent(UpdaterService.NEW_STATUS_INTENT));
        // The tick is delivered only when the main looper is drained, so the widget views are read
        // after the idle.
        shadowOf(Looper.getMainLooper()).idle();
        View view = widgets.getViewFor(id);
        // With default preferences the clock is in two-digit 24-hour form with an empty AM/PM
        // field, the count matches the provider's own calculation for now, and the colour is
        // black.
        assertTrue(text(view, R.id.widgetClock).matches("\\d\\d:\\d\\d"));
        assertEquals("", text(view, R.id.widgetAMPM));
        assertEquals(String.valueOf(CounterWidgetProvider.daysUntilChristmas(Calendar.getInstance())),
                text(view, R.id.widgetCounter));
        assertEquals("days", text(view, R.id.widgetCounterDays));
        assertFalse(text(view, R.id.widgetDate).isEmpty());
        assertEquals(app.getResources().getColor(R.color.colorBlack),
                ((TextView) view.findViewById(R.id.widgetClock)).getCurrentTextColor());

        // the same minute draws nothing new; a new minute in 12-hour form and white does
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("use24HFormat", false).putString("useColor", "white").commit();
        app.sendBroadcast(new Intent(UpdaterService.NEW_STATUS_INTENT));
        shadowOf(Looper.getMainLooper()).idle();
        // AM/PM is still empty although the preferences now ask for 12-hour form, which shows that
        // the tick did not redraw.
        assertEquals("", text(widgets.getViewFor(id), R.id.widgetAMPM));
        // Setting the stored minute to -1, which no real minute equals, makes the next tick count
        // as a new minute.
        UpdaterService.currentMinute = -1;
        app.sendBroadcast(new Intent(UpdaterService.NEW_STATUS_INTENT));
        shadowOf(Looper.getMainLooper()).idle();
        view = widgets.getViewFor(id);
        // In 12-hour form the hour may have one digit, so the pattern allows one or two.
        assertTrue(text(view, R.id.widgetClock).matches("\\d{1,2}:\\d\\d"));
        assertTrue(text(view, R.id.widgetAMPM).matches("AM|PM"));
        assertEquals(app.getResources().getColor(R.color.colorWhite),
                ((TextView) view.findViewById(R.id.widgetCounter)).getCurrentTextColor());

        // Disabling the last widget must stop the updater service.
        new CounterWidgetProvider().onDisabled(app);
        assertEquals(UpdaterService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void countReachesZeroOnChristmasDayAndRunsToNextYearAfterIt() {
        // The count goes by calendar day and ignores the time of day: a late evening 24 days ahead
        // still gives 24, and Christmas evening gives 0. The day after gives 364, or 365 when a
        // leap day falls before the next Christmas.
        assertEquals(24, CounterWidgetProvider.daysUntilChristmas(new GregorianCalendar(2026, Calendar.DECEMBER, 1, 23, 59)));
        assertEquals(0, CounterWidgetProvider.daysUntilChristmas(new GregorianCalendar(2026, Calendar.DECEMBER, 25, 18, 0)));
        assertEquals(364, CounterWidgetProvider.daysUntilChristmas(new GregorianCalendar(2026, Calendar.DECEMBER, 26, 0, 5)));
        assertEquals(365, CounterWidgetProvider.daysUntilChristmas(new GregorianCalendar(2027, Calendar.DECEMBER, 26, 9, 0)));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sleeps in wall-clock time and then runs everything queued on the main looper, so ticks
     * posted during the sleep are delivered.
     */
    private static void idleAfter(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
