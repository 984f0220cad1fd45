/*
 * Shows a grid of thumbnails from a cursor whose column 3 holds an image file path and column 0 a
 * row id. Each image loads through the shared ImageLoader with memory and disk caching and a video
 * icon while loading or on failure. Selection is kept in a map from row id to flag, so it stays
 * with the row rather than its position when the cursor changes; rows whose flag is true get a
 * blue background.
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

import com.aakashgoyalS.videodownloader18pr.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Set;

public class VideoHistoryAdapter extends CursorAdapter {

	private LayoutInflater inflater = null;
	private DisplayImageOptions imageOptions = null;
	private HashMap<Long, Boolean> selectedMap = new HashMap<Long, Boolean>();

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public VideoHistoryAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		inflater = (LayoutInflater) (context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.showImageOnLoading(R.drawable.ic_video).showImageOnFail(R.drawable.ic_video).build();
	}

	/**
	 * autoRequery is not passed on: the superclass always gets false.
	 */
	public VideoHistoryAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, false);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.showImageOnLoading(R.drawable.ic_video).showImageOnFail(R.drawable.ic_video).build();
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {

		ViewHolder viewHolder = (ViewHolder) (convertView.getTag());
		// column 3 holds the thumbnail file path, column 0 the row id
		String imageFile = mCursor.getString(3);
		// update content
		ImageLoader.getInstance().displayImage(
				"file://" + imageFile, viewHolder.thumbnail, imageOptions);

		// The background follows isSelected: a key mapped to false is not highlighted.
		if (isSelected(mCursor.getPosition())) {
			convertView
					.setBackgroundColor(context.getResources().getColor(
							R.color.blue));
		} else {
     convertView.setBackgroundColor(context.getResources().getColor(
        android.R.color.background_light));
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = inflater.inflate(
				R.layout.video_history_gridview_row_layout, null, false);
		ViewHolder viewHolder = new ViewHolder(convertView);
		convertView.setTag(viewHolder);
		return convertView;
	}

	private static class ViewHolder {
		private ImageView thumbnail;

		public ViewHolder(View baseView) {
			thumbnail = (ImageView) baseView.findViewById(R.id.thumbnail);
		}
	}

	/**
	 * Moves the adapter's cursor to position to read its id, so the cursor is left on that row
	 * afterwards; notifyDataSetChanged then redraws the grid with the new background.
	 */
	public void setSelected(int position, boolean selected) {
		getCursor().moveToPosition(position);
		selectedMap.put(getCursor().getLong(0), selected);
		notifyDataSetChanged();
	}

	/**
	 * Also moves the cursor; ids never passed to setSelected count as not selected.
	 */
	public boolean isSelected(int position) {
		getCursor().moveToPosition(position);
		Boolean selected = selectedMap.get(getCursor().getLong(0));
		return (selected == null ? false : selected);
	}

	/**
	 * Returns the map's live key view, so it changes as selections change and includes ids set to
	 * false with setSelected.
	 */
	public Set<Long> getSelectedIds() {
		return selectedMap.keySet();
	}

	/**
	 * Removes the id so that it leaves getSelectedIds, unlike setSelected(false), which leaves the key.
	 */
	public void deselect(int position) {
		getCursor().moveToPosition(position);
		selectedMap.remove(getCursor().getLong(0));
		notifyDataSetChanged();
	}

	/**
	 * Drops every id, so nothing is highlighted and getSelectedIds becomes empty.
	 */
	public void clearSelection() {
		selectedMap.clear();
		notifyDataSetChanged();
	}
}
