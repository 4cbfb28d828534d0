/*
 * Robolectric tests of the account rules: the local password format, the server's refusals as
 * RegisterActivity shows them, and LoginActivity facing a server it cannot reach. They drive real
 * screens through the shared Ui and AccountsTest helpers against the servers StandIns starts.
 */
package com.belrilor.P2P;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import com.belrilor.P2P.global.MyConfig;
import com.belrilor.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The rules the account screens rest on: the password rule, the server's refusals, a server that is down. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest
{
	@Test
	public void passwordIsSixToTwelveLettersOrDigits()
	{
		// Six and twelve characters are the accepted bounds; below, "admin" has five,
		// "abcdef1234567" has thirteen, and a space or ! is refused, as is the empty string.
		assertTrue(CheckPwdFormat.isUserPwdLegal("abc123") && CheckPwdFormat.isUserPwdLegal("ABCdef123456"));
		for (String bad : new String[] { "admin", "abcdef1234567", "abc 123", "abc12!", "" })
			assertFalse(bad, CheckPwdFormat.isUserPwdLegal(bad));
	}

	@Test
	public void registerShowsTheServersRefusals()
	{
		StandIns.startAll();
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TextView hint = (TextView) r.findViewById(R.id.hintTextView);
		// An exact match of an existing user, the same address in another case, and an address
		// with no dot in its domain must each bring their own hint.
		String[][] cases = { { "demo@p2p.example", r.getString(R.string.username_exists) },
				{ "DEMO@p2p.example", r.getString(R.string.email_exists) },
				{ "demo@p2p", r.getString(R.string.email_error) } };
		for (String[] c : cases)
		{
			// submit returns the hint as it stood before the server answered, so the wait below
			// can detect a change.
			String before = AccountsTest.submit(r, c[0], "abc123", "abc123", R.string.register);
			// Registration asks for confirmation first; the request goes to the server only after
			// this OK.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Ui.idleUntil(() -> !hint.getText().toString().equals(before));
			assertEquals(c[0], c[1], hint.getText().toString());
		}
		// The screen checks the password itself; the server's own refusal reaches the same listener.
		String email = "p" + System.nanoTime() + "@p2p.example";
		// Calls the client directly with "abc" to get past the screen's own check, so the hint can
		// only come from the server's refusal.
		CameraClient.shareCameraClient().register(email, "abc", "abc", email);
		Ui.idleUntil(() -> hint.getText().toString().equals(r.getString(R.string.password_error)));
	}

	@Test
	public void serverDownShowsNetworkError()
	{
		String url = MyConfig.getServerUrl();
		// Port 1 on this host has no listener, so the log-in request fails to connect.
		ReflectionHelpers.setStaticField(MyConfig.class, "serverUrl", "http://localhost:1");
		try
		{
			LoginActivity l = Ui.startLogin("demo@p2p.example", "abc123");
			AccountsTest.awaitReply();
			assertEquals(l.getString(R.string.network_error), Ui.texts(l.findViewById(R.id.hintTextView)).trim());
		}
		finally
		{
			// Restored in finally so the later tests reach the working server even if the
			// assertion fails.
			ReflectionHelpers.setStaticField(MyConfig.class, "serverUrl", url);
		}
	}
}
