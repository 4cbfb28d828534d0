// Stands in for the P2P camera SDK's log helper (com.tutk.IOTC.L).
package com.tutk.IOTC;

import android.util.Log;

public class L
{
	public static void i(String tag, String msg)
	{
		Log.i(tag, msg);
	}
}
