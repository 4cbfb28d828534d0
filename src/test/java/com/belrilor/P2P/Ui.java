/*
 * Drives the app's screens inside Robolectric tests. Every wait goes through idleUntil, which
 * drains the main looper before each check so that replies posted by background threads get
 * handled. startLogin empties the static camera list, then fills in and taps the login form. login
 * waits for that screen to finish and uses next to build the VideoList it started. texts and click
 * walk a view tree to read it or tap a view by its shown text, and answer waits for the next
 * server reply on the shared CameraClient.
 */
package com.belrilor.P2P;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrilor.standin.StandIns;
import com.tutk.IOTC.NSCamera;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;

import org.robolectric.Robolectric;

/** Test helpers: wait for background replies, follow started screens, read a screen's texts. */
public class Ui
{
	/**
	 * Polls every 20 ms and fails the test after 15 s. The condition is checked right after
	 * idling, so a reply handled in the last round still counts.
	 */
	public static void idleUntil(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Asserts that from started the given screen and starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> screen)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Comparing class names, with null when nothing was started, turns a missing start into an
		// assertion failure that shows the expected class, not a NullPointerException.
		assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
		// The started intent is passed on so the new screen gets its extras; setup() takes the
		// screen through create, start and resume and makes it visible.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The texts of the visible text views below the view, one a line. */
	public static String texts(View view)
	{
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
		{
			TextView textView = (TextView) view;
			// An empty text falls back to the hint. With neither, String.valueOf gives "null",
			// which the next check drops, as it would a text that is the word null.
			String text = textView.getText().length() > 0 ? textView.getText().toString() : String.valueOf(textView.getHint());
			if (!"null".equals(text))
				out.append(text).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	/** Clicks the view below root that shows the text, as a user taps it. */
	public static void click(View root, CharSequence text)
	{
		View view = find(root, text.toString());
		if (view == null)
			fail("no view shows " + text);
		// The click listener runs on this thread before performClick returns; whatever it posts
		// still needs idleUntil.
		view.performClick();
	}

	/**
	 * Unlike texts, the search ignores visibility and hints and needs the whole text to match
	 * exactly, so it may return a hidden view.
	 */
	private static View find(View view, String text)
	{
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	public static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Starts the stand-ins, forgets the cameras of an earlier log-in and logs in as a user does. */
	public static LoginActivity startLogin(String user, String password)
	{
		StandIns.startAll();
		// myCameraList is static and outlives a test, so cameras from an earlier login are stopped
		// before the list is emptied.
		for (NSCamera camera : VideoList.myCameraList)
			camera.stop();
		VideoList.myCameraList.clear();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userNameEditText, user);
		type(login, R.id.passwordEditText, password);
		click(login.getWindow().getDecorView(), login.getText(R.string.login));
		return login;
	}

	/** Logs in and returns the camera list that opens. */
	public static VideoList login(String user, String password)
	{
		final LoginActivity login = startLogin(user, password);
		// If the login screen never finishes, idleUntil fails the test after 15 s.
		idleUntil(() -> login.isFinishing());
		return next(login, VideoList.class);
	}

	/** Waits for the account server's answer to what the call sends (this listener replaces the screen's). */
	static JSONArray answer(Runnable call)
	{
		// A one-slot array lets the lambda store the reply, since a captured local must be
		// effectively final. A null reply array cannot be told apart from no reply, so it ends in
		// a timeout.
		JSONArray[] got = { null };
		CameraClient.shareCameraClient().addServerResultListener((r, a) -> got[0] = a);
		call.run();
		idleUntil(() -> got[0] != null);
		return got[0];
	}

	public static String texts(Activity activity)
	{
		return texts(activity.getWindow().getDecorView());
	}
}
