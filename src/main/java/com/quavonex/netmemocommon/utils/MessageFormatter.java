package com.quavonex.netmemocommon.utils;

import android.content.Context;
import android.text.TextUtils;

import com.boxbe.pub.email.EmailAddress;
import com.quavonex.netmemocommon.TipResources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Builds the subject and body of an outgoing memo, and checks destination address texts.
 */
public class MessageFormatter {
	private Context context;

	public MessageFormatter(Context context) {
		this.context = context;
	}

	/**
	 * Appends the current date and time when dateTimeSuffix is set, then extraSuffix when it is
	 * not empty, each after a space.
	 */
	public String format(String subject, boolean dateTimeSuffix, String extraSuffix) {
		String result = subject;
		if (dateTimeSuffix) {
			// Minute precision in the device's time zone, appended in the form yyyy-MM-dd HH:mm.
			result = result + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		}
		// TextUtils.isEmpty covers both null and "", so no stray space is added.
		if (!TextUtils.isEmpty(extraSuffix)) {
			result = result + " " + extraSuffix;
		}
		return result;
	}

	/**
	 * Appends one tip, picked at random from the e-mail tips, after a blank line when tips are on.
	 */
	public String format(String body, boolean tipsEnabled) {
		if (!tipsEnabled) {
			return body;
		}
		String[] tips = context.getResources().getStringArray(TipResources.email_tip_messages);
		// nextInt(length) gives 0 to length-1. An empty tip array would throw here.
		return body + "\n\n" + tips[new Random().nextInt(tips.length)];
	}

	/**
	 * True when the text holds at least one valid address; null or empty text gives false.
	 */
	public static boolean containsValidEmailAddress(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		// The text may hold several addresses. One valid address is enough.
		return EmailAddress.extractHeaderAddresses(text).length > 0;
	}
}
