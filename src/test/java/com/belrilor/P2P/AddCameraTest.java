/*
 * Robolectric tests of adding cameras: LAN search, the H264 form with its ordered checks and
 * server refusals, the connect timeout, QR scan clean-up, the uid check, the model chooser with
 * its AP, MJPEG and SJ forms. Tests set the user with asUser or Ui.login, drive AddDeviceActivity
 * through the save and choose helpers, and remove what they added with deleteOnServer in finally,
 * so the uid FREE is unbound again for the next test. Some tests change MyConfig fields by
 * reflection and restore them.
 */
package com.belrilor.P2P;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilor.P2P.global.MyConfig;
import com.belrilor.P2P.global.MyConfig.DEVICE_MODEL_LIST_STYLE;
import com.belrilor.standin.P2PServer;
import com.belrilor.standin.StandIns;
import com.tutk.IOTC.NSCamera;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest
{
	/**
	 * A uid the P2PServer knows but no account holds; the tests that add it delete it again.
	 */
	private static final String FREE = "BLRCAM00000000000001";

	@Test
	public void lanSearchListsCamerasAndTapFillsTheUid()
	{
		asUser("demo@p2p.example", "abc123");
		VideoList list = Robolectric.buildActivity(VideoList.class).setup().get();
		// With the list just emptied by asUser, the first cell's full-video button opens the LAN
		// search.
		cell(list, 0).findViewById(R.id.fullVideoButton).performClick();
		SearchCameraActivity search = Ui.next(list, SearchCameraActivity.class);
		ListView found = (ListView) search.findViewById(R.id.searchListView);
		// The search runs on a worker thread, so the test waits until all three rows are laid out.
		Ui.idleUntil(() -> found.getChildCount() == 3);
		// Each row is the uid, a line break and the IP.
		assertEquals(FREE + "\n127.0.0.5\nBLRCAM00000000000002\n127.0.0.5\nBLRCAM00000000000003\n127.0.0.5\n", Ui.texts(found));
		// Row 1 passes the second uid to AddDeviceActivity.
		shadowOf(found).performItemClick(1);
		AddDeviceActivity add = Ui.next(search, AddDeviceActivity.class);
		assertEquals("BLRCAM00000000000002", text(add, R.id.edtUID));
		for (String[] b : new String[][] { { "Add manually", AddDeviceActivity.class.getName() },
				{ "Wi-Fi setup", AddDeviceConfigWifiSsidActivity.class.getName() }, { "Back", VideoList.class.getName() } })
		{
			// Each button finishes its screen, so a fresh one is built per button.
			search = Robolectric.buildActivity(SearchCameraActivity.class).setup().get();
			Ui.click(search.getWindow().getDecorView(), b[0]);
			assertEquals(b[1], shadowOf(search).getNextStartedActivity().getComponent().getClassName());
			assertTrue(search.isFinishing());
		}
	}

	@Test
	public void addH264ChecksInOrderAlertsEachRefusalAndAddsWithTheDefaultPasswordPrompt()
	{
		asUser("friend@p2p.example", "abc456");
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		// Local checks in order: name, uid, uid form (BLRCAM01 is too short), password; the
		// server's refusals follow for a wrong password, an unknown uid, a camera another account
		// has added and one already in this user's list.
		assertEquals(add.getString(R.string.tips_camera_name), save(add, "", "", ""));
		assertEquals(add.getString(R.string.tips_dev_uid), save(add, "", "", "Porch"));
		assertEquals(add.getString(R.string.tips_dev_uid_character), save(add, "BLRCAM01", "", "Porch"));
		assertEquals(add.getString(R.string.tips_dev_security_code), save(add, FREE, "", "Porch"));
		assertEquals(add.getString(R.string.password_error_add_again), save(add, FREE, "wrong1", "Porch"));
		assertEquals(add.getString(R.string.connstus_unknown_device), save(add, "BLRCAM99999999999999", "x", "Porch"));
		assertEquals(add.getString(R.string.camera_has_added), save(add, "BLRCAM00000000000003", "garden88", "Porch"));
		assertEquals(add.getString(R.string.camera_exist_no_save), save(add, "BLRCAM00000000000002", "door2024", "Porch"));
		Ui.type(add, R.id.edtUID, FREE);
		// The default password box fills admin into the password field.
		add.findViewById(R.id.defaultPasswordCheckBox).performClick();
		assertEquals("admin", text(add, R.id.edtSecurityCode));
		Ui.click(add.getWindow().getDecorView(), add.getText(R.string.label_save));
		try
		{
			Ui.idleUntil(add::isFinishing);
			VideoList list = Ui.next(add, VideoList.class);
			assertTrue(Ui.texts(list).contains("Porch"));
			// Adding with the default password makes the list screen prompt for a password change.
			assertEquals(list.getString(R.string.modify_pwd_pwdstring_tips), message());
			add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
			// The lower-case uid is refused as a duplicate, so uids are compared without case.
			assertEquals(add.getString(R.string.tips_add_camera_duplicated), save(add, "blrcam00000000000001", "x", "Porch"));
		}
		finally
		{
			deleteOnServer(FREE);
		}
	}

	@Test
	public void connectTimeoutAlertsAfter25SecondsOnlyOnTheScreenStillOpen() throws Exception
	{
		asUser("friend@p2p.example", "abc456");
		P2PServer.Device offline = P2PServer.start().device(FREE);
		// Restored in finally so later tests find the device online.
		offline.online = false;
		try
		{
			AddDeviceActivity left = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
			// The first screen is left with Back before its timeout fires; the test checks it
			// shows no alert.
			save(left, FREE, "admin", null);
			Ui.click(left.getWindow().getDecorView(), left.getText(R.string.label_back));
			AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
			long saved = System.currentTimeMillis();
			save(add, FREE, "admin", null);
			// Real sleep is needed because the timer runs on the wall clock, not the Robolectric
			// scheduler.
			Thread.sleep(12000); // the timeout is a java.util.Timer, on the real clock
			String timeout = add.getString(R.string.make_sure_camera_connect);
			Ui.idleUntil(() -> message().equals(timeout));
			// The alert may not appear before 25000 ms have passed since the save.
			assertTrue(System.currentTimeMillis() - saved >= 25000);
			// Exactly one timeout alert, the one from the screen still open.
			assertEquals(1, ShadowDialog.getShownDialogs().stream()
					.filter(d -> d instanceof AlertDialog && timeout.equals(shadowOf((AlertDialog) d).getMessage())).count());
		}
		finally
		{
			offline.online = true;
		}
	}

	@Test
	public void scanResultOver20CharactersKeepsOnlyCapitalsAndDigits()
	{
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		// "uid:BLRCAM-0000-00000000-01" is 27 characters, over 20, so only capitals and digits
		// stay: 6+4+8+2 gives the 20-character uid. "ab-12" is short and is kept as scanned.
		for (String[] scan : new String[][] { { "uid:BLRCAM-0000-00000000-01", "BLRCAM00000000000001" }, { "ab-12", "ab-12" } })
		{
			add.findViewById(R.id.btnScan).performClick();
			Intent started = shadowOf(add).getNextStartedActivityForResult().intent;
			assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
			shadowOf(add).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", scan[0]));
			assertEquals(scan[1], text(add, R.id.edtUID));
		}
	}

	@Test
	public void uidCheckConnectsAnUnchangedUidAndAddsAReplacedOneAtOnce()
	{
		asUser("demo@p2p.example", "abc123");
		String url = MyConfig.getServerUrl();
		// With the uid check on, a camera is checked through the server before being added.
		ReflectionHelpers.setStaticField(MyConfig.class, "hasCheckUid", true);
		try
		{
			AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
			assertEquals(add.getString(R.string.password_error_add_again), save(add, FREE, "wrong1", "Porch"));
			// With the server unreachable, the old uid cannot be resolved and counts as unknown.
			ReflectionHelpers.setStaticField(MyConfig.class, "serverUrl", "http://localhost:1");
			assertEquals(add.getString(R.string.connstus_unknown_device), save(add, "BLROLD00000000000001", "x", "Porch"));
			ReflectionHelpers.setStaticField(MyConfig.class, "serverUrl", url);
			// With the server back, the old uid is replaced by FREE and added at once, without a
			// password check.
			save(add, "BLROLD00000000000001", "wrong1", null);
			Ui.idleUntil(add::isFinishing);
			assertTrue(Ui.texts(Ui.next(add, VideoList.class)).contains("Porch"));
			// The added camera carries the replacing uid, not the typed one.
			assertEquals(FREE, VideoList.cameraList.get(VideoList.cameraList.size() - 1).uid);
		}
		finally
		{
			ReflectionHelpers.setStaticField(MyConfig.class, "hasCheckUid", false);
			ReflectionHelpers.setStaticField(MyConfig.class, "serverUrl", url);
			deleteOnServer(FREE);
		}
	}

	@Test
	public void modelChooserSwitchesFormsAndApCamerasGoToTheApSearch()
	{
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		// Row 7 is an H264 model, so the uid form stays.
		assertTrue(choose(add, 7).startsWith("TH671\nTH672\nIPROBOT3\nIPROBOT3+\n"));
		assertEquals("JPT3815W-HD", text(add, R.id.cameraModelTextView));
		assertTrue(add.findViewById(R.id.edtUID) != null);
		for (int row : new int[] { 8, 9 })
		{
			choose(add, row);
			assertTrue(add.findViewById(R.id.hostEditText) != null);
		}
		// Row 0 is an AP camera and asks first; cancelling keeps the chosen model on the uid form.
		choose(add, 0);
		assertEquals(add.getString(R.string.dialog_ensure_add_apcamera_title), message());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCancel).performClick();
		assertEquals("TH671", text(add, R.id.cameraModelTextView));
		assertTrue(add.findViewById(R.id.edtUID) != null);
		WifiManager wifi = (WifiManager) add.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> scan = new ArrayList<>();
		// Only SSIDs starting with the chosen model name, TH672, must be listed.
		for (String ssid : new String[] { "TH672_A1", "HomeNet", "TH671_B2", "TH672_C3" })
		{
			ScanResult r = new ScanResult();
			r.SSID = ssid;
			scan.add(r);
		}
		shadowOf(wifi).setScanResults(scan);
		choose(add, 1);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOK).performClick();
		APSearchActivity ap = Ui.next(add, APSearchActivity.class);
		ListView aps = (ListView) ap.findViewById(R.id.apListView);
		assertEquals("TH672_A1\nTH672_C3\n", Ui.texts(aps));
		shadowOf(aps).performItemClick(1);
		// Android stores a configured SSID in double quotes.
		assertEquals("\"TH672_C3\"", wifi.getConfiguredNetworks().get(0).SSID);
		Ui.next(ap, SearchCameraActivity.class);
	}

	@Test
	public void addMjpegShowsItsFramesAndItsSettingsOpenSharing()
	{
		asUser("friend@p2p.example", "abc456");
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		// Row 8 is MJPEG; host is checked before user.
		choose(add, 8);
		assertEquals(add.getString(R.string.host_not_empty), save(add, R.id.edtNickName, "Porch"));
		assertEquals(add.getString(R.string.user_not_empty), save(add, R.id.hostEditText, "127.0.0.7"));
		save(add, R.id.portEditText, "8081", R.id.userEditText, "admin", R.id.edtSecurityCode, "porch123", null);
		try
		{
			Ui.idleUntil(add::isFinishing);
			VideoList list = Ui.next(add, VideoList.class);
			NSCamera cam = VideoList.cameraList.get(VideoList.cameraList.size() - 1);
			// The ddns comes from the camera's status page when the form left it empty.
			assertEquals("blrmjp02.ddns-host.example", cam.ddns);
			View cell = list.getCameraView(cam);
			ImageView video = (ImageView) cell.findViewById(R.id.videoImageView);
			// Waits for the first decoded frame to reach the cell.
			Ui.idleUntil(() -> video.getDrawable() != null);
			cell.findViewById(R.id.setButton).performClick();
			AdvancedSettingActivityMj settings = Ui.next(list, AdvancedSettingActivityMj.class);
			Ui.click(settings.getWindow().getDecorView(), settings.getText(R.string.share));
			ShareCameraActivity share = Ui.next(settings, ShareCameraActivity.class);
			Ui.type(share, R.id.shareUserEditText, "demo@p2p.example");
			// Menu item 0 sends the share.
			shadowOf(share).clickMenuItem(0);
			Ui.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& message().equals(share.getString(R.string.share_success)));
			assertEquals("demo@p2p.example\n", Ui.texts(share.findViewById(R.id.shareListView)));
		}
		finally
		{
			// The uid here is the id the camera reported, not one typed in.
			deleteOnServer("BLRMJP00000000000002");
		}
	}

	@Test
	public void addSjInTheWeijiaListChecksTheImeiAndOpensTheMap()
	{
		Ui.login("demo@p2p.example", "abc123");
		// The Weijia list has the SJ form at row 3.
		ReflectionHelpers.setStaticField(MyConfig.class, "deviceModeListStyle", DEVICE_MODEL_LIST_STYLE.MODEL_WEIJIA);
		try
		{
			AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
			choose(add, 3);
			assertEquals("IMEI号不能为空。", save(add, R.id.edtNickName, "Kid 2"));
			// 14 digits; the IMEI must have 15.
			assertEquals("IMEI号长度须为15位。", save(add, R.id.edtUID, "86000000000000"));
			// This IMEI is already in the demo user's list.
			assertEquals(add.getString(R.string.tips_add_camera_duplicated), save(add, R.id.edtUID, "860000000000001"));
			save(add, R.id.edtUID, "860000000000009", null);
			Ui.idleUntil(add::isFinishing);
			VideoList list = Ui.next(add, VideoList.class);
			assertTrue(Ui.texts(list).contains("Kid 2"));
			cell(list, VideoList.cameraList.size() - 1).findViewById(R.id.fullVideoButton).performClick();
			// An SJ cell's full-video button opens the map instead of the video.
			assertEquals(SJBaiduMapActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		}
		finally
		{
			ReflectionHelpers.setStaticField(MyConfig.class, "deviceModeListStyle", DEVICE_MODEL_LIST_STYLE.MODEL_BELRILOR);
			deleteOnServer("860000000000009");
		}
	}

	/** Types the H264 form and taps Save; returns the message of the alert it brings (name null: no alert awaited). */
	private static String save(AddDeviceActivity add, String uid, String pwd, String name)
	{
		// A null name types "Porch" and appends null, so the shared save returns without waiting;
		// otherwise the trailing "" makes it wait for the alert.
		return save(add, R.id.edtUID, uid, R.id.edtSecurityCode, pwd, R.id.edtNickName, name == null ? "Porch" : name,
				name == null ? null : "");
	}

	/** Types text into fields (id, text, ...), taps Save and, unless the last argument is null, waits for the alert. */
	private static String save(AddDeviceActivity add, Object... fields)
	{
		// i + 1 < length skips the odd trailing marker, so it is never typed.
		for (int i = 0; i + 1 < fields.length; i += 2)
			Ui.type(add, (Integer) fields[i], (String) fields[i + 1]);
		// Kept so the wait below only accepts an alert newer than this one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Ui.click(add.getWindow().getDecorView(), add.getText(R.string.label_save));
		if (fields.length % 2 == 1 && fields[fields.length - 1] == null)
			return null;
		// ProgressDialog is an AlertDialog, so the wait skips it and only ends on a real answer.
		Ui.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return message();
	}

	/** Taps Model and the row; returns the rows the chooser listed. */
	private static String choose(AddDeviceActivity add, int row)
	{
		Ui.click(add.getWindow().getDecorView(), add.getText(R.string.label_choose_model));
		ListView models = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cameraModelListView);
		// Runs the looper once so the chooser's rows are laid out before reading them.
		Ui.idleUntil(() -> true);
		String rows = Ui.texts(models);
		shadowOf(models).performItemClick(row);
		return rows;
	}

	/** The phone as after a log-in of that user whose list has not been loaded yet. */
	private static void asUser(String user, String password)
	{
		StandIns.startAll();
		// Stopping first keeps cameras of an earlier test from reporting into this one.
		for (NSCamera c : VideoList.myCameraList)
			c.stop();
		VideoList.myCameraList.clear();
		// Makes both names refer to one list, as after loading a user's own cameras.
		VideoList.cameraList = VideoList.myCameraList;
		// Sets the credentials without a server log-in.
		CameraClient.shareCameraClient().userNameString = user;
		CameraClient.shareCameraClient().passwordString = password;
	}

	private static String message()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View cell(VideoList list, int i)
	{
		// The cell at index i on the first page of the grid pager.
		return ((ViewGroup) ((ViewGroup) list.findViewById(R.id.gridViewPager)).getChildAt(0)).getChildAt(i);
	}

	/** Removes the camera this test added from the server and the list, so other tests find it free. */
	private static void deleteOnServer(String uid)
	{
		// Only the first match in the user's own list is removed; an absent uid does nothing.
		for (NSCamera c : VideoList.myCameraList)
			if (c.uid.equals(uid))
			{
				c.stop();
				boolean[] done = { false };
				// The result listener flags only a DELETE_OK reply; the wait below returns once it
				// arrives.
				CameraClient.shareCameraClient().addServerResultListener((r, a) -> done[0] = r.equals("DELETE_OK"));
				CameraClient.shareCameraClient().deleteCamera(c.databaseId, "0", uid);
				Ui.idleUntil(() -> done[0]);
				// Also removed locally, so the list matches the server.
				VideoList.myCameraList.remove(c);
				return;
			}
	}
}
