/*
 * Collects free-text feedback and a contact address and mails them through a fixed SMTP account
 * when the menu item is tapped. The subject carries the app's version name, and the body adds the
 * API level, OS release and the device name from getDeviceName. Sending runs on a new thread and
 * reports the result through a toast on the UI thread.
 */
package com.belrilor.P2P;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.java.mail.MailSenderInfo;
import com.java.mail.SimpleMailSender;

public class FeedbackActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		SubMenu m = menu.addSubMenu("");
		MenuItem menuItem = m.getItem();
		menuItem.setTitle(getText(R.string.send));
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Avoids repeating the maker when the model name already starts with it. Model "X 5" with
	 * maker "X" gives "X 5"; otherwise the maker is capitalised and put in front of the model.
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Null or empty input gives an empty string. Only the first character is upper-cased, and the
	 * rest is kept as it is.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Any menu selection sends the feedback, because the item is not checked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Server, port, login and both addresses are fixed; only the subject and body change.
		final MailSenderInfo mailInfo = new MailSenderInfo();
		mailInfo.setMailServerHost("smtp.feedback.example");
		mailInfo.setMailServerPort("25");
		mailInfo.setValidate(true);
		mailInfo.setUserName("info@feedback.example");
		mailInfo.setPassword("YOUR_SMTP_PASSWORD");// 您的邮箱密码
		mailInfo.setFromAddress("info@feedback.example");
		mailInfo.setToAddress("info@feedback.example");
		// 主题
		String versionName = "";
		// If the package lookup fails, the subject ends with an empty version.
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		mailInfo.setSubject("NEW FEEDBACK android-" + versionName);

		EditText feedBackEditText = (EditText) findViewById(R.id.feedBackEditText);
		EditText emailEditText = (EditText) findViewById(R.id.emailEditText);
		// 正文
		mailInfo.setContent(feedBackEditText.getText().toString() + "\n\n"
				+ "api level " + Build.VERSION.SDK + " version "
				+ Build.VERSION.RELEASE + " " + getDeviceName() + "\n\n"
				+ emailEditText.getText().toString());

		final SimpleMailSender sms = new SimpleMailSender();
		// Sending runs off the main thread because Android rejects network use there. The toast
		// tells the result once the send completes; only a sent mail closes the screen.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean sent = sms.sendTextMail(mailInfo);// 发送文体格式
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(FeedbackActivity.this, getText(sent ? R.string.send_success
								: R.string.connstus_connection_failed).toString(), Toast.LENGTH_SHORT).show();
						if (sent)
							finish();
					}
				});
			}
		});
		t.start();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the key; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
