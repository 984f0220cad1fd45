/*
 * Covers how MediaParser sorts and fetches URLs under Robolectric. It checks resolveMediaInfo
 * turning a request URL into a DetectedVideo or null, the fetch helpers returning null on an error
 * status, and getVideoId cutting ids from paths. Network cases use a LocalServer on the loopback
 * address, and MimeTypeMap is given an mp4 mapping before the server case.
 */
package app.download.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.webkit.MimeTypeMap;


import app.download.media.model.DetectedVideo;
import c.t.t.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MediaParserTest {

	@Test
	public void resolveMediaInfoRefusesWhatIsNoVideoRequest() {
		// Blank input, a non-HTTP scheme, the listed video sites' plain paths, a playlist on an
		// unlisted host and a path with no video extension all give null.
		assertNull(MediaParser.resolveMediaInfo(" "));
		assertNull(MediaParser.resolveMediaInfo("ftp://127.0.0.1/a.mp4"));
		assertNull(MediaParser.resolveMediaInfo("http://www.youtube.com/a.mp4"));
		assertNull(MediaParser.resolveMediaInfo("http://video.google.com/a.mp4"));
		assertNull(MediaParser.resolveMediaInfo("http://www.dailymotion.com/a.mp4"));
		assertNull(MediaParser.resolveMediaInfo("http://127.0.0.1:9/live/list.m3u8"));
		assertNull(MediaParser.resolveMediaInfo("http://127.0.0.1:9/page/index"));
	}

	@Test
	public void resolveMediaInfoMarksPageLinksAndVideosToParse() {
		// On this host an m3u8 becomes a page link named after the id cut from its path: video
		// plus x7abc plus .mp4.
		DetectedVideo stream = MediaParser.resolveMediaInfo("http://www.dailymotion.com/cdn/x7abc.m3u8");
		assertTrue(stream.isPageLink());
		assertEquals("videox7abc.mp4", stream.getFileName());
		assertTrue(stream.getUrl().contains("x7abc"));

		// A path containing AppUtils.videoUrlMarker takes its id from what follows the marker.
		DetectedVideo player = MediaParser.resolveMediaInfo("http://www.dailymotion.com/" + AppUtils.videoUrlMarker + "x9");
		assertTrue(player.isPageLink());
		assertEquals("videox9.mp4", player.getFileName());

		// A player config URL is kept as the page URL and marked for parsing, and named from its
		// numeric id.
		DetectedVideo vimeo = MediaParser.resolveMediaInfo("https://player.vimeo.com/video/123/config");
		assertTrue(vimeo.needsParsing());
		assertEquals("video_123.mp4", vimeo.getFileName());
		assertEquals("https://player.vimeo.com/video/123/config", vimeo.getPageUrl());
	}

	@Test
	public void resolveFileInfoNamesTheFileByTheUrlOrTheServersType() throws Exception {
		DetectedVideo byUrl = MediaParser.resolveMediaInfo("http://127.0.0.1:9/v/clip.mp4?token=1");
		assertEquals("clip.mp4", byUrl.getFileName());
		// A name found in the URL alone leaves the content type empty, and none of the three
		// routing flags is set.
		assertEquals("", byUrl.getContentType());
		assertFalse(byUrl.isPageLink() || byUrl.needsParsing() || byUrl.isDirectDownload());

		// When the path has no extension, one from the query goes onto the last path segment; with
		// an empty path the name falls back to video.
		DetectedVideo byQuery = MediaParser.resolveMediaInfo("http://127.0.0.1:9/get/clip?f=x.mp4");
		assertEquals("clip.mp4", byQuery.getFileName());
		assertEquals("video.mp4", MediaParser.resolveMediaInfo("http://127.0.0.1:9/?f=x.mp4").getFileName());

		// The server case names the file from its video/mp4 type, which needs this mapping in
		// MimeTypeMap.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
		try (LocalServer server = new LocalServer()) {
			// The path has no extension, so abc.mp4 comes from the served type, and getInfo
			// reports the ten-byte body length.
			String url = server.put("/keek/video/abc", "video/mp4", "0123456789");
			DetectedVideo byType = MediaParser.resolveMediaInfo(url);
			assertEquals("abc.mp4", byType.getFileName());
			assertEquals("video/mp4", byType.getContentType());
			assertEquals("10", byType.getInfo());
		}
	}

	@Test
	public void fetchesGiveNullOnAnErrorStatus() throws Exception {
		try (LocalServer server = new LocalServer()) {
			// An unregistered path gives an error status, and each fetch returns null rather than
			// throwing.
			assertNull(MediaParser.fetchPlaylist(server.url("/missing.m3u8")));
			assertNull(MediaParser.fetchVideoInfo(server.url("/missing.json")));
			assertNull(MediaParser.fetchText(server.url("/missing.json")));
			// fetchText joins lines without their line breaks, so a, b on two lines reads back as
			// ab.
			assertEquals("ab", MediaParser.fetchText(server.put("/t", "a\nb\n")));
		}
	}

	@Test
	public void getVideoIdCutsTheIdFromAVideoPath() {
		// The id is the segment after /video/, up to any underscore.
		assertEquals("x7abc", MediaParser.getVideoId("http://www.dailymotion.com/video/x7abc_some-title"));
		assertEquals("x7abc", MediaParser.getVideoId("http://www.dailymotion.com/video/x7abc"));
		assertNull(MediaParser.getVideoId("http://www.dailymotion.com/user/x7abc"));
		// A URL carrying AppUtils.exclusionKey gives no id.
		assertNull(MediaParser.getVideoId("http://www.dailymotion.com/video/x1?" + AppUtils.exclusionKey + "=1"));
	}
}
