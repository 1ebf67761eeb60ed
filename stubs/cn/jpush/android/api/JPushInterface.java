package cn.jpush.android.api;

import android.content.Context;

/** Stand-in for the push service, which is not served: never connected, no registration id. */
public class JPushInterface {

	public static boolean getConnectionState(Context context) {
		// Always false, unlike JPush, which reports its live connection.
		return false;
	}

	public static String getRegistrationID(Context context) {
		return "";
	}
}
