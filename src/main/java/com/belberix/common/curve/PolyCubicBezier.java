/*
 * Joins cubic segments into one path whose parameter is the share of total length, so t = 0.5
 * lands halfway along the summed segment lengths.
 */
package com.belberix.common.curve;

import android.graphics.Canvas;

import com.belberix.common.physics.Vector2;

import java.util.ArrayList;

public class PolyCubicBezier 
{
	public ArrayList<CubicBezier> mCurves = new ArrayList<CubicBezier>(4);
	public boolean mLoop = false;
	public float mLength = -1.0f;
	
	public PolyCubicBezier()
	{
		
	}
	
	public void estimateLength()
	{
		mLength = 0f;
		
		for (int i = 0; i < mCurves.size(); i++)
		{
			CubicBezier c = mCurves.get(i);
			c.estimateLength();
			mLength += c.mLength;
		}
	}
	
	/**
	 * For example, segments of length 10 and 30 with t = 0.5 give val = 20. The first segment is
	 * skipped, and the second is evaluated at 10/30, where that value is the segment's curve
	 * parameter rather than a share of its length.
	 */
	public void evaluate(float t, Vector2 result)
	{
		junit.framework.Assert.assertTrue(mLength >= 0.0f);
		t =  (t > 1.0f) ? 1.0f : ((t < 0.0f) ? 0.0f : t);
	
		float val = t * mLength;

		int size = mCurves.size();
		for (int i = 0; i < size; i++)
		{
			CubicBezier c = mCurves.get(i);
			if (c.mLength >= val)
			{
				c.evaluate(val / c.mLength, result);
				return;
			}
			
			val -= c.mLength;
		}
	}
	
	public void draw(Canvas c)
	{
		int size = mCurves.size();
		
		for (int i = 0; i < size; i++)
		{
			CubicBezier cb = mCurves.get(i);
			cb.draw(c);
		}
	}	
	
	@Override
    public String toString()
    {
        return mCurves.toString();
    }
}
