/*
 * Tests the History activity's video grid against Videos, a ContentProvider registered under
 * MediaStore's authority that serves rows from a static list and deletes them by id. setUp seeds
 * two videos, grants storage permission and waits for the grid. The tests cover playing, deleting
 * a selection, the permission request and the reload after a DownloadManager completion broadcast.
 */
package c.t.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.widget.GridView;

import com.aakashgoyalS.videodownloader18pr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.data.DatabaseHelper;
import app.data.DownloadRecord;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/** The device's media provider, as far as the Files tab uses it: videos by id, title and path. */
	public static class Videos extends ContentProvider {
		/**
		 * Static so the tests can seed and inspect the rows that the registered provider instance
		 * serves; setUp clears it between tests.
		 */
		static final List<Object[]> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Returns every row whatever the selection or sort, so each row must follow the
			// projection's column order, which addVideo fills as id, date, title and path.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			long id = ContentUris.parseId(uri);
			// The id is the last segment of the item URI; removing a matching row gives a count of
			// 1.
			return rows.removeIf(row -> (Long) row[0] == id) ? 1 : 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private History history;
	private GridView grid;

	private static void addVideo(long id, String title) {
		// The date falls as the id rises, so insertion order matches the newest-first order the
		// loader requests, even though the provider ignores the sort.
		Videos.rows.add(new Object[] { id, 1700000000L - id, title, "/sdcard/Download/" + title + ".mp4" });
	}

	@Before
	public void setUp() throws Exception {
		// The helper lives for the whole process: no records left from an earlier test.
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("videoDownloadInfo", null, null);
		Videos.rows.clear();
		addVideo(1, "first");
		addVideo(2, "second");
		// Registering under MediaStore.AUTHORITY routes HistoryLoader's external video URI to
		// Videos.
		Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
		// The grid is filled only once the storage permission is held, as the permission test
		// below shows.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		history = Robolectric.buildActivity(History.class).setup().get();
		grid = (GridView) history.findViewById(R.id.gridview);
		Waits.until(() -> grid.getCount() == 2);
	}

	@Test
	public void gridPlaysAVideoAndDeletesTheSelectedOnes() throws Exception {
		// Position 1 is the second row, so the player gets its path and title in the com.t.t.vu
		// and com.t.t.vt extras.
		grid.performItemClick(null, 1, 2);
		Intent play = shadowOf(history).getNextStartedActivity();
		assertEquals("/sdcard/Download/second.mp4", play.getStringExtra("com.t.t.vu"));
		assertEquals("second", play.getStringExtra("com.t.t.vt"));

		// A long press on position 0 starts the action mode, read from the decor view's field to
		// run its delete item, and only the first video is removed.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 1);
		ActionMode mode = ReflectionHelpers.getField(history.getWindow().getDecorView(), "mPrimaryActionMode");
		mode.getMenu().performIdentifierAction(R.id.item_delete, 0);
		Waits.until(() -> grid.getCount() == 1);
		assertEquals(1, Videos.rows.size());
		assertEquals(2L, Videos.rows.get(0)[0]);
	}

	@Test
	public void storagePermissionIsAskedBeforeTheVideosAreListed() throws Exception {
		// Denying overrides the grant from setUp, so the new activity shows an empty grid and
		// requests the permission.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		History asking = Robolectric.buildActivity(History.class).setup().get();
		GridView empty = (GridView) asking.findViewById(R.id.gridview);
		assertEquals(0, empty.getCount());
		String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
		// Passing back a grant result makes the activity load both videos.
		asking.onRequestPermissionsResult(0, asked, new int[] { PackageManager.PERMISSION_GRANTED });
		Waits.until(() -> empty.getCount() == 2);
	}

	@Test
	public void aFinishedDownloadReloadsTheGrid() throws Exception {
		// The broadcast carries id 7, a download the app recorded, and the grid then reloads to
		// show the added third video.
		DatabaseHelper.getInstance(history).getDownloadDao().insert(new DownloadRecord(7));
		addVideo(3, "third");
		history.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
		Waits.until(() -> grid.getCount() == 3);
		// With videos listed, the no-video view is not shown.
		assertTrue(history.findViewById(R.id.no_selected_video).getVisibility() != android.view.View.VISIBLE);
	}
}
