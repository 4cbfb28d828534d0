/*
 * Lets a user request a password reset by collecting an email, a new password and its
 * confirmation, checking them locally, and then handing them to the shared CameraClient. onCreate
 * wires the views and a checkbox that toggles password masking. sumbit validates the input in a
 * fixed order, shows a progress dialog, registers a result listener and only then sends the
 * request. The listener dismisses that dialog, which is held in a field the two share. The back
 * button handler and the Back key both leave by starting LoginActivity and finishing this
 * activity.
 */
package com.belrilor.P2P;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import com.actionbarsherlock.app.SherlockActivity;
import com.belrilor.P2P.global.MyConfig;

import org.json.JSONArray;

public class ForgetPasswordActivity extends SherlockActivity {

    private ImageView logoTitleImageView;
    private TextView hinTextView;

    private EditText passwordeEditText;
    private EditText verifyPasswordeEditText;
    private EditText emailEditText;
    private CheckBox showCheckBox;
    /**
     * Created by sumbit just before the request is sent and dismissed by the server listener once
     * a reply arrives.
     */
    private ProgressDialog dialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, or Android throws when
        // content already exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forget_password_activity);

        logoTitleImageView = (ImageView)findViewById(R.id.id_logo_title_imageView);
        logoTitleImageView.setImageResource(MyConfig.getLoginTitleLogoResId());

        hinTextView = (TextView)findViewById(R.id.hintTextView);
        // Starts empty; sumbit later fills it with the first failed check or with the server's
        // reply.
        hinTextView.setText("");

        passwordeEditText = (EditText)findViewById(R.id.passwordEditText);
        verifyPasswordeEditText = (EditText)findViewById(R.id.verifyEditText);
        emailEditText = (EditText)findViewById(R.id.emailEditText);

        showCheckBox = (CheckBox)findViewById(R.id.cbFgShowHidPwd);
        showCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks both password fields with dots, and checked shows them as plain
                // text; the email field is never masked.
                if (isChecked == false) {
                    passwordeEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    verifyPasswordeEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordeEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    verifyPasswordeEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts every field's cursor back at the end of its text after the display change.
                emailEditText.setSelection(emailEditText.length());
                passwordeEditText.setSelection(passwordeEditText.length());
                verifyPasswordeEditText.setSelection(verifyPasswordeEditText.length());
            }
        });
    }
    /**
     * Starts LoginActivity and finishes this one so it does not stay on the back stack; the view
     * is unused, so the success dialog can pass null.
     */
    public void  back (View view){
        Intent mainIntent=new Intent(ForgetPasswordActivity.this,LoginActivity.class);
        startActivity(mainIntent);
        ForgetPasswordActivity.this.finish();
    }
    public void sumbit(View view) {
        System.out.println("sumbit");
        String emailString_ = emailEditText.getText().toString();
        String passwordString = passwordeEditText.getText().toString();
        String verifyPasswordString = verifyPasswordeEditText.getText().toString();
        // Only the first failing check is reported: an empty email with mismatched passwords shows
        // just the empty-email hint.
        if (emailString_.length() == 0) {
            hinTextView.setText(getString(R.string.email_empty));
        } else if (passwordString.length() == 0) {
            hinTextView.setText(getString(R.string.password_empty));
        } else if (verifyPasswordString.length() == 0) {
            hinTextView.setText(getString(R.string.confirm_password_empty));
        } else if (!passwordString.equals(verifyPasswordString)) {
            hinTextView
                    .setText(getString(R.string.password_not_match_confirm));
        } else if (!CheckPwdFormat.isUserPwdLegal(passwordString)) {
            hinTextView
                    .setText(getString(R.string.modify_pwd_pwdstring_format_error));
        } else {
            dialog = ProgressDialog.show(ForgetPasswordActivity.this, "", getResources().getText(R.string.sumbit)+ "...");
            // The listener is registered before forgetPassword is called, so it is in place before
            // any reply can arrive.
            CameraClient.shareCameraClient().addServerResultListener(
                    new CameraClient.ServerResultListener() {

                        @Override
                        public void serverResult(String resultString, JSONArray jsonArray) {
                            // Only this exact reply string counts as success, and any other reply
                            // is shown as it is in the hint text.
                            if (resultString
                                    .equals("OK_LOGIN_YOUR_EMAIL_PLEASE")) {
                                AlertDialog.Builder alertbox = new AlertDialog.Builder(
                                        ForgetPasswordActivity.this);
                                alertbox.setIcon(android.R.drawable.ic_menu_more);
                                alertbox.setTitle(getText(R.string.tips_sumbit_success));
                                alertbox.setMessage(getText(R.string.sumbit_success_tint));
                                // Not cancelable, so the user has to press OK, which returns to
                                // the login screen.
                                alertbox.setCancelable(false);
                                alertbox.setNeutralButton(
                                        getText(R.string.ok),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialogInterface,
                                                    int which) {
                                                back(null);
                                            }
                                        });
                                alertbox.show();
                            } else {
                                TextView hinTextView = (TextView) findViewById(R.id.hintTextView);
                                hinTextView.setText(resultString);
                            }
                            // Runs after both branches, so the progress dialog closes whether or
                            // not the request succeeded.
                            if(dialog!=null)
                                dialog.dismiss();
                        }
                    });
            // Sends the confirmation as well as the password, even though the two were already
            // checked to be equal.
            CameraClient.shareCameraClient().forgetPassword(emailString_,
                    passwordString, verifyPasswordString);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and goes to login instead of the default behaviour,
        // while every other key is passed to the superclass.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent mainIntent=new Intent(this,LoginActivity.class);
            startActivity(mainIntent);
            ForgetPasswordActivity.this.finish();
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
