/*
 * Groups one device's stored fields, including a snapshot image, in public mutable fields; the
 * constructor assigns each argument to its field unchanged and checks nothing.
 */
package com.belrilor.P2P;

import android.graphics.Bitmap;

/**
 * A holder for one added device.
 */
public class DeviceInfo
{
	public long DBID;
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	public String Status;
	public int EventNotification;
	public int ChannelIndex;
	public Bitmap Snapshot;

	public DeviceInfo(long dbid, String uuid, String nickName, String uid, String viewAccount, String viewPassword,
			String status, int eventNotification, int channelIndex, Bitmap snapshot)
	{
		DBID = dbid;
		UUID = uuid;
		NickName = nickName;
		UID = uid;
		View_Account = viewAccount;
		View_Password = viewPassword;
		Status = status;
		EventNotification = eventNotification;
		ChannelIndex = channelIndex;
		Snapshot = snapshot;
	}
}
