package com.talletra.earthquakealertspro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import feed.FeedServer;

/**
 * The app's start on this machine, where Robolectric is its host: the feed stand-in serves the
 * catalogue file named by -Dcatalogue, Main opens and loads, each list row and each map marker's
 * title is printed, and a picture of the screen is written to target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		FeedServer server = new FeedServer(new File(System.getProperty("catalogue")));
		try {
			Main main = open();
			ListAdapter rows = alerts(main).getListAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				View row = rows.getView(i, null, null);
				StringBuilder line = new StringBuilder("row:");
				for (int id : new int[] {R.id.mag, R.id.place, R.id.time, R.id.lat, R.id.lon, R.id.depth}) {
					line.append("  ").append(((TextView) row.findViewById(id)).getText());
				}
				System.out.println(line);
			}
			for (Marker marker : map(main).getMarkers()) {
				System.out.println("marker: " + marker.getTitle());
			}
			View screen = main.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			try (OutputStream out = new FileOutputStream("target/main.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: target/main.png");
		} finally {
			server.stop();
		}
	}

	/** Opens Main and runs it until its list and its map have loaded. */
	static Main open() throws Exception {
		final Main main = Robolectric.buildActivity(Main.class).setup().get();
		waitFor(() -> alerts(main).getListAdapter() != null && !map(main).getMarkers().isEmpty());
		return main;
	}

	static Alerts alerts(Main main) {
		return (Alerts) main.getSupportFragmentManager().findFragmentById(R.id.alerts);
	}

	static MapFragments mapFragments(Main main) {
		return (MapFragments) main.getSupportFragmentManager().findFragmentById(R.id.map);
	}

	static com.google.android.gms.maps.GoogleMap map(Main main) {
		return ((SupportMapFragment) mapFragments(main).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Runs the main looper, and lets the app's own threads work, until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
	}
}
