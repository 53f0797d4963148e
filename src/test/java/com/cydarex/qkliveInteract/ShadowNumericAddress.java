/*
 * A Robolectric shadow whose parse gives an address only for strings shaped like an IPv4 or IPv6
 * literal, and null for everything else, so no name is ever resolved.
 */
package com.cydarex.qkliveInteract;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix, tests only (robolectric.properties): Robolectric 4.18.1's InetAddressUtils shadow parses
 * an address with InetAddress.getByName, so every host name the hosts file knows counts as a numeric
 * address (android.net.InetAddresses.isNumericAddress) and the OSS SDK refuses an https endpoint by
 * name as "https://ip". Like libcore (getaddrinfo with AI_NUMERICHOST), only IP literals parse here.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
public class ShadowNumericAddress {
	@Implementation
	protected static InetAddress parseNumericAddressNoThrow(String address) {
		if (!address.matches("[0-9.]+|[0-9A-Fa-f.]*:[0-9A-Fa-f:.]*")) {
			return null;
		}
		try {
			return InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
