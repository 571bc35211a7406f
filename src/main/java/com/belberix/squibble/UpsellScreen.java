/*
 * Shows a menu screen loaded from upsell.svg with a buy button and a back button, and returns to
 * the world map on either button or the back key. init builds the level, installs it as the shared
 * Environment's current level, pins the back button, centers the camera and logs an analytics
 * event. After that, draw and update walk the layers through Environment.sInstance.mLevel, so they
 * depend on init having put this level there.
 */
package com.belberix.squibble;

import android.graphics.Canvas;
import android.util.Log;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.belberix.common.Environment;
import com.belberix.common.InputEvent;
import com.belberix.common.Level;
import com.belberix.common.LevelLoader;

public class UpsellScreen extends Screen
{
	public static final String TAG = "UpsellScreen";

	public Level mLevel;

	public ButtonEntity mBuy;
	public ButtonEntity mBack;

	@Override
	public void init()
	{
		final Environment env = Environment.sInstance;
		mLevel = new Level("menu");
		// draw and update read env.mLevel rather than mLevel, so this assignment is what makes
		// them render and step this screen's level.
		env.mLevel = mLevel;
		mLevel.registerGeometry();
		LevelLoader loader = new LevelLoader(mLevel, new EntityFactory());
		loader.load("upsell.svg");
		// A failed load is only logged, and init carries on with whatever the id map holds.
		if (!mLevel.mLoaded)
		{
			Log.e(TAG, "Level load failed");
		}
		
		mBuy = (ButtonEntity) mLevel.mEntityIds.get("buy");
		mBack = (ButtonEntity) mLevel.mEntityIds.get("back");
		// Pin the back button to the bottom left corner of the screen
		mBack.mPos.set(5, env.mScreenHeight - mBack.mHeight - 5);
		mBack.calcMatrix();

		float cx = env.mScreenWidth / 2.0f;
		float cy = env.mScreenHeight / 2.0f;
		
		// Both the camera position and its target are the screen center, for example (400, 240) on
		// an 800x480 screen. The matrices are computed now so the first draw already has a view
		// matrix.
		env.mCamera.move(cx, cy);
		env.mCamera.setTarget(cx, cy);
		env.mCamera.calculateMatrices();

		mLevel.init();
		
		FlurryAgent.onEvent("show_upsell");
	}

	@Override
	public void draw(Canvas c)
	{
		final Environment env = Environment.sInstance;

		c.save();
		c.concat(env.mCamera.mView);
		
		for (int i = 0, e = env.mLevel.mLayers.length; i < e; ++i)
		{
			env.mLevel.mLayers[i].draw(c);
		}
		
		c.restore();
	}

	@Override
	public void update(float dt)
	{
		final Environment env = Environment.sInstance;

		env.mCamera.update(dt);
		
		for (int i = 0, e = env.mLevel.mLayers.length; i < e; ++i)
		{
			env.mLevel.mLayers[i].update(dt);
		}
	}

	@Override
	public void onInputEvent(InputEvent e)
	{
		// Only touch-down is checked, and buy is tested before back, so a tap inside both takes
		// the buy branch. Key events are matched by action alone, and only the back key logs a
		// decline event before leaving.
		if (e.mEventType == InputEvent.EVENT_TYPE_TOUCH)
		{
			if (e.mAction == InputEvent.ACTION_TOUCH_DOWN)
			{
				if (mBuy.checkTap(e.mPos.x, e.mPos.y))
				{
					Environment.sInstance.mGame.changeScreen(Game.SCREEN_WORLD_MAP);
				}
				else if (mBack.checkTap(e.mPos.x, e.mPos.y))
				{
					Environment.sInstance.mGame.changeScreen(Game.SCREEN_WORLD_MAP);
				}
			}
		}
		else if (e.mAction == InputEvent.ACTION_KEY_DOWN)
		{
			if (e.mKeyCode == KeyEvent.KEYCODE_BACK)
			{
				FlurryAgent.onEvent("upsell_decline");
				Environment.sInstance.mGame.changeScreen(Game.SCREEN_WORLD_MAP);
			}
		}
	}

}
