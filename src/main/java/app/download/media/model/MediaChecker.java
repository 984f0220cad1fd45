package app.download.media.model;

import android.net.Uri;

/**
 * The video types the app knows, each with its file extension and MIME type.
 */
public enum MediaChecker {
    mp4("mp4", "video/mp4"),
    m3u8("m3u8", "application/x-mpegURL");

    private final String extension;
    private final String mimeType;

    MediaChecker(String extension, String mimeType) {
        this.extension = extension;
        this.mimeType = mimeType;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * The type that s names by its MIME type or by a ".extension" in it (a name or a URL), else
     * null.
     */
    public static MediaChecker fromString(String s) {
        if (s != null) {
            String lower = s.toLowerCase();
            for (MediaChecker type : values()) {
                // This matches anywhere in s, not only at the end, so "clip.mp4?x=1" is mp4. Types
                // are tried in declaration order, so a string naming both mp4 and m3u8 gives mp4.
                if (lower.contains(type.mimeType.toLowerCase()) || lower.contains("." + type.extension)) {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * The type of a MIME type, else null.
     */
    public static MediaChecker getMediaType(String mime) {
        for (MediaChecker type : values()) {
            // A null mime matches nothing, so it gives null.
            if (type.mimeType.equalsIgnoreCase(mime)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Whether the URL's path ends in a known extension.
     */
    public static boolean isVideoUrl(String url) {
        // Only the path counts, not the query: "/v/a.mp4?t=1" is a video, but "/get?f=x.mp4" is
        // not.
        String path = Uri.parse(url).getPath();
        if (path != null) {
            for (MediaChecker type : values()) {
                if (path.toLowerCase().endsWith("." + type.extension)) {
                    return true;
                }
            }
        }
        return false;
    }
}
