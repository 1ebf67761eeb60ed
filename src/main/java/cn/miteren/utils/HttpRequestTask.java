/*
 * Builds a POST on a shared OkHttp client, enqueues it, and turns the callback into exactly one
 * Handler message: the caller's what with the body text, or FAIL with no object. Create one task
 * per request, then call send for the JSON body or post for a form body. The message reaches the
 * handler's looper, not OkHttp's thread.
 */
package cn.miteren.utils;

import android.content.Context;
import android.os.Handler;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sends one request off the main thread; the handler then gets what with the
 * response text, or FAIL.
 */
public class HttpRequestTask implements Callback {
	public static final int FAIL = -1;
	/**
	 * One client serves every request, so connections and threads are shared.
	 */
	private static final OkHttpClient CLIENT = new OkHttpClient();
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private final Handler handler;
	private final String url;
	private final String json;
	private final int what;

	public HttpRequestTask(Context context, Handler handler, String url, int what) {
		// Leaves json null, so a task built this way is for post, not send.
		this(context, handler, url, null, what);
	}

	public HttpRequestTask(Context context, Handler handler, String url, String json, int what) {
		this.handler = handler;
		this.url = url;
		this.json = json;
		this.what = what;
	}

	/** Posts a form */
	public void post(RequestBody body) {
		CLIENT.newCall(new Request.Builder().url(url).post(body).build()).enqueue(this);
	}

	/** Posts the json */
	public void send() {
		post(RequestBody.create(JSON, json));
	}

	@Override
	public void onFailure(Request request, IOException e) {
		LogUtil.log(url + " failed: " + e);
		// Sent empty, so a handler must check what before it reads obj.
		handler.sendEmptyMessage(FAIL);
	}

	@Override
	public void onResponse(Response response) {
		try {
			if (!response.isSuccessful()) {
				// A non-2xx status takes the failure path, so the handler gets FAIL instead of the
				// error page.
				throw new IOException("HTTP " + response.code());
			}
			handler.obtainMessage(what, response.body().string()).sendToTarget();
		} catch (IOException e) {
			onFailure(response.request(), e);
		}
	}
}
