package com.talletra.earthquakealertspro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.TextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map fragment that downloads the earthquake feed for the chosen minimum magnitude. It puts one
 * coloured marker per quake on the map, then fits the camera around all markers once the map view
 * has been laid out.
 */
public class MapFragments extends SupportMapFragment implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	// Main Google Analytics
	private GoogleAnalyticsTracker tracker;

	// Map object
	private GoogleMap myMap;

	public static final String SHARED_PREFS_NAME = "earthquakealertssettings";
	SharedPreferences SP;
	TextView tvLocInfo;
	Context con;
	Bundle bundle;

	SharedPreferences preferences;

	// Progress dialog
	static ProgressDialog progressDialog;
	// array list for the list view data
	ArrayList<HashMap<String, String>> feedsList;
	// list view
	ListAdapter adapter;

	// alert dialog
	android.app.AlertDialog alertDialog;

	// json array
	JSONArray feeds;

	// JSON Node names
	String place, mag, time, DateS, longit, latit, depth;
	private static final String TAG_LON = "lon";
	private static final String TAG_LAT = "lat";
	private static final String TAG_PLACE = "place";
	private static final String TAG_MAG = "mag";
	private static final String TAG_TIME = "time";
	private static final String TAG_FEATURES = "features";

	// dynamic url
	private String url;

	Boolean online;

	final int RQS_GooglePlayServices = 1;

	public MapFragments() {
		feedsList = new ArrayList<HashMap<String, String>>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Keeps this instance across configuration changes, so feedsList, url and the Handler
		// survive rotation.
		setRetainInstance(true);

		// MenuFragment opens the same file name, so both read the same theme and magnitude keys.
		SP = getActivity().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SP.registerOnSharedPreferenceChangeListener(this);

		// Get layout ID for map
		View rootView = inflater.inflate(R.layout.map, container, false);

		setHasOptionsMenu(true);

		// Get Google Analytics tracker
		tracker = GoogleAnalyticsTracker.getInstance();

		// make map fragment transparent
		setMapTransparent((ViewGroup) rootView);

		// Get Map
		SupportMapFragment mySupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		myMap = mySupportMapFragment.getMap();

		// Set map type to normal
		myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// Set my location enable
		myMap.setMyLocationEnabled(true);

		// Set events to map
		myMap.setOnMapClickListener(this);
		myMap.setOnMapLongClickListener(this);

		// Set Zoom controls enable
		myMap.getUiSettings().setZoomControlsEnabled(true);
		myMap.getUiSettings().setMyLocationButtonEnabled(true);

		// Scrolling still enable now
		myMap.getUiSettings().setScrollGesturesEnabled(true);

		// Zoom still enable now
		myMap.getUiSettings().setZoomGesturesEnabled(true);

		// Text view showing the tapped location
		tvLocInfo = (TextView) rootView.findViewById(R.id.locinfo);

		// Hide progress indicator
		((Activity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);

		// Get the preference values
		String minMag = SP.getString("PREF_MIN_MAG", "2.5");

		// The preference picks the feed file. For example, "2.5" gives ".../2.5_day.geojson",
		// which holds the past day's quakes at or above that magnitude.
		url = "http://earthquake.usgs.gov/earthquakes/feed/v1.0/summary/" + minMag + "_day.geojson";

		// clear show list
		feedsList.clear();

		// Nothing is fetched here. The check answers on h with 1 or 0, and only a 1 starts the
		// download.
		isNetworkAvailable(h, 4000);

		return rootView;
	}

	// Make SurfaceViews inside the map layout transparent
	private void setMapTransparent(ViewGroup group) {
		// Recurses through nested groups. Only SurfaceView leaves are given a background with
		// alpha 0.
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				setMapTransparent((ViewGroup) child);
			} else if (child instanceof SurfaceView) {
				child.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;

		switch (item.getItemId()) {

			case R.id.menu_refresh:

				// clear show list
				feedsList.clear();

				// Get the preference values
				String minMag = SP.getString("PREF_MIN_MAG", "2.5");

				// Rebuilt on each refresh so a changed minimum magnitude takes effect without
				// recreating the fragment.
				url = "http://earthquake.usgs.gov/earthquakes/feed/v1.0/summary/" + minMag + "_day.geojson";

				// Show progress indicator
				((Activity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);

				// check for internet
				isNetworkAvailable(h, 3000);

				result = true;

				break;

			case R.id.menu_legalnotices:

				String licenseInfo = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(getActivity());

				AlertDialog.Builder licenseDialog = new AlertDialog.Builder(getActivity());

				licenseDialog.setTitle("Legal Notices");

				licenseDialog.setMessage(licenseInfo);

				licenseDialog.show();

				result = true;

				break;

			default:

				result = super.onOptionsItemSelected(item);

				break;
		}

		return result;
	}

	/**
	 * Runs on the looper of the thread that created the fragment. what == 1 starts the download;
	 * any other value shows the no-connection dialog.
	 */
	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: // message code 1: the test has succeeded

					online = true;

					// The download runs in doInBackground, off the UI thread. Markers and views
					// are only touched in onPreExecute and onPostExecute, which run on the UI
					// thread.
					new AsyncTask<Void, Void, JSONObject>() {

						@Override
						protected void onPreExecute() {
							try {
								// Show progress indicator
								((Activity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);

							} catch (Exception ee) {
								// Do nothing
							}
						}

						@Override
						protected JSONObject doInBackground(Void... params) {
							// Creating JSON Parser instance
							JSONParser jParser = new JSONParser();

							// getting JSON string from URL
							return jParser.getJSONFromUrl(url);
						}

						@Override
						protected void onPostExecute(JSONObject json) {

							// Cleared first so the layout listener never reads the previous
							// download's array, and so a load that overlaps another one shows
							// only its own quakes.
							feeds = null;
							feedsList.clear();
							myMap.clear();

							// If json is null, the NullPointerException catch below takes it. No
							// markers are added, and the progress indicator is still hidden
							// afterwards.
							try {

								// Get the array of earthquakes from JSON

								if (json.getJSONArray(TAG_FEATURES) == null) {
									cancel(true); // Tell Async Task to stop
								} else {
									feeds = json.getJSONArray(TAG_FEATURES);
								}

								// looping through all earthquakes
								for (int i = 0; i < feeds.length(); i++) {

									JSONObject feature = feeds.getJSONObject(i);

									JSONObject properties = feature.getJSONObject("properties");

									place = properties.getString(TAG_PLACE);
									mag = properties.getString(TAG_MAG);
									time = properties.getString(TAG_TIME);

									JSONObject geometry = feature.getJSONObject("geometry");
									JSONArray coordinates = geometry.getJSONArray("coordinates");

									// GeoJSON stores coordinates as longitude, latitude, depth, so
									// index 0 is longitude, not latitude.
									longit = coordinates.getString(0);
									latit = coordinates.getString(1);
									depth = coordinates.getString(2);

									Double lati = Double.parseDouble(latit);
									Double longi = Double.parseDouble(longit);

									// The feed gives milliseconds since the epoch, so the value
									// goes into Date without scaling.
									long times = Long.valueOf(time);
									Date timeS = new Date(times);
									Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									// DateS is used for the list rows, while the marker snippet
									// prints timeS in Date.toString() form.
									DateS = formatter.format(timeS);

									// A quake with no magnitude ("null" in the feed) gets NaN,
									// which matches no band below and adds no marker.
									Double magi = mag.equals("null") ? Double.NaN : Double.parseDouble(mag);

									LatLng latLng = new LatLng(lati, longi);

									// Add earthquake
									if (magi < 2.5) {
										myMap.addMarker(new MarkerOptions().position(latLng).title(mag + "M  " + place)
												.snippet(timeS + " " + getString(R.string.depth) + ":" + depth + "Km")
												.icon(BitmapDescriptorFactory.fromResource(R.drawable.circlemarkeryellow))).showInfoWindow();
									} else if (magi >= 2.5 && magi < 5.0) {
										myMap.addMarker(new MarkerOptions().position(latLng).title(mag + "M  " + place)
												.snippet(timeS + " " + getString(R.string.depth) + ":" + depth + "Km")
												.icon(BitmapDescriptorFactory.fromResource(R.drawable.circlemarkerorange))).showInfoWindow();
									} else if (magi >= 5.0) {
										myMap.addMarker(new MarkerOptions().position(latLng).title(mag + "M  " + place)
												.snippet(timeS + " " + getString(R.string.depth) + ":" + depth + "Km")
												.icon(BitmapDescriptorFactory.fromResource(R.drawable.circlemarker))).showInfoWindow();
									}

									// tmp hashmap for single alert
									HashMap<String, String> map = new HashMap<String, String>();

									// adding each child node to
									// HashMap key => value
									map.put(TAG_MAG, mag);
									// Key order matches the from array and the view id array
									// below.
									map.put(TAG_PLACE, place);
									map.put(TAG_TIME, DateS);
									map.put(TAG_LAT, latit);
									map.put(TAG_LON, longit);

									// adding alert to alert list
									feedsList.add(map);

								}

								// watch for map has fully been drawn
								final View mapView = getChildFragmentManager().findFragmentById(R.id.map).getView();
								// newLatLngBounds with padding throws before the map view has a
								// size, so the camera move waits for a layout pass.
								if (mapView.getViewTreeObserver().isAlive()) {
									mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

										@SuppressLint("NewApi")
										@Override
										public void onGlobalLayout() {
											// An empty feed leaves the builder with no points.
											// build() then throws IllegalStateException, and the
											// listener stays attached.
											LatLngBounds.Builder bld = new LatLngBounds.Builder();

											// move map camera to center all
											// markers
											try {
												for (int i = 0; i < feeds.length(); i++) {
													JSONObject feature = feeds.getJSONObject(i);

													JSONObject geometry = feature.getJSONObject("geometry");
													JSONArray coordinates = geometry.getJSONArray("coordinates");

													longit = coordinates.getString(0);
													latit = coordinates.getString(1);
													depth = coordinates.getString(2);

													Double lati = Double.parseDouble(latit);
													Double longi = Double.parseDouble(longit);

													LatLng ll = new LatLng(lati, longi);
													bld.include(ll);
												}
												LatLngBounds bounds = null;
												try {
													bounds = bld.build();
													// 70 px of padding around the bounds. The listener
													// is removed only after this move succeeds, so it
													// retries on each layout until then.
													myMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));

													// Remove listener to
													// prevent position reset
													mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
												} catch (IllegalStateException e) {
												}

											} catch (JSONException e) {
												e.printStackTrace();
											} catch (NullPointerException e) {
												Log.d("EA", "NullPointerException");
											}

										}
									});
									// Asks for the layout pass the listener waits for.
									mapView.requestLayout();
								}
							} catch (JSONException e) {
								e.printStackTrace();

							} catch (NullPointerException e) {
								Log.d("EA", "NullPointerException");
							} catch (IllegalStateException s) {
								Log.d("EA", "IllegalStateException");
							}

							// Any exception here, including from the static progressDialog, is
							// swallowed so the adapter step below still runs.
							try {
								// Hide progress indicator
								((Activity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);

								progressDialog.dismiss();

							} catch (Exception ee) {
								// Do nothing
							}

							// Keys used in Hashmap
							String[] from = {TAG_MAG, TAG_PLACE, TAG_TIME, TAG_LAT, TAG_LON};

							// Instantiating an adapter to store each item
							// R.layout.alertsrows defines the layout of
							// each item

							try {
								adapter = new SimpleAdapter(getActivity(), feedsList, R.layout.alertsrows, from, new int[]{R.id.mag, R.id.place,
										R.id.time, R.id.lat, R.id.lon});

								// Hide progress indicator
								((Activity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);

								progressDialog.dismiss();

							} catch (Exception e) {
								// Do nothing
							}

						}

					}.execute((Void) null);

					break;
				default: // message code 0: the test has failed

					online = false;

					// Posted rather than called, so the dialog is shown after this message
					// finishes.
					h.post(updateRunnable);

					break;
			}
		}
	};

	/**
	 * Sends exactly one message to handler: 1 if the test request returned within timeout ms,
	 * otherwise 0. The wait polls every 100 ms, so a timeout of 3000 allows at most 30 polls. The
	 * test thread is not stopped when the time runs out.
	 */
	public static void isNetworkAvailable(final Handler handler, final int timeout) {
		// ask for message '0' (not connected) or '1' (connected) on 'handler'
		// the answer must be sent within the 'timeout' (in
		// milliseconds)

		new Thread() {
			// Set only by the test thread, once execute returns without throwing. Any HTTP status
			// counts as a response.
			private volatile boolean responded = false;

			@Override
			public void run() {
				// a thread doing the test request
				Thread testThread = new Thread() {
					public void run() {
						HttpGet requestForTest = new HttpGet("http://connectivity-check.example/net.html"); // check internet connection to site

						try {
							new DefaultHttpClient().execute(requestForTest); // can last...

							responded = true;

						} catch (Exception e) {
						}
					}
				};

				testThread.start();

				// waiting for the timeout...
				try {
					int waited = 0;
					while (!responded && (waited < timeout)) {
						sleep(100);
						// waited only grows while no answer has arrived.
						if (!responded) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// Also reached after an interrupt, reporting whatever responded holds at that
					// moment.
					if (!responded) {

						handler.sendEmptyMessage(0);

					} else {

						handler.sendEmptyMessage(1);

					}
				}
			}

		}.start();

	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		String theme;
		theme = SP.getString("theme_list_preference", "AppThemeLight");

		// Only "AppThemeLight", which is also the default when the key is unset, gets main_light.
		// Every other theme gets main.
		if (theme.equals("AppThemeLight")) {
			inflater.inflate(R.menu.main_light, menu);
		} else {
			inflater.inflate(R.menu.main, menu);
		}
	}

	// alert dialogs

	// Shows the no-connection dialog
	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			showDialog();
		}
	};

	void showDialog() {

		DialogFragment newFragment = Alerts.MyAlertDialogFragment.newInstance();

		try {
			// show throws if the fragment state is already saved. The exception is swallowed, so
			// the dialog is silently skipped.
			newFragment.show(getFragmentManager(), "dialog");
		} catch (Exception e) {
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		// Shows the tapped LatLng as text, then pans there without changing zoom.
		tvLocInfo.setText(point.toString());
		// Animating to the touched position
		myMap.animateCamera(CameraUpdateFactory.newLatLng(point));
	}

	@Override
	public void onMapLongClick(LatLng point) {
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With a retained instance this does not run on rotation, only when the fragment is really
		// destroyed.
		tracker.stopSession();
	}

	@Override
	public void onResume() {

		// A NullPointerException from the tracker is ignored so analytics never blocks onResume.
		try {
			// do tracking
			tracker.trackPageView("/Map");

			// Dispatch any remaining data.
			tracker.dispatch();

		} catch (NullPointerException e) {

		}

		super.onResume();

	}

}
