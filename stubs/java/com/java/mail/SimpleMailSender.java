// Stand-in for the mail helper's sender: sends a plain-text mail over SMTP with javax.mail.
package com.java.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SimpleMailSender {

	/** Returns true when the server accepted the mail; with validate set it logs in with the user name and password. */
	public boolean sendTextMail(final MailSenderInfo info) {
		Properties props = new Properties();
		props.put("mail.smtp.host", info.mailServerHost);
		props.put("mail.smtp.port", info.mailServerPort);
		props.put("mail.smtp.auth", info.validate ? "true" : "false");
		Authenticator authenticator = null;
		if (info.validate) {
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(info.userName, info.password);
				}
			};
		}
		try {
			Message message = new MimeMessage(Session.getInstance(props, authenticator));
			message.setFrom(new InternetAddress(info.fromAddress));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(info.toAddress));
			message.setSubject(info.subject);
			message.setSentDate(new Date());
			message.setText(info.content);
			Transport.send(message);
			return true;
		} catch (MessagingException e) {
			e.printStackTrace();
			return false;
		}
	}
}
