package app.download.media.model;

/**
 * One video found on a page. Without a direct URL, the page URL is the one to download and play.
 */
public class DetectedVideo {

    /**
     * The key UrlFilter.add lists this video under when it is given no key.
     */
    private String url;
    private String pageUrl;
    private String directUrl;
    private String title;
    private String fileName;
    private String id;
    /**
     * Zero until set.
     */
    private int quality;
    private int type;
    private String contentLength;
    private String contentType;
    private boolean ipHost;
    private boolean headersFetched;
    /** Goes to VideoDownloadService (a stream or a playlist) instead of DownloadManager. */
    private boolean direct;
    /** Its page URL serves the JSON of formats that MediaParser.fetchVideoInfo reads. */
    private boolean streamed;
    /** Its URL serves the JSON of qualities that FileNames.parseVideoLinks reads. */
    private boolean resolved;

    public DetectedVideo() {
    }

    public DetectedVideo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /**
     * The URL itself while no direct URL was set.
     */
    public String getDirectUrl() {
        // Downloads and playback use this, so a direct URL always wins over url once it is set.
        return directUrl != null ? directUrl : url;
    }

    public void setDirectUrl(String directUrl) {
        this.directUrl = directUrl;
    }

    public boolean hasPlayableUrl() {
        // True only while no direct URL was set, that is while getDirectUrl still falls back to
        // url.
        return directUrl == null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The title, or the file name while there is none.
     */
    public String getName() {
        return title != null ? title : fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The file name without its extension, e.g. "clip" for "clip.mp4".
     */
    public String getBaseName() {
        // A name with no dot, or whose only dot is the first character such as ".mp4", comes back
        // whole. "a.b.mp4" gives "a.b": only the last extension is cut.
        if (fileName == null || fileName.lastIndexOf('.') <= 0) {
            return fileName;
        }
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The size in bytes as the server gave it, for the list row.
     */
    public String getInfo() {
        // Kept as the server's string, e.g. "10", and never parsed, so a missing header stays
        // null.
        return contentLength;
    }

    public void setContentLength(String contentLength) {
        this.contentLength = contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setIpHost(boolean ipHost) {
        this.ipHost = ipHost;
    }

    public boolean isHeadersFetched() {
        return headersFetched;
    }

    public void setHeadersFetched(boolean headersFetched) {
        this.headersFetched = headersFetched;
    }

    public boolean isDirectDownload() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public boolean needsParsing() {
        return streamed;
    }

    public void setStreamed(boolean streamed) {
        this.streamed = streamed;
    }

    public boolean isPageLink() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }
}
