/*
 * Wraps the system DownloadManager, fetched from the context on first use and reused after, so
 * callers can remove downloads by id; removeDownloads returns how many were removed.
 */
package app.data;

import android.app.DownloadManager;
import android.content.Context;

public class DownloadManagerHelper {

	private Context context = null;
	private DownloadManager downloadManager = null;

	public DownloadManagerHelper(Context context) {
		this.context = context;
	}

	private DownloadManager getDownloadManager() {
		if (downloadManager == null) {
			downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);

		}
		return downloadManager;
	}

	public int removeDownloads(long... ids) {
		return getDownloadManager().remove(ids);
	}
}
