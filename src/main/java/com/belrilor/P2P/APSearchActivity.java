/*
 * Lists the last Wi-Fi scan's SSIDs that begin with the model name passed in, and joining one adds
 * an open-network configuration and switches to it. onCreate fills ssidList once from
 * getScanResults and starts no new scan, so the list reflects whatever scan the system last
 * finished. The list adapter shows that same list, so a tap's position indexes it directly. Every
 * way out goes through back: a tap, the back key or a view-bound button. back opens
 * SearchCameraActivity and finishes this screen.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Wi-Fi networks of the last scan whose SSID starts with the "modelname" extra (e.g.
 * TH671). A tap joins that open network and goes on to the LAN search.
 */
public class APSearchActivity extends Activity
{
	private WifiManager mWifiManager;
	/**
	 * Filled once in onCreate and shown by the ArrayAdapter, so tap positions match its indices.
	 */
	private List<String> ssidList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ExitAppUtils.getInstance().addActivity(this);
		setContentView(R.layout.ap_search);

		String modelName = getIntent().getExtras().getString("modelname");
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results != null)
		{
			for (ScanResult result : results)
			{
				if (result.SSID.startsWith(modelName))
				{
					ssidList.add(result.SSID);
				}
			}
		}

		ListView apListView = (ListView) findViewById(R.id.apListView);
		apListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ssidList));
		apListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				joinNetwork(ssidList.get(position));
				back(null);
			}
		});
	}

	// The camera's access point is open, so the network needs no key.
	private void joinNetwork(String ssid)
	{
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes a plain SSID inside double quotes, e.g. TH671-01 becomes
		// "TH671-01".
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		int netId = mWifiManager.addNetwork(config);
		// Passing true disables the other configured networks, so the phone attaches to this one.
		mWifiManager.enableNetwork(netId, true);
	}

	public void back(View v)
	{
		Intent intent = new Intent();
		intent.setClass(this, SearchCameraActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back returns to the camera search rather than the previous screen, and returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
