/*
 * Drives the Download activity under Robolectric. setUp queues four downloads through the shadowed
 * DownloadManager, records three of them in the app's database, and waits for the list to show
 * three rows. The test then checks each row's texts, that only a finished row starts the player,
 * and that the row icon removes a download.
 */
package c.t.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aakashgoyalS.videodownloader18pr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.data.DatabaseHelper;
import app.data.DownloadDao;
import app.data.DownloadRecord;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private DownloadManager downloadManager;
	private DownloadDao dao;
	private Download downloads;
	private ListView list;

	/** A download the app queued, as the system's DownloadManager reports it. */
	private long queue(String name, int status, long total, long soFar) {
		// The shadow keeps status and sizes on the request object, so they are set after enqueue
		// and the manager's query then reports them.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1:9/" + name))
				.setTitle(name).setDestinationUri(Uri.parse("file:///sdcard/Download/" + name));
		long id = downloadManager.enqueue(request);
		shadowOf(request).setStatus(status);
		shadowOf(request).setTotalSize(total);
		shadowOf(request).setBytesSoFar(soFar);
		// Recording the id is what makes DownloadLoader include this download in the list.
		dao.insert(new DownloadRecord(id));
		return id;
	}

	private View row(int position) {
		// ListView children cover only the visible rows, so the adapter position is shifted by the
		// first visible one.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	@Before
	public void setUp() throws Exception {
		// The helper lives for the whole process: no records left from an earlier test.
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("videoDownloadInfo", null, null);
		Context app = RuntimeEnvironment.getApplication();
		downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		dao = DatabaseHelper.getInstance(app).getDownloadDao();
		queue("earlier.mp4", DownloadManager.STATUS_SUCCESSFUL, 10, 10);
		// The first download gets id 0, and its record is dropped again, so three downloads are
		// listed while the manager still knows four.
		dao.deleteByDownloadId(0);
		// 3 MB total with 1.5 MB done, which the row shows as 1.50 MB/3.00 MB ( 50% ).
		queue("running.mp4", DownloadManager.STATUS_RUNNING, 3 * 1024 * 1024, 1536 * 1024);
		queue("done.mp4", DownloadManager.STATUS_SUCCESSFUL, 2048, 2048);
		queue("failed.mp4", DownloadManager.STATUS_FAILED, 2048, 0);
		downloads = Robolectric.buildActivity(Download.class).setup().get();
		list = (ListView) downloads.findViewById(R.id.listview1);
		// The loader runs in the background, so the wait covers both the adapter count and the
		// laid-out children.
		Waits.until(() -> list.getCount() == 3 && list.getChildCount() == 3);
	}

	@Test
	public void rowsShowProgressAndStatusAFinishedOnePlaysAndTheIconRemovesOne() throws Exception {
		assertEquals("running.mp4", text(0, R.id.download_name));
		assertEquals("1.50 MB/3.00 MB ( 50% )", text(0, R.id.download_percentage));
		assertEquals("Downloading", text(0, R.id.download_status_actual));
		// A finished row shows only its total, 2048 bytes as 2.00 KB, while a failed row hides the
		// size view.
		assertEquals("2.00 KB", text(1, R.id.download_percentage));
		assertEquals("Completed", text(1, R.id.download_status_actual));
		assertEquals(View.GONE, row(2).findViewById(R.id.download_percentage).getVisibility());
		assertEquals("Failed", text(2, R.id.download_status_actual));

		// Clicking the completed row starts the player with its local URI in the com.t.t.vu extra;
		// the running row starts nothing.
		list.performItemClick(row(1), 1, 2);
		Intent play = shadowOf(downloads).getNextStartedActivity();
		assertEquals("file:///sdcard/Download/done.mp4", play.getStringExtra("com.t.t.vu"));
		list.performItemClick(row(0), 0, 1);
		assertNull(shadowOf(downloads).getNextStartedActivity());

		// The icon removes the running download, id 1, from the database at once, but the list
		// reloads only after the main looper runs a second ahead, leaving done.mp4 first.
		row(0).findViewById(R.id.current_download_context_image).performClick();
		assertEquals(downloads.getString(R.string.remove_video), ShadowToast.getTextOfLatestToast());
		assertNull(dao.findByDownloadId(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Waits.until(() -> list.getCount() == 2);
		assertEquals("done.mp4", text(0, R.id.download_name));
	}
}
