/*
 * Draws a bitmap-backed button and tests taps against it. init must run before draw, since it
 * loads the bitmap named by the entity's href props from the current level's bitmap store and
 * turns on both enabled and visible.
 */
package com.belberix.squibble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.belberix.common.Environment;
import com.belberix.common.entity.Entity;

public class ButtonEntity extends Entity {

  protected boolean mEnabled;
  protected boolean mVisible;
  protected Bitmap mBitmap;
  
  /**
   * Shared by every button; an alpha of 120 out of 255 draws disabled buttons partly transparent.
   */
  public static final Paint sDisabledPaint = new Paint();
  
  static {
    sDisabledPaint.setAlpha(120);
  }
  
  public ButtonEntity() {
    
  }
  
  public void init() {
    Environment env = Environment.sInstance;  
    mEnabled = true;
    mVisible = true;
    mBitmap = env.mLevel.mBitmaps.get(env.mLevel.mBitmaps.load(mProps.href));
    initChildren();
  }
  
  public void setEnabled(boolean enabled) {
    mEnabled = enabled;
  }
    
  public boolean getEnabled() {
    return mEnabled;
  }
  
  public void setVisible(boolean visible) {
    mVisible = visible;
  }
  
  public boolean getVisible() {
    return mVisible;
  }
  
  public void update(float dt) {
    
  }
  
  public void draw(Canvas c) {
    if (mVisible) {
      c.save();
      c.concat(mMatrix);
      final Paint paint = mEnabled ? null : sDisabledPaint;
      c.drawBitmap(mBitmap, 0, 0, paint);
      c.restore();
      
      // Children are drawn only while the button itself is visible.
      drawChildren(c);
    }
  }
  
  /**
   * Hit test on an inclusive rectangle from mPos spanning mWidth by mHeight, e.g. pos (10,20) with
   * size 100 by 40 accepts x from 10 to 110 and y from 20 to 60; hidden or disabled buttons never
   * match.
   */
  public boolean checkTap(float x, float y) {
    return mVisible && mEnabled && (x >= mPos.x) && (x <= mPos.x + mWidth) && (y >= mPos.y) && (y <= mPos.y + mHeight); 
  }
}
