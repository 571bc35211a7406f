package com.belberix.common.physics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Spring force application between two particles. Setting FLAG_PULL
 * lets the constraint apply tension. Setting FLAG_PUSH lets the
 * constraint apply compression. Setting both enables both.
 * 
 */
public class SpringConstraint extends Constraint 
{
	//===========================================================
	// Constants
	//===========================================================

	public static final String TAG = "SpringConstraint";
	/**
	 * PULL acts when stretched past rest length and PUSH when compressed. At exactly rest length
	 * the force is zero anyway.
	 */
	public static final int FLAG_PULL = 0x01;
	public static final int FLAG_PUSH = 0x02;

	//===========================================================
	// Fields
	//===========================================================

	public static Vector2 sDir = new Vector2();
	/**
	 * Static scratch vectors shared by all springs, so satisfy() calls must not overlap.
	 */
	public static Vector2 sVel1 = new Vector2();
	public static Vector2 sVel2 = new Vector2();

	public Particle mP1;
	public Particle mP2;
	public float mRestLength;
	public float mMaxLength;
	public float mK;
	public float mDamping;
	public int mTypeFlags;
	public float mLast;
	
	//===========================================================
	// Constructors
	//===========================================================

	/**
	 * Automatically calculates the rest length based on the
	 * two particles' current positions.
	 */
	public SpringConstraint(Particle p1, Particle p2, float coeff, float damping, int typeFlags)
	{
		mP1 = p1;
		mP2 = p2;
		float x = p2.mPos.x - p1.mPos.x;
		float y = p2.mPos.y - p1.mPos.y;
		mRestLength = (float) Math.sqrt(x*x + y*y);
		// Any value <= 0 disables the max-length correction.
		mMaxLength = -1.0f;
		mK = coeff;
		mDamping = damping;
		mTypeFlags = typeFlags;
	}

	public SpringConstraint(Particle p1, Particle p2, float restLength, float coeff, float damping, int typeFlags)
	{
		this(p1,p2,coeff,damping,typeFlags);
		// Overrides the rest length the chained constructor measured.
		mRestLength = restLength;
	}

	public SpringConstraint(Particle p1, Particle p2, float restLength, float maxLength, float coeff, float damping, int typeFlags)
	{
		this(p1,p2,restLength,coeff,damping,typeFlags);
		mMaxLength = maxLength;
	}

	//===========================================================
	// Getter & Setter
	//===========================================================

	//===========================================================
	// Methods for/from SuperClass
	//===========================================================

	/**
	 * Applies spring and damping forces along the spring direction
	 * to the particles that are not fixed.
	 * 
	 * If a max length is set and the spring is stretched past it,
	 * the non-fixed particles are also moved back, and their velocity
	 * along the spring direction is removed.
	 */
	@Override
	public void satisfy(float dt)
	{
		// direction and length of the spring...
		sDir.set(mP2.mPos);
		sDir.subtract(mP1.mPos);
		// normalize() returns the length before scaling, and sDir becomes the unit direction from
		// p1 to p2.
		float length = sDir.normalize();
		// Example: rest 10, length 12 gives displacement 2, or -2 at length 8.
		float displacement = length - mRestLength;

		// figure out if this spring should even operate in this direction
		if ( displacement > 0 )
		{
			// these are tension effects, check tension flag...
			if ( (mTypeFlags & FLAG_PULL) == 0 ) displacement = 0;
		}
		else
		{
			if ( (mTypeFlags & FLAG_PUSH) == 0 ) displacement = 0;
		}
		
		// length constraint...
		float correction;
		// Example: max 15, length 18 gives correction 3. Shorter than max gives 0.
		if ( mMaxLength > 0)
		{
			// we have length constraint, so move the particles closer together.
			correction = Math.max(0, length-mMaxLength);
		}
		else
		{
			correction = 0; // no positional correction...
		}

		// If both particles are fixed, neither branch runs and nothing happens.
		if ( mP1.mFixed || mP2.mFixed )
		{
			if ( mP1.mFixed && !mP2.mFixed )
			{
				// only apply motion on p2s...iff we have position correction setting
				if ( correction != 0 )
				{
					// just move p2 in this case...
					mP2.setPosition(mP2.mPos.x + sDir.x * -correction, 
									mP2.mPos.y + sDir.y * -correction);
					// and kill off the velocity on p2 along the spring
					mP2.getVelocity(sVel2);
					// Removes the along-spring part: v - (v·d)d. For example, d=(1,0), v=(3,4)
					// gives (0,4).
					float velKill = -sVel2.dot(sDir);
					sVel2.add(sDir.x * velKill, sDir.y * velKill);
					mP2.setVelocity(sVel2);
				}

				// get their velocities
				mP1.getVelocity(sVel1);
				// Read after the correction, so damping sees the corrected velocity.
				mP2.getVelocity(sVel2);		// p2's new velocity...
				// Dividing by dt turns per-step velocity into per-second, so dt must not be zero.
				float velDiff = (sVel2.dot(sDir) - sVel1.dot(sDir))/dt;	// per second
				// The full force goes to the moving particle and pulls p2 toward p1 when
				// stretched.
				sDir.multiply(-mK * displacement - mDamping * velDiff);
				mP2.addForce(sDir);
			}
			else if ( !mP1.mFixed && mP2.mFixed )
			{
				// only apply motion on p1s...iff we have position correction setting
				if ( correction > 0 )
				{
					// just move p1 in this case...
					mP1.setPosition(mP1.mPos.x + sDir.x * correction,
							mP1.mPos.y + sDir.y * correction);
					// and kill off the velocity on p1 along the spring
					mP1.getVelocity(sVel1);
					float velKill = -sVel1.dot(sDir);
					sVel1.add(sDir.x * velKill, sDir.y * velKill);
					mP1.setVelocity(sVel1);
				}

				// get their velocities
				mP1.getVelocity(sVel1);
				mP2.getVelocity(sVel2);		// p2's new velocity...
				float velDiff = (sVel2.dot(sDir) - sVel1.dot(sDir))/dt;	// per second
				// Same magnitude with the opposite sign, because the force acts on p1.
				sDir.multiply((mDamping * velDiff + mK * displacement));
				mP1.addForce(sDir);
			}
		}
		else
		{
			// get their velocities
			mP1.getVelocity(sVel1);
			mP2.getVelocity(sVel2);

			// apply motion on both...
			if ( correction != 0 )
			{
				// move closer constrain...
				correction /= 2;
				
				mP1.setPosition(mP1.mPos.x + sDir.x * correction,
						mP1.mPos.y + sDir.y * correction);
				// and kill off the velocity on p1 along the spring
				float velKill = -sVel1.dot(sDir);
				sVel1.add(sDir.x * velKill, sDir.y * velKill);
				mP1.setVelocity(sVel1);

				mP2.setPosition(mP2.mPos.x + sDir.x * -correction, 
								mP2.mPos.y + sDir.y * -correction);
				// and kill off the velocity on p2 along the spring
				velKill = -sVel2.dot(sDir);
				sVel2.add(sDir.x * velKill, sDir.y * velKill);
				mP2.setVelocity(sVel2);
			}

			// After a correction, the along-spring parts of both velocities are zero, so velDiff
			// is 0 and only the k term acts.
			float velDiff = (sVel2.dot(sDir) - sVel1.dot(sDir))/dt; //per second
			// Each particle gets half the force. p1 gets it toward p2 when stretched.
			sDir.multiply((mDamping * velDiff + mK * displacement)/2);

			mP1.addForce(sDir);
			// Flips the shared sDir so p2 gets the equal and opposite force.
			sDir.multiply(-1);
			mP2.addForce(sDir);
		}
	}
	
	public float getLengthSq()
	{
		float dx = mP2.mPos.x - mP1.mPos.x;
		float dy = mP2.mPos.y - mP1.mPos.y;
		return (dx*dx + dy*dy);
	}
	
	public float getLength()
	{
		return (float) Math.sqrt(getLengthSq());
	}

	//===========================================================
	// Methods for/from SuperClass/Interfaces
	//===========================================================
	
	@Override
	public void draw(Canvas c, Paint p)
	{
		// Leaves the caller's Paint set to stroke style and the last color.
		p.setStyle(Paint.Style.STROKE);
		if ( mEnabled)
			p.setColor( Color.WHITE );
		else
			p.setColor( Color.DKGRAY );
		c.drawLine(mP1.mPos.x, mP1.mPos.y, mP2.mPos.x, mP2.mPos.y, p);
	}

	//===========================================================
	// Methods
	//===========================================================

	//===========================================================
	// Inner and Anonymous Classes
	//===========================================================


}
