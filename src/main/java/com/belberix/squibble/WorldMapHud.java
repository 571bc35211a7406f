/*
 * Draws a heads-up panel for the selected world-map node, showing its localized title, a droplet
 * icon and the stored score, and slides the panel vertically on and off screen. init fetches the
 * background and play-button entities from the current level and starts the panel shown. setActive
 * starts a tween toward the shown or hidden offset, update copies the tween value into mY, and
 * draw renders the panel at that offset in screen space. setData must come before drawing, because
 * draw uses the title and score it sets.
 */
package com.belberix.squibble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.belberix.common.Environment;
import com.belberix.common.entity.Entity;
import com.belberix.common.tween.Tween;

public class WorldMapHud extends Entity
{
	protected static final float HIDDEN_Y = -250.0f;
	protected static final float SHOWING_Y = 0.0f;
	protected static float SLIDE_SPEED = 800.0f;

    protected static final float BUTTON_LEFT = 80.0f;
    
    public static final String RESOURCE_TYPE_STRING = "string";
    
    protected boolean mActive = true;
	protected Tween mSlideTween;
	protected float mY;
	protected Bitmap mDropIcon;
	
	protected String mTitle;
    protected String mScore;
    protected Paint mPaint;

	protected WorldMapNode mData;

	protected Entity mBackground;
	protected Entity mButton;
	
	@Override
	public void init() {
	    super.init();

		final Environment env = Environment.sInstance;
		
		mBackground = env.mLevel.mEntityIds.get("hud_bg");
		mButton = env.mLevel.mEntityIds.get("play_button");
		// The play button sits BUTTON_LEFT pixels from the right edge, for example x = 720 on an
		// 800-wide screen. Its matrix is rebuilt to match the new position.
		mButton.mPos.x = env.mScreenWidth - BUTTON_LEFT;
		mButton.mMatrix.reset();
		mButton.mMatrix.setTranslate(mButton.mPos.x, mButton.mPos.y);
		
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(18.0f);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setAntiAlias(true);
		
		mActive = true;
		// The tween runs from 0 to 0, which matches SHOWING_Y, so mY starts at the shown position.
		mSlideTween = new Tween(null, null);
		mSlideTween.init(0, 0, 1);
		mY = SHOWING_Y;

		mDropIcon = env.mLevel.mBitmaps.get(env.mLevel.mBitmaps.load("common/droplet-icn.png"));
	}

	/**
	 * The duration is the remaining distance divided by SLIDE_SPEED, so a slide reversed partway
	 * keeps the same speed. Hiding from mY = 0 takes 250/800 = 0.3125, and showing from mY = -125
	 * takes 0.15625. Zero distance leaves the tween untouched. mActive flips at once, so
	 * checkPlayTap refuses taps while the panel hides.
	 */
	public void setActive(boolean active)
	{
		if (mActive != active)
		{
			if (active)
			{
				float time = Math.abs(SHOWING_Y - mY) / SLIDE_SPEED;
				if (time > 0)
				{
					mSlideTween.init(mY, SHOWING_Y, time);
				}
			}
			else
			{
				float time = Math.abs(HIDDEN_Y - mY) / SLIDE_SPEED;
				if (time > 0)
				{
					mSlideTween.init(mY, HIDDEN_Y, time);
				}
			}
			mActive = active;
		}
	}

	@Override
	public void update(float dt) {
		mSlideTween.update(dt);
		mY = mSlideTween.mValue;
	}

	@Override
	public void draw(Canvas c) {
	    c.save();
	    // Resetting the matrix draws in screen space, ignoring the camera view, before offsetting
	    // by mPos.x and the slide offset mY.
	    c.setMatrix(null);
	    c.translate(mPos.x, mY);
	    
		drawChildren(c);
		
        c.drawText(mTitle, 20, 40, mPaint);
        c.drawBitmap(mDropIcon, 20, 46, null);
        c.drawText(mScore, 36, 60, mPaint);
        c.restore();
		
	}

	public void setData(WorldMapNode n) 
	{
	    final Environment env = Environment.sInstance;
	    mData = n;
	    // The node's id doubles as the name of a string resource in the app's package.
	    mTitle = env.mRes.getString(env.mRes.getIdentifier(mData.mProps.id, RESOURCE_TYPE_STRING, env.mContext.getPackageName()));
	    Profile profile = (Profile) ProfileManager.instance().getProfile();
        if (profile.mLevels.containsKey(mData.mProps.id)) {
            // The stored score is a fraction, scaled and truncated to a whole percent, so 0.857
            // becomes "85%".
            mScore = ((int)(profile.mLevels.get(mData.mProps.id).mScore * 100)) + "%";
        }
	    else
	    {
	    	mScore = "0%";
	    }

	}

	public WorldMapNode getData()
	{
		return mData;
	}

	public boolean checkPlayTap(float x, float y) {
		if (!mActive)
		{
			return false;
		}
		
		// The bounds are inclusive and use the button's own position and size, without adding the
		// panel's slide offset mY.
		return x >= mButton.mPos.x && x <= mButton.mPos.x + mButton.mWidth
				&& y >= mButton.mPos.y && y <= mButton.mPos.y + mButton.mHeight;
	}
}
