/*
 * A polygon collision particle: the constructor averages the vertices into the centre mPos, stores
 * each edge as the inner HalfEdge relative to that centre, and gathers the edge normals into
 * mAxes. project and draw add mPos back to those local points, so moving the particle moves the
 * whole polygon without touching the edges.
 */
package com.belberix.common.physics;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import junit.framework.Assert;

/**
* A collision particle in the shape of a polygon.
* 
*/
public class ConvexHull extends Particle
{
	//===========================================================
	// Constants
	//===========================================================
	
	public static final float NORMAL_SCALE = 5;
	
	//===========================================================
	// Fields
	//===========================================================
	
	public HalfEdge[] mEdges;
	public ArrayList<Vector2> mAxes = new ArrayList<Vector2>(4);
	
	//===========================================================
	// Constructors
	//===========================================================
	
	public ConvexHull(Physics engine, boolean fixed, Vector2[] vertexList)
	{
		super(engine, Vector2.ZERO, 1, fixed, 0.00001f);
		mEdges = new HalfEdge[vertexList.length];
	
		// calculate center...
		for (int i = 0; i < vertexList.length; i++)
		{
			// Sums each vertex divided by the vertex count, e.g. (0,0),(4,0),(4,2),(0,2) give
			// centre (2,1).
			mPos.add(vertexList[i].x / vertexList.length, vertexList[i].y / vertexList.length);
		}
		// Resets mOldPos to the new centre; otherwise the shift from the constructor's start
		// position would read as velocity, which Particle takes as mPos minus mOldPos.
		this.setVelocity(0,0);

		// calculate half edges...
		for (int i = 0; i < vertexList.length; i++)
		{
			Vector2 p1 = vertexList[i];
			// The modulo closes the polygon: with four vertices, edge 3 runs from vertex 3 back to
			// vertex 0.
			Vector2 p2 = vertexList[(i+1) % vertexList.length];
			mEdges[i] = new HalfEdge(p1.x-mPos.x, p1.y-mPos.y, p2.x-mPos.x, p2.y-mPos.y);
		
			// Adds the normal only if mAxes.contains does not already report an equal one.
			if ( !mAxes.contains(mEdges[i].n))
				mAxes.add(mEdges[i].n);
		}

	}
	
	//===========================================================
	// Getter & Setter
	//===========================================================
	
	//===========================================================
	// Methods for/from SuperClass/Interfaces
	//===========================================================
	
	@Override
	public void draw(Canvas c, Paint p)
	{
		for (int i = 0; i < mEdges.length; i++)
		{
			// draw the edge...
			c.drawLine(mPos.x + mEdges[i].p1.x, mPos.y + mEdges[i].p1.y,
							mPos.x + mEdges[i].p2.x, mPos.y + mEdges[i].p2.y, p);

			// draw the normal...
			c.drawLine( mPos.x + (mEdges[i].p1.x+mEdges[i].p2.x)/2,
						mPos.y + (mEdges[i].p1.y+mEdges[i].p2.y)/2,
						mPos.x + (mEdges[i].p1.x+mEdges[i].p2.x)/2 + mEdges[i].n.x*HalfEdge.NORMAL_SCALE,
						mPos.y + (mEdges[i].p1.y+mEdges[i].p2.y)/2 + mEdges[i].n.y*HalfEdge.NORMAL_SCALE,
							p);
		}
	}

	@Override
	public void project(Vector2 axis, Interval out)
	{
		// Start at opposite extremes so the first vertex sets both bounds.
		out.min = Float.MAX_VALUE;
		out.max = -Float.MAX_VALUE;
		for (int i = 0; i < mEdges.length; i++)
		{
			// Each vertex is p1 of exactly one edge, so projecting p1 alone covers every vertex.
			float proj = (mPos.x + mEdges[i].p1.x) * axis.x + (mPos.y + mEdges[i].p1.y) * axis.y;
			if (proj < out.min) out.min = proj;
			if (proj > out.max) out.max = proj;
		}
		// With no edges, min and max keep their start values and this assertion fails.
		Assert.assertTrue(out.max >= out.min);
	}
	
	//===========================================================
	// Methods
	//===========================================================
	
	//===========================================================
	// Inner and Anonymous Classes
	//===========================================================
	
	protected class HalfEdge
	{
		public static final float NORMAL_SCALE = 5;
		
		// side may is in local coordinates...
		// [0,0] is the object center...
		public Vector2 p1 = new Vector2();
		public Vector2 p2 = new Vector2();
		public Vector2 n = new Vector2();
		
		public HalfEdge(float p1x, float p1y, float p2x, float p2y)
		{
			p1.set(p1x,p1y);
			p2.set(p2x,p2y);
			// The normal starts as the edge direction p2 minus p1 before perp and normalize act on
			// it.
			n.set(p2x-p1x, p2y-p1y);
			n.perp();
			n.normalize();
		}
		public HalfEdge(Vector2 p1, Vector2 p2)
		{
			this(p1.x, p1.y, p2.x, p2.y);
		}
	}

}
