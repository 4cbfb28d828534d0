// Stands in for the P2P server iotc.vendor.example:32100 and the cameras behind it (stubs/data/devices.json); MJPEG cameras answer their CGI over HTTP on their own host:port.
package com.belrilor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/** Speaks the frame protocol described in com.tutk.IOTC.Camera. */
public class P2PServer
{
	/** A camera's state; tests may read and change the fields (e.g. password, online). */
	public static class Device
	{
		public String uid, model, user, password, lanIp, host, ddns;
		public int lanPort, port, totalSize, pm;
		public double temperature, humidity;
		/** An offline camera never answers a login. */
		public boolean online = true;
		public int smtpEnable, smtpPort, smtpEncType;
		public String smtpServer, smtpSender, smtpPassword;
		private int mailStep = 3;
	}

	private static class Session
	{
		final DataOutputStream out;
		Device device;
		volatile boolean video;

		Session(Socket s) throws IOException
		{
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
		}

		synchronized void send(int kind, int code, byte[] data) throws IOException
		{
			out.writeInt(kind);
			out.writeInt(code);
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		}
	}

	private static P2PServer instance;
	private final Map<String, Device> devices = new LinkedHashMap<>();
	private final List<Session> sessions = new CopyOnWriteArrayList<>();

	public static synchronized P2PServer start()
	{
		if (instance == null)
		{
			try
			{
				P2PServer p = new P2PServer();
				p.listen();
				instance = p;
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	public static void main(String[] args) throws InterruptedException
	{
		start();
		System.out.println("P2P server on iotc.vendor.example:" + Camera.SERVER_PORT);
		Thread.currentThread().join();
	}

	public Device device(String uid)
	{
		return devices.get(uid.toUpperCase());
	}

	/** Sends device event 8191 (time now, channel 0, the type) to every session of the camera; returns how many got it. */
	public int raiseEvent(String uid, int type)
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int year = c.get(Calendar.YEAR);
		byte[] b = { (byte) year, (byte) (year >> 8), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
				(byte) (c.get(Calendar.DAY_OF_WEEK) - 1), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
				(byte) c.get(Calendar.SECOND), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		putInt(b, 16, type);
		int n = 0;
		for (Session se : sessions)
		{
			try
			{
				if (se.device.uid.equalsIgnoreCase(uid))
				{
					se.send(Camera.IOCTRL, 8191, b);
					n++;
				}
			}
			catch (IOException e)
			{
			}
		}
		return n;
	}

	private void listen() throws Exception
	{
		// Every camera, with its password, SMTP settings and readings, comes from
		// stubs/data/devices.json, read once at start and held only in memory, so a password or
		// mail setting changed through an IOCtrl is lost when the process ends.
		JSONArray a = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/devices.json").toPath()),
				StandardCharsets.UTF_8)).getJSONArray("devices");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			Device d = new Device();
			d.uid = o.getString("uid");
			d.model = o.getString("model");
			d.user = o.optString("user", "admin");
			d.password = o.getString("password");
			d.lanIp = o.optString("lanIp");
			d.lanPort = o.optInt("lanPort");
			d.host = o.optString("host", null);
			d.port = o.optInt("port");
			d.ddns = o.optString("ddns");
			d.totalSize = o.optInt("totalSize");
			d.temperature = o.optDouble("temperature", 0);
			d.humidity = o.optDouble("humidity", 0);
			d.pm = o.optInt("pm", 1);
			JSONObject m = o.optJSONObject("smtp");
			if (m != null)
			{
				d.smtpEnable = m.getInt("enable");
				d.smtpServer = m.getString("server");
				d.smtpPort = m.getInt("port");
				d.smtpSender = m.getString("sender");
				d.smtpPassword = m.getString("password");
				d.smtpEncType = m.getInt("encType");
			}
			devices.put(d.uid.toUpperCase(), d);
			if (d.host != null)
				http(d);
		}
		final ServerSocket ss = new ServerSocket(Camera.SERVER_PORT, 50, InetAddress.getByName("127.0.0.5"));
		daemon(() -> {
			while (true)
			{
				try
				{
					final Socket s = ss.accept();
					daemon(() -> serve(s));
				}
				catch (IOException e)
				{
					return;
				}
			}
		});
	}

	private void serve(Socket s)
	{
		Session se = null;
		try (s)
		{
			DataInputStream in = new DataInputStream(s.getInputStream());
			se = new Session(s);
			int kind = in.readInt(), code = in.readInt();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			if (kind == Camera.SEARCH)
			{
				StringBuilder sb = new StringBuilder();
				for (Device d : devices.values())
					if (d.model.equals("H264") && d.online)
						sb.append(d.uid).append(' ').append(d.lanIp).append(' ').append(d.lanPort).append('\n');
				se.send(Camera.SEARCH, 0, sb.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			String[] f = new String(data, StandardCharsets.UTF_8).split("\n", -1);
			Device d = kind == Camera.LOGIN && f.length == 3 ? device(f[0]) : null;
			if (d != null && !d.online)
			{
				while (in.read() >= 0)
					;
				return;
			}
			if (d == null || !d.password.equals(f[2]))
			{
				se.send(Camera.SESSION, d == null ? 4 : 5, new byte[0]);
				return;
			}
			se.device = d;
			se.send(Camera.SESSION, 2, new byte[0]);
			sessions.add(se);
			while (true)
			{
				kind = in.readInt();
				code = in.readInt();
				data = new byte[in.readInt()];
				in.readFully(data);
				if (kind == Camera.IOCTRL)
				{
					byte[] reply = ioctrl(d, code, data);
					if (reply != null)
						se.send(Camera.IOCTRL, code + 1, reply);
				}
				else if (kind == Camera.VIDEO_START && !se.video)
				{
					se.video = true;
					final Session v = se;
					daemon(() -> {
						try
						{
							for (int n = 0; v.video; n++)
							{
								// Frames are JPEG stills drawn by jpeg and sent every 250 ms on
								// this same socket for every camera, including those whose model
								// is "H264"; no encoded video is ever sent.
								v.send(Camera.FRAME, 0, jpeg(d, n));
								Thread.sleep(250);
							}
						}
						catch (Exception e)
						{
						}
					});
				}
				else if (kind == Camera.VIDEO_STOP)
					se.video = false;
			}
		}
		catch (IOException e)
		{
		}
		finally
		{
			if (se != null)
			{
				se.video = false;
				sessions.remove(se);
			}
		}
	}

	/** Answers an IOCtrl from the camera's state (reply type = request + 1); null for no reply. Requests as com.tutk.IOTC.AVIOCTRLDEFs builds them. */
	private static byte[] ioctrl(Device d, int type, byte[] q)
	{
		synchronized (d)
		{
			byte[] b;
			switch (type)
			{
			case 816:
				b = new byte[48];
				putText(b, 0, 16, d.model);
				// Every camera here reports the same fixed vendor text "Belrilor" and version word
				// 0x01000200, whatever its model, so these fields cannot tell one camera from
				// another.
				putText(b, 16, 16, "Belrilor");
				putInt(b, 32, 0x01000200);
				putInt(b, 40, d.totalSize);
				putInt(b, 44, 1);
				return b;
			case 24577:
				b = new byte[12];
				putInt(b, 0, (int) Math.round(d.temperature * 100));
				putInt(b, 4, (int) Math.round(d.humidity * 100));
				putInt(b, 8, d.pm);
				return b;
			case 16389:
				return AVIOCTRLDEFs.SmtpSetting.parseContent(d.smtpEnable, d.smtpServer, d.smtpPort, d.smtpSender,
						d.smtpPassword, d.smtpEncType);
			case 16391:
				if (getInt(q, 0) != 0 && getText(q, 4, 64).isEmpty())
					return intReply(1); // an enabled alert needs a server
				d.smtpEnable = getInt(q, 0);
				d.smtpServer = getText(q, 4, 64);
				d.smtpPort = getInt(q, 68);
				d.smtpSender = getText(q, 72, 32);
				d.smtpPassword = getText(q, 104, 32);
				d.smtpEncType = getInt(q, 172);
				return intReply(0);
			case 16393:
				d.mailStep = 0;
				return null;
			case 16395:
				// The mail test sends no mail: the first three polls after 16393 answer 1, 2 and
				// 3, and later polls answer 0 only if a plain TCP connection to the stored SMTP
				// server and port opens within 3 seconds, else 4.
				return intReply(d.mailStep < 3 ? ++d.mailStep : smtpAnswers(d) ? 0 : 4);
			case 810:
				if (!getText(q, 0, 32).equals(d.password))
					return intReply(-1);
				d.password = getText(q, 32, 32);
				return intReply(0);
			default:
				return null;
			}
		}
	}

	private static boolean smtpAnswers(Device d)
	{
		try (Socket s = new Socket())
		{
			s.connect(new InetSocketAddress(d.smtpServer, d.smtpPort), 3000);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** check_user.cgi?user=&pwd= answers "ok" or "wrong"; get_status.cgi "var id='UID';\nvar ddns_host='DDNS';\n"; videostream.cgi?user=&pwd= a multipart JPEG stream (401 when wrong). */
	private static void http(Device d) throws Exception
	{
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(d.host), d.port), 0);
		http.createContext("/check_user.cgi", ex -> reply(ex, 200, userOk(d, ex) ? "ok" : "wrong"));
		http.createContext("/get_status.cgi", ex -> reply(ex, 200, "var id='" + d.uid + "';\nvar ddns_host='" + d.ddns + "';\n"));
		http.createContext("/videostream.cgi", ex -> {
			if (!userOk(d, ex))
			{
				reply(ex, 401, "wrong");
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=frame");
			ex.sendResponseHeaders(200, 0);
			try (OutputStream o = ex.getResponseBody())
			{
				for (int n = 0;; n++)
				{
					byte[] j = jpeg(d, n);
					o.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + j.length + "\r\n\r\n")
							.getBytes(StandardCharsets.US_ASCII));
					o.write(j);
					o.write("\r\n".getBytes(StandardCharsets.US_ASCII));
					o.flush();
					Thread.sleep(250);
				}
			}
			catch (IOException | InterruptedException e)
			{
			}
		});
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		daemon(http::start).join(); // the dispatcher thread inherits daemon from its creator
	}

	private static boolean userOk(Device d, HttpExchange ex)
	{
		Map<String, String> m = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		for (String p : q == null ? new String[0] : q.split("&"))
		{
			int i = p.indexOf('=');
			if (i > 0)
				m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
		synchronized (d)
		{
			return d.user.equals(m.get("user")) && d.password.equals(m.get("pwd"));
		}
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException
	{
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream o = ex.getResponseBody())
		{
			o.write(b);
		}
	}

	/** A 160x120 frame in the camera's own colour with a square that moves frame by frame. */
	private static byte[] jpeg(Device d, int n) throws IOException
	{
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(d.uid.hashCode() & 0x7f7f7f));
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.WHITE);
		g.fillRect(n * 8 % 140, 50, 20, 20);
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", o);
		return o.toByteArray();
	}

	private static Thread daemon(Runnable r)
	{
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static byte[] intReply(int v)
	{
		byte[] b = new byte[4];
		putInt(b, 0, v);
		return b;
	}

	private static void putInt(byte[] b, int at, int v)
	{
		for (int i = 0; i < 4; i++)
			b[at + i] = (byte) (v >> (8 * i));
	}

	private static int getInt(byte[] b, int at)
	{
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
	}

	private static void putText(byte[] b, int at, int width, String s)
	{
		byte[] t = (s == null ? "" : s).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(t, 0, b, at, Math.min(t.length, width - 1));
	}

	private static String getText(byte[] b, int at, int width)
	{
		int n = 0;
		while (n < width && b[at + n] != 0)
			n++;
		return new String(b, at, n, StandardCharsets.US_ASCII);
	}
}
