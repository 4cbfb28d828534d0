/*
 * Compiled-in settings for one brand, read through static getters by screens and services across
 * the app. Nothing here changes them at run time. The tests, however, overwrite serverUrl,
 * hasCheckUid and deviceModeListStyle by reflection and restore them afterwards, so these fields
 * must stay non-final and be read through their getters on each use.
 */
package com.belrilor.P2P.global;

import com.belrilor.P2P.R;

/**
 * Per-brand settings. Every value is a private static field with one getter.
 */
public class MyConfig
{
	/**
	 * Picks which model list the add-camera chooser shows; the tests switch it to MODEL_WEIJIA to
	 * get the list whose row 3 is the SJ form.
	 */
	public enum DEVICE_MODEL_LIST_STYLE
	{
		MODEL_NONE, MODEL_BELRILOR, MODEL_WEIJIA
	}

	/**
	 * Sender id that RegistrationIntentService passes to InstanceID to get the push token.
	 */
	private static String GCMDefaultSenderID = "100000000001";
	/**
	 * Read by SplashActivity: true opens LoginActivity, false opens VideoList directly.
	 */
	private static boolean hasAccount = true;
	private static String apkName = "Belrilor.apk";
	private static DEVICE_MODEL_LIST_STYLE deviceModeListStyle = DEVICE_MODEL_LIST_STYLE.MODEL_BELRILOR;
	private static boolean hasModelSelect = true;
	/**
	 * When true, AddDeviceActivity checks the uid against the server before adding; AddCameraTest
	 * sets it to true and restores false.
	 */
	private static boolean hasCheckUid = false;
	private static int loginTitleLogoResId = R.drawable.logo_title;
	private static int logoResId = R.drawable.logo;
	private static boolean showShoppingPager = true;
	private static String shoppingUrl = "http://shop.vendor.example/";
	private static boolean strictPwd = false;
	private static boolean hasCheckForUpdate = true;
	private static boolean hasFeedback = true;
	private static String appCheckForUpdateName = "Belrilor";
	private static String appName = "Belrilor";
	/**
	 * Base of the account server requests; the tests replace it with a port where nothing listens
	 * to provoke the network error path.
	 */
	private static String serverUrl = "http://p2p.vendor.example";

	public static String getGCMDefaultSenderID()
	{
		return GCMDefaultSenderID;
	}

	public static boolean getHasAccount()
	{
		return hasAccount;
	}

	public static String getApkName()
	{
		return apkName;
	}

	public static DEVICE_MODEL_LIST_STYLE getDeviceModeListStyle()
	{
		return deviceModeListStyle;
	}

	public static boolean getHasModelSelect()
	{
		return hasModelSelect;
	}

	public static boolean isHasCheckUid()
	{
		return hasCheckUid;
	}

	public static int getLoginTitleLogoResId()
	{
		return loginTitleLogoResId;
	}

	public static int getLogoResId()
	{
		return logoResId;
	}

	public static boolean isShowShoppingPager()
	{
		return showShoppingPager;
	}

	public static String getShoppingUrl()
	{
		return shoppingUrl;
	}

	public static boolean isStrictPwd()
	{
		return strictPwd;
	}

	public static boolean isHasCheckForUpdate()
	{
		return hasCheckForUpdate;
	}

	public static boolean getHasFeedback()
	{
		return hasFeedback;
	}

	public static String getAppCheckForUpdateName()
	{
		return appCheckForUpdateName;
	}

	public static String getAppName()
	{
		return appName;
	}

	public static String getServerUrl()
	{
		return serverUrl;
	}
}
