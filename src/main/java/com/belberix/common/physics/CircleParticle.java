/*
 * Circular particle that adds a radius to the base particle state. It draws itself as a circle and
 * projects onto an axis as the centre's projection widened by the radius on each side.
 */
package com.belberix.common.physics;

import android.graphics.Canvas;
import android.graphics.Paint;

import junit.framework.Assert;

public class CircleParticle extends Particle
{
    public static final String TAG = "CircleParticle";

    protected float mRadius;
    
    public CircleParticle(Physics engine, Vector2 pos, float radius, float mass, boolean fixed)
    {
        // This overload uses an elasticity of 1e-05f.
        super(engine, pos, mass, fixed, 1e-05f);
        Assert.assertTrue("circle radius must be positive", radius > 0);
        mRadius = radius;
    }
    public CircleParticle(Physics engine, Vector2 pos, float radius, float mass, boolean fixed, float elasticity)
    {
        super(engine, pos, mass, fixed, elasticity);
        Assert.assertTrue("circle radius must be positive", radius > 0);
        mRadius = radius;
    }
    public void setRadius(float radius)
    {
        // Clamps to the smallest positive float, so the setter can never make the radius zero or
        // negative.
        mRadius = Math.max(radius, Float.MIN_VALUE);
    }
    public float getRadius()
    {
        return mRadius;
    }
    public float getRadiusSq()
    {
        return mRadius * mRadius;
    }
    @Override
    public void draw(Canvas canvas, Paint paint)
    {
        canvas.drawCircle(mPos.x, mPos.y, mRadius, paint);
    }
    @Override
    public void project(Vector2 axis, Interval outInterval)
    {
        // For centre (2, 0), radius 1 and axis (1, 0), the interval is [1, 3].
        float proj = mPos.dot(axis);
        outInterval.min = proj - mRadius;
        outInterval.max = proj + mRadius;
    }
}
