/*
 * A collectible droplet. init adds it to the level's item total and item geometry. The first touch
 * by player geometry while the player is alive pops it, counts it as collected and plays the pop
 * sound. Once the pop animation finishes, the item is dead, stops drawing and leaves the item
 * geometry. Its state is saved and restored under a key numbered by the shared sEntityIndex.
 */
package com.belberix.squibble;

import android.graphics.Canvas;
import android.os.Bundle;

import com.belberix.common.Environment;
import com.belberix.common.entity.Entity;
import com.belberix.common.physics.CircleParticle;
import com.belberix.common.physics.ICollisionListener;
import com.belberix.common.physics.Particle;
import com.belberix.common.physics.Vector2;
import com.belberix.common.resource.AnimationState;

public class ItemEntity extends Entity implements ICollisionListener {
	public static final String TAG = "Item";
	
	public static final String ITEM_ANIM_FILE = "common/droplet/anim.def";
	public static final float ITEM_COLLISION_RADIUS = 10.0f;
	
	public static final String TRACK_IDLE = "idle";
	public static final String TRACK_POP = "pop";
	
	public static final int STATE_IDLE = 0;
	public static final int STATE_POPPING = 1;
	public static final int STATE_DEAD = 2;
	
	public CircleParticle mParticle;
	public AnimationState mAnimState;
	public int mState;
	
	@Override
    public void init() {
    	Environment env = Environment.sInstance;
    	
    	// Load animation
    	mAnimState = new AnimationState(env.mLevel.mAnims.get(env.mLevel.mAnims.load(ITEM_ANIM_FILE)));
        mAnimState.setTrack(TRACK_IDLE);
    	
        // Particle
        mParticle = new CircleParticle(env.mPhysics, mPos, ITEM_COLLISION_RADIUS, 1, true);
        // Centres the particle in the entity's box: mPos (100, 40) with size 20×20 puts it at
        // (110, 50).
        mParticle.setPosition(mPos.x+mWidth/2.0f, mPos.y+mHeight/2.0f);
        mParticle.setCollisionListener(this);
        env.mLevel.mItemGeom.add(mParticle);
        
        // Initial state
        mState = STATE_IDLE;
        
        // Increment number of items
        env.mLevel.mTotalItems++;
    }
    
    @Override
    public void saveState(Bundle out) {
    	// saveState and restoreState each consume one index, so entities must be visited in the
    	// same order on both sides.
    	out.putInt(String.format("entity_%d_state", sEntityIndex), mState);
    	sEntityIndex++;
    }
    
    @Override
    public void restoreState(Bundle in) {
    	Environment env = Environment.sInstance;
    	mState = in.getInt(String.format("entity_%d_state", sEntityIndex));
    	// The collected count is rebuilt here, because popping and dead items were counted when
    	// they popped. A dead item jumps to the end of the pop track and leaves the item geometry,
    	// while a popping one plays its pop track again.
    	if (mState == STATE_DEAD) {
    		env.mLevel.mItemGeom.remove(mParticle);
    		mAnimState.setTrack(TRACK_POP);
    		mAnimState.setPlayhead(AnimationState.PLAYHEAD_END);
    		env.mLevel.mItemsCollected++;
    	}
    	else if (mState == STATE_POPPING) {
    		mAnimState.setTrack(TRACK_POP);
    		env.mLevel.mItemsCollected++;
    	}
    	
    	sEntityIndex++;
    }
    
    @Override
    public void draw(Canvas c) {
    	if (mState != STATE_DEAD) {
	    	c.save();
	    	// mMatrix carries the entity's transform, so the current frame is drawn at its local
	    	// origin.
	    	c.concat(mMatrix);
	    	c.drawBitmap(mAnimState.mCurrent, 0, 0, null);
	    	c.restore();
    	}
    }
    
    @Override
    public void update(float dt)
    {
    	if (mState != STATE_DEAD) {
    		mAnimState.update(dt);
	    	
	    	// The item stays drawn through the pop animation and becomes dead only after it ends.
	    	if (mState == STATE_POPPING && mAnimState.isTrackDone()) {
	    		mState = STATE_DEAD;
	    		Environment.sInstance.mLevel.mItemGeom.remove(mParticle);
	    	}
    	}
    }
    
    @Override
    public int onCollide(Particle other, Vector2 mtd, Vector2 vel,
    		Vector2 n, float depth, float dir)
    {
    	// Only an idle item touched by player geometry, while the player is not dead, is
    	// collected. Leaving idle prevents counting it twice.
    	if (mState == STATE_IDLE && other.mGroup == Environment.sInstance.mLevel.mPlayerGeom && ((GameScreen)Environment.sInstance.mScreen).mPlayer.getState() != Player.STATE_DEAD) {
    		Environment env = Environment.sInstance;
    		mState = STATE_POPPING;
    		mAnimState.setTrack(TRACK_POP);
    		
    		// Increase number of items collected
    		env.mLevel.mItemsCollected++;
    		
    		// Play pop sound
    		env.mScreen.playSound(GameScreen.SOUND_POP);
    	}
    	
        // DENY is returned for every contact, whatever the state.
        return DENY;
    }
}
