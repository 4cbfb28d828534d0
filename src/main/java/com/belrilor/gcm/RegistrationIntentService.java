/*
 * An IntentService that, on its worker thread, fetches a push token from InstanceID with the
 * configured sender id and binds it to the current user through CameraClient. It records in
 * default SharedPreferences whether the bind succeeded.
 */
package com.belrilor.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belrilor.P2P.CameraClient;
import com.belrilor.P2P.global.MyConfig;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets the push token and binds it to the logged-in user on the account server.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        // The name given to the service's worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // getToken blocks on the network, which is allowed here because onHandleIntent runs
            // off the main thread.
            String token = InstanceID.getInstance(this).getToken(MyConfig.getGCMDefaultSenderID(), "GCM");
            Log.i(TAG, "GCM Registration Token: " + token);
            CameraClient.shareCameraClient().BindUserDevice(this, token);
            // Set only after BindUserDevice returns without an exception.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Any failure, in the token or in the bind, stores false, so the flag always reflects
            // the last attempt.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
    }
}
