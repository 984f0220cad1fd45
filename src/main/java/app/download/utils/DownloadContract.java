package app.download.utils;

import android.net.Uri;

/**
 * The system download provider's URIs.
 */
public final class DownloadContract {

    /** The calling app's own downloads, where a new download is inserted. */
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    /**
     * Its CONTENT_URI hides the outer one inside this class, so name either one in full.
     */
    public static final class Requests {
        /** Every download in the provider. */
        public static final Uri CONTENT_URI = Uri.parse("content://downloads/all_downloads");
    }
}
