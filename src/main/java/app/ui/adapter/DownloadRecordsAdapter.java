/*
 * Binds download rows from a cursor with title, total_size, bytes_so_far and status columns. Each
 * row shows the name and status text, plus either a progress bar with a bytes/total/percent label
 * or just the total size. newView inflates the layout and caches its views in a ViewHolder, which
 * also applies the italic typeface once. bindView reads the cursor at its current row and updates
 * those views.
 */
package app.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import c.t.t.BaseActivity;
import app.model.download.DownloadStatus;
import app.download.utils.AppUtils;

import com.aakashgoyalS.videodownloader18pr.R;

public class DownloadRecordsAdapter extends CursorAdapter {

	private LayoutInflater inflater = null;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DownloadRecordsAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
	}

	/**
	 * autoRequery is not passed on: the superclass always gets false.
	 */
	public DownloadRecordsAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, false);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = inflater.inflate(R.layout.download_records, null,
				false);
		ViewHolder viewHolder = new ViewHolder(convertView);
		convertView.setTag(viewHolder);

		return convertView;
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {

		ViewHolder viewHolder = (ViewHolder) (convertView.getTag());
		// update content
		String title = cursor.getString(cursor.getColumnIndex("title"));
		viewHolder.nameText.setText(title);

		// Sizes are read as long, so files over 2 GB keep their size.
		long totalSize = cursor.getLong(cursor.getColumnIndex("total_size"));
		long bytesSoFar = cursor.getLong(cursor.getColumnIndex("bytes_so_far"));

		DownloadStatus status = DownloadStatus
				.fromCode(cursor.getInt(cursor.getColumnIndex("status")));

		String progress = "0";
		// A recycled row starts from no progress, not from the previous row's.
		viewHolder.progressBar.setProgress(0);
		// Running, paused and pending downloads show live progress; every other status shows only
		// the total size.
		if (status.equals(DownloadStatus.STATUS_RUNNING) || status.equals(DownloadStatus.STATUS_PAUSED)
				|| status.equals(DownloadStatus.STATUS_PENDING)) {

			// Both sizes must be positive: a zero total would divide by zero, and otherwise the
			// label keeps "0" percent.
			if (totalSize > 0 && bytesSoFar > 0) {
				// The product is taken in long before dividing; for example 512 of 2048 bytes
				// gives 51200 / 2048 = 25 percent.
				final int percent = (int) ((bytesSoFar * 100L) / totalSize);
				viewHolder.progressBar.setProgress(percent);
				progress = String.valueOf(percent);
			}

			viewHolder.percentageText.setText(AppUtils.formatSize(bytesSoFar) + "/"
					+ AppUtils.formatSize(totalSize) + " ( " + progress + "% )");
			viewHolder.percentageText.setVisibility(View.VISIBLE);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			// hide bytes
			viewHolder.bytesText.setVisibility(View.GONE);
		} else {
			// This branch leaves bytesText as it was, so its visibility carries over from whatever
			// the recycled row last showed.
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.percentageText.setText(AppUtils.formatSize(totalSize));
			// A failed download hides the size label entirely.
			if (status.equals(DownloadStatus.STATUS_FAILED)) {
				viewHolder.percentageText.setVisibility(View.GONE);
			} else {
				viewHolder.percentageText.setVisibility(View.VISIBLE);
			}
		}
		// The thumbnail is then tagged with this row's cursor position as an Integer under the
		// context-image id.
		viewHolder.statusText.setText(status.getText());

		// set tag
		viewHolder.thumbnail.setTag(R.id.current_download_context_image,
				Integer.valueOf(cursor.getPosition()));
	}

	private static class ViewHolder {
		public TextView nameText;
		public TextView bytesText;
		public TextView percentageText;
		public TextView statusText;
		public ImageView thumbnail;
		public ProgressBar progressBar;

		/**
		 * Looks up each child view once per inflated row; bindView relies on all of them being
		 * present in the download_records layout.
		 */
		public ViewHolder(View baseView) {
			progressBar = (ProgressBar) baseView
					.findViewById(R.id.download_manager_progressbar);
			nameText = (TextView) baseView.findViewById(R.id.download_name);
			percentageText = (TextView) baseView
					.findViewById(R.id.download_percentage);
			bytesText = (TextView) baseView.findViewById(R.id.download_bytes);
			statusText = (TextView) baseView
					.findViewById(R.id.download_status_actual);
			thumbnail = (ImageView) baseView
					.findViewById(R.id.current_download_context_image);

			BaseActivity.applyTypefaceSimpleItalic(nameText);
			BaseActivity.applyTypefaceSimpleItalic(percentageText);
			BaseActivity.applyTypefaceSimpleItalic(bytesText);
			BaseActivity.applyTypefaceSimpleItalic(statusText);
		}
	}
}
