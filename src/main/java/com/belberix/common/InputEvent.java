/*
 * Copies one Android key or touch event into plain public fields so it can be reused through a
 * pool. One of the setEvent overloads fills it, readers check mEventType before using mKeyCode or
 * mPos, and release() hands it back to the pool that created it.
 */
package com.belberix.common;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.belberix.common.physics.Vector2;

public class InputEvent
{
	public final static String TAG = "InputEvent";
	public final static byte EVENT_TYPE_KEY = 0x01;
	public final static byte EVENT_TYPE_TOUCH = 0x02;
	
	public final static int ACTION_KEY_DOWN = 0x01;
	public final static int ACTION_KEY_UP = 0x02;
	public final static int ACTION_TOUCH_DOWN = 0x03;
	public final static int ACTION_TOUCH_MOVE = 0x04;
	public final static int ACTION_TOUCH_UP = 0x05;
	
	public byte mEventType;
	public int mAction;
	public long mTime;
	public Vector2 mPos = new Vector2();
	public int mKeyCode;
	/**
	 * The pool that created this event and receives it again in release().
	 */
	protected InputEventPool mOwner;
	
	public InputEvent(InputEventPool owner)
	{
		mOwner = owner;
	}
	
	public void setEvent(KeyEvent event)
	{
		mEventType = EVENT_TYPE_KEY;
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			mAction = ACTION_KEY_DOWN;
			break;
		case KeyEvent.ACTION_UP:
			mAction = ACTION_KEY_UP;
			break;
		default:
			// Other key actions map to 0, which matches none of the ACTION_ constants.
			mAction = 0;
		}
		mTime = event.getEventTime();
		// mPos is left as it was, so it holds no meaning for key events.
		mKeyCode = event.getKeyCode();
	}
	
	public void setEvent(MotionEvent event)
	{
		mEventType = EVENT_TYPE_TOUCH;
		// Multi-touch pointer actions carry extra index bits in getAction(), so they fall to the
		// default 0.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mAction = ACTION_TOUCH_DOWN;
			break;
		case MotionEvent.ACTION_UP:
			mAction = ACTION_TOUCH_UP;
			break;
		case MotionEvent.ACTION_MOVE:
			mAction = ACTION_TOUCH_MOVE;
			break;
		default:
			mAction = 0;
		}
		mTime = event.getEventTime();
		// Only the first pointer's coordinates are kept, and mKeyCode keeps whatever value it had
		// before.
		mPos.set(event.getX(), event.getY());
	}
	
	/**
	 * historyItem must lie in 0 to getHistorySize()-1; each batched historical sample is reported
	 * as a separate move.
	 */
	public void setEvent(MotionEvent event, int historyItem)
	{
		mEventType = EVENT_TYPE_TOUCH;
		mAction = ACTION_TOUCH_MOVE;
		mTime = event.getHistoricalEventTime(historyItem);
		mPos.set(event.getHistoricalX(historyItem), event.getHistoricalY(historyItem));
	}
	
	public void release()
	{
		mOwner.release(this);
	}
}
