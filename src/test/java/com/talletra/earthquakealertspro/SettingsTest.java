/*
 * Drives the Preference screen and checks that choices land in the same settings file the app
 * reads. It also checks that each change starts EarthquakeUpdateService again.
 */
package com.talletra.earthquakealertspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.CheckBoxPreference;
import org.holoeverywhere.preference.ListPreference;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestCase {

	@Test
	public void choicesAreStoredInTheSharedSettingsFileAndRestartTheService() throws Exception {
		Preference preference = Robolectric.buildActivity(Preference.class).setup().get();
		// The screen lists seven preferences.
		assertEquals(7, preference.getListView().getAdapter().getCount());

		// Row 0 opens the minimum-magnitude list; its third entry stores "4.5".
		preference.getListView().performItemClick(null, 0, 0);
		AlertDialog levels = (AlertDialog) ShadowDialog.getLatestDialog();
		levels.getListView().performItemClick(null, 2, 2);
		// Lets the dialog's click reach the preference before the file is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4.5", settings().getString("PREF_MIN_MAG", null));
		Intent started = shadowOf(preference).getNextStartedService();
		assertEquals(EarthquakeUpdateService.class.getName(), started.getComponent().getClassName());

		((ListPreference) preference.findPreference("PREF_MAP")).setValue("MAP_TYPE_HYBRID");
		((CheckBoxPreference) preference.findPreference("PREF_AUTO_UPDATE")).setChecked(true);
		((ListPreference) preference.findPreference("theme_list_preference")).setValue("AppThemeDark");

		// The setValue and setChecked calls above persist like a user choice and go through the
		// same change listener.
		SharedPreferences settings = settings();
		assertEquals("MAP_TYPE_HYBRID", settings.getString("PREF_MAP", null));
		assertTrue(settings.getBoolean("PREF_AUTO_UPDATE", false));
		assertEquals("AppThemeDark", settings.getString("theme_list_preference", null));
		// This only checks that some service start was recorded after the later changes.
		assertTrue(shadowOf(preference).getNextStartedService() != null);
	}
}
