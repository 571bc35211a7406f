/*
 * Provides the surface the game draws on and passes surface, focus, touch and key events to
 * Environment.sInstance. Every path checks that the environment exists first. Touch and key events
 * are queued for the game rather than handled here, and the UI thread then sleeps for 16 ms after
 * each one. Volume and menu keys skip the queue and get the default View handling.
 */
package com.belberix.squibble;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belberix.common.Environment;

/**
 * Inflated from the layout and found by MainActivity through R.id.main_view, so the constructor
 * must keep the (Context, AttributeSet) signature.
 */
public class MainView extends SurfaceView implements SurfaceHolder.Callback {
    public static final String TAG = "MainView";

    public MainView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Log.d(TAG, "MainView()");

        // set up handlers
        setClickable(true);
        // Lets the view take focus in touch mode, so it receives key events as well as touches.
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);

        Log.d(TAG, "SurfaceView constructed, adding callback to holder");
        // Registers this view for its own surface's lifecycle callbacks.
        getHolder().addCallback(this);
    }

    // SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged()");

        // The environment learns of the surface here rather than in surfaceCreated, which does
        // nothing. The platform calls surfaceChanged at least once after the surface is created,
        // with the real width and height.
        if (Environment.sInstance != null)
            Environment.sInstance.surfaceReady(holder, width, height);
        else
            Log.d(TAG, "No environment instance to notify!");
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated()");
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed()");

        if (Environment.sInstance != null)
            Environment.sInstance.surfaceDestroyed();
        else
            Log.d(TAG, "No environment instance to notify!");
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (Environment.sInstance != null)
            Environment.sInstance.setFocused(hasWindowFocus);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true whenever the environment takes the event, because the game consumes touches
        // asynchronously.
        boolean r = true;

        if (Environment.sInstance != null) {
            Environment.sInstance.enqueueTouchEvent(event);
            try {
                // Blocks the UI thread for about one 60 Hz frame after each queued event, which
                // limits how fast events can pile up in the queue. An interrupt just ends the
                // sleep early.
                Thread.sleep(16);
            } catch (InterruptedException e) {
            }
        } else
            r = super.onTouchEvent(event);

        return r;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r = true;

        switch (keyCode) {
            // Let VOLUME_UP and VOLUME_DOWN change volume
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            // MENU also goes to default handling, so the activity's options menu path
            // (onCreateOptionsMenu or onPrepareOptionsMenu) still runs.
            case KeyEvent.KEYCODE_MENU:
                r = super.onKeyDown(keyCode, event);
                break;
            default:
                if (Environment.sInstance != null) {
                    // Both key-down and key-up events go into the same queue, and the game tells
                    // them apart by their action.
                    Environment.sInstance.enqueueKeyEvent(event);
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                    }
                } else
                    r = super.onKeyDown(keyCode, event);
                break;
        }

        return r;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean r = true;

        switch (keyCode) {
            // Let VOLUME_UP and VOLUME_DOWN change volume
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MENU:
                r = super.onKeyUp(keyCode, event);
                break;
            default:
                if (Environment.sInstance != null) {
                    Environment.sInstance.enqueueKeyEvent(event);
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                    }
                } else
                    r = super.onKeyUp(keyCode, event);
                break;
        }

        return r;
    }
}
