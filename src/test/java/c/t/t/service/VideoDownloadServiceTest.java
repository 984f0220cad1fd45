/*
 * Runs VideoDownloadService against playlists served by LocalServer and checks the file it writes
 * into a temporary folder. The helper builds the service with the url and path extras, delivers
 * one start command and polls until the service stops itself. Scanning may finish later than that,
 * so the first test waits for the scanner separately.
 */
package c.t.t.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;

import c.t.t.LocalServer;
import c.t.t.Waits;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Starts the download and waits until the service has stopped itself (it may still scan after). */
	private void download(String url, File saveDir) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDownloadService.class)
				.putExtra("c.t.t.service.url", url).putExtra("c.t.t.service.path", saveDir.getPath());
		VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class, intent).create()
				.startCommand(0, 1).get();
		Waits.until(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void streamPartsAreWrittenIntoOneFileAndScanned() throws Exception {
		try (LocalServer server = new LocalServer()) {
			// The segments are joined in playlist order. A relative name and an absolute URL both
			// resolve, and the output file is named after the first segment.
			server.put("/s/seg0.ts", "first-");
			server.put("/s/seg1.ts", "second");
			String playlist = server.put("/s/list.m3u8",
					"#EXTM3U\n#EXTINF:4.0,\nseg0.ts\n#EXTINF:4.0,\n" + server.url("/s/seg1.ts") + "\n#EXT-X-ENDLIST\n");
			File saveDir = folder.newFolder("videos");
			download(playlist, saveDir);

			File file = new File(saveDir, "seg0.ts");
			// Waiting for the scanned path shows the file was handed to the media scanner; its
			// content is the two bodies joined together.
			Waits.until(() -> ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
			assertEquals("first-second", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		}
	}

	@Test
	public void aPartNameThatLeavesTheFolderIsRefused() throws Exception {
		try (LocalServer server = new LocalServer()) {
			server.put("/s/seg0.ts", "escaped");
			String playlist = server.put("/s/list.m3u8", "#EXTM3U\n/s/seg0.ts\n");
			File saveDir = folder.newFolder("videos");
			// The part's name in the folder leads out of it.
			File outside = folder.newFile("outside.ts");
			// A symbolic link at the part's name in the save folder points outside it, so
			// following the link would write into outside.ts.
			Files.createSymbolicLink(new File(saveDir, "seg0.ts").toPath(), outside.toPath());
			download(playlist, saveDir);

			// The outside file stays empty, and nothing is scanned.
			assertEquals(0, outside.length());
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		}
	}
}
