/*
 * Downloads media in a started service. Each start request carries a playlist URL and a save
 * directory, and the media parts are fetched one after another into a single file. onStartCommand
 * puts a notification in the foreground under the start id and runs a DownloadTask on the
 * AsyncTask thread pool. The task uses PartDownloader to read the playlist through MediaParser,
 * append every part, update the notification and have the file media-scanned. Each start id's
 * running and finished states go as messages to ServiceHandler on a background HandlerThread,
 * which stops finished ids in ascending order and leaves the foreground once none remain.
 */
package c.t.t.service;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import c.t.t.MainActivity;
import app.model.download.DownloadStatus;
import app.download.info.MediaInfo;
import app.download.info.MediaPart;
import app.download.utils.MediaParser;

import com.aakashgoyalS.videodownloader18pr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VideoDownloadService extends Service {

    private NotificationManager notificationManager;
    private DownloadManager downloadManager;

    /**
     * Runs on its own HandlerThread; after onCreate, runningIds is touched only from its
     * handleMessage, so the map stays on one thread.
     */
    private ServiceHandler handler;

    /**
     * Maps each start id to a finished flag (false while running, true when done); the TreeMap
     * keeps ids in ascending order.
     */
    private Map<Integer, Boolean> runningIds;

    // arg1 is 0 while the start id is running and 1 once it has finished
    private void sendState(int startId, boolean running) {
        // Called from several threads; queueing on handler applies the updates in the order they
        // arrive.
        Message msg = handler.obtainMessage();
        msg.arg1 = (running ? 0 : 1);
        msg.arg2 = startId;
        handler.sendMessage(msg);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        runningIds = new TreeMap<Integer, Boolean>();
        HandlerThread ht = new HandlerThread("StartIdHandler", Process.THREAD_PRIORITY_BACKGROUND);
        ht.start();
        handler = new ServiceHandler(ht.getLooper());

    }

    @Override
    public void onDestroy() {
        // The state looper ends with its service; onCreate starts one for the next.
        handler.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {

        try {
            Log.d( "Service Start Id", String.valueOf(startId) );

            // The running state is queued before the task starts, so the id's finished message is
            // never handled before its entry exists.
            sendState(startId, true);

            if (intent != null && intent.getExtras() != null) {
                String url = intent.getExtras().getString("c.t.t.service.url");
                String savePath = intent.getExtras().getString("c.t.t.service.path");

                NotificationCompat.Builder nb = createNotification(url);
                // The start id doubles as the notification id; later notify and cancel calls reuse
                // it.
                startForeground(startId, nb.build());

                // The thread pool executor lets several downloads run at once instead of queuing
                // on the serial default.
                new DownloadTask(nb, startId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, savePath);
            } else {
                // An intent without extras, such as the null one a sticky restart can deliver, is
                // marked finished at once so the stop logic still runs.
                sendState(startId, false);
            }
        } catch (Exception e) {
        	System.out.println(e);
        }
        return  START_STICKY;
    }

    /**
     * The title is the source URL and the bar starts indeterminate; tapping the notification opens
     * MainActivity through a fresh task stack.
     */
    public NotificationCompat.Builder createNotification(String url) {
        NotificationCompat.Builder nb = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle(url)
        .setAutoCancel(true)
        .setContentText(DownloadStatus.STATUS_RUNNING.getText());

        nb.setProgress(100, 0, true);

        Intent resultIntent = new Intent(this, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        nb.setContentIntent(resultPendingIntent);
        return nb;
    }

    /**
     * Holds one request's state: the playlist URL, the save directory, the fetched parts and the
     * output file, which is chosen on the first part and appended to by later ones.
     */
    private class PartDownloader {

        private File file;
        private String saveDir;
        private URL url;
        private int startId;
        private String sourceUrl;
        private MediaInfo parts;

        private NotificationCompat.Builder notification = null;

        public PartDownloader(String srcUrl, String saveDir
                , NotificationCompat.Builder notification, int startId) throws MalformedURLException {
            this.url = new URL(srcUrl);
            this.sourceUrl = srcUrl;
            this.saveDir = saveDir;
            this.notification = notification;
            this.startId = startId;
        }

        public String getFilePath() {
            return (file != null ? file.getAbsolutePath() : null);
		}

        public File getFile() {
            return file;
        }

        /**
         * A null or empty playlist marks the notification failed without throwing. For three
         * parts, the running text is followed by "1 / 3 parts", then "2 / 3" and "3 / 3", before
         * the success text.
         */
        public void download(String notificationTitle) throws IOException {
            fetchParts();

            if (parts != null && parts.getParts().size() > 0) {
                int total = parts.getParts().size();
                int current = 1;

                for (MediaPart part : parts.getParts()) {
                    notification.setContentText(DownloadStatus.STATUS_RUNNING.getText()+"  " + current + " / " + total + " parts");
                    notificationManager.notify(startId, notification.build());
                    // Relative part URLs are resolved against the playlist's URL before
                    // opening.
                    writeStream(toAbsoluteUrl(part.getUrl().toString()));
                    current++;
                }
                notification.setContentText(DownloadStatus.STATUS_SUCCESS.getText());
                notificationManager.notify(startId, notification.build());
            } else {
                notification.setContentText(DownloadStatus.STATUS_FAILED.getText());
                notificationManager.notify(startId, notification.build());
            }
        }

        private void writeStream(URL url) throws IOException {
            byte[] buffer = new byte[512];
            InputStream is = url.openStream();
            FileOutputStream fos;

            if(file != null) {
                fos = new FileOutputStream(file, file.exists());
            } else {
                String filePath = url.getPath();
                int idx = filePath.lastIndexOf('/');
                File target = new File(saveDir, filePath.substring(idx + 1));
                // A name that does not resolve directly inside saveDir is refused before anything
                // is written; a path ending in "/.." yields "..", which resolves to saveDir's
                // parent.
                if (!isInsideSaveDir(target)) {
                    is.close();
                    throw new IOException("Invalid file name: " + target.getName());
                }
                file = target;
                fos = new FileOutputStream(file, false);
            }

            int bytes;
            try {
                while ((bytes = is.read(buffer)) >= 0) {
                    fos.write(buffer, 0, bytes);
                }
            } finally {
                is.close();
                fos.close();
            }
        }

        /**
         * Compares canonical paths, so ".." and symbolic links are resolved first; the target must
         * sit directly in saveDir, not in a subfolder.
         */
        private boolean isInsideSaveDir(File target) throws IOException {
            File base = new File(saveDir != null ? saveDir : "").getCanonicalFile();
            File parent = target.getCanonicalFile().getParentFile();
            return base.equals(parent);
        }

        private void fetchParts() throws IOException {
            if (sourceUrl != null) {
                parts = MediaParser.fetchPlaylist(sourceUrl);
            }
        }

        private URL toAbsoluteUrl(String partUrl) throws MalformedURLException {
            // The prefix test also matches "https". Anything else is treated as relative and
            // resolved against the playlist's URL ("seg.ts" beside it, "/a/seg.ts" on its host).
            if (!partUrl.startsWith("http")) {
                return new URL(url, partUrl);
            }
            return new URL(partUrl);
        }
    }

    /**
     * Takes the URL and save path as its two parameters. Any Throwable turns the notification to
     * failed and still reports the id as finished, so the service can stop.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Boolean> {

        private NotificationCompat.Builder builder = null;
        private int startId;

        public DownloadTask(NotificationCompat.Builder builder, int startId) {
            super();
            this.builder = builder;
            this.startId = startId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return downloadInBackground(params);
        }

        protected Boolean downloadInBackground(String... params) {
            try {
                final PartDownloader downloader = new PartDownloader(params[0], params[1], builder, startId);
                downloader.download(null);
                // From Honeycomb MR1 on, the scan goes through MediaScannerConnection with a
                // completion callback; older releases broadcast the scan intent instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    sendState(startId, false);
                    MediaScannerConnection.scanFile(VideoDownloadService.this.getApplicationContext(),
                            new String[] { downloader.getFilePath() }, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    sendState(startId, false );
                                }
                            });
				} else {
					Uri uri = Uri.fromFile(downloader.getFile());
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
					VideoDownloadService.this.sendBroadcast(intent);
					sendState(startId, false);
				}
                return true;
            } catch (Throwable e) {
            }
            builder.setContentText( DownloadStatus.STATUS_FAILED.getText() );
            notificationManager.notify(startId, builder.build());
            sendState(startId, false);
            return false;
        }
    }

    /**
     * An arg1 of 0 records an id as running. An arg1 of 1 records it as finished, then walks the
     * ids from the lowest and stops each finished one until it meets one still running. Example:
     * with 3 running and 4 finished, finishing 3 stops 3 and then 4, and since the map is now
     * empty, leaves the foreground. Had 4 finished while 3 ran, the walk would stop at 3 and keep
     * 4.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                    runningIds.put(msg.arg2, false);
                    break;
                case 1:
                    runningIds.put(msg.arg2, true);
                    List<Integer> ids = new ArrayList<Integer>();
                    // The keys are copied so that removing entries inside the loop does not
                    // disturb the iteration.
                    ids.addAll(runningIds.keySet());
                    for(Integer i : ids) {
                        if(!runningIds.containsKey(i))
                            continue;
                        if( runningIds.get(i).equals( false ) ) {
                            break;
                        } else {
                            Log.d("Stopping", String.valueOf(i) );
                            notificationManager.cancel(i);
                            runningIds.remove(i);
                            // stopSelf with an id stops the service only when that id is the most
                            // recent start, so earlier ids end without stopping it while newer
                            // ones run.
                            stopSelf(i);
                            if (runningIds.isEmpty()) {
                                stopForeground(true);
                            }
                        }
                    }
                    ids.clear();
                    break;
            }
        }
    }
}
