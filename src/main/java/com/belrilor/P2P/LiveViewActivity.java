/*
 * Shows live frames of one camera while the screen is in front. onResume registers as the camera's
 * listener and starts video, and onPause stops video and unregisters, so frames arrive only
 * between the two. Frames come in off the main thread and are posted to the ImageView.
 * openRecordings passes the camera's recording folder under the app's files directory.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belrilor.gcm.GCMUtils;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.NSCamera;

import java.io.File;

/**
 * Shows one camera's frames full size. The camera is the entry of VideoList.cameraList whose uid
 * matches the "dev_uid" extra, ignoring case. Video runs only while this screen is resumed.
 */
public class LiveViewActivity extends Activity implements IRegisterIOTCListener
{
	// GCMUtils.canPush reads it to skip alarms of the camera shown here.
	public NSCamera mCamera;
	private ImageView liveImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ExitAppUtils.getInstance().addActivity(this);
		setContentView(R.layout.live_view);
		liveImageView = (ImageView) findViewById(R.id.liveImageView);

		// The remote event is handled once it is shown, so VideoList does not open it again.
		GCMUtils.SetRemoteEventCamera(null, getApplicationContext());

		String devUID = getIntent().getExtras().getString("dev_uid");
		for (NSCamera camera : VideoList.cameraList)
		{
			// Matching ignores case, and mCamera stays null if nothing matches.
			if (devUID.equalsIgnoreCase(camera.uid))
			{
				mCamera = camera;
				break;
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mCamera.registerIOTCListener(this);
		mCamera.startVideo();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mCamera.stopVideo();
		mCamera.unregisterIOTCListener(this);
	}

	public void openRecordings(View view)
	{
		// E.g. uid ABC gives the folder record/ABC inside the app's files directory.
		File folder = new File(getFilesDir(), "record/" + mCamera.uid);
		Intent intent = new Intent(this, RecordVideoListActivity.class);
		intent.putExtra("video_path", folder.getAbsolutePath());
		startActivity(intent);
	}

	@Override
	public void receiveFrameData(NSCamera camera, int avChannel, final Bitmap bmp)
	{
		// Frames of other cameras are dropped.
		if (camera != mCamera)
		{
			return;
		}
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				liveImageView.setImageBitmap(bmp);
			}
		});
	}
}
