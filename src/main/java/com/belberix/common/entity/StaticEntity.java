/*
 * Draws one bitmap, loaded through the level's bitmap store by the href property, under the
 * entity's matrix, and then draws its children on top.
 */
package com.belberix.common.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.belberix.common.Environment;

import junit.framework.Assert;

public class StaticEntity extends Entity
{
    public Bitmap mBitmap;

    @Override
    public void init()
    {
        Environment env = Environment.sInstance;
        mBitmap = env.mLevel.mBitmaps.get(env.mLevel.mBitmaps.load(mProps.href));
        // Throws at init if the store returned no bitmap.
        Assert.assertTrue(mBitmap != null);
        initChildren();
    }
    @Override
    public void draw(Canvas canvas)
    {
        canvas.save();
            canvas.concat(mMatrix);
            canvas.drawBitmap(mBitmap, 0.0f, 0.0f, null);
        canvas.restore();
        drawChildren(canvas);
    }
}
