/*
 * Robolectric tests that drive app screens end to end against local servers: the update check and
 * install in Settings, mailed feedback, the shop web page, the recordings list and the camera
 * Wi-Fi setup. Each test builds an activity and works its views through the Ui helpers. It then
 * idles the main looper until the expected state appears and asserts on Robolectric shadows. The
 * update tests publish a release on the shared UpdateServer and always republish a non-forced 1.1
 * in finally, so later tests find the same release. The Wi-Fi tests fake the connected network and
 * its scan capabilities through the shadow WifiManager, then read the static fields of
 * HiSmartWifiSet.
 */
package com.belrilor.P2P;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;

import com.belrilor.P2P.global.MyConfig;
import com.belrilor.standin.StandIns;
import com.belrilor.standin.UpdateServer;
import com.hichip.HiSmartWifiSet;
import com.icegreen.greenmail.util.GreenMail;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest
{
	/**
	 * Sends only a key-down Back event, so the activity's own key handling decides what happens,
	 * such as the shop's two-press exit.
	 */
	private static void back(Activity a)
	{
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Pops the next started intent from the shadow's queue, so each call uses up one launch; with
	 * nothing started it throws NullPointerException.
	 */
	private static String started(Activity a)
	{
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Publishes the release, opens Settings and waits for the update line. */
	private static SetUserActivity settings(String version, String flag)
	{
		// Starts all servers first, since Settings checks for updates as soon as it is set up;
		// setNewest takes the app name, the version and the forced flag as a string.
		StandIns.startAll();
		UpdateServer.start().setNewest("Belrilor", version, flag);
		SetUserActivity set = Robolectric.buildActivity(SetUserActivity.class).setup().get();
		TextView line = set.findViewById(R.id.appnewVersionTextView);
		// The update line is filled asynchronously after the check, so waiting for non-empty text
		// keeps the callers from asserting on the blank initial state.
		Ui.idleUntil(() -> line.getText().length() > 0);
		return set;
	}

	private static AlertDialog startUpdate(SetUserActivity set)
	{
		set.findViewById(R.id.appnewVersionTextView).performClick();
		// Clicking the update line opens a confirmation whose message must name 1.1, so every
		// caller has to publish version 1.1.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("New version: 1.1"));
		ask.getButton(BUTTON_POSITIVE).performClick();
		return ask;
	}

	@Test
	public void newerReleaseIsDownloadedWithProgressAndOffered()
	{
		try
		{
			SetUserActivity set = settings("1.1", "False");
			TextView line = set.findViewById(R.id.appnewVersionTextView);
			assertEquals("New version available: 1.1", line.getText().toString());
			assertEquals(0xFFFF0000, line.getCurrentTextColor());
			assertTrue(line.isClickable());
			AlertDialog ask = startUpdate(set);
			// Waits until a new dialog has replaced the confirmation and is not the progress
			// dialog, which is the install prompt shown after the download ends.
			Ui.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != ask
					&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			// The progress dialog is no longer the latest, so it is looked up among all dialogs
			// that were shown.
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
					.filter(d -> d instanceof ProgressDialog).findFirst().get();
			// Max and progress both at 2 mean the download was reported as complete.
			assertEquals(2, progress.getMax());
			assertEquals(2, progress.getProgress());
			AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Install the new version now?", shadowOf(install).getMessage());
			install.getButton(BUTTON_POSITIVE).performClick();
			// Confirming the install finishes Settings and launches an APK intent; the file length
			// checks that the whole file arrived.
			Ui.idleUntil(set::isFinishing);
			Intent intent = shadowOf(set).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", intent.getType());
			assertEquals(2445, new File(intent.getData().getPath()).length());
		}
		finally
		{
			// Resets the shared server to a non-forced 1.1 even when an assertion failed.
			UpdateServer.start().setNewest("Belrilor", "1.1", "False");
		}
	}

	@Test
	public void forcedUpdateInstallsAtOnceAndSameVersionIsNotOffered()
	{
		try
		{
			// A forced release skips the install prompt: after the confirmation, Settings finishes
			// and launches ACTION_VIEW at once.
			SetUserActivity set = settings("1.1", "True");
			startUpdate(set);
			Ui.idleUntil(set::isFinishing);
			assertEquals(Intent.ACTION_VIEW, shadowOf(set).getNextStartedActivity().getAction());

			// Publishing 1.0, the version the app reports as its own (see the android-1.0 feedback
			// subject), yields the up-to-date text and a line that can't be clicked.
			set = settings("1.0", "False");
			TextView line = set.findViewById(R.id.appnewVersionTextView);
			assertEquals("You have the latest version", line.getText().toString());
			assertFalse(line.isClickable());
		}
		finally
		{
			UpdateServer.start().setNewest("Belrilor", "1.1", "False");
		}
	}

	@Test
	public void feedbackIsMailedKeptWhenRefusedAndBackSendsNothing() throws Exception
	{
		GreenMail mail = StandIns.mail();
		int before = mail.getReceivedMessages().length;
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Back on an untouched form finishes without sending; the message count taken earlier
		// later proves that exactly one mail arrives.
		back(feedback);
		assertTrue(feedback.isFinishing());

		feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		Ui.type(feedback, R.id.feedBackEditText, "Live view froze");
		Ui.type(feedback, R.id.emailEditText, "me@p2p.example");
		// Changing the mailbox password makes the app's SMTP login fail, so Send shows "Connection
		// failed" and the screen stays open with its text kept.
		mail.setUser("info@feedback.example", "info@feedback.example", "changed");
		try
		{
			Ui.click(feedback.getWindow().getDecorView(), "Send");
			Ui.idleUntil(() -> "Connection failed".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(feedback.isFinishing());
		}
		finally
		{
			// Puts the credentials back in finally, so the second Send and other tests can log in.
			mail.setUser("info@feedback.example", "info@feedback.example", "YOUR_SMTP_PASSWORD");
		}
		Ui.click(feedback.getWindow().getDecorView(), "Send");
		Ui.idleUntil(feedback::isFinishing);
		assertEquals("Sent successfully", ShadowToast.getTextOfLatestToast());
		// Delivery can lag behind the toast, so the test waits for the count to grow and then
		// requires exactly one new message at index before.
		Ui.idleUntil(() -> mail.getReceivedMessages().length > before);
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(before + 1, got.length);
		assertEquals("NEW FEEDBACK android-1.0", got[before].getSubject());
		// The body is the feedback text, a device line and the reply address, separated by blank
		// lines; CRLF line ends from SMTP are normalized before comparing.
		assertEquals("Live view froze\n\napi level 35 version 15 Robolectric\n\nme@p2p.example",
				got[before].getContent().toString().replace("\r\n", "\n").trim());
	}

	@Test
	public void shoppingLoadsTheShopOpensTheMenuAndTwoBacksLeave()
	{
		ShoppingActivity shop = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
		assertEquals(MyConfig.getShoppingUrl(), shadowOf((WebView) shop.findViewById(R.id.webView)).getLastLoadedUrl());
		ListView menu = shop.findViewById(android.R.id.list);
		// The menu list starts hidden, and the button may show it only after the looper runs,
		// hence idleUntil.
		assertFalse(menu.isShown());
		shop.findViewById(R.id.btnMenu).performClick();
		Ui.idleUntil(menu::isShown);

		// The first Back only shows a hint toast; the second one finishes the shop.
		back(shop);
		assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(shop.isFinishing());
		back(shop);
		assertTrue(shop.isFinishing());
	}

	@Test
	public void recordingsListNewestFirstWithoutUnreadableOnesAndPlayTheTapped() throws Exception
	{
		// Recordings live in files/rec, and the list activity gets this directory through the
		// video_path extra.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec");
		dir.mkdirs();
		for (String name : Arrays.asList("0101.mp4", "0102.mp4", "0103.mp4"))
		{
			String path = dir + "/" + name;
			new File(path).createNewFile();
			// 0102.mp4 gets no metadata or frame, so it can't be read and the list must leave it
			// out.
			if (name.equals("0102.mp4"))
				continue;
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
			ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
		}
		RecordVideoListActivity list = Robolectric.buildActivity(RecordVideoListActivity.class,
				new Intent().putExtra("video_path", dir.getPath())).setup().get();
		ListView rows = list.findViewById(R.id.recordVideoListView);
		// Rows are newest first by name: 0103, then 0101, with 0102 dropped.
		assertEquals("0103.mp4\n0101.mp4\n", Ui.texts(rows));

		// Position 1 in that order is 0101.mp4, so the player must receive that file's path.
		shadowOf(rows).performItemClick(1);
		RecordVideoPlayActivity play = Ui.next(list, RecordVideoPlayActivity.class);
		assertEquals(dir + "/0101.mp4", shadowOf((VideoView) play.findViewById(R.id.videoView)).getVideoPath());
	}

	private static WifiManager wifi(String capabilities)
	{
		// Reports Wi-Fi as on and connected to "Home", with one scan result for "Home" whose
		// capabilities string decides the auth mode that setup picks.
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(wm).setConnectionInfo(info);
		ScanResult scan = new ScanResult();
		scan.SSID = "Home";
		scan.capabilities = capabilities;
		shadowOf(wm).setScanResults(Arrays.asList(scan));
		return wm;
	}

	@Test
	public void wifiSetupSendsTheNetworkAndCountsDown()
	{
		wifi("[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]");
		AddDeviceConfigWifiSsidActivity ssid = Robolectric.buildActivity(AddDeviceConfigWifiSsidActivity.class).setup().get();
		EditText name = (EditText) ssid.findViewById(R.id.edtWifiSsid), pwd = (EditText) ssid.findViewById(R.id.edtWifiPassword);
		assertEquals("Home", name.getText().toString());
		// The show-password button toggles the input type between plain text and text password, so
		// two clicks hide it again.
		ssid.findViewById(R.id.btnShowPassword).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT, pwd.getInputType());
		ssid.findViewById(R.id.btnShowPassword).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
		// An empty SSID blocks Next, and no activity starts.
		name.setText("");
		Ui.click(ssid.getWindow().getDecorView(), "Next");
		assertNull(shadowOf(ssid).getNextStartedActivity());

		name.setText("Home");
		pwd.setText("secret12");
		Ui.click(ssid.getWindow().getDecorView(), "Next");
		AddDeviceConfigWifiSetActivity set = Ui.next(ssid, AddDeviceConfigWifiSetActivity.class);
		// Next passes the SSID, the password and auth 12, derived from the WPA/WPA2 CCMP scan, to
		// HiSmartWifiSet and starts it running.
		assertEquals("Home secret12 12 true", HiSmartWifiSet.ssid + " " + HiSmartWifiSet.password + " "
				+ HiSmartWifiSet.auth + " " + HiSmartWifiSet.running);
		TextView wait = (TextView) set.findViewById(R.id.txtview_patient);
		assertEquals("Setting up the camera's Wi-Fi. Please wait 60 seconds.", wait.getText().toString());
		// The countdown starts at 60 and updates every second, so one idle second shows 59.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(wait.getText().toString().contains("wait 59 seconds"));

		// Back stops the sender and returns to the SSID screen.
		back(set);
		assertFalse(HiSmartWifiSet.running);
		assertEquals(AddDeviceConfigWifiSsidActivity.class.getName(), started(set));
	}

	@Test
	public void wifiSetEndsAfter60sTakesTheScannedAuthModeAndDone()
	{
		Intent intent = new Intent().putExtra("wifi_ssid", "Home").putExtra("wifi_password", "secret12");
		wifi("[ESS]");
		AddDeviceConfigWifiSetActivity set = Robolectric.buildActivity(AddDeviceConfigWifiSetActivity.class, intent).setup().get();
		// A scan with only [ESS] gives auth 0.
		assertEquals(0, HiSmartWifiSet.auth);
		// After 59 seconds the screen is still open; the 60th second ends setup, stops sending and
		// opens camera search.
		ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
		assertFalse(set.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(HiSmartWifiSet.running);
		assertEquals(SearchCameraActivity.class.getName(), started(set));

		ActivityController<AddDeviceConfigWifiSetActivity> screen = Robolectric.buildActivity(AddDeviceConfigWifiSetActivity.class, intent).setup();
		// Each entry is capabilities=expected auth; for example, "[WPA-PSK-CCMP]=6" splits into
		// the scan string "[WPA-PSK-CCMP]" and the expected "6".
		String[] modes = { "[WEP][ESS]=1", "[WPA-PSK-CCMP]=6", "[WPA-PSK-TKIP]=7", "[WPA-PSK-CCMP+TKIP]=8", "[WPA2-PSK-CCMP]=9",
				"[WPA2-PSK-TKIP]=10", "[WPA2-PSK-CCMP+TKIP]=11", "[WPA-PSK-TKIP][WPA2-PSK-TKIP]=13",
				"[WPA-PSK-CCMP+TKIP][WPA2-PSK-CCMP+TKIP][ESS]=14" };
		for (String mode : modes)
		{
			wifi(mode.split("=")[0]);
			// Pausing and resuming makes the screen read the scan results again, so the new
			// capabilities apply without rebuilding it.
			screen.pause().resume();
			assertEquals(mode, mode.split("=")[1], String.valueOf(HiSmartWifiSet.auth));
		}
		// The ready button ends setup early, just as the timeout does.
		Ui.click(screen.get().getWindow().getDecorView(), "The camera is ready");
		assertFalse(HiSmartWifiSet.running);
		assertEquals(SearchCameraActivity.class.getName(), started(screen.get()));
	}
}
