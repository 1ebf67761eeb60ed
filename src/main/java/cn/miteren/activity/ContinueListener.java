/*
 * Carries the unfinished attempt and its question count in the activity's start intent, then asks
 * the activity for the paper, so the next screen receives both extras along with the questions.
 */
package cn.miteren.activity;

import android.view.View;

/** The continue dialog's 继续答题: goes on with the unfinished attempt */
class ContinueListener implements View.OnClickListener {
	private final TestDetailActivity activity;
	private final int questionCount;

	ContinueListener(TestDetailActivity activity, int questionCount) {
		this.activity = activity;
		this.questionCount = questionCount;
	}

	@Override
	public void onClick(View v) {
		activity.loginDialog.dismiss();
		activity.startIntent.putExtra("lastDetail", activity.lastDetail.Data);
		activity.startIntent.putExtra("questionCount", questionCount);
		activity.requestPaperData();
	}
}
