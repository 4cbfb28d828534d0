/*
 * Checks two camera-list rules on a VideoList built with the CameraListTest helpers. An
 * unregistered UID and a wrong password must end in different connect states, and both rows keep
 * child 5 visible. A remote event for a camera on the second grid page must start that camera's
 * live view once and not again on a later resume.
 */
package com.belrilor.P2P;

import static com.belrilor.P2P.CameraListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belrilor.gcm.GCMUtils;
import com.tutk.IOTC.NSCamera;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest
{
	@Test
	public void unknownUidGivesSession4AndWrongPasswordSession5WithItsDialog()
	{
		NSCamera unknown = cam("Nobody", "BLRCAM00000000000099", "abc123"), wrong = cam("Door 2", DOOR, "wrong1");
		VideoList l = open(DEMO, "abc123", unknown, wrong).get();
		// Both cameras connect in the background, so the looper runs until each reaches the state
		// the test expects. The wrong-password camera also raises a dialog whose text is its name
		// followed by the password-wrong string.
		Ui.idleUntil(() -> unknown.connect_state == 4 && wrong.connect_state == 5);
		dialog("Door 2" + l.getString(R.string.camera_password_wrong));
		assertEquals(View.VISIBLE, child(l, unknown, 5).getVisibility());
		assertEquals(View.VISIBLE, child(l, wrong, 5).getVisibility());
	}

	@Test
	public void remoteEventCameraOnPage2OpensItsLiveViewOnce()
	{
		String uid = "BLRCAM00000000000009";
		ActivityController<VideoList> c = open(DEMO, "abc123", cam("Door 2", DOOR, "door2024"),
				cam("Door 3", DOOR, "door2024"), cam("Away", uid, "abc123"));
		VideoList l = c.get();
		((ViewPager) l.findViewById(R.id.gridViewPager)).setCurrentItem(1);
		GCMUtils.SetRemoteEventCamera(uid, l);
		// The remote event is set while the list is showing, so a pause and resume cycle is run
		// before the started activity is checked.
		c.pause().resume();
		// 300 ms of looper time lets work posted with a delay during resume run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent i = shadowOf(l).getNextStartedActivity();
		assertEquals(LiveViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(uid, i.getStringExtra("dev_uid"));
		c.pause();
		ActivityController<LiveViewActivity> lc = Robolectric.buildActivity(LiveViewActivity.class, i).setup();
		lc.get().onBackPressed();
		lc.pause();
		c.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Returning from the live view and resuming again must start nothing, so one remote event
		// opens the live view only once.
		assertNull(shadowOf(l).getNextStartedActivity());
	}
}
