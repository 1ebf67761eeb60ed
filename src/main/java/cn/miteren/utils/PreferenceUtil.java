/*
 * Reads and writes the private config preferences file, choosing int, boolean or string by the
 * runtime type of the default or of the value.
 */
package cn.miteren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, read and written by the value's type */
public class PreferenceUtil {

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences preferences = preferences(context);
		if (defaultValue instanceof Integer) {
			return preferences.getInt(key, (Integer) defaultValue);
		}
		if (defaultValue instanceof Boolean) {
			return preferences.getBoolean(key, (Boolean) defaultValue);
		}
		// Any other default type, such as a Long, fails the String cast with a ClassCastException;
		// a null default is read as a string.
		return preferences.getString(key, (String) defaultValue);
	}

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = preferences(context).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// A null value also lands here and is stored as a null string.
			editor.putString(key, (String) value);
		}
		// apply writes to disk later, but the in-memory values change at once, so a get that
		// follows sees the new value.
		editor.apply();
	}
}
