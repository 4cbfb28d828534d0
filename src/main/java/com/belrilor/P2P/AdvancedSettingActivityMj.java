/*
 * Shows the advanced settings screen for an MJPEG camera picked by its uid. onCreate reads the uid
 * and model from the intent and hides the sharing panel when MyConfig reports no account. It also
 * registers the activity as an IOTC listener on the matching camera in VideoList.cameraList, and
 * onDestroy removes that listener again. All the listener callbacks are empty, and shareCamera
 * opens ShareCameraActivity for the same uid.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belrilor.P2P.global.MyConfig;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.NSCamera;

public class AdvancedSettingActivityMj extends Activity implements IRegisterIOTCListener {

	
	private MyMjpegCamera mmjpegCamera;
	private String camera_modelString;
	private String mCamera_uid;
	
	
	boolean stopCheck = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExitAppUtils.getInstance().addActivity(this);
		// 先设置titlebar
		setTitle(getText(R.string.dialog_AdvancedSetting));
		// Keeps the display awake while this screen's window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 再加载layout
		setContentView(R.layout.advanced_settings_mj);
		// The launching intent must carry extras with dev_uid. A null uid makes the lookup below
		// throw at equalsIgnoreCase.
		Bundle bundle = this.getIntent().getExtras();
		camera_modelString = bundle.getString("camera_model");
		mCamera_uid = bundle.getString("dev_uid");
		
		
		// Without an account the share panel is set to GONE, so it takes no space in the layout.
		if (!MyConfig.getHasAccount()) {
			LinearLayout shareView=(LinearLayout)this.findViewById(R.id.panelshareSetting);
			shareView.setVisibility(View.GONE);
		}
		
		
		
		
		// Matches dev_uid against camera.ddns ignoring case. If nothing matches, mmjpegCamera
		// stays null and no listener is registered. A matching entry must be a MyMjpegCamera or
		// the cast throws.
		// 查找摄像机并注册监听
		for (NSCamera camera : VideoList.cameraList)
		{
			if (mCamera_uid.equalsIgnoreCase(camera.ddns)) {
				mmjpegCamera = (MyMjpegCamera)camera;
				mmjpegCamera.registerIOTCListener(this);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

			// Finishes the activity on Back and then still passes the event on to the default
			// handling.
			quit(null);
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Configuration cfg = getResources().getConfiguration();

		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		stopCheck = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Guarded because the lookup in onCreate leaves mmjpegCamera null when no camera matched.
		if (mmjpegCamera != null) {
			mmjpegCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}

	public void quit(View v) {
		finish();
	}

	@Override
	public void receiveChannelInfo(NSCamera camera, int sessionChannel,
			int resultCode) {

	}

	@Override
	public void receiveFrameData(NSCamera camera, int sessionChannel,
			Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(NSCamera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(NSCamera camera, int resultCode) {

	}
	
	@Override
	public void receiveIOCtrlData(NSCamera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		
	}

	/**
	 * Sends the model as the fixed CAMERA_MODEL_MJPEG rather than the camera_model extra received
	 * in onCreate, with dev_uid taken from the stored uid.
	 */
	public void shareCamera(View view)
	{
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", this.mCamera_uid);
		bundle.putString("camera_model", "CAMERA_MODEL_MJPEG");
		
	
			
		
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(AdvancedSettingActivityMj.this, ShareCameraActivity.class);
		
		startActivity(intent);
		
	}
	
	

}
