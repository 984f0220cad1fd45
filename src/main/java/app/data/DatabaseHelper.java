/*
 * Keeps one process-wide SQLiteOpenHelper for the database "allvddb" at schema version 1, which
 * creates the videoDownloadInfo table from DatabaseSchema on first open. getInstance builds it and
 * opens a writable database right away. getDownloadDao then hands out one lazily made DownloadDao
 * over that database.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance = null;
	private DownloadDao dao = null;

	private SQLiteDatabase database = null;

	private DatabaseHelper(Context context) {
		super(context, "allvddb", null, 1);
	}

	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// The second null check inside the lock stops two threads that both saw null from each
			// building a helper.
			synchronized (DatabaseHelper.class) {
				if (instance == null) {
					instance = new DatabaseHelper(context);
					instance.database = instance.getWritableDatabase();
				}
			}
		}
		return instance;
	}

	public DownloadDao getDownloadDao() {
		if (dao == null) {
			dao = new DownloadDao(instance.getWritableDatabase());
		}
		return dao;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL(DatabaseSchema.createTableSql);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// TODO need to enhance and handle upgrades
		db.execSQL(DatabaseSchema.createTableSql);
	}

	@Override
	protected void finalize() throws Throwable {
		if (database != null) {
			database.close();
		}
		if (instance != null) {
			instance.close();
		}
		super.finalize();
	}
}
