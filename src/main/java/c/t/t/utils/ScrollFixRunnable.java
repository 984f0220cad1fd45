package c.t.t.utils;

import android.content.Context;
import android.view.View;

import c.t.t.MainActivity;

import com.aakashgoyalS.videodownloader18pr.R;

/**
 * Pre-KitKat WebViews may stop scrolling after a resume until they are laid out again; MainActivity
 * posts this two seconds after each resume there to lay the WebView's container out anew.
 */
public class ScrollFixRunnable implements Runnable {

	/** The app's context, kept from the last runnable made. */
	public static Context context;

	private final MainActivity activity;

	public ScrollFixRunnable(MainActivity activity) {
		this.activity = activity;
		// The application context, so the static field never keeps a finished activity alive.
		context = activity.getApplicationContext();
	}

	@Override
	public void run() {
		View container = activity.findViewById(R.id.webViewPlaceholder);
		// Null when the current layout has no container; nothing happens then.
		if (container != null) {
			container.requestLayout();
		}
	}
}
