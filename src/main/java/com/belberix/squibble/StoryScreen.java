/*
 * Plays a slideshow described by the text asset named in Screen.sSharedArgs. The file's first line
 * is a format template for image paths, and each later non-blank line is how many seconds to hold
 * one image. For example, a template plus three numbers gives mStory a length of 4 and loads three
 * images, formatted with 1, 2 and 3. The screen alternates between a wait, timed by a Delay or cut
 * short by a tap, and a half-second crossfade, driven by a Tween from 1 to 0. After the last
 * image's wait, nextScreen is called.
 */
package com.belberix.squibble;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.belberix.common.Delay;
import com.belberix.common.Environment;
import com.belberix.common.InputEvent;
import com.belberix.common.resource.BitmapResourceMap;
import com.belberix.common.tween.ITweenCompleteListener;
import com.belberix.common.tween.Tween;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StoryScreen extends Screen implements Delay.IDelayCompleteListener, ITweenCompleteListener
{
	public static final String TAG = "StoryScreen";
	
	public static final String STORY_INTRO = "intro/intro.story";
	public static final String STORY_OUTRO = "outro/outro.story";
	
	protected static final int STATE_CROSSFADE = 0;
	protected static final int STATE_WAIT = 1;
	protected static final float CROSSFADE_TIME = 0.5f;
	
	protected Delay mDelay;
	protected Tween mTween;
	protected BitmapResourceMap mBitmaps;
	protected int[] mBitmapIds;
	protected Bitmap mLastBitmap;
	protected Bitmap mCurrentBitmap;
	protected Paint mPaint = new Paint();
	protected int mState;
	protected int mIndex;
	
	protected Object[] mStory;
	
	@Override
	public void init()
	{
		mDelay = new Delay(this);
		mTween = new Tween(this, null);
		mBitmaps = new BitmapResourceMap(16);
		
		AssetManager am = Environment.sInstance.mRes.getAssets();
		ArrayList<Object> data = new ArrayList<Object>(32);
		// The try-with-resources block closes the asset stream on both paths.
		try (InputStream in = am.open(Screen.sSharedArgs))
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in), 256);
			
			String line = reader.readLine();
			data.add(line);
			
			line = reader.readLine();
			while (line != null)
			{
				// Blank lines are skipped; any other line must parse as a float.
				if (!line.trim().equals(""))
				{
					Float delay = Float.parseFloat(line);
					data.add(delay);
				}
				line = reader.readLine();
			}
			
			mStory = new Object[data.size()];
			mStory = data.toArray(mStory);
		}
		catch (IOException e)
		{
			Log.e(TAG, "Error opening animation definition");
			return;
		}
		
		String template = (String)mStory[0];
		mBitmapIds = new int[mStory.length - 1];
		for (int i = 1; i < mStory.length; ++i)
		{
			// Image numbers start at 1, so mBitmapIds[0] holds the image formatted with 1.
			mBitmapIds[i - 1] = mBitmaps.load(String.format(template, i));
		}
		
		mIndex = 0;
		
		mLastBitmap = null;
		mCurrentBitmap = getBitmap(0); 
		
		mState = STATE_WAIT;
		// The first image appears with no crossfade, because mLastBitmap is null.
		mDelay.start(getDelay(0));
	}
	
	protected float getDelay(int index)
	{
		// index + 1 skips the template held in mStory[0].
		return (Float)mStory[index + 1];
	}
	
	protected Bitmap getBitmap(int index)
	{
		return mBitmaps.get(mBitmapIds[index]);
	}
	
	protected void next()
	{
		Environment env = Environment.sInstance;
		Log.d(TAG, "next()");
		
		++mIndex;
		// Reaching the array length means the last image's wait has ended.
		if (mIndex == mBitmapIds.length)
		{
			// Done, move to the next screen
			env.mGame.nextScreen();
		}
		else
		{
			// Kick off another frame
			mLastBitmap = mCurrentBitmap;
			mCurrentBitmap = getBitmap(mIndex);
			mState = STATE_CROSSFADE;
			Log.d(TAG, "State = crossfade");
			// tweenComplete later starts the wait for this new index.
			mTween.init(1f, 0f, CROSSFADE_TIME);
		}
	}

	@Override
	public void update(float dt)
	{
		// Only one of the tween and the delay advances in each frame, depending on the state.
		if (mState == STATE_CROSSFADE)
		{
			mTween.update(dt);
		}
		else
		{
			mDelay.update(dt);
		}
	}

	@Override
	public void draw(Canvas c)
	{
		Environment env = Environment.sInstance;
		c.save();
		if (mLastBitmap != null)
		{
			// For example, at a tween value of 0.25 the old image is drawn with alpha 63 and the
			// new one with 191.
			mPaint.setAlpha((int)(mTween.mValue * 255));
			c.drawBitmap(mLastBitmap,
					(env.mScreenWidth - mLastBitmap.getWidth()) / 2f,
					(env.mScreenHeight - mLastBitmap.getHeight()) / 2f,
					mPaint);
		}
		if (mCurrentBitmap != null)
		{
			// After a crossfade, the tween rests at 0, so the current image is drawn fully opaque.
			mPaint.setAlpha((int)((1.0f - mTween.mValue) * 255));
			c.drawBitmap(mCurrentBitmap,
					(env.mScreenWidth - mCurrentBitmap.getWidth()) / 2f,
					(env.mScreenHeight - mCurrentBitmap.getHeight()) / 2f,
					mPaint);
		}
		c.restore();
	}

	@Override
	public void delayComplete(Delay source)
	{
		next();
	}
	
	@Override
	public void onInputEvent(InputEvent e)
	{
		// Taps during a crossfade are ignored.
		if (e.mEventType == InputEvent.EVENT_TYPE_TOUCH &&
			mState == STATE_WAIT)
		{
			next();
		}
	}

	@Override
	public void tweenComplete(Object tweenData)
	{
		mState = STATE_WAIT;
		Log.d(TAG, "State = wait");
		mDelay.start(getDelay(mIndex));
	}
}
