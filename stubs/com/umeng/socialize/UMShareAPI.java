package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Stand-in for the third-party sign-in service, which is not rebuilt here. doOauthVerify
 * answers onCancel, unless a test's own call has set an authorised account (handed to
 * onComplete) or an error (handed to onError).
 */
public class UMShareAPI {
	private static final UMShareAPI INSTANCE = new UMShareAPI();
	/** Set by a test only */
	public static Map<String, String> account;
	public static Throwable error;

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		if (error != null) {
			listener.onError(platform, 0, error);
		} else if (account != null) {
			listener.onComplete(platform, 0, account);
		} else {
			listener.onCancel(platform, 0);
		}
	}

	/**
	 * Empty here. The real UMShareAPI passes the platform's result on to the waiting listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
