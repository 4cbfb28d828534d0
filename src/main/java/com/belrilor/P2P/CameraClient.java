/*
 * Holds the single account-server session and turns each command into a JSON POST whose reply goes
 * to one listener. Public methods only name the command and its fields and call send. send builds
 * the request on the caller's thread and posts it from a daemon thread; deliver then moves to the
 * main looper, records login state and calls whichever listener is set at that moment. Only one
 * listener is held, so a screen sets it before sending and a later set replaces it. init must run
 * before the preference methods; until then they return "" or do nothing.
 */
package com.belrilor.P2P;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.belrilor.P2P.global.MyConfig;
import com.tutk.IOTC.NSCamera;
import com.tutk.IOTC.NSCamera.CAMERA_MODEL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account server's client. Each call POSTs {"cmd": ..., ...} to MyConfig.getServerUrl() + "/api"
 * on its own thread. The reply is a JSON array whose element 0 is {"result": CODE}; the code and the
 * array reach the listener on the main thread ("NETWORK_ERROR" and an empty array when the request
 * failed).
 */
public class CameraClient
{
	public interface ServerResultListener
	{
		void serverResult(String resultString, JSONArray jsonArray);
	}

	private static final String PREFS_NAME = "CameraClient";
	/**
	 * Built when the class loads, so shareCameraClient never returns null and all screens share
	 * these login fields.
	 */
	private static CameraClient cameraClient = new CameraClient();

	/**
	 * Set by deliver after LOGIN_OK and cleared by UnBindUserDevice; BindUserDevice falls back to
	 * the saved login while it is false.
	 */
	public boolean IsLoginSuccess = false;
	public String userNameString = null;
	/**
	 * Sent with every asUser command, so it has to match the server's current password; deliver
	 * updates it after MODIFY_OK.
	 */
	public String passwordString = null;

	private ServerResultListener serverResultListener;
	private Context context;

	private CameraClient()
	{
	}

	public static CameraClient shareCameraClient()
	{
		return cameraClient;
	}

	/**
	 * Gives the client the context it keeps the saved login in.
	 */
	public void init(Context context)
	{
		// The application context is kept, so this singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	public void addServerResultListener(ServerResultListener listener)
	{
		serverResultListener = listener;
	}

	public void removeServerResultListener()
	{
		serverResultListener = null;
	}

	public void saveUserToDatabase(String user, String pwd)
	{
		if (context == null)
			return;
		// apply writes in the background, but the new values are readable from these preferences
		// at once.
		getPreferences().edit().putString("userName", user).putString("password", pwd).apply();
	}

	public String getSavedUserName()
	{
		return context == null ? "" : getPreferences().getString("userName", "");
	}

	public String getSavedPassword()
	{
		return context == null ? "" : getPreferences().getString("password", "");
	}

	public void register(String userName, String password, String verifyPassword, String email)
	{
		send("register", false, "userName", userName, "password", password, "verifyPassword", verifyPassword,
				"email", email);
	}

	public void forgetPassword(String email, String password, String verifyPassword)
	{
		send("forgetPassword", false, "email", email, "password", password, "verifyPassword", verifyPassword);
	}

	public void login(String userName, String password)
	{
		send("login", false, "userName", userName, "password", password);
	}

	public void addCamera(NSCamera camera)
	{
		send("addCamera", true, "cameraUid", camera.uid, "cameraName", camera.name, "cameraUser", camera.user,
				"cameraPwd", camera.pwd, "cameraModel", modelName(camera.cameraModel), "host", camera.host,
				"port", camera.port, "ddns", camera.ddns);
	}

	public void deleteCamera(String databaseId, String ownStatus, String uid)
	{
		send("deleteCamera", true, "ownerCameraId", databaseId, "ownStatus", ownStatus, "cameraUid", uid);
	}

	public void modefiyCamera(String databaseId, String name, String oldPwd, String newPwd)
	{
		send("modifyCamera", true, "ownerCameraId", databaseId, "cameraName", name, "oldCameraPwd", oldPwd,
				"cameraPwd", newPwd);
	}

	public void updateDdnsById(String ddns, String databaseId)
	{
		send("updateDdnsById", true, "ddns", ddns, "ownerCameraId", databaseId);
	}

	public void getShareCamera(String uid)
	{
		send("getShareCamera", true, "cameraUid", uid);
	}

	public void shareCamera(NSCamera camera, String userName, String status, String uid, String model)
	{
		// A null camera sends an empty ownerCameraId.
		send("shareCamera", true, "ownerCameraId", camera == null ? "" : camera.databaseId, "shareUserName",
				userName, "shareStatus", status, "cameraUid", uid, "cameraModel", model);
	}

	public void deleteshareCamera(String uid, String shareId)
	{
		send("deleteShareCamera", true, "cameraUid", uid, "shareId", shareId);
	}

	public void modifyUserPassword(String userName, String oldPwd, String newPwd)
	{
		send("modifyUserPassword", false, "userName", userName, "password", oldPwd, "newPassword", newPwd);
	}

	/**
	 * Binds the phone's push token to the logged-in user and keeps it for UnBindUserDevice. A
	 * token refresh or app update can register before any log-in of this process: then the saved
	 * login stands for the user (after a log-out its password is empty, so nothing is bound).
	 */
	public void BindUserDevice(Context context, String token)
	{
		// Calling init here lets a push-token callback bind before any screen has called init.
		init(context);
		getPreferences().edit().putString("pushToken", token).apply();
		send("bindUserDevice", false, "userName", IsLoginSuccess ? userNameString : getSavedUserName(), "password",
				IsLoginSuccess ? passwordString : getSavedPassword(), "token", token);
	}

	/**
	 * Unbinds the kept push token from the user and ends the login.
	 */
	public void UnBindUserDevice(Context context)
	{
		init(context);
		IsLoginSuccess = false;
		// Sends the token saved by BindUserDevice, or "" when none was saved, together with the
		// current userName and password.
		send("unbindUserDevice", true, "token", getPreferences().getString("pushToken", ""));
	}

	public void checkUid(String uid)
	{
		send("checkUid", true, "cameraUid", uid);
	}

	private SharedPreferences getPreferences()
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String modelName(CAMERA_MODEL model)
	{
		// Anything other than MJPEG and SJ, null included, is sent as "H264".
		if (model == CAMERA_MODEL.CAMERA_MODEL_MJPEG)
			return "MJ";
		else if (model == CAMERA_MODEL.CAMERA_MODEL_SJ)
			return "SJ";
		return "H264";
	}

	/**
	 * fields holds names and values in turn. asUser adds the login's userName and password.
	 */
	private void send(final String cmd, boolean asUser, String... fields)
	{
		final JSONObject request = new JSONObject();
		try
		{
			request.put("cmd", cmd);
			if (asUser)
			{
				request.put("userName", userNameString == null ? "" : userNameString);
				request.put("password", passwordString == null ? "" : passwordString);
			}
			// Names and values are read in pairs; a trailing name with no value is skipped and a
			// null value becomes "". E.g. ("ddns", null, "ownerCameraId", "7") gives
			// {"ddns":"","ownerCameraId":"7"}.
			for (int i = 0; i + 1 < fields.length; i += 2)
			{
				request.put(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				String result = "NETWORK_ERROR";
				JSONArray reply = new JSONArray();
				try
				{
					// Any failure, whether connecting, a reply that is not a JSON array, or
					// element 0 without "result", keeps "NETWORK_ERROR" and the empty array.
					JSONArray answer = new JSONArray(AppUpdate.request(MyConfig.getServerUrl() + "/api", request.toString()));
					result = answer.getJSONObject(0).getString("result");
					reply = answer;
				}
				catch (Exception e)
				{
				}
				deliver(cmd, request, result, reply);
			}
		});
		// Marked daemon, so a request still waiting does not keep the VM alive.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Runs on the main thread. A successful login, or a changed password, is recorded before the listener
	 * hears of it (so the log-out that follows can still unbind the push token). The
	 * push token calls have no screen waiting, so their replies are not handed to the listener.
	 */
	private void deliver(final String cmd, final JSONObject request, final String result, final JSONArray reply)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (cmd.equals("login") && result.equals("LOGIN_OK"))
				{
					IsLoginSuccess = true;
					// Taken from the request rather than the reply, so the stored login is exactly
					// what was sent.
					userNameString = request.optString("userName");
					passwordString = request.optString("password");
				}
				if (cmd.equals("modifyUserPassword") && result.equals("MODIFY_OK"))
					passwordString = request.optString("newPassword");
				if (cmd.equals("bindUserDevice") || cmd.equals("unbindUserDevice"))
					return;
				// The listener current at delivery time gets the reply, even if it was set after
				// this request was sent.
				ServerResultListener listener = serverResultListener;
				if (listener != null)
				{
					listener.serverResult(result, reply);
				}
			}
		});
	}
}
