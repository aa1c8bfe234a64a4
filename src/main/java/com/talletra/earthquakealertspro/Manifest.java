/*
 * Holds two permission names as string constants: the platform's status bar permission and this
 * app's maps receive permission.
 */
package com.talletra.earthquakealertspro;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String STATUS_BAR_SERVICE="android.permission.STATUS_BAR_SERVICE";
		public static final String MAPS_RECEIVE = "com.talletra.earthquakealertspro.permission.MAPS_RECEIVE";
    }
}
