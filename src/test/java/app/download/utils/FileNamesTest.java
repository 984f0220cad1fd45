/*
 * Tests FileNames.parseVideoLinks with JSON built by qualities, whose key names are read from
 * FileNames' own static fields so the test follows whatever keys the parser uses.
 */
package app.download.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.download.media.model.DetectedVideo;

@RunWith(RobolectricTestRunner.class)
public class FileNamesTest {

	/** A response of qualities in the form parseVideoLinks reads, under the keys it reads. */
	public static String qualities(String... entries) {
		// Entries come in threes, label, type and URL; e.g. 240, video/mp4, u adds
		// "240":[{T:"video/mp4",U:"u"}] inside the container object, T and U being the names key
		// returns.
		StringBuilder json = new StringBuilder("{\"" + key("containerKey") + "\":{");
		for (int i = 0; i < entries.length; i += 3) {
			json.append(i > 0 ? "," : "").append('"').append(entries[i]).append("\":[{\"")
					.append(key("typeKey")).append("\":\"").append(entries[i + 1]).append("\",\"")
					.append(key("urlKey")).append("\":\"").append(entries[i + 2]).append("\"}]");
		}
		return json.append("}}").toString();
	}

	private static String key(String field) {
		// Reads the static field by reflection, so the key strings are never copied into the test.
		return ReflectionHelpers.getStaticField(FileNames.class, field);
	}

	@Test
	public void videoLinksAreTheMp4OnesSortedByFileName() {
		// Input lists 380 before 240, and the m3u8 quality is left out once mp4 ones exist; the
		// result is ordered a240 then b380 by file name.
		List<DetectedVideo> videos = FileNames.parseVideoLinks(qualities(
				"380", "video/mp4", "http://127.0.0.1:9/b380.mp4",
				"240", "video/mp4", "http://127.0.0.1:9/a240.mp4",
				"720", "application/x-mpegURL", "http://127.0.0.1:9/c720.m3u8"));
		assertEquals(2, videos.size());
		assertEquals("a240.mp4", videos.get(0).getFileName());
		assertEquals(240, videos.get(0).getQuality());
		assertEquals("http://127.0.0.1:9/a240.mp4", videos.get(0).getPageUrl());
		assertEquals("b380.mp4", videos.get(1).getFileName());
	}

	@Test
	public void aBadResponseGivesAnEmptyListAndNoMp4GivesTheStreamingLinks() {
		assertTrue(FileNames.parseVideoLinks(null).isEmpty());
		assertTrue(FileNames.parseVideoLinks("{\"error\":1}").isEmpty());
		// A quality label that is not a number, hd here, yields no video at all.
		assertTrue(FileNames.parseVideoLinks(qualities("hd", "video/mp4", "http://127.0.0.1:9/a.mp4")).isEmpty());
		// With no mp4 entry, the m3u8 URL comes back as the video's direct URL.
		List<DetectedVideo> streams = FileNames.parseVideoLinks(qualities("720", "application/x-mpegURL", "http://127.0.0.1:9/a.m3u8"));
		assertEquals("http://127.0.0.1:9/a.m3u8", streams.get(0).getDirectUrl());
	}
}
