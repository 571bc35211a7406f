/*
 * Caches Animations built by AnimationLoader, handing out an integer id per lowercased filename
 * and passing its BitmapResourceMap in so frame bitmaps are shared.
 */
package com.belberix.common.resource;

public class AnimationResourceMap extends ResourceMap<Animation>
{
    public BitmapResourceMap mBitmaps;

    public AnimationResourceMap(int initialCapacity, BitmapResourceMap bitmapResourceMap)
    {
        super(initialCapacity);
        mBitmaps = bitmapResourceMap;
    }
    
    
    /* (non-Javadoc)
     * @see com.belberix.common.resource.ResourceMap#load(java.lang.String)
     */
    @Override
    public int load(String filename)
    {
        // The lowercased name is both the cache key and the asset path that is opened.
        filename = filename.toLowerCase();
	    int id;
	    
	    if (mIds.containsKey(filename))
	    {
	        id = mIds.get(filename);
	    }
	    else
	    {
	        Animation data = AnimationLoader.load(filename, mBitmaps);
	        
	        // A failed load records nothing, so a later call retries it.
	        if (data == null)
	        {
	            id = -1;
	        }
	        else
	        {
	            // insert into the data structures
        	    mIds.put(filename, mNextId);
        	    mData.put(mNextId, data);
        	    id = mNextId;
			    mNextId++;
			}
        }
	    return id;
    }

}
