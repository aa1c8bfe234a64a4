/*
 * Each test gets a fresh temporary catalogue holding the four fixture quakes and a FeedServer
 * reading it, and both are removed after the test. Subclasses call serve to rewrite the file
 * before or between starts of the app, and the later fetches in those tests see the new content.
 * The static helpers delegate to Start, so the tests open Main and wait in the same way the start
 * run does.
 */
package com.talletra.earthquakealertspro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feed.FeedServer;

/** Runs the app under Robolectric with the feed stand-in serving a catalogue the test writes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Base time in milliseconds. Each later fixture is one more hour (3600000 ms) older, so the
	 * feed order RED, ORANGE_HIGH, ORANGE, YELLOW runs newest first.
	 */
	static final long T = 1797400000000L;
	static final String RED = quake("5.0", "Alpha Ridge", T, "10.5", "-20.25", "33.5");
	static final String ORANGE_HIGH = quake("4.9", "Bravo Bay", T - 3600000, "-70.5", "15.5", "10.5");
	static final String ORANGE = quake("2.5", "Charlie Point", T - 7200000, "140.5", "35.5", "5.2");
	static final String YELLOW = quake("2.4", "Delta Flats", T - 10800000, "-120.5", "36.5", "3.5");

	File catalogue;
	FeedServer server;

	@Before
	public void startFeed() throws Exception {
		catalogue = File.createTempFile("catalogue", ".geojson");
		serve(RED, ORANGE_HIGH, ORANGE, YELLOW);
		server = new FeedServer(catalogue);
	}

	@After
	public void stopFeed() {
		server.stop();
		catalogue.delete();
	}

	/**
	 * Arguments follow the GeoJSON coordinate order, longitude then latitude. Mag goes in
	 * unquoted, so passing "null" yields a JSON null magnitude.
	 */
	static String quake(String mag, String place, long time, String lon, String lat, String depth) {
		return "{\"properties\":{\"mag\":" + mag + ",\"place\":\"" + place + "\",\"time\":" + time
				+ "},\"geometry\":{\"coordinates\":[" + lon + "," + lat + "," + depth + "]}}";
	}

	void serve(String... quakes) throws Exception {
		// With no quakes this writes an empty features array.
		Files.write(catalogue.toPath(), ("{\"features\":[" + String.join(",", quakes) + "]}").getBytes("UTF-8"));
	}

	static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("earthquakealertssettings", Context.MODE_PRIVATE);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		Start.waitFor(condition);
	}

	/** Gives a run that should change nothing the time to do so. */
	static void settle() throws Exception {
		// Twenty rounds of idling the main looper with a 50 ms sleep give about one second, since
		// there is no condition to wait for.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static Main startMain() throws Exception {
		return Start.open();
	}

	static Alerts alerts(Main main) {
		return Start.alerts(main);
	}

	static MapFragments mapFragments(Main main) {
		return Start.mapFragments(main);
	}

	static com.google.android.gms.maps.GoogleMap map(Main main) {
		return Start.map(main);
	}
}
