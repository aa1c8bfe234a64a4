package com.talletra.earthquakealertspro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.holoeverywhere.preference.PreferenceActivity;

/**
 * The settings screen. Its values live in the file every other part reads.
 */
public class Preference extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(MenuFragment.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.preferences);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Each start of the service reschedules or cancels its alarm from the new values.
		startService(new Intent(this, EarthquakeUpdateService.class));
	}
}
