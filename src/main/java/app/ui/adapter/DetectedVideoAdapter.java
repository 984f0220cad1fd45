/*
 * Fills a list row for each DetectedVideo with its name, a formatted size shown only when not
 * blank, and three image views tagged with the video's URL. Rows are inflated once, with their
 * child views cached in a ViewHolder stored as the row's tag. Recycled rows reuse that holder and
 * only have their tags and text refreshed.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import c.t.t.MainActivity;
import app.download.media.model.DetectedVideo;
import app.download.utils.AppUtils;

import com.aakashgoyalS.videodownloader18pr.R;

import java.util.List;

public class DetectedVideoAdapter extends ArrayAdapter<DetectedVideo> {

	public DetectedVideoAdapter(Context context, int resourceId,
			List<DetectedVideo> objects) {
		super(context, resourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DetectedVideo videoEntry = getItem(position);
		ViewHolder viewHolder = null;

		// A null convertView means no row can be recycled, so the layout is inflated and its views
		// are looked up once here.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.detected_video_layout,
					null, false);
			viewHolder = new ViewHolder();
			viewHolder.contextImage = (ImageView) (convertView
					.findViewById(R.id.current_download_context_image));
			viewHolder.downloadImage = (ImageView) (convertView
					.findViewById(R.id.download));
			viewHolder.playImage = (ImageView) (convertView
					.findViewById(R.id.play));
			viewHolder.nameText = (TextView) (convertView
					.findViewById(R.id.download_name));
			viewHolder.infoText = (TextView) (convertView
					.findViewById(R.id.download_info));

			viewHolder.position = position;

			// Each image gets the URL under its own view id as key, so code reading the tag later
			// finds the URL of this item.
			viewHolder.contextImage.setTag(
					R.id.current_download_context_image, videoEntry.getUrl());
			viewHolder.downloadImage.setTag(R.id.download, videoEntry.getUrl());
			viewHolder.playImage.setTag(R.id.play, videoEntry.getUrl());

			convertView.setTag(viewHolder);

			// apply fonts
			MainActivity.applyTypefaceSimpleItalic(viewHolder.nameText);
			MainActivity.applyTypefaceSimpleItalic(viewHolder.infoText);
		} else {
			viewHolder = (ViewHolder) (convertView.getTag());
			viewHolder.position = position;

			// The tags are set again on reuse because the recycled row last showed another item,
			// whose URL it would otherwise still carry.
			viewHolder.contextImage.setTag(
					R.id.current_download_context_image, videoEntry.getUrl());
			viewHolder.downloadImage.setTag(R.id.download, videoEntry.getUrl());
			viewHolder.playImage.setTag(R.id.play, videoEntry.getUrl());

			convertView.setTag(viewHolder);
		}

		// update content
		viewHolder.nameText.setText(videoEntry.getName());
		// When the formatted size is blank the text view is hidden with GONE, so it takes no
		// space, and it is shown again for rows that have a size.
		String infoText = AppUtils.formatSizeFromString(videoEntry.getInfo());
		if (AppUtils.isBlank(infoText)) {
			viewHolder.infoText.setVisibility(View.GONE);
		} else {
			viewHolder.infoText.setVisibility(View.VISIBLE);
			viewHolder.infoText.setText(infoText);
		}

		return convertView;
	}

	private static class ViewHolder {
		public TextView nameText;
		public TextView infoText;
		public ImageView contextImage;
		public ImageView downloadImage;
		public ImageView playImage;
		public int position;
	}
}
