package app.download.media.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The process-wide list of detected videos, and the URLs already checked. The WebView's request
 * thread checks URLs while the UI thread lists videos, so every method is synchronized.
 */
public class UrlFilter {

    private static final UrlFilter instance = new UrlFilter();

    /**
     * Insertion order is kept, so getVideos lists videos in the order they were found.
     */
    private final Map<String, DetectedVideo> videos = new LinkedHashMap<String, DetectedVideo>();
    /**
     * Survives clearSession; only clearAll forgets checked URLs.
     */
    private final Set<String> checkedUrls = new HashSet<String>();

    public static UrlFilter getInstance() {
        return instance;
    }

    /**
     * Lists the video under key, or under its URL when key is null; false when that key is listed
     * already.
     */
    public synchronized boolean add(String key, DetectedVideo video) {
        String videoKey = key != null ? key : video.getUrl();
        // The first video under a key stays; a later one under the same key is dropped, not
        // swapped in.
        if (videos.containsKey(videoKey)) {
            return false;
        }
        videos.put(videoKey, video);
        return true;
    }

    public synchronized boolean remove(DetectedVideo video) {
        // Removes the first entry holding video, whatever its key; false when none does.
        return videos.values().remove(video);
    }

    public synchronized DetectedVideo getVideoById(String url) {
        // Looks up by the key given to add, which is the URL only when that key was null.
        return videos.get(url);
    }

    /**
     * A copy, which the caller may change.
     */
    public synchronized List<DetectedVideo> getVideos() {
        return new ArrayList<DetectedVideo>(videos.values());
    }

    public synchronized int size() {
        return videos.size();
    }

    /**
     * True for a URL already checked since the last clearAll; the URL is remembered either way.
     */
    public synchronized boolean isFiltered(String url) {
        return !checkedUrls.add(url);
    }

    public synchronized void clearSession() {
        videos.clear();
    }

    public synchronized void clearAll() {
        videos.clear();
        checkedUrls.clear();
    }
}
