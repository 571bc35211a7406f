/*
 * Decodes image assets into Bitmaps with BitmapFactory and caches each under its lowercased
 * filename, giving ids 0, 1, 2 and so on in load order; a repeated name returns the existing id
 * without reopening the asset.
 */
package com.belberix.common.resource;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belberix.common.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * The Bitmap ResourceMap class implements the ResourceMap interface for loading
 * Bitmaps
 * 
 */
public class BitmapResourceMap extends ResourceMap<Bitmap> {
	public BitmapResourceMap(int initialCapacity) {
		super(initialCapacity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belberix.common.resource.ResourceMap#load(java.lang.String)
	 */
	@Override
	public int load(String filename) {
		filename = filename.toLowerCase();

		int id;
		Bitmap data;
		if (mIds.containsKey(filename)) {
			id = mIds.get(filename);
		} else

		{
			AssetManager am = Environment.sInstance.mRes.getAssets();
			try {
				InputStream is = am.open(filename);
				// decodeStream returns null for data it cannot decode; that null is still stored
				// and gets an id.
				data = BitmapFactory.decodeStream(is);

				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Returns -1 with nothing recorded, so a later call tries again.
				return -1;
			}

			// insert into the data structures
			mIds.put(filename, mNextId);
			mData.put(mNextId, data);
			id = mNextId;
			mNextId++;
		}
		return id;
	}

	@Override
	public void debugDump() {
		Iterator<Map.Entry<String, Integer>> iter = mIds.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Integer> entry = iter.next();
			Bitmap bitmap = mData.get(entry.getValue());
			// Adds each bitmap's config to the base dump, or null when no bitmap is stored.
			Log.d(TAG, entry.getKey() + ", " + entry.getValue() + ", " + (bitmap != null ? bitmap.getConfig() : null));
		}
	}

}
