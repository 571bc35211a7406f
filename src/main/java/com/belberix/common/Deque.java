/*
 * Holds up to a fixed number of elements in a circular array, with add, remove and peek at both
 * ends and index access from oldest to newest. mHead is the slot of the back (newest) element, and
 * the front sits mCount - 1 slots before it, wrapping around the array. Every position is computed
 * modulo the capacity and then shifted into range, because Java's remainder keeps the sign of a
 * negative left operand. The capacity never grows, and a push onto a full deque fails its
 * assertion.
 */
package com.belberix.common;

import junit.framework.Assert;

public class Deque<T> {

	/**
	 * Backing array sized once by the constructor; its length is the capacity.
	 */
	protected T[] mData;
	protected int mHead;
	protected int mCount;

	@SuppressWarnings("unchecked")
	public Deque(int capacity) {
		mHead = 0;
		mCount = 0;
		Assert.assertTrue(capacity >= 1);
		mData = (T[]) new Object[capacity];	
	}

	public int getCapacity() {
		return mData.length;
	}

	public int getSize() {
		return mCount;
	}

	public int getSpace() {
		return mData.length - mCount;
	}

	public void empty() {
		for (int i = 0; i < mData.length; ++i) {
			mData[i] = null;
		}
		mCount = 0;
		mHead = 0;
	}

	// For all array-based get/set indexing methods:
	// Index is in [0, 1, ..., (mCount-1)], where 0 corresponds to the
	// earliest element added, and (mCount-1) corresponds to the most recent.
	
	public T get(int index) {
		Assert.assertTrue("index cannot be negative", index >= 0);
		Assert.assertTrue("index out of range", index < mCount);

		// With capacity 4, head 1 and count 2, index 0 gives (1 - 2 + 1 + 0) % 4 = 0, the front
		// slot.
		index = (mHead - mCount + 1 + index) % mData.length;
		if (index < 0) {
			index += mData.length;
		}

		return mData[index];
	}

	public void set(int index, T obj) {
		Assert.assertTrue("index cannot be negative", index >= 0);
		Assert.assertTrue("index out of range", index < mCount);

		index = (mHead - mCount + 1 + index) % mData.length;
		if (index < 0) {
			index += mData.length;
		}

		mData[index] = obj;
	}

	public void push_back(T obj) {
		Assert.assertTrue("push_back on full deque", mCount < mData.length);
		
		// The head moves forward before writing, so the first push onto a new deque fills slot 1,
		// not slot 0.
		mHead = (mHead+1) % mData.length;
		mData[mHead] = obj;
		++mCount;
	}

	public T pop_back() {
		Assert.assertTrue("pop_back on empty deque", mCount >= 0);
		T elem = mData[mHead];
		// Steps the head back one slot; from 0 the remainder is -1, which becomes capacity - 1.
		--mHead;
		mHead %= mData.length;
		if (mHead < 0) {
			mHead += mData.length;
		}
		--mCount;
		return elem;
	}

	public T peek_back() {
		Assert.assertTrue("peek_back on empty deque", mCount >= 0);
		return mData[mHead];
	}

	public void push_front(T obj) {
		Assert.assertTrue("push_front on full deque", mCount < mData.length);

		// The free slot just before the current front; with head 1 and count 1 it is slot 0.
		int abs_index = (mHead - mCount) % mData.length;
		if (abs_index < 0) {
			abs_index += mData.length;
		}
		mData[abs_index] = obj;
		++mCount;
	}

	public T pop_front() {
		Assert.assertTrue("pop_front on empty deque", mCount >= 0);
		
		// Only the count shrinks; the front position is derived from head and count, so removing
		// from the front needs no stored front index.
		int abs_index = (mHead - mCount + 1) % mData.length;
		if (abs_index < 0) {
			abs_index += mData.length;
		}

		--mCount;
		return mData[abs_index];
	}

	public T peek_front() {
		Assert.assertTrue("peek_front on empty deque", mCount >= 0);
		
		int abs_index = (mHead - mCount + 1) % mData.length;
		if (abs_index < 0) {
			abs_index += mData.length;
		}
		
		return mData[abs_index];
	}


}
