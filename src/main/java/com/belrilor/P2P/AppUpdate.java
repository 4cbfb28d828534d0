/*
 * Fetches the update server's JSON over HTTP, keeps its fields in the instance, and downloads the
 * named file with progress sent through a Handler. request and read are shared HTTP helpers:
 * request sends an optional JSON body and read drains the reply as UTF-8, and CameraClient posts
 * through request too. A caller parses the version answer with decUpdataVerJSON, then reads the
 * getters. downAppFile's thread writes filelength and downedlength, which the handler's receiver
 * reads after messages 0 and 1. setFlagCancel from another thread stops the loop at its next
 * chunk.
 */
package com.belrilor.P2P;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's update check and download. The update server answers
 * {"version":"1.1","flag":"False","description":"...","appsrc":"/files/Belrilor.apk"}; flag "True"
 * means the update must be installed.
 */
public class AppUpdate
{
	private String udversionString = "";
	private String udflagString = "";
	private String uddescriptionString = "";
	private String udappsrcString = "";
	private int filelength = 0;
	private int downedlength = 0;
	private boolean flagCancel = false;

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either a missing service or no active network counts as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The body of a GET of url.
	 */
	public static String getUpdataVerJSON(String url) throws IOException
	{
		return request(url, null);
	}

	/**
	 * The UTF-8 body of the answer to a GET of url or, when json is not null, to a POST of json.
	 */
	static String request(String url, String json) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			// 10 s to connect and 15 s between reads; exceeding either throws a timeout, which is
			// an IOException.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(15000);
			if (json != null)
			{
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			// For a status of 400 or above getInputStream throws, so such replies reach the caller
			// as an IOException rather than as a body.
			return read(connection.getInputStream());
		}
		finally
		{
			// Runs on success and on failure, after the body has been fully read or the call has
			// thrown.
			connection.disconnect();
		}
	}

	/**
	 * The whole stream as UTF-8 text; closes it.
	 */
	static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
		{
			bytes.write(buffer, 0, n);
		}
		in.close();
		// Bytes are gathered first and decoded once, so a multi-byte character split across two
		// 4096-byte reads still decodes correctly.
		return bytes.toString("UTF-8");
	}

	/**
	 * Reads the update server's answer. Returns whether it names a version.
	 */
	public boolean decUpdataVerJSON(String json)
	{
		try
		{
			JSONObject object = new JSONObject(json);
			// optString gives "" for a missing key, so a reply without "version" returns false;
			// text that is not JSON returns false before any field changes.
			udversionString = object.optString("version");
			udflagString = object.optString("flag");
			uddescriptionString = object.optString("description");
			udappsrcString = object.optString("appsrc");
		}
		catch (JSONException e)
		{
			return false;
		}
		return udversionString.length() != 0;
	}

	public String getUdversionString()
	{
		return udversionString;
	}

	public String getUdflagString()
	{
		return udflagString;
	}

	public String getUddescriptionString()
	{
		return uddescriptionString;
	}

	public String getUdappsrcString()
	{
		return udappsrcString;
	}

	public int getFilelength()
	{
		return filelength;
	}

	public int getDownedlength()
	{
		return downedlength;
	}

	public void setFlagCancel(boolean flagCancel)
	{
		this.flagCancel = flagCancel;
	}

	/**
	 * Downloads url into the app's external files folder on a thread. Messages to handler: 0 the
	 * length is known, 1 progress, 2 done (data "path"), 5 the file cannot be written. A cancel stops
	 * it and drops the file.
	 */
	public void downAppFile(final Activity activity, final String url, final Handler handler, final String fileName)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				File file = new File(activity.getExternalFilesDir(null), fileName);
				HttpURLConnection connection = null;
				try
				{
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(15000);
					InputStream in = connection.getInputStream();
					FileOutputStream out;
					try
					{
						out = new FileOutputStream(file);
					}
					catch (IOException e)
					{
						in.close();
						handler.sendEmptyMessage(5);
						return;
					}
					// getContentLength is -1 when the server sends no length, so filelength can be
					// -1 while downedlength grows.
					filelength = connection.getContentLength();
					downedlength = 0;
					handler.sendEmptyMessage(0);
					byte[] buffer = new byte[4096];
					int n;
					// flagCancel is tested before each read, so a cancel takes effect after at
					// most one more 4096-byte chunk.
					while (!flagCancel && (n = in.read(buffer)) != -1)
					{
						out.write(buffer, 0, n);
						downedlength += n;
						// One message per chunk, e.g. a 4 MB file sends about 1000 progress
						// messages.
						handler.sendEmptyMessage(1);
					}
					out.close();
					in.close();
					// A cancelled download deletes the partial file and sends no message, not even
					// 2.
					if (flagCancel)
					{
						file.delete();
						return;
					}
					Message msg = handler.obtainMessage(2);
					Bundle data = new Bundle();
					data.putString("path", file.getAbsolutePath());
					msg.setData(data);
					handler.sendMessage(msg);
				}
				catch (IOException e)
				{
					// A connect or read failure only prints the trace; the handler gets no message
					// for it.
					e.printStackTrace();
				}
				finally
				{
					if (connection != null)
						connection.disconnect();
				}
			}
		}).start();
	}
}
