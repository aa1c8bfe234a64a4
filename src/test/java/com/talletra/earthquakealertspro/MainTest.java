/*
 * Covers Main as opened with the default catalogue: the theme from settings, three rows and three
 * markers, Refresh in the options menu, the update service started, and Home toggling the sliding
 * menu. It also checks the menu's rows and what each opens, and how the dark or light theme picks
 * the menu icons and the map's menu resource.
 */
package com.talletra.earthquakealertspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

public class MainTest extends AppTestCase {

	private static MenuFragment menu(Main main) {
		return (MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
	}

	private static int icon(ListAdapter rows, int position) {
		// Returns the drawable resource that the row's icon was created from.
		return shadowOf(((ImageView) rows.getView(position, null, null).findViewById(R.id.menu_icon)).getDrawable()).getCreatedFromResId();
	}

	private static int mapMenu(Main main) {
		final int[] inflated = new int[1];
		// The inflater records the resource id instead of inflating, so the menu can be null; a
		// result of 0 means inflate was never called.
		mapFragments(main).onCreateOptionsMenu(null, new com.actionbarsherlock.view.MenuInflater(main) {
			@Override
			public void inflate(int menuRes, com.actionbarsherlock.view.Menu menu) {
				inflated[0] = menuRes;
			}
		});
		return inflated[0];
	}

	@Test
	public void startOpensListAndMapWithTheMenuBehindAndStartsTheService() throws Exception {
		Main main = startMain();
		// With no theme setting, Main falls back to AppThemeLight.
		assertEquals(R.style.AppThemeLight, main.getLastThemeResourceId());
		assertEquals(3, alerts(main).getListAdapter().getCount());
		assertEquals(3, map(main).getMarkers().size());
		// Main takes a Sherlock Menu, so a RoboMenu is wrapped to let Main pass the call on to
		// MapFragments.
		com.actionbarsherlock.view.Menu options = new MenuWrapper(new RoboMenu(main));
		main.onCreateOptionsMenu(options);
		assertNotNull(options.findItem(R.id.menu_refresh));
		// The first recorded service start is the one from Main's onCreate.
		assertEquals(EarthquakeUpdateService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		View behind = menu(main).getView();
		// The menu sits behind the content until Home toggles it; a second Home hides it again.
		assertFalse(behind.isShown());
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertTrue(behind.isShown());
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertFalse(behind.isShown());
	}

	@Test
	public void slidingMenuRowsOpenAlertsSettingsAndAbout() throws Exception {
		Main main = startMain();
		MenuFragment menu = menu(main);
		ListAdapter rows = menu.getListAdapter();
		// Row 0 is the title row with the launcher icon; clicks are tried on rows 1 to 3.
		String[] labels = {"Earthquake Alerts", "Alerts", "Settings", "About"};
		int[] icons = {R.drawable.ic_launcher, R.drawable.news_light, R.drawable.ic_action_settings_light, R.drawable.about_light};
		assertEquals(4, rows.getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], ((TextView) rows.getView(i, null, null).findViewById(R.id.label)).getText().toString());
			assertEquals(icons[i], icon(rows, i));
		}

		// The menu is opened before each click, and each click is expected to close it.
		main.toggle();
		menu.getListView().performItemClick(null, 1, 1);
		assertFalse(menu.getView().isShown());
		Intent alerts = shadowOf(main).getNextStartedActivity();
		assertEquals(Main.class.getName(), alerts.getComponent().getClassName());
		// The flags must equal REORDER_TO_FRONT alone, so an existing Main is brought forward
		// rather than stacked.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, alerts.getFlags());

		main.toggle();
		menu.getListView().performItemClick(null, 2, 2);
		assertFalse(menu.getView().isShown());
		assertEquals(Preference.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.toggle();
		menu.getListView().performItemClick(null, 3, 3);
		assertFalse(menu.getView().isShown());
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(R.drawable.photo, shadowOf(((ImageView) about.findViewById(R.id.Photo)).getDrawable()).getCreatedFromResId());
		about.findViewById(R.id.MoreProds).performClick();
		assertEquals("market://search?q=pub:SampleDeveloper", shadowOf(main).getNextStartedActivity().getDataString());
		// From here on, Robolectric fails startActivity when no activity matches the intent; the
		// dialog must still be showing after the second click.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.MoreProds).performClick();
		assertTrue(about.isShowing());
	}

	@Test
	public void themeSettingPicksTheStyleTheMenuIconsAndTheMapMenu() throws Exception {
		// Stored before startMain because Main reads the theme in onCreate, before any content is
		// made.
		settings().edit().putString("theme_list_preference", "AppThemeDark").commit();
		Main dark = startMain();
		assertEquals(R.style.AppThemeDark, dark.getLastThemeResourceId());
		ListAdapter rows = menu(dark).getListAdapter();
		// Dark uses the plain icons and R.menu.main; light uses the _light icons and
		// R.menu.main_light.
		assertEquals(R.drawable.news, icon(rows, 1));
		assertEquals(R.drawable.ic_action_settings, icon(rows, 2));
		assertEquals(R.drawable.about, icon(rows, 3));
		assertEquals(R.menu.main, mapMenu(dark));

		settings().edit().putString("theme_list_preference", "AppThemeLight").commit();
		Main light = startMain();
		assertEquals(R.style.AppThemeLight, light.getLastThemeResourceId());
		assertEquals(R.drawable.news_light, icon(menu(light).getListAdapter(), 1));
		assertEquals(R.menu.main_light, mapMenu(light));
	}
}
