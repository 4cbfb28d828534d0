/*
 * Shows advanced settings for one camera from VideoList.cameraList and changes its security code.
 * modifySecurityCode's dialog checks the entered passwords, keeps them in oldPassword and
 * newPassword, and sends IOCtrl 810. The listener registered in onCreate receives the 811 answer
 * and moves to the UI thread. There a zero result stores the new password on the camera and on the
 * account server. The other buttons open further setting screens with the same "dev_uid", and the
 * listener stays registered until onDestroy.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrilor.P2P.global.MyConfig;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.NSCamera;
import com.tutk.IOTC.Packet;

/**
 * Advanced settings screen for an H264 camera, found by the "dev_uid" extra. With the
 * "isUseDefaultPassword" extra true the modify dialog opens at once.
 */
public class AdvancedSettingActivity extends Activity implements IRegisterIOTCListener
{
	private NSCamera mCamera;
	private String mCamera_uid;
	// The passwords of the last request sent, applied when the camera answers 811.
	private String oldPassword;
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ExitAppUtils.getInstance().addActivity(this);
		setTitle(getText(R.string.dialog_AdvancedSetting));
		setContentView(R.layout.advanced_settings);
		Bundle bundle = this.getIntent().getExtras();
		mCamera_uid = bundle.getString("dev_uid");
		boolean isUseDefaultPassword = bundle.getBoolean("isUseDefaultPassword");

		// Sharing needs an account, so the panel is hidden without one.
		if (!MyConfig.getHasAccount())
		{
			LinearLayout shareView = (LinearLayout) this.findViewById(R.id.panelshareSetting);
			shareView.setVisibility(View.GONE);
		}

		// Matching ignores case and the first match wins; mCamera stays null when no camera has
		// the uid.
		for (NSCamera camera : VideoList.cameraList)
		{
			if (mCamera_uid.equalsIgnoreCase(camera.uid))
			{
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}

		if (isUseDefaultPassword)
		{
			// Opens the modify dialog at once, as if its button had been tapped with no view.
			modifySecurityCode(null);
		}
	}

	@Override
	protected void onDestroy()
	{
		mCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	public void modifySecurityCode(View view)
	{
		// The HoloAlertDialog theme wraps this activity for the dialog's style, and blocking
		// cancel on outside touch keeps typed entries from being lost by a stray tap.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
		final AlertDialog dlg = builder.create();
		dlg.setTitle(R.string.dialog_ModifySecurityCode);
		dlg.setIcon(android.R.drawable.ic_menu_more);
		dlg.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = dlg.getLayoutInflater();
		View layout = inflater.inflate(R.layout.modify_security_code, null);
		dlg.setView(layout);

		final EditText edtOldPassword = (EditText) layout.findViewById(R.id.edtOldPassword);
		final EditText edtNewPassword = (EditText) layout.findViewById(R.id.edtNewPassword);
		final EditText edtConfirmPassword = (EditText) layout.findViewById(R.id.edtConfirmPassword);
		Button btnOK = (Button) layout.findViewById(R.id.btnOK);
		Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);

		btnOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String oldPwd = edtOldPassword.getText().toString();
				String newPwd = edtNewPassword.getText().toString();
				String confirmPwd = edtConfirmPassword.getText().toString();

				// Checks run in this order and the first failure shows its toast and leaves the
				// dialog open; e.g. new "abc123" with confirm "abc124" stops at the match check
				// before the format check is reached.
				if (oldPwd.length() == 0 || newPwd.length() == 0 || confirmPwd.length() == 0)
				{
					showToast(getText(R.string.tips_all_field_can_not_empty).toString());
					return;
				}
				if (!newPwd.equals(confirmPwd))
				{
					showToast(getText(R.string.tips_new_passwords_do_not_match).toString());
					return;
				}
				if (newPwd.equals(oldPwd))
				{
					showToast(getText(R.string.tips_old_new_password_same).toString());
					return;
				}
				if (!CheckPwdFormat.isUserPwdLegal(newPwd))
				{
					showToast(getString(R.string.modify_pwd_pwdstring_format_error));
					return;
				}

				// Kept for the 811 answer, which carries only a result code, so the reply handler
				// can update the camera's stored password and the server.
				oldPassword = oldPwd;
				newPassword = newPwd;
				// The camera checks the old password and answers 811.
				((Camera) mCamera).sendIOCtrl(0, 810,
						AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPwd, newPwd));
				// The dialog closes before the camera answers; the outcome appears later as a
				// toast.
				dlg.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	public void openEmailAlert(View view)
	{
		startActivity(settingScreen(EmailAlertActivity.class));
	}

	public void openSensor(View view)
	{
		startActivity(settingScreen(SensorShowActivity.class));
	}

	public void shareCamera(View view)
	{
		// ShareCameraActivity also gets the model string "CAMERA_MODEL_H264", matching the H264
		// cameras this screen serves.
		startActivity(settingScreen(ShareCameraActivity.class).putExtra("camera_model", "CAMERA_MODEL_H264"));
	}

	/** An intent for cls with this camera's "dev_uid". */
	private Intent settingScreen(Class<?> cls)
	{
		return new Intent(this, cls).putExtra("dev_uid", mCamera_uid);
	}

	private void showToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void receiveIOCtrlData(NSCamera camera, int avChannel, int avIOCtrlMsgType, final byte[] data)
	{
		// Messages of other cameras and types other than 811 are ignored.
		if (camera != mCamera || avIOCtrlMsgType != 811)
		{
			return;
		}
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The result is read as a little-endian int at offset 0; 0 means the camera
				// accepted the change, anything else shows the failure toast.
				int result = Packet.byteArrayToInt_Little(data, 0);
				if (result == 0)
				{
					mCamera.pwd = newPassword;
					// The server gets both the old and the new password so its stored copy of the
					// camera matches the camera itself.
					CameraClient.shareCameraClient().modefiyCamera(mCamera.databaseId, mCamera.name, oldPassword, newPassword);
					showToast(getText(R.string.successfully_set).toString());
				}
				else
				{
					showToast(getText(R.string.failed_to_set).toString());
				}
			}
		});
	}
}
