/*
 * Emails the POS log file as an attachment, taking the recipient from a JSON request and the SMTP
 * server from system properties.
 */
package com.telvelix.mailservices;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.json.JSONObject;

import com.telvelix.Messages;
import com.telvelix.PosLog;

public class MailService {

	/** Mails the log file to the "email" address of the request over the SMTP server of the settings. */
	public static void doSendEmailPosLogFile(String requestJson) throws Exception {
		Properties properties = new Properties();
		// Without the smtp.host and smtp.port system properties, the mail goes to port 25 on
		// localhost.
		properties.put("mail.smtp.host", System.getProperty("smtp.host", "localhost")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		properties.put("mail.smtp.port", System.getProperty("smtp.port", "25")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		message.setFrom(new InternetAddress("pos@localhost")); //$NON-NLS-1$
		// getString throws when the request has no "email" key; InternetAddress.parse accepts
		// several comma-separated addresses.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(new JSONObject(requestJson).getString("email"))); //$NON-NLS-1$
		message.setSubject(Messages.getString("MailService.0")); //$NON-NLS-1$
		MimeBodyPart logFile = new MimeBodyPart();
		logFile.attachFile(PosLog.getLogFile());
		message.setContent(new MimeMultipart(logFile));
		// Send failures propagate to the caller, and the success line is logged only after sending
		// returns.
		Transport.send(message);
		PosLog.info(MailService.class, "Log file mailed"); //$NON-NLS-1$
	}
}
