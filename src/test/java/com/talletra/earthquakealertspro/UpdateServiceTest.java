/*
 * Checks EarthquakeUpdateService one start at a time: the repeating alarm and the receiver that
 * restarts the service, storing the newest quake, notifying only when the newest quake changes,
 * muting, auto update off, and a quake without magnitude. Results are read from the DBAdapter
 * table, which holds a single row in each of these runs.
 */
package com.talletra.earthquakealertspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class UpdateServiceTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notifications = shadowOf(manager);
	private final DBAdapter db = new DBAdapter(app);

	private static EarthquakeUpdateService startService(boolean autoUpdate) {
		settings().edit().putBoolean("PREF_AUTO_UPDATE", autoUpdate).putString("PREF_UPDATE_FREQ", "5").commit();
		// The frequency "5" is expected as minutes, giving 5 * 60 * 1000 = 300000 ms between
		// alarms. startCommand(0, 1) passes no flags and start id 1.
		return Robolectric.buildService(EarthquakeUpdateService.class).create().startCommand(0, 1).get();
	}

	private Cursor stored() {
		Cursor row = db.open().getAllQuakes();
		// The cursor is positioned on the first row; callers check the count before reading it.
		row.moveToFirst();
		return row;
	}

	private String storedPlace() {
		Cursor row = stored();
		// Null means nothing is stored yet, which is what the waits poll on.
		return row.getCount() == 0 ? null : row.getString(row.getColumnIndexOrThrow(DBAdapter.KEY_PLACE));
	}

	@Test
	public void autoUpdateSchedulesAnAlarmWhoseBroadcastStartsTheServiceAgain() throws Exception {
		startService(true);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(5 * 60 * 1000, alarm.interval);
		// Sending the alarm's PendingIntent goes through EarthquakeAlarmReceiver, which starts the
		// service.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(app).getNextStartedService();
		assertEquals(EarthquakeUpdateService.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void firstRunStoresTheNewestQuakeSilently() throws Exception {
		// Bravo Bay (T minus one hour) heads the feed and is newer than Charlie Point.
		serve(ORANGE_HIGH, ORANGE);
		EarthquakeUpdateService service = startService(true);
		waitFor(() -> storedPlace() != null);
		// The service stops itself once the fetch is done.
		assertTrue(shadowOf(service).isStoppedBySelf());
		Cursor row = stored();
		assertEquals(1, row.getCount());
		assertEquals("4.9", row.getString(row.getColumnIndexOrThrow(DBAdapter.KEY_MAG)));
		assertEquals("Bravo Bay", row.getString(row.getColumnIndexOrThrow(DBAdapter.KEY_PLACE)));
		assertEquals(format(T - 3600000), row.getString(row.getColumnIndexOrThrow(DBAdapter.KEY_TIME)));
		assertEquals("10.5", row.getString(row.getColumnIndexOrThrow(DBAdapter.KEY_DEPTH)));
		// Nothing was stored before, so the first quake is kept without a notification.
		assertEquals(0, notifications.size());
	}

	@Test
	public void newerQuakeIsStoredAndNotifiedOnceAndMutingDropsTheSound() throws Exception {
		serve(ORANGE, YELLOW);
		startService(true);
		// The first run stores Charlie Point silently; the second feed puts the newer Bravo Bay at
		// its head.
		waitFor(() -> "Charlie Point".equals(storedPlace()));

		serve(ORANGE_HIGH, ORANGE, YELLOW);
		startService(true);
		waitFor(() -> notifications.size() == 1);
		assertEquals("Bravo Bay", storedPlace());
		// The new quake replaces the old one, so there is still one row.
		assertEquals(1, stored().getCount());
		Notification notification = notifications.getNotification(1);
		assertEquals("4.9M Bravo Bay", notification.tickerText.toString());
		assertEquals("Earthquake Alerts", shadowOf(notification).getContentTitle().toString());
		assertEquals("4.9M Bravo Bay\n" + format(T - 3600000), shadowOf(notification).getContentText().toString());
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, notification.sound);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MapActivity.class.getName(), tap.getComponent().getClassName());
		// The tap extras carry the strings shown in the list; lat 15.5 and lon -70.5 come from
		// coordinates [-70.5, 15.5].
		String[][] extras = {{"mag", "4.9"}, {"place", "Bravo Bay"}, {"time", format(T - 3600000)}, {"lat", "15.5"}, {"lon", "-70.5"}, {"depth", "10.5"}};
		for (String[] extra : extras) {
			assertEquals(extra[1], tap.getStringExtra(extra[0]));
		}

		manager.cancelAll();
		// With the same feed again, the head equals the stored quake, so no notification is
		// posted.
		startService(true);
		settle();
		assertEquals(0, notifications.size());

		// When muted, the next new quake (RED at T) is notified with no sound.
		settings().edit().putBoolean("PREF_RINGTONE_MUTE", true).commit();
		serve(RED, ORANGE_HIGH);
		startService(true);
		waitFor(() -> notifications.size() == 1);
		assertNull(notifications.getNotification(1).sound);
	}

	@Test
	public void autoUpdateOffCancelsTheAlarmAndFetchesNothing() throws Exception {
		startService(true);
		waitFor(() -> storedPlace() != null);
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Cleared so that any fetch in the next start would show up as a stored row.
		db.open().clearTable();

		// With auto update off, the service stops itself and the alarm is cancelled.
		assertTrue(shadowOf(startService(false)).isStoppedBySelf());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// After settling, nothing is stored, so no fetch ran.
		settle();
		assertNull(storedPlace());
	}

	@Test
	public void quakeWithNoMagnitudeIsNotifiedAndItsTapOpensItsMapWithNoMarker() throws Exception {
		settings().edit().putString("PREF_MIN_MAG", "all").commit();
		serve(ORANGE);
		startService(true);
		waitFor(() -> storedPlace() != null);
		// Echo Reef at T is newer than Charlie Point at T minus two hours, and "all" lets it count
		// even though it has no magnitude.
		serve(quake("null", "Echo Reef", T, "100.5", "-5.5", "20.5"), ORANGE);
		startService(true);
		waitFor(() -> notifications.size() == 1);
		Intent tap = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
		MapActivity detail = Robolectric.buildActivity(MapActivity.class, tap).setup().get();
		GoogleMap map = ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// There is no marker for it, but the camera still centres on its latitude, -5.5.
		assertTrue(map.getMarkers().isEmpty());
		assertEquals(-5.5, map.getCameraPosition().target.latitude, 0);
	}
}
