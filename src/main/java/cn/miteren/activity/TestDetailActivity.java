/*
 * Shows the details of one test paper, received as an Intent extra, and lets the user start it in
 * one of two modes. On creation it fills the detail views from the TestPaper and sends a rules
 * request. A click on either start button stores the chosen action in pendingAction, then either
 * goes straight on or shows a login dialog when no user name is stored. Starting sends a
 * last-attempt request, and the responses for every request code go to requestHandler. The
 * pendingAction, userName and testPaper fields are shared by the click handlers, the login result
 * and the request builders, so pendingAction must be set before submitLastDetail runs.
 */
package cn.miteren.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miteren.application.SysApplication;
import cn.miteren.bean.GetLastDetail;
import cn.miteren.bean.GetLastDetailAndSubmit;
import cn.miteren.bean.TestDetailInfoBean;
import cn.miteren.bean.TestPaper;
import cn.miteren.helper.TestPaperHelper;
import cn.miteren.jinrongzhuntiku.R;
import cn.miteren.utils.AppUtil;
import cn.miteren.utils.HttpRequestTask;
import cn.miteren.utils.LoadingDialog;
import cn.miteren.utils.LogUtil;
import cn.miteren.utils.MessageHelper;
import cn.miteren.utils.PreferenceUtil;
import cn.miteren.utils.ThemeHelper;
import cn.miteren.view.CustomDialog;

import com.google.gson.Gson;

public class TestDetailActivity extends Activity implements OnClickListener {
	private String paperType;
	private TestPaperHelper testPaperHelper;
	private ImageView backImageView;
	private TestPaper testPaper;
	public LoadingDialog loadingDialog;
	// Request codes passed to HttpRequestTask and handled by the result handler
	public final int paperRulesRequest = 1;
	public final int paperQuestionsRequest = 2;
	final int countAddRequest = 3;
	final int lastDetailRequest = 4;
	/**
	 * Built in the constructor, so it exists before onCreate sends the first request; every
	 * HttpRequestTask reports back to it by request code.
	 */
	public Handler requestHandler;
	public MessageHelper messageHelper;
	Intent startIntent;
	private String userName;
	GetLastDetail lastDetail;
	TextView infoView;
	/**
	 * initViews overwrites the default with 6 or 7, depending on paperType.
	 */
	public int examMode = 6;
	/**
	 * submitLastDetail maps this to IsEmpty: true gives 0, false gives 1.
	 */
	public boolean hasAnswers = true;
	private TextView startTestView;
	private TextView startExerciseView;
	CustomDialog loginDialog;
	/**
	 * Holds "startTest" or "startExecise" from the last start click, so the same action can be
	 * resumed after the login dialog or login screen.
	 */
	private String pendingAction;

	public TestDetailActivity() {
		super();
		requestHandler = new ResultHandler(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.apply(this);
		// requestWindowFeature must run before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_test_detail);
		SysApplication.getInstance().addActivity(this);
		lastDetail = new GetLastDetail();
		loadingDialog = new LoadingDialog(this);
		messageHelper = new MessageHelper(this);
		// The "type" extra must be present, because initViews calls equals on it.
		paperType = getIntent().getStringExtra("type");
		testPaper = (TestPaper) getIntent().getSerializableExtra("listTestPaper");
		// Created once and reused; startPaperWithType only overwrites its "type" extra before the
		// last-attempt request.
		startIntent = new Intent(getApplicationContext(), StartTestActivity.class);
		testPaperHelper = new TestPaperHelper(this);
		initViews();
	}

	protected void onResume() {
		super.onResume();
		// Read again on every resume so a login made elsewhere is seen; an empty string means not
		// logged in for onClick.
		userName = (String) PreferenceUtil.get(this,"username","");
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
	}

	private void initViews() {
		testPaperHelper.setTitle(paperType);
		backImageView = testPaperHelper.getBackImageView();
		backImageView.setOnClickListener(this);
		startTestView = (TextView) findViewById(R.id.startTest);
		startTestView.setBackgroundDrawable(AppUtil.tintDrawable(
				AppUtil.getDrawable(R.mipmap.execisemode),
				R.attr.colorPagerText));
		startExerciseView = (TextView) findViewById(R.id.startExecise);
		startExerciseView.setBackgroundDrawable(AppUtil.tintDrawable(
				AppUtil.getDrawable(R.mipmap.starttest),
				R.attr.colorPagerText));
		((TextView) findViewById(R.id.test_detail_title)).setText(testPaper.Title + "");
		((TextView) findViewById(R.id.test_detail_year)).setText(Html.fromHtml("年份      <font color=#000000><big>" + testPaper.Year + " 年</big></font>"));
		((TextView) findViewById(R.id.test_detail_score)).setText(Html.fromHtml("试卷分数      <font color=#000000><big>" + testPaper.TotalScore + " 分</big></font>"));
		((TextView) findViewById(R.id.test_detail_totaltime)).setText(Html.fromHtml("答题时间      <font color=#000000><big>" + testPaper.TestMinutes + " 分</big></font>"));
		((TextView) findViewById(R.id.test_detail_passscore)).setText(Html.fromHtml("合格分数      <font color=#000000><big>" + testPaper.PassingScore + " 分</big></font>"));
		((TextView) findViewById(R.id.test_detail_already)).setText(Html.fromHtml("已答题人数       <font color=#000000><big>" + testPaper.TestCount + " 人</big></font>"));
		// A paperType equal to this literal gives mode 6, and any other value gives mode 7.
		if (paperType.equals("历年")) {
			examMode = 6;
		} else {
			examMode = 7;
		}
		infoView = (TextView) findViewById(R.id.info);
		startTestView.setOnClickListener(this);
		startExerciseView.setOnClickListener(this);
		// The loading dialog shown here stays up until the rules response is handled through
		// requestHandler with code 1.
		requestPaperRules();
	}

	private void requestPaperRules() {
		loadingDialog.showWithMessage(R.string.msg_load_ing);
		// The body is the JSON of a TestDetailInfoBean that wraps only the paper ID.
		new HttpRequestTask(this, requestHandler, "http://quizapi.example/api/TestPaper/GetPaperRules",
				new Gson().toJson(new TestDetailInfoBean(new TestDetailInfoBean.TestDetailID(testPaper.ID))),
				paperRulesRequest).send();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startExecise:
			// Set before the login check so the choice survives the login round trip.
			pendingAction = "startExecise";
			if (!TextUtils.isEmpty(userName)) {
				startPaperWithType("startExecise");
			} else {
				showLoginDialog();
			}
			break;
		case R.id.startTest:
			pendingAction = "startTest";
			if (!TextUtils.isEmpty(userName)) {
				startPaperWithType("startTest");
			} else {
				showLoginDialog();
			}
			break;
		// Only showContinueDialog wires this close icon to the activity.
		case R.id.login_dialog_cancel:
			if (loginDialog != null && loginDialog.isShowing()) {
				loginDialog.dismiss();
			}
			break;
		// Reached only from the login dialog; the paper still starts with the stored action, even
		// if userName is empty.
		case R.id.login_cancel:
			loginDialog.dismiss();
			startPaperWithType(pendingAction);
			break;
		case R.id.login_submit:
			// Request code 100 is the one matched in onActivityResult.
			startActivityForResult(new Intent(AppUtil.getContext(), Activity_Login.class), 100);
			break;
		case R.id.imageview_title_back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code leaves the login dialog showing and starts nothing.
		if (requestCode == 100 && resultCode == 1) {
			loginDialog.dismiss();
			// onResume runs only after this, so the new login is read here
			userName = (String) PreferenceUtil.get(this, "username", "");
			startPaperWithType(pendingAction);
		}
	}

	/**
	 * Does not launch startIntent itself; it only tags the mode and starts the last-attempt
	 * request, keeping the loading dialog up for it.
	 */
	private void startPaperWithType(String type) {
		loadingDialog.showWithMessage(R.string.msg_load_ing);
		startIntent.putExtra("type", type);
		submitLastDetail();
	}

	private void showLoginDialog() {
		View view = AppUtil.inflate(R.layout.login_dialog);
		view.findViewById(R.id.login_submit).setOnClickListener(this);
		view.findViewById(R.id.login_cancel).setOnClickListener(this);
		// Each call builds a new dialog and replaces the loginDialog reference that onResume and
		// onClick dismiss.
		loginDialog = new CustomDialog(this, R.style.customDialog, view);
		loginDialog.show();
	}

	// Asks the server for the last attempt at this paper
	final void submitLastDetail() {
		GetLastDetailAndSubmit.GetLastDetailAndSubmitData submitData = new GetLastDetailAndSubmit.GetLastDetailAndSubmitData();
		GetLastDetailAndSubmit lastDetailSubmit = new GetLastDetailAndSubmit(submitData);
		// Status and UserScore are always sent as 0 from this screen.
		submitData.Status = 0;
		// "startTest" gives Source 0; "startExecise" or any other value gives 1.
		if (pendingAction.equals("startTest")) {
			submitData.Source = 0;
		} else {
			submitData.Source = 1;
		}
		submitData.PassingScore = testPaper.PassingScore;
		submitData.Username = userName;
		submitData.PaperID = testPaper.ID;
		submitData.TotalScore = testPaper.TotalScore;
		submitData.SubjectID = testPaper.SubjectID;
		submitData.ExamID = testPaper.ExamID;
		submitData.PaperTitle = testPaper.Title;
		submitData.CreateTime = testPaper.CreateTime;
		submitData.UserScore = 0;
		// With the default hasAnswers of true, IsEmpty is 0.
		if (!hasAnswers) {
			submitData.IsEmpty = 1;
		} else {
			submitData.IsEmpty = 0;
		}
		LogUtil.log("TestDetail json:" + new Gson().toJson(lastDetailSubmit));
		// The response returns under lastDetailRequest, code 4.
		new HttpRequestTask(this, requestHandler, "http://quizapi.example/api/PaperHistory/GetLastDetail",
				new Gson().toJson(lastDetailSubmit),
				lastDetailRequest).send();

	}

	// Increments the paper's answer count and loads its questions
	final void requestPaperData() {
		// startPaperWithType may already have shown the dialog, so it is shown only when not
		// visible.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		String paperId = testPaper.ID;
		TestDetailInfoBean detailInfo = new TestDetailInfoBean(new TestDetailInfoBean.TestDetailID(paperId));
		// Both requests reuse the same ID-only body; their results come back to requestHandler as
		// codes 3 and 2.
		new HttpRequestTask(this, requestHandler, "http://quizapi.example/api/TestPaper/TestCountAddOne",
				new Gson().toJson(detailInfo),
				countAddRequest).send();
		LogUtil.log("访问网络获取试卷数据json:" + new Gson().toJson(detailInfo));
		new HttpRequestTask(this, requestHandler, "http://quizapi.example/api/TestPaper/GetPaperRuleQuestions",
				new Gson().toJson(detailInfo),
				paperQuestionsRequest).send();
	}

	/**
	 * Reuses the login dialog layout but relabels and rewires its buttons. For example, a
	 * questionCount of 12 puts 12 into the message text.
	 */
	public void showContinueDialog(int questionCount) {
		View view = AppUtil.inflate(R.layout.login_dialog);
		view.findViewById(R.id.login_submit).setOnClickListener(this);
		TextView cancel = (TextView) view.findViewById(R.id.login_cancel);
		cancel.setText("继续答题");
		// ContinueListener gets the activity and the question count instead of the onClick
		// handler.
		cancel.setOnClickListener(new ContinueListener(this, questionCount));
		TextView submit = (TextView) view.findViewById(R.id.login_submit);
		submit.setText("重新开始");
		submit.setTextColor(Color.parseColor("#959595"));
		submit.setOnClickListener(new RestartListener(this));
		view.findViewById(R.id.login_dialog_cancel).setVisibility(View.VISIBLE);
		// DrawableCompat.wrap lets the grey tint apply on older Android versions, and the bounds
		// are set from the drawable's minimum size.
		Drawable wr = DrawableCompat.wrap(AppUtil.getDrawable(R.mipmap.cancle_dialog));
		DrawableCompat.setTintList(wr, ColorStateList.valueOf(Color.parseColor("#999999")));
		wr.setBounds(0, 0, wr.getMinimumWidth(), wr.getMinimumHeight());
		ImageView dialog_cancel = (ImageView) view.findViewById(R.id.login_dialog_cancel);
		dialog_cancel.setImageDrawable(wr);
		// Routed to onClick, where it only dismisses loginDialog.
		dialog_cancel.setOnClickListener(this);
		TextView content = (TextView) view.findViewById(R.id.login_dialog_content);
		content.setText("本套试题您上次已经做到了" + questionCount + "题!" + "\n重新开始答题记录将会丢失");
		loginDialog = new CustomDialog(this, R.style.customDialog, view);
		loginDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		SysApplication.getInstance().removeActivity(this);
	}
}
