/*
 * Shows a grid of videos from a cursor loader with id 1, plays one on tap, and deletes several
 * selected ones from the MediaStore. On Android M and later the loader starts only once write
 * storage permission is granted. The grant is either checked in startLoader or arrives later in
 * onRequestPermissionsResult. While the activity is resumed, a local broadcast receiver for the
 * "downloadListener" action restarts the loader so the grid reloads. Deletion runs in DeleteTask
 * off the UI thread, reports progress through the shared progressDialog field, then clears the
 * adapter selection and restarts the loader.
 */
package c.t.t;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import app.ui.adapter.VideoHistoryAdapter;
import c.t.t.loader.HistoryLoader;

import com.aakashgoyalS.videodownloader18pr.R;

import java.util.HashSet;
import java.util.Set;

public class History extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
    private GridView gridView;
    private VideoHistoryAdapter adapter;
    private View emptyView = null;
    private IntentFilter intentFilter;
    /**
     * Reloads the grid whenever a "downloadListener" local broadcast arrives; it is registered
     * only between onResume and onPause, so broadcasts sent while the activity is paused are not
     * delivered and cause no reload.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // reload only when storage permission has been granted
                int permissionCheck = ContextCompat.checkSelfPermission(History.this, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE);

                // Without the permission the restart is skipped, matching startLoader, which does
                // not start the loader until the grant.
                if(permissionCheck == PackageManager.PERMISSION_GRANTED)
                    getSupportLoaderManager().restartLoader(1, null, History.this);
            }
            else
            {
                getSupportLoaderManager().restartLoader(1, null, History.this);
            }
        }
    };

    private Handler handler = new Handler();
    /**
     * Shared between the delete action, which creates it, and DeleteTask, which updates and
     * dismisses it; it stays null until the first delete.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        onCursorLoaded(cursorLoader, cursor);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_history_gridview_layout);

        applyTypefaces();

        // get layout elements
        gridView = (GridView) findViewById(R.id.gridview);
        emptyView = findViewById(R.id.no_selected_video);

        // Select which adapter constructor is to be used based on android API level
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            adapter = new VideoHistoryAdapter(History.this, null, 0);
        }
        else
        {
            adapter = new VideoHistoryAdapter(History.this, null, false);
        }

        // set adapter
        gridView.setAdapter(adapter);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()
        {
            // Counts checked items only to build the action mode title; it is reset when the mode
            // is created and after a delete, e.g. checking three items then unchecking one gives
            // "2 selected".
            private int checkedCount = 0;

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                // Returning false tells the framework the menu needs no update after it was
                // created.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs whenever the mode ends, including after mode.finish() in the delete branch,
                // so the adapter's selection is cleared on each exit.
                adapter.clearSelection();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                checkedCount = 0;
                getMenuInflater().inflate(R.menu.contextual_menu, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch(item.getItemId())
                {
                    case R.id.item_delete:
                        checkedCount = 0;

                        // The ids are copied into a new set before mode.finish() ends the mode and
                        // clearSelection runs; e.g. three selected items start the dialog at
                        // "Deleted 0/3".
                        Set<Long> videoIds = new HashSet<>();
                        videoIds.addAll(adapter.getSelectedIds());

                        progressDialog = ProgressDialog.show(History.this, "", "Deleted 0/" +
                                videoIds.size(), true);
                        new DeleteTask().execute(videoIds);

                        mode.finish();
                        break;
                }

                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
            {
                // keep the adapter's selection and the action mode title in sync
                if(checked)
                {
                    checkedCount++;
                    adapter.setSelected(position, checked);
                }
                else
                {
                    checkedCount--;
                    adapter.deselect(position);
                }

                mode.setTitle(checkedCount + " selected");
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Columns are read by position: column 3 is sent as the video location and column
                // 2 as the title, under the keys VideoPlay reads, so these indexes must match the
                // loaded cursor's column order.
                adapter.getCursor().moveToPosition(position);

                Intent videoIntent = new Intent(History.this, VideoPlay.class);
                videoIntent.putExtra("com.t.t.vu", adapter.getCursor().getString(3));
                videoIntent.putExtra("com.t.t.vt", adapter.getCursor().getString(2));
                startActivity(videoIntent);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Sets the checked state to the opposite of the adapter's current selection for
                // this item and returns false, leaving the long click unconsumed.
                gridView.setItemChecked(position, !adapter.isSelected(position));
                return false;
            }
        });

        // Built here and used by onResume, which runs after onCreate, to register the receiver.
        intentFilter = new IntentFilter("downloadListener");

        // May return without starting the loader while permission is pending; the grid stays empty
        // of data until onRequestPermissionsResult starts it.
        startLoader();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new HistoryLoader(this);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor)
    {
        adapter.swapCursor(cursor);
        // A null cursor or one without a first row counts as empty and swaps the grid for the
        // empty view; moveToFirst also leaves the cursor on row 0.
        updateEmptyState(cursor == null ? true : !cursor.moveToFirst());
    }

    /**
     * Only drops the cursor; the visibility of the grid and empty view stays as the last load set
     * it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // This is called when the last Cursor provided to swapCursor() is
        // about to be closed.
        adapter.swapCursor(null);
    }

    @Override
    public int getTabIndex()
    {
        // Matches the History case of BaseActivity.navigateToTab, so tapping the history button
        // while here does nothing.
        return 3;
    }

    private void updateEmptyState(boolean empty)
    {
        if(emptyView != null && gridView != null)
        {
            if(!empty)
            {
                emptyView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
            else
            {
                emptyView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode)
        {
            // Request code 0 is the storage request made by startLoader; a grant starts the loader
            // that was not started then, and a denial falls through to the storage message.
            case 0:
                // Accepts only a single grant result, since startLoader asks for exactly one
                // permission under this code.
                if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // start the loader
                    getSupportLoaderManager().initLoader(1, null, this);
                    break;
                }
            default:
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.storage_permission), Snackbar
                        .LENGTH_SHORT).show();
                break;
        }

    }

    // starts the loader, asking for storage permission first where needed
    protected void startLoader()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // ask for permission to write files
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE);

            if(permissionCheck != PackageManager.PERMISSION_GRANTED)
            {
                // The rationale check covers read or write storage, but both branches request only
                // write storage, with request code 0.
                if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat
                        .shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    // Here the request waits until the user taps the Snackbar action; an
                    // indefinite Snackbar stays shown until then or until dismissed.
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.storage_permission), Snackbar
                            .LENGTH_INDEFINITE).setAction(R.string.yes, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ActivityCompat.requestPermissions(History.this, new String[] { Manifest.permission
                                            .WRITE_EXTERNAL_STORAGE},
                                    0);
                        }
                    }).show();
                }
                else
                {
                    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    0);
                }
            }
            else
            {
                getSupportLoaderManager().initLoader(1, null, this);
            }
        }
        else
        {
            getSupportLoaderManager().initLoader(1, null, this);
        }
    }

    /**
     * Takes the id set as its single parameter and publishes the number deleted so far; totalCount
     * is written in doInBackground and read when progress is shown on the UI thread.
     */
    class DeleteTask extends AsyncTask<Set<Long>, Integer, Void>
    {
        int totalCount = 0;

        @Override
        protected Void doInBackground(Set<Long>... params)
        {
            return deleteVideos(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDeleteFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            updateDeleteProgress(progress);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Clears the selection and restarts loader 1 so deleted videos leave the grid, then
         * dismisses the dialog opened by the delete action.
         */
        protected void onDeleteFinished(Void result)
        {
            super.onPostExecute(result);

            adapter.clearSelection();
            getSupportLoaderManager().restartLoader(1, null, History.this);

            progressDialog.dismiss();
        }

        protected void updateDeleteProgress(Integer... progress)
        {
            super.onProgressUpdate(progress);

            // E.g. after the second of three deletions the dialog shows "Deleted 2/3".
            progressDialog.setMessage(String.format("Deleted %d/%d", progress[0], totalCount));
        }

        protected Void deleteVideos(Set<Long>... params)
        {
            Set<Long> videosToBeDeleted = params[0];

            // An empty set deletes nothing and publishes no progress, so the dialog keeps "Deleted
            // 0/0" until onDeleteFinished dismisses it.
            if(!videosToBeDeleted.isEmpty())
            {
                totalCount = videosToBeDeleted.size();
                int i = 0;

                for(Long id : videosToBeDeleted)
                {
                    // Each id is appended to the external MediaStore video URI; the number of rows
                    // removed is not checked, so progress advances even when a delete matches
                    // nothing.
                    getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Video.Media
                            .EXTERNAL_CONTENT_URI, id), null, null);

                    publishProgress(++i);
                }
            }

            return null;
        }
    }
}
