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
	 * Returns the valid addresses of a comma-separated address header, in their order. Each entry
	 * is parsed strictly by JavaMail's InternetAddress; an entry that is not an address is left
	 * out. A null header or one without any address gives an empty array.
	 */
	public static InternetAddress[] extractHeaderAddresses(String header) {
		List<InternetAddress> addresses = new ArrayList<InternetAddress>();
		if (header != null) {
			for (String entry : header.split(",")) {
				try {
					addresses.add(new InternetAddress(entry, true));
				} catch (AddressException e) {
					// Not an address: left out.
				}
			}
		}
		return addresses.toArray(new InternetAddress[addresses.size()]);
	}
}
