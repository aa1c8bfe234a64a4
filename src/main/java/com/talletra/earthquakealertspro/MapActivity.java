package com.talletra.earthquakealertspro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.TextView;

public class MapActivity extends Activity implements GoogleMap.OnMapClickListener,
GoogleMap.OnMapLongClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	private GoogleMap myMap;
	  
	  
	final int RQS_GooglePlayServices = 1;
	// Refer to the main class here for the preferences.
	SharedPreferences preferences;
	public static final String SHARED_PREFS_NAME="earthquakealertssettings";
	SharedPreferences SP;
	TextView tvLocInfo;
	Bundle extras;
	String mag;
	String lat;
	String lon;
	String place;
	String timeStamp;
	String dep;
	Circle myCircle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.map);
		
		/*
		 * Register a listener for the settings that can be
		 * changed.
		 */

		SP = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		SP.registerOnSharedPreferenceChangeListener(this);

		// The notification supplies every value as a string; lat and lon must be present and
		// numeric, and mag numeric or "null", because they are parsed below.
		extras = getIntent().getExtras(); 
		if(extras !=null)
		{
			mag = extras.getString("mag");
			place= extras.getString("place");
			timeStamp=extras.getString("time");
    		lat=extras.getString("lat");
    		lon = extras.getString("lon");
    		dep=extras.getString("depth");
			extras.clear();			
		}
		
		Double lati = Double.parseDouble(lat);
		Double longi = Double.parseDouble(lon);
		
			
			
  		String mapType = SP.getString("PREF_MAP", "MAP_TYPE_NORMAL");
  		/** Get the Map from the fragments ID */
    	SupportMapFragment mySupportMapFragment = (SupportMapFragment) 
    	getSupportFragmentManager().findFragmentById(R.id.map);
    	/** Access the Google Map object */
    	myMap = mySupportMapFragment.getMap();
    	
    	/** Set the Map Type */
    	try 
    	{
    		// An unrecognised PREF_MAP value leaves the map type unchanged.
    		if(mapType.equals("MAP_TYPE_NORMAL")) 
    		{
    			myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    		}
    		else if(mapType.equals("MAP_TYPE_SATELLITE")) 
    		{
    			myMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    		}
    		else if(mapType.equals("MAP_TYPE_HYBRID")) 
    		{
    			myMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    		}
    	}
    	/** Exception Handling */
    	catch (NullPointerException e) 
    	{
    	}
        
    	/** Enable the My Location by toggle button */
        myMap.setMyLocationEnabled(true); 
        myMap.setOnMapClickListener(this);
        myMap.setOnMapLongClickListener(this);
        myMap.getUiSettings().setZoomControlsEnabled(true);
        myMap.getUiSettings().setMyLocationButtonEnabled(true);
        myMap.getUiSettings().setScrollGesturesEnabled(true);
        myMap.getUiSettings().setZoomGesturesEnabled(true);
        
        LatLng latLng = new LatLng(lati, longi);
        Double magi = mag.equals("null") ? Double.NaN : Double.parseDouble(mag);
		// Colour bands: below 2.5 yellow, 2.5 up to but not including 5.0 orange, 5.0 and above
		// the default marker. A NaN magnitude, which a quake with none ("null" in the feed)
		// gets, matches no band and adds no marker.
		if (magi < 2.5) {
			/*
			 * create a yellow marker for small magnitudes
			 */
        	Marker marker = myMap.addMarker(new MarkerOptions()
    		.position(latLng)
    		.title(mag+ "M  " + place)
    		.snippet(timeStamp +" "+ getString(R.string.depth) + ":" + dep + "Km")
    		.icon(BitmapDescriptorFactory
			.fromResource(R.drawable.circlemarkeryellow)));
        	marker.showInfoWindow();
		}
		else if (magi >= 2.5 && magi < 5.0)  {
			/*
			 * create an orange marker for medium magnitudes
			 */
        	Marker marker = myMap.addMarker(new MarkerOptions()
    		.position(latLng)
    		.title(mag+ "M  " + place)
    		.snippet(timeStamp + " "+ getString(R.string.depth) + ":" + dep + "Km")
    		.icon(BitmapDescriptorFactory
			.fromResource(R.drawable.circlemarkerorange)));
        	marker.showInfoWindow();
		}
		else if (magi >= 5.0) {
			/*
			 * create the default marker for large magnitudes
			 */
        	Marker marker = myMap.addMarker(new MarkerOptions()
    		.position(latLng)
    		.title(mag+ "M  " + place)
    		.snippet(timeStamp + " " + getString(R.string.depth) + ":" + dep + "Km")
    		.icon(BitmapDescriptorFactory
			.fromResource(R.drawable.circlemarker)));
        	marker.showInfoWindow();
		}
        
        // Centre on the quake first, so the zoom to level 10 animates around it.
        myMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        myMap.animateCamera(CameraUpdateFactory.zoomTo(10));
	}

	public void shareButton(View view) {
		  Intent share = new Intent(android.content.Intent.ACTION_SEND);
		  share.setType("text/plain");
		  String link = "(https://play.google.com/store/apps/details?id=com.talletra.earthquakealerts)";
		  share.putExtra(android.content.Intent.EXTRA_SUBJECT,
				  getString(R.string.share_subject));
		  share.putExtra(android.content.Intent.EXTRA_TEXT,
				  getString(R.string.listening) + " - "
                  + place + " - "+ getString(R.string.checkitout) + " " +
                	getString(R.string.app_name) + " " + getString(R.string.android) + " "
                	+link);
		  String title = getResources().getString(R.string.share_action);
		  Intent chooser = Intent.createChooser(share, title);
		  startActivity(chooser);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_legalnotices: {
			// Shows the legal notices required by the Google Play services APIs
			String licenseInfo = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(getApplicationContext());
			AlertDialog.Builder licenseDialog = new AlertDialog.Builder(MapActivity.this);
			licenseDialog.setTitle("Legal Notices");
			licenseDialog.setMessage(licenseInfo);
			licenseDialog.show();
		}
		break;
		default: 
			result = super.onOptionsItemSelected(item);
		break;
		}
		return result;
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
				
	}

	@Override
	public void onMapLongClick(LatLng point) {
	        
	}

	@Override
	public void onMapClick(LatLng point) {
		myMap.animateCamera(CameraUpdateFactory.newLatLng(point));	      
	}
		
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
	/**
	 * Return to the Main Activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
		{	
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					Intent i = new Intent();
			    	i.setClass(this, Main.class);
			    	// CLEAR_TOP returns to an existing Main and removes activities above it; this
			    	// one then finishes.
			    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			    	startActivity(i);
			    	finish();
	        	return true;
			}
			// Keys other than Back are left to default handling.
			return false;
		}
}
