/*
 * Reads an animation definition from the app assets into an Animation whose tracks hold frame
 * bitmaps, per-frame durations, their total and a loop flag. load calls loadTrack repeatedly on
 * one shared reader, so each call resumes where the last stopped, and a null return ends the loop.
 * Frames load through the given BitmapResourceMap, so a bitmap used by several animations is
 * decoded once.
 */
package com.belberix.common.resource;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.belberix.common.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.Assert;

/**
 * AnimationLoader coordinates loading of animation files. These
 * are simple text files that basically have a track name followed by 
 * a filename pattern for the frames in that track.
 * 
 * @see AnimationState
 * @see Animation
 * @see AnimationResourceMap
 */
public class AnimationLoader
{
    public static final String TAG = "AnimationLoader";

    /**
     * Returns null when opening or reading the file throws IOException; number format errors and
     * failed assertions are not caught and reach the caller.
     */
    public static Animation load(String filename, BitmapResourceMap bitmapResourceMap)
    {
        AssetManager aMgr = Environment.sInstance.mRes.getAssets();
        Animation anim = new Animation();
        anim.mIndices = new HashMap<String, Integer>(16);
        ArrayList<Animation.Track> tracks = new ArrayList<Animation.Track>(16);
        
        try (InputStream is = aMgr.open(filename))
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is), 512);
        
            // read each track.
            Animation.Track track = null;
            while ( (track = loadTrack(reader, bitmapResourceMap) ) != null )
            {
                // The list size before adding equals the track's index in mTracks; a repeated name
                // overwrites the earlier entry in mIndices, while both tracks stay in mTracks.
                anim.mIndices.put(track.mName, tracks.size());
                tracks.add(track);
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "Error opening animation definition");
            return null;
        }

        // A file holding only blank lines yields no tracks and fails here.
        Assert.assertTrue("Animations cannot have zero tracks!", tracks.size() > 0);
        anim.mTracks = tracks.toArray(new Animation.Track[tracks.size()]);

        return anim;
    }

    /**
     * Loads a single Animation Track, skipping blanks and leading white space.
     * @param reader
     * @return
     */
    protected final static Animation.Track loadTrack(BufferedReader reader, BitmapResourceMap bitmapResourceMap) throws IOException
    {
        // Expects, after optional blank lines, "track <name>", "loop <flag>", a String.format
        // pattern, then "<frame>, <duration>" lines until a blank line or end of file.
        Animation.Track track = new Animation.Track();

        try
        {
            String line;

            // read until next track
            line = reader.readLine();
            while (line != null && line.trim().equals(""))
            {
                line = reader.readLine();
            }
            if (line == null)
                return null;

            // parse the trackname
            String[] keyVal = line.trim().toLowerCase().trim().split(" ");
            // Names are lowercased, so mIndices keys are lowercase; a header with no name after
            // the keyword throws ArrayIndexOutOfBoundsException.
            Assert.assertTrue(keyVal[0].trim().equals("track"));
            track.mName = keyVal[1].trim();

            // parse the loop flag.
            line = reader.readLine();
            // A track cut off here returns null, which load treats as end of file, so this partial
            // track is dropped.
            if (line == null)
                return null;
            line = line.trim();
            keyVal = line.toLowerCase().trim().split(" ");
            Assert.assertTrue(keyVal[0].trim().equals("loop"));
            // Any value other than "true", in any letter case, leaves the track non-looping.
            track.mLoop = keyVal[1].trim().equals("true");

            // read the file pattern
            line = reader.readLine();
            if (line == null)
                return null;
            String filenamePattern = line.trim();

            // read the durations.
            ArrayList<Bitmap> tmpBitmaps = new ArrayList<Bitmap>(16);
            ArrayList<Long> tmpDurations = new ArrayList<Long>(16);
            line = reader.readLine();
            while (line != null)
            {
                line = line.trim();
                if (!line.equals(""))
                {
                    keyVal = line.split(",");
                    // For example, pattern "walk_%02d.png" and line "3, 100" give filename
                    // "walk_03.png" and a duration of 100.
                    String filename = String.format(filenamePattern, Integer.parseInt(keyVal[0].trim()) );
                    
                    // If the bitmap cannot be loaded, load returns -1 and get returns null, which
                    // is stored as this frame.
                    tmpBitmaps.add( bitmapResourceMap.get( bitmapResourceMap.load(filename) ) );
                    
                    long time = Long.parseLong(keyVal[1].trim());
                    Assert.assertTrue("Frame duration cannot be zero", time > 0);
                    tmpDurations.add(time);

                    // Only non-blank lines advance the reader here; the blank line that ends a
                    // track is consumed, and the next loadTrack skips any further blanks.
                    line = reader.readLine();
                }
                else
                    break;
            }
            Assert.assertTrue("Animations cannot have zero frames!", tmpBitmaps.size() > 0);
            
            
            // convert to arrays.
            track.mBitmaps = tmpBitmaps.toArray(new Bitmap[tmpBitmaps.size()]);
            track.mDurations = new long[tmpDurations.size()]; 
            track.mDuration = 0;
            for (int i = 0; i < tmpDurations.size(); i++)
            {
                track.mDurations[i] = tmpDurations.get(i);
                // Durations 100 and 150 give mDuration 250.
                track.mDuration += tmpDurations.get(i);
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "Error parsing animation definition");
            throw e;
        }
        return track;
    }
}
