package com.talletra.earthquakealertspro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the update service's repeating alarm and starts the service again.
 */
public class EarthquakeAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, EarthquakeUpdateService.class));
	}
}
