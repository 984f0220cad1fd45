/*
 * Turns a page or media URL into a DetectedVideo with a download URL, a file name and a type,
 * applying host-specific rules first and otherwise probing over HTTP. resolveMediaInfo filters and
 * routes a URL; its general path, resolveFileInfo, sends one request without following redirects
 * and either takes the redirect's Location as the new URL or records Content-Type and
 * Content-Length through readHeaders, then builds the file name from the content type or from
 * MediaChecker matches on the name and URLs. The fetch and probe methods make blocking network
 * calls, so on Android they must run off the main thread. The three fetch methods return null on
 * any failure.
 */
package app.download.utils;

import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;

import javax.net.ssl.HttpsURLConnection;

import app.download.info.MediaInfo;
import app.download.info.MediaPart;
import app.download.media.model.DetectedVideo;
import app.download.media.model.MediaChecker;
import app.download.media.model.parsed.ParsedMedia;

public class MediaParser {

    public static DetectedVideo resolveMediaInfo(String src){
        // Blank and non-HTTP URLs, and any containing either excluded host word, give null.
        if(!AppUtils.isBlank(src) && !src.contains("youtube") && !src.contains("google") && AppUtils.isHttpUrl(src)) {
            // URLs containing the one host word checked here pass only when they also carry the
            // video marker or the playlist extension; URLs of other hosts pass.
            if(!src.contains("dailymotion") || src.contains(AppUtils.videoUrlMarker) || src.contains(MediaChecker.m3u8.getExtension())) {
                DetectedVideo video = new DetectedVideo();
                video.setPageUrl(src);
                video.setUrl(src);
                // A playlist URL is kept only for that host's www address: the last segment minus
                // its extension becomes the id, so ".../x7abc.m3u8" gives id "x7abc" and the name
                // "videox7abc.mp4"; a segment with no dot makes substring throw and the method
                // returns null.
                if (src.contains(MediaChecker.m3u8.getExtension())) {
                    if(src.contains("www.dailymotion.com")){
                        try{
                            video.setResolved( true);
                            String id = AppUtils.getFileName(src);
                            id = id.substring(0, id.lastIndexOf("."));
                            src = FileNames.buildVideoUrl(id);
                            video.setUrl(src);
                            video.setId(id);
                            video.setFileName(String.format("video%s.mp4", id));
                        }catch(Throwable e){
                            return null;
                        }
                    }else{
                        // Playlist URLs from any other host give null.
                        return null;
                    }
                } else if(src.contains("player.vimeo.com") && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
                    video.setStreamed(true);
                    Uri uri = Uri.parse(src);
                    String path = uri.getPath();
                    if(path != null){
                        try{
                            // A path of just "/" makes substring(1, 0) throw, so the method
                            // returns null.
                            path = path.substring(1, path.lastIndexOf("/"));
                            video.setFileName(path.replace("/", "_") + "." + MediaChecker.mp4.getExtension());
                        }catch(Throwable e){
                            return null;
                        }
                    }
                }else if(src.contains(AppUtils.videoUrlMarker) && src.contains("dailymotion")){
                    try{
                        video.setResolved(true);
                        String id = AppUtils.getFileName(src);
                        if(id != null){
                            src = FileNames.buildVideoUrl(id);
                            video.setUrl(src);
                            video.setId(id);
                            video.setFileName(String.format("video%s.mp4", id));
                        }else{
                            return null;
                        }
                    }catch(Throwable e){
                        return null;
                    }
                } else {
                    // Everything else is probed over the network, and the result may be null.
                    video = resolveFileInfo(video);
                }
                return video;
            }
        }
        return null;
    }

    /**
     * Only the first part's URL is used; when the playlist cannot be fetched or has no parts, the
     * video keeps its URL.
     */
    public static void fillContentType(DetectedVideo video){
        if(video.getUrl() != null){
            MediaInfo info = fetchPlaylist(video.getUrl());
            if(info != null){
                // only the first part is used
                for(final MediaPart streamPart : info.getParts()){
                    video.setUrl(streamPart.getUrl().toString());
                    break;
                }
            }
        }
    }

    /**
     * Only an exact 200 response is parsed; with redirects turned off, a 3xx response gives null.
     */
    public static MediaInfo fetchPlaylist(String url){
        if(url != null){
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            try{
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setInstanceFollowRedirects(false);
                int responseCode = urlConnection.getResponseCode();
                if(HttpURLConnection.HTTP_OK == responseCode){
                    in = urlConnection.getInputStream();
                    return MediaInfo.parse(in);
                }
            }catch(Throwable e){
            }finally{
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if(urlConnection != null){
                    urlConnection.disconnect();
                }
            }
        }
        return null;
    }

    public static DetectedVideo resolveFileInfo(DetectedVideo video) {
        // A null video or a blank URL gives null.
        if (video != null && !AppUtils.isBlank(video.getUrl())) {
            Uri videoSrcUri = Uri.parse(video.getUrl());
            // Only URLs that isVideoSite recognizes are probed; the rest skip the network and are
            // named from their text alone.
            if(AppUtils.isVideoSite(video.getUrl())){
                // The scheme is compared ignoring case to choose the HTTPS or the plain
                // connection.
                if(videoSrcUri != null && videoSrcUri.getScheme() != null
                        && videoSrcUri.getScheme().equalsIgnoreCase("https")){
                    resolveHttpsRedirect(video);
                }else {
                    resolveHttpRedirect(video);
                }
            }

            // The name comes from the page URL, which redirects never change, not from the
            // download URL that may have been replaced.
            Uri srcUri = Uri.parse(video.getPageUrl());
            if (srcUri != null) {
                String fileName = srcUri.getLastPathSegment();
                if(AppUtils.isBlank(fileName)){
                    // This fallback uses the URL parsed before any redirect was applied. A URL with
                    // no path segment at all is named "video".
                    fileName = videoSrcUri.getLastPathSegment() != null ? videoSrcUri.getLastPathSegment() : "video";
                }

                video.setFileName(fileName);

                boolean detected = false;
                // A content type such as "video/mp4" becomes an extension through MimeTypeMap, but
                // it is used only when MediaChecker also recognizes the type; the extension is
                // added only when the name lacks it.
                String extension = MediaParser.getExtensionForMime(video.getContentType());
                if (extension != null && MediaChecker.fromString(video.getContentType()) != null) {
                    if (!fileName.endsWith(extension)) {
                        video.setFileName(fileName + "." + extension);
                    }
                    detected = true;
                } else {
                    // Otherwise the header values are cleared to "" and the base name, the
                    // download URL and the page URL are tried in that order; the first match sets
                    // the extension.
                    video.setContentType("");
                    video.setContentLength("");
                    MediaChecker c = MediaChecker.fromString(video.getBaseName());
                    if (c != null) {
                        if (!fileName.endsWith("." + c.getExtension())) {
                            video.setFileName( video.getBaseName() + "." + c.getExtension());
                        }
                        detected = true;
                    }else if ((c = MediaChecker.fromString(video.getUrl())) != null){
                        if (!video.getBaseName().endsWith(c.getExtension())) {
                            video.setFileName(video.getBaseName() + "." + c.getExtension());
                        }
                        detected = true;
                    }else if ((c = MediaChecker.fromString(video.getPageUrl())) != null) {
                        video.setFileName(video.getBaseName() + "." + c.getExtension());
                        detected = true;
                    }
                }

                // When nothing matched, the result is null, so callers treat the URL as not a
                // video.
                if (!detected) {
                    video = null;
                }else{
                    String host = srcUri.getHost();
                    if(host != null){
                        Matcher matcher = AppUtils.ipAddressPattern.matcher(host);
                        video.setIpHost(matcher.matches());
                    }
                }
            }
        } else {
            video = null;
        }
        return video;
    }

    /**
     * Gives null for a blank MIME type or one that MimeTypeMap does not know.
     */
    public static String getExtensionForMime(String mimeType) {
        String extension = null;
        if (!AppUtils.isBlank(mimeType)) {
            MimeTypeMap tm = MimeTypeMap.getSingleton();
            if (tm.hasMimeType(mimeType)) {
                extension = tm.getExtensionFromMimeType(mimeType);
            }
        }
        return extension;
    }

    /**
     * Makes one request without following redirects: a 301, 302 or 303 replaces the URL with its
     * Location unless they are equal, while any other code is treated as final and its headers are
     * read; only one redirect hop is taken, and failures leave the video unchanged.
     */
    private static void resolveHttpsRedirect(DetectedVideo src){
        if (src.getUrl() != null) {
            HttpsURLConnection urlConnection = null;
            try {
                urlConnection = (HttpsURLConnection) new URL(src.getUrl()).openConnection();
                urlConnection.setInstanceFollowRedirects(false);
                int responseCode = urlConnection.getResponseCode();
                if ((responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                        || responseCode == HttpURLConnection.HTTP_MOVED_PERM)) {
                    String locationField = urlConnection.getHeaderField("Location");
                    if (locationField != null && !locationField.equals(src.getUrl())){
                        src.setUrl(locationField);
                    }
                } else {
                    MediaParser.readHeaders(urlConnection, src);
                }
            } catch (Throwable e) {
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }

    /**
     * Same single-hop rule as resolveHttpsRedirect, used for URLs whose scheme is not https.
     */
    private static void resolveHttpRedirect(DetectedVideo src){
        if (src.getUrl() != null) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(src.getUrl()).openConnection();
                urlConnection.setInstanceFollowRedirects(false);
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                        || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    String locationField = urlConnection.getHeaderField("Location");
                    if (locationField != null && !locationField.equals(src.getUrl())){
                        src.setUrl(locationField);
                    }
                } else {
                    MediaParser.readHeaders(urlConnection, src);
                }
            } catch (Throwable e) {
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }

    private static void readHeaders(HttpURLConnection urlConnection, DetectedVideo src) {
        // headersFetched makes the first recorded headers stick; later probes of the same video do
        // not overwrite them.
        if (urlConnection != null && src != null && !src.isHeadersFetched()) {
            try {
                src.setContentType(urlConnection.getHeaderField("Content-Type"));
                src.setContentLength(urlConnection.getHeaderField("Content-Length"));
                src.setHeadersFetched(true);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Only an exact 200 response is read; Gson maps the JSON body onto ParsedMedia, and malformed
     * JSON returns null through the catch.
     */
    public static ParsedMedia fetchVideoInfo(String url){
        if(url != null){
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            try{
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setInstanceFollowRedirects(false);
                int responseCode = urlConnection.getResponseCode();
                if(HttpURLConnection.HTTP_OK == responseCode){
                    in = urlConnection.getInputStream();
                    Gson gson = new Gson();
                    return gson.fromJson(new InputStreamReader(in), ParsedMedia.class);
                }
            }catch(Throwable e){
            }finally{
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if(urlConnection != null){
                    urlConnection.disconnect();
                }
            }
        }
        return null;
    }

    public static String fetchText(String url){
        if(url != null){
            Scanner scanner = null;
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are left at the connection default here, unlike the other fetch
                // methods.
                urlConnection.setRequestMethod("GET");
                // getInputStream throws on an error status, and the catch then returns null.
                scanner = new Scanner(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder b = new StringBuilder();
                while (scanner.hasNextLine()) {
                    // Lines are joined without separators, so a body of "a" and "b" on two lines
                    // comes back as "ab".
                    b.append(scanner.nextLine());
                }
                return b.toString();
            } catch (Throwable e) {
            }finally {
                if (scanner != null) {
                    try{
                        scanner.close();
                    }catch(Throwable e){
                    }
                }
                if (urlConnection != null) {
                    try{
                        urlConnection.disconnect();
                    }catch(Throwable e){
                    }
                }
            }
        }
        return null;
    }

    public static String getVideoId(String srcUrl) {
        String fileName = null;
        // The URL must contain "video/" and must not contain the exclusion key; a null srcUrl
        // throws NullPointerException.
        if(srcUrl.contains("video/") && !srcUrl.contains(AppUtils.exclusionKey)) {
            String lastSegment = AppUtils.getFileName(srcUrl);
            if(!AppUtils.isBlank(lastSegment)){
                fileName = lastSegment;
                // The id ends at the first underscore, so a last segment of "x8k2_my-title" gives
                // "x8k2".
                if(fileName.contains("_")){
                    fileName = fileName.substring(0, fileName.indexOf("_"));
                }
            }
        }
        return fileName;
    }

    public static boolean isDailymotionUrl(String src){
        return  src.startsWith("http://dailymotion") ||
                src.startsWith("http://www.dailymotion") ||
                src.startsWith("https://dailymotion") ||
                src.startsWith("https://www.dailymotion");
    }
}
