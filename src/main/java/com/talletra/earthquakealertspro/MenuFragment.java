/*
 * Builds the sliding side menu as a list of four labels and reacts to taps by opening the alerts
 * screen, the settings screen or an about dialog, each after logging a Google Analytics event and
 * closing the menu. The shared preferences file is opened in onActivityCreated, before the list
 * adapter is set, because each row's icon depends on the stored theme value. The fragment also
 * listens for changes to that file and records the new theme value and a changed flag.
 */
package com.talletra.earthquakealertspro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.ListFragment;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

public class MenuFragment extends ListFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Assigned in onActivityCreated; MenuArrayAdapter.getView reads it, so rows must not be drawn
	 * before that method runs.
	 */
	SharedPreferences SP;

	public static final String SHARED_PREFS_NAME = "earthquakealertssettings";
	String theme;

	private GoogleAnalyticsTracker tracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu, null);
	}

	/**
	 * Becomes true when any key in the preferences file changes; nothing in this class sets it
	 * back to false.
	 */
	private boolean mSettingsChanged = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Get the preference values
		SP = getActivity().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SP.registerOnSharedPreferenceChangeListener(this);
		super.onActivityCreated(savedInstanceState);

		try {
			// instance of Google Analytics tracker
			tracker = GoogleAnalyticsTracker.getInstance();
			// do tracking
			tracker.trackPageView("/" + "Menu");
			// Dispatch any remaining data.
			tracker.dispatch();

		} catch (NullPointerException e) {

		}

		// The first row shows the app name and matches none of the branches in onListItemClick, so
		// tapping it does nothing unless its text equals one of the other labels.
		String[] MENUS = new String[]{getString(R.string.app_name), getString(R.string.alerts), getString(R.string.settings), getString(R.string.about)};

		setListAdapter(new MenuArrayAdapter(getActivity(), MENUS));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The choice is made by comparing the row's displayed text with the string resources, not
		// by position, so the branches keep working if the order of MENUS changes.
		String selectedValue = (String) getListAdapter().getItem(position);

		if (selectedValue.equals(getString(R.string.alerts))) {
			// do tracking
			tracker.trackEvent("Menu", // Category
					"AlertsMenu", // Action
					getString(R.string.alerts), // Label
					1); // Value
			// Dispatch any remaining data.
			tracker.dispatch();
			// Each branch logs and dispatches its event before stopping the session, so the event
			// is sent before tracking ends.
			tracker.stopSession();

			((SlidingFragmentActivity) getActivity()).toggle();
			// Start alerts activity
			Intent intent = new Intent();
			intent.setClass(getActivity(), Main.class);
			// REORDER_TO_FRONT brings an existing Main activity forward rather than stacking a
			// second copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}

		if (selectedValue.equals(getString(R.string.settings))) {
			// do tracking
			tracker.trackEvent("Menu", // Category
					"SettingsMenu", // Action
					getString(R.string.settings), // Label
					1); // Value
			// Dispatch any remaining data.
			tracker.dispatch();
			tracker.stopSession();

			((SlidingFragmentActivity) getActivity()).toggle();
			// Start settings activity
			Intent intent = new Intent();
			intent.setClass(getActivity(), Preference.class);
			// CLEAR_TOP closes any activities above an existing Preference activity so that it
			// becomes the top of the stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}

		if (selectedValue.equals(getString(R.string.about))) {
			// do tracking
			tracker.trackEvent("Menu", // Category
					"AboutMenu", // Action
					getString(R.string.about), // Label
					1); // Value
			// Dispatch any remaining data.
			tracker.dispatch();
			tracker.stopSession();

			((SlidingFragmentActivity) getActivity()).toggle();

			// Custom dialog
			final Dialog dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.about);
			dialog.setTitle(R.string.about);
			dialog.setCancelable(true);

			ImageView image = (ImageView) dialog.findViewById(R.id.Photo);
			image.setImageResource(R.drawable.photo);

			Button moreProductsButton = (Button) dialog.findViewById(R.id.MoreProds);
			moreProductsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Needs an app that handles market: links. Without one, the tap does nothing.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + "pub:SampleDeveloper"));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
					}

				}
			});

			dialog.show();

		}

	}

	public class MenuArrayAdapter extends ArrayAdapter<String> {
		private final Context context;
		private final String[] values;

		public MenuArrayAdapter(Context context, String[] values) {
			// The base class gets the fragment's activity, while the inflater in getView uses the
			// context passed in here.
			super(getActivity(), R.layout.menu_row, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is ignored, so theme and label
			// are applied fresh to each row.
			View rowView = inflater.inflate(R.layout.menu_row, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.label);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.menu_icon);
			textView.setText(values[position]);
			String s = values[position];

			// Light icons are used when the stored theme is "AppThemeLight" or
			// "AppThemeLightDarkActionBar", or when no theme is stored, because the first default
			// then matches; any other stored value uses the dark icons.
			if (SP.getString("theme_list_preference", "AppThemeLight").equals("AppThemeLight") || SP.getString("theme_list_preference", "AppThemeLightDarkActionBar").equals("AppThemeLightDarkActionBar")) {
				// The app-name row matches none of these labels and keeps whatever image menu_row
				// defines.
				if (s.equals(getString(R.string.alerts))) {
					imageView.setImageResource(R.drawable.news_light);
				} else if (s.equals(getString(R.string.settings))) {
					imageView.setImageResource(R.drawable.ic_action_settings_light);
				} else if (s.equals(getString(R.string.about))) {
					imageView.setImageResource(R.drawable.about_light);
				}
			} else {

				if (s.equals(getString(R.string.alerts))) {
					imageView.setImageResource(R.drawable.news);
				} else if (s.equals(getString(R.string.settings))) {
					imageView.setImageResource(R.drawable.ic_action_settings);
				} else if (s.equals(getString(R.string.about))) {
					imageView.setImageResource(R.drawable.about);
				}

			}

			return rowView;
		}
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The row layout is inflated only when no recycled view is supplied.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_row, null);
			}
			// The text comes from the fragment's current list adapter at the same position, and it
			// is shown as a short toast each time a row is drawn.
			String selectedValue = (String) getListAdapter().getItem(position);
			Toast.makeText(getActivity(), selectedValue, Toast.LENGTH_SHORT).show();
			return convertView;
		}

	}

	private class SampleItem {
		public String tag;
		public int iconRes;
		public SherlockFragment frag;

		public SampleItem(SherlockFragment frag, String tag, int iconRes) {
			this.frag = frag;
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// This listener runs for a change to any key in the file, not only the theme key. If the
		// theme key is missing, theme is set to the name of the key that changed.
		theme = sharedPreferences.getString("theme_list_preference", key);

		mSettingsChanged = true;
	}

}
