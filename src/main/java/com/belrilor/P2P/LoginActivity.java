/*
 * Validates typed credentials, logs in through CameraClient and turns the reply into the global
 * camera list. login sets this screen as the client's listener before sending, and the reply is
 * handled on the main thread. loginSuccess removes the listener, rebuilds VideoList.myCameraList
 * and saves the credentials. It then starts the push service when Play services are available and
 * opens either the camera list or a forced password change. The back key finishes all remembered
 * activities.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.P2P.global.MyConfig;
import com.belrilor.gcm.GCMUtils;
import com.tutk.IOTC.NSCamera;
import com.tutk.IOTC.NSCamera.CAMERA_MODEL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The log-in screen. The fields start with the saved login. A successful log-in fills the camera
 * list from the server's answer and opens it.
 */
public class LoginActivity extends Activity
{
	private EditText userNameEditText;
	private EditText passwordEditText;
	private TextView hintTextView;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ExitAppUtils.getInstance().addActivity(this);
		// Must come before the saved-login reads below, which return "" until the client has a
		// context.
		CameraClient.shareCameraClient().init(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		ImageView logoTitleImageView = (ImageView) findViewById(R.id.id_logo_title_imageView);
		logoTitleImageView.setImageResource(MyConfig.getLoginTitleLogoResId());
		userNameEditText = (EditText) findViewById(R.id.userNameEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		hintTextView = (TextView) findViewById(R.id.hintTextView);
		userNameEditText.setText(CameraClient.shareCameraClient().getSavedUserName());
		passwordEditText.setText(CameraClient.shareCameraClient().getSavedPassword());
		hintTextView.setText("");
	}

	public void login(View view)
	{
		// The user name is trimmed but the password is taken as typed, so spaces in it count.
		final String userName = userNameEditText.getText().toString().trim();
		final String password = passwordEditText.getText().toString();
		if (userName.length() == 0)
		{
			hintTextView.setText(getString(R.string.user_not_empty));
			return;
		}
		if (password.length() == 0)
		{
			hintTextView.setText(getString(R.string.password_empty));
			return;
		}
		hintTextView.setText("");
		// The reply dismisses this dialog; a failed request still answers, as NETWORK_ERROR.
		dialog = ProgressDialog.show(this, "", getText(R.string.login) + "...");
		CameraClient.shareCameraClient().addServerResultListener(new CameraClient.ServerResultListener()
		{
			public void serverResult(String resultString, JSONArray jsonArray)
			{
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				// Codes not listed here are shown raw in the hint.
				if (resultString.equals("LOGIN_OK"))
					loginSuccess(userName, password, jsonArray);
				else if (resultString.equals("LOGIN_FAIL_WRONGPASSWORD"))
					hintTextView.setText(getString(R.string.login_fail_wrong_password));
				else if (resultString.equals("LOGIN_FAIL_USER_NOT_EXIST"))
					hintTextView.setText(getString(R.string.login_fail_user_not_exist));
				else if (resultString.equals("NETWORK_ERROR"))
					hintTextView.setText(getString(R.string.network_error));
				else
					hintTextView.setText(resultString);
			}
		});
		CameraClient.shareCameraClient().login(userName, password);
	}

	/**
	 * Elements 1.. of the answer are the user's cameras, own and shared.
	 */
	private void loginSuccess(String userName, String password, JSONArray jsonArray)
	{
		// Removed so a later reply to another screen's request does not reach this finishing
		// screen.
		CameraClient.shareCameraClient().removeServerResultListener();
		VideoList.myCameraList.clear();
		// Element 0 is the result object, so cameras start at index 1, and entries that are not
		// objects are skipped.
		for (int i = 1; i < jsonArray.length(); i++)
		{
			JSONObject object = jsonArray.optJSONObject(i);
			if (object == null)
				continue;
			String model = object.optString("cameraModel");
			String name = object.optString("cameraName");
			String uid = object.optString("cameraUid");
			String user = object.optString("cameraUser");
			String pwd = object.optString("cameraPwd");
			NSCamera camera;
			// "MJ" builds a MyMjpegCamera set field by field; any other code builds a MyCamera,
			// marked SJ for "SJ" and H264 for everything else, an empty model included.
			if (model.equals("MJ"))
			{
				camera = new MyMjpegCamera();
				camera.cameraModel = CAMERA_MODEL.CAMERA_MODEL_MJPEG;
				camera.name = name;
				camera.uid = uid;
				camera.user = user;
				camera.pwd = pwd;
			}
			else
			{
				camera = new MyCamera(name, uid, user, pwd);
				camera.cameraModel = model.equals("SJ") ? CAMERA_MODEL.CAMERA_MODEL_SJ : CAMERA_MODEL.CAMERA_MODEL_H264;
			}
			// optString gives "" for missing keys, so these fields are never null.
			camera.databaseId = object.optString("ownerCameraId");
			camera.host = object.optString("host");
			camera.port = object.optString("port");
			camera.ddns = object.optString("ddns");
			camera.shareFrom = object.optString("shareFrom");
			camera.pushNotificationStatus = object.optString("pushStatus");
			camera.camera_own_status = object.optString("ownStatus");
			VideoList.myCameraList.add(camera);
		}
		// Saved after the list is built; these are the values the fields start with next time.
		CameraClient.shareCameraClient().saveUserToDatabase(userName, password);
		if (GCMUtils.checkPlayServices(this, this))
		{
			GCMUtils.startGCMService(this);
		}
		Intent intent;
		// In strict mode a password the server accepted but that breaks the 6 to 12
		// letters-or-digits rule forces a change first; e.g. "abc12" opens SetUserActivity with
		// mustToModifyPwd.
		if (MyConfig.isStrictPwd() && !CheckPwdFormat.isUserPwdLegal(password))
		{
			intent = new Intent(this, SetUserActivity.class);
			intent.putExtra("mustToModifyPwd", true);
		}
		else
		{
			intent = new Intent(this, VideoList.class);
		}
		startActivity(intent);
		finish();
	}

	public void register(View view)
	{
		startActivity(new Intent(this, RegisterActivity.class));
		finish();
	}

	public void forgetPassword(View view)
	{
		startActivity(new Intent(this, ForgetPasswordActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back on this screen finishes every activity ExitAppUtils remembers, leaving the app.
			ExitAppUtils.getInstance().exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
