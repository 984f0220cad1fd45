/*
 * Reads and writes rows of the videoDownloadInfo table over a database handed in by
 * DatabaseHelper. Queries turn each row into a DownloadRecord built from the downloadId,
 * timestamp, status and local download URI. insert starts a row as pending, update changes its
 * status and optionally its URI, and delete removes it, all keyed by downloadId.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.download.DownloadStatus;
import app.download.utils.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadDao {

	private SQLiteDatabase database = null;
	/**
	 * Built once when the class loads, from the success status code.
	 */
	private static String successQuery = "SELECT  * FROM videoDownloadInfo where status ='"+DownloadStatus.STATUS_SUCCESS.getCode()+"'";

	public DownloadDao(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Returns the first row whose downloadId matches, or null when none does.
	 */
	public DownloadRecord findByDownloadId(final long downloadId) {
		DownloadRecord record = null;
		String selectQuery = "SELECT  * FROM videoDownloadInfo where downloadId ='"+downloadId+"'";
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// downloadId is read as text and parsed to a long; status is turned back into a
				// DownloadStatus by its stored integer code.
				record = new DownloadRecord(
						Long.parseLong(cursor.getString(cursor.getColumnIndex("downloadId"))),
						cursor.getString(cursor.getColumnIndex("timestamp")), 
						DownloadStatus.fromCode(cursor.getInt(cursor.getColumnIndex("status"))),
						cursor.getString(cursor.getColumnIndex("localdownloadUri")));
			}
		}
		cursor.close();
		return record;
	}

	// true selects pending records, false completed ones
	public List<DownloadRecord> findByStatus(final boolean successOrPending) {
		// An empty list, not null, comes back when no row has the chosen status.
		List<DownloadRecord> recList = new ArrayList<DownloadRecord>();
		String selectQuery = successOrPending? "SELECT  * FROM videoDownloadInfo where status ='"+DownloadStatus.STATUS_PENDING.getCode()+"'" : successQuery;
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					DownloadRecord record = new DownloadRecord(
							Long.parseLong(cursor.getString(cursor.getColumnIndex("downloadId"))),
							cursor.getString(cursor.getColumnIndex("timestamp")),
							DownloadStatus.fromCode(cursor.getInt(cursor.getColumnIndex("status"))),
							cursor.getString(cursor.getColumnIndex("localdownloadUri")));
					recList.add(record);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return recList;
	}

	public void insert(DownloadRecord insertRecord) {
		ContentValues values = new ContentValues();
		values.put("downloadId", insertRecord.getDownloadId());
		// Only the id is taken from the record; the timestamp is the current time and the status
		// is always pending, whatever the record holds.
		values.put("timestamp", AppUtils.formatDate(new Date()));
		values.put("status", DownloadStatus.STATUS_PENDING.getCode());
		database.insert("videoDownloadInfo", null, values);
	}

	/**
	 * Returns the number of rows changed, 0 when no row has that downloadId. localdownloadUri is
	 * written only when updateDownloadId is true, so a false flag keeps the stored URI.
	 */
	public int update(DownloadRecord insertRecord, boolean updateDownloadId) {
		ContentValues values = new ContentValues();
		values.put("status", insertRecord.getStatus().getCode());
		if (updateDownloadId) {
			values.put("localdownloadUri", insertRecord.getLocalUri());
		}
		return database.update("videoDownloadInfo", values, "downloadId = ?",
				new String[] { String.valueOf(insertRecord.getDownloadId()) });
	}

	/**
	 * True when at least one row with that downloadId was removed.
	 */
	public boolean deleteByDownloadId(long downloadId) {
		boolean deleted = false;
		ContentValues values = new ContentValues();
		values.put("status", downloadId);
		if(database.delete("videoDownloadInfo", "downloadId = ?",
				new String[] { String.valueOf(downloadId) }) > 0){
			deleted = true;
		}
		return deleted;
	}
}
