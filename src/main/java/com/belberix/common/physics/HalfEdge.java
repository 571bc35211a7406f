package com.belberix.common.physics;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
* Represents one edge of a {@link ConvexHull}. An HalfEdge is simply
* a {@link SegmentParticle} with a normal provided. 
* 
*/
public class HalfEdge extends SegmentParticle
{
	//===========================================================
	// Constants
	//===========================================================

	public static final float NORMAL_SCALE = 5;

	//===========================================================
	// Fields
	//===========================================================

	// side may is in local coordinates...
	// [0,0] is the object center...
	public Vector2 n = new Vector2();

	//===========================================================
	// Constructors
	//===========================================================

	public HalfEdge(Physics engine, float p1x, float p1y, float p2x, float p2y, boolean fixed)
	{
		// The super constructor registers the edge with the engine and centers it at the midpoint.
		// The normal below needs only p2 - p1, which is the same in world and local coordinates.
		super(engine, p1x, p1y, p2x, p2y, fixed);
		n.set(p2x-p1x, p2y-p1y);
		n.perp();
		n.normalize();
	}

	//===========================================================
	// Getter & Setter
	//===========================================================
	
	@Override
	public void set(float p1x, float p1y, float p2x, float p2y)
	{
		// Recomputes n so the normal stays matched to the new endpoints. SegmentParticle.set also
		// zeroes the velocity.
		super.set(p1x, p1y, p2x, p2y);
		n.set(p2x-p1x, p2y-p1y);
		n.perp();
		n.normalize();
	}
	
	//===========================================================
	// Methods for/from SuperClass/Interfaces
	//===========================================================

	@Override
	public void draw(Canvas c, Paint p)
	{
		// draw the edges...
		c.drawLine(mPos.x + p1.x, mPos.y + p1.y, mPos.x + p2.x, mPos.y + p2.y, p);

		// draw the normal...
		c.drawLine( mPos.x, mPos.y, mPos.x + n.x*NORMAL_SCALE, mPos.y + n.y*NORMAL_SCALE, p );
	}
	
	//===========================================================
	// Methods
	//===========================================================
	
	//===========================================================
	// Inner and Anonymous Classes
	//===========================================================

}
