/*
 * Opens MapActivity the way a tap on Main's first row does, then checks what it shows: one marker
 * for the tapped quake with its info window open, the camera on it, the map type from settings,
 * Back going to Main, the Share chooser and the legal notices. openDetail keeps Main in a field
 * because the last test also uses Main's menu.
 */
package com.talletra.earthquakealertspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DetailTest extends AppTestCase {

	private Main main;

	/** Taps the first row of Main's list and opens the MapActivity that the tap starts. */
	private MapActivity openDetail() throws Exception {
		main = startMain();
		ListView list = alerts(main).getListView();
		View row = list.getAdapter().getView(0, null, list);
		// The default catalogue lists RED first, so row 0 is Alpha Ridge.
		list.performItemClick(row, 0, 0);
		// Robolectric only records the started intent, so the test builds MapActivity from it
		// itself.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), detail.getComponent().getClassName());
		return Robolectric.buildActivity(MapActivity.class, detail).setup().get();
	}

	@Test
	public void listRowOpensTheQuakeOnTheMapAndBackReturnsToMain() throws Exception {
		// Written before Main starts, so MapActivity reads satellite when it is created.
		settings().edit().putString("PREF_MAP", "MAP_TYPE_SATELLITE").commit();
		MapActivity detail = openDetail();
		GoogleMap map = ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		assertEquals("5.0M  Alpha Ridge", marker.getTitle());
		// The snippet is the formatted time followed by the depth with a "Km" suffix.
		assertEquals(format(T) + " Depth:33.5Km", marker.getSnippet());
		assertEquals(R.drawable.circlemarker, marker.getIconResource());
		assertTrue(marker.isInfoWindowShown());
		// The feature's coordinates are [10.5, -20.25, 33.5], so the camera latitude is the second
		// value and the longitude the first.
		assertEquals(-20.25, map.getCameraPosition().target.latitude, 0);
		assertEquals(10.5, map.getCameraPosition().target.longitude, 0);
		assertEquals(10, map.getCameraPosition().zoom, 0);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is expected both to start Main explicitly and to finish MapActivity.
		assertEquals(Main.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void shareStartsAChooserForTheQuakeText() throws Exception {
		MapActivity detail = openDetail();
		detail.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Earthquake", share.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// Only the place and the app name are required in the shared text.
		assertTrue(text, text.contains("Alpha Ridge") && text.contains("Earthquake Alerts"));
	}

	@Test
	public void legalNoticesShowTheLicenceTextInMapActivityAndInMain() throws Exception {
		MapActivity detail = openDetail();
		String licence = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(detail);
		shadowOf(detail).clickMenuItem(R.id.menu_legalnotices);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Legal Notices", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
		assertEquals(licence, ((TextView) dialog.findViewById(R.id.message)).getText().toString());

		// Main's dialog is read through the platform AlertDialog shadow's title and message rather
		// than by view id.
		shadowOf(main).clickMenuItem(R.id.menu_legalnotices);
		ShadowAlertDialog fromMap = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Legal Notices", fromMap.getTitle().toString());
		assertEquals(licence, fromMap.getMessage().toString());
	}
}
