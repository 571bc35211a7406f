/*
 * Holds a curve object for other code to read, and its empty draw override means neither it nor
 * its children are drawn.
 */
package com.belberix.common.entity;

import android.graphics.Canvas;

import com.belberix.common.curve.PolyCubicBezier;

public class PathEntity extends Entity
{
    public PolyCubicBezier mCurve;
    
    public PathEntity(PolyCubicBezier curve)
    {
        super();
        mCurve = curve;
    }
    @Override
    public void draw(Canvas canvas)
    {
        
    }
}
