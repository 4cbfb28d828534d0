// Starts every stand-in server in this JVM (for the tests and the start), each on its address in stubs/hosts.
package com.belrilor.standin;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class StandIns
{
	private static GreenMail mail;

	public static synchronized void startAll()
	{
		AccountServer.start();
		P2PServer.start();
		UpdateServer.start();
		TrackerServer.start();
		mail();
	}

	/** The feedback SMTP server (smtp.feedback.example:25) with FeedbackActivity's account. */
	public static synchronized GreenMail mail()
	{
		if (mail == null)
		{
			mail = new GreenMail(new ServerSetup(25, "127.0.0.4", ServerSetup.PROTOCOL_SMTP));
			mail.setUser("info@feedback.example", "info@feedback.example", "YOUR_SMTP_PASSWORD");
			mail.start();
		}
		return mail;
	}

	public static void main(String[] args) throws InterruptedException
	{
		startAll();
		Thread.currentThread().join();
	}
}
