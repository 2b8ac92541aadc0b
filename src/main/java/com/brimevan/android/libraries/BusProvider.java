package com.brimevan.android.libraries;

public class BusProvider {
	private static com.squareup.a.b bus = null;

	/**
	 * Created on first call; later calls return the same instance.
	 */
	public static com.squareup.a.b getBus() {
		if (bus == null)
			bus = new MainThreadBus(com.squareup.a.m.a);

		return bus;
	}
}
