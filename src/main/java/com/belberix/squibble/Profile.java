/*
 * Holds one player's save data: a name and a map from level key to a completed-level score. The
 * ProfileManagerBase.PlayerProfile parent reads and writes it as JSON through load and save.
 * Completing a level again replaces the earlier score, since entries are keyed by level key. After
 * reset, the profile has a null name, which PlayerSelectPanel shows as an empty slot, and no
 * levels, which it treats as a fresh profile.
 */
package com.belberix.squibble;

import com.belberix.common.ProfileManagerBase;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends ProfileManagerBase.PlayerProfile
{
	public static class CompletedLevel
	{
		public CompletedLevel(String levelKey, float score)
		{
			mLevelKey = levelKey;
			mScore = score;
		}
		
		public String mLevelKey;
		public float mScore;
	}
	
	public String mName;
	public HashMap<String, CompletedLevel> mLevels = new HashMap<String, CompletedLevel>(4);

	public void reset()
	{
		mName = null;
		mLevels.clear();
	}
	
	public boolean isLevelComplete(String levelKey)
	{
		return mLevels.containsKey(levelKey);
	}
	
	public void setLevelComplete(String levelKey, float score)
	{
		// put replaces any earlier entry for the same key.
		mLevels.put(levelKey, new CompletedLevel(levelKey, score));
	}
	
	@Override
	protected void load(JSONObject js)
	{
		try
		{
			// A missing name becomes null, so the slot reads as empty.
			mName = js.optString("name", null);
			// getJSONArray throws when "levels" is absent; the catch then leaves the name already
			// read and the level map as it was.
			JSONArray jsLevels = js.getJSONArray("levels");
			for (int i = 0; i < jsLevels.length(); ++i)
			{
				JSONObject jsLevel = jsLevels.getJSONObject(i);
				CompletedLevel level = new CompletedLevel(
						jsLevel.getString("key"), (float)jsLevel.getDouble("score"));
				mLevels.put(level.mLevelKey, level);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void save(JSONObject js)
	{
		try
		{
			// org.json removes the key when the value is null, and load then reads the missing
			// name back as null.
			js.put("name", mName);
			
			JSONArray jsLevels = new JSONArray();
			for (CompletedLevel level : mLevels.values())
			{
				JSONObject jsLevel = new JSONObject();
				jsLevel.put("key", level.mLevelKey);
				// The float score is stored as a JSON number and read back through getDouble.
				jsLevel.put("score", level.mScore);
				jsLevels.put(jsLevel);
			}
			js.put("levels", jsLevels);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
