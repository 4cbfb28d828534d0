/*
 * Opens VideoList with a user name and an empty camera list. The menu button must show a side menu
 * listing the user and three entries, and menu position 2 must finish the list and start
 * SetUserActivity.
 */
package com.belrilor.P2P;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest
{
	@Test
	public void menuButtonOpensSideMenuAndSettingsReplacesTheList()
	{
		CameraClient.shareCameraClient().userNameString = "demo@p2p.example";
		// The static camera list is cleared so the list opens with no cameras left from other
		// tests.
		VideoList.myCameraList.clear();
		VideoList list = Robolectric.buildActivity(VideoList.class).setup().get();
		ListView menu = (ListView) list.findViewById(android.R.id.list);
		assertFalse(menu.isShown());

		list.findViewById(R.id.btnMenu).performClick();
		Ui.idleUntil(menu::isShown);
		// Ui.texts gives one line per text view in the menu frame, starting with the user name set
		// above.
		assertEquals("demo@p2p.example\n" + list.getString(R.string.my_camera) + "\n" + list.getString(R.string.shopping)
				+ "\n" + list.getString(R.string.setting) + "\n",
				Ui.texts(list.findViewById(R.id.menu_frame)));

		// Position 2 is the item the test expects to replace the list with SetUserActivity.
		shadowOf(menu).performItemClick(2);
		assertTrue(list.isFinishing());
		Ui.next(list, SetUserActivity.class);
	}
}
