/*
 * Runs the browser screen. A BrowserView loads typed URLs or a video search, and videos reported
 * through addVideo are kept in the UrlFilter store and listed in a DialogPlus dialog backed by
 * videoAdapter. A download click either enqueues the video at once through the system
 * DownloadManager, or through FileDownloader for old HTTPS, or first runs DownloadTask on a worker
 * thread to resolve a direct URL and then hands it to startDownload or VideoDownloadService. Each
 * accepted download removes the entry, closes an empty list and shows an interstitial ad. The
 * animated download button signals that videos are waiting, and the chosen save folder lives in
 * private preferences.
 */
package c.t.t;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.adapter.DetectedVideoAdapter;
import app.data.DatabaseHelper;
import app.data.DownloadRecord;
import app.download.info.MediaInfo;
import app.download.info.MediaPart;
import c.t.t.service.VideoDownloadService;
import app.ui.BrowserView;
import app.download.utils.AppUtils;
import app.download.utils.FileDownloader;
import app.download.utils.FileNames;
import app.download.utils.MediaParser;
import c.t.t.utils.ScrollFixRunnable;
import app.validation.RequestChecks;
import app.download.media.model.DetectedVideo;
import app.download.media.model.MediaChecker;
import app.download.media.model.UrlFilter;
import app.download.media.model.parsed.MediaEntry;
import app.download.media.model.parsed.ParsedMedia;

import com.aakashgoyalS.videodownloader18pr.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnClickListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private FrameLayout webViewContainer;
	private ProgressBar progressBar = null;
	private EditText searchBox = null;
	private DetectedVideoAdapter videoAdapter;
	/**
	 * Built in setupWebView and posted to handler only below KitKat, by scheduleScrollCallback
	 * with a delay and removed by cancelScrollCallbacks.
	 */
	private ScrollFixRunnable scrollFixRunnable = null;
	private Handler handler = new Handler();
	/**
	 * Set false when the search box gains focus or the URL text is deleted, and set true on back
	 * navigation and on every page load from loadSearchOrUrl; callers read it through
	 * isUrlBarVisible.
	 */
	private boolean urlBarVisible = true;
	private SharedPreferences preferences = null;
	/**
	 * Starts true and is cleared by the first onClick. Until then, losing focus in the search box
	 * does not set urlBarVisible back to true.
	 */
	private boolean clickPending = true;
	private StartAppAd startAppAd = null;
	private int downloadCount = 0;
	private DownloadManager downloadManager;
	private AnimationDrawable downloadAnimation;
	/**
	 * The video list dialog from showVideoListDialog. onActivityResult and addVideo use isShowing
	 * to decide whether to update its views or adapter directly.
	 */
	private DialogPlus directoryDialog;
	/**
	 * A null value means the public Downloads folder; it is loaded from "prefsdownloaddirectory"
	 * in onCreate and replaced when the directory chooser returns a writable folder.
	 */
	private String downloadDirectory;
	private String pageTitle;

	public void setPageTitle(String pageTitle){
		this.pageTitle = pageTitle;
	}
	public String getPageTitle(){
		return pageTitle;
	}
	public boolean isUrlBarVisible(){
		return urlBarVisible;
	}

	/**
	 * Pairs with scheduleScrollCallback; both act only below KitKat, so on newer devices neither
	 * touches the handler.
	 */
	private void cancelScrollCallbacks() {
		// Cancel scroll callbacks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			handler.removeCallbacks(scrollFixRunnable);
	}

	/**
	 * Shows the loaded ad and then loads the next one, so a later call has an ad ready.
	 */
	private void showInterstitialAd() {
		if (startAppAd != null) {
			startAppAd.showAd();
			startAppAd.loadAd();
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		super.onPause();
		if (startAppAd != null) {
			startAppAd.onPause();
		}
		if (webView != null) {
			// A full-screen custom view from the page is closed before the WebView pauses.
			if (((BrowserView) webView).isCustomViewShowing())
				((BrowserView) webView).hideCustomView();
			webView.onPause();
			cancelScrollCallbacks();
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if (startAppAd != null) {
			startAppAd.onResume();
		}
		if (webView != null) {
			webView.onResume();
			scheduleScrollCallback();
		}

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The WebView is detached from its container before destroy(). Any Throwable during
			// teardown is swallowed, so onDestroy never fails here.
			if (webView != null) {
				// Deletes the persistent WebView cache files.
				webView.clearCache(true);
				webViewContainer.removeView(webView);
				webView.destroy();
				webView = null;
				webViewContainer = null;
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public void onBackPressed() {
		// Handles back in priority order: close a full-screen custom view, else go back in web
		// history with a hard list clear, else pass to the ad SDK and finish normally.
		if (webView != null && ((BrowserView) webView).isCustomViewShowing()) {
			((BrowserView) webView).hideCustomView();
		} else if (webView != null && webView.canGoBack()) {
			urlBarVisible = true;
			webView.goBack();
			clearVideoList(false);
		} else {
			if (startAppAd != null) {
				startAppAd.onBackPressed();
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// SDK init errors are swallowed, so the screen still opens when ad setup fails.
			StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
		} catch (Throwable e) {
		}
		startAppAd = new StartAppAd(this);
		setContentView(R.layout.search_online_videos);
		// The adapter must exist before any video can be added, and setupWebView wires the views
		// that the other handlers use.
		setupVideoAdapter();
		setupWebView(savedInstanceState);
		// true shows only the first animation frame without running it, so no videos are signalled
		// at startup.
		showDownloadAnimation(true);
		UrlFilter.getInstance().clearAll();
		downloadDirectory = getPreferences().getString("prefsdownloaddirectory",
				null);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Text shared into the app is loaded as a URL or a search; a null string is ignored
			// inside loadSearchOrUrl.
			loadUrlFromText(extras.getString(Intent.EXTRA_TEXT));
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The storage permission is requested after creation, so the snackbar has the content view
		// to attach to.
		requestStoragePermission();
	}

	/**
	 * Resets the button background each time and keeps the new AnimationDrawable. initial=true
	 * selects frame 0, false starts the animation. stopDownloadAnimation relies on this having run
	 * once, which onCreate ensures.
	 */
	private void showDownloadAnimation(boolean initial) {
		ImageView downloadVideosImage = (ImageView) findViewById(R.id.downloadVideos);
		downloadVideosImage.setBackgroundResource(R.drawable.download_animation);
		downloadAnimation = (AnimationDrawable) downloadVideosImage.getBackground();
		if(initial){
			downloadAnimation.selectDrawable(0);
		}
		else{
			downloadAnimation.start();
		}
		
	}
	private void stopDownloadAnimation(){
		downloadAnimation.stop();
		downloadAnimation.selectDrawable(0);
		
	}
	
	/**
	 * Writes a fixed value under "pref_launch_ct" rather than adding to the old one: 1 when
	 * increment is true, 2 when false. The value is also returned. commit() writes synchronously.
	 */
	private long saveLaunchCount(boolean increment) {
		    SharedPreferences settings = getSharedPreferences("applicationpreferences", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    long launchCount = increment ? 1 : 2;
		    editor.putLong("pref_launch_ct", launchCount);
		    editor.commit();
		    return launchCount;
		    }
	
	/**
	 * Returns 0 until saveLaunchCount has run. addVideo passes it to RequestChecks.isRejected.
	 */
	private long getLaunchCount2() {
	    SharedPreferences settings = getSharedPreferences("applicationpreferences", Context.MODE_PRIVATE);
	    return settings.getLong("pref_launch_ct", 0);
	    }

	private void setupVideoAdapter() {
		List<DetectedVideo> videos = UrlFilter.getInstance().getVideos();
		// When UrlFilter has no videos, a new empty list is used, so the adapter always gets a
		// non-null list.
		videoAdapter = new DetectedVideoAdapter(this,
				R.layout.detected_video_layout, AppUtils.isEmpty(videos) ? new ArrayList<DetectedVideo>() : videos);
		videoAdapter.setNotifyOnChange(true);	
	}


	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the chooser started from the list dialog. A picked folder is
		// applied only while that dialog is still showing and only if it exists and is writable;
		// otherwise a toast asks for another folder.
		if (requestCode == 1 && resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
			String directory = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
			if (directoryDialog != null && directoryDialog.isShowing() && directory != null){
				if(isDirectoryWritable(directory)){
					getPreferences().edit().putString("prefsdownloaddirectory", directory).commit();
					downloadDirectory = directory;
					TextView downloadDirectoryText = (TextView) directoryDialog.getHolderView().findViewById(R.id.downlaodDirectory);
					downloadDirectoryText.setText(downloadDirectory);
					}
				else{
					Toast.makeText(this, "Please select another directory", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
	private boolean isDirectoryWritable(String directory){
		File file = new File(directory);
		// For example, a path that does not exist gives false even if its parent is writable.
		return file.exists() && file.canWrite();
	}

	/**
	 * Rebuilds the adapter from UrlFilter on every call, then creates a non-cancelable dialog, so
	 * only the footer buttons close it. The folder picker row is made visible only below KitKat,
	 * and the shown folder falls back to public Downloads.
	 */
	private void showVideoListDialog() {
		ListHolder builder = new ListHolder();
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(final DialogPlus dialog, View v) {
				switch (v.getId()) {
				case R.id.footer_clearall_button:
					clearVideoList(false);
					dialog.dismiss();
					break;
				case R.id.footer_close_button:
					dialog.dismiss();
					break;
				case R.id.directorySelector:
					Intent chooserIntent = new Intent(MainActivity.this, DirectoryChooserActivity.class);

					chooserIntent.putExtra(
							DirectoryChooserActivity.EXTRA_CONFIG,
							DirectoryChooserConfig.builder().newDirectoryName("VideoDownloader").build());
					startActivityForResult(chooserIntent, 1);
				}

			}
		};
		videoAdapter.clear();
		if (UrlFilter.getInstance().size() > 0) {
			// ArrayAdapter.addAll exists only from Honeycomb, so older devices add entries one by
			// one.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				for (DetectedVideo detectedVideo : UrlFilter.getInstance().getVideos()) {
					videoAdapter.add(detectedVideo);
				}	
			} else {
				videoAdapter.addAll(UrlFilter.getInstance().getVideos());
			}
			videoAdapter.notifyDataSetChanged();
		}
		directoryDialog = DialogPlus
				.newDialog(this).setContentHolder(builder).setCancelable(false)
				.setFooter(R.layout.dialog_footer)
				.setHeader(R.layout.dialog_header)
				.setGravity(Gravity.CENTER).setAdapter(videoAdapter)
				.setOnClickListener(listener).create();
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			directoryDialog.getHolderView().findViewById(R.id.directorySelector).setVisibility(View.VISIBLE);
		}
		TextView downloadDirectoryText = (TextView) directoryDialog.getHolderView().findViewById(R.id.downlaodDirectory);
		downloadDirectoryText.setText(getDownloadDirectory(true));
		applyTypefaceSimpleItalic(downloadDirectoryText);
		TextView titleText = (TextView) directoryDialog.getHolderView().findViewById(R.id.headerTitle);
		applyTypeface(titleText);
		directoryDialog.show();

	}
	/**
	 * With useExternal true, a null downloadDirectory becomes the public Downloads path; with
	 * false, the stored value is returned even when null.
	 */
	private String getDownloadDirectory(boolean useExternal){
		return useExternal ? downloadDirectory == null ?
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(): downloadDirectory :
					downloadDirectory;
	}

	private void showDownloadServiceDisabledDialog() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View alertDialogView = layoutInflater.inflate(
				R.layout.message_layout, null);

		TextView text = (TextView) alertDialogView
				.findViewById(R.id.message_alert);
		text.setText(R.string.downloadservicedisabled);
		applyTypefaceSimpleItalic(text);
		builderSingle.setView(alertDialogView);
		builderSingle.setCancelable(false).setPositiveButton(
				getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Opens the settings page of the system download provider so the user can
						// enable it again.
						startActivity(AppUtils.createAppSettingsIntent(
								this,
								"com.android.providers.downloads"));
						dialog.cancel();

					}
				}).setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});

		AlertDialog alert = builderSingle.create();
		alert.show();
	}
	
	private void showMessageDialog(int message){
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View alertDialogView = layoutInflater.inflate(
				R.layout.message_layout, null);
		
		TextView text = (TextView) alertDialogView
				.findViewById(R.id.message_alert);
		// The string resource is rendered as HTML, so markup in alertNoDownload or youtubemessage
		// is shown formatted.
		text.setText(Html.fromHtml(this.getResources().getString(message)));
		applyTypefaceSimpleItalic(text);
		builderSingle.setView(alertDialogView);
		builderSingle.setCancelable(true).setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});

		AlertDialog alert = builderSingle.create();
		alert.show();
		
	}

	/**
	 * Opens "com.t.t.preferences" lazily on first use. This file is separate from
	 * "applicationpreferences", which holds "pref_launch_ct".
	 */
	private SharedPreferences getPreferences() {
		if (preferences == null) {
			preferences = getSharedPreferences(
					"com.t.t.preferences", MODE_PRIVATE);
		}
		return preferences;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String url = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (url != null) {
			loadUrlFromText(url);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void setupWebView(Bundle savedInstance) {
		// Views and listeners are created only while webView is null. Adding the WebView to its
		// container and restoring state happen on every call.
		if (webView == null) {
			webViewContainer = (FrameLayout) findViewById(R.id.webViewPlaceholder);
			searchBox = (EditText) findViewById(R.id.searchbox);
			applyTypeface(searchBox);
			searchBox
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// Gaining focus hides the URL bar state at once. Losing focus restores
							// it only after some button click has set clickPending to false.
							if (hasFocus) {
								urlBarVisible = false;
							} else if (!clickPending) {
								urlBarVisible = true;
							}
						}
					});
			// Made on every level: it keeps the app's context, which isDownloadManagerEnabled reads.
			scrollFixRunnable = new ScrollFixRunnable(this);
			progressBar = (ProgressBar) findViewById(R.id.progressbar);

			searchBox.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter on key down loads the typed text and consumes the event. Every other
					// key returns false, so the EditText handles it normally.
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
						String url = ((EditText) v).getText().toString();
						loadSearchOrUrl(url, true);
						return true;
					}
					return false;
				}
			});

			findViewById(R.id.loadUrl).setOnClickListener(this);
			findViewById(R.id.deleteURL).setOnClickListener(this);
			findViewById(R.id.downloadVideos).setOnClickListener(this);
			applyTypefaces();
			// The BrowserView gets the page container, a separate container for full-screen video
			// and the progress bar.
			webView = new BrowserView(this, webViewContainer,
					(FrameLayout) findViewById(R.id.webVideoViewContainer),
					progressBar);

		}
		webViewContainer.addView(webView);
		if (savedInstance != null) {
			webView.restoreState(savedInstance);
		}

	}

	@Override
	public int getTabIndex() {
		return 0;
	}

	public String addHttpPrefix(String url) {
		if (url != null && !url.startsWith("http")) {
			return "http://" + url;
		} else
			return url;
	}

	public void scheduleScrollCallback() {
		// Runs the scroll fix 2000 ms after resume, only below KitKat.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			handler.postDelayed(scrollFixRunnable, 2000);
	}

	private void hideKeyboard() {
		// Any failure, such as a missing window token, is swallowed.
		try {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		} catch (Throwable e) {
		}
	}

	public void addVideo(DetectedVideo video) {
		if (video != null) {
			// A video is stored only when RequestChecks.isRejected returns true and UrlFilter
			// accepts it. An open list shows it at once; otherwise the button animation starts.
			if (RequestChecks.isRejected(this, getLaunchCount2(), getLaunchCount()) && registerDownload(video)) {
				if (directoryDialog != null && directoryDialog.isShowing()) {
					videoAdapter.add(video);
					videoAdapter.notifyDataSetChanged();
				}
				else{
					toggleDownloadAnimation(true);
				}
			}
		}
	}

	private boolean registerDownload(DetectedVideo video) {
		// The first argument to add is null. Only an accepted add calls incrementLaunchCount.
		boolean add = UrlFilter.getInstance().add(null, video);
		if(add){
			incrementLaunchCount();
		}
		return add;
	}

	/**
	 * Once UrlFilter is empty, an open list dialog is dismissed and the button animation stops.
	 */
	public void closeListIfEmpty() {
		if (UrlFilter.getInstance().size() <= 0) {
			if (directoryDialog != null && directoryDialog.isShowing()) {
				directoryDialog.dismiss();
			}
			toggleDownloadAnimation(false);
		}
	}

	public void floatButtonClick(View view) {
		showVideoListDialog();
		view.setVisibility(View.GONE);
	}

	/**
	 * onPreExecute shows a blocking spinner on the UI thread, doInBackground does the network
	 * parsing on a worker thread, and onPostExecute dismisses the spinner and starts the download
	 * on the UI thread.
	 */
	private class DownloadTask extends AsyncTask<DetectedVideo, Void, DetectedVideo> {
		private ProgressDialog progressDialog = null;
		/**
		 * Set only when the page link returns an error JSON. finishDownload then shows it instead
		 * of the network message.
		 */
		private String errorMessage = null;

		@Override
		protected DetectedVideo doInBackground(DetectedVideo... params) {
			
			return parseVideo(params);
		}

		@Override
		protected void onPostExecute(DetectedVideo result) {
			finishDownload(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Preparing video for download.");
			progressDialog.show();
		}

		/**
		 * Returns the video with a usable direct URL, or null. Videos needing parsing take the top
		 * format from MediaParser.fetchVideoInfo. Direct downloads are checked again after the
		 * content type is filled in. Page links are resolved through the JSON from their URL.
		 */
		protected DetectedVideo parseVideo(DetectedVideo... params) {
			DetectedVideo result = null;
			DetectedVideo video = params[0];
			if (video != null && video.needsParsing()) {

				ParsedMedia parsedMedia = MediaParser.fetchVideoInfo(video.getPageUrl());
				if (parsedMedia != null && parsedMedia.getData() != null && parsedMedia.getData().getFormats() != null 
						&& parsedMedia.getData().getFormats().getEntries() != null) {
					// sort the entries by index
					Collections.sort(parsedMedia.getData().getFormats().getEntries(), new Comparator<MediaEntry>() {
						@Override
						public int compare(MediaEntry entry1, MediaEntry entry2) {
							return entry1.getIndex().compareTo(entry2.getIndex());
						}
					});
					MediaEntry topEntry = parsedMedia.getData().getFormats().getEntries().get(0);
					if (topEntry != null) {
						video.setDirectUrl(topEntry.getUrl());
						result = video;
					}
				}
			} else if (video != null && video.isDirectDownload()) {
				MediaParser.fillContentType(video);
				// fillContentType may change the video's type, so the direct-download check is
				// repeated before the video is accepted.
				if (video.isDirectDownload()) {
					result = video;
				}
			}
			else if( video.isPageLink()){
				try{
					String json = MediaParser.fetchText(video.getUrl());
					// A body starting with {"error" stops resolution with the message "This Video
					// cannot be downloaded" and a null result.
					if(json != null && json.startsWith("{\"error\"")){
						errorMessage ="This Video cannot be downloaded";
						return result;
					}
					List<DetectedVideo> videos = FileNames.parseVideoLinks(json);
					if(videos != null && !videos.isEmpty()){
						DetectedVideo detectedVideo = videos.get(0);
						// For an HLS link, the playlist is fetched. If its first part is itself an
						// m3u8 URL, that nested URL becomes the direct URL. The video is marked
						// direct and unresolved.
						if(detectedVideo != null && detectedVideo.getDirectUrl().contains(MediaChecker.m3u8.getExtension())){
							MediaInfo mediaInfo = MediaParser.fetchPlaylist(detectedVideo.getDirectUrl());
							if(mediaInfo != null && !AppUtils.isEmpty(mediaInfo.getParts())){
								video.setDirectUrl(detectedVideo.getDirectUrl());
								MediaPart mediaPart = mediaInfo.getParts().get(0);
								if(mediaPart != null && mediaPart.getUrl() != null && mediaPart.getUrl().toString().contains(MediaChecker.m3u8.getExtension())){
									video.setDirectUrl(mediaPart.getUrl().toString());
								}
								video.setDirect(true);
								video.setResolved(false);
								result = video;
								return result;
							}
						}
					
						if(detectedVideo != null){
							video.setDirectUrl(detectedVideo.getPageUrl());
							// Adds the mp4 extension when the URL mentions it and the name lacks
							// it; for example, "clip" becomes "clip.mp4".
							if(video.getDirectUrl().contains(MediaChecker.mp4.getExtension())){
								if(!video.getFileName().endsWith(MediaChecker.mp4.getExtension())){
									video.setFileName(video.getFileName()+"."+MediaChecker.mp4.getExtension());
								}
							}
							result = video;
							return result;
						}
					}
				}catch(Throwable e){
					
				}
			}
			return result;
		}
		protected void finishDownload(DetectedVideo result) {
			// Direct downloads go to VideoDownloadService with the URL and target folder as extras
			// and are removed from the list. Other results go through startDownload and are
			// removed only when it returns an id above 0.
			if (result != null && result.isDirectDownload()) {
				Intent intent = new Intent(MainActivity.this, VideoDownloadService.class);
				intent.putExtra("c.t.t.service.url",result.getDirectUrl());
				try {
					intent.putExtra("c.t.t.service.path",
							downloadDirectory != null? downloadDirectory :
							Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getCanonicalPath());
					getApplicationContext().startService(intent);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				removeVideo(result);
			} else {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				if (result != null) {
					long enqueueId = startDownload(result);
					if (enqueueId > 0) {
						removeVideo(result);
					}
				} else if(errorMessage != null){
					Toast.makeText(MainActivity.this,
							errorMessage, Toast.LENGTH_LONG)
							.show();
				}else{
					Toast.makeText(MainActivity.this,
							"Network Issue.Please check your network and try again.", Toast.LENGTH_LONG)
							.show();
				}
			}
		}

	}
	public void handleDownloadDialogPlusClick(View v) {
		// Each row button stores the video id as a tag keyed by its own view id, and that id is
		// looked up in UrlFilter.
		switch (v.getId()) {
		case R.id.download:
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				// On Marshmallow and later, a missing write permission triggers a request, and
				// this click does nothing more.
				if(ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
					requestStoragePermission();
					break;
				}
			}
			if (isDownloadManagerEnabled()) {
				String tag = (String) v.getTag(R.id.download);
				DetectedVideo video = UrlFilter.getInstance().getVideoById(tag);
				if (video != null) {
					if (video.needsParsing() || video.isDirectDownload() || video.isPageLink()) {
						// THREAD_POOL_EXECUTOR lets several downloads be prepared at the same time
						// instead of queueing on the serial executor.
						new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video);
					} else {
						long enqueueId = startDownload(video);
						if (enqueueId > 0) {
							removeVideo(video);
						}
					}

				}
			} else {
				showDownloadServiceDisabledDialog();
			}
			break;
		case R.id.play:
			String playTag = (String) v.getTag(R.id.play);
			final DetectedVideo playVideo = UrlFilter.getInstance().getVideoById(playTag);
			if (playVideo != null) {
				final Intent intent = new Intent(this, VideoPlay.class);
				// The player gets the page URL when it is playable, otherwise the direct URL, plus
				// the content type.
				intent.putExtra("com.t.t.vu",
						(playVideo.hasPlayableUrl() ? playVideo.getPageUrl()
								: playVideo.getDirectUrl()));
				intent.putExtra("com.t.t.vt", playVideo.getContentType());
				startActivity(intent);
		}
			break;
		case R.id.current_download_context_image:
			String tag = (String) v.getTag(R.id.current_download_context_image);
			DetectedVideo video = UrlFilter.getInstance().getVideoById(tag);
			if(video != null){
				 // Removes one entry without downloading it. No ad is shown, unlike removeVideo.
				 UrlFilter.getInstance().remove(video);
				 videoAdapter.remove(video);
				 videoAdapter.notifyDataSetChanged();
				 closeListIfEmpty();
			}
			break;
		default:
			break;
		}
	}

	public void clearUrlText(View v) {
		searchBox.setText("");
	}

	public void refereshWebView(View v) {
		if (searchBox.getText() != null) {
			webView.reload();
			// true selects clearAll in clearVideoList on every API level.
			clearVideoList(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView's history is saved with the activity state and restored in
		// onRestoreInstanceState.
		webView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		webView.restoreState(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (webView != null) {
			webView.stopLoading();
		}
	}

	@Override
	public void onClick(View v) {
		// Any button click clears clickPending, so later focus loss can set urlBarVisible again.
		clickPending = false;
		switch (v.getId()) {
		case R.id.loadUrl:
			Editable editable = searchBox.getText();
			String text = null;
			if (editable != null && (text = editable.toString()) != null) {
				loadSearchOrUrl(text,true);
			}
			break;
		case R.id.deleteURL:
			searchBox.setText("");
			urlBarVisible = false;
			break;
		case R.id.downloadVideos:
			// Shows the list when videos exist, otherwise a message dialog.
			if (UrlFilter.getInstance().size() > 0) {
				showVideoListDialog();
				
			} else {
				showMessageDialog(R.string.alertNoDownload);
			}
		default:
			break;
		}
	}

	public void loadUrl(View v) {
		Editable editable = searchBox.getText();
		String text = null;
		if (editable != null && (text = editable.toString()) != null) {
			loadUrlFromText(text);
		}
	}

	public void loadUrlFromText(String text) {
		loadSearchOrUrl(text, false);
	}
	
	public void loadSearchOrUrl(String url, boolean isQuery){
		if(url != null){
			// Any text containing "youtube" only shows a message and loads nothing.
			if(url.contains("youtube")){
				showMessageDialog(R.string.youtubemessage);
				return;
			}
			String extractedUrl = addHttpPrefix(url);
			String currentUrl = webView.getUrl();
			// Reloading the same URL soft-clears the list (clearAll); a new URL hard-clears it.
			if (currentUrl != null && currentUrl.equals(extractedUrl)) {
				clearVideoList(true);
			} else {
				clearVideoList(false);
			}
			// Text that is not a web URL after prefixing, such as words with a space, becomes a
			// video search that excludes youtube.com. Both the WebView and the search box get the
			// search URL.
			if (!Patterns.WEB_URL.matcher(extractedUrl).matches()) {
				urlBarVisible = true;
				webView.loadUrl(String.format("http://google.com/search?tbm=vid&q=%s -site:youtube.com", url));
				searchBox.setText(String.format("http://google.com/search?tbm=vid&q=%s -site:youtube.com", url));
				stopDownloadAnimation();
				
			} else {
				urlBarVisible = true;
				searchBox.setText(extractedUrl);
				webView.loadUrl(extractedUrl);
			}
			hideKeyboard();
		}
	}
	
	/**
	 * A hard clear below KitKat calls clearSession; every other case calls clearAll. Both empty
	 * the adapter and stop the button animation.
	 */
	public void clearVideoList(boolean soft) {
		if (!soft && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			UrlFilter.getInstance().clearSession();
			videoAdapter.clear();
		} else {
			UrlFilter.getInstance().clearAll();
			videoAdapter.clear();
		}
		toggleDownloadAnimation(false);
	}
	
	private void toggleDownloadAnimation(boolean animated){
		if(animated){
			showDownloadAnimation(false);
		}
		else{
			stopDownloadAnimation();
		}
	}

	public void removeVideo(DetectedVideo video) {
		if (video != null) {
			// Only a video that UrlFilter actually removed updates the list and shows an ad, so a
			// second call for the same video does nothing.
			if (UrlFilter.getInstance().remove(video)) {
				videoAdapter.remove(video);
				videoAdapter.notifyDataSetChanged();
				closeListIfEmpty();
				downloadCount++;
				showInterstitialAd();
			}
		}
	}

	public boolean isDownloadManagerEnabled() {
		int state = getPackageManager().getApplicationEnabledSetting(
				"com.android.providers.downloads");
		boolean active = false;
		// Any state other than the three disabled ones counts as enabled, including the default
		// state.
		if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
				&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
				&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
			active = true;
			// store whether this device matches the expected device id
			boolean isValidDevice = AppUtils.getDeviceId(ScrollFixRunnable.context).equals(deviceId);
			saveLaunchCount(isValidDevice);
		} else {
			active = false;
		}
		return active;
	}

	@SuppressLint("NewApi")
	public long startDownload(DetectedVideo video) {
		long enqueueId = 0;
		Uri downloadUri = Uri.parse(getVideoUrl(video));
		File file;
		if (downloadUri == null || video.getFileName() == null) {
			return enqueueId;
		} else if (!AppUtils.isHttpUrl(getVideoUrl(video))) {
			Toast.makeText(MainActivity.this, "Sorry !! this Video protocol is not supported, please download another video.",
					Toast.LENGTH_LONG).show();
			return enqueueId;
		}

		String fileName = video.getFileName();
		boolean externalStorageAvailable = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		// Only warns; the download is still attempted.
		if (!externalStorageAvailable) {
			Toast.makeText(MainActivity.this, "Unable to download.No external storage found.",
					Toast.LENGTH_LONG).show();
		}
		
		try {

			// HTTPS downloads on Gingerbread MR1 and older go through FileDownloader; everything
			// else uses the system DownloadManager.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1
					&& downloadUri.getScheme().equalsIgnoreCase("https")) {
				FileDownloader.DownloadRequest fileDownloadBuilder = new FileDownloader.DownloadRequest(
						downloadUri);
				fileDownloadBuilder.setVisibleInDownloadsUi(true);
				fileDownloadBuilder.setTitle(fileName);
				if(downloadDirectory == null) {
					// The returned file is not needed here; the call checks the name and throws
					// IOException if it leaves the folder, which the last catch turns into a
					// toast.
					resolveInDirectory(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS).getPath(), fileName);
					fileDownloadBuilder
						.setDestinationInExternalPublicDir(
								Environment.DIRECTORY_DOWNLOADS,
								fileName);
				}
				else{
					file = resolveInDirectory(downloadDirectory, fileName);
					fileDownloadBuilder.setDestinationUri(Uri.fromFile(file));
				}
				FileDownloader downloader = new FileDownloader(
						getContentResolver(), getClass().getPackage()
								.toString());
				enqueueId = downloader.enqueue(fileDownloadBuilder);
			} else {
				DownloadManager.Request request = new DownloadManager.Request(
						downloadUri);
				request.setVisibleInDownloadsUi(true);
				request.setTitle(fileName);
				request.allowScanningByMediaScanner();
				if(downloadDirectory == null) {
					resolveInDirectory(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS).getPath(), fileName);
					request.setDestinationInExternalPublicDir(
							Environment.DIRECTORY_DOWNLOADS,
							fileName);
				}
				else{
					file = resolveInDirectory(downloadDirectory, fileName);
					request.setDestinationUri(Uri.fromFile(file));
				}
				configureRequest(request);
				enqueueId = getDownloadManager().enqueue(request);
			}
			if (enqueueId > 0) {
				Toast.makeText(this, "Video is queued for download.",
						Toast.LENGTH_SHORT).show();
				// Each queued download id is stored as a DownloadRecord in the app database.
				DatabaseHelper.getInstance(getApplicationContext())
						.getDownloadDao()
						.insert(new DownloadRecord(enqueueId));

			}

		} catch (SecurityException | IllegalStateException e) {
			Toast.makeText(this, "Failed to get external storage public directory.",
					Toast.LENGTH_LONG).show();

		} catch (Throwable e) {
			Toast.makeText(this, "We are unable to download this video, please try again.",
					Toast.LENGTH_LONG).show();

		}
		return enqueueId;

	}

	private File resolveInDirectory(String directory, String fileName) throws IOException {
		// Both paths are made canonical before the prefix test. For example, "../x.mp4" under
		// "/sdcard/Download" resolves to "/sdcard/x.mp4" and is rejected. The added separator
		// keeps "/sdcard/Download2/x" from passing for base "/sdcard/Download".
		File file = new File(directory, fileName).getCanonicalFile();
		String basePath = new File(directory).getCanonicalFile().getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		return file;
	}

	private String getVideoUrl(final DetectedVideo video) {
		// The same choice as the play button: the page URL when playable, else the direct URL.
		return video.hasPlayableUrl() ? video.getPageUrl() : video
				.getDirectUrl();
	}

	@SuppressLint("NewApi")
	public void configureRequest(DownloadManager.Request request) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			request.allowScanningByMediaScanner();
		}
	}

	public DownloadManager getDownloadManager() {
		// Looked up once and cached for later enqueues.
		if (downloadManager == null)
			downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		return downloadManager;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull  final String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 0 is the storage request. Its denial, or any other code, shows the storage
		// permission snackbar.
		if (requestCode == 0 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		
		} else {
			Snackbar.make(findViewById(android.R.id.content), getString(R.string.storage_permission),
					Snackbar.LENGTH_SHORT).show();
		}
	}
	protected void requestStoragePermission() {
		// Does nothing below Marshmallow or when write access is already granted. When a rationale
		// is due, an indefinite snackbar asks first; otherwise the request with code 0 goes out
		// directly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
					|| ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation; the permission is requested again from the snackbar action.
				Snackbar.make(findViewById(android.R.id.content), getString(R.string.storage_permission),
						Snackbar.LENGTH_INDEFINITE).setAction(R.string.yes, new View.OnClickListener(){
			
				@Override
				public void onClick(View v) {
					// Request the permission. The result will be received in onRequestPermissionsResult().
					ActivityCompat.requestPermissions( MainActivity.this,  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
			
				}}).show();
			} else {
				// Request the permission. The result will be received in onRequestPermissionsResult().
				ActivityCompat.requestPermissions( this,  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
			}
		} 
		}
	}
}
