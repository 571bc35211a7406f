package com.belberix.common.physics;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * The engine. Normally only one per application, it runs all of the
 * particle and collision checks. Use the reset method to remove all
 * particles, groups, and constraints.
 *
 */
public class Physics
{
	//===========================================================
	// Constants
	//===========================================================
	
	public static final String TAG = "Physics";
	
	//===========================================================
	// Fields
	//===========================================================
	
	protected static RayCastResult sTempResult = new RayCastResult();
	
	protected final ArrayList<CollisionGroup> mGroups = new ArrayList<CollisionGroup>(8);
	protected final ArrayList<Constraint> mConstraints = new ArrayList<Constraint>(32);
	
	public ArrayList<Particle> mParticles = new ArrayList<Particle>(64);
	
	/**
	 * Static, so it is shared by every Physics instance. It is added to each group member every
	 * step because Particle.update zeroes mAccel.
	 */
	public static final Vector2 mGlobalAcceleration = new Vector2();
	
	//===========================================================
	// Constructors
	//===========================================================
	
	
	//===========================================================
	// Getter & Setter
	//===========================================================
	
	//===========================================================
	// Methods for/from SuperClass/Interfaces
	//===========================================================
	
	//===========================================================
	// Methods
	//===========================================================
	
	public void reset()
	{
		// mGlobalAcceleration and sTempResult are not reset. Particles registered afterwards get
		// mUid from 0 again.
		mGroups.clear();
		mConstraints.clear();
		mParticles.clear();
	}
	
	/**
	 * Keeps the particle registered. Doesn't unregister or clear it.
	 */
	public void registerParticle(Particle p)
	{
		// mUid is the list index at registration. It is unique until reset(), because particles
		// are never removed.
		p.mUid = mParticles.size();
		mParticles.add(p);
	}
	
	public void registerGroup(CollisionGroup g)
	{
		mGroups.add(g);
	}
	
	/**
	 * Again, doesn't clear or destroy the group. But if
	 * unused/not registered, it won't do anything except hang
	 * around. Can be registered again later.
	 */
	public void unregisterGroup(CollisionGroup g)
	{
		mGroups.remove(g);
	}
	
	public void registerConstraint(Constraint c)
	{
		mConstraints.add(c);
	}
	
	public void unregisterConstraint(Constraint c)
	{
		mConstraints.remove(c);
	}
	
	/**
	 * Only members of registered groups are stepped. A particle in no group never moves, and one
	 * in two groups is stepped twice. Constraints run after integration, so forces they add take
	 * effect on the next call.
	 */
	public void update(float dt)
	{
		// update all the particles...
		int numGroups = mGroups.size();
		for (int i = 0; i < numGroups; i++)
		{
			CollisionGroup group = mGroups.get(i);
			
			int groupSize = group.mMembers.size();
			for (int j = 0; j < groupSize; j++)
			{
				Particle p = group.mMembers.get(j);
				p.addAcceleration(mGlobalAcceleration);
				p.update(dt);
			}
		}
		
		// update all the constraints...
		int numConstraints = mConstraints.size();
		for (int i = 0; i < numConstraints; i++)
		{
			Constraint c = mConstraints.get(i);
			c.update(dt);
		}
		
		checkGroupCollisions();
	}
	
	/**
	 * Simply brute forces all particles against all other particles
	 * of the groups that collide with each other.
	 */
	protected void checkGroupCollisions()
	{
		// brute force...
		// just compare every particle with every other particle...
		
		// what these groups represent, and how the intersect tests are done,
		// is depenent on the user...
		
		int numGroups = mGroups.size();
		for (int i = 0; i < numGroups; i++)
		{
			CollisionGroup group1 = mGroups.get(i);
			
			// Starting at i+1 checks each pair of groups once. A group is never checked against
			// itself, so its own members never collide with each other.
			for (int j = i+1; j < numGroups; j++)
			{
				CollisionGroup group2 = mGroups.get(j);

				// if our groups collide, test them, otherwise, no need to test...
				if ( group1.mCollidesWith.contains(group2) || group2.mCollidesWith.contains(group1) )
					checkParticleCollisions( group1, group2 );
			}
		}
	}
	
	protected void checkParticleCollisions(CollisionGroup g1, CollisionGroup g2)
	{
		// again, brute force go...
		int numParticles1 = g1.mMembers.size();
		for (int i = 0; i < numParticles1; i++)
		{
			Particle pa = g1.mMembers.get(i);
			
			int numParticles2 = g2.mMembers.size();
			for (int j = 0; j < numParticles2; j++)
			{
				Particle pb = g2.mMembers.get(j);
				CollisionDetector.check(pa, pb);
			}
		}
	}
	
	/**
	 * Keeps the smallest non-negative t, and negative results count as misses. On a miss param
	 * stays Float.MAX_VALUE and collidee is left unchanged.
	 */
	public void rayCastQuery(CollisionGroup group, float originx, float originy, float dirx, float diry, RayCastResult result)
	{
		result.collision = false;
		result.param = Float.MAX_VALUE;
		
		int groupSize = group.mMembers.size();
		for (int i = 0; i < groupSize; i++)
		{
			Particle p = group.mMembers.get(i);
			float t = CollisionDetector.rayCastQuery(p, originx, originy, dirx, diry);
			if ( t >= 0 && t < result.param)
			{
				result.param = t;
				result.collidee = p;
			}
		}
		if ( result.param < Float.MAX_VALUE)
		{
			result.collision = true;
		}
	}
	
	/**
	 * Uses the static sTempResult, so calls from different engines or threads must not overlap.
	 */
	public void rayCastQuery(CollisionGroup[] groups, float originx, float originy, float dirx, float diry, RayCastResult result)
	{
		// param is not reset here, so read it only when collision is true. With no groups the
		// result is a miss.
		result.collision = false;
		
		int numGroups = groups.length;
		for (int i = 0; i < numGroups; i++)
		{
			rayCastQuery(groups[i], originx, originy, dirx, diry, sTempResult);
			if ( sTempResult.collision )
			{
				// On equal distances the earlier group wins.
				if ( !result.collision || sTempResult.param < result.param)
				{
					// this result is the better one...
					result.set(sTempResult);
				}
			}
		}
	}
	
	/**
	 * Constraints are drawn after groups, so they appear on top.
	 */
	public void draw(Canvas c, Paint p)
	{
		// render all groups...
		int numGroups = mGroups.size();
		for (int i = 0; i < numGroups; i++)
		{
			CollisionGroup group = mGroups.get(i);
			group.draw(c, p);
		}
		
		// render all constraints...
		int numConstraints = mConstraints.size();
		for (int i = 0; i < numConstraints; i++)
		{
			Constraint constraint = mConstraints.get(i);
			constraint.draw(c, p);
		}
	}
	
	//===========================================================
	// Inner and Anonymous Classes
	//===========================================================
	
	public static class RayCastResult
	{
		public boolean collision;
		public float param;
		public Particle collidee;
		
		public RayCastResult()
		{
			this.reset();
		}
		
		public void reset()
		{
			collision = false;
			// NaN marks a result that has not been filled.
			param = Float.NaN;
			collidee = null;
		}
		
		public void set(RayCastResult other)
		{
			collision = other.collision;
			param = other.param;
			collidee = other.collidee;
		}
	}
}
