/*
 * Converts byte arrays to and from lowercase hex and applies single-byte XOR with random keys
 * drawn from SecureRandom. Data is XORed with one key byte through XorEncrypt, turned into hex
 * with encoder or byteArrToString, and read back with decoder; XORing again with the same key
 * restores the bytes.
 */
package com.belrilor.P2P;

import java.security.SecureRandom;

public class XORUtil {

	/**
	 * data enc
	 * @param inbuf 
	 * @return
	 */
	public static String encoder(byte[] inbuf) {
		StringBuilder strBuilder = new StringBuilder();
		for (byte b : inbuf) {
			// The %02x conversion prints a Byte as its unsigned value, so -1 becomes "ff" and
			// every byte gives two characters.
			strBuilder.append(String.format("%02x", b));
		}
		return strBuilder.toString();
	}

	/**
	 * data dec
	 * @param instr
	 * @return
	 */
	public static byte[] decoder(String instr) {
		// Output is always 128 bytes: "0aff" gives 10 and -1 followed by 126 zeros; an odd-length
		// string throws at charAt(i + 1), and more than 256 characters overflow the array.
		byte[] result = new byte[128];
		int len = instr.length();
		int nPos = 0;
		for (int i = 0; i < len; i += 2) {
			result[nPos] = (byte) ((Character.digit(instr.charAt(i), 16) << 4) + Character
					.digit(instr.charAt(i + 1), 16));

			nPos++;
		}
		return result;
	}

	public static byte getXorKey() {
		SecureRandom random = new SecureRandom();
		byte[] res = new byte[1];
		random.nextBytes(res);
		return res[0];
	}

	public static String getXorKey2() {
		SecureRandom random = new SecureRandom();
		byte[] res = new byte[1];
		random.nextBytes(res);
		return byteToHex(res[0]);
	}

	public static String byteToHex(byte b) {
		String ss;
		// Masking gives the unsigned value for negative bytes, e.g. -1 gives "ff", and single
		// digits are padded, so 5 gives "05".
		if (b < 0) {
			ss = Integer.toHexString(b & 0xff);
		} else {
			ss = Integer.toHexString(b);
		}
		if (ss.length() == 1) {
			ss = '0' + ss;
		}
		return ss;
	}

	public static String byteArrToString(byte[] bb) {
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < bb.length; i++) {
			str.append(byteToHex(bb[i]));
		}
		return str.toString();
	}

	/**
	 * 
	 * @param bt
	 *            : signed byte
	 * @return : byte range(0~255)
	 * 
	 *         comment:在byte中是-128到127 当他到integer的时候，将变成0～255
	 */
	public static int getXorKeyForInt(byte bt) {
		return bt & 0xFF;
	}

	public static int XorEncrypt(byte xorKey, byte data) {
		// Both bytes are sign-extended to int before the XOR, so the result stays in -128..127,
		// e.g. key 0x0f with data 0x3c gives 0x33.
		return data ^ xorKey;
	}

	public static byte[] XorEncrypt(byte xorKey, byte[] data) {
		// Overwrites the caller's array in place and returns that same array.
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) XorEncrypt(xorKey, data[i]);
		}
		return data;
	}

	public static byte[] getRandomByteArray() {
		SecureRandom random = new SecureRandom();
		// Same length as the buffer decoder fills.
		byte[] res = new byte[128];
		random.nextBytes(res);
		return res;
	}

}
