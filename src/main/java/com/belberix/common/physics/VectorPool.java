/*
 * Object pool of Vector2 whose fill puts a new Vector2 into every slot of mData.
 */
package com.belberix.common.physics;

import com.belberix.common.ObjectPool;

public class VectorPool extends ObjectPool<Vector2>
{
	public VectorPool ()
	{
	}
	public VectorPool ( int size )
	{
		super( size );
	}
	
	@Override
	protected void fill()
	{
		for  (int i=0; i< mData.length; i++)
			mData[i] = new Vector2();
	}
}
