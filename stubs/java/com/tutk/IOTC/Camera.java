// Stands in for the P2P camera SDK's Camera (com.tutk.IOTC.Camera): one TCP session per camera to the P2P server iotc.vendor.example:32100.
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Wire protocol, both ways: frames of int kind, int code, int length, then length bytes (DataOutputStream order).
 * LOGIN (code 0, "uid\nuser\npwd") is answered by SESSION (code = session code 2, 4 or 5; an offline device never
 * answers). Then IOCTRL (code = IOCtrl type, data = message) both ways, VIDEO_START / VIDEO_STOP to the server and
 * FRAME (data = a JPEG) from it. SEARCH is answered by SEARCH whose data is lines "uid ip port".
 */
public class Camera extends NSCamera
{
	public static final String SERVER_HOST = "iotc.vendor.example";
	public static final int SERVER_PORT = 32100;
	public static final int LOGIN = 0, SESSION = 1, IOCTRL = 2, VIDEO_START = 3, VIDEO_STOP = 4, FRAME = 5, SEARCH = 6;
	private static final int CONNECT_TIMEOUT = 10000, ANSWER_TIMEOUT = 30000;

	private volatile Socket socket;
	private DataOutputStream out;
	private boolean video;

	/** The SDK's global set-up; a TCP session needs none. */
	public static void init()
	{
	}

	public static void uninit()
	{
	}

	/** Connects on a background thread; does nothing while connecting or connected. */
	@Override
	public void start()
	{
		final Socket s;
		synchronized (this)
		{
			if (socket != null)
				return;
			s = socket = new Socket();
			connect_state = 1;
		}
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				session(s);
			}
		}, "Camera-" + uid);
		t.setDaemon(true);
		t.start();
	}

	/** Closes the session without a callback; connect_state becomes 3. */
	@Override
	public synchronized void stop()
	{
		close(socket);
		socket = null;
		out = null;
		video = false;
		connect_state = 3;
	}

	/** Asks for frames now, or as soon as the session is up. */
	@Override
	public synchronized void startVideo()
	{
		video = true;
		write(VIDEO_START, 0, new byte[0]);
	}

	@Override
	public synchronized void stopVideo()
	{
		video = false;
		write(VIDEO_STOP, 0, new byte[0]);
	}

	/** Sends an IOCtrl (channel is ignored); dropped when no session is open. The reply comes through receiveIOCtrlData. */
	public synchronized void sendIOCtrl(int channel, int type, byte[] data)
	{
		write(IOCTRL, type, data);
	}

	/** Asks the P2P server for the cameras on the LAN; blocks (call it off the main thread). Empty when unreachable. */
	public static st_LanSearchInfo[] SearchLAN()
	{
		// Here the list comes from one TCP request to a fixed server; the SDK's LAN search
		// broadcasts on the local network and collects the devices that answer.
		List<st_LanSearchInfo> list = new ArrayList<st_LanSearchInfo>();
		try (Socket s = new Socket())
		{
			s.connect(new InetSocketAddress(SERVER_HOST, SERVER_PORT), CONNECT_TIMEOUT);
			s.setSoTimeout(ANSWER_TIMEOUT);
			DataOutputStream o = new DataOutputStream(s.getOutputStream());
			writeFrame(o, SEARCH, 0, new byte[0]);
			DataInputStream in = new DataInputStream(s.getInputStream());
			in.readInt();
			in.readInt();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			for (String line : new String(data, StandardCharsets.UTF_8).split("\n"))
			{
				String[] f = line.trim().split(" ");
				if (f.length < 3)
					continue;
				st_LanSearchInfo info = new st_LanSearchInfo();
				info.UID = f[0];
				info.IP = f[1];
				info.port = Integer.parseInt(f[2]);
				list.add(info);
			}
		}
		catch (IOException e)
		{
		}
		return list.toArray(new st_LanSearchInfo[0]);
	}

	private void session(Socket s)
	{
		report(s, 1);
		boolean up = false;
		try
		{
			// One TCP connection to a fixed host carries the whole session here, while the SDK
			// reaches the device by UID, peer to peer or through a relay.
			s.connect(new InetSocketAddress(SERVER_HOST, SERVER_PORT), CONNECT_TIMEOUT);
			s.setSoTimeout(ANSWER_TIMEOUT);
			synchronized (this)
			{
				if (socket != s)
					return;
				out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
				write(LOGIN, 0, (uid + "\n" + user + "\n" + pwd).getBytes(StandardCharsets.UTF_8));
				if (video)
					write(VIDEO_START, 0, new byte[0]);
			}
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true)
			{
				int kind = in.readInt(), code = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (kind == SESSION)
				{
					up = code == 2;
					s.setSoTimeout(0);
					report(s, code);
					if (!up)
						return;
				}
				else if (socket != s)
					return;
				else if (kind == IOCTRL)
					dispatchIOCtrl(code, data);
				else if (kind == FRAME)
				{
					Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bmp != null)
						dispatchFrame(bmp);
				}
			}
		}
		catch (SocketTimeoutException e)
		{
			report(s, 6);
		}
		catch (IOException e)
		{
			report(s, up ? 3 : 6);
		}
		finally
		{
			close(s);
		}
	}

	/** Reports a session code when s is still this camera's session; codes other than 1 and 2 end it. */
	private void report(Socket s, int code)
	{
		synchronized (this)
		{
			if (socket != s)
				return;
			if (code != 1 && code != 2)
			{
				socket = null;
				out = null;
			}
		}
		setConnectState(code);
	}

	private void write(int kind, int code, byte[] data)
	{
		if (out == null)
			return;
		try
		{
			writeFrame(out, kind, code, data);
		}
		catch (IOException e)
		{
			close(socket);
		}
	}

	private static void writeFrame(DataOutputStream o, int kind, int code, byte[] data) throws IOException
	{
		o.writeInt(kind);
		o.writeInt(code);
		o.writeInt(data.length);
		o.write(data);
		o.flush();
	}

	private static void close(Socket s)
	{
		try
		{
			if (s != null)
				s.close();
		}
		catch (IOException e)
		{
		}
	}
}
