/*
 * Draws a link between world-map nodes as a row of dot bitmaps along a Bézier curve, using one
 * image when the link is enabled and another when it is disabled. The curve's length also serves
 * as the edge weight in route searches.
 */
package com.belberix.squibble;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.belberix.common.Environment;
import com.belberix.common.curve.PolyCubicBezier;
import com.belberix.common.entity.Entity;
import com.belberix.common.physics.Vector2;

public class WorldMapPath extends Entity {
    public PolyCubicBezier mCurve;
    public Bitmap mEnabledPath;
    public Bitmap mDisabledPath;
    public boolean mEnabled;

    public WorldMapPath(PolyCubicBezier curve) {
        mCurve = curve;
    }

    public float getLength() { return mCurve.mLength; }

    @Override
    public void init() {
        Environment env = Environment.sInstance;
        mEnabledPath = env.mLevel.mBitmaps.get(env.mLevel.mBitmaps.load("world_map/path_enabled.png"));
        mDisabledPath = env.mLevel.mBitmaps.get(env.mLevel.mBitmaps.load("world_map/path_disabled.png"));
    }

    @Override
    public void draw(Canvas c) {
        Bitmap bmp;
        if (mEnabled) {
            bmp = mEnabledPath;
        } else {
            bmp = mDisabledPath;
        }

        // The dot count scales with length. A curve of length 250 gives 25 steps, and dots are
        // drawn at t = 1/25 through 24/25, so neither endpoint gets a dot.
        int dots = (int)(mCurve.mLength * DOTS_PER_UNIT_LENGTH);
        for (int i = 1; i < dots; ++i) {
            // Each point is written into the shared static sEvalPoint, and the bitmap is centered
            // on it.
            mCurve.evaluate((float)i / dots, sEvalPoint);
            c.drawBitmap(bmp,
                  (int)(sEvalPoint.x - bmp.getWidth() / 2.0f),
                  (int)(sEvalPoint.y - bmp.getHeight() / 2.0f),
                  Environment.sInstance.mPaint);
        }
    }

    public static final Vector2 sEvalPoint = new Vector2();
    public static final float STEP = 0.15f;
    public static final float DOTS_PER_UNIT_LENGTH = 0.1f;
}
