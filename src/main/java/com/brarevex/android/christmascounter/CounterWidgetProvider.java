package com.brarevex.android.christmascounter;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The 4x2 home-screen widget: the time, the days left until Christmas and today's date. Placing
 * it starts UpdaterService, whose broadcasts redraw it once a minute.
 */
public class CounterWidgetProvider extends AppWidgetProvider {
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// A newly placed widget is drawn on the next broadcast, not at the next minute.
		UpdaterService.currentMinute = -1;
		UpdaterService.start(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		context.stopService(new Intent(context, UpdaterService.class));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (UpdaterService.NEW_STATUS_INTENT.equals(intent.getAction())) {
			Calendar now = Calendar.getInstance();
			int minute = now.get(Calendar.MINUTE);
			if (minute != UpdaterService.currentMinute) {
				UpdaterService.currentMinute = minute;
				AppWidgetManager manager = AppWidgetManager.getInstance(context);
				int[] ids = manager.getAppWidgetIds(new ComponentName(context, CounterWidgetProvider.class));
				manager.updateAppWidget(ids, buildViews(context, now));
			}
		}
	}

	static RemoteViews buildViews(Context context, Calendar now) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean use24HFormat = prefs.getBoolean("use24HFormat", true);
		int color = context.getResources().getColor("white".equals(prefs.getString("useColor", "black"))
				? R.color.colorWhite : R.color.colorBlack);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ffy_widget_42_black);
		views.setTextViewText(R.id.widgetClock,
				new SimpleDateFormat(use24HFormat ? "HH:mm" : "h:mm").format(now.getTime()));
		views.setTextViewText(R.id.widgetAMPM,
				use24HFormat ? "" : new SimpleDateFormat("a").format(now.getTime()));
		views.setTextViewText(R.id.widgetCounter, String.valueOf(daysUntilChristmas(now)));
		views.setTextViewText(R.id.widgetDate, DateFormat.getDateInstance(DateFormat.LONG).format(now.getTime()));
		for (int id : new int[] { R.id.widgetClock, R.id.widgetAMPM, R.id.widgetCounter,
				R.id.widgetCounterDays, R.id.widgetDate }) {
			views.setTextColor(id, color);
		}
		return views;
	}

	/**
	 * 0 on Christmas day; after it, the count runs to next year's.
	 */
	static int daysUntilChristmas(Calendar now) {
		Calendar christmas = (Calendar) now.clone();
		christmas.set(Calendar.MONTH, Calendar.DECEMBER);
		christmas.set(Calendar.DAY_OF_MONTH, 25);
		// the same time of day, so on Christmas day itself it is not before now
		if (christmas.before(now)) {
			christmas.add(Calendar.YEAR, 1);
		}
		// rounded, so a daylight-saving hour does not change the count
		return Math.round((christmas.getTimeInMillis() - now.getTimeInMillis()) / (float) DAY_MILLIS);
	}
}
