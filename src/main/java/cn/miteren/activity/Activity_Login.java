/*
 * Login screen. It offers account and password login, WeChat or QQ authorization through
 * UMShareAPI, and binding a third-party account to an existing account. Every request goes through
 * HttpRequestTask to one Handler, which branches on the TYPE_* code. On success that Handler
 * copies the returned user fields into the shared static Constants.USER_OBJ, stores the username
 * and per-user third-party keys with PreferenceUtil, broadcasts the login state and finishes with
 * result 1. The same button switches to binding once bind mode is entered, and doLogin chooses the
 * request from the button's text. The authorization callback fills thAccount, thAccessToken,
 * unionId and thirdSign, which later requests and preference writes read.
 */
package cn.miteren.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.miteren.application.SysApplication;
import cn.miteren.bean.User;
import cn.miteren.helper.TestPaperHelper;
import cn.miteren.jinrongzhuntiku.R;
import cn.miteren.utils.AppUtil;
import cn.miteren.utils.Constants;
import cn.miteren.utils.HttpRequestTask;
import cn.miteren.utils.LoadingDialog;
import cn.miteren.utils.LocationUtil;
import cn.miteren.utils.LogUtil;
import cn.miteren.utils.MessageHelper;
import cn.miteren.utils.PreferenceUtil;
import cn.miteren.utils.ThemeHelper;

import com.squareup.okhttp.FormEncodingBuilder;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * The Handler is an anonymous inner class that holds this activity, which is why the lint warning
 * is suppressed.
 */
@SuppressLint("HandlerLeak")
public class Activity_Login extends Activity implements View.OnClickListener {
	/**
	 * Request codes that tag each HttpRequestTask reply. jpushTagCode (10) matches no case, so
	 * that reply only dismisses the dialog.
	 */
	private static final int TYPE_LOGIN = 2;
	private static final int TYPE_REGISTER = 3;
	private static final int TYPE_THIRD = 4;
	private static final int TYPE_BIND_A = 5;
	private static final int TYPE_BIND_B = 6;

	private EditText usernameEt, passwordEt;
	private Button loginBtn;
	private TextView registerTv, thirdLoginTv, wechatTv, qqTv;
	private TestPaperHelper titleBar;
	private TextView forgetPassTv;

	String username, password;
	Context context;
	LoadingDialog loadingDialog;
	MessageHelper toast;
	private String thirdSign;
	private String examId;
	private int loginType = 1;
	private final int jpushTagCode = 10;
	/**
	 * Filled by authListener.onComplete. They stay null until a third-party authorization
	 * finishes.
	 */
	String thAccount, thAccessToken, unionId;
	private UMShareAPI shareApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.apply(this);
		setContentView(R.layout.activity_login);
		SysApplication.getInstance().addActivity(this);
		// Must exist before any authorization starts. onActivityResult forwards every result to
		// it.
		shareApi = UMShareAPI.get(this);

		context = getBaseContext();
		loadingDialog = new LoadingDialog(this);
		toast = new MessageHelper(this);

		if("2".equals("2")){
			examId = "a26b2f25-f3b7-4d26-bac1-e255ce24a90f";
		} else if("2".equals("1")){
			examId = (String) PreferenceUtil
					.get(AppUtil.getContext(), "examId", "");
		}

		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding lets the share SDK finish the platform round trip and call authListener.
		// Without it, WeChat and QQ login would never complete.
		shareApi.onActivityResult(requestCode,resultCode,data);
		// 211 comes back from Activity_Register. Result 1 finishes with success. Result 2 switches
		// to bind mode and hides the other entries with INVISIBLE, so their layout space stays.
		if (requestCode == 211) {
			if (resultCode == 1) {
				setResult(1);
				finish();
			}

			if (resultCode == 2) {
				titleBar.setTitle("绑定登录");
				loginBtn.setText("立即绑定");
				registerTv.setVisibility(View.INVISIBLE);
				thirdLoginTv.setVisibility(View.INVISIBLE);
				qqTv.setVisibility(View.INVISIBLE);
				wechatTv.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void initView() {
		titleBar = new TestPaperHelper(this);
		titleBar.setTitle("登录账号");
		titleBar.getBackImageView().setImageResource(R.mipmap.nav_back);
		usernameEt = (EditText) findViewById(R.id.login_et_usernum);
		passwordEt = (EditText) findViewById(R.id.login_et_userpwd);
		loginBtn = (Button) findViewById(R.id.login_btn_login);
		loginBtn.setBackgroundDrawable(AppUtil.tintDrawable(
				AppUtil.getDrawable(R.mipmap.login_login),
				R.attr.colorPagerText));
		registerTv = (TextView) findViewById(R.id.login_tv_register);
		thirdLoginTv = (TextView) findViewById(R.id.login_tv_third);
		wechatTv = (TextView) findViewById(R.id.login_tv_wechat);
		qqTv = (TextView) findViewById(R.id.login_tv_qq);
		forgetPassTv = ((TextView) findViewById(R.id.get_back_pass));
		wechatTv.setCompoundDrawables(null, AppUtil
				.tintDrawable(AppUtil.getDrawable(R.mipmap.u_login_wechat),
						R.attr.colorTheme), null, null);
		qqTv.setCompoundDrawables(null, AppUtil
				.tintDrawable(AppUtil.getDrawable(R.mipmap.u_login_qq),
						R.attr.colorTheme), null, null);
		qqTv.setOnClickListener(this);
		wechatTv.setOnClickListener(this);

		titleBar.getBackImageView().setOnClickListener(this);
		registerTv.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		forgetPassTv.setOnClickListener(this);
		String temp = (String) PreferenceUtil
				.get(AppUtil.getContext(), "username", "");
		// Prefills the last saved username and puts the cursor at its end.
		if (!TextUtils.isEmpty(temp)) {
			usernameEt.setText(temp);
			usernameEt.setSelection(temp.length());
		}

		passwordEt
				.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View view, int keyCode, KeyEvent event) {
						// Only ACTION_DOWN of Enter submits, and returning true consumes it. Other
						// keys reach the field as normal.
						if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							doLogin();
							return true;
						}
						return false;
					}
				});
	}

	/**
	 * Input is not trimmed. The request is chosen by the button text. "登录" means password login,
	 * while the bind-mode text "立即绑定" does not contain it and sends the bind request.
	 */
	public void doLogin() {
		username = usernameEt.getText().toString();
		password = passwordEt.getText().toString();
		if (checkInput(username, password)) {
			LogUtil.log("Activity_Login username:" + username);

			if (loginBtn.getText().toString().contains("登录")) {
				normalLogin();
			} else {// 绑定登录
				FormEncodingBuilder requestBody = new FormEncodingBuilder();
				requestBody.add("t", "bind");
				requestBody.add("Username", username);
				requestBody.add("Password", password);
				requestBody.add("ThAccount", thAccount);
				requestBody.add("ThAccessToken", thAccessToken);
				// String concatenation turns an unset unionId into "null". Only WeChat
				// authorization sets it.
				requestBody.add("unionid", unionId + "");
				// This local value comes from the "ThirdSign" preference key, not from the
				// thirdSign field.
				String thirdSign = (String) PreferenceUtil
						.get(AppUtil.getContext(), "ThirdSign", "");
				requestBody.add("ThirdSign", thirdSign);
				requestBody.add("sysClassId", examId);
				requestBody.add("key", AppUtil.getKey());
				LogUtil.log("t=bind&username=" + username
						+ "&ThAccount=" + thAccount
						+ "&ThirdSign=" + thirdSign + "&sysClassId="
						+ examId);

				new HttpRequestTask(AppUtil.getContext(), handler,
						"http://api.edu-portal.example/app/third.ashx", TYPE_BIND_A).post(
						requestBody.build());
			}
		}
	}

	@Override
	// 前台点击按钮事件,提交按钮,
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:
			doLogin();
			break;
		case R.id.login_tv_register:
			// Marks the register screen as opened from login. Its result returns under request
			// code 211.
			Intent intent = new Intent(this, Activity_Register.class);
			intent.putExtra("type", "login");
			startActivityForResult(intent, 211);
			break;
		// 找回密码
		case R.id.get_back_pass:
			Intent findIntent = new Intent(AppUtil.getContext(),
					GetBackPassActivity.class);
			// Opens password recovery with type "0". No result is expected.
			findIntent.putExtra("type", "0");
			startActivity(findIntent);
			break;

		case R.id.login_tv_wechat:
			SHARE_MEDIA wxPlatform = SHARE_MEDIA.WEIXIN;
			// Starts the platform authorization; the outcome arrives in authListener.
			shareApi.doOauthVerify(this,wxPlatform,authListener);
			break;
		case R.id.login_tv_qq:
			SHARE_MEDIA qqPlatform = SHARE_MEDIA.QQ;
			shareApi.doOauthVerify(this,qqPlatform,authListener);
			break;
		case R.id.callphone_btn_bind:
			// Enters bind mode. Unlike the path through onActivityResult, the hidden entries use
			// GONE and give up their space.
			titleBar.setTitle("绑定登录");
			loginBtn.setText("立即绑定");
			registerTv.setVisibility(View.GONE);
			thirdLoginTv.setVisibility(View.GONE);
			qqTv.setVisibility(View.GONE);
			wechatTv.setVisibility(View.GONE);
			break;
		case R.id.callphone_btn_reg:
			startActivityForResult(new Intent(this,
					Activity_Register.class), 211);
			break;
		case R.id.imageview_title_back:
			// Result 0 tells the caller that no login happened.
			setResult(0);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 第三方平台授权回调监听器
	 */
	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}

		@Override
		public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
			// The QQ account is the "uid" value. WeChat replaces it with "unionid" and also keeps
			// the access token. The sign maps QQ to "qqconn" and every other platform to
			// "qqweixin".
			thAccount = map.get("uid");
			if (share_media == SHARE_MEDIA.WEIXIN) {
				thAccount = map.get("unionid");
				thAccessToken = map.get("access_token");
				unionId = map.get("unionid");
			}
			thirdSign = share_media == SHARE_MEDIA.QQ ? "qqconn" : "qqweixin";
			thirdLogin(share_media, thAccount);
		}

		@Override
		public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
			// Shows the throwable's own text in a long toast.
			Toast.makeText(Activity_Login.this, "Fail:" +
					throwable.toString(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media, int i) {
			toast.showToast("取消授权");
		}
	};


	private void thirdLogin(SHARE_MEDIA platform, String uid) {

		// Unlike normalLogin, this shows a loading message while the request runs.
		loadingDialog.showWithMessage(R.string.msg_load_ing);

		FormEncodingBuilder requestBody = new FormEncodingBuilder();
		requestBody.add("t", "login");
		requestBody.add("ThAccount", uid);
		// Same platform-to-sign mapping as in onComplete.
		if (platform == SHARE_MEDIA.QQ) {
			requestBody.add("ThirdSign", "qqconn");
		} else {
			requestBody.add("ThirdSign", "qqweixin");
		}
		requestBody.add("unionid", unionId + "");
		requestBody.add("sysClassId", examId);
		requestBody.add("key", AppUtil.getKey());
		new HttpRequestTask(AppUtil.getContext(), handler,
				"http://api.edu-portal.example/app/third.ashx", TYPE_THIRD).post(
				requestBody.build());
	}

	/**
	 * Uses AppUtil.getLoginKey rather than getKey and posts to a different endpoint from the
	 * third-party requests.
	 */
	private void normalLogin() {
		FormEncodingBuilder requestBody = new FormEncodingBuilder();
		requestBody.add("t", "login");
		requestBody.add("username", username);
		requestBody.add("password", password);
		requestBody.add("sysClassId", examId);
		requestBody.add("key", AppUtil.getLoginKey());
		new HttpRequestTask(Activity_Login.this, handler,
				"http://api.edu-portal.example/app/user.ashx", TYPE_LOGIN).post(
				requestBody.build());
	}

	/**
	 * Checks the username first, so only one toast is shown. Whitespace-only input passes, because
	 * isEmpty tests length only.
	 */
	private boolean checkInput(String username, String pwd) {
		boolean flag = false;
		if (username.isEmpty()) {
			toast.showToast("用户名不能为空!");
		} else if (pwd.isEmpty()) {
			toast.showToast("密码不能为空!");
		} else {
			flag = true;
		}

		return flag;
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so every branch, the early returns included, closes the dialog.
			loadingDialog.dismiss();
			switch (msg.what) {
			case HttpRequestTask.FAIL:
				toast.showToast(getString(R.string.msg_load_fail));
				break;
			case TYPE_BIND_A:
				User bind = AppUtil.fromJson(msg.obj
						.toString(), User.class);
				if (bind == null || bind.State != Constants.HTTP_SUCCESS) {
					toast.showToast(bind == null ? getString(R.string.msg_net_fail) : bind.Msg);
					return;
				}

				toast.showToast("绑定成功");
				// The third-party keys are stored under "3" plus the previously saved username.
				// For "abc", that gives "3abcThirdSign" and "3abcthAccount". The username is then
				// overwritten with the one the server returns.
				String savedUsername = (String) PreferenceUtil
						.get(AppUtil.getContext(), "username", "");
				PreferenceUtil.put(AppUtil.getContext(),
						"3" + savedUsername + "ThirdSign", thirdSign);
				PreferenceUtil.put(AppUtil.getContext(),
						"3" + savedUsername + "thAccount", thAccount);
				PreferenceUtil.put(AppUtil.getContext(), "username",
						bind.Data.UserName);

				// Copies every profile field into the shared static user object. A field added to
				// User.Data must also be copied here and in the two login branches.
				Constants.USER_OBJ.Token = bind.Data.Token;
				Constants.USER_OBJ.Address = bind.Data.Address;
				Constants.USER_OBJ.Birthday = bind.Data.Birthday;
				Constants.USER_OBJ.City = bind.Data.City;
				Constants.USER_OBJ.Education = bind.Data.Education;
				Constants.USER_OBJ.Email = bind.Data.Email;
				Constants.USER_OBJ.Groups = bind.Data.Groups;
				Constants.USER_OBJ.SysClassID = bind.Data.SysClassID;
				Constants.USER_OBJ.Icon = bind.Data.Icon;
				Constants.USER_OBJ.IsUserName = bind.Data.IsUserName;
				Constants.USER_OBJ.Mobile = bind.Data.Mobile;
				Constants.USER_OBJ.Province = bind.Data.Province;
				Constants.USER_OBJ.RealName = bind.Data.RealName;
				Constants.USER_OBJ.Sex = bind.Data.Sex;
				Constants.USER_OBJ.UserName = bind.Data.UserName;
				Constants.USER_OBJ.WeChat = bind.Data.WeChat;
				Constants.USER_OBJ.QQ = bind.Data.QQ;

				// Broadcasts login state 1 to receivers of "loginState", then closes with result
				// 1.
				Intent intent = new Intent("loginState");
				intent.putExtra("state", 1);
				sendBroadcast(intent);

				setResult(1);
				finish();
				break;
			case TYPE_LOGIN:
				User user = AppUtil.fromJson(msg.obj
						.toString(), User.class);
				// An empty token also counts as failure, even when State is success.
				if (user == null
						|| user.State != Constants.HTTP_SUCCESS
						|| user.Data == null || "".equals(user.Data.Token)) {
					toast.showToast("登录失败");
				} else {

					Constants.USER_OBJ.Token = user.Data.Token;
					Constants.USER_OBJ.Address = user.Data.Address;
					Constants.USER_OBJ.Birthday = user.Data.Birthday;
					Constants.USER_OBJ.City = user.Data.City;
					Constants.USER_OBJ.Education = user.Data.Education;
					Constants.USER_OBJ.Email = user.Data.Email;
					Constants.USER_OBJ.Groups = user.Data.Groups;
					Constants.USER_OBJ.SysClassID = user.Data.SysClassID;
					Constants.USER_OBJ.Icon = user.Data.Icon;
					Constants.USER_OBJ.IsUserName = user.Data.IsUserName;
					Constants.USER_OBJ.Mobile = user.Data.Mobile;
					Constants.USER_OBJ.Province = user.Data.Province;
					Constants.USER_OBJ.RealName = user.Data.RealName;
					Constants.USER_OBJ.Sex = user.Data.Sex;
					Constants.USER_OBJ.UserName = user.Data.UserName;
					Constants.USER_OBJ.WeChat = user.Data.WeChat;
					Constants.USER_OBJ.QQ = user.Data.QQ;

					// Saves the typed username, not the one the server returns.
					PreferenceUtil.put(AppUtil.getContext(),
							"username", username);
					if (loginType == 3) {
						PreferenceUtil.put(AppUtil.getContext(),
								"3" + username + "ThirdSign", thirdSign);
						PreferenceUtil.put(AppUtil.getContext(),
								"3" + username + "thAccount", thAccount);
					} else {
						// Clears this user's per-user third-party keys after a password login.
						PreferenceUtil.put(AppUtil.getContext(),
								"3" + username + "thAccount", "");
						PreferenceUtil.put(AppUtil.getContext(),
								"3" + username + "ThirdSign", "");
					}

					// Two broadcasts go out, a "loginsuccess" action and "loginState" with state
					// 1, for different receivers.
					Intent intent2 = new Intent("com.miteren.loginsuccess");
					sendBroadcast(intent2);
					Intent intent3 = new Intent("loginState");
					intent3.putExtra("state", 1);
					sendBroadcast(intent3);

					toast.showToast("登录成功");
					// Sent before finishing. Its reply comes back as jpushTagCode and is ignored.
					pushTags();// 登录成功之后上传标签
					setResult(1);
					finish();
				}
				break;
			case TYPE_REGISTER:
				User reg = AppUtil.fromJson(msg.obj
						.toString(), User.class);
				if (reg != null && reg.State == Constants.HTTP_SUCCESS
						&& reg.Data != null && !"".equals(reg.Data.Token)) {

					toast.showToast("注册成功");
					setResult(1);
					finish();
				} else {
					toast.showToast(reg == null ? getString(R.string.msg_net_fail) : reg.Msg);
				}
				break;
			case TYPE_THIRD:
				loadingDialog.dismiss();
				User thrd = AppUtil.fromJson(msg.obj
						.toString(), User.class);

				// On failure the raw response text is shown as the toast.
				if (thrd == null
						|| thrd.State == Constants.HTTP_FAIL
						|| thrd.Code == Constants.AGREEMENT_ERROR
						|| thrd.Data == null) {
					toast.showToast(msg.obj.toString());
					return;
				}

				// A non-empty Username means the third-party account is already linked, so it logs
				// in directly. Otherwise BindII_Login opens to link it.
				if (!TextUtils.isEmpty(thrd.Data.Username)) {

					Constants.USER_OBJ.Token = thrd.Data.Token;
					Constants.USER_OBJ.Address = thrd.Data.Address;
					Constants.USER_OBJ.Birthday = thrd.Data.Birthday;
					Constants.USER_OBJ.City = thrd.Data.City;
					Constants.USER_OBJ.Education = thrd.Data.Education;
					Constants.USER_OBJ.Email = thrd.Data.Email;
					Constants.USER_OBJ.Groups = thrd.Data.Groups;
					Constants.USER_OBJ.SysClassID = thrd.Data.SysClassID;
					Constants.USER_OBJ.Icon = thrd.Data.Icon;
					Constants.USER_OBJ.IsUserName = thrd.Data.IsUserName;
					Constants.USER_OBJ.Mobile = thrd.Data.Mobile;
					Constants.USER_OBJ.Province = thrd.Data.Province;
					Constants.USER_OBJ.RealName = thrd.Data.RealName;
					Constants.USER_OBJ.Sex = thrd.Data.Sex;
					Constants.USER_OBJ.UserName = thrd.Data.Username;
					Constants.USER_OBJ.WeChat = thrd.Data.WeChat;
					Constants.USER_OBJ.QQ = thrd.Data.QQ;

					username = thrd.Data.Username;

					PreferenceUtil.put(AppUtil.getContext(),
							"username", username);

					// Stores the sign and account under "3" plus the server username. For username
					// "abc" with QQ, "3abcThirdSign" holds "qqconn".
					if ("qqconn".equals(thirdSign)) {
						PreferenceUtil.put(AppUtil.getContext(),
								"3" + username + "ThirdSign", "qqconn");
						PreferenceUtil.put(AppUtil.getContext(),
								"3" + username + "thAccount", thAccount);
					} else {
						PreferenceUtil.put(AppUtil.getContext(),
								"3" + username + "ThirdSign", "qqweixin");
						PreferenceUtil.put(AppUtil.getContext(),
								"3" + username + "thAccount", thAccount);
					}
					pushTags();
					Intent successIntent = new Intent(
							"com.miteren.loginsuccess");
					sendBroadcast(successIntent);
					Intent stateIntent = new Intent("loginState");
					stateIntent.putExtra("state", 1);
					sendBroadcast(stateIntent);
					toast.showToast("登录成功");
					setResult(1);
					finish();
				} else {
					Intent unbind = new Intent(Activity_Login.this,
							BindII_Login.class);
					// Passes the account, sign and unionid so BindII_Login can bind. An unset
					// unionId is sent as "null".
					unbind.putExtra("account", thAccount);
					unbind.putExtra("sign",
							"qqconn".equals(thirdSign) ? "qqconn" : "qqweixin");
					unbind.putExtra("unionid", unionId + "");
					unbind.putExtra("loginflag", "login");
					Activity_Login.this.startActivityForResult(unbind, 210);
				}
				break;
			case TYPE_BIND_B:
				User bindII = AppUtil.fromJson(msg.
						obj.toString(), User.class);
				if (bindII == null || bindII.State != Constants.HTTP_SUCCESS) {
					toast.showToast(bindII == null ? getString(R.string.msg_net_fail) : bindII.Msg);
					return;
				}

				toast.showToast("绑定登录成功");
				setResult(1);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Registers this device's JPush registration ID, the username and examId with the tag service.
	 */
	final void pushTags() {
		boolean connectionState = JPushInterface
				.getConnectionState(Activity_Login.this);
		String registrationID = JPushInterface
				.getRegistrationID(Activity_Login.this);
		LogUtil.log("connectionState:" + connectionState
				+ ";registrationID:" + registrationID);

		// Longitude and latitude are sent only when longitude is positive. For example, 116.4
		// sends both; 0 or a negative value sends neither.
		double[] locations = LocationUtil.getLocation(); // 获取定位数据
		FormEncodingBuilder requestBody = new FormEncodingBuilder();
		requestBody.add("t", "add");
		requestBody.add("Username", username);
		requestBody.add("AppFromType", "0");
		requestBody.add("SysClassIds", examId);
		requestBody.add("RegistrationID", registrationID);
		if (locations[0] > 0) {
			requestBody.add("Longitude", locations[0] + "");
			requestBody.add("Latitude", locations[1] + "");
		}
		requestBody.add("key", AppUtil.getKey());
		new HttpRequestTask(Activity_Login.this, handler,
				"http://api.edu-portal.example/app/JPushTags.ashx", jpushTagCode).post(
				requestBody.build());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the addActivity call in onCreate.
		SysApplication.getInstance().removeActivity(this);
	}
}
