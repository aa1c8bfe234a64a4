/*
 * Checks a daily earthquake feed and notifies when a new quake appears. onStartCommand builds the
 * alarm PendingIntent and runs onHandleIntent, which reads settings and either schedules a
 * repeating alarm and fetches the feed, or cancels the alarm and stops. The fetch downloads
 * GeoJSON in the background. Then, on the main thread, it compares the first feature's formatted
 * time with the single stored row in DBAdapter; on a change it replaces the row and posts a
 * notification that opens MapActivity. The shared fields place, mag, latit, longit, depth and
 * DateS carry that quake from onPostExecute into the notification builders.
 */
package com.talletra.earthquakealertspro;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarthquakeUpdateService extends IntentService {

	private PendingIntent alarmIntent;
	private AlarmManager alarmManager;
	boolean disableNotification;
	/**
	 * The same preferences file name is used by MapActivity, so both read one settings store.
	 */
	public static final String SHARED_PREFS_NAME="earthquakealertssettings";
	public static String TAG="EARTHQUAKE_UPDATE_SERVICE";
	SharedPreferences prefs;
	SharedPreferences SP;
	Uri defaultstr;
	String strRingtonePreference;
	private DBAdapter db;
	Cursor cur;
	Context con;
	private boolean notificationSent;
	private SimpleCursorAdapter dataAdapter;
	String depth, longit, latit, url, place,time, mag, DateS;
	/**
	 * Gains one map per check and is never cleared, so it keeps growing while this service
	 * instance lives.
	 */
	ArrayList<HashMap<String, String>> feedsList = new ArrayList<HashMap<String, String>>();
	NotificationManager mNotificationManager;
	Notification mNotification = null;
	final int NOTIFICATION_ID = 1;
	
	/**
	 * Only TAG_FEATURES, TAG_MAG, TAG_PLACE and TAG_TIME are read from the JSON; the lat, lon and
	 * depth tags serve only as HashMap keys.
	 */
	private static final String TAG_FEATURES = "features";
	private static final String TAG_MAG = "mag";
	private static final String TAG_PLACE = "place";
	private static final String TAG_TIME = "time";
	private static final String TAG_LON= "lon";
	private static final String TAG_LAT= "lat";
	private static final String TAG_DEPTH= "depth";

	public EarthquakeUpdateService() {
		super("com.talletra.earthquakealerts.EarthquakeUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// This method does the work of the service
		// Get the preferences + information on service needing to be started
		SP = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		
		// Ringtone
		strRingtonePreference = SP.getString("PREF_RINGTONE", "DEFAULT_SOUND");
		defaultstr=Uri.parse(SP.getString("PREF_RINGTONE", Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
		// When no ringtone is stored yet, the default notification URI is written back so later
		// reads find it.
		if(defaultstr.equals(Settings.System.DEFAULT_NOTIFICATION_URI)){
			SP.edit().putString("PREF_RINGTONE", Settings.System.DEFAULT_NOTIFICATION_URI.toString()).commit();
		}
		// The stored value is a count of minutes, e.g. "5" gives 5 * 60 * 1000 = 300000 ms between
		// checks.
		int updateFreq = Integer.parseInt(SP.getString("PREF_UPDATE_FREQ", "5"));
		boolean autoUpdateChecked = SP.getBoolean("PREF_AUTO_UPDATE", false);
		disableNotification = SP.getBoolean("PREF_RINGTONE_MUTE", false);
		if (autoUpdateChecked) {
			int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
			// The first alarm fires one full interval from now, not at once, because this call
			// already fetches.
			long timeToRefresh = SystemClock.elapsedRealtime() + updateFreq * 60 * 1000;
			alarmManager.setInexactRepeating(alarmType, timeToRefresh, updateFreq * 60 *1000, alarmIntent);
			
			refreshEarthquakes();
		}
		else {
			// Matches the alarm set earlier because alarmIntent is built the same way on every
			// start.
			alarmManager.cancel(alarmIntent);
			// Nothing is fetched, so this start is done and the service stops.
			stopSelf();
		}
		db = new DBAdapter(getApplicationContext());
	}
				
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String ALARM_ACTION = "com.talletra.earthquakealertspro.ACTION_REFRESH_EARTHQUAKE_ALARM";
		Intent intentToFire = new Intent(ALARM_ACTION);
		// Request code 0 and no flags yield an equal PendingIntent each time, so a new repeating
		// alarm replaces the old one.
		alarmIntent = PendingIntent.getBroadcast(this, 0, intentToFire, 0);

		try {
		    // Loads AsyncTask's class on the main thread so its internal handler delivers
		    // onPostExecute there.
		    Class.forName("android.os.AsyncTask");
		} catch(ClassNotFoundException e) {
		    e.printStackTrace();
		}
		
		// onHandleIntent runs here directly on the main thread and ignores its argument.
		onHandleIntent(intentToFire);
		
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// alarmManager must be set here, before onStartCommand reaches onHandleIntent.
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	}
	public void refreshEarthquakes() {
		String minMag = SP.getString("PREF_MIN_MAG", "2.5");
		// The minimum magnitude setting picks the feed, e.g. "2.5" gives
		// ".../summary/2.5_day.geojson".
		url = "https://earthquake.usgs.gov/earthquakes/feed/v1.0/summary/"+ minMag + "_day.geojson";
		new AsyncTask<Void, Void,JSONObject>() {
			protected void onPreExecute() {
			}
	
			protected JSONObject doInBackground(Void... args) {
				JSONParser jParser = new JSONParser();
				
				// getting JSON string from URL
				return jParser.getJSONFromUrl(url);
			}

			protected void onPostExecute(JSONObject json) {
				JSONArray feeds = null;
				// A null json from a failed download raises NullPointerException, and a missing
				// key raises JSONException; both are caught below, which skips the database and
				// notification.
				try {
					if (json.getJSONArray(TAG_FEATURES) == null) {
						// failed to find any feeds
						cancel(true);
					}
					feeds= json.getJSONArray(TAG_FEATURES);
					
					// looping through; there will be just one object
					for(int i = 0; i < feeds.length(); i++){
						JSONObject feature=feeds.getJSONObject(i);
						JSONObject properties=feature.getJSONObject("properties");
						place = properties.getString(TAG_PLACE);
						mag = properties.getString(TAG_MAG);
						time = properties.getString(TAG_TIME);
						JSONObject geometry=feature.getJSONObject("geometry");
						JSONArray coordinates= geometry.getJSONArray("coordinates");
						// GeoJSON coordinates are ordered longitude, latitude, depth.
						longit = coordinates.getString(0);
						latit = coordinates.getString(1);
						depth = coordinates.getString(2);
						// The feed time is epoch milliseconds; DateS, formatted in the device time
						// zone, is the string compared with the stored row.
						long timeMillis = Long.valueOf(time);
						Date quakeTime = new Date(timeMillis);
						Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						DateS = formatter.format(quakeTime);
						/*
						 * add a db row with the mag, place, time
						 * then when user clicks on the notificiation they can see the db
						 */
						String quakeid = "1";
						db.close();
						db.open();
						cur=db.getAllQuakes();
						// An empty table means a first run: the quake is stored with no
						// notification.
						if (cur.moveToFirst()) {
							String storedTime = cur.getString(cur.getColumnIndexOrThrow("time"));
							if (storedTime.equals(DateS)) {
								// Pushes i past the end, e.g. length 40 and i 0 give 41, so only
								// the first feature is checked.
								i = feeds.length() + i + 1;
								cur.close();
								db.close();
								cancel(true);
							}
							else {
								// Notification.Builder.build needs API 16; older devices use the
								// support library builder.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									createJBNotification(place);
								}
								else {
									setUpAsForeground(place);
								}
								// The table holds a single row, always replaced with id "1".
								db.clearTable();
								db.insertQuake(mag, place, DateS, depth, quakeid);
								cur.close();
								db.close();
								i = feeds.length() + i + 1;
							}
						}
						else {
							i = feeds.length() + i + 1;
							db.clearTable();
							db.insertQuake(mag, place, DateS, depth, quakeid);
							cur.close();
							db.close();
							cancel(true);
						}
													
						
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						
						// adding each child node to HashMap key => value
						map.put(TAG_MAG, mag);
						map.put(TAG_PLACE, place);
						map.put(TAG_TIME, DateS);					
						map.put(TAG_LAT, latit);
						map.put(TAG_LON, longit);
						map.put(TAG_DEPTH, depth);						
		
						// adding HashList to ArrayList
						feedsList.add(map);
					}								
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch (NullPointerException e) {
					 Log.d("EAPro", "NullPointerException");
				}
				// The check is done, so the service stops until the alarm starts it again.
				stopSelf();
			}

		}.execute((Void) null);
		
	}
	void updateNotification(String place) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			
		}
	}
	
	@TargetApi(16)
	public void createJBNotification(String place) {
		//Keeping Notification simple, create another activity to send data to.
		Intent intent =new Intent(this, MapActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		intent.putExtra("lat", latit);
		intent.putExtra("lon",longit);
		intent.putExtra("depth",depth);
		intent.putExtra("time",DateS);
		intent.putExtra("mag",mag);
		intent.putExtra("place",this.place);		
		// With request code 0 and FLAG_UPDATE_CURRENT, each new notification reuses one
		// PendingIntent and overwrites its extras with the latest quake.
		PendingIntent  pi = PendingIntent.getActivity(this,0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setOngoing(true);
		// Auto-cancel removes the notification when tapped, even though it is marked ongoing.
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.ic_launcher);
	 	builder.setTicker(mag + "M "+ place);	 
        builder.setContentTitle(getResources().getString(R.string.app_name));
        // defaultstr and disableNotification come from onHandleIntent, which must run first.
        if(disableNotification==false)
        {
        	builder.setSound(defaultstr);
        }
        // E.g. mag "4.6" gives "4.6M " followed by the place, a newline and the formatted time.
        String contentText = mag + "M " + place + "\n" + DateS;
        builder.setContentText(contentText);
        builder.setContentIntent(pi);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed NOTIFICATION_ID means a newer quake replaces the previous notification.
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	/**
	 * Builds the same notification as createJBNotification for pre-API-16 devices; it does not
	 * call startForeground.
	 */
	public void setUpAsForeground(String place) {	
		//Keeping Notification simple, create another activity to send data to.
		Intent intent =new Intent(this,MapActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		intent.putExtra("lat", latit);
		intent.putExtra("lon",longit);
		intent.putExtra("depth",depth);
		intent.putExtra("time",DateS);
		intent.putExtra("mag",mag);
		intent.putExtra("place",this.place);		
		PendingIntent  pi = PendingIntent.getActivity(this,0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setOngoing(true);
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.ic_launcher);
	 	builder.setTicker(mag + "M "+ place);	 
        builder.setContentTitle(getResources().getString(R.string.app_name));
        if(disableNotification==false)
        {
        	builder.setSound(defaultstr);
        }
        String contentText = mag + "M " + place + "\n" + DateS;
        builder.setContentText(contentText);
        builder.setContentIntent(pi);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
