/*
 * Wraps a ProgressDialog that cannot be cancelled, so back presses and outside taps do not close
 * it. dismiss checks isShowing first, so any reply may call it.
 */
package cn.miteren.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/** The spinner shown while a request runs */
public class LoadingDialog {
	private final ProgressDialog dialog;

	public LoadingDialog(Activity activity) {
		dialog = new ProgressDialog(activity);
		dialog.setCancelable(false);
	}

	public void show() {
		dialog.show();
	}

	public void showWithMessage(int message) {
		dialog.setMessage(dialog.getContext().getString(message));
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
