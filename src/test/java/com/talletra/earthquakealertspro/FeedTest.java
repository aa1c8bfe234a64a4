/*
 * Checks how a fetch of the feed reaches Main's list and map: row text, band colour and icon,
 * marker titles and icons, the camera fit, a tap on the map, a failed fetch, Refresh under a
 * changed minimum magnitude, and empty results. Each test shapes the feed with serve and the
 * settings before Main starts, since Main loads as it opens.
 */
package com.talletra.earthquakealertspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FeedTest extends AppTestCase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsEveryQuakeOfTheFeedInItsBand() throws Exception {
		// The whole feed also holds quakes with no magnitude.
		serve(RED, ORANGE_HIGH, ORANGE, YELLOW, quake("null", "Echo Reef", T - 14400000, "100.5", "-5.5", "20.5"));
		// With "all", the list takes every feature, including the one without a magnitude.
		settings().edit().putString("PREF_MIN_MAG", "all").commit();
		Main main = startMain();
		ListAdapter rows = alerts(main).getListAdapter();
		assertEquals(5, rows.getCount());
		// Rows show latitude before longitude, which is the second coordinate before the first,
		// and show a null magnitude as "0.0".
		String[][] expected = {
				{"5.0", "Alpha Ridge", format(T), "-20.25", "10.5", "33.5"},
				{"4.9", "Bravo Bay", format(T - 3600000), "15.5", "-70.5", "10.5"},
				{"2.5", "Charlie Point", format(T - 7200000), "35.5", "140.5", "5.2"},
				{"2.4", "Delta Flats", format(T - 10800000), "36.5", "-120.5", "3.5"},
				{"0.0", "Echo Reef", format(T - 14400000), "-5.5", "100.5", "20.5"}};
		// For these magnitudes, 5.0 gets one colour, 4.9 and 2.5 share a second, and 2.4 and the
		// null magnitude share a third. The icons follow the same grouping.
		int[] colours = {0xFFFF0000, 0xFFFF9C00, 0xFFFF9C00, 0xFFFFFC01, 0xFFFFFC01};
		int[] icons = {R.drawable.red, R.drawable.orange, R.drawable.orange, R.drawable.yellow, R.drawable.yellow};
		int[] ids = {R.id.mag, R.id.place, R.id.time, R.id.lat, R.id.lon, R.id.depth};
		// There are five rows but four markers: Echo Reef, with no magnitude, gets a row and no
		// marker.
		assertEquals(4, map(main).getMarkers().size());
		for (int i = 0; i < 5; i++) {
			View row = rows.getView(i, null, alerts(main).getListView());
			for (int j = 0; j < ids.length; j++) {
				assertEquals(expected[i][j], text(row, ids[j]));
			}
			assertEquals(colours[i], ((TextView) row.findViewById(R.id.magM)).getCurrentTextColor());
			assertEquals(icons[i], shadowOf(((android.widget.ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void feedMapHasAMarkerPerQuakeAndFitsTheCamera() throws Exception {
		Main main = startMain();
		GoogleMap map = map(main);
		// Under the default minimum, Delta Flats (2.4) is left out, so there are three markers.
		// Marker titles print 5.0 as "5", unlike the list's "5.0".
		String[] titles = {"5M  Alpha Ridge", "4.9M  Bravo Bay", "2.5M  Charlie Point"};
		int[] icons = {R.drawable.circlemarker, R.drawable.circlemarkerorange, R.drawable.circlemarkerorange};
		assertEquals(3, map.getMarkers().size());
		for (int i = 0; i < 3; i++) {
			Marker marker = map.getMarkers().get(i);
			assertEquals(titles[i], marker.getTitle());
			assertEquals(icons[i], marker.getIconResource());
		}
		// The camera fit lands after the markers, so the test waits until the target leaves
		// latitude 0.
		waitFor(() -> map.getCameraPosition().target.latitude != 0);
		LatLng target = map.getCameraPosition().target;
		// The target must lie strictly inside the box of the three markers: latitude -20.25 to
		// 35.5 and longitude -70.5 to 140.5.
		assertTrue(target.latitude > -20.25 && target.latitude < 35.5 && target.longitude > -70.5 && target.longitude < 140.5);

		LatLng tap = new LatLng(12.5, 45.25);
		// Called directly. The tap is expected to show the point's toString in locinfo and to
		// centre the camera on it.
		mapFragments(main).onMapClick(tap);
		assertEquals(tap.toString(), ((TextView) main.findViewById(R.id.locinfo)).getText().toString());
		assertEquals(tap, map.getCameraPosition().target);
	}

	@Test
	public void noConnectionShowsTheDialogWhoseOkHidesTheProgress() throws Exception {
		// With the server stopped, the fetch fails.
		server.stop();
		Robolectric.buildActivity(Main.class).setup();
		// Alerts.progressDialog is static and shown first, so any other latest dialog is the error
		// dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != Alerts.progressDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No connection", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
		assertEquals("Please check your internet connection and try again.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertTrue(Alerts.progressDialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the OK click leaves on the main looper before the progress dialog is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Alerts.progressDialog.isShowing());
	}

	@Test
	public void refreshReloadsWithTheCurrentMinimumMagnitude() throws Exception {
		final Main main = startMain();
		assertEquals(3, alerts(main).getListAdapter().getCount());
		// Changed after Main loaded, so the Refresh below must read the setting at tap time.
		settings().edit().putString("PREF_MIN_MAG", "4.5").commit();
		final ListAdapter before = alerts(main).getListAdapter();
		// Tapped twice, and the list scrolled, before the first reload is in.
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		alerts(main).getListView().scrollListBy(200);
		assertTrue(spinner(main.getWindow().getDecorView()).isShown());
		final GoogleMap map = map(main);
		waitFor(() -> alerts(main).getListAdapter() != before && map.getMarkers().size() == 2);
		// Settling and then recounting shows that the repeated reload still leaves two markers,
		// not four.
		settle();
		assertEquals(2, map.getMarkers().size());
		ListAdapter rows = alerts(main).getListAdapter();
		assertEquals(2, rows.getCount());
		for (int i = 0; i < 2; i++) {
			String place = text(rows.getView(i, null, null), R.id.place);
			assertEquals(i == 0 ? "Alpha Ridge" : "Bravo Bay", place);
			assertTrue(map.getMarkers().get(i).getTitle().endsWith(place));
		}
		// The two remaining quakes span longitudes -70.5 to 10.5, so a fit around them has its
		// centre west of 0 (midpoint -30); the wait catches that new fit.
		waitFor(() -> map.getCameraPosition().target.longitude < 0);
		LatLng target = map.getCameraPosition().target;
		assertTrue(target.latitude > -20.25 && target.latitude < 15.5 && target.longitude > -70.5 && target.longitude < 10.5);
		assertFalse(spinner(main.getWindow().getDecorView()).isShown());
	}

	/** The action bar's indeterminate ProgressBar, the first in the window. */
	private static ProgressBar spinner(View view) {
		// A depth-first search that returns the first indeterminate ProgressBar in child order, or
		// null when there is none.
		if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate()) {
			return (ProgressBar) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ProgressBar found = spinner(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void emptyThenUnreadableFeedLeavesTheListAndMapEmptyAndHidesTheProgress() throws Exception {
		serve();
		final Main main = Robolectric.buildActivity(Main.class).setup().get();
		// open() waits for markers, which never come here, so the map's adapter field marks that
		// its load has finished.
		waitFor(() -> alerts(main).getListAdapter() != null && mapFragments(main).adapter != null);
		assertEquals(0, alerts(main).getListAdapter().getCount());
		// An empty result still dismisses the progress dialog.
		assertFalse(Alerts.progressDialog.isShowing());

		settings().edit().putString("PREF_MIN_MAG", "significant").commit();
		final ListAdapter list = alerts(main).getListAdapter();
		final ListAdapter mapRows = mapFragments(main).adapter;
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		// Both adapters are replaced only when the second load has finished.
		waitFor(() -> alerts(main).getListAdapter() != list && mapFragments(main).adapter != mapRows);
		shadowOf(main).clickMenuItem(android.R.id.home);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, alerts(main).getListAdapter().getCount());
		assertTrue(map(main).getMarkers().isEmpty());
		assertFalse(spinner(main.getWindow().getDecorView()).isShown());
	}
}
