package com.belberix.common.physics;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
* a 2D SegmentParticle shape in space. Treats the segment as
 * containing infinitesimal area. The "position" is the point at the
 * perpendicular bisector of the line between the two endpoints. The
 * length and orientation of the SegmentParticle centeres around this middle
 * position. 
 * 
*/
public class SegmentParticle extends Particle
{
	//===========================================================
	// Constants
	//===========================================================
	
	//===========================================================
	// Fields
	//===========================================================

	// side may is in local coordinates...
	// [0,0] is the object center...
	protected Vector2 p1 = new Vector2();
	protected Vector2 p2 = new Vector2();

	//===========================================================
	// Constructors
	//===========================================================
	
	public SegmentParticle(Physics engine, float p1x, float p1y, float p2x, float p2y, boolean fixed)
	{
		// Segments always have mass 1 and register with the engine. Example: (0,0)-(4,2) gives
		// mPos (2,1), p1 (-2,-1), p2 (2,1).
		super(engine, new Vector2((p2x-p1x)/2+p1x,(p2y-p1y)/2+p1y), 1, fixed, 0.00001f);
		
		mPos.set((p2x-p1x)/2+p1x, (p2y-p1y)/2+p1y);
		// Old position equal to position means the segment starts at rest.
		mOldPos.set(mPos);
		p1.set(p1x-mPos.x, p1y-mPos.y);
		p2.set(p2x-mPos.x, p2y-mPos.y);
	}
	public SegmentParticle(Physics engine, Vector2 a, Vector2 b, boolean fixed)
	{
		this(engine, a.x, a.y, b.x, b.y, fixed);
	}
	
	//===========================================================
	// Getter & Setter
	//===========================================================
	
	public void set(Vector2 a, Vector2 b)
	{
		set(a.x, a.y, b.x, b.y);
	}
	
	public void set(float p1x, float p1y, float p2x, float p2y)
	{
		mPos.set((p2x-p1x)/2+p1x, (p2y-p1y)/2+p1y);
		// Any set() call zeroes the velocity, so a moving segment stops when its endpoints are
		// reassigned.
		mOldPos.set(mPos);
		p1.set(p1x-mPos.x, p1y-mPos.y);
		p2.set(p2x-mPos.x, p2y-mPos.y);
	}
	
	//===========================================================
	// Methods for/from SuperClass/Interfaces
	//===========================================================
	
	public float getLength()
	{	
		return (float) Math.sqrt( getLengthSquared() );
	}
	
	/**
	 * Local endpoint differences equal world differences, so mPos is not needed here.
	 */
	public float getLengthSquared()
	{	
		return (p1.x-p2.x)*(p1.x-p2.x) + (p1.y-p2.y)*(p1.y-p2.y);
	}
	
	public void getPoint1(Vector2 p)
	{
		p.set(mPos.x+p1.x,mPos.y+p1.y);
	}
	
	public void getPoint2(Vector2 p)
	{
		p.set(mPos.x+p2.x,mPos.y+p2.y);
	}
	
	public float p1x()
	{
		return mPos.x+p1.x;
	}
	public float p1y()
	{
		return mPos.y+p1.y;
	}
	public float p2x()
	{
		return mPos.x+p2.x;
	}
	public float p2y()
	{
		return mPos.y+p2.y;
	}
	
	@Override
	public void draw(Canvas c, Paint p)
	{
		// draw the edges...
		c.drawLine(mPos.x + p1.x, mPos.y + p1.y, mPos.x + p2.x, mPos.y + p2.y, p);
	}

	@Override
	public void project(Vector2 axis, Interval out)
	{
		float one = (mPos.x + p1.x) * axis.x + (mPos.y + p1.y) * axis.y;
		float two = (mPos.x + p2.x) * axis.x + (mPos.y + p2.y) * axis.y;
		
		// Equal projections take the else branch, giving min == max.
		if ( one < two)
		{
			out.min = one;
			out.max = two;
		}
		else
		{
			out.min = two;
			out.max = one;
		}
	}
	
	//===========================================================
	// Methods
	//===========================================================
	
	//===========================================================
	// Inner and Anonymous Classes
	//===========================================================
}
