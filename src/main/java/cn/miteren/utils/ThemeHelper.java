/*
 * Sets AppTheme on an activity; this must happen before setContentView to reach the inflated
 * views.
 */
package cn.miteren.utils;

import android.app.Activity;

import cn.miteren.jinrongzhuntiku.R;

public class ThemeHelper {

	public static void apply(Activity activity) {
		activity.setTheme(R.style.AppTheme);
	}
}
