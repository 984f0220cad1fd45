/*
 * Static helpers for the download code: classifying URLs, taking a file name from a URL's last
 * path segment, formatting byte sizes and dates, blank and empty checks, building an intent for
 * the app's system settings page, and turning hex literals into strings. The three public
 * constants are built when the class loads, and two of them go through hexDecode, so that method
 * must keep accepting their literals. The size and date helpers share static formatter instances
 * across all callers.
 */
package app.download.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Decoded once when the class loads; isVideoSite and MediaParser test URLs against it with
     * contains.
     */
    public static final String videoUrlMarker = AppUtils.hexDecode("706c617965722f6d657461646174612f766964656f2f");
    /**
     * Decoded when the class loads; MediaParser.getVideoId returns null for any URL that contains
     * it.
     */
    public static final String exclusionKey = AppUtils.hexDecode("66616d696c795f66696c746572");
    public static final Pattern ipAddressPattern = Pattern.compile("^\\d*\\.\\d*\\.\\d*\\.\\d*$");

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppPackage(Context context){
        return context.getPackageName();
    }

    public static boolean isHttpUrl(String url){
        return url != null && (url.startsWith("http") || url.startsWith("https") || url.startsWith("HTTPS") || url.startsWith("HTTP"));
    }

    public static boolean isVideoSite(String url){
        // Plain substring tests over the whole URL, so a marker in the query string also counts; a
        // null url throws NullPointerException.
        return url.contains("keek/video") ||
               url.contains("vr.tudou.com") ||
               url.contains("tcdn.ustream.tv") ||
               url.contains("player.vimeo.com") ||
               url.contains("blip.tv/play?") ||
               url.contains("k.youku.com/player") ||
               url.contains(videoUrlMarker);
    }

    public static String getFileName(String url) {
        String result = null;
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                result = uri.getLastPathSegment();
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Always two decimals; one instance serves every caller of formatSize.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Kept as a float so the divisions in formatSize are floating point rather than integer.
     */
    private static float kilobyte = 1024;
    private static float megabyte = kilobyte * kilobyte;

    public static String formatSize(long bytes) {
        // Below 1048576 bytes the size is shown in KB: 1536 bytes gives "1.50 KB", 5242880 bytes
        // gives "5.00 MB"; negative values also take the KB branch.
        if (bytes < megabyte) {
            return decimalFormat.format(bytes / kilobyte) + " KB";
        } else {
            return decimalFormat.format(bytes / megabyte) + " MB";
        }
    }

    /**
     * Returns "" for blank, non-numeric, zero, negative or out-of-long-range input.
     */
    public static String formatSizeFromString(String size){
        if(!AppUtils.isBlank(size)){
            try{
                // The text is not trimmed first, so " 12" fails to parse and the method returns
                // "".
                long count = Long.parseLong(size);
                if(count > 0){
                    return AppUtils.formatSize(count);
                }
            }catch(Throwable e){
            }
        }
        return "";
    }

    /**
     * Day precision only, formatted in the default locale and time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatDate(Date date){
        if(date != null){
            return dateFormat.format(date);
        }
        // Null in gives null out, unlike formatSizeFromString, which returns "".
        return null;
    }

    public static boolean isBlank(String src){
        // trim drops leading and trailing characters up to and including the space character, so a
        // whitespace-only string counts as blank.
        return src == null || src.trim().length() <= 0;
    }

    public static Intent createAppSettingsIntent(final DialogInterface.OnClickListener listener, String appPackage){
        Intent intent;
        // API 9 and above open the application details screen, selected by a "package:" URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + appPackage));
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("pkg", appPackage);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", appPackage);
        }
        return intent;
    }

    public static boolean isEmpty(Collection<?> items){
        return items == null || items.size() <= 0;
    }

    public static String hexDecode(String src){
        // Two hex digits make one byte, so a 6-character input gives 3 bytes; with an odd length
        // the last substring call throws StringIndexOutOfBoundsException.
        byte[] _result = new byte[src.length() / 2];
        int _index = 0;
        for (int i = 0; i < src.length(); i += 2) {
            // Byte.parseByte with radix 16 accepts only 00 to 7f; a larger pair throws
            // NumberFormatException.
            _result[_index] = Byte.parseByte(src.substring(i, i + 2), 16);
            _index++;
        }
        // Bytes are turned into text with the platform default charset.
        return new String(_result);
    }

}
