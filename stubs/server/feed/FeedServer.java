/*
 * Stand-in for the USGS GeoJSON summary feed and the connection probe pages, servers that can't be
 * reached here. A hosts file and a trust store, given to the JVM as settings, point the app's own
 * URLs at it. It serves a catalogue file: a GeoJSON FeatureCollection standing for the past day's
 * quakes (properties mag, place, time in epoch ms; geometry coordinates [lon, lat, depth]).
 *
 *   GET /earthquakes/feed/v1.0/summary/{level}_day.geojson  quakes with mag >= level ("all": every
 *                                                            one), newest first
 *   GET /net.html                                            200
 *   anything else                                            404
 *
 * It listens on 127.0.0.1, port 80 (http) and port 443 (https, with the key store named by
 * javax.net.ssl.trustStore, which holds a self-signed certificate for earthquake.usgs.gov).
 */
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedServer implements HttpHandler {

	private static final Pattern FEED = Pattern.compile("/earthquakes/feed/v1\\.0/summary/([^/]+)_day\\.geojson");

	private final File catalogue;
	private final HttpServer http;
	private final HttpsServer https;

	public FeedServer(File catalogue) throws Exception {
		this.catalogue = catalogue;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", this);
			server.start();
		}
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher feed = FEED.matcher(path);
		int status = 200;
		String body;
		try {
			if (path.equals("/net.html")) {
				body = "<html><body>ok</body></html>";
			} else if (feed.matches()) {
				body = feed(feed.group(1));
			} else {
				status = 404;
				body = "Not found";
			}
		} catch (NumberFormatException | JSONException e) {
			status = 404;
			body = "Not found";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String feed(String level) throws IOException, JSONException {
		double minimum = level.equals("all") ? Double.NEGATIVE_INFINITY : Double.parseDouble(level);
		JSONArray all = new JSONObject(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8)).getJSONArray("features");
		List<JSONObject> quakes = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject quake = all.getJSONObject(i);
			if (level.equals("all") || quake.getJSONObject("properties").optDouble("mag") >= minimum) {
				quakes.add(quake);
			}
		}
		Collections.sort(quakes, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(time(b), time(a));
			}
		});
		return new JSONObject().put("type", "FeatureCollection").put("features", new JSONArray(quakes)).toString();
	}

	private static long time(JSONObject quake) {
		return quake.optJSONObject("properties").optLong("time");
	}
}
