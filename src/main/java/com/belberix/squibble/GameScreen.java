/*
 * Runs one playable level. init builds the Level named by sSharedArgs, loads its sounds, HUD
 * bitmaps and player, and restores saved entity state when the environment holds a bundle. Each
 * frame, update moves the camera toward the player and updates every layer. draw then renders the
 * layers through the camera view and paints the health, droplet and percentage HUD in screen
 * pixels. Touches are mapped into world coordinates for the player, and the back key opens a
 * confirm dialog. playerDead, playerWon and the dialog's yes button report analytics events and
 * switch screens, while saveState and init's restore share the sEntityIndex numbering of entity
 * keys.
 */
package com.belberix.squibble;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.belberix.common.Environment;
import com.belberix.common.InputEvent;
import com.belberix.common.Level;
import com.belberix.common.LevelLoader;
import com.belberix.common.entity.Entity;
import com.belberix.common.physics.Vector2;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

public class GameScreen extends Screen {
	public static final String TAG = "GameScreen";
	
	/**
	 * Reused for every touch, so mapPoints converts screen to world coordinates in place without
	 * allocating an array.
	 */
	public float[] mTransformBuffer = new float[2];
    public Level mLevel;
    public Player mPlayer;
    
    /**
     * Seconds spent in this run of the level, summed from update's dt and reported in analytics
     * events.
     */
    protected float mElapsedTime;
    /**
     * Static, so it survives screen changes. init increments it, so each load of the level counts
     * as one attempt, including the reload after playerDead.
     */
    public static int sLevelAttempts = 0;
    
    protected Bitmap mHealthIconEmpty;
    protected Bitmap mHealthIconFull;
    protected Bitmap mDropIcon;
    
    /**
     * Reused text buffer for the HUD percentage. draw overwrites its front and passes only the
     * used length, so characters past that length are not drawn.
     */
    protected final char[] mItemPercentage = { ' ', ' ', ' ', '%' };
    protected final Paint mPaint = new Paint();
    
    /**
     * Indices passed to loadSound and playSound. HowToScreen and ItemEntity use the same ids.
     */
    public static final int SOUND_POP = 0;
    public static final int SOUND_STRETCH = 1;
    public static final int SOUND_RELEASE = 2;
    public static final int SOUND_SPLAT = 3;
    public static final int SOUND_LEVEL_COMPLETE = 4;
    public static final int SOUND_HURT = 5;
    public static final int SOUND_GRAPPLE = 6;
    public static final int NUM_SOUNDS = 7;
    
    @Override
    public boolean showLoading() {
    	return true;
    }
    
    @Override
	public void init() {
    	Environment env = Environment.sInstance;
    	
        // env.mLevel is set before loading because entities reach the level through the
        // environment. ItemEntity.init does this for animations, item geometry and the item total.
        mLevel = new Level(sSharedArgs);
        env.mLevel = mLevel;
        mLevel.registerGeometry();
        
        // Load level
        LevelLoader loader = new LevelLoader(mLevel, new EntityFactory());
        // The file name is the shared argument plus the extension, so "dock_1" loads "dock_1.svg".
        // A failed load is only logged, and init carries on.
        loader.load(sSharedArgs+".svg");
        if (!mLevel.mLoaded)
        	Log.e(TAG, "Level load failed");
        
        loadSound(SOUND_POP,      	  "sound/pop.ogg");
        loadSound(SOUND_STRETCH,      "sound/stretch.ogg");
        loadSound(SOUND_RELEASE,      "sound/release.ogg");
        loadSound(SOUND_SPLAT,      	  "sound/splat.ogg");
        loadSound(SOUND_HURT,      	  "sound/hurt.ogg");
        loadSound(SOUND_GRAPPLE,      "sound/grapple.ogg");
        
        // Load player and set camera position
        mPlayer = (Player)mLevel.mEntityIds.get("player");
        Assert.assertTrue("Level must contain an entity with id 'player' to indicate player spawn point", mPlayer != null);
        // Moving the camera and setting its target to the same point starts it at rest on the
        // camera entity. calculateMatrices readies mView and mViewInv before the first draw or
        // touch.
        Vector2 cameraPos = mLevel.mEntityIds.get("camera").mPos;
        env.mCamera.move(cameraPos);
        env.mCamera.setTarget(cameraPos);
        env.mCamera.calculateMatrices();
        
        // Get bitmaps
        mHealthIconEmpty = mLevel.mBitmaps.get(mLevel.mBitmaps.load("common/health-empty.png"));
        mHealthIconFull = mLevel.mBitmaps.get(mLevel.mBitmaps.load("common/health-full.png"));
        mDropIcon = mLevel.mBitmaps.get(mLevel.mBitmaps.load("common/droplet-icn.png"));

        // Initialize paints for drawing text
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(18);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Gives the white text a semi-transparent black shadow of radius 2 with no offset.
        mPaint.setShadowLayer(2, 0, 0, 0x88000000);
        
        // Initialize the simulation
        mLevel.init();
        
        // Reset level stats
        mElapsedTime = 0;
        sLevelAttempts++;
        
        // Restore state
        if (env.mBundle != null) {
        	Log.d(TAG, "Restoring from bundle");
        	
        	// Restoring runs after mLevel.init(), so the saved state overwrites the entities'
        	// initial setup. The index is reset so the layers read the entity keys in the same
        	// order saveState wrote them.
        	Entity.sEntityIndex = 0;
        	for (int i = 0; i < env.mLevel.mLayers.length; i++)
	    	{
	    		env.mLevel.mLayers[i].restoreState(env.mBundle);
	    	}
        	
        	// Clearing the bundle makes the restore happen once, so a later load of this screen
        	// starts fresh.
        	env.mBundle = null;
        }
	}
    
    @Override
    public void saveState(Bundle state) {
    	Environment env = Environment.sInstance;
    	
    	// Each entity's saveState writes under the current index and then advances it. The index
    	// is therefore reset to 0, and the layers are walked in the same order init's restore
    	// uses.
    	Entity.sEntityIndex = 0;
    	for (int i = 0; i < env.mLevel.mLayers.length; i++)
    	{
    		env.mLevel.mLayers[i].saveState(state);
    	}
    }
    
    @Override
    public void draw(Canvas c)
    {
        Environment env = Environment.sInstance;
        
        c.save();
    	// Layers are drawn in world coordinates through the camera view. restore drops that matrix
    	// before the HUD is drawn.
    	c.setMatrix(env.mCamera.mView);
    	
        for (int i = 0, n = env.mLevel.mLayers.length; i < n; i++)
        {
        	env.mLevel.mLayers[i].draw(c);
        }
        c.restore();
        
        // Draw HUD
        
        // Draw player health
        c.save();
        // A null matrix draws the HUD in screen pixels, independent of the camera.
        c.setMatrix(null);
        c.translate(5, 5);
        float x = 0;
        // There are three slots, and slot i is full while i is within the player's health, so
        // health 2 shows full, full, empty. Spacing uses the full icon's width plus 5 px.
        for (int i = 1; i <= 3; i++) {
        	Bitmap icon = i <= mPlayer.mHealth ? mHealthIconFull : mHealthIconEmpty;
        	c.drawBitmap(icon, x, 0, null);
        	x += 5 + mHealthIconFull.getWidth();
        }
        c.restore();
        
        // Draw water icon
        c.save();
        c.setMatrix(null);
        c.translate(9, 24);
        c.drawBitmap(mDropIcon, 0, 0, null);
        c.restore();
        
        // Draw percentage of items collected
        c.save();
        c.setMatrix(null);
        // drawText's y is the baseline, so with text size 18 the baseline sits at 38 px.
        c.translate(24, 20+mPaint.getTextSize());
        // The whole percent collected, truncated: 7 of 20 items gives 35. With zero items the
        // float division gives NaN, which casts to 0.
        int percent = (int)((float)mLevel.mItemsCollected/mLevel.mTotalItems*100);
        int idx = 0;
        
        // Digits are written left to right with leading zeros suppressed. For 35 the hundreds are
        // skipped, '3', '5' and '%' are written, and idx ends at 3 for "35%". A value of 100 fills
        // all four slots.
        int digit = percent/100%10;
        if (percent >= 100)
        	mItemPercentage[idx++] = (char)('0'+digit);

        digit = percent/10%10;
        if (percent >= 10)
        	mItemPercentage[idx++] = (char)('0'+digit);

        digit = percent%10;
        mItemPercentage[idx++] = (char)('0'+digit);
        
        mItemPercentage[idx++] = '%';

        c.drawText(mItemPercentage, 0, idx, 0, 0, mPaint);
        c.restore();
    }
    
    @Override
    public void update(float dt)
    {
    	Environment env = Environment.sInstance;
    	
    	mElapsedTime += dt;
    	
    	// Update camera position
    	env.mCamera.setTarget(mPlayer.mParticle.mPos);
    	env.mCamera.update(dt);
    	
        // Update layers
        for (int i = 0, n = env.mLevel.mLayers.length; i < n; i++)
        {
        	env.mLevel.mLayers[i].update(dt);
        }
    }

    /**
     * Reports the death with level, time and attempt, then reloads the game screen. The reload
     * runs init again and so counts a new attempt.
     */
    public void playerDead() {
    	Environment env = Environment.sInstance;
    	Map<Object,Object> params = new HashMap<Object,Object>();
        params.put("level", env.mLevel.mName);
        // mElapsedTime already holds seconds, so 45 s is reported as "45.0".
        params.put("time", ""+mElapsedTime);
		params.put("attempt", ""+sLevelAttempts);
		FlurryAgent.onEvent("player_died", params);
    	Environment.sInstance.mGame.changeScreen(Game.SCREEN_GAME, 2);
    }
    
    public void playerWon() {
    	Environment env = Environment.sInstance;
	    // Score is the fraction of items collected, from 0 to 1: 15 of 20 gives 0.75.
	    float score = (float)env.mLevel.mItemsCollected/env.mLevel.mTotalItems;
	    
	    // Report player score
    	Map<Object,Object> params = new HashMap<Object,Object>();
        params.put("level", env.mLevel.mName);
        params.put("score", ""+score);
        params.put("time", ""+mElapsedTime);
		params.put("attempt", ""+sLevelAttempts);
		FlurryAgent.onEvent("player_won", params);
        
        // If this is a new high score, save the game
        Profile profile = (Profile)ProfileManager.instance().getProfile();
        
        // The profile is saved only for a first completion or a strictly higher score. An equal
        // score leaves the stored one untouched.
        if (!profile.mLevels.containsKey(env.mLevel.mName) || profile.mLevels.get(env.mLevel.mName).mScore < score) {
	        profile.setLevelComplete(env.mLevel.mName, score);
	        ProfileManager.instance().saveProfile();
        }
        
    	// The last level leads to a different screen
    	if (env.mLevel.mName.equals("dock_5")) {
    		env.mGame.changeScreen(Game.SCREEN_CREDITS);
    	}
    	else {
    		env.mGame.changeScreen(Game.SCREEN_WORLD_MAP);
    	}
    }
  
    @Override
	public Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	
    	// Only DIALOG_BACK is built; any other id returns null.
    	switch (id) {
	    	case Game.DIALOG_BACK : {
	    		Environment env = Environment.sInstance;
	    		// The listener captures env and reads mElapsedTime only when a button is clicked,
	    		// so the reported time is the value at that moment.
	    		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which) {
				        // Yes reports the abort and leaves for the world map. No does nothing, and
				        // the dialog closes either way.
				        case DialogInterface.BUTTON_POSITIVE:
				        	Map<Object,Object> params = new HashMap<Object,Object>();
					        params.put("level", env.mLevel.mName);
					        params.put("time", ""+mElapsedTime);
							params.put("attempt", ""+sLevelAttempts);
							FlurryAgent.onEvent("player_abort", params);
				        	Environment.sInstance.mGame.changeScreen(Game.SCREEN_WORLD_MAP);
							break;
				
				        case DialogInterface.BUTTON_NEGATIVE:
				            // No button clicked
				            break;
				        }
				    }
				};
					  	
				Log.d(TAG, "Showing confirm dialog");
		    	AlertDialog.Builder builder = new AlertDialog.Builder(env.mContext);
				builder.setMessage(R.string.return_to_world_map)
					   .setPositiveButton(R.string.yes, dialogClickListener)
				       .setNegativeButton(R.string.no, dialogClickListener);
				dialog = builder.create();
	    		break;
	    	}
    	}
		
		return dialog;
    }
    
    @Override
    public void onInputEvent(InputEvent e) {
    	if (e.mEventType == InputEvent.EVENT_TYPE_TOUCH) {
	    	Environment env = Environment.sInstance;
	    	
	    	// Transform to world coordinates
	        mTransformBuffer[0] = e.mPos.x;
	        mTransformBuffer[1] = e.mPos.y;
	        env.mCamera.mViewInv.mapPoints(mTransformBuffer);
	        
	    	mPlayer.onInputEvent(mTransformBuffer[0], mTransformBuffer[1], e);
    	}
    	else if (e.mAction == InputEvent.ACTION_KEY_DOWN && e.mKeyCode == KeyEvent.KEYCODE_BACK) {
    		// Back key pressed: ask before leaving the level
    		Environment.sInstance.showDialog(Game.DIALOG_BACK);
    	}
    }
}
