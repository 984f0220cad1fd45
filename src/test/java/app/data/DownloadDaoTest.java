/*
 * Checks DownloadDao against the real helper database under Robolectric: inserting, looking up,
 * updating and deleting download records keyed by their DownloadManager id.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.download.DownloadStatus;

@RunWith(RobolectricTestRunner.class)
public class DownloadDaoTest {

	@Test
	public void newRowsArePendingAndAreFoundUpdatedAndDeletedByDownloadId() {
		DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		// The helper is a process-wide instance, so the table is emptied first to keep earlier
		// tests' rows out of the counts.
		helper.getWritableDatabase().delete("videoDownloadInfo", null, null);
		DownloadDao dao = helper.getDownloadDao();
		// This record is built as failed yet reads back as pending, so insert stores new rows as
		// pending whatever status is passed.
		dao.insert(new DownloadRecord(5, null, DownloadStatus.STATUS_FAILED));
		dao.insert(new DownloadRecord(6));
		assertEquals(DownloadStatus.STATUS_PENDING, dao.findByDownloadId(5).getStatus());
		assertNull(dao.findByDownloadId(7));
		assertEquals(2, dao.findByStatus(true).size());
		assertTrue(dao.findByStatus(false).isEmpty());

		// update returns the number of rows changed: 1 for the known id 6, and 0 for the unknown
		// id 7 below.
		assertEquals(1, dao.update(new DownloadRecord(6, null, DownloadStatus.STATUS_SUCCESS, "file:///v.mp4"), true));
		assertEquals(0, dao.update(new DownloadRecord(7, null, DownloadStatus.STATUS_SUCCESS), false));
		// Id 6 is now the only finished record and keeps its local URI, leaving id 5 as the one
		// pending.
		assertEquals("file:///v.mp4", dao.findByStatus(false).get(0).getLocalUri());
		assertEquals(1, dao.findByStatus(true).size());

		assertTrue(dao.deleteByDownloadId(5));
		// A second delete of the same id finds no row and returns false.
		assertFalse(dao.deleteByDownloadId(5));
		assertNull(dao.findByDownloadId(5));
	}
}
