// Stands in for the vendor's app download server (download.vendor.example:80): the newest release of an app and its file.
package com.belrilor.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServer
{
	private static UpdateServer instance;
	private final JSONArray releases;

	public static synchronized UpdateServer start()
	{
		if (instance == null)
		{
			try
			{
				UpdateServer s = new UpdateServer();
				AccountServer.serve("127.0.0.3", "/", s::handle);
				instance = s;
			}
			catch (Exception e)
			{
				throw new IllegalStateException("update stand-in", e);
			}
		}
		return instance;
	}

	public static void main(String[] args) throws InterruptedException
	{
		start();
		Thread.currentThread().join();
	}

	private UpdateServer() throws Exception
	{
		releases = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/releases.json").toPath()),
				StandardCharsets.UTF_8)).getJSONArray("releases");
	}

	/** For tests: sets the version and forced flag ("True"/"False") of the app's newest release. */
	public synchronized void setNewest(String name, String version, String flag)
	{
		try
		{
			newest(name).put("version", version).put("flag", flag);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	private static int compare(String a, String b)
	{
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++)
		{
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	private JSONObject newest(String name) throws JSONException
	{
		JSONObject best = null;
		for (int i = 0; i < releases.length(); i++)
		{
			JSONObject o = releases.getJSONObject(i);
			if (o.getString("name").equals(name) && (best == null || compare(o.getString("version"), best.getString("version")) >= 0))
				best = o;
		}
		return best;
	}

	private synchronized void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
		byte[] out = null;
		String type = "application/octet-stream";
		try
		{
			// Only method=getfiles is answered; an app name with no release gives an empty JSON
			// object, and any other path that is not a listed file gives 404.
			if (path.equals("/ajax.ashx") && query != null && query.contains("method=getfiles"))
			{
				String name = "";
				for (String p : query.split("&"))
					if (p.startsWith("Name="))
						name = URLDecoder.decode(p.substring(5), "UTF-8");
				JSONObject r = newest(name), o = new JSONObject();
				if (r != null)
					o.put("version", r.getString("version")).put("flag", r.getString("flag"))
							.put("description", r.getString("description")).put("appsrc", "/files/" + r.getString("file"));
				out = o.toString().getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			}
			else
			{
				for (int i = 0; i < releases.length() && out == null; i++)
					if (path.equals("/files/" + releases.getJSONObject(i).getString("file")))
						out = Files.readAllBytes(new File("stubs/data/" + releases.getJSONObject(i).getString("file")).toPath());
			}
		}
		catch (JSONException e)
		{
			out = null;
		}
		if (out == null)
		{
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}
}
