/*
 * Holds one cubic Bézier segment as four control points. It can compute a point for a given
 * parameter, estimate its own length as a sum of short chords, and draw itself as short debug
 * lines. estimateLength must run before draw or before anyone reads mLength, which starts at -1.
 */
package com.belberix.common.curve;

import android.graphics.Canvas;
import android.graphics.Color;

import com.belberix.common.Environment;
import com.belberix.common.physics.Vector2;

public class CubicBezier 
{
	protected static final int INTEGRATION_STEPS = 200;
	
	/**
	 * These scratch vectors are shared by every instance, and estimateLength and draw both
	 * overwrite them, so neither may run while another call is using them.
	 */
	public static Vector2 sTemp1 = new Vector2();
	public static Vector2 sTemp2 = new Vector2();
	
	public Vector2 mP1 = new Vector2();
    public Vector2 mP2 = new Vector2();
    public Vector2 mP3 = new Vector2();
    public Vector2 mP4 = new Vector2();
    protected float mLength = -1.0f;
    
    public CubicBezier()
    {    	
    }
    
    /**
     * Sums the straight distances between 201 evenly spaced parameter values (t = 0, 0.005, …, 1),
     * which can only match or fall short of the true arc length.
     */
    public void estimateLength()
    {
    	mLength = 0.0f;
    	evaluate(0.0f, sTemp1);
    	for (int i = 1; i <= INTEGRATION_STEPS; i++)
    	{
    		evaluate((float)i / INTEGRATION_STEPS, sTemp2);	// Compute position
    		mLength += Math.sqrt((sTemp2.x - sTemp1.x)*(sTemp2.x - sTemp1.x) + (sTemp2.y - sTemp1.y)*(sTemp2.y - sTemp1.y));	// Integrate
    		sTemp1.set(sTemp2);
    	}
    }
    
    public void evaluate(float t, Vector2 result)
    {
    	// These are the Bernstein weights, which sum to 1. At t = 0.5 they are 0.125, 0.375, 0.375
    	// and 0.125, and t = 0 or t = 1 gives exactly mP1 or mP4.
    	float v1 = (1.0f-t)*(1.0f-t)*(1.0f-t);
    	float v2 = (1.0f-t)*3.0f*(1.0f-t)*t;
    	float v3 = (1.0f-t)*3.0f * t*t;
    	float v4 = t*t*t;

    	result.set(mP1.x * v1 + mP2.x * v2 + mP3.x* v3 + mP4.x * v4, 
    							mP1.y* v1 + mP2.y* v2 + mP3.y* v3 + mP4.y* v4);
    }
    
    public void draw(Canvas c)
    {
    	Environment e = Environment.sInstance;
    	e.mDebugPaint.setColor(Color.BLACK);
    	evaluate(0.0f, sTemp2);
    	
    	// About one line per 2 units of length; mLength must be set by estimateLength() first,
    	// since -1 gives 0 lines and nothing is drawn.
    	int lines = (int)(mLength / 2.0f);
    	
    	for (int i = 1; i <= lines; i++)
    	{
    		evaluate((float)i / lines, sTemp1);
    		c.drawLine(sTemp2.x, sTemp2.y, sTemp1.x, sTemp1.y, e.mDebugPaint);
    		sTemp2.set(sTemp1);
    	}
    }
    
    @Override
    public String toString()
    {
        return String.format("[%s %s %s %s]", mP1.toString(), mP2.toString(), mP3.toString(), mP4.toString());
    }
}
