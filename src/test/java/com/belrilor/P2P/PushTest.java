/*
 * Tests push notifications. The token must reach AccountServer after login or after an app update,
 * event messages become one notification per camera, a tap leads through login to the live view,
 * and GCMUtils.canPush follows its rules. Each test starts with the app exited and logged out.
 * Afterwards the camera list, credentials and sender id are put back, because the shared
 * CameraClient and the static VideoList.cameraList keep them between tests. runRegistration must
 * follow a step that started RegistrationIntentService, since it takes that service intent.
 */
package com.belrilor.P2P;

import static com.belrilor.gcm.QuickstartPreferences.SENT_TOKEN_TO_SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belrilor.P2P.global.MyConfig;
import com.belrilor.gcm.GCMUtils;
import com.belrilor.gcm.MyGcmListenerService;
import com.belrilor.gcm.MyInstanceIDListenerService;
import com.belrilor.gcm.NotificationRedirectActivity;
import com.belrilor.gcm.RegistrationIntentService;
import com.belrilor.standin.AccountServer;
import com.google.android.gms.iid.InstanceID;
import com.tutk.IOTC.NSCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	/**
	 * DOOR is the camera that receive() reports events for.
	 */
	private static final String DEMO = "demo@p2p.example", DOOR = "BLRCAM00000000000002";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final CameraClient client = CameraClient.shareCameraClient();
	private List<NSCamera> cameraList;
	private String[] login;

	@Before
	public void appNotRunning()
	{
		ExitAppUtils.getInstance().exit();
		client.IsLoginSuccess = false;
		cameraList = VideoList.cameraList;
		// The credentials are saved because one test sets them to null to act as a fresh process.
		login = new String[] { client.userNameString, client.passwordString };
	}

	@After
	public void restore()
	{
		ExitAppUtils.getInstance().exit();
		client.IsLoginSuccess = false;
		VideoList.cameraList = cameraList;
		client.userNameString = login[0];
		client.passwordString = login[1];
		// One test blanks the sender id, and receive() sends "100000000001" as "from", so the id
		// is reset after each test.
		ReflectionHelpers.setStaticField(MyConfig.class, "GCMDefaultSenderID", "100000000001");
	}

	@Test
	public void logInRegistersPushTokenOnlyWithPlayServices() throws Exception
	{
		LoginActivity login = Ui.startLogin(DEMO, "abc123");
		Ui.idleUntil(login::isFinishing);
		// With no Play Services package installed, login starts no registration service and shows
		// an alert instead.
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		installPlayServices();
		// After the package is installed, the same login must start registration.
		login = Ui.startLogin(DEMO, "abc123");
		Ui.idleUntil(login::isFinishing);
		runRegistration();
	}

	@Test
	public void eventMessageShowsNotificationWithCameraCountAndEvent()
	{
		receive("1");
		// Two events for one camera give one notification counting 2. Its text names the last
		// event, here type "3".
		receive("3");
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.ntfIncomingEvent, "Front door") + "(2)", shadowOf(n).getContentTitle());
		assertEquals(app.getString(R.string.ntfLastEventIs, app.getString(R.string.evttype_io_alarm)),
				shadowOf(n).getContentText());
	}

	@Test
	public void noPushOnCameraListUnlessPushOnWhenConnectedInLiveViewOrWithoutCameras()
	{
		client.IsLoginSuccess = true;
		MyCamera door = new MyCamera("Front door", DOOR, "admin", "door2024");
		door.pushNotificationStatus = "1";
		VideoList.cameraList = new ArrayList<NSCamera>(Collections.singletonList(door));
		// onTop fakes which screen is in front. With SetUserActivity there and push turned on for
		// the camera, push is allowed.
		onTop(SetUserActivity.class);
		assertTrue(GCMUtils.canPush(app, DOOR, "gcm"));
		// While the camera list is in front, push is refused.
		onTop(VideoList.class);
		assertFalse(GCMUtils.canPush(app, DOOR, "gcm"));
		onTop(SetUserActivity.class);
		door.pushNotificationStatus = "0";
		assertFalse(GCMUtils.canPush(app, DOOR, "gcm"));
		door.pushNotificationStatus = "1";
		// A connected camera blocks push even with its push setting on.
		door.connect_state = 2;
		assertFalse(GCMUtils.canPush(app, DOOR, "gcm"));
		door.connect_state = 0;
		// Just creating a live view of the camera blocks push while it is disconnected.
		Robolectric.buildActivity(LiveViewActivity.class, new Intent().putExtra("dev_uid", DOOR)).create();
		assertFalse(GCMUtils.canPush(app, DOOR, "gcm"));
		ExitAppUtils.getInstance().exit();
		VideoList.cameraList = new ArrayList<NSCamera>();
		// With no cameras listed after exiting, push is refused too.
		assertFalse(GCMUtils.canPush(app, DOOR, "gcm"));
	}

	@Test
	public void tappingNotificationOpensLiveViewOfThatCameraAfterLogIn()
	{
		receive("1");
		// While logged out, a tap on the notification leads to LoginActivity.
		LoginActivity login = Ui.next(tap(), LoginActivity.class);
		receive("1");
		// A new event after the tap counts 1, not 2, so the tap reset the count.
		assertEquals(app.getString(R.string.ntfIncomingEvent, "Front door") + "(1)",
				shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentTitle());
		Ui.type(login, R.id.userNameEditText, DEMO);
		Ui.type(login, R.id.passwordEditText, "abc123");
		Ui.click(login.getWindow().getDecorView(), login.getText(R.string.login));
		Ui.idleUntil(login::isFinishing);
		// The activity started by login is built by hand from its intent, because Robolectric does
		// not launch it.
		ActivityController<VideoList> list = Robolectric.buildActivity(VideoList.class,
				shadowOf(login).getNextStartedActivity()).setup();
		// 400 ms of looper time lets the list open the live view of the camera from the
		// notification.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(DOOR, Ui.next(list.get(), LiveViewActivity.class).mCamera.uid);
		list.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// A later resume must not open the live view again.
		assertNull(shadowOf(list.get()).getNextStartedActivity());
		// Once logged in, a tap goes straight to the live view.
		assertEquals(DOOR, Ui.next(tap(), LiveViewActivity.class).mCamera.uid);
	}

	@Test
	public void tokenRefreshAndAppReplacementRegisterAgain() throws Exception
	{
		// A fresh process (after an update) holds no login, only the phone's saved one.
		client.userNameString = client.passwordString = null;
		client.init(app);
		client.saveUserToDatabase(DEMO, "abc123");
		// Without Play Services a replace broadcast starts nothing.
		appReplaced();
		assertNull(shadowOf(app).getNextStartedService());
		installPlayServices();
		// A blank sender id also stops registration, even with Play Services installed.
		ReflectionHelpers.setStaticField(MyConfig.class, "GCMDefaultSenderID", "");
		appReplaced();
		assertNull(shadowOf(app).getNextStartedService());
		ReflectionHelpers.setStaticField(MyConfig.class, "GCMDefaultSenderID", "100000000001");
		appReplaced();
		runRegistration();
		Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
		// Token refresh must write the flag as false; the default true in getBoolean means only a
		// stored false passes. It must also start registration again.
		assertFalse(prefs.getBoolean(SENT_TOKEN_TO_SERVER, true));
		runRegistration();
	}

	/** The system tells the app's receiver that the app was replaced. */
	private void appReplaced()
	{
		// Calls the receiver directly with the package-replaced action.
		new ReplaceBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
	}

	private void installPlayServices()
	{
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		// Registering a package under this name is all the test does to make Play Services look
		// present.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Runs the started registration as the system would; the server then holds the phone's token for the user. */
	private void runRegistration() throws Exception
	{
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());
		// The server token is cleared first, so the later wait proves that this run sent a token.
		AccountServer.start().user(DEMO).token = null;
		Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
		// The expected token is read from InstanceID so it can be compared with what the server
		// holds.
		String token = InstanceID.getInstance(app).getToken("", "GCM");
		Ui.idleUntil(() -> token.equals(AccountServer.start().user(DEMO).token));
		assertTrue(prefs.getBoolean(SENT_TOKEN_TO_SERVER, false));
	}

	/** Play services hands an event message of the Front door camera to the app. */
	private void receive(String eventType)
	{
		// "from" matches the sender id set in restore(). The rest describes a Front door event of
		// the given type.
		Intent message = new Intent().putExtra("from", "100000000001").putExtra("UID", DOOR)
				.putExtra("CameraName", "Front door").putExtra("CameraModel", "H264")
				.putExtra("EventType", eventType).putExtra("EventTime", "1700000000000");
		Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
	}

	private NotificationManager notifications()
	{
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private NotificationRedirectActivity tap()
	{
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		// Builds the activity from the intent saved in the notification's PendingIntent, as a tap
		// would.
		return Robolectric.buildActivity(NotificationRedirectActivity.class, shadowOf(n.contentIntent).getSavedIntent())
				.setup().get();
	}

	private void onTop(Class<?> screen)
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, screen);
		// ActivityManager then reports the given screen as the only running task's top activity.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}
}
