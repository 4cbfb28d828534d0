// Stands in for the vendor's account server (p2p.vendor.example:80, POST /api): users, their cameras, shares and push tokens.
package com.belrilor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccountServer
{
	private static AccountServer instance;

	public static class User
	{
		public String name, password, email, token;
	}

	static class Cam
	{
		String id, uid, name, user, pwd, model, host, port, ddns, owner, push;
	}

	static class Share
	{
		String id, uid, user;
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<Cam> cams = new ArrayList<>();
	private final List<Share> shares = new ArrayList<>();
	private final Map<String, String> uidReplacements = new HashMap<>();
	private final String shareYourself;
	private int nextId = 1;

	public static synchronized AccountServer start()
	{
		if (instance == null)
		{
			try
			{
				AccountServer s = new AccountServer();
				serve("127.0.0.2", "/api", s::handle);
				instance = s;
			}
			catch (Exception e)
			{
				throw new IllegalStateException("account stand-in", e);
			}
		}
		return instance;
	}

	/** Serves handler at path on address:80, started from a daemon thread so that its dispatcher thread is a daemon too. */
	static void serve(String address, String path, HttpHandler handler) throws IOException, InterruptedException
	{
		HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		http.createContext(path, handler);
		Thread t = new Thread(http::start);
		t.setDaemon(true);
		t.start();
		t.join();
	}

	public static void main(String[] args) throws InterruptedException
	{
		start();
		Thread.currentThread().join();
	}

	private AccountServer() throws Exception
	{
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/accounts.json").toPath()),
				StandardCharsets.UTF_8));
		JSONArray a = data.getJSONArray("users");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.name = o.getString("name");
			u.password = o.getString("password");
			u.email = o.getString("email");
			users.put(u.name, u);
		}
		a = data.getJSONArray("cameras");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			Cam c = new Cam();
			c.id = o.getString("id");
			c.uid = o.getString("uid");
			c.name = o.getString("name");
			c.user = o.getString("user");
			c.pwd = o.getString("pwd");
			c.model = o.getString("model");
			c.host = o.optString("host");
			c.port = o.optString("port");
			c.ddns = o.optString("ddns");
			c.owner = o.getString("owner");
			c.push = o.optString("push", "0");
			cams.add(c);
			nextId = Math.max(nextId, Integer.parseInt(c.id) + 1);
		}
		a = data.getJSONArray("shares");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			Share s = new Share();
			s.id = o.getString("id");
			s.uid = o.getString("uid");
			s.user = o.getString("user");
			shares.add(s);
			nextId = Math.max(nextId, Integer.parseInt(s.id) + 1);
		}
		JSONObject r = data.getJSONObject("uidReplacements");
		for (Iterator<String> it = r.keys(); it.hasNext();)
		{
			String k = it.next();
			uidReplacements.put(k, r.getString(k));
		}
		shareYourself = appString("share_fail_share_yourself");
	}

	/** The text of an app string resource, as the app's getText gives it. */
	private static String appString(String name) throws Exception
	{
		File[] files = new File("src/main/res/values").listFiles((d, n) -> n.endsWith(".xml"));
		for (File f : files)
		{
			NodeList l = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName("string");
			for (int i = 0; i < l.getLength(); i++)
			{
				Element e = (Element) l.item(i);
				if (name.equals(e.getAttribute("name")))
				{
					String s = e.getTextContent().trim();
					if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\""))
						s = s.substring(1, s.length() - 1);
					else
						s = s.replaceAll("\\s+", " ");
					return s.replace("\\n", "\n").replaceAll("\\\\(.)", "$1");
				}
			}
		}
		throw new IllegalStateException("no string " + name);
	}

	/** The user with that name, or null (for tests). */
	public synchronized User user(String name)
	{
		return users.get(name);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		byte[] out;
		try
		{
			out = answer(new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8);
		}
		catch (JSONException e)
		{
			ex.sendResponseHeaders(400, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	private static JSONArray reply(String code, JSONObject... data) throws JSONException
	{
		JSONArray a = new JSONArray().put(new JSONObject().put("result", code));
		for (JSONObject o : data)
			a.put(o);
		return a;
	}

	private static boolean isEmail(String s)
	{
		return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");
	}

	private static boolean isPwd(String s)
	{
		return s.matches("[A-Za-z0-9]{6,12}");
	}

	private User byEmail(String email)
	{
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email))
				return u;
		return null;
	}

	/** The camera with that uid or, as the app keys MJPEG cameras by it, that ddns. */
	private Cam cam(String uid)
	{
		for (Cam c : cams)
			if (c.uid.equalsIgnoreCase(uid) || !uid.isEmpty() && uid.equalsIgnoreCase(c.ddns))
				return c;
		return null;
	}

	private Cam ownCam(User u, String id)
	{
		for (Cam c : cams)
			if (c.id.equals(id) && c.owner.equals(u.name))
				return c;
		return null;
	}

	private Share share(String uid, String user)
	{
		for (Share s : shares)
			if (s.uid.equalsIgnoreCase(uid) && s.user.equals(user))
				return s;
		return null;
	}

	private static JSONObject shareJson(Share s) throws JSONException
	{
		return new JSONObject().put("ownerCameraId", s.id).put("cameraUserName", s.user);
	}

	private static JSONObject camJson(Cam c, String id, String shareFrom, String own) throws JSONException
	{
		return new JSONObject().put("ownerCameraId", id).put("cameraUid", c.uid).put("cameraName", c.name)
				.put("cameraUser", c.user).put("cameraPwd", c.pwd).put("cameraModel", c.model).put("host", c.host)
				.put("port", c.port).put("ddns", c.ddns).put("shareFrom", shareFrom).put("pushStatus", c.push)
				.put("ownStatus", own);
	}

	synchronized JSONArray answer(JSONObject q) throws JSONException
	{
		String cmd = q.optString("cmd");
		User u = users.get(q.optString("userName"));
		boolean auth = u != null && u.password.equals(q.optString("password"));
		switch (cmd)
		{
		case "register":
		{
			String name = q.optString("userName"), pwd = q.optString("password"), email = q.optString("email");
			// The app sends the e-mail as the user name too, so a bad address is named as such.
			if (!isEmail(email))
				return reply("REGIST_FAIL_EMAIL_WRONGFORMAT");
			if (!isEmail(name))
				return reply("REGIST_FAIL_USERNAME_WRONGFORMAT");
			if (!isPwd(pwd) || !pwd.equals(q.optString("verifyPassword")))
				return reply("REGIST_FAIL_PASSWORD_WRONGFORMAT");
			if (u != null)
				return reply("REGIST_FAIL_USER_EXIST");
			if (byEmail(email) != null)
				return reply("REGIST_FAIL_EMAIL_EXIST");
			u = new User();
			u.name = name;
			u.password = pwd;
			u.email = email;
			users.put(name, u);
			return reply("REGIST_OK");
		}
		case "forgetPassword":
		{
			User e = byEmail(q.optString("email"));
			String pwd = q.optString("password");
			if (e == null)
				return reply("E-mail not registered");
			if (!isPwd(pwd) || !pwd.equals(q.optString("verifyPassword")))
				return reply("The new password must be 6 to 12 letters or digits, typed twice");
			e.password = pwd;
			return reply("OK_LOGIN_YOUR_EMAIL_PLEASE");
		}
		case "login":
		{
			if (u == null)
				return reply("LOGIN_FAIL_USER_NOT_EXIST");
			if (!auth)
				return reply("LOGIN_FAIL_WRONGPASSWORD");
			JSONArray a = reply("LOGIN_OK");
			for (Cam c : cams)
				if (c.owner.equals(u.name))
					a.put(camJson(c, c.id, "", "0"));
			for (Share s : shares)
				if (s.user.equals(u.name) && cam(s.uid) != null)
					a.put(camJson(cam(s.uid), s.id, cam(s.uid).owner, "1"));
			return a;
		}
		case "addCamera":
		{
			if (!auth)
				return reply("ADD_FAIL");
			String uid = q.optString("cameraUid");
			Cam c = cam(uid);
			if (c != null && c.owner.equals(u.name) || share(uid, u.name) != null)
				return reply("CAMERA_HAS_ADDED");
			if (c != null)
				return reply("ADD_FAIL_UID_EXIST");
			c = new Cam();
			c.id = String.valueOf(nextId++);
			c.uid = uid;
			c.name = q.optString("cameraName");
			c.user = q.optString("cameraUser");
			c.pwd = q.optString("cameraPwd");
			c.model = q.optString("cameraModel");
			c.host = q.optString("host");
			c.port = q.optString("port");
			c.ddns = q.optString("ddns");
			c.owner = u.name;
			c.push = "0";
			cams.add(c);
			return reply("ADD_OK", new JSONObject().put("cameraUid", uid).put("ownerCameraId", c.id));
		}
		case "deleteCamera":
		{
			String id = q.optString("ownerCameraId");
			if (auth && "1".equals(q.optString("ownStatus")))
			{
				for (Share s : shares)
					if (s.id.equals(id) && s.user.equals(u.name))
					{
						shares.remove(s);
						return reply("DELETE_OK");
					}
			}
			else if (auth)
			{
				Cam c = ownCam(u, id);
				if (c != null)
				{
					cams.remove(c);
					shares.removeIf(s -> s.uid.equalsIgnoreCase(c.uid));
					return reply("DELETE_OK");
				}
			}
			return reply("DELETE_FAIL");
		}
		case "modifyCamera":
		{
			Cam c = auth ? ownCam(u, q.optString("ownerCameraId")) : null;
			if (c == null)
				return reply("MODIFY_CAMERA_FAIL");
			c.name = q.optString("cameraName", c.name);
			c.pwd = q.optString("cameraPwd", c.pwd);
			return reply("MODIFY_CAMERA_OK");
		}
		case "updateDdnsById":
		{
			Cam c = auth ? ownCam(u, q.optString("ownerCameraId")) : null;
			if (c == null)
				return reply("updateDdnsById_FAIL");
			c.ddns = q.optString("ddns");
			return reply("updateDdnsById_OK");
		}
		case "getShareCamera":
		{
			Cam c = cam(q.optString("cameraUid"));
			if (!auth || c == null || !c.owner.equals(u.name))
				return reply("FIND_FAIL");
			JSONArray a = reply("FIND_OK");
			for (Share s : shares)
				if (s.uid.equalsIgnoreCase(c.uid))
					a.put(shareJson(s));
			return a;
		}
		case "shareCamera":
		{
			String to = q.optString("shareUserName"), uid = q.optString("cameraUid");
			Cam c = cam(uid);
			if (!auth || c == null || !c.owner.equals(u.name))
				return reply("SHARE_FAIL");
			if (to.equals(u.name))
				return reply(shareYourself);
			if (!users.containsKey(to))
				return reply("SHARE_FAIL_USER_NOT_EXIST");
			Share s = share(c.uid, to);
			if (s != null)
				return reply("SHARE_FAIL_EXIST", shareJson(s));
			s = new Share();
			s.id = String.valueOf(nextId++);
			s.uid = c.uid;
			s.user = to;
			shares.add(s);
			return reply("SHARE_OK", shareJson(s));
		}
		case "deleteShareCamera":
		{
			for (Share s : shares)
				if (auth && s.id.equals(q.optString("shareId")) && cam(q.optString("cameraUid")) != null
						&& s.uid.equalsIgnoreCase(cam(q.optString("cameraUid")).uid)
						&& cam(s.uid).owner.equals(u.name))
				{
					shares.remove(s);
					return reply("DELETE_SHARE_OK");
				}
			return reply("DELETE_SHARE_FAIL");
		}
		case "modifyUserPassword":
		{
			if (!auth)
				return reply("MODIFY_FAIL_WRONGPASSWORD");
			if (!isPwd(q.optString("newPassword")))
				return reply("MODIFY_FAIL_WRONGFORMAT");
			u.password = q.optString("newPassword");
			return reply("MODIFY_OK");
		}
		case "bindUserDevice":
		{
			if (!auth || q.optString("token").isEmpty())
				return reply("BIND_FAIL");
			for (User o : users.values())
				if (q.optString("token").equals(o.token))
					o.token = null;
			u.token = q.optString("token");
			return reply("BIND_OK");
		}
		case "unbindUserDevice":
		{
			if (!auth)
				return reply("UNBIND_FAIL");
			u.token = null;
			return reply("UNBIND_OK");
		}
		case "checkUid":
		{
			String uid = q.optString("cameraUid");
			return reply("CHECK_OK", new JSONObject().put("cameraUid", uidReplacements.getOrDefault(uid, uid)));
		}
		default:
			return reply("UNKNOWN_CMD");
		}
	}
}
