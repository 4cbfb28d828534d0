package com.belrilor.gcm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    @Override
    public void onTokenRefresh() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        // Mark the token as not yet sent before restarting registration, so the refreshed token
        // gets uploaded.
        sharedPreferences.edit().putBoolean( QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();

        Intent intent = new Intent( this, RegistrationIntentService.class );
        startService( intent );
    }
}
