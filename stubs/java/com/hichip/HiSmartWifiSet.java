// Stand-in for the smart Wi-Fi broadcast radio (sends a network's SSID and password to a camera): keeps the last start and whether it runs.
package com.hichip;

public class HiSmartWifiSet {
	public static String ssid;
	public static String password;
	public static byte auth;
	public static boolean running;

	public static synchronized void HiStartSmartConnection(String ssid, String password, byte auth) {
		HiSmartWifiSet.ssid = ssid;
		HiSmartWifiSet.password = password;
		HiSmartWifiSet.auth = auth;
		running = true;
	}

	public static synchronized void HiStopSmartConnection() {
		running = false;
	}
}
