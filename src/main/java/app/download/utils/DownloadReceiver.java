/*
 * Listens for a broadcast carrying a DownloadManager download id, and when a record with that id
 * exists in the app database, sends a local "downloadListener" broadcast so components in this
 * process can refresh. Ids that are not in the database are ignored, and so is any failure during
 * the lookup or the send.
 */
package app.download.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import app.data.DatabaseHelper;
import app.data.DownloadRecord;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A missing id defaults to 0, which the check below treats as no download.
        long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        if(downloadId > 0) {
            try {
                DownloadRecord download = DatabaseHelper
                        .getInstance(context)
                        .getDownloadDao()
                        .findByDownloadId(downloadId);
                if (download != null) {
                    // dispatch event
                    Intent refreshIntent = new Intent("downloadListener");
                    // The broadcast carries no extras, so receivers must reload the download state
                    // themselves.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
                }
            } catch (Throwable e) {
            }
        }
    }

}
