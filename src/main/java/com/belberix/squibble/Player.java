/*
 * Models the player's body as a circle particle that hangs from up to two spring arms steered by
 * touch input. A touch either grabs the body while both arms hold, releases a hand near its
 * anchor, or casts a grapple ray toward the touch point. Letting go of a drag launches the body at
 * a speed set by how far the arms were stretched. Each frame, update moves every active hand's
 * anchor onto its target, advances the animation and casts a ray downward for the shadow; draw
 * then renders the shadow, the arms and the rotated body. Contacts with harmful groups cost
 * health, and contact with the exit reports a win.
 */
package com.belberix.squibble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;

import com.belberix.common.Environment;
import com.belberix.common.InputEvent;
import com.belberix.common.Util;
import com.belberix.common.entity.Entity;
import com.belberix.common.physics.CircleParticle;
import com.belberix.common.physics.CollisionGroup;
import com.belberix.common.physics.CollisionUtils;
import com.belberix.common.physics.ICollisionListener;
import com.belberix.common.physics.Particle;
import com.belberix.common.physics.Physics;
import com.belberix.common.physics.SpringConstraint;
import com.belberix.common.physics.Vector2;
import com.belberix.common.resource.AnimationState;

public class Player extends Entity implements ICollisionListener {
	public static final int 
		MAX_HEALTH = 3,
		STATE_IDLE = 1,
		STATE_HURT = 2,
		STATE_DEAD = 3;
	
	/**
	 * Bounds of the launch speed that lookupShootSpeed maps a stretch factor onto.
	 */
	protected static final float SPEED_LOW  = 0.0f,
	                             SPEED_HIGH = 1100.0f;
	
	/**
	 * The squared values let distance tests compare dx*dx+dy*dy without a square root.
	 * MAX_ARM_LENGTH limits both grapple reach and how far a hand's spring may stretch.
	 */
	public static final float GRAB_RADIUS    = 40.0f,
                              GRAB_RADIUS_SQ = (GRAB_RADIUS * GRAB_RADIUS),
                              MAX_ARM_LENGTH = 300.0f,
	                          MAX_ARM_LENGTH_SQ = (MAX_ARM_LENGTH * MAX_ARM_LENGTH),
	                          ARM_REST_LENGTH = 65.0f,
	                          BUMP_IMPULSE    = 200.0f;
	
	public static final String ANIM_IDLE    = "idle", 
	                           ANIM_HURT    = "hurt",
	                           ANIM_DEAD    = "dead";
	
	public static final String TAG = "Player";
	
	/**
	 * Static scratch vectors, shared by every Player and reused by draw and dragEnd, so a value
	 * held in one must not be expected to survive a call into the other.
	 */
	public static final Vector2 sTemp1 = new Vector2();
	public static final Vector2 sTemp2 = new Vector2();
	public static final Vector2 sTemp3 = new Vector2();
	
	public final CircleParticle mParticle;
	public final Particle mDragParticle;
	/**
	 * Pulls the body toward mDragParticle, which follows the finger, and is enabled only while a
	 * drag is in progress.
	 */
	public final SpringConstraint mDragSpring;
	
	public Hand[] mHands;
	public AnimationState mAnimState;
	protected Bitmap mHandImage, mHandCapImage;
	public Bitmap mShadowImage;
	public boolean mDragging;
	/**
	 * Which hand the next grapple is assigned to; setGrapple advances it and a hand release points
	 * it back at the freed hand.
	 */
	public int mHandIndex;
	public float mShadowCastWidth;
	/**
	 * Offset from the body centre to the point where the downward shadow ray hit.
	 */
	public final Vector2 mShadowPos;
	public boolean mShadowEnabled;
	
	public int mHealth;
	
	protected final Physics.RayCastResult mRayCastResult;
	/**
	 * Groups the shadow ray is tested against, filled in init.
	 */
	protected final CollisionGroup[] mRayCastCollisionGroups;
	protected int mState;
	
	/**
	 * mParticle must be created before the hands, because each Hand's spring is attached to it.
	 * Objects are only built here; init registers them with the level and the physics.
	 */
	public Player() {
		mParticle = new CircleParticle(Environment.sInstance.mPhysics, Vector2.ZERO, 16.0f,
				                       1.0f, false, 0.4f);
		mDragParticle = new Particle(Environment.sInstance.mPhysics, Vector2.ZERO, 1.0f, true, 0.0f);
		mDragSpring = new SpringConstraint(mParticle, mDragParticle, 0.0005f,
                100.0f, 0.0f, SpringConstraint.FLAG_PULL);
		mRayCastResult = new Physics.RayCastResult();
		mHands = new Hand[] { new Hand(), new Hand() };
		mRayCastCollisionGroups = new CollisionGroup[2];
		mShadowPos = new Vector2();
	}
	
	@Override
	public void init() {
		final Environment env = Environment.sInstance;
		mAnimState = new AnimationState(env.mLevel.mAnims.get(env.mLevel.mAnims.load("common/squibble/anim.def")));
		mAnimState.setTrack(ANIM_IDLE);
		setState(STATE_IDLE);
		
		mHandImage = env.mLevel.mBitmaps.get(env.mLevel.mBitmaps.load("common/squibble/hand.png"));
		mHandCapImage = env.mLevel.mBitmaps.get(env.mLevel.mBitmaps.load("common/squibble/hand_cap.png"));
		mShadowImage = env.mLevel.mBitmaps.get(env.mLevel.mBitmaps.load("common/shadow.png"));
		// The shadow at full scale is as wide as the body's diameter.
		mShadowCastWidth = mParticle.getRadius() * 2.0f;
		
		mParticle.mFriction = 0.0f;
		// Places the body at the centre of the entity's rectangle.
		mParticle.setPosition(mPos.x + mWidth / 2.0f,
                mPos.y + mHeight / 2.0f);
		mParticle.setCollisionListener(this);
		env.mLevel.mPlayerGeom.add(mParticle);
		
		// Registered once but kept disabled, so the drag spring exerts no pull until a drag
		// starts.
		mDragSpring.setEnabled(false);
		env.mPhysics.registerConstraint(mDragSpring);
		
		for (int i = 0; i < mHands.length; i++) { 
			mHands[i].init();
		}
		
		mHealth = MAX_HEALTH;
		mHandIndex = 0;
		
		mRayCastCollisionGroups[0] = env.mLevel.mBoundaryGeom;
		mRayCastCollisionGroups[1] = env.mLevel.mCollisionGeom;
		
		initChildren();
	}
	
	@Override
	public void saveState(Bundle out) {
		// The key prefix comes from the shared static sEntityIndex, which is incremented
		// afterwards, so restoreState must run in the same entity order for the keys to match.
		final String prefix = String.format("entity_%d_", sEntityIndex);
		out.putInt(prefix + "state", mState);
		out.putInt(prefix + "health", mHealth);
		out.putInt(prefix + "hand_index", mHandIndex);
		out.putFloat(prefix + "particle_pos_x", mParticle.mPos.x);
		out.putFloat(prefix + "particle_pos_y", mParticle.mPos.y);
		out.putFloat(prefix + "particle_vel_x", mParticle.velX());
		out.putFloat(prefix + "particle_vel_y", mParticle.velY());
		mHands[0].saveState(out, prefix + "hand_0_");
		mHands[1].saveState(out, prefix + "hand_1_");
		sEntityIndex++;
	}
	
	@Override
	public void restoreState(final Bundle in) {
		Log.d(TAG, "Restoring player state from bundle");
		final String prefix = String.format("entity_%d_", sEntityIndex);
		// The state is restored directly, without resetting the animation track.
		mState = in.getInt(prefix + "state");
		mHealth = in.getInt(prefix + "health");
		mHandIndex = in.getInt(prefix + "hand_index");
		mParticle.mPos.x = in.getFloat(prefix + "particle_pos_x");
		mParticle.mPos.y = in.getFloat(prefix + "particle_pos_y");
		mParticle.setVelocity(in.getFloat(prefix + "particle_vel_x"),
				              in.getFloat(prefix + "particle_vel_y"));
		mHands[0].restoreState(in, prefix + "hand_0_");
		mHands[1].restoreState(in, prefix + "hand_1_");
		sEntityIndex++;
	}
	
	@Override
	public void update(float dt) {
		final Environment env = Environment.sInstance;
		
		// Update arms
		for (int i = 0; i < mHands.length; i++) { mHands[i].update(dt); }
		
		// Hurt animation
		if (mState == STATE_HURT && mAnimState.isTrackDone()) {
			setState(STATE_IDLE);
			mAnimState.setTrack(ANIM_IDLE);
		}
		mAnimState.update(dt);
		
		// Update shadow
		mRayCastResult.reset();
		// The ray starts at the body centre; param scales the DOWN direction to give the offset
		// from the body to the hit point.
		env.mPhysics.rayCastQuery(mRayCastCollisionGroups,
				mParticle.mPos.x, mParticle.mPos.y,
				Vector2.DOWN.x, Vector2.DOWN.y, mRayCastResult);
		if (mRayCastResult.collision) {
			mShadowEnabled = true;
			mShadowPos.set(Vector2.DOWN);
			mShadowPos.multiply(mRayCastResult.param);
		} else {
			mShadowEnabled = false;
		}
		
		updateChildren(dt);
	}
	
	@Override
	public void draw(Canvas c) {
		final Environment env = Environment.sInstance;
		
		if (mShadowEnabled) {
			c.save();
			c.translate(mParticle.mPos.x + mShadowPos.x,
					mParticle.mPos.y + mShadowPos.y);
			// Shrinks the shadow as the drop grows. With a 16 radius the width is 32, so a 32 drop
			// gives a scale of 1 and a 282 drop gives exp(-1), about 0.37. Multiplying by width
			// over image width makes a scale of 1 match the body's diameter. The vertical scale is
			// capped at 0.1.
			float shadowScale = (float)Math.exp(-(mShadowPos.length() - mShadowCastWidth) / 250.0f);
			shadowScale = shadowScale * (mShadowCastWidth / mShadowImage.getWidth());
			c.scale(shadowScale, Math.min(0.1f, shadowScale / 2.0f));
			c.translate(-mShadowImage.getWidth() / 2.0f, -mShadowImage.getHeight() / 2.0f + 2.0f);
			c.drawBitmap(mShadowImage, 0.0f, 0.0f, env.mPaint);
			c.restore();
		}
		
		// Draw arms
		for (int i = 0; i < mHands.length; i++) { 
			if (mHands[i].isActive()) {
				// Vector from the anchor (P2) to the body (P1). The canvas is placed at the anchor
				// and turned along this vector, and the negative x scale stretches the hand image
				// over the arm's length back toward the body.
				sTemp1.set(mHands[i].mConstraint.mP1.mPos);
				sTemp1.subtract(mHands[i].mConstraint.mP2.mPos);
				final float angle = -sTemp1.angleDegrees() - 90.0f;
				c.save();
				c.translate(mHands[i].mConstraint.mP2.mPos.x, mHands[i].mConstraint.mP2.mPos.y);
				c.rotate(angle);
				c.drawBitmap(mHandCapImage, 0.0f, -mHandCapImage.getHeight() / 2.0f, env.mPaint);
				c.scale(-sTemp1.length() / mHandImage.getWidth(), 1.0f);
				c.drawBitmap(mHandImage, 0.0f, -mHandImage.getHeight() / 2.0f, env.mPaint);
				c.restore();
			}
		}
		
		// Transform to draw body in rect
		float handAngle = 0.0f;
		// With both arms holding, the body turns toward the midpoint of the two anchors. The sign
		// of the upward component times the signed triangle area decides whether to add a 180
		// degree turn, so the facing depends on which side each hand lies.
		if (bothArmsEngaged()) {
			final float orientation = CollisionUtils.signedTriArea(mHands[0].mConstraint.mP2.mPos, 
					                                     mParticle.mPos,
					                                     mHands[1].mConstraint.mP2.mPos);
			sTemp1.set(mHands[1].mConstraint.mP2.mPos);
			sTemp1.subtract(mHands[0].mConstraint.mP2.mPos);
			sTemp1.multiply(0.5f);
			sTemp1.add(mHands[0].mConstraint.mP2.mPos);
			sTemp1.subtract(mParticle.mPos);
			handAngle = -sTemp1.angleDegrees();
			if (sTemp1.dot(Vector2.UP) * orientation > 0.0f) handAngle -= 180.0f;
		} else if (mHands[1].isActive()) {
			sTemp1.set(mHands[1].mConstraint.mP2.mPos);
			sTemp1.subtract(mParticle.mPos);
			handAngle = -sTemp1.angleDegrees() - 90.0f;
		} else if (mHands[0].isActive()) {
			sTemp1.set(mHands[0].mConstraint.mP2.mPos);
			sTemp1.subtract(mParticle.mPos);
			handAngle = -sTemp1.angleDegrees() + 90.0f;
		}
		c.save();
		c.translate(mParticle.mPos.x, mParticle.mPos.y);
		c.rotate(handAngle);
		// The body and its children are drawn in a frame centred on the particle and turned by
		// handAngle.
		c.translate(-mWidth / 2.0f, -mHeight / 2.0f);
		
		// Draw body
		c.drawBitmap(mAnimState.mCurrent, 0.0f, 0.0f, env.mPaint);
		
		drawChildren(c);
		
		c.restore();
	}
	
	public void setPosition(float x, float y) {
		mParticle.setPosition(x, y);
	}
	
	public void setVelocity(float x, float y) {
		mParticle.setVelocity(x, y);
	}
	
	public int getState() { return mState; }
	public void setState(int s) { mState = s; }
	
	protected boolean bothArmsEngaged() { return mHands[0].isActive() && mHands[1].isActive(); }
	
	/**
	 * Returns false only when the player is dead; every other event is reported as consumed.
	 */
	public boolean onInputEvent(float x, float y, InputEvent e) {
		if (mState == STATE_DEAD) { return false; }
		
		// A move shifts the drag point and an up ends the drag, both only while dragging. A down
		// tries a body grab, then a hand release, then a grapple.
		if (e.mAction == InputEvent.ACTION_TOUCH_MOVE && mDragging) {
			mDragParticle.setPosition(x, y);
		} else if (e.mAction == InputEvent.ACTION_TOUCH_UP && mDragging) {
			dragEnd(x, y);
		} else if (e.mAction == InputEvent.ACTION_TOUCH_DOWN) {
			if (!mDragging) {
				// Start dragging when touching the body while hanging by both arms
				if (bothArmsEngaged()) {
					float dx = x - mParticle.mPos.x;
					float dy = y - mParticle.mPos.y;
					// Example: a touch 30 and 30 away gives 1800, which is not under 1600 (40
					// squared), so the body is not grabbed.
					if ((dx * dx + dy * dy) < GRAB_RADIUS_SQ) {
						mDragParticle.setPosition(x, y);
						mDragging = true;
						mDragSpring.setEnabled(true);
						Environment.sInstance.mScreen.playSound(GameScreen.SOUND_STRETCH);
						return true;
					}
				}
				
				// Release a hand when touching near its anchor
				for (int i = 0; i < mHands.length; i++) {
					if (mHands[i].isActive()) {
						// The anchor point is target position plus offset, the same point
						// Hand.update moves the spring end to.
						float dx = x - (mHands[i].mTarget.mPos.x + mHands[i].mRelativeOffset.x);
						float dy = y - (mHands[i].mTarget.mPos.y + mHands[i].mRelativeOffset.y);
						if ((dx * dx + dy * dy) < GRAB_RADIUS_SQ) {
							// The freed hand is the one the next grapple uses.
							mHandIndex = i;
							mHands[i].setActive(false);
							return true;
						}
					}
				}
			}
			// Reached when no grab or release happened; its result is ignored.
			castGrapple(x, y);
		}
		
		return true;
	}
	
	/**
	 * Maps t in 0..1 through t to the power 0.25, so small stretches already give much of the
	 * speed. Example: t = 0.0625 gives 0.5, that is 550; t = 1 gives 1100.
	 */
	protected float lookupShootSpeed(float t) {
		return (SPEED_HIGH - SPEED_LOW) * (float)(Math.pow(t, 0.25)) + SPEED_LOW;
	}
	
	protected void dragEnd(float x, float y) {
		mDragParticle.setPosition(x, y);
		mDragging = false;
		mDragSpring.setEnabled(false);
		
		// sTemp1 and sTemp2 run from the body to each anchor. sTemp3 becomes the unit direction
		// from the body to the anchors' midpoint, which is the launch direction.
		sTemp1.set(mHands[0].mConstraint.mP2.mPos);
        sTemp1.subtract(mHands[0].mConstraint.mP1.mPos);
        sTemp2.set(mHands[1].mConstraint.mP2.mPos);
        sTemp2.subtract(mHands[1].mConstraint.mP1.mPos);
        sTemp3.set(mHands[0].mConstraint.mP2.mPos);
        sTemp3.add(mHands[1].mConstraint.mP2.mPos);
        sTemp3.divide(2.0f);
        sTemp3.subtract(mParticle.mPos);
        sTemp3.normalize();
		final float len1 = sTemp1.normalize(),
			        len2 = sTemp2.normalize();
		
        // A zero-length arm cannot be normalized into a direction, so no launch happens; the drag
        // has still ended.
        if (len1 > 0.0f && len2 > 0.0f) {
        	// Current applied force
        	final float cosTheta1 = sTemp1.dot(sTemp3);
        	final float cosTheta2 = sTemp2.dot(sTemp3);
        	// Sums each spring's pull (stiffness times stretch beyond rest length, projected onto
        	// the launch direction) plus gravity's component along it. maxForce repeats this with
        	// each arm at its maximum length, and their ratio, clamped to 0..1, picks the launch
        	// speed.
        	final float force = (mHands[0].mConstraint.mK * cosTheta1 * Math.max(0.0f, len1 - mHands[0].mConstraint.mRestLength)) +
        		                (mHands[1].mConstraint.mK * cosTheta2 * Math.max(0.0f, len2 - mHands[1].mConstraint.mRestLength)) +
        		                (Vector2.DOWN.dot(sTemp3) * (mParticle.mMass * Environment.GRAVITY));
        	
        	// Maximum applied force
        	final float maxForce = (mHands[0].mConstraint.mK * cosTheta1 * Math.max(0.0f, mHands[0].mConstraint.mMaxLength - mHands[0].mConstraint.mRestLength)) +
		                           (mHands[1].mConstraint.mK * cosTheta2 * Math.max(0.0f, mHands[1].mConstraint.mMaxLength - mHands[1].mConstraint.mRestLength)) +
		                           (Vector2.DOWN.dot(sTemp3) * (mParticle.mMass * Environment.GRAVITY));
        	
			final float factor = force / maxForce;
			final float multiplier = lookupShootSpeed(Util.clamp(factor, 0.0f, 1.0f));
			
	        // The launch velocity replaces any motion; clearing acceleration, force and impulse
	        // keeps pending physics input from altering it. Both hands let go.
	        sTemp3.multiply(multiplier);
			mHands[0].setActive(false);
			mHands[1].setActive(false);
			mParticle.setVelocity(sTemp3);
			mParticle.clearAcceleration();
			mParticle.clearForce();
			mParticle.clearImpulse();
			
			Environment.sInstance.mScreen.playSound(GameScreen.SOUND_RELEASE);
        }
	}
	
	/**
	 * The ray direction is the full vector to the touch point, not a unit vector, so param is a
	 * fraction of that vector. Example: a touch 400 away hit at param 0.5 lies 200 away, within
	 * the 300 reach.
	 */
	protected boolean castGrapple(float x, float y) {
		final Environment env = Environment.sInstance;
		// A touch exactly on the body centre would give a zero ray direction.
		if (x == mParticle.mPos.x && y == mParticle.mPos.y) { return false; }
		
		sTemp1.set(x - mParticle.mPos.x, y - mParticle.mPos.y);
		mRayCastResult.reset();
		env.mPhysics.rayCastQuery(env.mLevel.mCollisionGeom,
				mParticle.mPos.x, mParticle.mPos.y,
				sTemp1.x, sTemp1.y, mRayCastResult);
		if (mRayCastResult.collision) {
			// Reject targets beyond arm reach
			if ((sTemp1.length() * mRayCastResult.param) > MAX_ARM_LENGTH) {
				return false;
			}
			// Check for obstruction
			final float distToGeom = mRayCastResult.param;
			final Particle collidee = mRayCastResult.collidee;
			mRayCastResult.reset();
			env.mPhysics.rayCastQuery(env.mLevel.mHurtyGeom,
					mParticle.mPos.x, mParticle.mPos.y,
					sTemp1.x, sTemp1.y, mRayCastResult);
			if (!mRayCastResult.collision || mRayCastResult.param > distToGeom) {
				// The hit point is stored as an offset from the hit particle, so the anchor moves
				// with it.
				setGrapple(collidee,
						   (mParticle.mPos.x + (x - mParticle.mPos.x) * distToGeom) - collidee.mPos.x,
						   (mParticle.mPos.y + (y - mParticle.mPos.y) * distToGeom) - collidee.mPos.y);
				return true;
			}
		}
		return false;
	}
	
	protected void setGrapple(Particle collider, float relx, float rely) {
		// Assigns the grapple to the current hand and then advances the index, so successive
		// grapples alternate between the hands, replacing a hand already holding.
		mHands[mHandIndex].mTarget = collider;
		mHands[mHandIndex].mRelativeOffset.set(relx, rely);
		mHands[mHandIndex].setActive(true);
		mHandIndex = (mHandIndex + 1) % mHands.length;
		Environment.sInstance.mScreen.playSound(GameScreen.SOUND_GRAPPLE);
	}
	
	@Override
	public int onCollide(Particle other, Vector2 mtd, Vector2 vel,
			             Vector2 n, float depth, float dir) {
		if (other.mGroup == Environment.sInstance.mLevel.mHurtyGeom ||
			other.mGroup == Environment.sInstance.mLevel.mHurtyNPCGeom) {
			// Damage applies only in the idle state, so the player cannot be hurt again until the
			// hurt track has finished. From MAX_HEALTH 3, two hits leave 1 and the third kills.
			if (mState == STATE_IDLE) {
				if (mHealth > 1) {
					--mHealth;
					setState(STATE_HURT);
					mAnimState.setTrack(ANIM_HURT);
					Environment.sInstance.mScreen.playSound(GameScreen.SOUND_HURT);
				} else {
					mHealth = 0;
					setState(STATE_DEAD);
					mAnimState.setTrack(ANIM_DEAD);
					// Ends any drag and frees both hands so the dead body no longer hangs.
					mDragging = false;
					mDragSpring.setEnabled(false);
					mHands[0].setActive(false);
					mHands[1].setActive(false);
					((GameScreen)Environment.sInstance.mGame.mScreen).playerDead();
					Log.d(TAG, "Game over");
				}
			}
		} else if (other.mGroup == Environment.sInstance.mLevel.mExitGeom) {
			if (mState != STATE_DEAD) {
				((GameScreen)Environment.sInstance.mGame.mScreen).playerWon();
			}
			// Exit contact returns DENY while all other contacts return ALLOW; playerWon is called
			// on every exit contact while alive.
			return DENY;
		}
		return ALLOW;
	}
	
	/**
	 * One arm: a spring from the body to its own anchor particle, which update keeps on the
	 * target's position plus mRelativeOffset.
	 */
	protected class Hand {
		protected boolean mActive;
		public Particle mTarget;
		public final Vector2 mRelativeOffset;
		public final SpringConstraint mConstraint;
		
		public Hand() {
			// Rest length ARM_REST_LENGTH and maximum MAX_ARM_LENGTH; the remaining numbers are
			// passed as they are.
			mConstraint = new SpringConstraint(mParticle, 
					                   new Particle(Environment.sInstance.mPhysics,
					                		             Vector2.ZERO, 1.0f, true, 0.0f), 
					                                     ARM_REST_LENGTH, MAX_ARM_LENGTH, 
					                                     30.0f, 0.06f, SpringConstraint.FLAG_PULL);
			mRelativeOffset = new Vector2();
			// Disabled until a grapple activates it.
			setActive(false);
		}
		
		/**
		 * Must be called once so the physics applies the arm's spring.
		 */
		public void init() {
			Environment.sInstance.mPhysics.registerConstraint(mConstraint);
		}
		
		public void saveState(Bundle out, final String prefix) {
			out.putFloat(prefix + "particle_pos_x", mConstraint.mP2.mPos.x);
			out.putFloat(prefix + "particle_pos_y", mConstraint.mP2.mPos.y);
			out.putFloat(prefix + "rel_offset_x", mRelativeOffset.x);
			out.putFloat(prefix + "rel_offset_y", mRelativeOffset.y);
			out.putBoolean(prefix + "active", mActive);
			// The target is saved by uid only when active; restoreState looks it up in the physics
			// particle map, so the target must be registered under the same uid.
			if (mActive) {
				out.putInt(prefix + "target_uid", mTarget.mUid);
			}
		}
		
		public void restoreState(final Bundle in, final String prefix) {
			mConstraint.mP2.mPos.x = in.getFloat(prefix + "particle_pos_x");
			mConstraint.mP2.mPos.y = in.getFloat(prefix + "particle_pos_y");
			mRelativeOffset.set(
					in.getFloat(prefix + "rel_offset_x"),
					in.getFloat(prefix + "rel_offset_y"));
			setActive(in.getBoolean(prefix + "active"));
			if (mActive) {
				mTarget = Environment.sInstance.mPhysics.mParticles.get(in.getInt(prefix + "target_uid"));
			}
		}
		
		public void update(float dt) {
			if (mActive) {
				// Tautness is measured before the anchor moves, so an arm already beyond its
				// maximum does not let go on its own. The hand releases only when a moved target
				// pulls the arm past that length.
				final boolean wasTaut = mConstraint.getLengthSq() > MAX_ARM_LENGTH_SQ;
				final float oldX = mConstraint.mP2.mPos.x;
				final float oldY = mConstraint.mP2.mPos.y;
				
				mConstraint.mP2.setPosition(mTarget.mPos.x + mRelativeOffset.x,
                                            mTarget.mPos.y + mRelativeOffset.y);
				
				// Let go when a moving target stretches the arm past its maximum length
				if (!wasTaut && (oldX != mConstraint.mP2.mPos.x || oldY != mConstraint.mP2.mPos.y) &&
                    mConstraint.getLengthSq() > MAX_ARM_LENGTH_SQ) {
					setActive(false);
				}
			}
		}
		
		public boolean isActive() { return mActive; }
		/**
		 * Keeps the active flag and the spring's enabled state in step.
		 */
		public void setActive(boolean a) {
			mActive = a;
			mConstraint.setEnabled(a);
		}
	}

}
