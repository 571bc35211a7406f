package com.android.vending.licensing;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the licence server client. There is no licence server here, so every check is
 * refused: checkAccess always answers dontAllow().
 */
public class LicenseChecker {
	private static final String TAG = "LicenseChecker";

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		Log.w(TAG, "no licence server: access refused");
		callback.dontAllow();
	}

	public void onDestroy() {
	}
}
