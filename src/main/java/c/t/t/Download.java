package c.t.t;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.ui.adapter.DownloadRecordsAdapter;
import app.data.DatabaseHelper;
import app.data.DownloadManagerHelper;
import app.model.download.DownloadStatus;
import c.t.t.loader.DownloadLoader;

import com.aakashgoyalS.videodownloader18pr.R;

/**
 * this is download list show activity defination file...
 */
public class Download extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Cursor-backed adapter for the download list; it starts with no cursor and is fed by
     * onCursorLoaded, which swaps in each new loader result.
     */
    private CursorAdapter adapter=null;

    private Handler handler = new Handler();

    /**
     * Runnable posted to the handler to restart the loader; although it extends Thread it is never
     * started as a thread, so run() executes on the main thread.
     */
    private LoaderRestarter loaderRestarter=null;

    /**
     * Same cursor the adapter holds, kept so click handlers can move it to the clicked row; null
     * after onLoaderReset.
     */
    private Cursor cursor=null;

    private DownloadManagerHelper downloadHelper = null;

    /**
     * Always false in the shown code, so loader id 1 is used and auto refresh stays active.
     */
    private boolean historyMode = false;

    private View emptyView = null;

    private boolean autoRefresh = true;

    private  ListView listView = null;

    /**
     * Removes the download whose row position is stored as a view tag. The tag must be an Integer,
     * or the cast throws.
     */
    public void showPopup(View v)
    {
        // Cancels the pending refresh first so the loader cannot swap the cursor while this method
        // reads it.
        stopRefresh();

        cursor.moveToPosition((Integer)v.getTag(R.id.current_download_context_image));

        // Counts as removed only when the download helper reports at least one row removed;
        // the database entry is deleted either way.
        boolean removed = downloadHelper.removeDownloads(cursor.getInt(cursor.getColumnIndex("_id"))) > 0;

        // also remove the entry from the database
        DatabaseHelper.getInstance(getApplicationContext()).getDownloadDao().deleteByDownloadId(cursor.getInt(cursor.
                getColumnIndex("_id")));

        // The toast reflects only the download helper result, not the database delete.
        if(removed)
            Toast.makeText(this, getString(R.string.remove_video), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, getString(R.string.video_not_removed), Toast.LENGTH_SHORT).show();

        // Restarts polling after one second so the list shows the removal.
        postRefresh(1000);
    }

    @Override
    public void onPause() 
    {
        super.onPause();
        // Stops polling while the activity is not visible; onResume posts it again.
        stopRefresh();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Posts unconditionally; if a refresh is already pending, the handler runs two.
        postRefresh(1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // stops the pending list refresh
    private void stopRefresh()
    {
        // Removes every pending post of loaderRestarter, whichever method queued it.
        if(!historyMode)
            handler.removeCallbacks(loaderRestarter);
    }

    // schedules the next list refresh
    private void scheduleRefresh() 
    {
        // Polls once a second, but only while the list has entries; updateEmptyState calls this
        // after each non-empty load, so one load schedules the next.
        if(!historyMode)
        {
            if(autoRefresh)
                handler.postDelayed(loaderRestarter, 1000);
        }
    }

    /**
     * Unlike scheduleRefresh, ignores historyMode and autoRefresh.
     */
    private void postRefresh(long delayMillis)
    {
        handler.postDelayed(loaderRestarter, delayMillis);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Layout must be set before findViewById and applyTypefaces run below.
        setContentView(R.layout.downloads_view);

        historyMode = false;

        applyTypefaces();

        downloadHelper = new DownloadManagerHelper(getApplicationContext());

        listView = (ListView) findViewById(R.id.listview1);
        // Must exist before initLoader, because a finished load may call scheduleRefresh, which posts it.
        loaderRestarter = new LoaderRestarter(this);

        emptyView = findViewById(R.id.no_selected_video);
        MainActivity.applyTypefaceSimpleItalic(findViewById(R.id.no_selected_video_text));

        // Select which adapter constructor is to be used based on android API level
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            adapter = new DownloadRecordsAdapter(this, null, 0);
        }
        else
        {
            adapter = new DownloadRecordsAdapter(this, null, false);
        }

        // set the adapter to the ListView
        listView.setAdapter(adapter);

        // initiate the loader
        getSupportLoaderManager().initLoader(1, null, this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops polling so the cursor stays the same while the row is read and the player
                // starts.
                stopRefresh();

                cursor.moveToPosition(position);

                // fromCode may return null for an unknown status code; the null check below
                // covers that.
                DownloadStatus status = DownloadStatus.fromCode(cursor.getInt(cursor.getColumnIndex("status")));

                // only finished downloads can be played
                if(null != status && status.equals(DownloadStatus.STATUS_SUCCESS))
                {
                    Intent videoIntent = new Intent(Download.this, VideoPlay.class);
                    // Extra keys must match the ones VideoPlay reads; the local URI is passed as it
                    // is.
                    videoIntent.putExtra("com.t.t.vu", cursor.getString(cursor.getColumnIndex("local_uri")));
                    videoIntent.putExtra("com.t.t.vt", cursor.getString(cursor.getColumnIndex("title")));
                    startActivity(videoIntent);
                }
            }
        });
    }

    // Posted to the handler as a Runnable to reload the download list.
    private class LoaderRestarter extends Thread
    {
        public LoaderRestarter(Context cont)
        {
            // do nothing
        }

        @Override
        public void run()
        {
            // Loader id 1 is the live list and id 2 the history view; each id keeps its own
            // loader.
            if(!historyMode)
                getSupportLoaderManager().restartLoader(1, null, Download.this);
            else
                getSupportLoaderManager().restartLoader(2, null, Download.this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // The id is ignored; the mode is taken from the current historyMode instead.
        return new DownloadLoader(this, historyMode);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor newCursor)
    {
        // swapCursor leaves closing the old cursor to the loader, which owns it.
        adapter.swapCursor(newCursor);

        cursor = newCursor;

        // moveToFirst returns false for an empty cursor, so zero rows count as empty, the same as
        // null.
        updateEmptyState(cursor == null ? true : !cursor.moveToFirst());
    }

    // Shows either the list or the empty view; refreshing continues while the list has entries.
    private void updateEmptyState(boolean empty)
    {
        if(emptyView != null && listView != null)
        {
            if(!empty)
            {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                scheduleRefresh();
            }
            else
            {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to swapCursor() is
        // about to be closed.
        adapter.swapCursor(null);
        cursor = null;
        // Always true here, so the empty view is shown.
        updateEmptyState(cursor == null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        onCursorLoaded(cursorLoader, cursor);
    }

    @Override
    public int getTabIndex()
    {
        // Tab index 1 matches the Downloads case in BaseActivity.navigateToTab.
        return 1;
    }
}
