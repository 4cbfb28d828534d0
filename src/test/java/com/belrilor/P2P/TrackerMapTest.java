/*
 * Opens SJBaiduMapActivity for tracker IMEIs and checks markers, hourly history by weekday, marker
 * info windows and SOS numbers. Each case reads the BaiduMap fields markers, target, infoWindow
 * and onMarkerClickListener. open() stores the activity and map in fields the other helpers read,
 * so it must run first and again for each IMEI. Each IMEI constant makes the server return
 * different data.
 */
package com.belrilor.P2P;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.belrilor.standin.StandIns;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackerMapTest
{
	/**
	 * KID has positions, OFFLINE is reported as not online, NO_FIX has a position without
	 * coordinates, and UNKNOWN is not known to the server.
	 */
	static final String KID = "860000000000001", OFFLINE = "860000000000002", NO_FIX = "860000000000003",
			UNKNOWN = "869999999999999";
	SJBaiduMapActivity a;
	BaiduMap map;

	@Test
	public void mapShowsThePositionAndLocateRefreshesIt()
	{
		open(KID);
		Marker first = map.markers.get(0);
		assertEquals(22.5431, first.getPosition().latitude, 1e-9);
		assertEquals(114.0579, map.target.longitude, 1e-9);
		click(R.string.label_location);
		// Locate must put a new Marker instance in place of the first one, still exactly one.
		Ui.idleUntil(() -> map.markers.size() == 1 && map.markers.get(0) != first);
		assertEquals(114.0579, map.markers.get(0).getPosition().longitude, 1e-9);
	}

	@Test
	public void historyShowsTheChosenHoursPointsAndALaterHourTodayIsYesterdays()
	{
		open(KID);
		click(R.string.label_history);
		assertTrue(a.findViewById(R.id.dataLinearLayout).isShown());
		Gallery gallery = (Gallery) a.findViewById(R.id.gallery);
		// Hour 23 is selected. That hour has not yet come today unless it is already 23:00.
		gallery.setSelection(23);
		// Before 23:00 the hour falls on yesterday, so yesterday's date and day_of_week_5 are
		// expected. For example, at 14:00 later is true and the prefix is day(1). At 23:30 it is
		// today's date.
		boolean later = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 23;
		shows(day(later ? 1 : 0) + " 23:");
		assertEquals(later, ((RadioButton) a.findViewById(R.id.day_of_week_5)).isChecked());
		assertTrue(text(R.id.tv_date).startsWith(day(later ? 1 : 0)));

		a.findViewById(R.id.day_of_week_4).performClick();
		click(R.string.label_search);
		// day_of_week_4 plus search shows hour 23 two days back, with one marker.
		shows(day(2) + " 23:");
		assertEquals(1, map.markers.size());

		// tapping the hour whose points are shown keeps them
		View hour = gallery.getSelectedView();
		// Touches the middle of the selected hour view with a down and an up event at the same
		// time, which counts as a tap.
		float x = hour.getLeft() + hour.getWidth() / 2f, y = hour.getTop() + hour.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shows(day(2) + " 23:");
	}

	@Test
	public void tappingAMarkerShowsItsTimeImeiAndAddress()
	{
		open(KID);
		Marker marker = map.markers.get(0);
		map.onMarkerClickListener.onMarkerClick(marker);
		// The info window first shows a fixed text, so the test waits until that text is replaced.
		Ui.idleUntil(() -> map.infoWindow != null && !"获取信息中！".equals(info()));
		// Info text lines: the marker title, the IMEI, then the address.
		assertEquals(marker.getTitle() + "\nIMEI:" + KID + "\nHarbour Road 1, Futian", info());
	}

	@Test
	public void sosNumbersAreShownAndStoredAndAnOfflineDeviceSaysSo()
	{
		open(KID);
		// The dialog shows the stored numbers. After a third number is saved it must appear on
		// reopening, and clearing it is saved too.
		Dialog d = sos("13800000001", "13800000002", "", "");
		((EditText) d.findViewById(R.id.dlgSosNumEditText3)).setText("13800000003");
		ok(d, "操作成功！");
		d = sos("13800000001", "13800000002", "13800000003", "");
		((EditText) d.findViewById(R.id.dlgSosNumEditText3)).setText("");
		ok(d, "操作成功！");

		open(OFFLINE);
		// An offline device shows its own numbers, and OK ends in a different toast.
		ok(sos("13900000001", "", "", ""), "设备不在线！");
	}

	@Test
	public void unknownImeiShowsNoMarkerNotEvenAnotherDevicesHistory() throws InterruptedException
	{
		// KID's history is loaded first, so the map has had another device's points before UNKNOWN
		// opens.
		open(KID);
		click(R.string.label_history);
		a.findViewById(R.id.day_of_week_5).performClick();
		click(R.string.label_search);
		shows(day(1) + " ");

		open(UNKNOWN);
		click(R.string.label_history);
		// A condition that is always true runs the looper once for the pending work.
		Ui.idleUntil(() -> true);
		click(R.string.label_sos);
		Ui.idleUntil(() -> "获取失败！".equals(ShadowToast.getTextOfLatestToast()));
		// The sleep lets background replies arrive before the final idle. The map must then have
		// no markers and stay open.
		Thread.sleep(300);
		Ui.idleUntil(() -> true);
		assertEquals(0, map.markers.size());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aPositionWithoutCoordinatesShowsNoMarkerAndTheMapStaysOpen() throws InterruptedException
	{
		open(NO_FIX);
		click(R.string.label_history);
		// No marker is expected here, so there is nothing to wait for. A sleep and one idle stand
		// in for the wait.
		Thread.sleep(500);
		Ui.idleUntil(() -> true);
		assertEquals(0, map.markers.size());
		assertFalse(a.isFinishing());
	}

	void open(String imei)
	{
		StandIns.startAll();
		a = Robolectric.buildActivity(SJBaiduMapActivity.class, new Intent().putExtra("dev_uid", imei)).setup().get();
		map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		// UNKNOWN and NO_FIX never get a marker, so waiting for one would not end.
		if (!imei.equals(UNKNOWN) && !imei.equals(NO_FIX))
			Ui.idleUntil(() -> map.markers.size() == 1);
	}

	void click(int label)
	{
		Ui.click(a.getWindow().getDecorView(), a.getText(label));
	}

	String text(int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	String info()
	{
		return ((TextView) map.infoWindow.view).getText().toString();
	}

	/** Waits until the map shows markers, all of them of times starting so. */
	void shows(String time)
	{
		// All markers must match, so points from another hour or day left on the map fail the
		// wait.
		Ui.idleUntil(() -> !map.markers.isEmpty() && map.markers.stream().allMatch(m -> m.getTitle().startsWith(time)));
	}

	static String day(int before)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -before);
		// For example, before = 1 gives the previous calendar day as yyyy-MM-dd, the prefix of
		// marker titles and tv_date.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Presses SOS and returns the numbers dialog, checking the numbers it shows. */
	Dialog sos(String... numbers)
	{
		click(R.string.label_sos);
		Ui.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dlgSosNumEditText1) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		int[] ids = { R.id.dlgSosNumEditText1, R.id.dlgSosNumEditText2, R.id.dlgSosNumEditText3, R.id.dlgSosNumEditText4 };
		String[] shown = new String[4];
		for (int i = 0; i < 4; i++)
			shown[i] = ((EditText) d.findViewById(ids[i])).getText().toString();
		// The four fields must equal the given numbers in order, with "" for an empty one.
		assertArrayEquals(numbers, shown);
		return d;
	}

	void ok(Dialog d, String toast)
	{
		// The toast is reset first, so a matching toast from an earlier OK cannot end the wait
		// early.
		ShadowToast.reset();
		d.findViewById(R.id.btnOK).performClick();
		Ui.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}
}
