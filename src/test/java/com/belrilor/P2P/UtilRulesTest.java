/*
 * Robolectric tests of two helpers. The share customizer is checked through a helper that shares
 * one fixed snapshot and compares the entries that are left. XORUtil's hex and XOR functions are
 * checked on a ramp of bytes.
 */
package com.belrilor.P2P;

import static org.junit.Assert.*;

import cn.sharesdk.framework.Platform;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest
{
	/** Shares a snapshot with a title, text and comment on the platform; returns the values left set. */
	private static Map<String, Object> share(Platform platform)
	{
		Platform.ShareParams params = new Platform.ShareParams();
		params.setImagePath("/snap.jpg");
		params.setTitle("Front door");
		params.setText("Look");
		params.setComment("Nice");
		new ShareContentCustomizeDemo().onShare(platform, params);
		Map<String, Object> left = new HashMap<String, Object>(params.toMap());
		// Dropping null entries means a key the customizer set to null counts as gone, so the
		// expected strings list only what is still sent.
		left.values().removeIf(v -> v == null);
		return left;
	}

	@Test
	public void shareKeepsTheImageForQqAndWechatAndDropsTheCommentForQzone()
	{
		Platform qq = new Platform("QQ");
		qq.authorize();
		assertEquals("{imagePath=/snap.jpg, shareType=9}", share(qq).toString());
		// The account stored by authorize() must be gone after sharing, so onShare has to remove
		// the QQ account.
		assertFalse(qq.isValid());
		assertEquals("{imagePath=/snap.jpg, shareType=2}", share(new Platform("Wechat")).toString());
		Map<String, Object> qzone = share(new Platform("QZone"));
		assertEquals(Arrays.asList(null, "Front door", "Look", 2),
				Arrays.asList(qzone.get("comment"), qzone.get("title"), qzone.get("text"), qzone.get("shareType")));
	}

	@Test
	public void hexRoundTripAndXorTwiceRestore()
	{
		byte[] data = new byte[128];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 37 - 128);
		String hex = XORUtil.encoder(data);
		assertEquals("80a5caef", hex.substring(0, 8));
		assertEquals(hex, XORUtil.byteArrToString(data));
		assertArrayEquals(data, XORUtil.decoder(hex));

		byte[] copy = data.clone();
		XORUtil.XorEncrypt((byte) 0xA5, copy);
		// copy[0] is read without using the return value, which shows that XorEncrypt changes the
		// array in place. 0x80 ^ 0xA5 = 0x25, and a second XOR with the same key restores the
		// data.
		assertEquals(0x80 ^ 0xA5, copy[0] & 0xFF);
		assertArrayEquals(data, XORUtil.XorEncrypt((byte) 0xA5, copy));
	}
}
