// Stands in for the P2P camera SDK's camera base class (com.tutk.IOTC.NSCamera): the fields the app reads and the listeners.
package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class NSCamera
{
	public enum CAMERA_MODEL
	{
		CAMERA_MODEL_H264, CAMERA_MODEL_MJPEG, CAMERA_MODEL_SJ
	}

	public String uid, name, user, pwd, host, port, LANHost, LANPort, ddns;
	public String databaseId, shareFrom, pushNotificationStatus, camera_own_status;
	public CAMERA_MODEL cameraModel;
	/** Last session code: 0 never started, 1 connecting, 2 connected, 3 disconnected, 4 unknown device, 5 wrong password, 6 timeout. */
	public volatile int connect_state;
	public int mTotalSize;

	protected final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();

	public abstract void start();

	public abstract void stop();

	public abstract void startVideo();

	public abstract void stopVideo();

	public boolean registerIOTCListener(IRegisterIOTCListener listener)
	{
		return !listeners.contains(listener) && listeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener)
	{
		return listeners.remove(listener);
	}

	/** Sets connect_state, then calls receiveSessionInfo of every listener on the calling thread. */
	protected void setConnectState(int code)
	{
		connect_state = code;
		for (IRegisterIOTCListener l : listeners)
			l.receiveSessionInfo(this, code);
	}

	protected void dispatchFrame(Bitmap bmp)
	{
		for (IRegisterIOTCListener l : listeners)
			l.receiveFrameData(this, 0, bmp);
	}

	protected void dispatchIOCtrl(int type, byte[] data)
	{
		for (IRegisterIOTCListener l : listeners)
			l.receiveIOCtrlData(this, 0, type, data);
	}
}
