/*
 * Drives an HTTP MJPEG camera with two background daemon threads: one logs in and reports the
 * connect state, the other decodes the multipart stream into bitmaps for dispatchFrame. Each
 * thread holds a token (session or video connection) captured under this object's lock, and it
 * checks that token against the live field before it reports or keeps reading. stop or stopVideo
 * therefore only swap or clear fields; the threads find the change and end quietly. start must
 * succeed before the video makes sense, though startVideo itself does not check the session.
 */
package com.belrilor.P2P;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tutk.IOTC.NSCamera;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * An MJPEG camera reached over HTTP at host:port through its CGI.
 * <ul>
 * <li>/check_user.cgi?user=&pwd= answers 200 with the body "ok" for the right user and password
 * (session 2); any other body, or 401, is a wrong password (session 5); anything else, or no
 * answer, is session 6.</li>
 * <li>/get_status.cgi answers lines {@code var name='value';}: {@code id} is the device id and
 * {@code ddns_host} its ddns name. Once connected they fill uid and ddns when those are empty.</li>
 * <li>/videostream.cgi?user=&pwd= answers multipart/x-mixed-replace; each part carries a
 * Content-Length header and a JPEG body.</li>
 * </ul>
 */
public class MyMjpegCamera extends NSCamera
{
	/**
	 * Milliseconds, used for both the connect and the read timeout of every request.
	 */
	private static final int TIMEOUT = 10000;

	// The running connect attempt and video stream. Once replaced or cleared they report nothing.
	private Object session;
	/**
	 * Volatile because the reading thread compares it with its own connection on every part
	 * without taking the lock.
	 */
	private volatile HttpURLConnection video;

	/** Connects on a background thread; does nothing while connecting or connected. */
	@Override
	public void start()
	{
		// A fresh Object per attempt, so a result can be matched to the attempt that produced it.
		final Object s;
		synchronized (this)
		{
			if (session != null)
			{
				return;
			}
			s = session = new Object();
			connect_state = 1;
		}
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				// Runs outside the lock, since it makes up to two blocking HTTP requests.
				int code = login();
				synchronized (MyMjpegCamera.this)
				{
					// stop, or a stop followed by a new start, has replaced the token, so this
					// stale result is dropped without a callback.
					if (session != s)
					{
						return;
					}
					if (code != 2)
					{
						// Any result but 2 frees the session, so a later start can try again; on 2
						// the session stays set and start keeps returning early.
						session = null;
					}
				}
				// Called outside the lock so listeners can call back into this camera without
				// holding its monitor.
				setConnectState(code);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Closes the video and the session without a callback; connect_state becomes 3. */
	@Override
	public void stop()
	{
		// The video is cleared first, so its reader stops at its next part even as the session is
		// dropped.
		stopVideo();
		synchronized (this)
		{
			session = null;
			connect_state = 3;
		}
	}

	/** Reads the video stream on a background thread; does nothing while it runs. */
	@Override
	public void startVideo()
	{
		final HttpURLConnection conn;
		synchronized (this)
		{
			if (video != null)
			{
				return;
			}
			try
			{
				// openConnection does not contact the camera yet; the request is sent when the
				// reading thread asks for the input stream. An encoding failure leaves video null
				// and nothing starts.
				conn = video = open("/videostream.cgi?" + credentials());
			}
			catch (IOException e)
			{
				return;
			}
		}
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				readVideo(conn);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** The reading thread closes the stream at its next part. */
	@Override
	public synchronized void stopVideo()
	{
		// Clearing the field is enough: readVideo sees video != conn after its next part and
		// disconnects.
		video = null;
	}

	private int login()
	{
		try
		{
			HttpURLConnection conn = open("/check_user.cgi?" + credentials());
			// Sends the request and blocks for at most the connect and read timeouts; a timeout
			// arrives as an IOException and becomes 6.
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
			{
				return 5;
			}
			if (status != HttpURLConnection.HTTP_OK)
			{
				return 6;
			}
			if (!AppUpdate.read(conn.getInputStream()).trim().equals("ok"))
			{
				return 5;
			}
			// Callers key MJPEG cameras by ddns, so it is known before session 2 is reported.
			String text = AppUpdate.read(open("/get_status.cgi").getInputStream());
			// Values the user already entered are kept; only empty ones are filled from the status
			// page.
			if (uid == null || uid.length() == 0)
			{
				uid = statusValue(text, "id");
			}
			if (ddns == null || ddns.length() == 0)
			{
				ddns = statusValue(text, "ddns_host");
			}
			return 2;
		}
		catch (IOException e)
		{
			return 6;
		}
	}

	/** The value of the line var name='value'; in a get_status.cgi answer, or null. */
	private static String statusValue(String text, String name)
	{
		// For name "id" the key is var id=' and the line var id='ABC'; yields ABC, the text up to
		// the next quote.
		String key = "var " + name + "='";
		int start = text.indexOf(key);
		if (start < 0)
		{
			return null;
		}
		start += key.length();
		return text.substring(start, text.indexOf('\'', start));
	}

	private void readVideo(HttpURLConnection conn)
	{
		try
		{
			InputStream in = new BufferedInputStream(conn.getInputStream());
			byte[] jpeg;
			// readPart runs before the check, so a part read after stopVideo is dropped and never
			// dispatched.
			while ((jpeg = readPart(in)) != null && video == conn)
			{
				Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
				// decodeByteArray gives null for a body that is not a readable image, such as an
				// empty part, and such a frame is skipped.
				if (bmp != null)
				{
					dispatchFrame(bmp);
				}
			}
		}
		catch (IOException e)
		{
		}
		finally
		{
			// Reached on the end of the stream, on an IOException, on stopVideo and on any other
			// exception, so the connection is always released.
			conn.disconnect();
			synchronized (this)
			{
				// Only this thread's own connection is cleared; if stopVideo and startVideo have
				// already installed a new one, it stays.
				if (video == conn)
				{
					video = null;
				}
			}
		}
	}

	/** Reads one part: its headers up to the blank line after Content-Length, then that many bytes. Null at the end. */
	private static byte[] readPart(InputStream in) throws IOException
	{
		// Reset per part, so a Content-Length header of an earlier part never sizes this one.
		int length = -1;
		String line;
		while ((line = readLine(in)) != null)
		{
			// Headers are matched case-insensitively; 15 is the length of "content-length:", so
			// "Content-Length: 4096" gives 4096.
			if (line.toLowerCase().startsWith("content-length:"))
			{
				length = Integer.parseInt(line.substring(15).trim());
			}
			else if (line.length() == 0 && length >= 0)
			{
				byte[] data = new byte[length];
				// readFully waits for the whole body and throws EOFException, an IOException, if
				// the stream ends first.
				new DataInputStream(in).readFully(data);
				return data;
			}
		}
		return null;
	}

	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		int c;
		// Reads byte by byte and drops every carriage return, so CRLF and bare LF lines read
		// alike. End of stream returns null even after a partial line.
		while ((c = in.read()) != '\n')
		{
			if (c == -1)
			{
				return null;
			}
			if (c != '\r')
			{
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	private HttpURLConnection open(String path) throws IOException
	{
		// host and port are the inherited fields, read on each call, so a changed address applies
		// to the next request.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + ":" + port + path).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private String credentials() throws IOException
	{
		// Both values are URL-encoded so characters such as & or = in a password cannot split the
		// query.
		return "user=" + URLEncoder.encode(user, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8");
	}
}
