/*
 * Configures the shared Globals as a paid, non-debug build when this activity subclass is first
 * initialized.
 */
package com.belberix.squibble.paid;

import com.belberix.common.Globals;

public class MainActivity extends com.belberix.squibble.MainActivity {
	protected static final String FLURRY_KEY_PAID = "YOUR_FLURRY_API_KEY";

	static {
		// The static block runs once, at class initialization, so these values hold before any
		// instance exists.
		Globals.DEBUG_BUILD = false;
		Globals.PAID_BUILD = true;
		Globals.FLURRY_KEY = FLURRY_KEY_PAID;
	}
}
