/*
 * Makes text safe for file names and turns a JSON video metadata response into DetectedVideo
 * entries. buildVideoUrl puts an id between two fixed strings decoded from hex to form a request
 * URL, and parseVideoLinks reads such a response. It walks a container object whose keys are
 * numeric qualities, gives each entry a type code from its quality, and sorts the entries into a
 * direct-video group and a playlist group before returning one of them. The JSON key names are
 * decoded from hex when the class loads.
 */
package app.download.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download.media.model.DetectedVideo;
import app.download.media.model.MediaChecker;

public class FileNames {

    /**
     * Any quality key that contains this text is skipped.
     */
    private static final String excludedKey = AppUtils.hexDecode("6175746f");
    /**
     * Entry field holding type text; a type containing "video" puts the entry in the direct group.
     */
    private static final String typeKey = AppUtils.hexDecode("74797065");
    /**
     * Entry field holding the URL, which becomes the link's URL, page URL and file name source.
     */
    private static final String urlKey = AppUtils.hexDecode("75726c");
    /**
     * Name of the object holding the quality arrays; the response must contain this text before
     * any JSON parsing is tried.
     */
    private static final String containerKey = AppUtils.hexDecode("7175616c6974696573");

    /**
     * Replaces every character but letters, digits, '.', '_' and '-' with '_', so that the name
     * is safe in a file name.
     */
    public static String sanitize(final String name){
        // For example "my clip(1).mp4" becomes "my_clip_1_.mp4"; letters outside A-Z and a-z are
        // replaced as well.
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static String buildVideoUrl(final String id){
        // The id is put between the two fixed parts as given, with no URL encoding.
        return AppUtils.hexDecode("687474703a2f2f7777772e6461696c796d6f74696f6e2e636f6d2f706c617965722f6d657461646174612f766964656f2f")
                + id +
                AppUtils.hexDecode("3f656d6265646465723d687474702533412532462532467777772e6461696c796d6f74696f6e2e636f6d25324626696e746567726174696f6e3d696e6c696e65");
    }

    /**
     * An empty list comes back when the response is null, lacks the container key, or any parse
     * step throws. Otherwise the result is the sorted list of the entries whose type contains
     * "video", or, when there are none, the streaming-playlist entries.
     */
    public static List<DetectedVideo> parseVideoLinks(String response) {
        List<DetectedVideo> result = new ArrayList<DetectedVideo>(10);
        // One list per extension; only these two keys are ever looked up below.
        Map<String, List<DetectedVideo>> extensionKeyMap = new HashMap<>();
        try {
            if (response != null) {
                extensionKeyMap.put(MediaChecker.m3u8.getExtension(), new ArrayList<DetectedVideo>(10));
                extensionKeyMap.put(MediaChecker.mp4.getExtension(), new ArrayList<DetectedVideo>(10));

                // Only a substring test: if the text is present but the response is not a JSON
                // object holding that key, the parse below throws and the empty list is returned.
                if (response.contains(containerKey)) {
                    JSONObject jResponse = new JSONObject(response);
                    jResponse = jResponse.getJSONObject(containerKey);
                    Iterator<String> keysIt = jResponse.keys();
                    if (keysIt != null) {
                        while (keysIt.hasNext()) {
                            String key = keysIt.next();
                            if (!AppUtils.isBlank(key) && !key.contains(excludedKey)) {
                                // A key whose value is not an array throws here and the whole
                                // parse returns the empty initial list.
                                JSONArray videoList = jResponse.getJSONArray(key);
                                for (int i = 0; i < videoList.length(); i++) {
                                    JSONObject video = videoList.getJSONObject(i);
                                    DetectedVideo link = new DetectedVideo();
                                    String type = video.getString(typeKey);
                                    String src = video.getString(urlKey);
                                    link.setUrl(src);
                                    link.setPageUrl(src);
                                    link.setFileName(AppUtils.getFileName(src));

                                    // A non-numeric quality key makes Integer.valueOf throw, which
                                    // also aborts the whole parse with an empty result.
                                    link.setQuality(Integer.valueOf(key));
                                    // The hundreds digit picks the type code: 380 gives 3 and type
                                    // 2, 144 gives 1 and type 3, 240 gives type 1, and 720 falls
                                    // to the default 10.
                                    switch (link.getQuality() / 100) {
                                        case 3:
                                            link.setType(2);
                                            break;
                                        case 1:
                                            link.setType(3);
                                            break;
                                        case 2:
                                            link.setType(1);
                                            break;
                                        default:
                                            link.setType(10);
                                            break;
                                    }

                                    // Entries whose type is neither direct video nor a URL holding
                                    // the playlist extension are dropped.
                                    if (type != null && type.contains("video")) {
                                        extensionKeyMap.get(MediaChecker.mp4.getExtension()).add(link);
                                    } else if (src.contains(MediaChecker.m3u8.getExtension())) {
                                        extensionKeyMap.get(MediaChecker.m3u8.getExtension()).add(link);
                                    }
                                }
                            }
                        }


                        // Any direct-video entry wins over all playlist entries, which are then
                        // discarded unsorted.
                        if (!extensionKeyMap.get(MediaChecker.mp4.getExtension()).isEmpty()) {
                            result = extensionKeyMap.get(MediaChecker.mp4.getExtension());
                            try {
                                // Names are compared as text, so "10.mp4" sorts before "9.mp4"; a
                                // null file name throws inside compare and the catch returns the
                                // list in whatever order the sort had reached.
                                Collections.sort(result, new Comparator<DetectedVideo>() {
                                    @Override
                                    public int compare(DetectedVideo a, DetectedVideo b) {
                                        return a.getFileName().compareTo(b.getFileName());
                                    }
                                });
                            } catch (Throwable e) {
                            }
                            return result;
                        } else {
                            result = extensionKeyMap.get(MediaChecker.m3u8.getExtension());
                            return result;
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        // Reached with the empty list for a null response, a missing container key, or any
        // exception.
        return result;
    }
}
