/*
 * Shows splash.png centred on the screen for two seconds, then moves on; a touch moves on at once.
 * proceed picks the next screen. On a paid build whose license is not ready or bad, it pushes
 * screen 20 and changes to screen 10. Otherwise it runs Globals.init and changes to screen 20.
 */
package com.belberix.squibble;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.belberix.common.Delay;
import com.belberix.common.Environment;
import com.belberix.common.Globals;
import com.belberix.common.InputEvent;
import com.belberix.common.License;

import java.io.IOException;
import java.io.InputStream;

public class SplashScreen extends Screen implements Delay.IDelayCompleteListener
{
	protected Delay mDelay;
	protected Bitmap mBitmap;
	
	public float DISPLAY_TIME = 2f;

	@Override
	public void init()
	{
		mDelay = new Delay(this);
		mDelay.start(DISPLAY_TIME);
		
		mBitmap = null;
		
		// mBitmap stays null if the asset cannot be opened.
		AssetManager am = Environment.sInstance.mRes.getAssets();
		try
		{
			InputStream bitmapStream = am.open("splash.png");
			mBitmap = BitmapFactory.decodeStream(bitmapStream);
			bitmapStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	protected void proceed()
	{
		Game game = Environment.sInstance.mGame;
		License lic = License.instance();
		if (Globals.PAID_BUILD && lic.notReadyOrBad())
		{
			game.pushScreen(20);
			game.changeScreen(10);
		}
		else
		{
			Globals.init();
			game.changeScreen(20);
		}
	}

	@Override
	public void update(float dt)
	{
		mDelay.update(dt);
	}

	@Override
	public void draw(Canvas c)
	{
		Environment env = Environment.sInstance;
		c.save();
		// Resetting to the identity matrix centres the image in raw screen pixels whatever
		// transform is set on the canvas; for example, a 400-wide image on an 800-wide screen is
		// drawn at x = 200.
		c.setMatrix(null);
		c.drawBitmap(mBitmap,
				(env.mScreenWidth - mBitmap.getWidth()) / 2f,
				(env.mScreenHeight - mBitmap.getHeight()) / 2f, null);
		c.restore();
	}

	@Override
	public void delayComplete(Delay source)
	{
		proceed();
	}
	
	@Override
	public void onInputEvent(InputEvent e)
	{
		// A touch skips the remaining wait.
		if (e.mEventType == InputEvent.EVENT_TYPE_TOUCH)
		{
			proceed();
		}
	}
}
