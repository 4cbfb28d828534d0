/*
 * Tests a password against one whole-string pattern; null fails, and e.g. "abc12" fails on length.
 */
package com.belrilor.P2P;

/**
 * The password rule of the app and the account server: 6 to 12 letters or digits.
 */
public class CheckPwdFormat
{
	public static boolean isUserPwdLegal(String pwd)
	{
		return pwd != null && pwd.matches("[A-Za-z0-9]{6,12}");
	}
}
