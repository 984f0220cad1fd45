package app.model.download;

import android.app.DownloadManager;

/**
 * A download's state, by DownloadManager's status codes, with the text the row and the
 * notification show.
 */
public enum DownloadStatus {
    /**
     * The codes are DownloadManager's own constants, so a status column value maps straight
     * through fromCode.
     */
    STATUS_PENDING(DownloadManager.STATUS_PENDING, "Pending"),
    STATUS_RUNNING(DownloadManager.STATUS_RUNNING, "Downloading"),
    STATUS_PAUSED(DownloadManager.STATUS_PAUSED, "Paused"),
    STATUS_SUCCESS(DownloadManager.STATUS_SUCCESSFUL, "Completed"),
    STATUS_FAILED(DownloadManager.STATUS_FAILED, "Failed");

    private final int code;
    private final String text;

    DownloadStatus(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    /**
     * Null for an unknown code.
     */
    public static DownloadStatus fromCode(int code) {
        // A code outside these five gives null, so callers must check before reading text or code.
        for (DownloadStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
