/*
 * Robolectric tests that drive the account screens as a user would: typing into fields, clicking
 * buttons by their text and waiting for the servers StandIns starts. The helpers submit,
 * awaitReply and newUser are package-level so AccountRulesTest reuses them. Each test makes its
 * own user with a nanoTime address, or uses the demo account, so tests do not depend on each
 * other's state.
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
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.belrilor.standin.AccountServer;
import com.belrilor.standin.StandIns;
import com.tutk.IOTC.NSCamera;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens as a user drives them: register, forgotten password, log in, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest
{
	/** Fills e-mail, password and confirmation, clicks the button and returns the hint line. */
	static String submit(Activity a, String email, String pwd, String verify, int button)
	{
		Ui.type(a, R.id.emailEditText, email);
		Ui.type(a, R.id.passwordEditText, pwd);
		Ui.type(a, R.id.verifyEditText, verify);
		// Clicks the view whose text matches the button string, so a change to a button label
		// breaks these tests.
		Ui.click(a.getWindow().getDecorView(), a.getText(button));
		return ((TextView) a.findViewById(R.id.hintTextView)).getText().toString();
	}

	/** Waits for the server's reply: the screen closes its progress dialog. */
	static void awaitReply()
	{
		// Takes the latest dialog, so it must be called right after the action that shows the
		// progress dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		Ui.idleUntil(() -> !progress.isShowing());
	}

	/** A fresh user with the password abc123. */
	static String newUser()
	{
		StandIns.startAll();
		String email = "u" + System.nanoTime() + "@p2p.example";
		CameraClient.shareCameraClient().removeServerResultListener();
		CameraClient.shareCameraClient().register(email, "abc123", "abc123", email);
		// Polls the AccountServer until the user appears, since registration completes
		// asynchronously.
		Ui.idleUntil(() -> AccountServer.start().user(email) != null);
		return email;
	}

	@Test
	public void registerChecksTheFieldsConfirmsTheAddressAndReturnsToLogin()
	{
		StandIns.startAll();
		String email = "r" + System.nanoTime() + "@p2p.example";
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The e-mail field must keep the e-mail keyboard type.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				((EditText) r.findViewById(R.id.emailEditText)).getInputType());
		// Checks run in a fixed order: with every field empty only the e-mail hint shows, and each
		// later line fills one more field to reach the next check.
		assertEquals(r.getString(R.string.email_empty), submit(r, "", "", "", R.string.register));
		assertEquals(r.getString(R.string.password_empty), submit(r, email, "", "", R.string.register));
		assertEquals(r.getString(R.string.confirm_password_empty), submit(r, email, "abc123", "", R.string.register));
		assertEquals(r.getString(R.string.password_not_match_confirm), submit(r, email, "abc123", "abc124", R.string.register));
		// An underscore breaks the letters-and-digits rule although the length is six.
		assertEquals(r.getString(R.string.modify_pwd_pwdstring_format_error), submit(r, email, "ab_123", "ab_123", R.string.register));
		// None of the local refusals may open the confirmation dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		submit(r, email, "abc123", "abc123", R.string.register);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation dialog shows the address as its title so the user can check it.
		assertEquals(email, shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idleUntil(r::isFinishing);
		assertEquals(r.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		Ui.next(r, LoginActivity.class);
		// The server stores the password the form sent.
		assertEquals("abc123", AccountServer.start().user(email).password);
	}

	@Test
	public void forgottenPasswordSetsANewOneThatLogsIn()
	{
		String email = newUser();
		ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		// Prefixing the address gives one that is not registered.
		submit(f, "nobody" + email, "new789", "new789", R.string.sumbit);
		awaitReply();
		assertEquals("E-mail not registered", Ui.texts(f.findViewById(R.id.hintTextView)).trim());

		submit(f, email, "new789", "new789", R.string.sumbit);
		awaitReply();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(f.getString(R.string.tips_sumbit_success), shadowOf(done).getTitle().toString());
		Ui.click(done.getWindow().getDecorView(), f.getText(R.string.ok));
		Ui.idleUntil(f::isFinishing);
		Ui.next(f, LoginActivity.class);
		// Logging in with the new password proves the server changed it.
		Ui.login(email, "new789");
	}

	@Test
	public void loginShowsHintsThenOwnAndSharedCamerasAndIsRemembered()
	{
		LoginActivity l = Ui.startLogin("", "");
		TextView hint = (TextView) l.findViewById(R.id.hintTextView);
		// With both fields empty, only the user-name hint shows.
		assertEquals(l.getString(R.string.user_not_empty), hint.getText().toString());
		Ui.type(l, R.id.userNameEditText, "demo@p2p.example");
		Ui.click(l.getWindow().getDecorView(), l.getText(R.string.login));
		assertEquals(l.getString(R.string.password_empty), hint.getText().toString());
		Ui.type(l, R.id.passwordEditText, "abc124");
		Ui.click(l.getWindow().getDecorView(), l.getText(R.string.login));
		awaitReply();
		// A wrong password is refused by the server, not the screen, hence the wait for its reply.
		assertEquals(l.getString(R.string.login_fail_wrong_password), hint.getText().toString());

		Ui.type(l, R.id.passwordEditText, "abc123");
		Ui.click(l.getWindow().getDecorView(), l.getText(R.string.login));
		Ui.idleUntil(l::isFinishing);
		String screen = Ui.texts(Ui.next(l, VideoList.class));
		assertTrue(screen, screen.contains("Front door") && screen.contains("Garden"));
		StringBuilder from = new StringBuilder();
		for (NSCamera c : VideoList.myCameraList)
			from.append(c.name).append('=').append(c.shareFrom).append(';');
		// shareFrom is empty for the user's own camera and holds the sharing user's address for a
		// shared one.
		assertTrue(from.toString(), from.toString().contains("Front door=;") && from.toString().contains("Garden=friend@p2p.example;"));

		// A fresh LoginActivity prefills the last user name, so the name is stored beyond the
		// screen that logged in.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("demo@p2p.example", ((EditText) again.findViewById(R.id.userNameEditText)).getText().toString());
	}

	@Test
	public void settingsShowUserAndVersionAndModifyPasswordChecksThenLogsOut()
	{
		String email = newUser();
		Ui.login(email, "abc123");
		SetUserActivity s = Robolectric.buildActivity(SetUserActivity.class).setup().get();
		// A token is bound so the logout that follows a password change can be seen to clear it.
		CameraClient.shareCameraClient().BindUserDevice(s, "token-" + email);
		String screen = Ui.texts(s);
		// Name and version each end a line in the screen's text.
		assertTrue(screen, screen.contains(email + "\n") && screen.contains("1.0\n"));
		// Cases in check order: an empty field, mismatched new passwords, new equal to old, a bad
		// format, then a wrong old password, which only the server can detect.
		String[][] cases = { { "", "new789", "new789", s.getString(R.string.tips_all_field_can_not_empty) },
				{ "abc123", "new789", "new788", s.getString(R.string.tips_new_passwords_do_not_match) },
				{ "abc123", "abc123", "abc123", s.getString(R.string.tips_old_new_password_same) },
				{ "abc123", "new_78", "new_78", s.getString(R.string.modify_pwd_pwdstring_format_error) },
				{ "abc124", "new789", "new789", s.getString(R.string.tips_old_password_is_wrong) } };
		AlertDialog d = null;
		for (String[] c : cases)
		{
			// The dialog is reopened only when a refusal has closed it.
			if (d == null || !d.isShowing())
				d = modifyDialog(s);
			modify(d, c[0], c[1], c[2]);
			// Only the wrong old password needs a round trip to the server before its toast
			// appears.
			if (c[0].equals("abc124"))
				awaitReply();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// A valid change logs the user out and returns to LoginActivity.
		modify(modifyDialog(s), "abc123", "new789", "new789");
		Ui.idleUntil(s::isFinishing);
		Ui.next(s, LoginActivity.class);
		// The change also unbinds the push token on the server.
		Ui.idleUntil(() -> AccountServer.start().user(email).token == null);
		Ui.login(email, "new789");
	}

	private static AlertDialog modifyDialog(SetUserActivity s)
	{
		Ui.click(s.getWindow().getDecorView(), s.getText(R.string.dialog_ModifySecurityCode));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void modify(AlertDialog d, String old, String pwd, String confirm)
	{
		((EditText) d.findViewById(R.id.edtOldPassword)).setText(old);
		((EditText) d.findViewById(R.id.edtNewPassword)).setText(pwd);
		((EditText) d.findViewById(R.id.edtConfirmPassword)).setText(confirm);
		Ui.click(d.getWindow().getDecorView(), d.getContext().getText(R.string.ok));
	}

	@Test
	public void logoutStopsCamerasForgetsPasswordAndUnbindsPush()
	{
		Ui.login("demo@p2p.example", "abc123");
		// Copied first, since logout empties VideoList.myCameraList.
		List<NSCamera> cameras = new ArrayList<>(VideoList.myCameraList);
		SetUserActivity s = Robolectric.buildActivity(SetUserActivity.class).setup().get();
		CameraClient.shareCameraClient().BindUserDevice(s, "token-logout");
		// The bind must reach the server before logout, or the later null token would prove
		// nothing.
		Ui.idleUntil(() -> "token-logout".equals(AccountServer.start().user("demo@p2p.example").token));

		Ui.click(s.getWindow().getDecorView(), s.getText(R.string.logout));
		Ui.idleUntil(s::isFinishing);
		LoginActivity l = Ui.next(s, LoginActivity.class);
		assertTrue(VideoList.myCameraList.isEmpty());
		for (NSCamera c : cameras)
			assertEquals(c.name, 3, c.connect_state);
		// The user name is kept while the password field is empty and shows its hint.
		assertEquals("demo@p2p.example\n" + l.getString(R.string.login_password_hint) + "\n",
				Ui.texts(l.findViewById(R.id.userNameEditText)) + Ui.texts(l.findViewById(R.id.passwordEditText)));
		assertFalse(CameraClient.shareCameraClient().IsLoginSuccess);
		Ui.idleUntil(() -> AccountServer.start().user("demo@p2p.example").token == null);
	}
}
