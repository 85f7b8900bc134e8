/*
 * Keeps a background thread that sends the NEW_STATUS broadcast every two seconds while the screen
 * is on, so receivers can refresh. A screen-state receiver, registered in onCreate and removed in
 * onDestroy, flips the volatile mScreenOn flag that the thread reads. onDestroy clears runFlag and
 * interrupts the thread to end its loop.
 */
package com.brarevex.android.christmascounter;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class UpdaterService extends Service {
	/**
	 * At 2000 ms the thread sends about 30 broadcasts per minute while the screen stays on; the
	 * time spent sending adds to each cycle.
	 */
	static final int DELAY = 2000; // milliseconds
	private boolean runFlag = false;
	private Updater updater;
	Intent intent;
	public static final String NEW_STATUS_INTENT = "com.brarevex.android.christmascounter.NEW_STATUS";
	public static boolean DEBUG = false;
	public static int widgetsNo = -1;
	public static int counterWidgets = -1;
	public static int widgetNo42 = 0;
	public static int currentMinute = -1;
	public static int currentDay = -1;
	public static String currentWidget = "";

	private static final String TAG = "UpdaterService";
	/**
	 * Starts true, so the thread broadcasts right away before any screen event arrives.
	 */
	private volatile boolean mScreenOn = true; // Can be set quickly when receiving events
	private BroadcastReceiver mScreenStateReceiver;
	
    @Override public IBinder onBind(Intent intent) {
        return null;
      }

	/**
	 * Calling this while the service runs does not create a second Updater, since onCreate only
	 * runs when the service is created.
	 */
	public static void start(Context context, int[] appWidgetIds){
		Intent i = new Intent(context, UpdaterService.class);
		context.startService(i);
	}
	
	@Override public void onCreate() {
	    super.onCreate();
	    this.intent = new Intent(NEW_STATUS_INTENT);
	    updater = new Updater();
	    runFlag=true;
	    updater.start();
	    
	    if (DEBUG) Log.d(TAG, "onCreated");
		registerScreenStateReceiver();
	  }

	@Override
	public void onDestroy() {
		super.onDestroy();

		runFlag = false;
		// Interrupting wakes the thread from its sleep; the InterruptedException then clears
		// runFlag, so the loop ends instead of waiting out the delay.
		updater.interrupt();
		updater = null;
		removeScreenStateReceiver();
		if (DEBUG) Log.d(TAG, "onDestroyed");
	}

	private class Updater extends Thread {
		public Updater() {
			super("UpdaterService-Updater");
		}

		@Override
		public void run() {
			while (runFlag) {
				try {
					if(isScreenOn()){
						sendBroadcast(intent);
						if (DEBUG) Log.d(TAG, "Updater ran");	
					}
					Thread.sleep(DELAY);

				} catch (InterruptedException e) {
					runFlag = false;
				}
			}
		}
	}
	

	private void registerScreenStateReceiver() {
		
	final IntentFilter ioff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	final IntentFilter ion = new IntentFilter(Intent.ACTION_SCREEN_ON);
		
	// BroadcastReceiver to handle screen on/off events
	mScreenStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// update screen on state
			String action = intent.getAction();
			
			// Only the screen-off and screen-on actions are registered, so the else branch handles
			// screen-on. Starting the service there brings it back if it was stopped, and only
			// delivers another start command if it still runs.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				setIsScreenOn(false);
				if (DEBUG) Log.d(TAG, "ffyActivity registerScreenStateReceiver OFF" );
			} else {
				setIsScreenOn(true);
				startService(new Intent(getApplicationContext(), UpdaterService.class));
				if (DEBUG) Log.d(TAG, "ffyActivity registerScreenStateReceiver ON" );				
			}
		}
	};

	// register to receive screen on/off
	registerReceiver(mScreenStateReceiver, ioff);
	registerReceiver(mScreenStateReceiver, ion);
}

private void removeScreenStateReceiver() {
	if (mScreenStateReceiver != null) {
		unregisterReceiver(mScreenStateReceiver);
	}
}


/** set screen on state */
public void setIsScreenOn(boolean isScreenOn) {
	this.mScreenOn = isScreenOn;
}

/** return whether the screen is on **/
public boolean isScreenOn() {
	return mScreenOn;
}
	

}
