/*
 * Lists the video files of a folder named in the launching intent, in reverse name order, and
 * opens the player when a row is tapped. The folder is read into the shared static VIDEO_FILES,
 * files that yield no thumbnail are dropped, and the rows are built from what remains. The player
 * activity makes the same two static calls on the same folder, so a tapped position indexes the
 * same file there.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordVideoListActivity extends Activity {

	private List<Map<String, Object>> listItems;
	private ListView recordVideoListView;
	private RecordVideoListViewAdapter recordVideoListViewAdapter;

	/**
	 * Shared with the player activity; each setVideoPath call replaces its whole contents.
	 */
	static final List<String> VIDEO_FILES = new ArrayList<String>(20);
	private String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_video_list);

		// Requires extras holding "video_path"; getExtras() returns null when the intent carries
		// no extras at all.
		videoPath = getIntent().getExtras().getString("video_path");

		recordVideoListView = (ListView) findViewById(R.id.recordVideoListView);
		

		setVideoPath(videoPath);

		// Must run after setVideoPath and before getListItems, so that row positions and
		// VIDEO_FILES indices refer to the same files.
		removeCorruptVideo();
		
		listItems = getListItems();
		recordVideoListViewAdapter = new RecordVideoListViewAdapter(this,
				listItems);

		recordVideoListView.setAdapter(recordVideoListViewAdapter);
		recordVideoListView.setLongClickable(true);
		recordVideoListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String videopathString = VIDEO_FILES.get(position);
						Log.i("onItemClick", "position=" + position + "---id="
								+ id + "--videopathString=" + videopathString);
						Intent intent = new Intent(RecordVideoListActivity.this,RecordVideoPlayActivity.class);  
						// Sends the folder and the index rather than the file path; the player
						// rebuilds the list to resolve the index.
						intent.putExtra("video_path", videoPath);
						intent.putExtra("position", position);
						RecordVideoListActivity.this.startActivity(intent);
					}
				});

		recordVideoListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						String videopathString = (String) listItems.get(
								position).get("video_path");
						Log.i("onItemLongClick", "position=" + position
								+ "---id=" + id + "--videopathString="
								+ videopathString);
						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});
	}

	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		// One map per entry, in VIDEO_FILES order, so a row's position equals its index in
		// VIDEO_FILES.
		for (int i = 0; i < VIDEO_FILES.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("video_path", VIDEO_FILES.get(i));
			listItems.add(map);
		}

		return listItems;
	}

	public static synchronized void setVideoPath(String path) {
		// Cleared first; a folder that cannot be listed, or is empty, leaves the list empty.
		VIDEO_FILES.clear();
		File folder = new File(path);
		String[] imageFiles = folder.list();
		if (imageFiles == null || imageFiles.length <= 0) {
			return;
		}
		// Sorted by name and then reversed: files a.mp4 and b.mp4 in folder /v give [/v/b.mp4,
		// /v/a.mp4].
		Arrays.sort(imageFiles);
		for (String imageFile : imageFiles) {
			VIDEO_FILES.add(path + "/" + imageFile);
		}
		// Newest files first
		Collections.reverse(VIDEO_FILES);
	}

	/**
	 * Drops every video for which no thumbnail can be created.
	 */
	public static void removeCorruptVideo() {
		Bitmap bitmap;
		// Iterator.remove lets entries be dropped during the walk without a
		// ConcurrentModificationException.
		Iterator<String> itVideoFile = VIDEO_FILES.iterator();
		String videoString;
		while (itVideoFile.hasNext()) {
			videoString = itVideoFile.next();
			bitmap = ThumbnailUtils
					.createVideoThumbnail(videoString,
							MediaStore.Video.Thumbnails.MICRO_KIND);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 90, 60);
			if (bitmap == null) {
				itVideoFile.remove();
			}
		}
	}
}
