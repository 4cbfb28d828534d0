// Stand-in for the mail helper's settings bean: server, account, addresses and the text of one mail.
package com.java.mail;

public class MailSenderInfo {
	String mailServerHost;
	String mailServerPort;
	boolean validate;
	String userName;
	String password;
	String fromAddress;
	String toAddress;
	String subject;
	String content;

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
