// Stand-in for the obfuscated DroidParts event bus (org.droidparts.c.a_2).
// Hands on to org.droidparts.bus.EventBus (droidparts 2.9.6); events reach @ReceiveEvents methods
// on the main looper.
package org.droidparts.c;

import org.droidparts.bus.EventBus;

public class a_2 {

	public static void a(String name) {
		EventBus.postEvent(name);
	}

	public static void a(String name, Object data) {
		EventBus.postEvent(name, data);
	}

	/** Registers the @ReceiveEvents methods of receiver. */
	public static void a(Object receiver) {
		EventBus.registerAnnotatedReceiver(receiver);
	}

	/** Unregisters receiver. */
	public static void b(Object receiver) {
		EventBus.unregisterAnnotatedReceiver(receiver);
	}
}
