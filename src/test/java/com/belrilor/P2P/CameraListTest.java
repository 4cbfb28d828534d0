/*
 * Robolectric tests of the camera list screen VideoList after a real login against the account and
 * P2P servers: paged cells, the wrong-password dialog, deletion, live view, alarm notifications
 * and the default-password prompt. VideoList.myCameraList, cameraList and currentPage are static
 * and shared between tests, so open appends the extra cameras after login has loaded the account's
 * own cameras, and it resets the page. Cells are read by child index: child 0 is tapped to open
 * live view, 2 holds the frame, 3 deletes, 4 shows the name and 5 is the spinner that live checks
 * is hidden. Tests that change server state put it back in finally.
 */
package com.belrilor.P2P;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.standin.P2PServer;
import com.belrilor.standin.StandIns;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.NSCamera;
import com.tutk.IOTC.NSCamera.CAMERA_MODEL;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest
{
	/**
	 * DOOR is the uid of the demo account's first camera, "Front door"; the extra test cameras
	 * reuse it so that they connect to the same device.
	 */
	static final String DEMO = "demo@p2p.example", DOOR = "BLRCAM00000000000002";

	/** Logs in and opens the camera list with the extra cameras after the user's own. */
	static ActivityController<VideoList> open(String user, String pwd, NSCamera... extra)
	{
		// Login must finish so the account's cameras are in myCameraList before the extras are
		// added; VideoList is then built from the intent that login launched.
		LoginActivity login = Ui.startLogin(user, pwd);
		Ui.idleUntil(login::isFinishing);
		Collections.addAll(VideoList.myCameraList, extra);
		VideoList.currentPage = 0;
		return Robolectric.buildActivity(VideoList.class, shadowOf(login).getNextStartedActivity()).setup();
	}

	static MyCamera cam(String name, String uid, String pwd)
	{
		MyCamera c = new MyCamera(name, uid, "admin", pwd);
		c.cameraModel = CAMERA_MODEL.CAMERA_MODEL_H264;
		return c;
	}

	static View child(VideoList l, NSCamera c, int i)
	{
		return ((ViewGroup) l.getCameraView(c)).getChildAt(i);
	}

	/** The cell has no spinner and shows a frame. */
	static boolean live(VideoList l, NSCamera c)
	{
		View v = l.getCameraView(c);
		// A cell counts as live only once it exists, its spinner (child 5) is hidden and its image
		// (child 2) has a drawable.
		return v != null && child(l, c, 5).getVisibility() != View.VISIBLE && ((ImageView) child(l, c, 2)).getDrawable() != null;
	}

	static String dots(VideoList l)
	{
		ViewGroup d = (ViewGroup) l.findViewById(R.id.layout_scr_bottom);
		String s = "";
		for (int i = 0; i < d.getChildCount(); i++)
			s += shadowOf(((ImageView) d.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.online ? "*" : "o";
		return s;
	}

	/** The result code of the account server's answer. */
	static String call(Runnable r)
	{
		// Ui.answer returns the server's JSON array; the result code comes from its first element,
		// and optString yields empty text when it is absent.
		return Ui.answer(r).optJSONObject(0).optString("result");
	}

	/** Waits for the newest alert dialog to show the text. */
	static AlertDialog dialog(String text)
	{
		// Camera errors open their dialogs asynchronously, so this waits for a showing dialog
		// whose text contains the given string.
		Ui.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& Ui.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(text));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void listShowsLiveCellsSharedNameAddTileSixAPageAndDots()
	{
		VideoList l = open(DEMO, "abc123", cam("Door 2", DOOR, "door2024"), cam("Door 3", DOOR, "door2024"),
				cam("Door 4", DOOR, "door2024")).get();
		List<NSCamera> c = VideoList.cameraList;
		Ui.idleUntil(() -> live(l, c.get(0)) && live(l, c.get(1)) && live(l, c.get(3)) && live(l, c.get(4)) && live(l, c.get(5)));
		// Cell 3 is a camera shared from another account: its name includes the owner and child 6
		// is hidden, while it is visible on the user's own camera.
		assertEquals("Garden from friend@p2p.example", ((TextView) child(l, c.get(3), 4)).getText().toString());
		assertEquals(View.INVISIBLE, child(l, c.get(3), 6).getVisibility());
		assertEquals(View.VISIBLE, child(l, c.get(0), 6).getVisibility());
		ViewGroup page2 = (ViewGroup) l.getCameraView(c.get(6)).getParent();
		// Six cells fill page one; page two holds camera 6 plus a second child whose child 7 is
		// visible.
		assertEquals(6, ((ViewGroup) l.getCameraView(c.get(5)).getParent()).getChildCount());
		assertEquals(2, page2.getChildCount());
		assertEquals(View.VISIBLE, ((ViewGroup) page2.getChildAt(1)).getChildAt(7).getVisibility());
		assertEquals("*o", dots(l));
		GridView grid = (GridView) l.getCameraView(c.get(0)).getParent();
		// The adapter tags each cell's set button with its position, so position 1 yields tag 1.
		assertEquals(1, grid.getAdapter().getView(1, l.getCameraView(c.get(0)), grid).findViewById(R.id.setButton).getTag());
		((ViewPager) l.findViewById(R.id.gridViewPager)).setCurrentItem(1);
		Ui.idleUntil(() -> live(l, c.get(6)));
		assertEquals("o*", dots(l));
	}

	@Test
	public void wrongCameraPasswordDialogCancelAndOk()
	{
		P2PServer.Device d = P2PServer.start().device(DOOR);
		// The device's password on the server no longer matches the stored door2024, so connecting
		// fails and the dialog appears; finally restores both the device and the account record.
		d.password = "door2025";
		try
		{
			ActivityController<VideoList> c = open(DEMO, "abc123");
			String title = "Front door: wrong password";
			AlertDialog dlg = dialog(title);
			dlg.findViewById(R.id.btnCancel).performClick();
			assertFalse(dlg.isShowing());
			// Cancel only hides the dialog; pausing and resuming reconnects, and the prompt
			// returns.
			c.pause().resume();
			dlg = dialog(title);
			((EditText) dlg.findViewById(R.id.cameraPasswordEditText)).setText("door2025");
			dlg.findViewById(R.id.btnOK).performClick();
			NSCamera door = VideoList.cameraList.get(0);
			Ui.idleUntil(() -> live(c.get(), door));
			// A second login reloads the list from the server, which proves that the new password
			// was saved to the account.
			LoginActivity login = Ui.startLogin(DEMO, "abc123");
			Ui.idleUntil(login::isFinishing);
			assertEquals("door2025", VideoList.myCameraList.get(0).pwd);
		}
		finally
		{
			d.password = "door2024";
			call(() -> CameraClient.shareCameraClient().modefiyCamera("1", "Front door", "door2025", "door2024"));
		}
	}

	@Test
	public void deleteKeepsCameraOnFailAndRemovesItOnOk()
	{
		StandIns.startAll();
		// A new user name on each run lets register answer REGIST_OK.
		String user = "del" + System.nanoTime() + "@p2p.example";
		CameraClient cc = CameraClient.shareCameraClient();
		assertEquals("REGIST_OK", call(() -> cc.register(user, "abc123", "abc123", user)));
		cc.userNameString = user;
		cc.passwordString = "abc123";
		assertEquals("ADD_OK", call(() -> cc.addCamera(cam("Porch", "BLRCAM00000000000009", "abc123"))));
		MyCamera old = cam("Old porch", "BLRCAM00000000000008", "abc123");
		// Old porch is only added on the device with databaseId "0", so deleting it on the server
		// fails and the cell is rebuilt but kept.
		old.databaseId = "0";
		VideoList l = open(user, "abc123", old).get();
		List<NSCamera> c = VideoList.cameraList;
		NSCamera porch = c.get(0);
		// Edit mode relabels the button Done and shows each cell's delete button (child 3).
		l.findViewById(R.id.btnEdit).performClick();
		assertEquals("Done", ((TextView) l.findViewById(R.id.btnEdit)).getText().toString());
		assertEquals(View.VISIBLE, child(l, old, 3).getVisibility());
		View oldCell = l.getCameraView(old);
		child(l, old, 3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A new view object for old porch shows that the list was redrawn after the failed delete,
		// while the list keeps 2 cameras.
		Ui.idleUntil(() -> l.getCameraView(old) != null && l.getCameraView(old) != oldCell);
		assertEquals(2, c.size());
		child(l, porch, 3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting Porch succeeds, which leaves only old porch and one page with two children.
		Ui.idleUntil(() -> c.size() == 1 && l.getCameraView(old) != null);
		assertSame(old, c.get(0));
		assertEquals(2, ((ViewGroup) l.getCameraView(old).getParent()).getChildCount());
	}

	@Test
	public void tapOpensLiveViewBackReturnsAndRecordingsOpen()
	{
		ActivityController<VideoList> c = open(DEMO, "abc123");
		VideoList l = c.get();
		NSCamera door = VideoList.cameraList.get(0);
		Ui.idleUntil(() -> live(l, door));
		child(l, door, 0).performClick();
		// The list is paused before the live view is built by hand from its launch intent,
		// matching the lifecycle of a real screen change.
		c.pause();
		ActivityController<LiveViewActivity> lc = Robolectric.buildActivity(LiveViewActivity.class,
				shadowOf(l).getNextStartedActivity()).setup();
		LiveViewActivity live = lc.get();
		// The live view uses the very NSCamera object from the list.
		assertSame(door, live.mCamera);
		Ui.idleUntil(() -> ((ImageView) live.findViewById(R.id.liveImageView)).getDrawable() != null);
		Ui.click(live.getWindow().getDecorView(), live.getText(R.string.recordings));
		Intent rec = shadowOf(live).getNextStartedActivity();
		assertEquals(RecordVideoListActivity.class.getName(), rec.getComponent().getClassName());
		// The recordings path ends with the camera uid.
		assertTrue(rec.getStringExtra("video_path").endsWith("/" + DOOR));
		live.onBackPressed();
		assertTrue(live.isFinishing());
		lc.pause();
		// Resuming the list reconnects the camera, and its cell goes live again.
		c.resume();
		Ui.idleUntil(() -> live(l, door));
	}

	static String title(VideoList l)
	{
		// The notification id is DOOR.hashCode(); with no notification posted, the title is empty.
		Notification n = shadowOf((NotificationManager) l.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(DOOR.hashCode());
		return n == null ? "" : n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	static void top(VideoList l, Class<?> screen)
	{
		// Sets the running task so that the app sees this screen as the top activity.
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(l, screen);
		shadowOf((ActivityManager) l.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
	}

	static void raise(int[] seen, int type)
	{
		// The proxy listener is registered after VideoList's, so a growing count means the app has
		// already handled the event.
		int n = seen[0];
		P2PServer.start().raiseEvent(DOOR, type);
		Ui.idleUntil(() -> seen[0] > n);
	}

	@Test
	public void alarmNotificationCountsEventsUnlessRefused()
	{
		ExitAppUtils.getInstance().exit();
		VideoList l = open(DEMO, "abc123").get();
		NSCamera door = VideoList.cameraList.get(0);
		Ui.idleUntil(() -> live(l, door));
		int[] seen = { 0 }; // events the camera has handed to its listeners, VideoList first
		// Counts receiveIOCtrlData calls; equals answers by identity so the camera can compare
		// listeners, and every other method returns null.
		door.registerIOTCListener((IRegisterIOTCListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IRegisterIOTCListener.class }, (o, m, a) -> {
					if (m.getName().equals("receiveIOCtrlData"))
						seen[0]++;
					return m.getName().equals("equals") ? o == a[0] : null;
				}));
		top(l, AdvancedSettingActivity.class);
		// With settings on top, type 1 posts count (1); types 3, 4 and 6 together raise it only to
		// (2).
		raise(seen, 1);
		assertEquals("Event from Front door(1)", title(l));
		raise(seen, 3);
		raise(seen, 4);
		raise(seen, 6);
		assertEquals("Event from Front door(2)", title(l));
		// The next three events don't change the count: the list is on top, then push status is
		// "0", then live view is on top.
		top(l, VideoList.class);
		raise(seen, 1);
		top(l, AdvancedSettingActivity.class);
		door.pushNotificationStatus = "0";
		raise(seen, 1);
		door.pushNotificationStatus = "1";
		child(l, door, 0).performClick();
		LiveViewActivity live = Ui.next(l, LiveViewActivity.class);
		top(l, LiveViewActivity.class);
		raise(seen, 1);
		live.onBackPressed();
		top(l, AdvancedSettingActivity.class);
		// With settings on top again and push enabled, type 2 raises the count to (3).
		raise(seen, 2);
		assertEquals("Event from Front door(3)", title(l));
	}

	@Test
	public void defaultPasswordPromptsOnceModifyOpensSettingsAndDeviceInfoSetsSize()
	{
		NSCamera porch = cam("Porch", "BLRCAM00000000000001", "admin");
		ActivityController<VideoList> c = open(DEMO, "abc123", porch);
		VideoList l = c.get();
		NSCamera door = VideoList.cameraList.get(0);
		// The prompt depends on porch having connected (connect_state 2) and having a cell, and it
		// is triggered by window focus.
		Ui.idleUntil(() -> porch.connect_state == 2 && l.getCameraView(porch) != null);
		c.windowFocusChanged(true);
		AlertDialog dlg = dialog(l.getString(R.string.modify_pwd_pwdstring_tips));
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.idleUntil(() -> !dlg.isShowing());
		Intent i = shadowOf(l).getNextStartedActivity();
		assertEquals(AdvancedSettingActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(porch.uid, i.getStringExtra("dev_uid"));
		assertTrue(i.getBooleanExtra("isUseDefaultPassword", false));
		Ui.idleUntil(() -> door.connect_state == 2);
		c.pause().resume().windowFocusChanged(true);
		// Device info fills mTotalSize with the server device's totalSize.
		Ui.idleUntil(() -> door.mTotalSize == P2PServer.start().device(DOOR).totalSize);
		// The same latest dialog shows that the default-password prompt was not raised a second
		// time after resume and refocus.
		assertSame(dlg, ShadowAlertDialog.getLatestAlertDialog());
	}
}
