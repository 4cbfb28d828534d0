/*
 * Lets the user confirm the SSID and enter the password of the phone's current Wi-Fi network
 * before camera configuration. onCreate fills the SSID field from the connection info, or goes
 * straight back to the camera search screen if Wi-Fi is off. ok passes the two values on to
 * AddDeviceConfigWifiSetActivity in a bundle.
 */
package com.belrilor.P2P;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;

public class AddDeviceConfigWifiSsidActivity extends SherlockActivity {

	private WifiManager mWifiManager;

	private EditText edtWifiSsid;
	private EditText edtWifiPassword;

	private Button btnShowPassword;

	/**
	 * Returns an empty string while the field is unbound, so callers never get null.
	 */
	private String getWifiSsid() {
		return edtWifiSsid != null ? edtWifiSsid.getText().toString() : "";
	}

	private String getWifiPassword() {
		return edtWifiPassword != null ? edtWifiPassword.getText().toString()
				: "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExitAppUtils.getInstance().addActivity(this);
		
		setContentView(R.layout.add_device_configwifi_inputssid);

		setTitle(getText(R.string.dialog_AddCamera));

		btnShowPassword = (Button) findViewById(R.id.btnShowPassword);
		edtWifiSsid = (EditText) findViewById(R.id.edtWifiSsid);
		edtWifiPassword = (EditText) findViewById(R.id.edtWifiPassword);

		edtWifiPassword.requestFocus();

		if (!initSsid())
			back(null);
	}

	public void back(View v) {
		Intent intent = new Intent();
		intent.setClass(AddDeviceConfigWifiSsidActivity.this,
				SearchCameraActivity.class);

		startActivity(intent);

		finish();

	}

	public void ok(View v) {
		if (checkValue()) {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The keys wifi_ssid and wifi_password are the ones
			// AddDeviceConfigWifiSetActivity.onCreate reads back.
			bundle.putString("wifi_ssid", getWifiSsid());
			bundle.putString("wifi_password", getWifiPassword());
			intent.putExtras(bundle);
			intent.setClass(AddDeviceConfigWifiSsidActivity.this,
					AddDeviceConfigWifiSetActivity.class);

			startActivity(intent);

			finish();
		}

	}

	/**
	 * Only the SSID is required. An empty password passes and is sent on as an empty string.
	 */
	private boolean checkValue() {
		return getWifiSsid().isEmpty() ? false : true;
	}

	/**
	 * Flips between plain text and the password variation. An input type of exactly
	 * TYPE_CLASS_TEXT becomes masked and shows the eye icon; any other value becomes plain
	 * TYPE_CLASS_TEXT and shows the eye2 icon.
	 */
	public void showPassword(View v) {
		int mask = edtWifiPassword.getInputType();

		mask = (mask == InputType.TYPE_CLASS_TEXT) ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
				: InputType.TYPE_CLASS_TEXT;

		btnShowPassword
				.setBackgroundResource(mask == InputType.TYPE_CLASS_TEXT ? R.drawable.eye2
						: R.drawable.eye);
		edtWifiPassword.setInputType(mask);

	}

	private boolean initSsid() {
		boolean result;
		mWifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);

		if (mWifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

			String mConnectedSsid = wifiInfo.getSSID();

			int iLen = mConnectedSsid.length();

			// getSSID can wrap the name in double quotes, so a value such as Home with surrounding
			// quotes becomes Home once the first and last characters are dropped.
			if (mConnectedSsid.startsWith("\"")
					&& mConnectedSsid.endsWith("\""))
				mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);

			edtWifiSsid.setText(mConnectedSsid);

			result = true;

		} else
			result = false;
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back, like every other key, is consumed by returning true, and it leads to the search
		// screen rather than to the previous activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
		}

		return true;
	}
}
