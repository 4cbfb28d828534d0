/*
 * Drives the settings screens reached from the camera list against P2PServer and CameraClient:
 * password change, the default-password dialog, e-mail alerts, the sensor screen, sharing, and the
 * release of listeners when a screen closes. open() logs in as USER and reaches
 * AdvancedSettingActivity for UID. button, alert and click find views by their text, wait for a
 * dialog with a given message, and press its buttons. Tests that change a P2PServer device put the
 * old values back in finally blocks so later tests see the defaults.
 */
package com.belrilor.P2P;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilor.standin.P2PServer;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.NSCamera;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest
{
	/**
	 * UID is the Front door camera that open() reaches, and USER is the account that owns it. HALL
	 * is matched against a camera's ddns field, not its uid.
	 */
	static final String UID = "BLRCAM00000000000002", USER = "demo@p2p.example", HALL = "blrmjp01.ddns-host.example";

	@Test
	public void changeCameraPassword() throws Exception
	{
		AdvancedSettingActivity adv = open();
		NSCamera cam = camera();
		try
		{
			// The current password is door2024, so "door2023" as the old password is rejected and
			// only the failed toast appears.
			fill(adv, "door2023");
			Ui.idleUntil(() -> adv.getString(R.string.failed_to_set).equals(ShadowToast.getTextOfLatestToast()));
			// Ui.answer returns the server reply to the action. With the right old password the
			// reply is MODIFY_CAMERA_OK.
			assertEquals("[{\"result\":\"MODIFY_CAMERA_OK\"}]", Ui.answer(() -> fill(adv, "door2024")).toString());
			assertEquals(adv.getString(R.string.successfully_set), ShadowToast.getTextOfLatestToast());
			// The new password must reach three places: the local NSCamera, the server's device
			// record and the camera list the account gets at login.
			assertEquals("door2025", cam.pwd);
			assertEquals("door2025", P2PServer.start().device(UID).password);
			assertTrue(Ui.answer(() -> CameraClient.shareCameraClient().login(USER, "abc123")).toString()
					.contains("\"cameraPwd\":\"door2025\""));
		}
		finally
		{
			// The device password is reset directly and the account record through the client, so
			// both hold door2024 again for the next run.
			P2PServer.start().device(UID).password = "door2024";
			Ui.answer(() -> CameraClient.shareCameraClient().modefiyCamera(cam.databaseId, cam.name, "door2025", "door2024"));
		}
	}

	@Test
	public void defaultPasswordOpensDialogThatChecksInput()
	{
		Intent intent = new Intent().putExtra("dev_uid", UID).putExtra("isUseDefaultPassword", true);
		Activity adv = Robolectric.buildActivity(AdvancedSettingActivity.class, intent).setup().get();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Each row holds old,new,confirm. split with limit -1 keeps empty fields, so
		// ",abc1234,abc1234" gives ["", "abc1234", "abc1234"]. Rows pair in order with the toasts
		// for an empty field, mismatched new passwords, old equal to new, and a bad format.
		String[] in = { ",abc1234,abc1234", "admin,abc1234,abc1235", "admin,admin,admin", "admin,abc,abc" };
		int[] toast = { R.string.tips_all_field_can_not_empty, R.string.tips_new_passwords_do_not_match,
				R.string.tips_old_new_password_same, R.string.modify_pwd_pwdstring_format_error };
		for (int i = 0; i < in.length; i++)
		{
			String[] f = in[i].split(",", -1);
			type(dlg, f[0], f[1], f[2]);
			assertEquals(adv.getString(toast[i]), ShadowToast.getTextOfLatestToast());
			// After each rejected input the dialog must stay open, because the next row is typed
			// into the same dialog.
			assertTrue(dlg.isShowing());
		}
	}

	@Test
	public void emailAlertSavesAndSendsTestMail()
	{
		EmailAlertActivity mail = Ui.next(button(open(), R.string.email_alert), EmailAlertActivity.class);
		// The fields fill only after the settings arrive from the camera, so the test waits for a
		// non-empty address.
		Ui.idleUntil(() -> ((TextView) mail.findViewById(R.id.emailEditText)).length() > 0);
		// Ui.texts gives one line per text view: server, port and security. With the device's
		// default sender the SMTP panel is visible.
		assertEquals("smtp.feedback.example\n25\nNONE\n", Ui.texts(mail.findViewById(R.id.panelSmtpSetting)));
		assertTrue(mail.findViewById(R.id.panelSmtpSetting).isShown());
		button(mail, R.string.ok);
		// OK asks whether to send a test mail. The positive button sends it, and the neutral
		// button on the success alert must finish the screen.
		click(alert(mail, R.string.send_test_email), AlertDialog.BUTTON_POSITIVE);
		click(alert(mail, R.string.send_success), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(mail.isFinishing());
	}

	@Test
	public void emailAlertKnownDomainDisabledAndFailures()
	{
		P2PServer.Device d = P2PServer.start().device(UID);
		// A sender in a different domain hides the SMTP panel. The test mail then fails with a
		// connection-failed alert.
		d.smtpSender = "cam2@163.com";
		try
		{
			EmailAlertActivity mail = Ui.next(button(open(), R.string.email_alert), EmailAlertActivity.class);
			Ui.idleUntil(() -> ((TextView) mail.findViewById(R.id.emailEditText)).length() > 0);
			assertFalse(mail.findViewById(R.id.panelSmtpSetting).isShown());
			button(mail, R.string.ok);
			click(alert(mail, R.string.send_test_email), AlertDialog.BUTTON_POSITIVE);
			click(alert(mail, R.string.connstus_connection_failed), AlertDialog.BUTTON_NEUTRAL);
			// Toggling the checkbox and pressing OK saves with a success alert. Toggling again and
			// entering a new address makes the save fail.
			mail.findViewById(R.id.enableCheckBox).performClick();
			button(mail, R.string.ok);
			click(alert(mail, R.string.successfully_set), AlertDialog.BUTTON_NEUTRAL);
			mail.findViewById(R.id.enableCheckBox).performClick();
			Ui.type(mail, R.id.emailEditText, "me@example.org");
			button(mail, R.string.ok);
			alert(mail, R.string.failed_to_set);
		}
		finally
		{
			// Restores every device field this test's screen can change.
			d.smtpEnable = 1;
			d.smtpServer = "smtp.feedback.example";
			d.smtpSender = "cam2@feedback.example";
		}
	}

	@Test
	public void sensorShowsReadingsEveryTenSecondsUntilBackOrClosed() throws Exception
	{
		AdvancedSettingActivity adv = open();
		AtomicInteger replies = new AtomicInteger();
		// A dynamic proxy counts replies of IOCtrl type 24578, which is the third argument of
		// receiveIOCtrlData. equals is answered by identity so the listener can be found again,
		// and every other method returns null.
		camera().registerIOTCListener((IRegisterIOTCListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IRegisterIOTCListener.class }, (p, m, a) -> {
					if (m.getName().equals("receiveIOCtrlData") && (int) a[2] == 24578)
						replies.incrementAndGet();
					return m.getName().equals("equals") ? p == a[0] : null;
				}));
		P2PServer.Device d = P2PServer.start().device(UID);
		try
		{
			SensorShowActivity sensor = Ui.next(button(adv, R.string.sensor_title_value), SensorShowActivity.class);
			View view = sensor.findViewById(android.R.id.content);
			Ui.idleUntil(() -> Ui.texts(view).startsWith("19℃"));
			// The device's restored temperature is 19.8 and the screen shows 19℃, so the reading
			// is shown without its fraction.
			assertEquals("19℃\nTemperature: 19℃\nHumidity: 55%\nPM2.5:Moderate\nBCI:50\n", Ui.texts(view));
			d.temperature = 45;
			// Changing the device value must show on a later poll without any user action.
			Ui.idleUntil(() -> Ui.texts(view).startsWith("45℃"));
			sensor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(sensor.isFinishing());
			int n = replies.get();
			// A second screen built from the same intent must bring a new reply, so each screen
			// starts its own polling.
			ActivityController<SensorShowActivity> other = Robolectric.buildActivity(SensorShowActivity.class, sensor.getIntent()).setup();
			Ui.idleUntil(() -> replies.get() > n);
			other.destroy();
			replies.set(0);
			// 11 s is longer than the ten-second interval in the test name. No reply may arrive in
			// that time, so both the finished screen and the destroyed one have stopped polling.
			Thread.sleep(11000);
			assertEquals(0, replies.get());
		}
		finally
		{
			d.temperature = 19.8;
		}
	}

	@Test
	public void shareCameraWithUsers() throws Exception
	{
		ShareCameraActivity share = Ui.next(button(open(), R.string.share), ShareCameraActivity.class);
		shareWith(share, "friend@p2p.example", R.string.share_success);
		// Only a successful share adds a row. Sharing with the own account or with an unknown user
		// fails with its own alert and leaves the count at 1.
		assertEquals(1, ((ListView) share.findViewById(R.id.shareListView)).getCount());
		shareWith(share, USER, R.string.share_fail_share_yourself);
		shareWith(share, "nobody@p2p.example", R.string.share_fail_user_not_exist);
		// A fresh screen from the same intent must load the share list from the server, not from
		// the old screen.
		share = Robolectric.buildActivity(ShareCameraActivity.class, share.getIntent()).setup().get();
		ListView list = (ListView) share.findViewById(R.id.shareListView);
		Ui.idleUntil(() -> list.getCount() == 1);
		// Rows are populated so that Ui.texts and performItemClick see the item views.
		shadowOf(list).populateItems();
		assertEquals("friend@p2p.example\n", Ui.texts(list));
		// Clicking the row deletes the share on the server and empties the list. The later lookup
		// returns only FIND_OK.
		assertEquals("[{\"result\":\"DELETE_SHARE_OK\"}]", Ui.answer(() -> shadowOf(list).performItemClick(0)).toString());
		assertEquals(0, list.getCount());
		assertEquals("[{\"result\":\"FIND_OK\"}]", Ui.answer(() -> CameraClient.shareCameraClient().getShareCamera(UID)).toString());
	}

	@Test
	public void closedSettingScreensLetGoOfTheCameraAndTheClient()
	{
		open();
		Intent mj = new Intent().putExtra("dev_uid", HALL).putExtra("camera_model", "CAMERA_MODEL_MJPEG");
		// The MJPEG camera is found by its ddns host, because HALL is passed as dev_uid for it.
		NSCamera hall = VideoList.cameraList.stream().filter(c -> HALL.equals(c.ddns)).findFirst().get();
		// The destroyed activity is passed back to unregisterIOTCListener. false means destroy had
		// already removed it as a listener.
		assertFalse(camera().unregisterIOTCListener(closed(EmailAlertActivity.class, new Intent().putExtra("dev_uid", UID))));
		assertFalse(hall.unregisterIOTCListener(closed(AdvancedSettingActivityMj.class, mj)));
		closed(ShareCameraActivity.class, mj);
		// Destroying the share screen must clear CameraClient's serverResultListener, or the
		// client would still point at a dead screen.
		assertNull(ReflectionHelpers.getField(CameraClient.shareCameraClient(), "serverResultListener"));
	}

	/**
	 * Sets the screen up and destroys it at once, then returns the destroyed instance so callers
	 * can check what it released.
	 */
	static <T extends Activity> T closed(Class<T> screen, Intent intent)
	{
		return Robolectric.buildActivity(screen, intent).setup().destroy().get();
	}

	private static void shareWith(ShareCameraActivity share, String user, int alert)
	{
		Ui.type(share, R.id.shareUserEditText, user);
		button(share, R.string.share);
		// Each share attempt ends in an alert with the given message, and it is dismissed before
		// the next attempt.
		click(alert(share, alert), AlertDialog.BUTTON_POSITIVE);
	}

	/** Logs in as demo, waits for Front door to connect and taps its set button. */
	static AdvancedSettingActivity open()
	{
		VideoList list = Ui.login(USER, "abc123");
		Ui.idleUntil(() -> camera().connect_state == 2);
		View set = list.findViewById(R.id.setButton);
		// findViewById returns the first set button. The assertion makes sure that this row is
		// Front door before it is tapped.
		assertEquals("Front door", ((TextView) ((View) set.getParent()).findViewById(R.id.cameraNameTextView)).getText().toString());
		set.performClick();
		return Ui.next(list, AdvancedSettingActivity.class);
	}

	static NSCamera camera()
	{
		// Returns null when UID is not in the list, so callers that dereference the result need a
		// prior login.
		for (NSCamera c : VideoList.cameraList)
			if (c.uid.equals(UID))
				return c;
		return null;
	}

	static Activity button(Activity a, int text)
	{
		// The view is found by its displayed text, not by id. The activity is returned so the call
		// can feed Ui.next.
		Ui.click(a.getWindow().getDecorView(), a.getText(text));
		return a;
	}

	/** Opens the modify dialog and types the old password and door2025 twice. */
	static void fill(Activity adv, String old)
	{
		button(adv, R.string.dialog_ModifySecurityCode);
		type(ShadowDialog.getLatestDialog(), old, "door2025", "door2025");
	}

	static void type(Dialog dlg, String old, String pwd, String confirm)
	{
		((TextView) dlg.findViewById(R.id.edtOldPassword)).setText(old);
		((TextView) dlg.findViewById(R.id.edtNewPassword)).setText(pwd);
		((TextView) dlg.findViewById(R.id.edtConfirmPassword)).setText(confirm);
		// All three fields are set before OK, so each case checks the whole input at once.
		dlg.findViewById(R.id.btnOK).performClick();
	}

	static AlertDialog alert(Activity a, int message)
	{
		// Waits until the latest alert dialog is both showing and has exactly the given message,
		// so an older alert left open does not match.
		Ui.idleUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && a.getString(message).equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog d, int button)
	{
		d.getButton(button).performClick();
		// Idling after the click lets the handlers posted by the button run before the next step.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
