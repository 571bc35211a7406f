package com.belberix.common;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

/*
    
    This class wraps Google's licensing class.
    
*/

public class License 
{
	/**
	 * The public key is passed to LicenseChecker, which uses it to check the signature on each
	 * licensing server response.
	 */
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// Salt for the obfuscator
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static final int STATUS_UNINITIALIZED = 0;
	public static final int STATUS_ALLOWED = 1;
	public static final int STATUS_DISALLOWED = 2;
	public static final int STATUS_UNKNOWN = 3;
	private static final String TAG = "License";
	private String mDeviceId; // The device id
	private int mStatus = STATUS_UNINITIALIZED; // Current status
	private MyCallback mCallback = new MyCallback(); // The licensing callback
	private LicenseChecker mChecker; // Google's licensing class
	private long mStartCheckTime;
	private static License sInstance;

	/**
	 * Creates the singleton.
	 * @param c the context.
	 * @return the singleton.
	 */
	
	public static License create(Context c)
	{
		// Each call replaces any earlier instance, so call destroy() first if one exists, so its
		// checker is released.
		sInstance = new License(c);
		return sInstance;
	}
	
	/**
	 * Grabs the singleton.
	 * @return the singleton.
	 */
	public static License instance()
	{
		// Fails with an AssertionFailedError until create() has run.
		junit.framework.Assert.assertTrue("Must call License.create() first!", sInstance != null);
		return sInstance;
	}
	
	/**
	 * Destroys the singleton.
	 */
	public static void destroy()
	{
		if (sInstance != null)
		{
			// Lets the checker release what it holds before the singleton is dropped.
			sInstance.mChecker.onDestroy();
			sInstance = null;
		}
	}
	
	private License(Context c) 
	{		
		mDeviceId = getDeviceId(c);

		mChecker = new LicenseChecker(c, new ServerManagedPolicy(c,
				new AESObfuscator(SALT, c.getPackageName(), mDeviceId)),
				BASE64_PUBLIC_KEY );
	}

	/**
	 * Performs a license check.
	 */
	public void check() {
		// Kept so each callback can log how long the check took; a second check() before a reply
		// overwrites it.
		mStartCheckTime = SystemClock.uptimeMillis();
		mChecker.checkAccess(mCallback);
		
	}

	/**
	 * Indicates whether or not the license has been completely determined (aka: if it's okay to look
	 * at getStatus()), or whether or not we're still waiting for the callback to finish.
	 * @return
	 */
	public boolean ready()
	{
		// Only the callbacks change mStatus, and none sets it back to UNINITIALIZED, so once true
		// this stays true.
		return mStatus != STATUS_UNINITIALIZED;
	}
	
	/**
	 * Uses ready() to determine if we can yield a safe response based on getStatus, otherwise
	 * if we're probably not Okay, because otherwise we would have gotten a ALLOW status from
	 * the client/server.
	 * @return
	 */
	public boolean notReadyOrBad()
	{
		// True while waiting and after a DISALLOWED or UNKNOWN reply; only an ALLOWED reply gives
		// false.
		return (!ready() || (ready() && mStatus != STATUS_ALLOWED));
	}
	
	public int getStatus()
	{
		return mStatus;
	}
	
	private String getDeviceId(Context c) {
		return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * The callback.
	 *
	 */
	protected class MyCallback implements LicenseCheckerCallback
	{
		/**
		 * Zero, so the sleep in each callback returns at once; a larger value delays the status
		 * change by that many ms.
		 */
		public final long DELAY = 0L;
		
		protected MyCallback()
		{
		}
		
		@Override
		public void allow() 
		{
			try 
			{
				Thread.sleep(DELAY);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
			long duration = SystemClock.uptimeMillis() - mStartCheckTime;
			Log.d(TAG, "License check took " + duration + " ms");
			
			// Change internal state
			mStatus = STATUS_ALLOWED;
			
			Log.d(TAG, "License server responded positive");
		}

		/**
		 * An error is stored as UNKNOWN, apart from DISALLOWED, but notReadyOrBad() treats both
		 * the same.
		 */
		@Override
		public void applicationError(ApplicationErrorCode errorCode) 
		{
			try 
			{
				Thread.sleep(DELAY);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
			long duration = SystemClock.uptimeMillis() - mStartCheckTime;
			Log.d(TAG, "License check took " + duration + " ms");

			// Change internal state
			mStatus = STATUS_UNKNOWN;
			
			Log.e(TAG, "License server responded with error, code=" + errorCode);
		}

		@Override
		public void dontAllow() 
		{
			try 
			{
				Thread.sleep(DELAY);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
			long duration = SystemClock.uptimeMillis() - mStartCheckTime;
			Log.d(TAG, "License check took " + duration + " ms");

			// Change internal state
			mStatus = STATUS_DISALLOWED;

			Log.w(TAG, "License server responded negative");
		}
		
	}
}
