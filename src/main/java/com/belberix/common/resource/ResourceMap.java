package com.belberix.common.resource;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The ResourceMap class acts as a generic interface that will allow a type T to
 * be loaded from the android app asset directory. The resource is then mapped
 * to an integer ID for faster fetching.
 * 
 * Not all resources require a mapping to an ID. Use this for data for which you
 * want to have atomic fast access.
 * 
 */
public abstract class ResourceMap<T> {
	public static final String TAG = "ResourceMap";

	/**
	 * mIds maps filename to id, and mData maps id to resource. Subclasses must update both
	 * together and then advance mNextId.
	 */
	protected HashMap<String, Integer> mIds;
	protected HashMap<Integer, T> mData;
	/**
	 * Ids start at 0 and go up, and are never reused, so -1 can signal a failed load.
	 */
	protected int mNextId = 0;

	public ResourceMap(int initialCapacity) {
		mData = new HashMap<Integer, T>(initialCapacity);
		mIds = new HashMap<String, Integer>(initialCapacity);
	}

	/**
	 * This method will load a resource from the application's asset directory
	 * into the resource map. If the resource with the specified name has
	 * already been loaded, it will return a reference to that resource, instead
	 * of a newly loaded copy. The newly loaded resource is stored in an
	 * internal HashMap.
	 * 
	 * @param filename
	 *            (String) A filename of the form "my_image.png"
	 * @return (int) Unique ID for the resource that was just loaded.
	 */
	public abstract int load(String filename);

	/**
	 * This method will fetch the data for a resource with the given ID.
	 * 
	 * @param id
	 *            The Unique ID for an existing resource.
	 * @return The (type T) data for the resource with the given ID
	 */
	public T get(int id) {
		// Returns null for an id that is not in the map, including -1.
		return mData.get(id);
	}

	/**
	 * Prints all resource IDs and filenames to the console/log.
	 */
	public void debugDump() {
		Iterator<Map.Entry<String, Integer>> iter = mIds.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Integer> entry = iter.next();
			Log.d(TAG, entry.getKey() + ", " + entry.getValue());
		}
	}

}
