package com.belrilor.gcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.belrilor.P2P.CameraClient;
import com.belrilor.P2P.ExitAppUtils;
import com.belrilor.P2P.LiveViewActivity;
import com.belrilor.P2P.R;
import com.belrilor.P2P.VideoList;
import com.belrilor.P2P.global.MyConfig;
import com.tutk.IOTC.L;
import com.tutk.IOTC.NSCamera;

import java.util.List;

import org.json.JSONException;

/**
 * Helpers for push events: a Play Services check, a per-camera event counter and remembered camera
 * in default shared preferences, and one notification per camera, keyed by the uid's hashCode.
 */
public class GCMUtils {

    private static final String TAG = "belrilor.GCMUtils";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static boolean checkPlayServices(Context context, Activity activity) {
        boolean supported = false;

        // With no sender ID configured, push is off and Play Services is not queried.
        if ( MyConfig.getGCMDefaultSenderID() == null ||
                MyConfig.getGCMDefaultSenderID().length()<=0 ) {
            return false;
        }

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable( context );
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // The resolution dialog needs an activity; without one the method only returns
                // false.
                if ( activity != null )
                    apiAvailability.getErrorDialog(activity, resultCode,
                         PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
        } else
            supported = true;

        return supported;
    }

    public static void startGCMService( Context context ) {
        Intent intent = new Intent( context, RegistrationIntentService.class);
        context.startService( intent );
    }

    /**
     * Key is uid + "pushCount". Returns the incremented value: stored 2 becomes 3, and 3 is
     * returned.
     */
    public static int AddEventNotifyCount( String uid, Context context ) {
        String key = uid + "pushCount";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int count = prefs.getInt(key, 0);
        SharedPreferences.Editor editor = prefs.edit();
        count++;
        editor.putInt(key, count).apply();

        return count;
    }

    public static void ClearEventNotifyCount( String uid, Context context ) {
        String key = uid + "pushCount";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key).apply();
    }

    public static void SetRemoteEventCamera( String uid, Context context ) {
        String key = "RemoteEventCamera";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // A null uid removes the key rather than storing null.
        if ( uid == null )
            editor.remove( key ).apply();
        else
            editor.putString( key, uid ).apply();
    }

    public static String GetRemoteEventCamera( Context context ) {
        String key = "RemoteEventCamera";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString( key, null );
    }

    public static void sendEventAlarmNotification( String uid, String nickName, String camModel,
                                                   int eventType, long eventTime,
                                                   Context context ) throws JSONException {
        L.i( TAG, "showNotification---uid=" + uid );

        // Incremented before building so the title carries the running total, e.g. "(3)" for the
        // third event since the notification was last opened.
        int count = AddEventNotifyCount( uid, context );

        Intent intent = new Intent( context, NotificationRedirectActivity.class );
        Bundle bundle = new Bundle();
        bundle.putString( "dev_uid", uid );
        bundle.putString( "dev_nickname", nickName );
        bundle.putString( "dev_model", camModel );
        intent.putExtras( bundle );

        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP );

        Log.i( TAG, "requestCode: " + uid.hashCode() );
        // Request code and notification id are both uid.hashCode(). Each camera keeps one
        // notification, and FLAG_UPDATE_CURRENT replaces its extras on every new event.
        PendingIntent pendingIntent = PendingIntent.getActivity( context, uid.hashCode(), intent,
                                                   PendingIntent.FLAG_UPDATE_CURRENT );

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setWhen( eventTime )
                .setContentTitle(String.format(context.getText(R.string.ntfIncomingEvent).toString(), nickName)
                        + "(" + count + ")" )
                .setContentText(
                        String.format(context.getText(R.string.ntfLastEventIs).toString(), VideoList.getEventType( context, eventType, false)) )
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL);


        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(uid.hashCode(), notificationBuilder.build());
    }

    public static boolean canPush( Context context, String uid, String from ) {
        ActivityManager am = (ActivityManager) context.getSystemService( Activity.ACTIVITY_SERVICE );
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        // No running task to inspect, so the push is allowed.
        if ( list.isEmpty() ) return true;
        ComponentName cn = list.get(0).topActivity;
        L.i( TAG, "ComponentName: " + cn.getClassName());
        // No notification while the camera list screen is on top.
        if ( cn.getClassName().equals( VideoList.class.getName())) return false;

        // Logged-in account with an empty camera list gets no push. An account that is not logged
        // in gets the push without any per-camera checks.
        if ( MyConfig.getHasAccount() && CameraClient.shareCameraClient().IsLoginSuccess ) {
            if ( VideoList.cameraList.size() == 0 ) return false;
        } else if ( MyConfig.getHasAccount() && CameraClient.shareCameraClient().IsLoginSuccess == false ) {
            return true;
        }

        NSCamera camera = null;
        for ( int i=0; i<VideoList.cameraList.size(); i++ ) {
            NSCamera m = VideoList.cameraList.get(i);
            if ( m.uid.equalsIgnoreCase( uid )) {
                camera = m;
                break;
            }
        }

        if ( camera == null ) return false;
        // Only the exact status "1" enables push; null or any other value counts as off.
        if ( camera.pushNotificationStatus == null ||
             Integer.parseInt( camera.pushNotificationStatus.equals("1")?"1":"0" ) == 0 ) return false;
        // A camera with connect_state 2 gets no push from the "gcm" source. The comparison ignores
        // case.
        if ( camera.connect_state == 2 && from.equalsIgnoreCase( "gcm" )) return false;

        // no notification for the camera currently shown in live view
        LiveViewActivity a = (LiveViewActivity) ExitAppUtils.getInstance().getActivity(LiveViewActivity.class);
        if ( a != null ) {
            if ( a.mCamera != null && a.mCamera.uid.equalsIgnoreCase(uid) ) return false;
        }

        return true;
    }

    public static void CancelNotification( String uid, Context context ) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must use the same id as notify() above.
        notificationManager.cancel( uid.hashCode());
    }
}
