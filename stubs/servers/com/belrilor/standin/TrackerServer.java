// Stands in for the child tracker's web service (tracker.example:80, SOAP 1.2 at /api/Tracker.asmx): positions, history, addresses, SOS numbers.
package com.belrilor.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TrackerServer
{
	private static TrackerServer instance;
	private final JSONObject data;
	/** When the server started; positions are minutes before it. */
	private final long started = new Date().getTime();

	public static synchronized TrackerServer start()
	{
		if (instance == null)
		{
			try
			{
				TrackerServer s = new TrackerServer();
				AccountServer.serve("127.0.0.6", "/api/Tracker.asmx", s::handle);
				instance = s;
			}
			catch (Exception e)
			{
				throw new IllegalStateException("tracker stand-in", e);
			}
		}
		return instance;
	}

	public static void main(String[] args) throws InterruptedException
	{
		start();
		Thread.currentThread().join();
	}

	private TrackerServer() throws Exception
	{
		data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/tracker.json").toPath()),
				StandardCharsets.UTF_8));
	}

	private Date time(JSONObject position) throws JSONException
	{
		return new Date(started - position.getLong("minutesAgo") * 60000L);
	}

	private static String date(Date d, boolean utc)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (utc)
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	private JSONObject device(String imei) throws JSONException
	{
		JSONArray a = data.getJSONArray("devices");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("imei").equals(imei))
				return a.getJSONObject(i);
		return null;
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String method = null, json;
		Map<String, String> p = new HashMap<>();
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Node body = f.newDocumentBuilder().parse(ex.getRequestBody()).getElementsByTagNameNS("*", "Body").item(0);
			for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
				{
					method = n.getLocalName();
					for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
						if (c instanceof Element)
							p.put(c.getLocalName(), c.getTextContent());
					break;
				}
			json = answer(method, p);
		}
		catch (Exception e)
		{
			json = null;
		}
		if (json == null)
		{
			// Any failure here, whether unparsable XML, an unknown method or a missing or
			// malformed parameter, gives a bare HTTP 500 with no body, with no SOAP 1.2 Fault
			// envelope.
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
				+ json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
		byte[] out = xml.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	synchronized String answer(String method, Map<String, String> p) throws Exception
	{
		JSONObject d = device(p.get("IMEI"));
		JSONObject r = new JSONObject().put("state", d == null ? "1002" : "1000");
		switch (method)
		{
		case "GetTracking":
		{
			JSONArray a = d == null ? new JSONArray() : d.getJSONArray("positions");
			JSONObject last = null;
			for (int i = 0; i < a.length(); i++)
				if (last == null || a.getJSONObject(i).getLong("minutesAgo") < last.getLong("minutesAgo"))
					last = a.getJSONObject(i);
			if (last == null)
				return r.put("state", "1002").toString();
			return r.put("deviceUtcDate", date(time(last), true)).put("latitude", last.getString("lat"))
					.put("longitude", last.getString("lng")).put("speed", last.getString("speed"))
					.put("course", last.getString("course")).put("isStop", last.getDouble("speed") == 0 ? "1" : "0")
					.toString();
		}
		case "GetDevicesHistory":
		{
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long from = f.parse(p.get("StartTime")).getTime(), to = f.parse(p.get("EndTime")).getTime();
			int max = Integer.parseInt(p.get("SelectCount"));
			JSONArray a = d == null ? new JSONArray() : d.getJSONArray("positions"), out = new JSONArray();
			List<JSONObject> found = new ArrayList<>();
			for (int i = 0; i < a.length(); i++)
			{
				long t = time(a.getJSONObject(i)).getTime() / 1000 * 1000; // records are kept to the second
				if (t >= from && t <= to)
					found.add(a.getJSONObject(i).put("id", String.valueOf(i + 1)));
			}
			found.sort(Comparator.comparingLong(o -> -o.optLong("minutesAgo")));
			for (JSONObject o : found.subList(0, Math.min(max, found.size())))
				out.put(new JSONObject().put("date", date(time(o), false)).put("lat", o.getString("lat"))
						.put("lng", o.getString("lng")).put("speed", o.getString("speed"))
						.put("course", o.getString("course")).put("stop", o.getDouble("speed") == 0 ? "1" : "0")
						.put("stm", "0").put("id", o.getString("id")).put("dataType", "1"));
			return r.put("devices", out).toString();
		}
		case "GetAddressByLatlng":
		{
			double lat = Double.parseDouble(p.get("Lat")), lng = Double.parseDouble(p.get("Lng")), best = Double.MAX_VALUE;
			String name = "";
			// Addresses come only from the fixed places in stubs/data/tracker.json: the place with
			// the smallest squared difference in degrees wins, and with no places the address is
			// the empty string.
			JSONArray a = data.getJSONArray("places");
			for (int i = 0; i < a.length(); i++)
			{
				JSONObject o = a.getJSONObject(i);
				double dist = Math.pow(o.getDouble("lat") - lat, 2) + Math.pow(o.getDouble("lng") - lng, 2);
				if (dist < best)
				{
					best = dist;
					name = o.getString("name");
				}
			}
			return new JSONObject().put("state", "0").put("address", name).toString();
		}
		case "SOSGet":
			if (d != null)
				for (int i = 0; i < 4; i++)
					r.put("number" + (i + 1), d.getJSONArray("sos").getString(i));
			return r.toString();
		case "SOSSet":
			if (d != null && !d.getBoolean("online"))
				return r.put("state", "1001").toString();
			if (d != null)
				for (int i = 0; i < 4; i++)
					d.getJSONArray("sos").put(i, p.getOrDefault("Number" + (i + 1), ""));
			return r.toString();
		default:
			return null;
		}
	}
}
