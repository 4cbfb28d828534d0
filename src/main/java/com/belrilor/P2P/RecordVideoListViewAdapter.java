/*
 * Feeds a ListView with one row per map in the given list, reading the file path under
 * "video_path". Each bind builds a micro thumbnail from the video file and shows the file name.
 * The list is held by reference, so changes to it show after notifyDataSetChanged.
 */
package com.belrilor.P2P;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * A row per recording: its thumbnail and its file name, from the map key "video_path".
 */
public class RecordVideoListViewAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private List<Map<String, Object>> listItems;

	public RecordVideoListViewAdapter(Context context, List<Map<String, Object>> listItems)
	{
		this.inflater = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount()
	{
		// The caller's list is not copied, so its size at call time is the row count.
		return listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they change when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused and only its contents are replaced below.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.record_video_item, parent, false);
		}
		String path = (String) listItems.get(position).get("video_path");
		ImageView thumbImageView = (ImageView) convertView.findViewById(R.id.recordThumbImageView);
		// The thumbnail is decoded from the file on every bind on the calling thread; when no
		// frame can be read, createVideoThumbnail returns null and the image view is left empty.
		thumbImageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND));
		TextView nameTextView = (TextView) convertView.findViewById(R.id.recordNameTextView);
		// Only the last path segment is shown, so /a/b/clip.mp4 appears as clip.mp4.
		nameTextView.setText(new File(path).getName());
		return convertView;
	}
}
