package cn.miteren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server on a free port and points the app's http at it. */
public class StandIn {

	public static StandInServer start() throws Exception {
		StandInServer server = new StandInServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Runs the main looper, as the app's screen would, until done or 10 seconds pass. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
