package com.belberix.common;

import android.graphics.Canvas;

import com.belberix.common.entity.Entity;

/**
 * Application entity that handles drawing for a layer in an svg doc
 * 
 * Layer is a specialty Entity type that handles drawing all of its children,
 * offset by the camera position scaled by the layer's parallax factors.
 * It can be disabled to hide its whole group of drawables.
 */
public class Layer extends Entity
{
	public String mName;
	public boolean mEnabled = true;
	
	@Override
	public void draw(Canvas c)
	{
		if (mEnabled) {
			Environment env = Environment.sInstance;
			
			// A missing parallax factor counts as 0, so that axis does not follow the camera.
			float parallaxXValue;
			if (mProps.parallaxX != null) {
				parallaxXValue = mProps.parallaxX;
			}
			else {
				parallaxXValue = 0f;
			}
			float parallaxYValue;
			if (mProps.parallaxY != null) {
				parallaxYValue = mProps.parallaxY;
			}
			else {
				parallaxYValue = 0f;
			}
			
			// Save and restore keep this layer's translation from reaching layers drawn after it.
			c.save();
			c.translate(env.mCamera.mPos.x * parallaxXValue, env.mCamera.mPos.y * parallaxYValue);
			drawChildren(c);
			c.restore();
		}
	}
}
