/*
 * Shows short toasts in the context of the activity given at construction.
 */
package cn.miteren.utils;

import android.app.Activity;
import android.widget.Toast;

public class MessageHelper {
	private final Activity activity;

	public MessageHelper(Activity activity) {
		this.activity = activity;
	}

	public void showToast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
