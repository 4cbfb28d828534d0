// Stand-in for Google Play services' instance ID: a push token made once per install and kept in SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private final SharedPreferences prefs;

	private InstanceID(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	/**
	 * Ignores both arguments and never throws, while the library asks a server for a token per
	 * sender and scope.
	 */
	public String getToken(String authorizedEntity, String scope) throws IOException {
		synchronized (InstanceID.class) {
			String token = prefs.getString("token", null);
			if (token == null) {
				token = UUID.randomUUID().toString();
				prefs.edit().putString("token", token).commit();
			}
			return token;
		}
	}
}
