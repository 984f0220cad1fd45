package app.download.media.model.parsed;

import java.util.List;

/**
 * The JSON of a video's formats, read by Gson: {"data": {"formats": {"entries": [...]}}}.
 */
public class ParsedMedia {

    /**
     * Null when the JSON has no "data". Formats and entries below it may be null the same way, so
     * check each level.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Formats formats;

        public Formats getFormats() {
            return formats;
        }
    }

    public static class Formats {
        private List<MediaEntry> entries;

        public List<MediaEntry> getEntries() {
            return entries;
        }
    }
}
