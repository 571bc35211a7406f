/*
 * Draws one line of text at the entity's origin, after applying its matrix. A value starting with
 * "#" is treated as the name of a string resource; it is looked up in the app's package and
 * replaced by that string at construction.
 */
package com.belberix.squibble;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.belberix.common.Environment;
import com.belberix.common.entity.Entity;

public class TextEntity extends Entity
{
	public Paint mPaint = new Paint();
	public String mValue;
	
	public TextEntity(String value, int color, float textSize)
	{
		mValue = value;
		
		mPaint.setColor(color);
		mPaint.setTextSize(textSize);
		
		if (mValue.startsWith("#"))
		{
			Environment env = Environment.sInstance;
			mValue = env.mRes.getString(
					env.mRes.getIdentifier(mValue.substring(1), "string", env.mContext.getPackageName()));
		}
	}

	@Override
	public void draw(Canvas c)
	{
		c.save();
		c.concat(mMatrix);
		// The origin is the left end of the text's baseline.
		c.drawText(mValue, 0, 0, mPaint);
		c.restore();
	}
}
