package com.belberix.common.physics;

import android.graphics.Canvas;
import android.graphics.Paint;

import junit.framework.Assert;

/**
 * This is a Verlet particle. The position equation is:
 *
 * <code>position = position + (position - oldposition) + (acceleration)*(timestep^2)</code>.
 * 
 */
public class Particle
{
	//===========================================================
	// Constants
	//===========================================================
	
	public static final String TAG = "Particle";
	public static final float DEFAULT_FRICTION = 0.07f;
	
	//===========================================================
	// Fields
	//===========================================================

	public CollisionGroup mGroup;		// The CollisionGroup this particle belongs to, or null.
	public Object mOwner;				// App-defined owner, if any...
	public int mUid;					// Unique ID for debugging...
	public CollisionComponents mCollision = new CollisionComponents();
	
	public Vector2 mPos = new Vector2();
	protected Vector2 mOldPos = new Vector2();
	protected Vector2 mAccel = new Vector2();		// acceleration/timestep^2
	protected Vector2 mImpulse = new Vector2();
	protected Vector2 mForce = new Vector2();
	public float mMass;					// ...and it never changes. Only positive non-zero values are allowed.
	public float mInvMass;				// ...1/mass
	public boolean mFixed;
	public float mFriction;
	public float mElasticity;
	protected ICollisionListener mListener;
	
	//===========================================================
	// Constructors
	//===========================================================
	
	public Particle(Physics engine, float px, float py, float mass, boolean fixed, float elasticity)
	{
		// Every constructed particle is added to the engine. It is never removed except by
		// Physics.reset().
		engine.registerParticle(this);
		mPos.set(px,py);
		mOldPos.set(px,py);
		mMass = mass;
		// Computed before the assertion. Zero mass gives an infinite inverse, and the assertion
		// then throws.
		mInvMass = 1.0f/mass;
		mFixed = fixed;
		mFriction = DEFAULT_FRICTION;
		mElasticity = elasticity;
		
		Assert.assertTrue("particle mass must be positive", mass > 0);
	}
	
	public Particle(Physics engine, Vector2 pos, float mass, boolean fixed, float elasticity)
	{
		this(engine, pos.x, pos.y, mass, fixed, elasticity);
	}
	
	//===========================================================
	// Getter & Setter
	//===========================================================

	public void setCollisionListener(ICollisionListener listener)
	{
		mListener = listener;
	}
	
	//===========================================================
	// Methods for/from SuperClass/Interfaces
	//===========================================================

	public void draw(Canvas c, Paint p)
	{
		// draw the particle...
		c.drawLine(mPos.x - 3, mPos.y - 3, mPos.x + 3, mPos.y + 3, p);
		c.drawLine(mPos.x + 3, mPos.y - 3, mPos.x - 3, mPos.y + 3, p);
	}
	
	//===========================================================
	// Methods
	//===========================================================
	
	/**
	 * Velocity is just one timestep ago, so just use the posiiton difference.
	 */
	public void getVelocity(Vector2 vel)
	{
		// Velocity is displacement per step, not per second.
		vel.set(mPos.x - mOldPos.x, mPos.y - mOldPos.y);
	}
	
	public float velX()
	{
		return (mPos.x - mOldPos.x);
	}
	
	public float velY()
	{	
		return (mPos.y - mOldPos.y);
	}
	
	/**
	 * Use setVelocity to initialize a velocity that is not zero.
	 */
	public void setVelocity(Vector2 vel)
	{
		// Keeps mPos and puts mOldPos one velocity behind it.
		mOldPos.set(mPos.x - vel.x, mPos.y - vel.y);
	}
	
	/**
	 * Use setVelocity to initialize a velocity that is not zero.
	 */
	public void setVelocity(float x, float y)
	{	
		mOldPos.set(mPos.x - x, mPos.y - y);
	}
	
	public void addVelocity(Vector2 vel)
	{
		// Pushing mOldPos back adds to the current velocity.
		mOldPos.set(mOldPos.x - vel.x, mOldPos.y - vel.y);
	}
	
	public void addVelocity(float x, float y)
	{	
		mOldPos.set(mOldPos.x - x, mOldPos.y - y);
	}

	public void getPosition(Vector2 pos)
	{
		pos.set(mPos);
	}
	
	public void setPosition(Vector2 pos)
	{
		setPosition(pos.x, pos.y);
	}
	
	/**
	 * Maintains the current velocity, even if the new
	 * position would move it very far from the old position.
	 */
	public void setPosition(float x, float y)
	{
		// For example, pos (10,0) and old (8,0) give velocity 2. setPosition(50,0) puts old at
		// (48,0), so velocity stays 2.
		float vx = mPos.x - mOldPos.x;
		float vy = mPos.y - mOldPos.y;
		mPos.set(x,y);
		mOldPos.set(mPos.x - vx, mPos.y - vy);		// obey velocity
	}
	
	/**
	 * Don't use move() if your particle is on the surface
	 * of a previously published segment particle. Use setPosition() in
	 * that case. The particle position will move, but it's
	 * old position (and therefore the velocity) won't. For normal
	 * Particles, use move as often as you want.
	 */
	public void move(Vector2 pos)
	{
		// mOldPos stays put, so the jump shows up as velocity in the next update.
		mPos.set(pos);
	}
	
	/**
	 * Don't use move() if your particle is on the surface
	 * of a previously published segment particle. Use setPosition() in
	 * that case. The particle position will move, but it's
	 * old position (and therefore the velocity) won't. For normal
	 * Particles, use move as often as you want.
	 */
	public void move(float x, float y)
	{
		mPos.set(x,y);
	}
	
	public void addImpulse(Vector2 i)
	{
		// just add the impulse
		mImpulse.add(i);
	}
	public void addImpulse(float ix, float iy)
	{
		// just add the impulse
		mImpulse.add(ix, iy);
	}
	public void clearImpulse()
	{
		mImpulse.zero();
	}
	
	public void addForce(Vector2 f)
	{
		mForce.add(f);
	}
	public void addForce(float fx, float fy)
	{
		mForce.add(fx, fy);
	}
	public void clearForce()
	{
		mForce.zero();
	}
	
	public void addAcceleration(Vector2 a)
	{
		mAccel.add(a);
	}
	public void addAcceleration(float ax, float ay)
	{
		mAccel.add(ax, ay);
	}
	public void clearAcceleration()
	{
		mAccel.zero();
	}
	
	public void update(float dt)
	{
		// Returns before the accumulators are zeroed, so a fixed particle keeps whatever was
		// added.
		if ( mFixed) return;
		
		// Turns mForce into acceleration in place. mForce is zeroed at the end anyway.
		mForce.divide(mMass);
		mAccel.add(mForce);
		// Example: dt 0.5, mass 1, zero velocity, accel (0,10). velY = 5 and mPos.y moves 2.5.
		float velX = velX() + mImpulse.x/mMass + mAccel.x*dt;
		float velY = velY() + mImpulse.y/mMass + mAccel.y*dt;
		
		mPos.add(velX * dt, velY * dt);
		// mOldPos sits a full velocity behind, not velX*dt, so velX() reads back exactly velX next
		// step.
		mOldPos.set(mPos.x - velX, mPos.y - velY);
		
		mForce.zero();
		mImpulse.zero();
		mAccel.zero();
	}
	
	/**
	 * Splits velocity into vn = n(v·n) and vt = v - vn, which is exact for a unit normal. For
	 * example, v=(3,4), n=(0,1) gives vn=(0,4), vt=(3,0). It returns the shared mCollision, which
	 * the next call overwrites.
	 */
	public CollisionComponents getCollisionComponents(Vector2 normal)
	{
		// project velocity onto normal
		float velx = velX();
		float vely = velY();
		float vdotn = velx*normal.x + vely*normal.y;
		mCollision.vn.set(normal.x*vdotn, normal.y*vdotn);
		mCollision.vt.set(velx-mCollision.vn.x, vely-mCollision.vn.y);
		return mCollision;
	}
	
	public void resolveCollision(Vector2 mtd, Vector2 vel, Vector2 n, float dist, float dir)
	{
		if ( mFixed) return;
		
		mPos.add(mtd);
		// Set after the mtd shift so the new velocity is measured from the corrected position.
		setVelocity(vel);
	}

	public int onCollide(Particle other, Vector2 mtd, Vector2 vel, Vector2 n, float depth, float dir)
	{
		// user can override...default to allow.
		return mListener != null ? mListener.onCollide(other, mtd, vel, n, depth, dir) : ICollisionListener.ALLOW;
	}

	/**
	 * The axis is assumed to be normalized. Output min and max
	 * projected values into the output param. Remember: if you are
	 * projecting onto the normals of your hull, just project onto
	 * that normal, but don't rotate your hull to the world...project
	 * it onto the (unrotated) local normal. Then transform the mincol
	 * and minrow back to world coordinates. Look at ConvexHull for
	 * more info. 
	 */
	public void project(Vector2 axis, Interval out)
	{
		// A point particle projects to a zero-width interval.
		out.min = out.max = mPos.dot(axis);
	}
	
	//===========================================================
	// Inner and Anonymous Classes
	//===========================================================	
}
