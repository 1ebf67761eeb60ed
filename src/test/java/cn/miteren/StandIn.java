/*
 * JUnit rule that starts a new StandInServer on a free port before each test and stops it
 * afterwards. It routes the app's plain HTTP to that server through the http.proxyHost and
 * http.proxyPort system properties. await pumps Robolectric's main looper, so the messages
 * HttpRequestTask posts reach their handlers.
 */
package cn.miteren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/** Starts the stand-in server on a free port for each test and points the app's http at it. */
public class StandIn extends ExternalResource {
	public StandInServer server;

	@Override
	protected void before() throws Exception {
		// Port 0 lets the system pick a free port, which port() then reports.
		server = new StandInServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper, as the app's screen would, until done or 10 seconds pass. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
		// One last idle delivers anything posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
