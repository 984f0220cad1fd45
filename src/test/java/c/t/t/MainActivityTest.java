/*
 * Drives MainActivity through Robolectric as a user would: typing and sharing addresses, letting
 * the WebView client report media requests, opening the dialog that lists detected videos, and
 * tapping its play, download, remove and folder controls. setUp empties the download records
 * table, grants storage permission, queues one earlier download request and then builds the
 * activity from the launcher intent. Because of that earlier request, the first request a test
 * makes sits at index 1 with id 1. Assertions read the detected videos from
 * UrlFilter.getInstance(), and the detect and download helpers wait on background work through
 * Waits.
 */
package c.t.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aakashgoyalS.videodownloader18pr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.net.URL;

import app.data.DatabaseHelper;
import app.download.media.model.DetectedVideo;
import app.download.media.model.UrlFilter;
import app.download.utils.FileNames;
import app.download.utils.FileNamesTest;
import net.rdrei.android.dirchooser.DirectoryChooserActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * open() reassigns these three fields, so a test that reopens the activity keeps working on
	 * the new instance through them.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;

	@Before
	public void setUp() {
		// The helper lives for the whole process: no records left from an earlier test.
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("videoDownloadInfo", null, null);
		Context app = RuntimeEnvironment.getApplication();
		// What the device has: an ANDROID_ID and the downloads provider.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		// Installed as a package so that one test can later disable it through
		// setApplicationEnabledSetting.
		shadowOf(app.getPackageManager()).installPackage(downloads);
		// Granted by default; the permission test denies it again to reach the request dialog.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The device's download provider has had downloads before (Robolectric's ids start at 0).
		((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:9/earlier")));
		// Opened only after the device state above is in place, so the activity sees it from its
		// first lifecycle call.
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	private void open(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		// The WebView is taken as child 0 of the placeholder frame, so this cast depends on it
		// being that frame's first child.
		webView = (WebView) ((FrameLayout) activity.findViewById(R.id.webViewPlaceholder)).getChildAt(0);
	}

	private String loaded() {
		// The shadow records the last URL passed to the WebView; nothing is actually fetched.
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** A video request as the WebView's engine would report it; the client resolves it off the UI thread. */
	private DetectedVideo detect(final String url) throws Exception {
		// The size before the call is the baseline, and the wait is for it to grow rather than
		// reach a fixed count, so detect still works when videos are already listed. The lookup
		// afterwards uses the full URL, query included, as the id.
		final int before = UrlFilter.getInstance().size();
		shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url);
		Waits.until(() -> UrlFilter.getInstance().size() > before);
		return UrlFilter.getInstance().getVideoById(url);
	}

	private ListView openList() {
		// Idling the main looper runs whatever the click posted, before the list is looked up.
		activity.findViewById(R.id.downloadVideos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The list carries the dialog library's own resource id and is searched from the activity
		// window's decor view.
		return (ListView) activity.getWindow().getDecorView().findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
	}

	@Test
	public void startShowsSearchBarButtonsBottomBarAndWebView() {
		// Only visibility is checked; an id that resolved to no view would fail with an exception
		// instead.
		for (int id : new int[] { R.id.searchbox, R.id.loadUrl, R.id.deleteURL, R.id.browseButton,
				R.id.downloadButton, R.id.fileButton, R.id.settingsButtton }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		// This AnimationDrawable is the one the detection test later expects to be running.
		assertTrue(activity.findViewById(R.id.downloadVideos).getBackground() instanceof AnimationDrawable);
		assertTrue(webView instanceof app.ui.BrowserView);
	}

	@Test
	public void browseLoadsUrlsSearchesTextAndRefusesYoutube() {
		EditText searchBox = (EditText) activity.findViewById(R.id.searchbox);
		searchBox.setText("example.com/page");
		searchBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("http://example.com/page", loaded());

		searchBox.setText("funny cats");
		activity.findViewById(R.id.loadUrl).performClick();
		// Words that are not an address become a video search: "funny cats" goes raw into the q
		// parameter, with -site:youtube.com appended.
		assertEquals("http://google.com/search?tbm=vid&q=funny cats -site:youtube.com", loaded());

		searchBox.setText("https://www.youtube.com/watch?v=1");
		activity.findViewById(R.id.loadUrl).performClick();
		// A YouTube address is refused: the last loaded URL stays the earlier search, and an alert
		// is shown instead.
		assertEquals("http://google.com/search?tbm=vid&q=funny cats -site:youtube.com", loaded());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void sharedTextIsLoadedOnStartAndOnNewIntent() {
		// open() replaces the activity built in setUp, so the shared text is read while the new
		// activity is created.
		open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "example.com/shared"));
		assertEquals("http://example.com/shared", loaded());
		// This reaches the running activity through onNewIntent, without a MIME type; an address
		// that already has a scheme is loaded as given.
		controller.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "http://example.org/v"));
		assertEquals("http://example.org/v", loaded());
	}

	@Test
	public void detectedVideoIsListedOnceAndAnimates() throws Exception {
		// The file name is the last path segment with the query dropped: "/media/clip.mp4?x=1"
		// gives "clip.mp4".
		DetectedVideo video = detect("http://127.0.0.1:9/media/clip.mp4?x=1");
		assertEquals("clip.mp4", video.getFileName());
		// The same request again is filtered out.
		shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "http://127.0.0.1:9/media/clip.mp4?x=1");
		// No new entry appears to wait for, so a fixed pause gives the background check time to
		// finish before the count is read.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, UrlFilter.getInstance().size());
		assertTrue(((AnimationDrawable) activity.findViewById(R.id.downloadVideos).getBackground()).isRunning());

		// A download the page starts is offered when its MIME type is a video's.
		shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1:9/d/file.mp4", "", "", "video/mp4", 2048);
		shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1:9/d/file.pdf", "", "", "application/pdf", 10);
		assertEquals(2, UrlFilter.getInstance().size());
		DetectedVideo offered = UrlFilter.getInstance().getVideoById("http://127.0.0.1:9/d/file.mp4");
		assertEquals("2048", offered.getInfo());
		// A positive return is the download id; queuedUri then reads the last request in the
		// shadow's queue, which is this one.
		assertTrue(activity.startDownload(offered) > 0);
		assertEquals(Uri.parse("http://127.0.0.1:9/d/file.mp4"), queuedUri());

		// A video page that starts loading is offered for a direct download.
		String page = "http://www.dailymotion.com/video/x7abc_some-title";
		// The count falling from 2 to 1 shows that a page load drops the earlier entries and
		// offers only the page itself.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
		assertEquals(1, UrlFilter.getInstance().size());
		assertTrue(UrlFilter.getInstance().getVideoById(page).isDirectDownload());
		// The name is built from the id segment before the underscore: "x7abc_some-title" gives
		// "videox7abc.mp4".
		assertEquals("videox7abc.mp4", UrlFilter.getInstance().getVideoById(page).getFileName());
	}

	@Test
	public void requestChecksStayInForceOnAddVideo() {
		// With these values stored in the two preference files, addVideo lists nothing, even for a
		// plain mp4 address.
		activity.getSharedPreferences("applicationpreferences", Context.MODE_PRIVATE).edit()
				.putLong("pref_launch_ct", 2).commit();
		activity.getSharedPreferences("com.t.t.ttf", 0).edit().putInt("td", 3).commit();
		DetectedVideo video = new DetectedVideo(null, "http://127.0.0.1:9/a.mp4");
		activity.addVideo(video);
		assertEquals(0, UrlFilter.getInstance().size());
	}

	@Test
	public void listShowsNoDownloadMessageThenTheDialogWithRows() throws Exception {
		// With nothing detected, the button shows an alert carrying the no-download message
		// instead of the list.
		activity.findViewById(R.id.downloadVideos).performClick();
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_alert);
		assertEquals(activity.getString(R.string.alertNoDownload), message.getText().toString());

		detect("http://127.0.0.1:9/one.mp4");
		detect("http://127.0.0.1:9/two.mp4");
		ListView list = openList();
		// Header and footer rows count in the adapter, so they are subtracted to leave the two
		// video rows.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("Videos on this page", ((TextView) list.findViewById(R.id.headerTitle)).getText().toString());
		// The default folder shown in the header ends with Download.
		assertTrue(((TextView) list.findViewById(R.id.downlaodDirectory)).getText().toString().endsWith("Download"));
	}

	@Test
	public void downloadIconQueuesTheVideoRecordsItAndRemovesTheRow() throws Exception {
		detect("http://127.0.0.1:9/media/clip.mp4");
		ListView list = openList();
		// findViewById returns the first row's icon, which belongs to the only video here.
		list.findViewById(R.id.download).performClick();

		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadowDm = shadowOf(dm);
		// Two requests: index 0 is the one setUp queued and index 1 is this video. Its id, 1, is
		// also the key of the stored record.
		assertEquals(2, shadowDm.getRequestCount());
		DownloadManager.Request request = shadowDm.getRequest(1);
		assertEquals(Uri.parse("http://127.0.0.1:9/media/clip.mp4"), shadowOf(request).getUri());
		assertEquals("clip.mp4", shadowOf(request).getTitle().toString());
		assertNotNull(DatabaseHelper.getInstance(activity).getDownloadDao().findByDownloadId(1));
		assertEquals("Video is queued for download.", ShadowToast.getTextOfLatestToast());
		// The row is removed once the video is queued, which leaves the list empty.
		assertEquals(0, UrlFilter.getInstance().size());
	}

	private Uri queuedUri() {
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// Returns the last queued request, whichever test queued it.
		return shadowOf(shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1)).getUri();
	}

	/** Lists the video and taps its download icon; DownloadTask resolves it off the UI thread. */
	private void download(DetectedVideo video) throws Exception {
		// Clearing earlier toasts lets the wait below tell this download's toast apart from older
		// ones.
		ShadowToast.reset();
		activity.addVideo(video);
		openList().findViewById(R.id.download).performClick();
		// Either outcome ends the wait: success removes the row, while a failure leaves it listed
		// and shows a toast.
		Waits.until(() -> UrlFilter.getInstance().size() == 0 || ShadowToast.shownToastCount() > 0);
	}

	@Test
	public void theSitesM3u8RequestPlaysItsPlaylistAndDownloadsTheMp4OfItsQualities() throws Exception {
		try (LocalServer server = new LocalServer()) {
			// The site's host is answered by the test's server.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(new URL(server.url("/")).getPort()));
			// The qualities are served at the path of the URL built from the id. The 380 entry is
			// listed first, but the 240 one is what gets queued below.
			server.put(new URL(FileNames.buildVideoUrl("x7abc")).getPath(), FileNamesTest.qualities(
					"380", "video/mp4", server.url("/v/b380.mp4"), "240", "video/mp4", server.url("/v/a240.mp4")));
			String m3u8 = "http://www.dailymotion.com/cdn/x7abc.m3u8";
			detect(m3u8);
			openList().findViewById(R.id.play).performClick();
			// Play hands the m3u8 address itself to the player, unresolved.
			assertEquals(m3u8, shadowOf(activity).getNextStartedActivity().getStringExtra("com.t.t.vu"));

			DetectedVideo video = UrlFilter.getInstance().getVideos().get(0);
			download(video);
			// The lower quality, 240, is downloaded rather than the first one listed.
			assertEquals(Uri.parse(server.url("/v/a240.mp4")), queuedUri());
			assertNotNull(DatabaseHelper.getInstance(activity).getDownloadDao().findByDownloadId(1));
			// The file name comes from the id in the m3u8 path.
			assertEquals("videox7abc.mp4", video.getFileName());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void streamsGoToTheServiceVideosToParseTakeTheirFirstFormatAndErrorsAreShown() throws Exception {
		try (LocalServer server = new LocalServer()) {
			// A master playlist that points at a media playlist; the service is expected to
			// receive the media playlist's address from inside it, not the master's own.
			String media = server.put("/live/media.m3u8", "#EXTM3U\n/live/seg0.ts\n");
			String master = server.put("/live/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\n" + media + "\n");
			// A resolved video whose URL serves a quality with an HLS MIME type goes to the
			// download service rather than the download manager.
			DetectedVideo stream = new DetectedVideo(null, server.put("/q2", FileNamesTest.qualities("720", "application/x-mpegURL", master)));
			stream.setPageUrl("http://127.0.0.1:9/embed/x2");
			stream.setFileName("videox2");
			stream.setResolved(true);
			download(stream);
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(media, service.getStringExtra("c.t.t.service.url"));
			// The save path is the default Download folder.
			assertTrue(service.getStringExtra("c.t.t.service.path").endsWith("Download"));

			DetectedVideo parsed = new DetectedVideo(null, "http://127.0.0.1:9/embed/x3");
			// For a streamed video the page URL serves a config of format entries; the entry with
			// index 1, lo.mp4, is queued even though the index 2 entry is listed first.
			parsed.setPageUrl(server.put("/config", "{\"data\":{\"formats\":{\"entries\":[{\"index\":2,\"url\":\""
					+ server.url("/hi.mp4") + "\"},{\"index\":1,\"url\":\"" + server.url("/lo.mp4") + "\"}]}}}"));
			parsed.setFileName("video_3.mp4");
			parsed.setStreamed(true);
			download(parsed);
			assertEquals(Uri.parse(server.url("/lo.mp4")), queuedUri());

			// An error object in place of qualities ends in the cannot-download toast, and the row
			// stays listed.
			DetectedVideo refused = new DetectedVideo(null, server.put("/q4", "{\"error\":{\"code\":403}}"));
			refused.setPageUrl("http://127.0.0.1:9/embed/x4");
			refused.setResolved(true);
			download(refused);
			assertEquals("This Video cannot be downloaded", ShadowToast.getTextOfLatestToast());
			assertEquals(1, UrlFilter.getInstance().size());
		}
	}

	@Test
	public void downloadWaitsForStoragePermissionAndAnEnabledDownloadManager() throws Exception {
		detect("http://127.0.0.1:9/media/clip.mp4");
		// With the permission denied, the click asks for it instead of queueing anything.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		openList().findViewById(R.id.download).performClick();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Disabling the downloads provider package makes the next click show the disabled-service
		// alert.
		activity.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
				android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
		openList().findViewById(R.id.download).performClick();
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_alert);
		assertEquals(activity.getString(R.string.downloadservicedisabled), message.getText().toString());
		// Still only setUp's one request, and the video stays listed: neither attempt queued
		// anything.
		assertEquals(1, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		assertEquals(1, UrlFilter.getInstance().size());
	}

	@Test
	public void startDownloadRefusesAFileNameThatLeavesTheFolder() {
		DetectedVideo video = new DetectedVideo(null, "http://127.0.0.1:9/x.mp4");
		video.setPageUrl("http://127.0.0.1:9/x.mp4");
		// A name with parent-directory segments is refused with 0, and the request count stays at
		// setUp's one.
		video.setFileName("../../x.mp4");
		assertEquals(0, activity.startDownload(video));
		assertEquals(1, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void playIconOpensThePlayerWithTheVideoUrl() throws Exception {
		detect("http://127.0.0.1:9/media/clip.mp4");
		openList().findViewById(R.id.play).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlay.class.getName(), play.getComponent().getClassName());
		assertEquals("http://127.0.0.1:9/media/clip.mp4", play.getStringExtra("com.t.t.vu"));

		// The started intent is fed into a real VideoPlay build to check that the address reaches
		// its VideoView.
		ActivityController<VideoPlay> player = Robolectric.buildActivity(VideoPlay.class, play).setup();
		android.widget.VideoView videoView = (android.widget.VideoView) player.get().findViewById(R.id.fullscreen_videoview);
		assertEquals("http://127.0.0.1:9/media/clip.mp4", shadowOf(videoView).getVideoURIString());

		// A pause keeps the player, which nothing would reopen while the surface stays, and its position.
		videoView.seekTo(5000);
		player.pause();
		// The shadow reports PAUSE here; after resume the 5000 ms position set before the pause is
		// still there.
		assertEquals(ShadowVideoView.PAUSE, shadowOf(videoView).getCurrentVideoState());
		player.resume();
		assertTrue(videoView.isPlaying());
		assertEquals(5000, videoView.getCurrentPosition());
	}

	@Test
	public void removeIconClearAllAndClose() throws Exception {
		detect("http://127.0.0.1:9/one.mp4");
		detect("http://127.0.0.1:9/two.mp4");
		ListView list = openList();
		// The context icon removes only its own row, so 2 becomes 1.
		list.findViewById(R.id.current_download_context_image).performClick();
		assertEquals(1, UrlFilter.getInstance().size());

		// Closing the dialog leaves the list untouched.
		list.findViewById(R.id.footer_close_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, UrlFilter.getInstance().size());

		// Clear all, tapped on a reopened dialog, empties the list.
		openList().findViewById(R.id.footer_clearall_button).performClick();
		assertEquals(0, UrlFilter.getInstance().size());
	}

	@Test
	public void chosenFolderIsKeptWhenWritableAndRefusedOtherwise() throws Exception {
		detect("http://127.0.0.1:9/one.mp4");
		ListView list = openList();
		list.findViewById(R.id.directorySelector).performClick();
		// Folder picking goes through startActivityForResult, so the request is read from the
		// started-for-result record.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DirectoryChooserActivity.class.getName(), chooser.getComponent().getClassName());
		// The served chooser starts with the config it is given.
		Robolectric.buildActivity(DirectoryChooserActivity.class, chooser).setup();

		File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		// The chosen path comes back in the selected_dir extra. The app's external files folder is
		// writable, so it is saved to preferences and shown in the list header.
		shadowOf(activity).receiveResult(chooser, 1, new Intent().putExtra("selected_dir", folder.getPath()));
		assertEquals(folder.getPath(), activity.getSharedPreferences("com.t.t.preferences", 0)
				.getString("prefsdownloaddirectory", null));
		assertEquals(folder.getPath(), ((TextView) list.findViewById(R.id.downlaodDirectory)).getText().toString());

		// A path that does not exist is refused with a toast, and the previously saved folder is
		// kept.
		shadowOf(activity).receiveResult(chooser, 1, new Intent().putExtra("selected_dir", "/no/such/folder"));
		assertEquals("Please select another directory", ShadowToast.getTextOfLatestToast());
		assertEquals(folder.getPath(), activity.getSharedPreferences("com.t.t.preferences", 0)
				.getString("prefsdownloaddirectory", null));
	}

	@Test
	public void bottomBarOpensTabsAndTheStorePage() {
		activity.findViewById(R.id.downloadButton).performClick();
		assertEquals(Download.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.fileButton).performClick();
		assertEquals(History.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.settingsButtton).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The settings button opens a store listing through ACTION_VIEW rather than a settings
		// screen.
		assertTrue(store.getDataString().contains("store/apps/details"));

		Download downloads = Robolectric.buildActivity(Download.class).setup().get();
		downloads.findViewById(R.id.browseButton).performClick();
		// Up goes to the parent the manifest names (the host's navigateUpTo is not observable here).
		assertEquals(MainActivity.class.getName(),
				NavUtils.getParentActivityIntent(downloads).getComponent().getClassName());
	}

	@Test
	public void backClosesTheFullScreenVideoThenGoesBackInTheWebViewThenLeaves() {
		View video = new View(activity);
		// The chrome client is asked to show a full-screen custom view; the hide callback does
		// nothing.
		shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> { });
		FrameLayout fullScreen = (FrameLayout) activity.findViewById(R.id.webVideoViewContainer);
		assertEquals(View.VISIBLE, fullScreen.getVisibility());
		shadowOf(webView).setCanGoBack(true);
		// Back first closes the full-screen view without touching the history.
		activity.onBackPressed();
		assertEquals(View.GONE, fullScreen.getVisibility());
		assertEquals(0, shadowOf(webView).getGoBackInvocations());

		activity.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		shadowOf(webView).setCanGoBack(false);
		// With no history left, back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
