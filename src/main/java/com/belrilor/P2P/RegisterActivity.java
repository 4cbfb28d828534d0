/*
 * Collects an email and a password entered twice, and checks them locally in a fixed order before
 * registering. Once every check passes, a dialog asks the user to confirm the email. Only the
 * confirm button sends the request, through the shared CameraClient, with a result listener
 * attached first. A success returns to the login screen, and any failure code is shown in the hint
 * line. The back button and the back key both return to login and finish this screen.
 */
package com.belrilor.P2P;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.belrilor.P2P.global.MyConfig;

import org.json.JSONArray;

public class RegisterActivity extends SherlockActivity {
	private EditText emailEditText;
	private EditText passwordeEditText;
	private EditText verifyPasswordeEditText;
	private TextView hinTextView;
	private CheckBox showCheckBox;
	private ImageView logoTitleImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature((long) Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		logoTitleImageView = (ImageView) findViewById(R.id.id_logo_title_imageView);
		logoTitleImageView.setImageResource(MyConfig.getLoginTitleLogoResId());
		passwordeEditText = (EditText) findViewById(R.id.passwordEditText);
		verifyPasswordeEditText = (EditText) findViewById(R.id.verifyEditText);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		// Email variation of text input, so the keyboard is suited to addresses.
		emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		hinTextView = (TextView) findViewById(R.id.hintTextView);
		hinTextView.setText("");
		showCheckBox = (CheckBox) findViewById(R.id.cbRgShowHidPwd);
		showCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecked masks both password fields, and checked shows them as plain text; the
				// email field is only repositioned.
				if (!isChecked) {
					passwordeEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					verifyPasswordeEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					passwordeEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					verifyPasswordeEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				// Preset cursor display
				emailEditText.setSelection(emailEditText.length());
				passwordeEditText.setSelection(passwordeEditText.length());
				verifyPasswordeEditText.setSelection(verifyPasswordeEditText.length());
			}
		});
	}

	/**
	 * back button
	 * 
	 * @param view
	 */
	public void back(View view) {
		Intent mainIntent = new Intent(RegisterActivity.this, LoginActivity.class);
		RegisterActivity.this.startActivity(mainIntent);
		RegisterActivity.this.finish();
	}

	/**
	 * Click the register button
	 * 
	 * @param view
	 */
	public void register(View view) {
		String emailString_ = emailEditText.getText().toString();
		String passwordString = passwordeEditText.getText().toString();
		String verifyPasswordString = verifyPasswordeEditText.getText().toString();

		// Checks run in order and only the first failure is shown: an empty email with mismatched
		// passwords reports only email_empty.
		if (emailString_.length() == 0) {
			hinTextView.setText(getString(R.string.email_empty));
		} else if (passwordString.length() == 0) {
			hinTextView.setText(getString(R.string.password_empty));
		} else if (verifyPasswordString.length() == 0) {
			hinTextView.setText(getString(R.string.confirm_password_empty));
		} else if (!passwordString.equals(verifyPasswordString)) {
			hinTextView.setText(getString(R.string.password_not_match_confirm));
		} else if (CheckPwdFormat.isUserPwdLegal(passwordString)) {
			System.out.println("register");
			AlertDialog.Builder alertbox = new AlertDialog.Builder(RegisterActivity.this);

			// The title shows the typed email so the user can confirm it before anything is sent.
			alertbox.setTitle(emailEditText.getText().toString());
			alertbox.setMessage(getText(R.string.are_you_sure_email));
			alertbox.setPositiveButton(getText(R.string.register), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					registerToServer();
				}
			});

			// Cancel does nothing beyond the dialog closing, so no request goes out.
			alertbox.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}

			});
			alertbox.show();
		} else {
			hinTextView.setText(getString(R.string.modify_pwd_pwdstring_format_error));
		}
	}

	/**
	 * Sends the registration to the server and shows its result.
	 */
	private void registerToServer() {
		// The progress dialog stays up until the listener dismisses it, which it does on both
		// success and failure.
		final ProgressDialog dialog = ProgressDialog.show(RegisterActivity.this, "", getResources().getText(R.string.register) + "...");
		// The listener is added before register is called, so the server's reply has a handler
		// waiting.
		CameraClient.shareCameraClient().addServerResultListener(new CameraClient.ServerResultListener() {

			@Override
			public void serverResult(String resultString, JSONArray serverResultJSONArray) {
				if (resultString.equals("REGIST_OK")) {
					Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_LONG).show();
					Intent mainIntent = new Intent(RegisterActivity.this, LoginActivity.class);
					RegisterActivity.this.startActivity(mainIntent);
					RegisterActivity.this.finish();
				} else {
					// Known failure codes become localized text; any other code is shown exactly
					// as received.
					if (resultString.equals("REGIST_FAIL_USERNAME_WRONGFORMAT"))
						resultString = (String) getResources().getText(R.string.username_error);
					else if (resultString.equals("REGIST_FAIL_PASSWORD_WRONGFORMAT"))
						resultString = (String) getResources().getText(R.string.password_error);
					else if (resultString.equals("REGIST_FAIL_EMAIL_WRONGFORMAT"))
						resultString = (String) getResources().getText(R.string.email_error);
					else if (resultString.equals("REGIST_FAIL_USER_EXIST"))
						resultString = (String) getResources().getText(R.string.username_exists);
					else if (resultString.equals("REGIST_FAIL_EMAIL_EXIST"))
						resultString = (String) getResources().getText(R.string.email_exists);
					TextView hinTextView = (TextView) findViewById(R.id.hintTextView);
					hinTextView.setText(resultString);
				}
				dialog.dismiss();
			}
		});
		// The email is passed as both the first and the last argument, and the two password fields
		// are passed as typed.
		CameraClient.shareCameraClient().register(emailEditText.getText().toString(), passwordeEditText.getText().toString(), verifyPasswordeEditText.getText().toString(), emailEditText.getText().toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back ignores its view argument, so null works; returning true stops the default back
			// handling, since back already finishes the activity.
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
