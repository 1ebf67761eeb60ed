package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the afinal image loader, which is not served: display loads the image off the
 * main thread and shows it in the view.
 */
public class FinalBitmap {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/**
	 * Fetches and decodes the image again on every call, without afinal's memory and disk cache.
	 */
	public void display(final ImageView view, final String url) {
		new Thread(() -> {
			try (InputStream in = new URL(url).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				MAIN.post(() -> view.setImageBitmap(bitmap));
			} catch (Exception e) {
				android.util.Log.w("FinalBitmap", url + ": " + e);
			}
		}).start();
	}
}
