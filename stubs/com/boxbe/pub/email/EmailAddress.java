// Stand-in: the address-header parser (see the class comment).
package com.boxbe.pub.email;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Stand-in for the address-header parser the app used: own code, written from its callers
 * (NetMemoService, MessageFormatter). The parsing itself is JavaMail's.
 */
public final class EmailAddress {

	private EmailAddress() {
	}

	/**
	 * Returns the valid addresses of a comma-separated address header, in their order. A comma
	 * inside a quoted string, a comment or an angle-bracketed address does not separate entries.
	 * Each entry is parsed strictly by JavaMail's InternetAddress; an entry that is not an address
	 * is left out. A null header or one without any address gives an empty array.
	 */
	public static InternetAddress[] extractHeaderAddresses(String header) {
		List<InternetAddress> addresses = new ArrayList<InternetAddress>();
		if (header != null) {
			for (String entry : splitEntries(header)) {
				try {
					addresses.add(new InternetAddress(entry, true));
				} catch (AddressException e) {
					// Not an address: left out.
				}
			}
		}
		return addresses.toArray(new InternetAddress[addresses.size()]);
	}

	private static List<String> splitEntries(String header) {
		List<String> entries = new ArrayList<String>();
		boolean quoted = false, angled = false;
		int comments = 0, start = 0;
		for (int i = 0; i < header.length(); i++) {
			char c = header.charAt(i);
			if (c == '\\') {
				i++; // an escaped character stands for itself
			} else if (quoted) {
				quoted = c != '"';
			} else if (comments > 0 || c == '(') {
				comments += c == '(' ? 1 : c == ')' ? -1 : 0;
			} else if (c == '"') {
				quoted = true;
			} else if (c == '<' || c == '>') {
				angled = c == '<';
			} else if (c == ',' && !angled) {
				entries.add(header.substring(start, i));
				start = i + 1;
			}
		}
		entries.add(header.substring(start));
		return entries;
	}
}
