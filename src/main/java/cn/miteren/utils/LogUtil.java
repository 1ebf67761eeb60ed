/*
 * Writes every app log line at debug level under the tag miteren.
 */
package cn.miteren.utils;

import android.util.Log;

public class LogUtil {

	public static void log(String message) {
		Log.d("miteren", message);
	}
}
