/*
 * Scrolls a credits roll upward. A tween moves the whole text block from offset 0 to Y_DELTA, and
 * draw lays out the game-over heading and each credit category below one another from string
 * resources. The screen returns to the menu either when the scroll tween finishes, through
 * tweenComplete, or on any touch. Both paths go through the game's changeScreen, which does
 * nothing unless the game is in its running state, so repeated touches during the fade are
 * harmless.
 */
package com.belberix.squibble;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.belberix.common.Environment;
import com.belberix.common.InputEvent;
import com.belberix.common.tween.ITweenCompleteListener;
import com.belberix.common.tween.Tween;

public class CreditsScreen extends Screen implements ITweenCompleteListener {

  
  public static final float CATEGORY_SPACING = 180;
  public static final float CATEGORY_HEADING_SPACING = 50;
  public static final float NAME_SPACING = 30;
  public static final float MAIN_HEADING_SPACING = 360;
  public static final int SQUIBBLE_GREEN = 0xff82ff40;
  
  protected Paint mPaint;
  protected Paint mHeadingPaint;
  protected Paint mMainHeadingPaint;
  protected Tween mScrollTween;
  public static final float Y_DELTA = -1100;
  public static final float SCROLL_SPEED = 60;
  
  public CreditsScreen() {
    super();
  }
  
  public void init() {
    mScrollTween = new Tween(this, null);
    // The duration is distance over speed: 1100 / 60, about 18.3, in the same units as the dt
    // passed to update.
    mScrollTween.init(0, Y_DELTA, Math.abs(Y_DELTA) / SCROLL_SPEED);
    
    mPaint = new Paint();
    mPaint.setColor(Color.WHITE);
    mPaint.setTextSize(18);
    mPaint.setTypeface(Typeface.DEFAULT_BOLD);
    mPaint.setAntiAlias(true);
    mPaint.setTextAlign(Paint.Align.CENTER);
    
    mHeadingPaint = new Paint();
    mHeadingPaint.setColor(SQUIBBLE_GREEN);
    mHeadingPaint.setTextSize(28);
    mHeadingPaint.setTypeface(Typeface.DEFAULT_BOLD);
    mHeadingPaint.setAntiAlias(true);
    mHeadingPaint.setTextAlign(Paint.Align.CENTER);
    
    mMainHeadingPaint = new Paint();
    mMainHeadingPaint.setColor(Color.WHITE);
    mMainHeadingPaint.setTextSize(44);
    mMainHeadingPaint.setTypeface(Typeface.DEFAULT_BOLD);
    mMainHeadingPaint.setAntiAlias(true);
    mMainHeadingPaint.setTextAlign(Paint.Align.CENTER);
  }
  
  public void update(float dt) {    
    mScrollTween.update(dt);
  }
  
  public void draw(Canvas c) {
    Environment env = Environment.sInstance;
     
    c.save();
    c.setMatrix(null);
    // The origin is the screen centre plus the tween value, which falls from 0 to -1100, so the
    // text moves up; the extra 15 shifts the whole block down a little.
    c.translate(env.mScreenWidth / 2.0f, env.mScreenHeight / 2.0f + mScrollTween.mValue + 15);
    // y is a layout cursor below the origin: the game-over heading sits at 0, the dev heading at
    // 360 and the first dev name at 410, with each further name 30 lower.
    float y = 0;
    Resources res = env.mContext.getResources();
    
    c.drawText(env.mContext.getString(R.string.game_over), 0, y, mMainHeadingPaint);
    y += MAIN_HEADING_SPACING;
    
    c.drawText(env.mContext.getString(R.string.credits_dev), 0, y, mHeadingPaint);
    y += CATEGORY_HEADING_SPACING;
    String[] list = res.getStringArray(R.array.credits_dev_list);
    for (int i = 0; i < list.length; i++) {
      // Spacing is added only between names, so the first name sits right at the heading offset.
      // An empty array draws nothing but still leaves y advanced by the heading spacing.
      if (i > 0) y += NAME_SPACING;
      c.drawText(list[i], 0, y, mPaint);
    }
    
    y += CATEGORY_SPACING;
    c.drawText(env.mContext.getString(R.string.credits_art), 0, y, mHeadingPaint);
    y += CATEGORY_HEADING_SPACING;    
    list = res.getStringArray(R.array.credits_art_list);
    for (int i = 0; i < list.length; i++) {
      if (i > 0) y += NAME_SPACING;
      c.drawText(list[i], 0, y, mPaint);
    }
    
    y += CATEGORY_SPACING;
    c.drawText(env.mContext.getString(R.string.credits_levels), 0, y, mHeadingPaint);
    y += CATEGORY_HEADING_SPACING;    
    list = res.getStringArray(R.array.credits_levels_list);
    for (int i = 0; i < list.length; i++) {
      if (i > 0) y += NAME_SPACING;
      c.drawText(list[i], 0, y, mPaint);
    }
    
    y += CATEGORY_SPACING;
    // The tail block has no heading, so its first line sits CATEGORY_SPACING below the last level
    // credit.
    list = res.getStringArray(R.array.credits_tail);
    for (int i = 0; i < list.length; i++) {
      if (i > 0) y += NAME_SPACING;
      c.drawText(list[i], 0, y, mPaint);
    }
    
    y += CATEGORY_SPACING;
    
    c.restore();
  }

  public void onInputEvent(InputEvent e) {
    switch (e.mEventType) {
      case InputEvent.EVENT_TYPE_TOUCH:
        Environment env = Environment.sInstance;
        env.mGame.changeScreen(Game.SCREEN_MENU);
        break;
    }
    
  }  

  /**
   * Fires when the scroll reaches Y_DELTA, returning to the menu without any input.
   */
  public void tweenComplete(Object tween) {
    Environment env = Environment.sInstance;
    env.mGame.changeScreen(Game.SCREEN_MENU);
  }

}
