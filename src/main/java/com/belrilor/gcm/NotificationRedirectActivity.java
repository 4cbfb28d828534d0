package com.belrilor.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrilor.P2P.CameraClient;
import com.belrilor.P2P.ExitAppUtils;
import com.belrilor.P2P.LiveViewActivity;
import com.belrilor.P2P.LoginActivity;
import com.belrilor.P2P.VideoList;
import com.belrilor.P2P.global.MyConfig;
import com.tutk.IOTC.NSCamera;

/**
 * Opened from the event notification. It picks the screen to show for the camera and then finishes
 * itself.
 */
public class NotificationRedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExitAppUtils.getInstance().addActivity(this);

        String mDevUID = getIntent().getExtras().getString("dev_uid");

        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", mDevUID);
        bundle.putInt("camera_channel", 0);

        Intent intent = new Intent();

        try {
            Class<?> act = null;
            // Remember the camera and reset its counter, so the next notification title starts
            // again at (1).
            GCMUtils.SetRemoteEventCamera( mDevUID, getApplicationContext() );
            GCMUtils.ClearEventNotifyCount( mDevUID, getApplicationContext() );
            // With no apk name configured, the target is SplashActivity, set by class name.
            if ( MyConfig.getApkName() == null ) {
                intent.setClassName( this,
                        getPackageName() + ".SplashActivity" );
            } else if (CameraClient.shareCameraClient().IsLoginSuccess) {
                // Logged in: go to live view only if the uid matches a listed camera, ignoring
                // case. Otherwise act stays null.
                for (int i = 0; i < VideoList.cameraList.size(); i++) {
                    NSCamera c = VideoList.cameraList.get(i);
                    if (c.uid.equalsIgnoreCase(mDevUID)) {
                        bundle.putString("view_acc", c.user);
                        bundle.putString("view_pwd", c.pwd);
                        bundle.putString("dev_nickname", c.name);
                        act = LiveViewActivity.class;
                        break;
                    }
                }
            } else if (MyConfig.getHasAccount()) {
                act = LoginActivity.class;
            } else
                act = VideoList.class;

            // The bundle is attached to whichever target was chosen, including the splash screen.
            intent.putExtras( bundle );
            if ( act != null )
                intent.setClass( this, act );

            startActivity(intent);
        } catch ( Exception e ) {
        }
        // Always finishes, even when starting the target threw.
        finish();
    }
}
