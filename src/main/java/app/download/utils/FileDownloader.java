/*
 * Queues HTTP and HTTPS downloads by inserting rows into the download provider through a
 * ContentResolver. A caller builds a DownloadRequest, which checks its source URI when it is
 * constructed and takes optional settings from fluent setters, then passes it to enqueue. enqueue
 * turns the request into provider column values tagged with this app's package name and returns
 * the row id parsed from the URI that the insert returns. The destination is either a URI given
 * directly or a path under a public external storage directory.
 */
package app.download.utils;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileDownloader {

    private static final String[] queryColumns = { "_id", "mediaprovider_uri", "title", "description", "uri",
            "media_type", "total_size", "local_uri", "status", "reason",
            "bytes_so_far", "last_modified_timestamp" };

    private static final String[] insertColumns = { "_id", "mediaprovider_uri", "title", "description", "uri",
            "mimetype", "total_bytes", "status", "current_bytes",
            "lastmod", "destination", "hint", "_data" };

    private static final Set<String> progressColumns = new HashSet<String>(Arrays.asList("_id", "total_size",
            "status", "reason", "bytes_so_far", "last_modified_timestamp"));

    private Uri baseUri = DownloadContract.Requests.CONTENT_URI;

    private ContentResolver resolver;
    private String packageName;

    public FileDownloader(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.packageName = packageName;
    }

    public long enqueue(DownloadRequest request) {
        // packageName is stored as the request's "notificationpackage" value.
        ContentValues values = request.toContentValues(packageName);
        Uri downloadUri = resolver.insert(DownloadContract.CONTENT_URI, values);
        // The row id is the last segment of the returned URI; a null result from insert throws
        // NullPointerException, and a non-numeric segment throws NumberFormatException.
        return Long.parseLong(downloadUri.getLastPathSegment());
    }

    public static class DownloadRequest {
        private Uri uri;
        private Uri destination;
        private CharSequence title;
        private CharSequence description;
        private String mimeType;
        /**
         * Each pair is written by putHeaders as its own "http_header_N" column.
         */
        private List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
        private boolean visible = true;

        private boolean allowRoaming = true;
        /**
         * -1 has every bit set and is written to "allowed_network_types" unchanged.
         */
        private int allowedNetworkTypes = -1;
        private boolean visibleInDownloadsUi = true;

        public DownloadRequest(Uri uri) {
            if (uri == null) {
                throw new NullPointerException();
            }
            String scheme = uri.getScheme();
            // The scheme test is case sensitive, so a URI with the scheme "HTTP" is rejected here.
            if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
                throw new IllegalArgumentException("Can only download HTTP URIs: " + uri);
            }
            this.uri = uri;
        }

        /**
         * Set the local destination for the downloaded file.
         *
         * @return this object
         */
        public DownloadRequest setDestinationUri(Uri uri) {
            this.destination = uri;
            return this;
        }

        /**
         * Set the local destination for the downloaded file to a path within
         * the public external storage directory (as returned by
         * {@link Environment#getExternalStoragePublicDirectory(String)}.
         *
         * @param dirType the directory type to pass to
         *                {@link Environment#getExternalStoragePublicDirectory(String)}
         * @param subPath the path within the external directory, including the
         *                destination filename
         * @return this object
         */
        public DownloadRequest setDestinationInExternalPublicDir(String dirType, String subPath) {
            setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dirType), subPath);
            return this;
        }

        private void setDestinationFromBase(File base, String subPath) {
            if (subPath == null) {
                throw new NullPointerException("subPath cannot be null");
            }
            // withAppendedPath keeps any slashes in subPath as separators, so subPath "a/b.mp4"
            // ends up as two path segments under the base directory's file URI.
            destination = Uri.withAppendedPath(Uri.fromFile(base), subPath);
        }

        /**
         * Set the title of this download.
         *
         * @return this object
         */
        public DownloadRequest setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Specify whether this download should be displayed in the system's Downloads UI.
         * True by default.
         *
         * @param visibleInDownloadsUi whether to display this download in the Downloads UI
         * @return this object
         */
        public DownloadRequest setVisibleInDownloadsUi(boolean visibleInDownloadsUi) {
            this.visibleInDownloadsUi = visibleInDownloadsUi;
            return this;
        }

        ContentValues toContentValues(String packageName) {
            ContentValues values = new ContentValues();
            assert uri != null;
            values.put("uri", uri.toString());
            // Marks the inserted row as coming through the public API.
            values.put("is_public_api", true);
            values.put("notificationpackage", packageName);

            // A set destination is written as code 4 with its URI in "hint"; without one, code 2
            // is written and no hint.
            if (destination != null) {
                values.put("destination", 4);
                values.put("hint", destination.toString());
            } else {
                values.put("destination", 2);
            }

            // Header columns are written only when at least one header is present.
            if (!headers.isEmpty()) {
                putHeaders(values);
            }

            putIfNotNull(values, "title", title);
            putIfNotNull(values, "description", description);
            putIfNotNull(values, "mimetype", mimeType);

            // The boolean is turned into DownloadManager's visible or hidden notification
            // constant.
            values.put("visibility", visible ? DownloadManager.Request.VISIBILITY_VISIBLE : DownloadManager.Request.VISIBILITY_HIDDEN);
            values.put("allowed_network_types", allowedNetworkTypes);
            values.put("allow_roaming", allowRoaming);
            // Carries the value from setVisibleInDownloadsUi, true unless changed.
            values.put("is_visible_in_downloads_ui", visibleInDownloadsUi);
            return values;
        }

        private void putHeaders(ContentValues values) {
            int index = 0;
            for (Pair<String, String> header : headers) {
                // Headers are numbered from 0 in list order, each as "Name: value" text.
                String headerString = header.first + ": " + header.second;
                values.put("http_header_" + index, headerString);
                index++;
            }
        }

        private void putIfNotNull(ContentValues values, String key, Object value) {
            if (value != null) {
                // toString turns any CharSequence, styled or not, into plain text before it is
                // stored.
                values.put(key, value.toString());
            }
        }
    }
}
