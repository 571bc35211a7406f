/*
 * A slide-in panel that holds the main menu buttons (play, quit and a hidden purchase button). The
 * panel sits at a horizontal offset of screen width minus LEFT_SIDE, plus mPositionParam.
 * setVisible starts a Tween that moves mPositionParam between 0 and 300, and update copies the
 * tween value into it each frame. While the tween runs, mState is STATE_MOVING and taps are
 * ignored; tweenComplete sets it back to STATE_STILL. Tapping Play hides this panel and shows the
 * player select panel.
 */
package com.belberix.squibble;

import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;

import com.flurry.android.FlurryAgent;
import com.belberix.common.Environment;
import com.belberix.common.entity.Entity;
import com.belberix.common.tween.ITweenCompleteListener;
import com.belberix.common.tween.Tween;

public class MainButtonPanel extends Entity implements ITweenCompleteListener {

    public static final String TAG = "MainButtonPanel";

    /**
     * Distance in pixels from the right edge of the screen to the panel's left edge when it is
     * shown; on a 480-pixel-wide screen the panel starts at x = 235.
     */
    public static final float LEFT_SIDE = 245.0f;

    public static final int STATE_STILL = 0;
    public static final int STATE_MOVING = 1;

    /**
     * Offsets run from 0 (shown) to 300 (pushed right). At 800 per second, a slide lasts 300 / 800
     * = 0.375 s.
     */
    public static final float PARAM_START = 0.0f;
    public static final float PARAM_END = 300.0f;
    public static final float PARAM_SPEED = 800.0f;

    protected Tween mMoveTween;
    protected float mPositionParam;
    protected int mState;
    protected boolean mVisible;
    public ButtonEntity mPlay;
    public ButtonEntity mPurchase;
    public ButtonEntity mQuit;
    public PlayerSelectPanel mPlayerSelectPanel;

    @Override
    public void init() {
        Environment env = Environment.sInstance;

        initChildren();

        mVisible = true;
        mState = STATE_STILL;

        mMoveTween = new Tween(this, null);
        // Start and end are equal, so the panel begins at rest at offset 0 and in the shown state.
        mMoveTween.init(PARAM_START, PARAM_START, 1.0f);

        mPositionParam = mMoveTween.mValue;

        mPlay = (ButtonEntity) env.mLevel.mEntityIds.get("play");
        mPurchase = (ButtonEntity) env.mLevel.mEntityIds.get("purchase");
        mQuit = (ButtonEntity) env.mLevel.mEntityIds.get("quit");
        // The purchase button is hidden, and quit is moved to the purchase button's matrix and
        // position, so Quit fills that slot.
        mPurchase.setVisible(false);
        mQuit.mMatrix.set(mPurchase.mMatrix);
        mQuit.mPos.set(mPurchase.mPos);

        mPlayerSelectPanel = (PlayerSelectPanel) env.mLevel.mEntityIds.get("player_select_panel");
    }

    public void setVisible(boolean visible) {
        // Asking for the current state does nothing, so repeated calls do not restart a slide.
        if (mVisible != visible) {
            mVisible = visible;

            if (!mVisible)
                mMoveTween.init(PARAM_START, PARAM_END, Math.abs(PARAM_END) / PARAM_SPEED);
            else
                mMoveTween.init(PARAM_END, PARAM_START, Math.abs(PARAM_END) / PARAM_SPEED);

            // mState is set to STATE_MOVING here and is only reset by tweenComplete, so isReady
            // and checkTap stay false for the whole slide.
            mState = STATE_MOVING;

            mPositionParam = mMoveTween.mValue;
        }
    }

    public boolean isReady() {
        return mVisible && mState == STATE_STILL;
    }

    public void draw(Canvas c) {
        Environment env = Environment.sInstance;

        c.save();
        // Only a horizontal shift is applied, so children are laid out in coordinates relative to
        // the panel's left edge.
        c.translate((env.mScreenWidth - LEFT_SIDE) + mPositionParam, 0f);
        drawChildren(c);
        c.restore();
    }

    public void update(float timeSpan) {
        mMoveTween.update(timeSpan);
        mPositionParam = mMoveTween.mValue;

        updateChildren(timeSpan);
    }

    public boolean checkTap(float x, float y) {
        boolean r = false;

        if (mVisible && mState == STATE_STILL) {
            Environment env = Environment.sInstance;

            // Converts the tap into panel coordinates using the same shift as draw, without the
            // slide offset, which is zero when still; for example, screen width 480 and x = 300
            // give xx = 65. y is not changed.
            float xx = x - (env.mScreenWidth - LEFT_SIDE);

            // Only the first button hit is handled, checked in the order play, purchase, quit.
            if (mPlay.checkTap(xx, y)) {
                setVisible(false);
                mPlayerSelectPanel.setVisible(true);
                r = true;
            } else if (mPurchase.checkTap(xx, y)) {
                FlurryAgent.onEvent("main_menu_buy");
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Opens the purchase URL from string resources in whatever app handles
                // ACTION_VIEW.
                i.setData(Uri.parse(env.mContext.getString(R.string.buy_url)));
                env.mActivity.startActivity(i);

                r = true;
            } else if (mQuit.checkTap(xx, y)) {
                env.quit();
                r = true;
            }
        }

        return r;
    }

    public void tweenComplete(Object lerp) {
        mState = STATE_STILL;
    }
}
