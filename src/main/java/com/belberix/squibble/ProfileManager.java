/*
 * Game-specific profile manager: create builds the single instance once, asserting none exists
 * yet, and the base class gets Profile objects from allocatePlayerProfile.
 */
package com.belberix.squibble;

import android.content.Context;

import com.belberix.common.ProfileManagerBase;

import junit.framework.Assert;

public class ProfileManager extends ProfileManagerBase
{
	protected ProfileManager(Context context)
	{
		super(context);
	}
	
	public static ProfileManager create(Context context)
	{
		Assert.assertTrue(sInstance == null);
		sInstance = new ProfileManager(context);
		return (ProfileManager)sInstance;
	}

	@Override
	protected PlayerProfile allocatePlayerProfile()
	{
		return new Profile();
	}
}
