package com.belberix.common;

/**
 * Storage pool for input events
 * 
 * The pool is filled with new events in fill(), each owned by this pool.
 */
public class InputEventPool extends ObjectPool<InputEvent>
{
	public InputEventPool()
	{
		super();
	}
	
	public InputEventPool(int capacity)
	{
		super(capacity);
	}

	@Override
	protected void fill()
	{
		// Each slot gets an event owned by this pool, so its release() returns it here.
		for (int i = 0; i < mData.length; i++) {
			mData[i] = new InputEvent(this);
		}
	}

}
