package c.t.t;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.aakashgoyalS.videodownloader18pr.R;

import java.io.File;

/**
 * this is play downloaded video defination file...
 */
public class VideoPlay extends Activity
{
    private VideoView videoView = null;
    /**
     * Playback position in ms taken in onPause; 0 means start from the beginning.
     */
    private int savedPosition = 0;
    private ProgressDialog loadingDialog;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed;

        switch (item.getItemId())
        {
            // respond to the action bar's Up/Home button
            case android.R.id.home:
                navigateUp();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    private void navigateUp()
    {
        Intent upIntent = NavUtils.getParentActivityIntent(this);

        // Up from another app's task builds a new task with the parent stack; otherwise it returns
        // to the existing parent.
        if(NavUtils.shouldUpRecreateTask(this, upIntent))
        {
            // This activity is NOT part of this app's task, so create a new task
            // when navigating up, with a synthesized back stack.
            TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
        }
        else
        {
            // This activity is part of this app's task, so simply
            // navigate up to the logical parent activity.
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_downloded_video_view);

        savedPosition = 0;

        videoView = (VideoView) findViewById(R.id.fullscreen_videoview);

        // Not cancelable by touch; dismissed only when prepared, on error, or on back.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setIndeterminate(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player closes itself when the video ends.
                finish();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                hideLoading();
                // Returning false lets VideoView show its own error dialog; for a zero-length or
                // unplayable file the same path runs.
                return false; // not ignore error and show dialog box
            }
        });

        Intent videoIntent = getIntent();

        // Both extras are required; a missing bundle throws here, and a missing path throws a
        // NullPointerException in Uri.parse below.
        setTitle((String) videoIntent.getExtras().get("com.t.t.vt"));

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        // The extra is a URI (http, or DownloadManager's file://), taken as it is, or a bare
        // filesystem path, turned into a file URI.
        String video = (String) videoIntent.getExtras().get("com.t.t.vu");
        Uri videoUri = Uri.parse(video);
        videoView.setVideoURI(videoUri.getScheme() != null ? videoUri : Uri.fromFile(new File(video)));
        videoView.setMediaController(mediaController);
        videoView.requestFocus();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                hideLoading();
                // Playback starts only after prepare; starting earlier has no effect.
                videoView.start();
            }
        });
    }

    private void hideLoading()
    {
        // Guards against dismissing twice, since error and prepared can both reach here.
        if(loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    public void onBackPressed()
    {
        hideLoading();
        super.onBackPressed();
        // Runs after super, so it stops playback only if the video is still playing.
        if(videoView != null && videoView.isPlaying())
        {
            videoView.stopPlayback();
            videoView.setVideoURI(null);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Saves the position, also when paused from the controller, so that onResume seeks back
        // when VideoView has released the player with its surface. Pausing keeps the player, which
        // nothing would reopen while the surface stays.
        savedPosition = videoView.getCurrentPosition();
        if(videoView.isPlaying())
        {
            // Pause video when the activity is paused.
            videoView.pause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Seeks only to a positive position, so a fresh start plays from zero.
        if(savedPosition > 0)
            videoView.seekTo(savedPosition);

        // Resume video player
        videoView.start();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
