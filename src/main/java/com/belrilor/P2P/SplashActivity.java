/*
 * Launcher screen that initialises the CameraClient singleton with the application context, then
 * the camera SDK, and forwards to LoginActivity or VideoList by MyConfig.getHasAccount.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrilor.P2P.global.MyConfig;
import com.tutk.IOTC.Camera;

/**
 * The launcher: starts the camera SDK and opens the log-in screen, or the camera list when the
 * brand has no accounts.
 */
public class SplashActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The application context is passed so the singleton does not keep this short-lived
		// activity alive.
		CameraClient.shareCameraClient().init(getApplicationContext());
		Camera.init();
		Intent intent;
		if (MyConfig.getHasAccount())
			intent = new Intent(this, LoginActivity.class);
		else
			intent = new Intent(this, VideoList.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back never returns to it.
		finish();
	}
}
