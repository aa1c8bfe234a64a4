package com.talletra.earthquakealertspro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * The start: the quake list above the feed map, the sliding menu behind them, and the update
 * service started.
 */
public class Main extends SlidingFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme named in the settings must be set before any content is made.
		String theme = getSharedPreferences(MenuFragment.SHARED_PREFS_NAME, MODE_PRIVATE).getString("theme_list_preference", "AppThemeLight");
		setTheme(getResources().getIdentifier(theme, "style", getPackageName()));
		super.onCreate(savedInstanceState);
		// Alerts and MapFragments show this spinner in the action bar while they load.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.main);
		// Only MapActivity has the Share button's handler.
		findViewById(R.id.share).setVisibility(View.GONE);

		setBehindContentView(R.layout.menu_frame);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		startService(new Intent(this, EarthquakeUpdateService.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		((MapFragments) getSupportFragmentManager().findFragmentById(R.id.map)).onCreateOptionsMenu(menu, getSupportMenuInflater());
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, android.view.MenuItem item) {
		// Alerts answers Refresh first and ends the dispatch, so the map is handed it here.
		if (item.getItemId() == R.id.menu_refresh) {
			((MapFragments) getSupportFragmentManager().findFragmentById(R.id.map)).onOptionsItemSelected(item);
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
