package com.talletra.earthquakealertspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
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
		settings().edit().putString("PREF_MIN_MAG", "1.0").commit();
		Main main = startMain();
		ListAdapter rows = alerts(main).getListAdapter();
		assertEquals(4, rows.getCount());
		String[][] expected = {
				{"5.0", "Alpha Ridge", format(T), "-20.25", "10.5", "33.5"},
				{"4.9", "Bravo Bay", format(T - 3600000), "15.5", "-70.5", "10.5"},
				{"2.5", "Charlie Point", format(T - 7200000), "35.5", "140.5", "5.2"},
				{"2.4", "Delta Flats", format(T - 10800000), "36.5", "-120.5", "3.5"}};
		int[] colours = {0xFFFF0000, 0xFFFF9C00, 0xFFFF9C00, 0xFFFFFC01};
		int[] icons = {R.drawable.red, R.drawable.orange, R.drawable.orange, R.drawable.yellow};
		int[] ids = {R.id.mag, R.id.place, R.id.time, R.id.lat, R.id.lon, R.id.depth};
		for (int i = 0; i < 4; i++) {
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
		String[] titles = {"5M  Alpha Ridge", "4.9M  Bravo Bay", "2.5M  Charlie Point"};
		int[] icons = {R.drawable.circlemarker, R.drawable.circlemarkerorange, R.drawable.circlemarkerorange};
		assertEquals(3, map.getMarkers().size());
		for (int i = 0; i < 3; i++) {
			Marker marker = map.getMarkers().get(i);
			assertEquals(titles[i], marker.getTitle());
			assertEquals(icons[i], marker.getIconResource());
		}
		waitFor(() -> map.getCameraPosition().target.latitude != 0);
		LatLng target = map.getCameraPosition().target;
		assertTrue(target.latitude > -20.25 && target.latitude < 35.5 && target.longitude > -70.5 && target.longitude < 140.5);

		LatLng tap = new LatLng(12.5, 45.25);
		mapFragments(main).onMapClick(tap);
		assertEquals(tap.toString(), ((TextView) main.findViewById(R.id.locinfo)).getText().toString());
		assertEquals(tap, map.getCameraPosition().target);
	}

	@Test
	public void noConnectionShowsTheDialogWhoseOkHidesTheProgress() throws Exception {
		server.stop();
		Robolectric.buildActivity(Main.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != Alerts.progressDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No connection", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
		assertEquals("Please check your internet connection and try again.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertTrue(Alerts.progressDialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Alerts.progressDialog.isShowing());
	}

	@Test
	public void refreshReloadsWithTheCurrentMinimumMagnitude() throws Exception {
		final Main main = startMain();
		assertEquals(3, alerts(main).getListAdapter().getCount());
		settings().edit().putString("PREF_MIN_MAG", "4.5").commit();
		final ListAdapter before = alerts(main).getListAdapter();
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> alerts(main).getListAdapter() != before);
		ListAdapter rows = alerts(main).getListAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("Alpha Ridge", text(rows.getView(0, null, null), R.id.place));
		assertEquals("Bravo Bay", text(rows.getView(1, null, null), R.id.place));
	}

	@Test
	public void emptyOrUnreadableFeedLeavesTheListEmptyAndHidesTheProgress() throws Exception {
		serve();
		final Main main = Robolectric.buildActivity(Main.class).setup().get();
		waitFor(() -> alerts(main).getListAdapter() != null);
		assertEquals(0, alerts(main).getListAdapter().getCount());
		assertFalse(Alerts.progressDialog.isShowing());

		serve(RED);
		settings().edit().putString("PREF_MIN_MAG", "significant").commit();
		final ListAdapter before = alerts(main).getListAdapter();
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> alerts(main).getListAdapter() != before);
		assertEquals(0, alerts(main).getListAdapter().getCount());
		assertTrue(map(main).getMarkers().isEmpty());
	}
}
