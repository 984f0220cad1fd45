package c.t.t;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs the main looper until a condition holds, while background threads (AsyncTask, loaders,
 * the WebView's request thread) do their work.
 */
public final class Waits {

	/**
	 * Fails after 10 seconds; the main looper runs between checks, so results that background
	 * threads post back are delivered.
	 */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more run for anything that the last step posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
