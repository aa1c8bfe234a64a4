/*
 * Stand-in for Google Maps Android API v2 (a renderer and a device service that can't run here).
 * It draws nothing; it keeps what the app gives the map so that the app's code runs.
 */
package com.google.android.gms.maps;

/** Nothing is drawn, so there are no controls or gestures to switch. */
public final class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
