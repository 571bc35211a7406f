/*
 * Keeps three player profile slots, each created by the subclass through allocatePlayerProfile and
 * filled from a JSON file named profile_<index> in the app's private storage. The constructor
 * loads every slot once. Callers then choose a slot with setCurrentProfile and read it with
 * getProfile. saveProfile writes only the chosen slot back. The single shared instance lives in
 * sInstance, which a subclass's own create must set.
 */
package com.belberix.common;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/*
	Manages profiles.
*/


public class ProfileManagerBase 
{
	/**
	 * Sets the number of slots for both the load loop and the range check in setCurrentProfile, so
	 * the files run from profile_0 to profile_2.
	 */
	public static final int NUM_PROFILES = 3;
	
	public Context mContext;
	public PlayerProfile mProfiles[] = new PlayerProfile[NUM_PROFILES];
	/**
	 * -1 means no slot is chosen, and getProfile and saveProfile both assert against it.
	 */
	public int mProfileIndex = -1;
	protected static ProfileManagerBase sInstance = null;
	
	public abstract static class PlayerProfile
	{
		protected abstract void load(JSONObject src);
		protected abstract void save(JSONObject dst);		
	}
	
	public static final String TAG = "ProfileManagerBase";
	
	/**
	 * The base version always fails its assertion and returns null, so a subclass has to hide it
	 * with its own static create that builds the instance and stores it in sInstance.
	 */
	public static ProfileManagerBase create(Context context)
	{
		junit.framework.Assert.assertTrue("Must override this method", false);
				
		return null;
	}
	
	public static ProfileManagerBase instance()
	{
		junit.framework.Assert.assertTrue(sInstance != null);
		return sInstance;
	}
	
	public static void destroy()
	{
		sInstance = null;
	}

	protected ProfileManagerBase(Context context)
	{
		mContext = context;
		
		for (int i = 0; i < NUM_PROFILES; i++)
		{
			// This is called from the constructor, so a subclass override runs before the
			// subclass's own field initializers have run.
			mProfiles[i] = allocatePlayerProfile();
			
			try (FileInputStream in = context.openFileInput("profile_" + i))
			{
				
				StringBuffer data = new StringBuffer(256);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in), 256);
				char buf[] = new char[256];
				while (true)
				{
					int nchars = reader.read(buf);
					if (nchars == -1) break;
					data.append(buf, 0, nchars);
				}
				
				Log.d(TAG, data.toString());
				
				// An IO or JSON error skips load, so the slot keeps its freshly allocated state,
				// as it also does when the file is missing.
				JSONObject js = new JSONObject(data.toString());
				mProfiles[i].load(js);
			} 
			catch (FileNotFoundException e) 
			{
				// Ignore the absence of profile files
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			} catch (JSONException e) {
				// Something went awry with the JSON stuff
				e.printStackTrace();
			}
		}		
	}
	
	protected PlayerProfile allocatePlayerProfile()
	{
		junit.framework.Assert.assertTrue("Must implement allocatePlayerProfile()", false);
		return null;
	}
	
	public void setCurrentProfile(int profileIndex)
	{
		junit.framework.Assert.assertTrue(profileIndex >= -1 && profileIndex < NUM_PROFILES);
		mProfileIndex = profileIndex;
	}
	
	public int getCurrentProfile()
	{
		return mProfileIndex;
	}
	
	public PlayerProfile getProfile()
	{
		junit.framework.Assert.assertTrue(mProfileIndex != -1);
		return mProfiles[mProfileIndex];
	}
	
	public void saveProfile()
	{
		junit.framework.Assert.assertTrue(mProfileIndex != -1);
		
        // Private mode replaces any earlier file for this slot, so each save writes the whole
        // profile, and getBytes uses the platform default charset.
        try (FileOutputStream out = mContext.openFileOutput("profile_" + mProfileIndex, Context.MODE_PRIVATE))
        {
			
			JSONObject js = new JSONObject();
			mProfiles[mProfileIndex].save(js);
			
			String jsonString = js.toString();
			out.write(jsonString.getBytes());
		} 
        catch (FileNotFoundException e) 
        {
			e.printStackTrace();
		} 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
	}
}
