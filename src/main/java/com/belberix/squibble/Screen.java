/*
 * Base class for game screens. Subclasses supply init, update and draw, and may override the
 * dialog, input, mute and state hooks, which do nothing here. Each screen owns a SoundPool with
 * six streams and seven slots that map game sound indices to pool ids. loadSound fills a slot and
 * playSound plays it unless muted. sSharedArgs is a static string one screen sets before switching
 * to another; StoryScreen reads it as its story asset path.
 */
package com.belberix.squibble;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;

import com.belberix.common.Environment;
import com.belberix.common.InputEvent;

import java.io.IOException;

public abstract class Screen
{
	protected SoundPool mSound = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
	protected int[] mSoundIds = new int[7];
	
	public static String sSharedArgs;
	
	public abstract void init();
	public abstract void update(float dt);
	public abstract void draw(Canvas c);
	
	public boolean showLoading()
	{
		return false;
	}
	
	public void playSound(int id)
	{
		if (!Environment.sInstance.isMuted())
		{
			mSound.play(mSoundIds[id], 1f, 1f, 0, 0, 1f);
		}
	}
	
	protected void loadSound(int id, String path)
	{
		AssetManager am = Environment.sInstance.mContext.getAssets();
		try
		{
			AssetFileDescriptor afd = am.openFd(path);
			int soundId = mSound.load(afd, 1);
			afd.close();
			mSoundIds[id] = soundId;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// A failed load stores -1 in the slot.
			mSoundIds[id] = -1;
		}
	}
	
	public void destroy()
	{
		mSound.release();
		// The pool is released and nulled here, so no sound calls may follow destroy.
		mSound = null;
	}
	
	public Dialog onCreateDialog(int id)
	{
		return null;
	}
	
	public void onPrepareDialog(int id, Dialog dialog)
	{
		
	}
	
	public void onInputEvent(InputEvent e)
	{
		
	}
	
	public void onMutedChanged(boolean muted)
	{
	
	}
	
	public void saveState(Bundle outState)
	{
		
	}
}
