/*
 * Runs on the main looper and sorts the replies to TestDetailActivity's requests by the message's
 * what, which HttpRequestTask sets to the request's id or to FAIL. Any reply that failed, could
 * not be parsed, or whose State is not HTTP_SUCCESS is handled once, up front: the spinner closes
 * and the server's Msg, or msg_load_fail when there is none, is toasted. A last-detail reply
 * either opens the continue dialog or goes straight to requestPaperData. The paper reply fills the
 * start intent and opens the next screen.
 */
package cn.miteren.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.miteren.bean.GetLastDetail;
import cn.miteren.jinrongzhuntiku.R;
import cn.miteren.utils.AppUtil;
import cn.miteren.utils.Constants;
import cn.miteren.utils.HttpRequestTask;
import cn.miteren.utils.LogUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Handles the answers to the paper screen's four requests */
class ResultHandler extends Handler {
	private final TestDetailActivity activity;

	ResultHandler(TestDetailActivity activity) {
		// The main looper lets every branch touch views, even though OkHttp delivers its callbacks
		// on its own threads.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// A FAIL message is sent empty, so its obj is null and must not be read; fromJson returns
		// null on malformed text, which the next check then treats as a failure.
		JsonObject answer = msg.what == HttpRequestTask.FAIL ? null
				: AppUtil.fromJson(msg.obj.toString(), JsonObject.class);
		if (answer == null || !answer.has("State") || answer.get("State").getAsInt() != Constants.HTTP_SUCCESS) {
			activity.loadingDialog.dismiss();
			activity.messageHelper.showToast(answer != null && answer.has("Msg")
					? answer.get("Msg").getAsString() : activity.getString(R.string.msg_load_fail));
		} else if (msg.what == activity.paperRulesRequest) {
			activity.loadingDialog.dismiss();
			StringBuilder rules = new StringBuilder();
			for (JsonElement element : answer.getAsJsonArray("Data")) {
				JsonObject rule = element.getAsJsonObject();
				// For a rule named X with Count 10 and Score "2" this appends "X：共10题，每题2分" and a
				// newline; trim drops the final newline.
				rules.append(rule.get("Name").getAsString()).append("：共").append(rule.get("Count").getAsInt())
						.append("题，每题").append(rule.get("Score").getAsString()).append("分\n");
			}
			activity.infoView.setText(rules.toString().trim());
		} else if (msg.what == activity.lastDetailRequest) {
			activity.lastDetail = new Gson().fromJson(answer, GetLastDetail.class);
			if (activity.lastDetail.Data != null) {
				activity.loadingDialog.dismiss();
				activity.showContinueDialog(activity.lastDetail.Data.QuestionNum);
			} else {
				// No unfinished attempt, so the spinner stays up until the paper reply closes it.
				activity.requestPaperData();
			}
		} else if (msg.what == activity.countAddRequest) {
			// Only logged: this branch leaves the spinner and the screen alone.
			LogUtil.log("TestDetail times taken: " + answer.get("Data"));
		} else if (msg.what == activity.paperQuestionsRequest) {
			activity.loadingDialog.dismiss();
			activity.startIntent.putExtra("questions", answer.get("Data").toString());
			activity.startIntent.putExtra("examMode", activity.examMode);
			activity.startIntent.putExtra("paper", activity.getIntent().getSerializableExtra("listTestPaper"));
			activity.startActivity(activity.startIntent);
		}
	}
}
