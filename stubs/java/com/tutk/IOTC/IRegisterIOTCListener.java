// Stands in for the P2P camera SDK's listener interface (com.tutk.IOTC): the five callbacks the app implements.
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener
{
	void receiveFrameData(NSCamera camera, int avChannel, Bitmap bmp);

	void receiveFrameInfo(NSCamera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount);

	void receiveSessionInfo(NSCamera camera, int resultCode);

	void receiveChannelInfo(NSCamera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(NSCamera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
