/*
 * Robolectric tests for Activity_Login against the StandInServer. UMShareAPI's static account and
 * error fields decide what a third-party authorisation returns: an account map, an error, or a
 * cancel when both are null. The tests cover the launch screen, password login with its broadcasts
 * and tag upload, input checks and failures, third-party login of a bound account, binding an
 * unbound one, and the links to register and password recovery.
 */
package cn.miteren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import cn.miteren.StandIn;
import cn.miteren.application.SysApplication;
import cn.miteren.jinrongzhuntiku.R;
import cn.miteren.utils.AppUtil;
import cn.miteren.utils.Constants;
import cn.miteren.utils.PreferenceUtil;

import com.google.gson.JsonObject;
import com.umeng.socialize.UMShareAPI;

import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/**
	 * Resets the static authorisation fields, so one test's account or error never reaches the
	 * next.
	 */
	@After
	public void signOut() {
		UMShareAPI.account = null;
		UMShareAPI.error = null;
	}

	private Activity_Login open() {
		return Robolectric.buildActivity(Activity_Login.class).setup().get();
	}

	private void logIn(Activity activity, String name, String password) {
		((EditText) activity.findViewById(R.id.login_et_usernum)).setText(name);
		((EditText) activity.findViewById(R.id.login_et_userpwd)).setText(password);
		activity.findViewById(R.id.login_btn_login).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String pref(String key) {
		return (String) PreferenceUtil.get(AppUtil.getContext(), key, "");
	}

	@Test
	public void launcherOpensWithItsViewsAndTheLastUserName() throws Exception {
		// The user name saved in preferences is expected in the user field when the screen opens.
		PreferenceUtil.put(AppUtil.getContext(), "username", "zhang");
		Application app = RuntimeEnvironment.getApplication();
		// Starts whatever the manifest names as the launcher, which must be Activity_Login running
		// under SysApplication.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		assertTrue(activity instanceof Activity_Login);
		assertTrue(activity.getApplication() == SysApplication.getInstance());
		assertEquals("登录账号", text(activity, R.id.textview_title));
		assertTrue(text(activity, R.id.login_btn_login).contains("登录"));
		assertEquals("zhang", text(activity, R.id.login_et_usernum));
		// The top compound drawable of each third-party button must have bounds wider than zero;
		// tintDrawable sets them, and without bounds the icon would draw at zero size.
		for (int id : new int[] { R.id.login_tv_wechat, R.id.login_tv_qq }) {
			Drawable icon = ((TextView) activity.findViewById(id)).getCompoundDrawables()[1];
			assertTrue(icon.getBounds().width() > 0);
		}
	}

	@Test
	public void logInStoresTheUserAndUploadsPushTags() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The permission and a GPS fix let LocationUtil return 116.4, 39.9 for the tag upload.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.4);
		here.setLatitude(39.9);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Activity_Login activity = open();

		logIn(activity, "zhang", "123456");
		// Waits until the server has stored a tag record, which arrives after the login reply.
		StandIn.await(() -> standIn.server.db.getAsJsonArray("tags").size() > 0);

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("zhang", Constants.USER_OBJ.UserName);
		assertEquals("张三", Constants.USER_OBJ.RealName);
		assertNotNull(Constants.USER_OBJ.Token);
		assertEquals("zhang", pref("username"));
		// Two broadcasts are expected in order: the loginsuccess action, then one whose state
		// extra is 1.
		assertEquals("com.miteren.loginsuccess", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals(1, shadowOf(app).getBroadcastIntents().get(1).getIntExtra("state", 0));
		JsonObject tags = standIn.server.db.getAsJsonArray("tags").get(0).getAsJsonObject();
		assertEquals("zhang", tags.get("Username").getAsString());
		// The server stores the longitude as the text 116.4.
		assertEquals("116.4", tags.get("Longitude").getAsString());
		assertTrue(activity.isFinishing());
		// Result code 1 reports a successful login to whoever started the screen.
		assertEquals(1, shadowOf(activity).getResultCode());
	}

	@Test
	public void loginChecksItsInputAndReportsFailures() throws Exception {
		Activity_Login activity = open();
		// An empty name and an empty password each toast their own message; the name is checked
		// first.
		logIn(activity, "", "123456");
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
		logIn(activity, "zhang", "");
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());

		// The server refuses a wrong password, and the screen toasts 登录失败.
		logIn(activity, "zhang", "wrong");
		StandIn.await(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

		// With the server stopped, pressing Enter in the password field also submits; the
		// connection failure toasts msg_load_fail and the screen stays open.
		standIn.server.stop();
		((EditText) activity.findViewById(R.id.login_et_userpwd))
				.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		String fail = activity.getString(R.string.msg_load_fail);
		StandIn.await(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());

		// Calling handleMessage directly skips the network; empty replies must not close the
		// screen, and the last toast is msg_net_fail.
		activity.handler.handleMessage(Message.obtain(null, 4, "")); // an empty third-party login reply
		activity.handler.handleMessage(Message.obtain(null, 5, "")); // an empty bind reply
		assertEquals(activity.getString(R.string.msg_net_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void boundThirdPartyAccountLogsIn() throws Exception {
		// The server knows this QQ uid as zhang's account, so the QQ button logs straight in.
		UMShareAPI.account = Map.of("uid", "qq-openid-zhang");
		Activity_Login activity = open();

		activity.findViewById(R.id.login_tv_qq).performClick();
		StandIn.await(activity::isFinishing);

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("zhang", Constants.USER_OBJ.UserName);
		assertEquals("zhang", pref("username"));
		// Preference keys are built as 3, then the user name, then ThirdSign or thAccount; for
		// example, 3zhangThirdSign holds qqconn.
		assertEquals("qqconn", pref("3zhangThirdSign"));
		assertEquals("qq-openid-zhang", pref("3zhangthAccount"));
		assertEquals(1, shadowOf(activity).getResultCode());
	}

	@Test
	public void cancelledAndFailedAuthorisationsAreToasted() {
		Activity_Login activity = open();
		activity.findViewById(R.id.login_tv_wechat).performClick();
		// With no account and no error, the authorisation counts as cancelled.
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
		UMShareAPI.error = new IllegalStateException("denied");
		activity.findViewById(R.id.login_tv_qq).performClick();
		// The toast is Fail: followed by the error's toString.
		assertEquals("Fail:java.lang.IllegalStateException: denied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unboundAccountOpensBindingAndBindLoginBindsIt() throws Exception {
		// WeChat supplies a unionid and an access_token; the server does not know wx-new, so the
		// screen opens BindII_Login with request code 210, sign qqweixin and loginflag login.
		UMShareAPI.account = Map.of("unionid", "wx-new", "access_token", "token");
		Activity_Login activity = open();
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.login_tv_wechat).performClick();
		StandIn.await(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult bind = shadow.getNextStartedActivityForResult();
		assertEquals(BindII_Login.class.getName(), bind.intent.getComponent().getClassName());
		assertEquals(210, bind.requestCode);
		assertEquals("wx-new", bind.intent.getStringExtra("account"));
		assertEquals("qqweixin", bind.intent.getStringExtra("sign"));
		assertEquals("wx-new", bind.intent.getStringExtra("unionid"));
		assertEquals("login", bind.intent.getStringExtra("loginflag"));

		// A result code of 2 from register switches the screen into bind mode, retitled 绑定登录 with
		// the button 立即绑定.
		activity.findViewById(R.id.login_tv_register).performClick();
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 2, null);
		assertEquals("绑定登录", text(activity, R.id.textview_title));
		assertEquals("立即绑定", text(activity, R.id.login_btn_login));
		logIn(activity, "li", "wrong");
		StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// A wrong password while binding toasts 用户名或密码错误 and leaves the screen open.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// Clearing the token lets the next assertNotNull show that the bind reply set a new one.
		Constants.USER_OBJ.Token = null;
		logIn(activity, "li", "abc123");
		StandIn.await(activity::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadow.getResultCode());
		assertEquals("li", Constants.USER_OBJ.UserName);
		assertNotNull(Constants.USER_OBJ.Token);
		assertEquals("li", pref("username"));
		// The new binding is record 1 in the server's list and links wx-new to li.
		JsonObject binding = standIn.server.db.getAsJsonArray("bindings").get(1).getAsJsonObject();
		assertEquals("wx-new", binding.get("ThAccount").getAsString());
		assertEquals("li", binding.get("UserName").getAsString());
	}

	@Test
	public void linksToRegisterAndForgotPasswordAndBack() {
		Activity_Login activity = open();
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.login_tv_register).performClick();
		ShadowActivity.IntentForResult register = shadow.getNextStartedActivityForResult();
		assertEquals(Activity_Register.class.getName(), register.intent.getComponent().getClassName());
		// Register opens for a result with request code 211 and type login.
		assertEquals(211, register.requestCode);
		assertEquals("login", register.intent.getStringExtra("type"));

		activity.findViewById(R.id.get_back_pass).performClick();
		// Password recovery opens without a result request, with type "0".
		Intent forgot = shadow.getNextStartedActivity();
		assertEquals(GetBackPassActivity.class.getName(), forgot.getComponent().getClassName());
		assertEquals("0", forgot.getStringExtra("type"));

		// The back image finishes the screen with RESULT_CANCELED.
		activity.findViewById(R.id.imageview_title_back).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());

		Activity_Login registered = open();
		registered.findViewById(R.id.login_tv_register).performClick();
		// A result code of 1 from register makes the login screen finish and pass result 1 on.
		shadowOf(registered).receiveResult(shadowOf(registered).getNextStartedActivityForResult().intent, 1, null);
		assertTrue(registered.isFinishing());
		assertEquals(1, shadowOf(registered).getResultCode());
	}
}
