/*
 * Plays the how-to-play tutorial. A title card fades in and out, then the howto level runs while
 * scripted taps and one drag are fed to the player as fake input events. nextStep advances a
 * numbered script, and each step starts a Delay or a tween whose completion calls nextStep again.
 * Steps chain this way without per-frame checks, except during the drag. update advances the
 * timers, feeds touch moves during the drag step and updates the layers, while draw chooses the
 * title card or the level view from mState. After the last scripted step the game moves to its
 * next screen.
 */
package com.belberix.squibble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.belberix.common.Delay;
import com.belberix.common.Environment;
import com.belberix.common.InputEvent;
import com.belberix.common.Level;
import com.belberix.common.LevelLoader;
import com.belberix.common.physics.Vector2;
import com.belberix.common.tween.Ease;
import com.belberix.common.tween.ITweenCompleteListener;
import com.belberix.common.tween.Tween;
import com.belberix.common.tween.VectorTween;

import junit.framework.Assert;

public class HowToScreen extends Screen implements Delay.IDelayCompleteListener, ITweenCompleteListener {
	public static final String TAG = "HowToScreen";
	
	/**
	 * The step during which update sends a touch move each frame, following mTween.
	 */
	protected static final int STEP_DRAG = 18;
	
	protected Level mLevel;
    protected Player mPlayer;
    
    /**
     * Fixed camera height taken from the camera entity, so only x follows the player.
     */
    protected float mCameraY;
    
    /**
     * World position where the finger, the tap icon and the fake input events are placed.
     */
    protected Vector2 mPos = new Vector2();
    /**
     * One event is reused for all fake input, and its action is set before each call to the
     * player.
     */
    protected InputEvent mEvent = new InputEvent(null);
    
    protected Delay mDelay;
    protected int mStep;
    
    protected VectorTween mTween;
    protected Tween mTapFade;
    protected Tween mFingerFade;
    protected Tween mTitleFade;
    protected Bitmap mTitle;
	protected Bitmap mFinger;
	protected Bitmap mTap;
	protected Paint mPaint;
	
	/**
	 * STATE_TITLE draws the title card and STATE_VIDEO draws the level; step 4 switches from one
	 * to the other.
	 */
	protected int mState;
	
	public static final int STATE_TITLE = 0;
	public static final int STATE_VIDEO = 1;
	
	@Override
	public void init() {
		Environment env = Environment.sInstance;
    	
        mLevel = new Level("howto");
        env.mLevel = mLevel;
        mLevel.registerGeometry();
        
        // Load level
        LevelLoader loader = new LevelLoader(mLevel, new EntityFactory());
        loader.load("howto.svg");
        if (!mLevel.mLoaded)
        	Log.e(TAG, "Level load failed");
        
        loadSound(GameScreen.SOUND_STRETCH, "sound/stretch.ogg");
        loadSound(GameScreen.SOUND_RELEASE, "sound/release.ogg");
        loadSound(GameScreen.SOUND_GRAPPLE, "sound/grapple.ogg");
        
        // Get bitmaps
        mFinger = mLevel.mBitmaps.get(mLevel.mBitmaps.load("common/finger.png"));
        mTap = mLevel.mBitmaps.get(mLevel.mBitmaps.load("common/tap-icn.png"));
        mTitle = mLevel.mBitmaps.get(mLevel.mBitmaps.load("common/video-icn.png"));
        
        // Load player
        mPlayer = (Player)mLevel.mEntityIds.get("player");
        Assert.assertTrue("Level must contain an entity with id 'player' to indicate player spawn point", mPlayer != null);
        
        // Set camera position
        mCameraY = mLevel.mEntityIds.get("camera").mPos.y;
        env.mCamera.move(mPlayer.mPos.x, mCameraY);
        env.mCamera.setTarget(mLevel.mEntityIds.get("camera").mPos);
        env.mCamera.calculateMatrices();
        
        // Initialize the simulation
        mLevel.init();
        
        // Setup state
        mDelay = new Delay(this);
        mTween = new VectorTween(this, Ease.sEaseOut);
        mFingerFade = new Tween(this, Ease.sEaseIn);
        mTapFade = new Tween(this, Ease.sEaseIn);
        mTitleFade = new Tween(this, null);
        mPaint = new Paint();
        mPaint.setAlpha(0);
        mPaint.setTextSize(26);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        
        mState = STATE_TITLE;
        
        mStep = 0;
        // Step 1 fades the title in over one second, and that tween's completion drives the rest
        // of the script.
        nextStep();	// Start the first step
	}
	
	/**
	 * Fades the finger in over 0.25 s and waits 0.5 s. Only the delay advances the script, because
	 * tweenComplete ignores finger fades.
	 */
	protected void setFinger(Vector2 p) {
		mPos = p;
		mFingerFade.init(0, 1, 0.25f);
		mDelay.start(0.5f);
	}
	
	/**
	 * Sends a touch down at mPos, fades the finger out over 0.5 s and the tap icon from 1 to 0
	 * over 1 s, then waits 2 s before the next step.
	 */
	protected void fakeTap() {
		mEvent.mAction = InputEvent.ACTION_TOUCH_DOWN;
		mPlayer.onInputEvent(mPos.x, mPos.y, mEvent);
		mFingerFade.init(1, 0, 0.5f);
		mTapFade.init(1, 0, 1);
		mDelay.start(2.0f);
	}
	
	protected void nextStep() {
		mStep++;
		Log.d(TAG, "Step is now: "+mStep);
		
		// Steps 1 to 3 fade the title in, hold it for a second (1 to 1) and fade it out. Step 4
		// shows the level under a white overlay that fades from 1 to 0. Step 5 waits a second, and
		// steps 6 to 17 pair setFinger and fakeTap for tap1 to tap6.
		switch (mStep) {
			case 1:
				mTitleFade.init(0, 1, 1);
				break;
				
			case 2:
				mTitleFade.init(1, 1, 1);
				break;
				
			case 3:
				mTitleFade.init(1, 0, 1);
				break;
				
			case 4:
				mState = STATE_VIDEO;
				mTitleFade.init(1, 0, 1);
				break;
				
			case 5:
				mDelay.start(1);
				break;
				
			case 6:
				setFinger(mLevel.mEntityIds.get("tap1").mPos);
				break;
				
			case 7:
				fakeTap();
				break;
				
			case 8:
				setFinger(mLevel.mEntityIds.get("tap2").mPos);
				break;
				
			case 9:
				fakeTap();
				break;
			
			case 10:
				setFinger(mLevel.mEntityIds.get("tap3").mPos);
				break;
				
			case 11:
				fakeTap();
				break;
				
			case 12:
				setFinger(mLevel.mEntityIds.get("tap4").mPos);
				break;
				
			case 13:
				fakeTap();
				break;

			case 14:
				setFinger(mLevel.mEntityIds.get("tap5").mPos);
				break;
				
			case 15:
				fakeTap();
				break;

			case 16:
				setFinger(mLevel.mEntityIds.get("tap6").mPos);
				break;
				
			case 17:
				fakeTap();
				break;

			// Presses at startdrag and tweens mPos to enddrag over 2 s. The tween's completion,
			// not the finger hold, moves the script on to step 19.
			case STEP_DRAG:
				mPos = mLevel.mEntityIds.get("startdrag").mPos;
				mEvent.mAction = InputEvent.ACTION_TOUCH_DOWN;
				mPlayer.onInputEvent(mPos.x, mPos.y, mEvent);
				mFingerFade.init(1, 1, 0.5f);
				mTween.init(mPos, mLevel.mEntityIds.get("enddrag").mPos, 2.0f);
				break;
				
			// Releases at enddrag and waits 2 s. The next call reaches default and leaves the
			// screen.
			case 19:
				mPos = mLevel.mEntityIds.get("enddrag").mPos;
				mEvent.mAction = InputEvent.ACTION_TOUCH_UP;
				mPlayer.onInputEvent(mPos.x, mPos.y, mEvent);
				mFingerFade.init(1, 0, 0.5f);
				mDelay.start(2.0f);
				break;
				
			default:
				Environment.sInstance.mGame.nextScreen();
				break;
		}
	}
    
    @Override
    public void update(float dt)
    {
    	Environment env = Environment.sInstance;
    	
        // Update camera position
    	env.mCamera.setTarget(mPlayer.mParticle.mPos.x, mCameraY);
    	env.mCamera.update(dt);

    	// Update delay
    	mDelay.update(dt);
    	// Timers are updated before the drag input, so this frame's move uses the newly advanced
    	// tween value.
    	mTween.update(dt);
    	mFingerFade.update(dt);
    	mTapFade.update(dt);
    	mTitleFade.update(dt);
    	
    	// If this is a drag step, create an input event
    	if (mStep == STEP_DRAG) {
    		mEvent.mAction = InputEvent.ACTION_TOUCH_MOVE;
    		mPos.set(mTween.mValue);
    		mPlayer.onInputEvent(mPos.x, mPos.y, mEvent);
    	}
    	
    	// Update layers
        for (int i = 0, n = env.mLevel.mLayers.length; i < n; i++)
        {
        	env.mLevel.mLayers[i].update(dt);
        }
    }
    
	@Override
    public void draw(Canvas c)
    {
        Environment env = Environment.sInstance;
        
        if (mState == STATE_VIDEO) {
	        c.save();
	    	c.setMatrix(env.mCamera.mView);
	    	
	    	c.drawColor(Color.WHITE);
	    	
	        for (int i = 0, n = env.mLevel.mLayers.length; i < n; i++)
	        {
	        	env.mLevel.mLayers[i].draw(c);
	        }
	        
	        // The tap icon is centred on mPos with alpha taken from its fade, so a fade value of
	        // 0.5 gives 127.
	        mPaint.setAlpha((int)(mTapFade.mValue*255));
	        c.drawBitmap(mTap, mPos.x-mTap.getWidth()/2.0f, mPos.y-mTap.getHeight()/2.0f, mPaint);
	        
	        // The finger peaks at alpha 100 of 255 and is offset 60 px up and left of mPos.
	        mPaint.setAlpha((int)(mFingerFade.mValue*100));
	        c.drawBitmap(mFinger, mPos.x-60, mPos.y-60, mPaint);
	        c.restore();
        
	        c.save();
	        c.setMatrix(null);
	        // setColor also resets alpha, so setAlpha must follow it. The white rectangle covers
	        // the screen at the title fade's alpha and hides the level until step 4's fade ends.
	        mPaint.setColor(Color.WHITE);
	        mPaint.setAlpha((int)(mTitleFade.mValue*255));
	        c.drawRect(0, 0, env.mScreenWidth, env.mScreenHeight, mPaint);
	        c.restore();
	        
	        return;
        }
        
        c.save();
        c.setMatrix(null);
        
        // Fill the screen with white
        c.drawColor(Color.WHITE);
        
        // Draw title
        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha((int)(mTitleFade.mValue*255));
        // The bitmap is centred and lifted 30 px, and the paint's alpha fades it along with the
        // text.
        c.drawBitmap(mTitle, (env.mScreenWidth-mTitle.getWidth())/2.0f, (env.mScreenHeight-mTitle.getHeight())/2.0f-30, mPaint);
        
        // Draw text
        c.drawText(env.mContext.getString(R.string.how_to_play), env.mScreenWidth/2.0f, (env.mScreenHeight+mTitle.getHeight())/2.0f+30, mPaint);
        
        c.restore();
    }
	
    // IDelayCompleteListener implementation
	@Override
	public void delayComplete(Delay delay) {
		Log.d(TAG, "Delay complete");
		nextStep();
	}
	
	@Override
	public void tweenComplete(Object tween) {
		// Only the drag tween and the title fade advance the script. Finger and tap fades
		// finishing are ignored, so they cannot skip a step.
		if (tween == mTween || tween == mTitleFade) {
			Log.d(TAG, "Tween complete");
			nextStep();
		}
	}

}
