package com.belberix.common.resource;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * A container class to hold animation data.
 * @see AnimationLoader
 * @see AnimationResourceMap
 */
public class Animation
{
    public static final String TAG = "Animation";

    /**
     * Maps each track name, lowercased by the loader, to its position in mTracks, which follows
     * file order.
     */
    public HashMap<String, Integer> mIndices; 
    public Track[] mTracks;

    public static class Track 
    {
        public String mName;
        public Bitmap[] mBitmaps;
        public long[] mDurations;
        public int mDuration; // total track duration
        public boolean mLoop;
    }


}
