/*
 * Shows the preference screen built from the prefs XML resource and copies two stored values into
 * fields. getPrefs reads the default shared preferences; it runs once at creation and again on
 * each click of the 24-hour preference, whose summary text is then switched to match the stored
 * choice.
 */
package com.brarevex.android.christmascounter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class PrefsActivity extends PreferenceActivity
{
	String widgetsColor;
	boolean widget24HFormat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		
		getPrefs();
		
	    final Preference use24HFormat =  findPreference("use24HFormat");
	    use24HFormat.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        @Override
	        public boolean onPreferenceClick(final Preference preference) {
	        	// The click has already stored the new value, so the prefs are read again before
	        	// the summary is set from them.
	        	getPrefs();
	        	if(widget24HFormat)
	        		use24HFormat.setSummary(R.string.settings_summary_24h_checked);
	        	else
	        		use24HFormat.setSummary(R.string.settings_summary_24h);
	            return true;
	        }
     });
	}

	public void getPrefs() {  
		// Read the stored preference values
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());  
		// Both keys fall back to defaults when nothing is stored yet: 24-hour format on and the
		// color "black".
		widget24HFormat = prefs.getBoolean("use24HFormat", true);
		widgetsColor = prefs.getString("useColor", "black");
	}
}
