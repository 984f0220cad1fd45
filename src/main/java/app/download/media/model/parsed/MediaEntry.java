package app.download.media.model.parsed;

/**
 * One format of a video: {"index": 0, "url": "..."}.
 */
public class MediaEntry {

    /**
     * An Integer, so a missing "index" reads as null rather than 0.
     */
    private Integer index;
    private String url;

    public Integer getIndex() {
        return index;
    }

    public String getUrl() {
        return url;
    }
}
