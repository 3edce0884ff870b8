/*
 * Holds the test helpers every Robolectric test here shares. prepare installs a process-wide
 * content handler once. runUntil and runFor advance the paused main looper in 20 ms steps while
 * sleeping the same time, so worker threads make progress and their posts run.
 */
package mycity.zy.china;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the device does for the app under Robolectric, shared by the launcher and the tests. */
public final class Device {
	/**
	 * setContentHandlerFactory throws if called a second time in one JVM, so this flag keeps later
	 * prepare calls from reaching it.
	 */
	private static boolean prepared;

	/** Android's URLConnection.getContent() hands back the body stream whatever its type, as ImageLoad expects. */
	public static synchronized void prepare() {
		if (!prepared) {
			URLConnection.setContentHandlerFactory(mimetype -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
			prepared = true;
		}
	}

	/** Runs the main looper in real time until the condition holds, for at most the given milliseconds. */
	public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		// The condition is checked before each step, so one that already holds returns at once; a
		// 5000 ms wait is at most 250 steps.
		for (long waited = 0; waited < millis; waited += 20) {
			if (condition.getAsBoolean()) {
				return true;
			}
			runFor(20);
		}
		return false;
	}

	/** Runs the main looper in real time for the given milliseconds. */
	public static void runFor(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
