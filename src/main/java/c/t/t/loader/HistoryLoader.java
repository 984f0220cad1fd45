package c.t.t.loader;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * The device's videos, newest first. History and VideoHistoryAdapter read columns 0 (id), 2 (title)
 * and 3 (file path) by index.
 */
public class HistoryLoader extends CursorLoader {

	public HistoryLoader(Context context) {
		// Keep this order: readers use indexes 0, 2 and 3 by number, and DATE_ADDED sits at 1 only
		// to sort by.
		super(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_ADDED,
						MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA },
				null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
	}
}
