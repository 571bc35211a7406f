package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence library's caching policy; the stand-in checker never consults it.
 */
public class ServerManagedPolicy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
