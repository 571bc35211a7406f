package com.belberix.common;

/**
 * Fixed-size pool of preallocated objects, handed out and taken back as a stack.
 * Subclasses create the objects in fill().
 */
public abstract class ObjectPool<T>
{
	public static final int DEFAULT_CAPACITY = 32;

	protected Object[] mData;
	protected int mAvailable;

	public ObjectPool()
	{
		this(DEFAULT_CAPACITY);
	}

	public ObjectPool(int capacity)
	{
		mData = new Object[capacity];
		fill();
		mAvailable = capacity;
	}

	protected abstract void fill();

	@SuppressWarnings("unchecked")
	public T allocate()
	{
		return (T) mData[--mAvailable];
	}

	public void release(T object)
	{
		mData[mAvailable++] = object;
	}

	public int getAvailable()
	{
		return mAvailable;
	}
}
