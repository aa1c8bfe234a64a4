/*
 * Stand-in for Google Play services' utility class (a device service that can't run here).
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return "Open source licences: this build uses a stand-in for Google Play services, which ships no licence text.";
	}
}
