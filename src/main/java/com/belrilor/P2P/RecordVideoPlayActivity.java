package com.belrilor.P2P;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Started from the recording list with the "video_path" and "position" extras.
 */
public class RecordVideoPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_video_play);

		// Rebuilds the list the recording list shows for this folder, so position picks the same file.
		Bundle bundle = getIntent().getExtras();
		RecordVideoListActivity.setVideoPath(bundle.getString("video_path"));
		RecordVideoListActivity.removeCorruptVideo();
		String videoFile = RecordVideoListActivity.VIDEO_FILES.get(bundle.getInt("position"));

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setVideoPath(videoFile);
		videoView.start();
	}
}
