/*
 * Runs the camera Wi-Fi configuration step. It reads the SSID and password passed in by the SSID
 * entry screen, looks up the network's security in the latest Wi-Fi scan results, and hands all
 * three to HiSmartWifiSet to start a smart connection. A one-second countdown runs alongside and
 * rewrites the tip text on each tick. onResume starts both the countdown and the connection, and
 * onPause stops both. The screen is left through back2Search to the camera search screen (on
 * timeout, on failure or from musicStopped) or through back to the SSID entry screen.
 */
package com.belrilor.P2P;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.hichip.HiSmartWifiSet;

import java.util.List;

public class AddDeviceConfigWifiSetActivity extends SherlockActivity {

	private WifiManager mWifiManager = null;

	private GifView gv_configWifiCamera = null;
	private TextView txtview_patient = null;

	/**
	 * Seconds left on the countdown. onPause does not reset it, so a resumed screen continues from
	 * the remaining value.
	 */
	private int wait = 60;

	private int mAuthMode = -1;

	private String ssid = null;
	private String password = null;

	private Handler handler = new Handler();

	/**
	 * Shows the current value and then decrements it, so starting from 60 it displays 60 down to 0
	 * over 61 ticks. After 0 is shown, wait becomes -1 and the screen returns to search, stopping
	 * the smart connection.
	 */
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			txtview_patient.setText(Html.fromHtml(String.format(getText(
					R.string.tip_setting_wifi_wait).toString(),
					"<font color=\"#ff0000\">" + Integer.toString(wait)
							+ "</font>")));
			wait--;
			if (wait >= 0)
				handler.postDelayed(this, 1000);
			else
				back2Search(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExitAppUtils.getInstance().addActivity(this);
		
		Bundle bundle = getIntent().getExtras();

		// These keys must match the ones AddDeviceConfigWifiSsidActivity.ok puts in the bundle.
		ssid = bundle.getString("wifi_ssid");
		password = bundle.getString("wifi_password");

		setContentView(R.layout.add_device_configwifi_set);

		txtview_patient = (TextView) findViewById(R.id.txtview_patient);
		gv_configWifiCamera = (GifView) findViewById(R.id.gif_configwifi_camera);
		gv_configWifiCamera.setMovieResource(R.raw.configwifi_camera);

		setTitle(getText(R.string.dialog_AddCamera));
		txtview_patient.setText(Html.fromHtml(String.format(getText(
				R.string.tip_setting_wifi_wait).toString(),
				"<font color=\"#ff0000\">" + Integer.toString(wait)
						+ "</font>")));
	}

	/**
	 * A negative auth mode means Wi-Fi is off or no security was found for the SSID. No connection
	 * was started in that case, so back2Search is told not to stop one.
	 */
	public void setWifi(String ssid, String password) {
		int auth = this.getAuth(ssid);

		if (auth >= 0) {
			HiSmartWifiSet.HiStartSmartConnection(ssid, password, (byte) auth);
		} else
			back2Search(false);

	}

	/**
	 * Walks the last scan results for entries whose SSID equals the given one exactly. The first
	 * branch that matches a secured entry ends the loop, with rules tried from WEP, then from the
	 * richest PSK cipher mix down to EAP only. Example: capabilities holding WPA-PSK, WPA2-PSK,
	 * CCMP and TKIP give 14 before the 13 or 12 branches are reached.
	 */
	private int getAuth(String ssid) {

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		if (!mWifiManager.isWifiEnabled())
			return -1;

		mWifiManager.getConnectionInfo();
		List<ScanResult> ScanResultlist = mWifiManager.getScanResults();

		int len = ScanResultlist.size();

		for (int i = 0; i < len; i++) {

			ScanResult AccessPoint = ScanResultlist.get(i);

			if (!AccessPoint.SSID.equals(ssid))
				continue;

			boolean WpaPsk = AccessPoint.capabilities.contains("WPA-PSK");

			boolean Wpa2Psk = AccessPoint.capabilities.contains("WPA2-PSK");

			boolean Wpa = AccessPoint.capabilities.contains("WPA-EAP");

			boolean Wpa2 = AccessPoint.capabilities.contains("WPA2-EAP");

			boolean Tkip = AccessPoint.capabilities.contains("TKIP");

			boolean AES = AccessPoint.capabilities.contains("CCMP");

			// Any entry advertising WEP gets mode 1 whatever its other flags are, because this
			// test runs first.
			if (AccessPoint.capabilities.contains("WEP")) {
				mAuthMode = 1;
				break;
			} else if (WpaPsk && Wpa2Psk && AES && Tkip) {

				mAuthMode = 14;
				break;

			} else if (WpaPsk && Wpa2Psk && Tkip) {

				mAuthMode = 13;

				break;
			} else if (WpaPsk && Wpa2Psk && AES) {

				mAuthMode = 12;

				break;
			} else if (Wpa2Psk && AES && Tkip) {

				mAuthMode = 11;

				break;
			} else if (Wpa2Psk && Tkip) {

				mAuthMode = 10;

				break;
			} else if (Wpa2Psk && AES) {

				mAuthMode = 9;

				break;
			} else if (WpaPsk && AES && Tkip) {

				mAuthMode = 8;

				break;
			} else if (WpaPsk && Tkip) {

				mAuthMode = 7;

				break;
			} else if (WpaPsk && AES) {

				mAuthMode = 6;

				break;
			} else if (Wpa && Wpa2) {

				mAuthMode = 5;

				break;
			} else if (Wpa2) {
				mAuthMode = 4;

				break;
			} else if (Wpa) {
				mAuthMode = 3;

				break;
			} else {

				// open network; keep scanning in case another entry with the same SSID is secured
				mAuthMode = 0;

			}

		}

		Log.d("camera", "Auth Mode  = " + Integer.toString(mAuthMode));

		return mAuthMode;

	}

	public void back2Search(boolean stopWifiSet) {

		if (stopWifiSet)
			HiSmartWifiSet.HiStopSmartConnection();

		Intent intent = new Intent();
		intent.setClass(AddDeviceConfigWifiSetActivity.this,
				SearchCameraActivity.class);

		startActivity(intent);

		finish();
	}

	public void back(View v) {
		// Cancels the pending countdown tick before leaving, so it cannot call back2Search after
		// the screen has moved on.
		handler.removeCallbacks(task);

		HiSmartWifiSet.HiStopSmartConnection();

		Intent intent = new Intent();
		intent.setClass(AddDeviceConfigWifiSetActivity.this,
				AddDeviceConfigWifiSsidActivity.class);

		startActivity(intent);

		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing removes the countdown tick and halts the smart connection. onResume posts the
		// tick again and calls HiStartSmartConnection again through setWifi.
		handler.removeCallbacks(task);

		HiSmartWifiSet.HiStopSmartConnection();
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(task);
		setWifi(ssid, password);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Every key returns true, so Back and all other keys skip the default Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);

		}

		return true;
	}

	public void musicStopped(View v) {

		back2Search(true);

	}

}
