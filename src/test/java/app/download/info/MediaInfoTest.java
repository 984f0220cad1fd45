/*
 * Feeds MediaInfo.parse a playlist with tags, a blank line and a CRLF ending, and checks that only
 * the three part lines come back, trimmed and in order, with relative and absolute URIs unchanged.
 */
package app.download.info;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class MediaInfoTest {

	@Test
	public void tagsAreSkippedAndPartsKeptAsWritten() throws Exception {
		MediaInfo info = MediaInfo.parse(new ByteArrayInputStream(
				"#EXTM3U\n#EXT-X-TARGETDURATION:4\n\n#EXTINF:4.0,\nseg0.ts\r\n#EXTINF:4.0,\n/live/seg1.ts\nhttp://127.0.0.1:9/seg2.ts\n#EXT-X-ENDLIST\n"
						.getBytes("UTF-8")));
		assertEquals(3, info.getParts().size());
		assertEquals("seg0.ts", info.getParts().get(0).getUrl());
		assertEquals("/live/seg1.ts", info.getParts().get(1).getUrl());
		assertEquals("http://127.0.0.1:9/seg2.ts", info.getParts().get(2).getUrl());
	}
}
