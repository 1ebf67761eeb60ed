/*
 * Clears both resume extras from the shared start intent before the paper is requested, so the
 * next screen never gets an attempt that was declined here.
 */
package cn.miteren.activity;

import android.view.View;

/** The continue dialog's 重新开始: starts the paper afresh */
class RestartListener implements View.OnClickListener {
	private final TestDetailActivity activity;

	RestartListener(TestDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loginDialog.dismiss();
		activity.startIntent.removeExtra("lastDetail");
		activity.startIntent.removeExtra("questionCount");
		activity.requestPaperData();
	}
}
