/*
 * Boots the app under Robolectric with native graphics, starting whichever activity the manifest's
 * launcher intent names, and passes the url system property as shared text when it is set. It then
 * walks the decor view tree and prints one line for each visible view. Finally it renders the same
 * decor view into a bitmap and saves it as a PNG file.
 */
package c.t.t;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens the activity that the manifest's launcher intent names, as the launcher would
 * (with -Durl=... as the shared text), prints what its screen holds and writes
 * target/screenshot.png. Robolectric is the host; this is no test and stays out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// This is the same intent a home screen would fire, and the component it names decides
		// which activity class is built below.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (System.getProperty("url") != null) {
			intent.putExtra(Intent.EXTRA_TEXT, System.getProperty("url"));
		}
		// setup() runs the activity through create, start and resume and makes its window visible,
		// so the decor view has a measured size before the bitmap is sized from it.
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		View screen = activity.getWindow().getDecorView();
		print(screen, "");
		// ARGB_8888 keeps the alpha channel; a zero width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			// The quality argument has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screenshot.png");
	}

	/**
	 * Walks the tree depth-first and pre-order, printing each child two spaces deeper than its
	 * parent. An invisible or gone view is skipped together with its whole subtree.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Ids at or below zero (View.NO_ID is -1) have no resource entry to look up, so those
		// views print without a #name.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
				: view instanceof WebView ? " url=" + ((WebView) view).getUrl() : "";
		System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
