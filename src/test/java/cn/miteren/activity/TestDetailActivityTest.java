package cn.miteren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.miteren.StandIn;
import cn.miteren.bean.GetLastDetail;
import cn.miteren.bean.TestPaper;
import cn.miteren.jinrongzhuntiku.R;
import cn.miteren.utils.AppUtil;
import cn.miteren.utils.PreferenceUtil;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestDetailActivityTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** Opens the paper as the paper list would, with the given user logged in */
	private TestDetailActivity open(String type, String paperId, String username) throws Exception {
		// Saved before the activity is built, so the screen starts with this login. The tests pass
		// an empty name when no one is logged in.
		PreferenceUtil.put(AppUtil.getContext(), "username", username);
		TestPaper paper = new TestPaper();
		paper.ID = paperId;
		paper.Title = "2016年金融市场基础知识真题";
		paper.Year = 2016;
		paper.TotalScore = 100;
		paper.TestMinutes = 120;
		paper.PassingScore = 60;
		// The count shown on screen comes from this extra, so showsThePaperAndItsRules expects 12
		// 人. The server keeps its own count, and that is the one TestCountAddOne raises.
		paper.TestCount = 12;
		Intent intent = new Intent(AppUtil.getContext(), TestDetailActivity.class)
				.putExtra("type", type).putExtra("listTestPaper", paper);
		TestDetailActivity activity = Robolectric.buildActivity(TestDetailActivity.class, intent).setup().get();
		// Returns only after the first request has ended and the dialog is hidden. By then the
		// rules text is filled, so tests can assert on it at once.
		StandIn.await(() -> !activity.loadingDialog.isShowing());
		return activity;
	}

	/** Clicks the view, then gives the started test screen's intent, or null */
	private static Intent click(TestDetailActivity activity, int id) throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(id).performClick();
		StandIn.await(() -> !activity.loadingDialog.isShowing());
		// Gives null when the click showed a dialog instead of starting a screen, as with no login
		// or an unfinished attempt.
		return shadow.getNextStartedActivity();
	}

	private static String text(TestDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsThePaperAndItsRules() throws Exception {
		TestDetailActivity activity = open("历年", "p1", "zhang");
		assertEquals("历年", text(activity, R.id.textview_title));
		assertEquals("2016年金融市场基础知识真题", text(activity, R.id.test_detail_title));
		assertTrue(text(activity, R.id.test_detail_year).contains("2016 年"));
		assertTrue(text(activity, R.id.test_detail_passscore).contains("60 分"));
		assertTrue(text(activity, R.id.test_detail_already).contains("12 人"));
		// Each line comes from GetPaperRules. The server replaces each rule's Questions array with
		// its size as Count: two single-choice questions and one multiple-choice question.
		assertEquals("单选题：共2题，每题1分\n多选题：共1题，每题2分", text(activity, R.id.info));
	}

	@Test
	public void freshStartCountsTheTestAndOpensItWithTheQuestions() throws Exception {
		TestDetailActivity activity = open("模拟", "p2", "zhang");
		Intent test = click(activity, R.id.startTest);

		assertEquals(StartTestActivity.class.getName(), test.getComponent().getClassName());
		assertEquals("startTest", test.getStringExtra("type"));
		assertEquals(7, test.getIntExtra("examMode", 0));
		assertTrue(test.getStringExtra("questions").contains("债券持有人是发行人的债权人"));
		assertEquals("p2", ((TestPaper) test.getSerializableExtra("paper")).ID);
		// The count is raised by a separate request that can end after the test screen has
		// started. So the test waits until the stored count reaches 4.
		StandIn.await(() -> standIn.server.db.getAsJsonArray("papers").get(1).getAsJsonObject().get("TestCount").getAsInt() == 4);
		assertEquals(4, standIn.server.db.getAsJsonArray("papers").get(1).getAsJsonObject().get("TestCount").getAsInt());
		// GetLastDetail found no unfinished row for zhang, so the server appended the request's
		// Data as a new history row with QuestionNum 0.
		JsonObject attempt = standIn.server.db.getAsJsonArray("history").get(1).getAsJsonObject();
		assertEquals("zhang", attempt.get("Username").getAsString());
		assertEquals(0, attempt.get("Source").getAsInt());
	}

	@Test
	public void unfinishedAttemptIsContinuedOrRestarted() throws Exception {
		TestDetailActivity activity = open("历年", "p1", "zhang");
		// zhang has an unfinished attempt on p1, so the click opens a prompt to continue instead
		// of starting a screen.
		assertNull(click(activity, R.id.startExecise));
		assertTrue(((TextView) activity.loginDialog.findViewById(R.id.login_dialog_content)).getText()
				.toString().startsWith("本套试题您上次已经做到了2题!"));
		// login_dialog_cancel only closes the prompt and starts nothing.
		activity.loginDialog.findViewById(R.id.login_dialog_cancel).performClick();
		assertFalse(activity.loginDialog.isShowing());

		click(activity, R.id.startExecise);
		// login_cancel continues the attempt: the started intent carries the stored attempt as
		// lastDetail.
		activity.loginDialog.findViewById(R.id.login_cancel).performClick();
		// peek leaves the intent queued, so the next line can take it.
		StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent continued = shadowOf(activity).getNextStartedActivity();
		assertEquals("startExecise", continued.getStringExtra("type"));
		assertEquals(6, continued.getIntExtra("examMode", 0));
		assertEquals("B,A", ((GetLastDetail.Detail) continued.getSerializableExtra("lastDetail")).Answers);

		click(activity, R.id.startExecise);
		// login_submit restarts: there is no lastDetail, and the questions are fetched again.
		activity.loginDialog.findViewById(R.id.login_submit).performClick();
		StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent restarted = shadowOf(activity).getNextStartedActivity();
		assertFalse(restarted.hasExtra("lastDetail"));
		assertTrue(restarted.getStringExtra("questions").contains("股票属于哪类证券"));
	}

	@Test
	public void withoutALoginTheDialogLogsInOrCarriesOn() throws Exception {
		TestDetailActivity activity = open("模拟", "p2", "");
		// With no username, the click shows the login dialog rather than starting the test.
		assertNull(click(activity, R.id.startTest));
		activity.loginDialog.findViewById(R.id.login_submit).performClick();
		// login_submit opens the login screen for a result, with request code 100.
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Activity_Login.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(100, login.requestCode);
		// Drops the login intent, which the plain started-activity queue also holds. Without this,
		// the await below would find that intent instead of the test screen.
		shadowOf(activity).getNextStartedActivity();
		// Saved before the result arrives. The history row checked below shows that the activity
		// reads the name after result code 1.
		PreferenceUtil.put(AppUtil.getContext(), "username", "li");
		shadowOf(activity).receiveResult(login.intent, 1, null);
		StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("startTest", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
		assertEquals("li", standIn.server.db.getAsJsonArray("history").get(1).getAsJsonObject().get("Username").getAsString());

		TestDetailActivity guest = open("模拟", "p2", "");
		click(guest, R.id.startExecise);
		// Here login_cancel carries on without logging in, and the exercise still starts.
		guest.loginDialog.findViewById(R.id.login_cancel).performClick();
		StandIn.await(() -> shadowOf(guest).peekNextStartedActivity() != null);
		assertEquals("startExecise", shadowOf(guest).getNextStartedActivity().getStringExtra("type"));

		guest.findViewById(R.id.imageview_title_back).performClick();
		assertTrue(guest.isFinishing());
	}

	@Test
	public void unknownPaperAndFailedRequestsAreToasted() throws Exception {
		open("模拟", "p9", "zhang");
		// The server answers a paper it cannot find with a fail carrying this message, which the
		// activity toasts.
		assertEquals("没有这套试卷", ShadowToast.getTextOfLatestToast());

		TestDetailActivity activity = open("模拟", "p2", "zhang");
		// With the server stopped, the request fails outright. The activity then toasts its own
		// load-failure string instead of a server message.
		standIn.server.stop();
		click(activity, R.id.startTest);
		assertEquals(activity.getString(R.string.msg_load_fail), ShadowToast.getTextOfLatestToast());
	}
}
