/*
 * Lists recent earthquakes from a GeoJSON feed, colored by magnitude, and opens a map screen for a
 * tapped quake. onCreateView and the refresh menu item both build the feed URL from the
 * PREF_MIN_MAG preference and then call isNetworkAvailable. That method probes a test page on
 * worker threads and sends 1 or 0 to the handler h within a timeout. On 1, h starts an AsyncTask
 * that downloads and parses the feed into feedsList and binds it to a SimpleAdapter; on 0, it
 * shows a no-connection dialog. feedsList, url and the static progressDialog are shared by these
 * steps, and url is set before each check because the task reads it when it runs.
 */
package com.talletra.earthquakealertspro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.ListFragment;
import org.holoeverywhere.app.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alerts extends ListFragment {

	/**
	 * Scratch fields, overwritten for each feature during parsing; their values are copied into a
	 * fresh map per quake, so after a load they hold only the last feature parsed.
	 */
	String latit, longit, place, mag, time, depth,DateS;
		
	private String url;
	Boolean online;

	/**
	 * TAG_FEATURES, place, mag and time match names in the feed JSON. The six quake keys are also
	 * the row map keys, the adapter's from columns and the intent extra names, so renaming one
	 * changes all of these uses.
	 */
	private static final String TAG_FEATURES = "features";
	private static final String TAG_PLACE = "place";
	private static final String TAG_LAT = "lat";
	private static final String TAG_LON = "lon";
	private static final String TAG_DEPTH = "depth";
	private static final String TAG_MAG = "mag";
	private static final String TAG_TIME = "time";
	
	/**
	 * Name of the private preferences file from which PREF_MIN_MAG is read.
	 */
	public static final String SHARED_PREFS_NAME="earthquakealertssettings";
    SharedPreferences SP;

	public String teamName;
	URL urli;
	ListAdapter adapter;
	AlertDialog alertDialog;
	Context con;

	private GoogleAnalyticsTracker tracker;
	
	/**
	 * Static so the static MyAlertDialogFragment can dismiss it; each onCreateView replaces it
	 * with a new dialog.
	 */
	static ProgressDialog progressDialog;
	
	String temp;
	static String descr;
	/**
	 * Backing list of the adapter set in onPostExecute; the adapter keeps this same list, so
	 * clearing it empties the visible rows once the adapter is notified.
	 */
	ArrayList<HashMap<String, String>> feedsList = new ArrayList<HashMap<String, String>>();
	/**
	 * Created with no looper argument, so it handles messages on the thread that builds the
	 * fragment. The AsyncTask is started and views are touched there, while the messages
	 * themselves come from isNetworkAvailable's worker thread.
	 */
	private Handler h = new Handler() {       
        public void handleMessage(Message msg) {            
            // msg.what is 1 when the network is reachable, 0 otherwise
            if (msg.what != 1) {            
                // isNetworkAvailable returned false, so show the no-connection dialog
            	online=false;
        		// Posting defers showDialog to a later turn of the same message queue instead of
        		// running it inside this message.
        		h.post(updateRunnable);
            } else {            
                // isNetworkAvailable returned true, so load the feed
            	online=true;           	                	        	               
                						
                // The download runs in doInBackground off the main thread; parsing, adapter setup
                // and the click listener run in onPostExecute on the main thread, which is the
                // only place views are touched.
                new AsyncTask<Void, Void, JSONObject>() {
	                @Override
	                protected void onPreExecute() {
	                    // getActivity() can be null or of another type when the fragment is
	                    // detached; any exception is dropped and only the spinner step is skipped.
	                    try {
	      	          ((Activity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
	      	      } catch (Exception e) {
	      	      }
	  			}
	
		        @Override
					protected JSONObject doInBackground(Void... args) {
						JSONParser jParser = new JSONParser();
	  												  
						//get JSON from URL
						return jParser.getJSONFromUrl(url);
					}
	                protected void onPostExecute(JSONObject json) {
	                    
	          
	                	// Emptied again here, as a second refresh may have started a load
	                	// before this one was in.
	                	feedsList.clear();
	                	try {		               		                		        		
							JSONArray feeds = null;
			                
			                	// If the feed has no "features" array, or json is null, the catch
			                	// blocks below end parsing, and feedsList stays empty.
			                	if (json.getJSONArray(TAG_FEATURES) == null) {	      	                    
			      		            cancel(true);	        				            				            
			      				} else {			      					 
			      					feeds = json.getJSONArray(TAG_FEATURES);
			      				}
									
								// looping through all quakes
								for (int i = 0; i < feeds.length(); i++) {
								    
									
									JSONObject feature = feeds.getJSONObject(i);
									JSONObject properties = feature.getJSONObject("properties");							
									
									 place = (properties.getString(TAG_PLACE));
									 mag = (properties.getString(TAG_MAG));
									 time = (properties.getString(TAG_TIME));

									 JSONObject geometry = feature.getJSONObject("geometry");									
									 JSONArray coordinates = geometry.getJSONArray("coordinates");
									 
									
									 // Coordinates come as longitude, latitude, depth, so index 0
									 // is the longitude.
									 longit = (coordinates.getString(0));
									 latit = (coordinates.getString(1));
									 depth = (coordinates.getString(2));	
									 
							            // The feed time is milliseconds since the epoch; the
							            // formatter has no time zone set, so it uses the device
							            // default, e.g. 0 gives 1970-01-01 00:00:00 on a device
							            // set to UTC.
							            long timeD = Long.valueOf(time);
							            Date timedt = new Date(timeD);
							            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							            DateS = sdf.format(timedt);
									 // tmp hashmap for single quake
									HashMap<String, String> map = new HashMap<String, String>();
									
									// Stored under the same keys listed in from below, which is
									// how the adapter finds each value.
									map.put(TAG_MAG,mag );									
									map.put(TAG_PLACE,place);
									map.put(TAG_TIME,DateS );
									map.put(TAG_LAT,latit);
									map.put(TAG_LON,longit );	
									map.put(TAG_DEPTH,depth );
									feedsList.add(map);
									
								}
	                	} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
                	
						// from and the id array are matched by position: from[0] fills R.id.mag,
						// from[1] fills R.id.place and so on, so both must keep the same order and
						// length.
						String[] from = {TAG_MAG,TAG_PLACE,TAG_TIME,TAG_LAT,TAG_LON,TAG_DEPTH};
						
						
						// If the fragment is detached, getActivity() or getListView() throws; the
						// exception is dropped and the list keeps whatever adapter it had.
						try {

		                    		SimpleAdapter adapter = new SimpleAdapter(getActivity(), feedsList,
		    						R.layout.alertsrows, from,
		    						new int[] {R.id.mag,R.id.place,R.id.time,R.id.lat,R.id.lon,R.id.depth}){
		                    		 public View getView(int pos, View inView, ViewGroup parent) {
		         	                    // super.getView has already written the row strings;
		         	                    // color, text and icon are then set in each branch because
		         	                    // recycled rows arrive with the previous row's styling.
		         	                    View v = super.getView(pos, inView, parent);
		         	                    // magM is not in the adapter's id array, so its text is
		         	                    // whatever the row layout holds, and it is written back
		         	                    // unchanged with a new color.
		         	                    String magText = ((TextView) v.findViewById(R.id.mag)).getText().toString();
	         	                        String magMText = ((TextView) v.findViewById(R.id.magM)).getText().toString();
	         	                                     	                        
		         	                   ImageView image = (ImageView) v.findViewById(R.id.icon);
		         	                    TextView title = (TextView) v.findViewById(R.id.mag);
		         	                    TextView magM = (TextView) v.findViewById(R.id.magM);
		         	                   	         	                    
		         	                    // An empty magnitude, or a quake with none ("null" in the
		         	                    // feed), is shown as "0.0". A one-character value gets
		         	                    // ".0" appended, so "3" becomes "3.0".
		         	                    if (magText.equals("") || magText.equals("null"))
		         	                    	magText="0.0";
		         	                    
		         	                    if (magText.length()<2)
		         	                    	magText=magText+".0";
		         	                    
		         	                   Double magi =Double.parseDouble(magText);
		                     		
		         	                    // Bands: below 2.5 is yellow, 2.5 up to but not including
		         	                    // 5.0 is orange, and 5.0 and above is red; e.g. 4.9 is
		         	                    // orange and 5.0 is red. Each band sets the mag text black
		         	                    // and replaces the bound text with the normalized one,
		         	                    // such as "3.0".
		         	                    if (magi<2.5){
		                    			 title.setTextColor(Color.parseColor("#000000"));
		                    	 	 		title.setText(magText);
		                    			 magM.setTextColor(Color.parseColor("#FFFC01"));
		                    	 	 		magM.setText(magMText);
		                    			image.setImageResource(R.drawable.yellow);
		                    				                   			 
		                    		}else if (magi>=2.5 && magi<5.0){
		                    			 title.setTextColor(Color.parseColor("#000000"));
			                    	 	 title.setText(magText);
			                    		 magM.setTextColor(Color.parseColor("#FF9C00"));
			                    		 magM.setText(magMText);
			                    		 image.setImageResource(R.drawable.orange);
		                    			 			                   			 
		                    		}else if (magi>=5.0 ){ 
		                    			 title.setTextColor(Color.parseColor("#000000"));
			                    	 	 title.setText(magText);
			                    		 magM.setTextColor(Color.parseColor("#FF0000"));
			                    		 magM.setText(magMText);
			                    		 image.setImageResource(R.drawable.red);		                    			 
		                    		}		         	                    
		                    		 return v;
		                    		 }
		                    		};
		                    		
		                    		// Each load builds and sets a new adapter over the same
		                    		// feedsList.
		                    		setListAdapter(adapter);
			                    	// Errors from hiding the spinner or the loading dialog are
			                    	// dropped, so the click listener below is still set.
			                    	try {
					                    ((Activity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
					                    progressDialog.dismiss();
									   } catch (Exception e) {

								   }
		                    // The listener is set again on each load, replacing the previous one.
		                    ListView lv = getListView();
		             
	
		                // Launching new screen on Selecting Single ListItem
		                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                	

		                    // Values are read back from the tapped row's TextViews, not from
		                    // feedsList. So mag is the normalized text getView wrote, e.g. "0.0"
		                    // for a quake whose mag was "null", and time is the formatted date.
		                    @Override
		                    public void onItemClick(AdapterView<?> parent, View view,
		                            int position, long id) {
		                    	
		                        // getting values from selected ListItem
		                        String mg = ((TextView) view.findViewById(R.id.mag)).getText()
		                                .toString();
		                        String pl = ((TextView) view.findViewById(R.id.place)).getText()
		                                .toString();
		                        String tm = ((TextView) view.findViewById(R.id.time)).getText()
		                                .toString();		                       
		                        String lat = ((TextView) view.findViewById(R.id.lat)).getText()
		                                .toString();
		                        String lon = ((TextView) view.findViewById(R.id.lon)).getText()
		                                .toString();
		                        String dpt = ((TextView) view.findViewById(R.id.depth)).getText()
		                                .toString();

		                        // Starting new intent
		                        Intent in = new Intent();
		                        // Each value travels under the same key it had in the row map.
		                        in.setClass(getActivity(), MapActivity.class);

		                        in.putExtra(TAG_MAG, mg);
		                        in.putExtra(TAG_PLACE, pl);
		                        in.putExtra(TAG_TIME, tm);
		                        in.putExtra(TAG_LAT, lat);
		                        in.putExtra(TAG_LON, lon);
		                        in.putExtra(TAG_DEPTH, dpt);
		                        // With CLEAR_TOP, a MapActivity already in the task is brought
		                        // forward and the activities above it are finished, instead of
		                        // another being stacked on top.
		                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


		                        startActivity(in);

		                    }
		                });
		               } catch (Exception e) {
						}

	                }
	            }.execute((Void)null);
               	              	              
            }    
        }
    };
    	    
    /**
     * Runs on h's thread after being posted when the network check fails.
     */
    private Runnable updateRunnable = new Runnable(){
	    public void run(){
	    	showDialog();
	    }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	((Activity)getActivity()).setForceThemeApply(true);

        final Context con=this.getActivity();
        SP=con.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

    	final View view=inflater.inflate(R.layout.alerts, container, false);

    	   GoogleMapOptions options = new GoogleMapOptions();
    	   options.zOrderOnTop(true);

    	   SupportMapFragment.newInstance(options);

    	
    	tracker = GoogleAnalyticsTracker.getInstance();
	        
		  // Shown before the network check and dismissed by onPostExecute, by the no-connection
		  // dialog's OK button, or in onDestroy; being cancelable lets the user hide it with back
		  // while the check runs.
		  progressDialog = new ProgressDialog(getActivity());
		   CharSequence cs = getString(R.string.loading);
		   progressDialog.setMessage(cs+ "...");
		   progressDialog.setIndeterminate(true);
		   progressDialog.setCancelable(true);
		   progressDialog.show();
         setHasOptionsMenu(true);
        
         // With no saved value the minimum is "2.5"; the value becomes part of the feed file name,
         // so "4.5" requests the file ending "4.5_day.geojson".
         String minMag=SP.getString("PREF_MIN_MAG", "2.5");
		 url ="http://earthquake.usgs.gov/earthquakes/feed/v1.0/summary/"+minMag+"_day.geojson";
	        
             // Emptied in case the fragment's view is recreated while this instance keeps its old
             // list.
             feedsList.clear();
             
    				// Returns at once; the result reaches h within about 4000 ms, so the list
    				// fills in after onCreateView has returned.
    				isNetworkAvailable(h, 4000);
    			         	              			
		return view;
	}
	

	
    /**
     * Looks up a drawable resource id by name, so "red" resolves like R.drawable.red;
     * getIdentifier gives 0 when no such drawable exists.
     */
    public static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }
	
	  @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {

	            case R.id.menu_refresh:
	      		      	
	      		      	// Cleared before the check so stale quakes are not shown while the new
	      		      	// load runs or after it fails.
	      		      	feedsList.clear();
	      		      	// The list view reads feedsList through the adapter, so it is told at once.
	      		      	if (getListAdapter() != null)
	      		      		((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
	      		    	
	      		    	 // Read again so a changed minimum applies to this refresh.
	      		    	 String minMag=SP.getString("PREF_MIN_MAG", "2.5");
	          			 url ="http://earthquake.usgs.gov/earthquakes/feed/v1.0/summary/"+minMag+"_day.geojson";

	      			     ((Activity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);        
	                     isNetworkAvailable(h, 4000);
	      		      	
	                 return true;
	      		      	
	            default:
	            	
	                return super.onOptionsItemSelected(item);
	              
	        }
	    }
	
	 /**
	  * Reports reachability without blocking the caller: an inner thread fetches a test page and
	  * sets responded, while the outer thread polls that flag every 100 ms for up to timeout
	  * milliseconds. Any completed request counts, whatever its HTTP status, since only an
	  * exception leaves the flag false. The inner request is not stopped at the timeout; a later
	  * success is simply not reported.
	  */
	 public static void isNetworkAvailable(final Handler handler,final int timeout) {
         // ask fo message '0' (not connected) or '1' (connected) on 'handler'
         // the answer must be send before before within the 'timeout' (in milliseconds)
                 
         new Thread() {
                 // volatile so the inner thread's write is seen by the outer thread's polling
                 // loop.
                 private volatile boolean responded = false;
                 @Override
                 public void run() {
                         // set 'responded' to TRUE if the test page can be fetched
                         new Thread() {
                                 @Override
                                 public void run() {                                             
                                	 HttpGet requestForTest = new HttpGet("http://www.quakecheck.example/net.html");

                                	  try {
                                                 new DefaultHttpClient().execute(requestForTest); // can last...
                                                 responded = true;
                                         }
                                         catch (Exception e) {
                                         }
                                 }
                         }.start();

                         try {
                                 int waited = 0;
                                 // With a timeout of 4000 and no answer, waited grows by 100 after
                                 // each sleep and the loop ends after 40 passes, about 4 seconds;
                                 // an answer ends it at the next 100 ms check.
                                 while(!responded && (waited < timeout)) {
                                         sleep(100);
                                         if(!responded ) {
                                                 waited += 100;
                                         }
                                 }
                         }
                         catch(InterruptedException e) {} // do nothing
                         finally { 
                                 // Being in finally, exactly one message is sent per call, also
                                 // when the sleep is interrupted.
                                 if (!responded) { handler.sendEmptyMessage(0); }
                                 else { handler.sendEmptyMessage(1); }
                         }
                 }
         }.start();
	}
	
	 /**
	  * Showing can fail, for example once the fragment is detached; the exception is dropped and
	  * no dialog appears.
	  */
	 void showDialog() {
	        DialogFragment newFragment = MyAlertDialogFragment.newInstance();
	     try {
	    	 newFragment.show(getSupportFragmentManager(), "dialog");
	     } catch (Exception e) {
			}
	    }

	    /**
	     * Static nested so the framework can recreate it without an outer instance; it reaches the
	     * loading dialog through the static field.
	     */
	    public static class MyAlertDialogFragment extends DialogFragment {

	        public static MyAlertDialogFragment newInstance() {
	            return new MyAlertDialogFragment();
	        }

	        @Override
	        public Dialog onCreateDialog(Bundle savedInstanceState) {

	            return new AlertDialog.Builder(getActivity())
	            .setTitle(R.string.alert_dialog_noconnection)
	            .setMessage(R.string.check_internet)
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                // Nothing is loading after a failed check, so OK hides the title-bar spinner
	                // and the loading dialog.
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    Log.i("Alerts", "Positive click!");
	                    ((Activity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
	                    progressDialog.dismiss();	                    	                    
	                }
	                }).create();

	        }
	    }
	    
	

	@Override
	public void onPause() {	     
	     super.onPause();
	}
	
	@Override
	public void onDestroy() {
		
	    super.onDestroy();
	    // Ends the analytics session; progressDialog is dismissed too in case the fragment goes
	    // away while a load is pending.
	    tracker.stopSession();
	    progressDialog.dismiss();
	}

@Override
public void onResume() {
	    
		// tracker is set in onCreateView; a NullPointerException here is dropped so tracking
		// cannot stop the resume.
		try {
			tracker.trackPageView("/Alerts");
			tracker.dispatch();
		} catch (NullPointerException e) {
		}
	    super.onResume();	                  
	}
	
    /**
     * Orders row maps by the string value under one key, compared as text: for mag, "10.0" sorts
     * before "2.5" because '1' is less than '2'.
     */
    class MapComparator implements Comparator<Map<String, String>>{
    	  private final String key;

    	  public MapComparator(String key) {
    	    this.key = key;
    	  }

    	  public int compare(Map<String, String> first, Map<String, String> second) {
    	    String firstValue = first.get(key);
    	    String secondValue = second.get(key);
    	    return firstValue.compareTo(secondValue);
    	  }
    	}	

}
