/*
 * A static entity that can be hidden: init makes it visible, setVisible toggles it, and draw skips
 * the inherited drawing while it is hidden.
 */
package com.belberix.squibble;

import android.graphics.Canvas;

import com.belberix.common.entity.StaticEntity;

public class HidableEntity extends StaticEntity {
	public static final String TAG = "HidableEntity";
	
	protected boolean mVisible;
	
	@Override
	public void init() {
		mVisible = true;
		
		super.init();
	}
	
	public void setVisible(boolean v) {
		mVisible = v;
	}
	
	@Override
    public void draw(Canvas c) {
    	if (mVisible)
    		super.draw(c);
    }
}
