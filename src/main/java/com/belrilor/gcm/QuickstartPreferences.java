package com.belrilor.gcm;

/**
 * Shared preference keys for tracking GCM token registration.
 */
public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String SENT_TOKEN_TO_SERVER_Times = "sentTokenToServerTimes";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

}
