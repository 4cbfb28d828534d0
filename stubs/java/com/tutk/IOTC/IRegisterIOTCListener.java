// Stands in for the P2P camera SDK's listener interface (com.tutk.IOTC): the five callbacks the app implements, each doing nothing unless overridden.
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener
{
	default void receiveFrameData(NSCamera camera, int avChannel, Bitmap bmp)
	{
	}

	default void receiveFrameInfo(NSCamera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount)
	{
	}

	default void receiveSessionInfo(NSCamera camera, int resultCode)
	{
	}

	default void receiveChannelInfo(NSCamera camera, int avChannel, int resultCode)
	{
	}

	default void receiveIOCtrlData(NSCamera camera, int avChannel, int avIOCtrlMsgType, byte[] data)
	{
	}
}
