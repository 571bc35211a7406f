package com.android.vending.licensing;

/**
 * Stand-in for the licence library's obfuscator of cached responses; the stand-in policy stores
 * nothing, so it has nothing to obfuscate.
 */
public class AESObfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
