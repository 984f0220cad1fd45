package app.download.info;

/**
 * One part of a playlist, by its URI as the playlist wrote it.
 */
public class MediaPart {

    /**
     * May be relative, e.g. "seg0.ts"; nothing resolves it here.
     */
    private final String url;

    public MediaPart(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
