/*
 * Runs an in-app browser on a WebView. It screens which URLs may load, serves the bundled yt.html
 * asset for pages on hosts containing "youtube", and hands the media it detects to the hosting
 * MainActivity through addVideo. The constructor applies settings and installs two clients:
 * BrowserClient handles page start, finish, navigation and request interception, and ChromeClient
 * handles progress, titles and full-screen views. Both clients drive the shared progress bar. The
 * custom view state that ChromeClient keeps is read through isCustomViewShowing and
 * hideCustomView, and media parsed on worker threads is posted back to the UI thread before
 * addVideo.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import c.t.t.MainActivity;
import app.download.media.model.DetectedVideo;
import app.download.media.model.MediaChecker;
import app.download.media.model.UrlFilter;
import app.download.utils.AppUtils;
import app.download.utils.FileNames;
import app.download.utils.MediaParser;

import com.aakashgoyalS.videodownloader18pr.R;

import java.io.IOException;

public class BrowserView extends WebView {

    private FrameLayout rootFrame;
    private FrameLayout customViewContainer;
    /**
     * Set when a page's full-screen view is attached and cleared when it is removed;
     * isCustomViewShowing tests it.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private ChromeClient chromeClient;
    /**
     * The clients cast this to both Activity and MainActivity, so it must be a MainActivity.
     */
    private Context context = null;
    private ProgressBar progressBar = null;

    public BrowserView(Context context, FrameLayout rootFrame, FrameLayout customViewContainer, ProgressBar progressBar) {
        super(context);
        this.context = context;
        this.rootFrame = rootFrame;
        this.customViewContainer = customViewContainer;
        this.progressBar = progressBar;
        setupSettings();
    }

    @Override
public boolean onKeyUp(int keyCode, KeyEvent event) {
	return super.onKeyUp(keyCode, event);
}

 /**
  * Every load through this view, including those BrowserClient makes, must pass isAllowedUrl; a
  * rejected URL is dropped with no callback or error.
  */
 @Override
 public void loadUrl( String url ) {

        Log.d( "onPageStarted", url );

        if (isAllowedUrl(url)) {
	    	super.loadUrl( url );
	    }
	}

	private boolean isAllowedUrl(String url) {
        if (url != null
                && ! "about:blank".equals(url)
                && ! "about:".equals(url)
                && ! url.contains("ads.mopub.com")
                && ! url.startsWith("market://")
                && ! url.startsWith("http://main.o.mia")
                && ! url.startsWith("https://main.o.mia")
                ) {
		    return true;
	    }
	    return false;
	}

	private void setupSettings() {
		WebSettings settings = getSettings();
		settings.setBuiltInZoomControls(true);
		setZoomControls(settings, false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setPluginState(WebSettings.PluginState.ON);		
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true); 
		
	    // Only API level 19 exactly gets the fixed user agent; other versions keep the WebView
	    // default.
	    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
	        String newUA= "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36";
	        settings.setUserAgentString(newUA);
	    }
       
		
		// A scale of 0 leaves the initial zoom to WebView, which with the overview settings above
		// fits content to the width.
		setInitialScale(0);
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		setScrollbarFadingEnabled(false);
		
		
		chromeClient = new ChromeClient();
		setWebChromeClient(chromeClient);
		setWebViewClient(new BrowserClient());
		settings.setDomStorageEnabled(true);
		
		// Nothing is fetched here: only downloads whose MIME type MediaChecker recognizes become
		// DetectedVideo entries, and the rest are ignored. The download URL serves as page URL and
		// title and is the source of the file name.
		setDownloadListener(new DownloadListener() {

			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				if (mimetype == null || MediaChecker.getMediaType(mimetype) == null) {
					return;
				}
				DetectedVideo dv = new DetectedVideo();
                dv.setUrl(url);
                dv.setPageUrl(url);
                dv.setFileName(AppUtils.getFileName(url));
                dv.setTitle(url);
                dv.setContentLength(String.valueOf(contentLength));
				((MainActivity) context).addVideo(dv);
			}
		});
   	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setMediaGestureRequired(WebSettings settings) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setZoomControls(WebSettings settings, boolean ifEnabled) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(ifEnabled);
        }
    }


	public boolean isCustomViewShowing() {
		return customView != null;
	}

	public void hideCustomView() {
		chromeClient.onHideCustomView();
	}

	/**
	 * firstLoad and redirectPending tell a finished page apart from one cut short by a further
	 * navigation, so the progress bar is hidden only when the last load in a chain ends.
	 */
	private class BrowserClient extends WebViewClient {

		boolean firstLoad = true;
		boolean redirectPending = false;

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

		/**
		 * WebView calls this off the UI thread for each request. A URL containing "youtube" on a
		 * host without "google" is answered with the bundled yt.html asset, and if the asset
		 * cannot be opened the request continues normally. Returning null lets WebView fetch the
		 * resource itself, so detection never holds it up.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
			
			if (url.contains("youtube")) {
                Uri uri;
                try {
                    uri = Uri.parse(url);
                    if ((uri != null) && (uri.getHost() != null) && ! uri.getHost().contains("google")) {
                        return new WebResourceResponse("text/html", "UTF-8", context.getAssets().open("yt.html"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

			}

            if ((MediaChecker.isVideoUrl(url) || AppUtils.isVideoSite(url)) && ! UrlFilter.getInstance().isFiltered(url)) {
                new Thread(new Runnable() {
                    public void run() {
                        final DetectedVideo video = MediaParser.resolveMediaInfo(url);
                        if(video != null) {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                public void run() {
                                    ((MainActivity)context).addVideo(video);
                                }
                            });
                        }
                    }
                }).start();
            }
            return null;
		}

        /**
         * Navigations are taken over. The URL is passed to this view's loadUrl, which applies
         * isAllowedUrl, and returning true keeps WebView from loading it itself.
         */
        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (! firstLoad) {
				redirectPending = true;
			}
			firstLoad = false;
			if (! url.equalsIgnoreCase("about:blank")
					&& url != null && url.contains("youtube")) {
                Uri uri = Uri.parse(url);
                // The host itself must contain "youtube"; a URL with the word only in its path or
                // query is loaded normally.
                if ((uri != null) && ! AppUtils.isBlank(uri.getHost()) && uri.getHost().contains("youtube")) {
					view.loadUrl("file:///android_asset/yt.html");
					return false;
				}
			}
			view.loadUrl( url );
			return true;
		}

        @Override
		public void onLoadResource(WebView view, String url) {
		}

        @Override
		public void onPageFinished(WebView view, String url) {

            Log.d( "onPageFinished",  url );

            super.onPageFinished(view, url);

            // Trace: after a page has started, a navigation sets redirectPending. The next finish
            // then keeps the bar visible and only clears the flag, and the finish after that sets
            // firstLoad and hides the bar.
            if ( ! redirectPending ) {
			    firstLoad = true;
            }

            if ( firstLoad && ! redirectPending ) {
                progressBar.setVisibility(View.GONE);
            } else {
            	redirectPending = false;
			}

            // onReceivedTitle normally sets the title; if it has not, the WebView's own title is
            // used.
            final String pageTitle = ((MainActivity)context).getPageTitle();

            if (AppUtils.isBlank(pageTitle)) {
                ((MainActivity)context).setPageTitle( view.getTitle() );
            }
		}

        /**
         * Loads that did not pass through loadUrl are checked here and stopped when disallowed. An
         * allowed start resets the activity's per-page state: the video list and title are
         * cleared, the search box mirrors the URL and the progress bar is shown.
         */
        @Override
		public void onPageStarted(final WebView view, final String url,
				Bitmap favicon) {
            if (!isAllowedUrl(url)) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    public void run() {
                        view.stopLoading();
                    }
                });
                return;
            }

            Log.d( "onPageStarted",  url );
			super.onPageStarted(view, url, favicon);
			firstLoad =  false;
			((MainActivity)context).clearVideoList(false);
            ((MainActivity)context).setPageTitle("");

            // Local asset pages leave the search box empty; other URLs are shown only while the
            // URL bar is visible.
            if( url.startsWith("file://") || url.endsWith("yt.html") ) {
                ((EditText) ((Activity) context).findViewById(R.id.searchbox)).setText("");
            } else if( url != null && ((MainActivity)context).isUrlBarVisible() ) {
                ((EditText) ((Activity) context).findViewById(R.id.searchbox)).setText( url );
            }

			if( progressBar.getVisibility() != View.VISIBLE ) {
				progressBar.setVisibility(View.VISIBLE);
			}

            if(url != null) {
                // Matching pages yield a direct video built from the id read from the URL. For an
                // id "x7abc", the title is the sanitized id and the file name is "videox7abc.mp4".
                // No entry is added when no id can be read.
                if(url.contains("dailymotion") && ! url.contains("google")
                        && url.contains("video/") && MediaParser.isDailymotionUrl(url)) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            DetectedVideo v = new DetectedVideo(null, url);
                            String videoId = MediaParser.getVideoId(url);
                            if (videoId != null) {
                                v.setTitle(FileNames.sanitize(videoId));
                                v.setDirect(true);
                                v.setPageUrl(url);
                                v.setFileName(String.format("video%s.mp4", videoId));
                                ((MainActivity) context).addVideo(v);
                            }
                        }
                    });
                }
            }
        }

		

	}

	private class ChromeClient extends WebChromeClient {
		private View loadingView;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
        }

		@Override
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);

			setVisibility(View.GONE);

			// Only one custom view is kept; a second request is dismissed at once through its own
			// callback.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			customViewContainer.addView(view);
			customView = view;
			customViewCallback = callback;
			customViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		/**
		 * Undoes onShowCustomView step by step: it detaches the view, clears customView, hides the
		 * container, notifies the page and shows the browser. A Throwable in any step ends the
		 * teardown there without reaching the caller.
		 */
		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			if (customView == null) {
				return;
			}
			try {
				customView.setVisibility(View.GONE);
				customViewContainer.removeView(customView);
				customView = null;
				customViewContainer.setVisibility(View.GONE);
				customViewCallback.onCustomViewHidden();
				setVisibility(View.VISIBLE);				
			} catch (Throwable e) {
			}
		}

		/**
		 * Inflated on the first request and reused afterwards.
		 */
		@Override
		public View getVideoLoadingProgressView() {
			if (loadingView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				loadingView = inflater.inflate(R.layout.play_video_buffer, null);
			}
			return loadingView;
		}

        @Override
		public void onReceivedTitle(WebView view, String title) {
			((MainActivity)context).setPageTitle(title);
        }

    }

}
