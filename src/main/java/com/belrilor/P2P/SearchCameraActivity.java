/*
 * Runs the SDK's LAN search on a worker thread and lists each answer as its uid above its IP.
 * Tapping a row opens AddDeviceActivity with that uid and the H264 model, and the three buttons
 * open the manual form, the Wi-Fi setup or the camera list. Every way out finishes this screen.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.NSCamera.CAMERA_MODEL;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cameras the LAN search finds; a tap adds that camera. VideoList finishes when it
 * opens this screen, so Back starts it again.
 */
public class SearchCameraActivity extends Activity
{
	private ListView searchListView;
	/**
	 * Kept in step with the rows shown, so a tapped position indexes its uid here.
	 */
	private List<String> uidList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ExitAppUtils.getInstance().addActivity(this);
		setTitle(getText(R.string.dialog_AddCamera));
		setContentView(R.layout.search_camera);

		searchListView = (ListView) findViewById(R.id.searchListView);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Bundle extras = new Bundle();
				// The model travels as its enum ordinal, so the receiving screen must read it with
				// the same enum order.
				extras.putInt("dev_model", CAMERA_MODEL.CAMERA_MODEL_H264.ordinal());
				extras.putString("dev_uid", uidList.get(position));
				Intent intent = new Intent(SearchCameraActivity.this, AddDeviceActivity.class);
				intent.putExtras(extras);
				startActivity(intent);
				finish();
			}
		});

		// The search waits for answers, so it runs off the main thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				// Blocks for the search; the result is handed to the UI thread because only that
				// thread may touch the ListView.
				final st_LanSearchInfo[] infos = Camera.SearchLAN();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						showCameras(infos);
					}
				});
			}
		}).start();
	}

	private void showCameras(st_LanSearchInfo[] infos)
	{
		List<String> rows = new ArrayList<String>();
		// A null result still sets an adapter, leaving an empty list.
		if (infos != null)
		{
			for (st_LanSearchInfo info : infos)
			{
				// Adding in the same loop as the rows keeps both lists aligned by index.
				uidList.add(info.UID);
				rows.add(info.UID + "\n" + info.IP);
			}
		}
		searchListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	/**
	 * Click handler with a View parameter; the view itself is not used, so back passes null below.
	 */
	public void addManually(View v)
	{
		Intent intent = new Intent(this, AddDeviceActivity.class);
		startActivity(intent);
		finish();
	}

	public void wifiSetup(View v)
	{
		Intent intent = new Intent(this, AddDeviceConfigWifiSsidActivity.class);
		startActivity(intent);
		finish();
	}

	public void back(View v)
	{
		Intent intent = new Intent(this, VideoList.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is routed to the same path as the Back button, returning to the camera list
			// instead of the previous activity.
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
