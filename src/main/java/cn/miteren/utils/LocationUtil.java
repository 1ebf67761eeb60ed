/*
 * Returns the first last-known fix it finds among the enabled providers, in the order
 * LocationManager lists them, as {longitude, latitude}. With no fix, or without location
 * permission (which is logged), it returns {0, 0}, so a caller cannot tell "no fix" from a fix at
 * 0, 0.
 */
package cn.miteren.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtil {

	/** {longitude, latitude} of the last known location, zeros when none */
	public static double[] getLocation() {
		LocationManager manager = (LocationManager) AppUtil.getContext()
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return new double[] { location.getLongitude(), location.getLatitude() };
				}
			}
		} catch (SecurityException e) {
			LogUtil.log("no location permission");
		}
		return new double[2];
	}
}
