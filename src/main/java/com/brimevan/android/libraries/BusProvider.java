/*
 * Lazily creates one shared MainThreadBus with the ANY enforcer, so posts from any thread are
 * delivered on the main thread.
 */
package com.brimevan.android.libraries;

public class BusProvider {
	private static com.squareup.otto.Bus bus = null;

	public static com.squareup.otto.Bus getBus() {
		if (bus == null)
			bus = new MainThreadBus(com.squareup.otto.ThreadEnforcer.ANY);

		return bus;
	}
}
