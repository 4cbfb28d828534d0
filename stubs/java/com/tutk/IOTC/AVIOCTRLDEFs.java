// Stands in for the P2P camera SDK's IOCtrl message definitions (com.tutk.IOTC.AVIOCTRLDEFs): the builders the app calls.
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

public class AVIOCTRLDEFs
{
	public static class SMsgAVIoctrlDeviceInfoReq
	{
		public static byte[] parseContent()
		{
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlExGetHumiTureReq
	{
		public static byte[] parseContent()
		{
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlExGetSmtpReq
	{
		public static byte[] parseContent()
		{
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlExSendMailReq
	{
		public static byte[] parseContent()
		{
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlExGetMailStatusReq
	{
		public static byte[] parseContent()
		{
			return new byte[4];
		}
	}

	/** 176 bytes: enable @0, server[64] @4, port @68, sender[32] @72, password[32] @104, receiver[32] @136 (the sender), two shorts @168/@170, encType @172. */
	public static class SmtpSetting
	{
		public static byte[] parseContent(int enable, String server, int port, String sender, String password, int encType)
		{
			byte[] b = new byte[176];
			putInt(b, 0, enable);
			putText(b, 4, 64, server);
			putInt(b, 68, port);
			putText(b, 72, 32, sender);
			putText(b, 104, 32, password);
			putText(b, 136, 32, sender);
			putInt(b, 172, encType);
			return b;
		}
	}

	/** Two 32-byte fields: the old password, then the new one. */
	public static class SMsgAVIoctrlSetPasswdReq
	{
		public static byte[] parseContent(String oldPwd, String newPwd)
		{
			byte[] b = new byte[64];
			putText(b, 0, 32, oldPwd);
			putText(b, 32, 32, newPwd);
			return b;
		}
	}

	/** 8 bytes: year (little-endian short), month, day, weekday, hour, minute, second; the time is UTC. */
	public static class STimeDay
	{
		private final byte[] data;

		public STimeDay(byte[] data)
		{
			this.data = data;
		}

		public long getTimeInMillis()
		{
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.clear();
			c.set((data[0] & 0xff) | (data[1] & 0xff) << 8, data[2] - 1, data[3], data[5], data[6], data[7]);
			return c.getTimeInMillis();
		}
	}

	private static void putInt(byte[] b, int at, int v)
	{
		for (int i = 0; i < 4; i++)
			b[at + i] = (byte) (v >> (8 * i));
	}

	private static void putText(byte[] b, int at, int width, String s)
	{
		byte[] t = (s == null ? "" : s).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(t, 0, b, at, Math.min(t.length, width - 1));
	}
}
