package com.belrilor.gcm;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Every field arrives as a string. EventType and EventTime must be decimal numbers; the
        // catch below only handles JSONException.
        String uid = data.getString("UID");
        String cameraname = data.getString("CameraName");
        String cameraModel = data.getString("CameraModel");
        String eventType = data.getString("EventType");
        String eventTime = data.getString("EventTime");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "uid: " + uid );

        from.startsWith("/topics/");

        try {
            // "gcm" marks the source for the connection-state check in canPush.
            if ( GCMUtils.canPush(this, uid, "gcm") ) {
                GCMUtils.sendEventAlarmNotification( uid, cameraname, cameraModel,
                        Integer.parseInt(eventType), Long.parseLong(eventTime), getApplicationContext() );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
