package app.download.info;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * An m3u8 playlist: lines starting with # are tags, every other non-blank line is a part's URI,
 * kept as written (relative ones are made absolute by the caller).
 */
public class MediaInfo {

    /**
     * Order is the playlist's; tags never become parts.
     */
    private final List<MediaPart> parts = new ArrayList<MediaPart>();

    public static MediaInfo parse(InputStream in) throws IOException {
        MediaInfo info = new MediaInfo();
        // Decoded as UTF-8 whatever the platform default is. The stream is read to its end but not
        // closed here.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            // Trimming drops the '\r' of CRLF lines, so "seg0.ts\r\n" gives "seg0.ts".
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                info.parts.add(new MediaPart(line));
            }
        }
        return info;
    }

    public List<MediaPart> getParts() {
        return parts;
    }
}
