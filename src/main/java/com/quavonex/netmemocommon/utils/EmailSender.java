package com.quavonex.netmemocommon.utils;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one message with a text body and one attached file over SMTP, logged in as the given
 * user, who is also the sender. The server is Gmail's submission port unless the system
 * properties mail.smtp.host and mail.smtp.port name another.
 */
public class EmailSender {
	private static final String DEFAULT_HOST = "smtp.gmail.com";
	/**
	 * Port 587 is SMTP submission, used together with the STARTTLS setting below.
	 */
	private static final String DEFAULT_PORT = "587";

	private String username;
	private String password;
	private String[] recipients;
	private String fromName;
	private String subject;
	private String body;
	private String attachmentPath;
	private String attachmentName;

	public EmailSender(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public void setRecipients(String[] recipients) {
		this.recipients = recipients;
	}

	/**
	 * The display name only; the address is the username.
	 */
	public void setFrom(String name) {
		this.fromName = name;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void attachFile(String path, String name) {
		this.attachmentPath = path;
		this.attachmentName = name;
	}

	/**
	 * JavaMail's exceptions pass through unwrapped: a refused login is an
	 * AuthenticationFailedException, an unreachable server a MessagingException, a recipient
	 * that is no address an AddressException.
	 */
	public void send() throws MessagingException, UnsupportedEncodingException {
		Properties props = new Properties();
		// System properties are read again on each send, so changing them affects the next send.
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", DEFAULT_HOST));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", DEFAULT_PORT));
		props.put("mail.smtp.auth", "true");
		// Lets the connection switch to TLS before login when the server offers it.
		props.put("mail.smtp.starttls.enable", "true");
		// getInstance, not getDefaultInstance, so each send gets a session built from these exact
		// properties.
		Session session = Session.getInstance(props);

		MimeMessage message = new MimeMessage(session);
		// The username must be a full address because it becomes the From address. This
		// constructor is the source of UnsupportedEncodingException.
		message.setFrom(new InternetAddress(username, fromName));
		// Recipients must be set before send. Each is parsed separately, so one bad entry stops
		// the send before any connection.
		InternetAddress[] to = new InternetAddress[recipients.length];
		for (int i = 0; i < recipients.length; i++) {
			to[i] = new InternetAddress(recipients[i]);
		}
		message.setRecipients(Message.RecipientType.TO, to);
		message.setSubject(subject);

		MimeBodyPart textPart = new MimeBodyPart();
		textPart.setText(body);
		MimeBodyPart filePart = new MimeBodyPart();
		filePart.setDataHandler(new DataHandler(new FileDataSource(attachmentPath)));
		filePart.setFileName(attachmentName);
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(textPart);
		multipart.addBodyPart(filePart);
		message.setContent(multipart);
		// Updates headers such as Content-Type from the multipart before sending.
		message.saveChanges();

		Transport transport = session.getTransport("smtp");
		transport.connect(username, password);
		try {
			// Sends to the parsed array, not to whatever the headers say.
			transport.sendMessage(message, to);
		} finally {
			// Runs even when sending fails. A failed connect throws before the try.
			transport.close();
		}
	}
}
