/*
 * Logs the action of each broadcast it receives and starts the GCM service when the Play services
 * check passes.
 */
package com.belrilor.P2P;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrilor.gcm.GCMUtils;

public class ReplaceBroadcastReceiver extends BroadcastReceiver {

	private final static String TAG = "package";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i(TAG, intent.getAction());

		if (GCMUtils.checkPlayServices(context, null)) {
			GCMUtils.startGCMService(context);
		}
	}

}
