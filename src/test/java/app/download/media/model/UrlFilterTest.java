/*
 * Exercises the shared UrlFilter singleton: videos are keyed by URL and listed once, getVideos
 * hands out a detached list, and checked URLs outlive clearSession but not clearAll.
 */
package app.download.media.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UrlFilterTest {

	@Test
	public void videosAreListedOnceAndTheTwoClearsForgetWhatTheySay() {
		UrlFilter filter = UrlFilter.getInstance();
		// The instance is shared by the whole process, so it is cleared before any assertion
		// relies on its state.
		filter.clearAll();
		DetectedVideo video = new DetectedVideo(null, "http://127.0.0.1:9/a.mp4");
		assertTrue(filter.add(null, video));
		assertFalse(filter.add(null, new DetectedVideo(null, "http://127.0.0.1:9/a.mp4")));
		assertSame(video, filter.getVideoById("http://127.0.0.1:9/a.mp4"));
		filter.getVideos().clear();
		assertEquals(1, filter.size());

		assertFalse(filter.isFiltered("http://127.0.0.1:9/a.mp4"));
		assertTrue(filter.isFiltered("http://127.0.0.1:9/a.mp4"));
		filter.clearSession();
		assertEquals(0, filter.size());
		// clearSession dropped only the videos, so the URL checked above still counts as seen.
		assertTrue(filter.isFiltered("http://127.0.0.1:9/a.mp4"));
		filter.clearAll();
		assertFalse(filter.isFiltered("http://127.0.0.1:9/a.mp4"));

		assertTrue(filter.add(null, video));
		assertTrue(filter.remove(video));
		assertFalse(filter.remove(video));
	}
}
