/*
 * Starts the servers, launches SplashActivity, follows it to LoginActivity, and checks that the
 * splash screen finishes and login shows both fields with the password masked.
 */
package com.belrilor.P2P;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belrilor.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the stand-ins run, SplashActivity launches and each screen it reaches is printed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startReachesLoginScreen()
	{
		StandIns.startAll();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("== SplashActivity\n" + Ui.texts(splash));
		// Ui.next takes the activity the splash screen started. The splash screen must then be
		// finishing, so it does not stay on the back stack.
		LoginActivity login = Ui.next(splash, LoginActivity.class);
		String screen = Ui.texts(login);
		System.out.println("== LoginActivity\n" + screen);
		assertTrue(splash.isFinishing());
		EditText user = (EditText) login.findViewById(R.id.userNameEditText);
		EditText password = (EditText) login.findViewById(R.id.passwordEditText);
		assertTrue(user.isShown() && password.isShown());
		// Masking keeps only the password variation bits, so the check passes with other
		// input-type flags set too.
		assertEquals(android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD,
				password.getInputType() & android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
		assertTrue(screen.contains(login.getString(R.string.login)));
	}
}
