/*
 * Runs off the main thread as a CursorLoader. The record ids from the app's own database choose
 * which DownloadManager rows are read, and only the six columns named in COLUMNS are kept, in that
 * order.
 */
package c.t.t.loader;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.content.CursorLoader;

import java.util.List;

import app.data.DatabaseHelper;
import app.data.DownloadRecord;

/**
 * Loads DownloadManager's rows for the app's own download records: the pending ones, or in
 * history mode the finished ones. The rows are copied into a cursor that moves to any row.
 */
public class DownloadLoader extends CursorLoader {

	/**
	 * Serves both as the projection of the returned cursor and as the names looked up in
	 * DownloadManager's cursor, so index 0 of each added row is the id and index 5 the local URI.
	 */
	private static final String[] COLUMNS = { DownloadManager.COLUMN_ID, DownloadManager.COLUMN_TITLE,
			DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
			DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_LOCAL_URI };

	private final boolean historyMode;

	public DownloadLoader(Context context, boolean historyMode) {
		super(context);
		this.historyMode = historyMode;
	}

	@Override
	public Cursor loadInBackground() {
		MatrixCursor rows = new MatrixCursor(COLUMNS);
		// findByStatus(true) returns the records still pending, so history mode passes false to
		// get the finished ones.
		List<DownloadRecord> records = DatabaseHelper.getInstance(getContext()).getDownloadDao()
				.findByStatus(!historyMode);
		// With no ids there is nothing to look up, so the empty cursor is returned without
		// querying DownloadManager.
		if (records.isEmpty()) {
			return rows;
		}
		long[] ids = new long[records.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = records.get(i).getDownloadId();
		}
		DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		// Rows come back only for ids DownloadManager still knows, so a record whose system
		// download is gone gets no row.
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(ids));
		try {
			while (cursor.moveToNext()) {
				rows.addRow(new Object[] { cursor.getLong(cursor.getColumnIndex(COLUMNS[0])),
						cursor.getString(cursor.getColumnIndex(COLUMNS[1])), cursor.getInt(cursor.getColumnIndex(COLUMNS[2])),
						cursor.getLong(cursor.getColumnIndex(COLUMNS[3])), cursor.getLong(cursor.getColumnIndex(COLUMNS[4])),
						cursor.getString(cursor.getColumnIndex(COLUMNS[5])) });
			}
		} finally {
			// Closed in finally so the system cursor is released even if reading a column throws;
			// the MatrixCursor keeps its own copies of the values.
			cursor.close();
		}
		return rows;
	}
}
