/*
 * Runs the game's screen flow: it holds the current screen, forwards update, draw, input, dialog
 * and save calls to it, and moves between screens through a state machine. A switch pops a
 * ShowCommand from mScreenStack and can wait first. It then fades to black with mFadeTween,
 * destroys the old screen, builds the new one and runs its init on a background thread. Finally it
 * fades back in and returns to STATE_RUNNING. init restores the starting screen from the saved
 * Bundle and the mute flag from shared preferences.
 */
package com.belberix.squibble;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.belberix.common.Delay;
import com.belberix.common.Environment;
import com.belberix.common.Globals;
import com.belberix.common.InputEvent;
import com.belberix.common.License;
import com.belberix.common.ObjectPool;
import com.belberix.common.tween.ITweenCompleteListener;
import com.belberix.common.tween.Tween;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import junit.framework.Assert;

public class Game implements ITweenCompleteListener, Delay.IDelayCompleteListener, Environment.IMutedChangedListener {
      
  public static final int SCREEN_SPLASH = 0;
  public static final int SCREEN_MENU = 20;
  public static final int SCREEN_WORLD_MAP = 30;
  public static final int SCREEN_GAME = 40;
  public static final int SCREEN_UPSELL = 50;
  public static final int SCREEN_CREDITS = 60;
  public static final int SCREEN_STORY = 70;
  public static final int SCREEN_HOW_TO = 80;
  public static final int SCREEN_CHECKING_LICENSE = 10;
  
  public static final int STATE_RUNNING = 0;
  public static final int STATE_TRANSITION_DELAY = 1;
  public static final int STATE_TRANSITION_OUT = 2;
  public static final int STATE_LOADING = 3;
  public static final int STATE_PRELOAD = 4;
  public static final int STATE_LOAD_COMPLETE = 5;
  public static final int STATE_LOAD_FAILED = 6;
  public static final int STATE_TRANSITION_IN = 7;
    
  public static final int DIALOG_BACK = 1;
  public static final int DIALOG_CONFIRM_DELETE = 2;
  public static final int DIALOG_ENTER_NAME = 3;
  public static final int DIALOG_WARP = 4;
  public static final int DIALOG_LICENSE_ERROR = 5;
  
  public static final int MENU_MUTE_ID = Menu.FIRST;
  public static final int MENU_RETRY_ID = Menu.FIRST + 1;
  public static final int MENU_DRAW_PHYSICS_ID = Menu.FIRST + 10;
  
  public static final float FADE_TIME = 0.5f;
  public static final float INITIAL_FADE_TIME = 1.0f;

  public static final String SHARED_PREFERENCES_NAME = "squibble";
  
  public static final String TAG = "Game";
  
  public Screen mScreen;
  /**
   * Volatile because the loading thread sets STATE_LOAD_COMPLETE or STATE_LOAD_FAILED while update
   * and draw read it on the game's own thread.
   */
  public volatile int mState = STATE_RUNNING;
  public int mTargetScreen = SCREEN_SPLASH;
  public int mCurrentScreen = SCREEN_SPLASH;
  
  /**
   * Screen switches are queued as pooled ShowCommands; the list is used as a stack, and nextScreen
   * takes the most recently pushed entry.
   */
  protected ShowCommandPool mShowCommandPool = new ShowCommandPool(8);
  protected ArrayList<ShowCommand> mScreenStack = new ArrayList<ShowCommand>(8); 
  
  protected Bitmap mLoadingImage;
  protected Thread mLoadingThread;
  /**
   * Copied from the new screen's showLoading when it is created; decides whether the loading image
   * is drawn during STATE_LOADING.
   */
  protected boolean mShowLoading;
  
  public class ShowCommandPool extends ObjectPool<ShowCommand> {
    public ShowCommandPool() {
      super();
    }

    public ShowCommandPool(int capacity) {
      super(capacity);
    }

    /**
     * Preallocates a ShowCommand for every slot of the pool's backing array.
     */
    protected void fill() {
      for (int i = 0; i < mData.length; i++) {
        mData[i] = new ShowCommand();
      }
    }
  }
  
  protected class ShowCommand {
    public int mScreenType;
    /**
     * Wait before the fade out starts, counted by mFadeDelay in the same units as dt; zero or less
     * starts the fade at once.
     */
    public float mDelay;
    
    public ShowCommand() {
      
    }
    
    public void set(int screenType, float delay) {
      mScreenType = screenType;
      mDelay = delay;
    }
  }
  
  //tween to 1 while fading out the old screen and then back to 0 while fading in the new screen
  protected final Tween mFadeTween = new Tween(this, null);
  /**
   * Keeps the old screen running before a fade out; delayComplete continues the switch when it
   * runs out.
   */
  protected final Delay mFadeDelay = new Delay(this);
    
  public Game() {
    
  }
  
  /**
   * Reached after a STATE_TRANSITION_DELAY wait; starts the same 0 to 1 fade out that a zero-delay
   * switch starts directly.
   */
  public void delayComplete(Delay d) {
    Log.d(TAG, "STATE_TRANSITION_OUT");
    mState = STATE_TRANSITION_OUT;
    mFadeTween.init(0, 1, FADE_TIME);
  }
  
  /**
   * Acts only in STATE_RUNNING, so a switch requested during a delay, fade or load is dropped. At
   * least one command must have been pushed, because the last list entry is removed. The command's
   * fields are copied out before it goes back to the pool.
   */
  public void nextScreen() {
    if (mState == STATE_RUNNING) {
      final ShowCommand c = mScreenStack.remove(mScreenStack.size() - 1);
      mTargetScreen = c.mScreenType;
      
      if (c.mDelay > 0) {
        Log.d(TAG, "STATE_TRANSITION_DELAY");
        mState = STATE_TRANSITION_DELAY;
        mFadeDelay.start(c.mDelay);
      } else {
        Log.d(TAG, "STATE_TRANSITION_OUT");
        mState = STATE_TRANSITION_OUT;
        mFadeTween.init(0, 1, FADE_TIME);
      }
      
      mShowCommandPool.release(c);  
    }
  }
  
  public void pushScreen(int screenType, float delay) {
    final ShowCommand c = mShowCommandPool.allocate();
    c.set(screenType, delay);
    mScreenStack.add(c);
  }
  
  public void pushScreen(int screenType) {
    pushScreen(screenType, 0);
  }
  
  /**
   * Queues and starts a switch in one step, but only while running; otherwise nothing is pushed
   * either, so ignored requests do not pile up on the stack.
   */
  public void changeScreen(int screenType, float delay) {
    if (mState == STATE_RUNNING) {
      pushScreen(screenType, delay);
      nextScreen();
    }
  }
  
  public void changeScreen(int screenType) {
    changeScreen(screenType, 0);
  }
  
  /**
   * Runs the new screen's init off the game-loop thread, while update idles in STATE_LOADING. An
   * exception from init becomes STATE_LOAD_FAILED, where update only calls the garbage collector
   * and no fade in follows.
   */
  protected void threadedInit() {
    mLoadingThread = new Thread(new Runnable() {
        public void run() {
          try {
            mScreen.init();
            Log.d(TAG, "STATE_LOAD_COMPLETE");
            mState = STATE_LOAD_COMPLETE;
          } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "STATE_LOAD_FAILED");
            mState = STATE_LOAD_FAILED;
          }
        }
      }
    );
    mLoadingThread.start();
  }
  
  /**
   * Called at the end of both fades. After the fade out the screen is black, so the level is
   * dropped, the old screen destroyed, physics reset, and the new screen created and loaded. After
   * the fade in the game is back to running. Any other state fails the assertion.
   */
  public void tweenComplete(Object tween) {
    final Environment env = Environment.sInstance;
    if (mState == STATE_TRANSITION_OUT) {

      env.mLevel = null;
      
      if (env.mScreen != null) {
        env.mScreen.destroy();
      }
      env.mScreen = null;

      env.mPhysics.reset();
      
      //phase 2 of transition: fade in
      mCurrentScreen = mTargetScreen;
      // mScreen is replaced before the loader starts; draw skips it during STATE_LOADING, so the
      // half-initialised screen is not drawn.
      mScreen = newScreen(mTargetScreen);
      mShowLoading = mScreen.showLoading();
      env.mScreen = mScreen;
      
      Log.d(TAG, "STATE_LOADING");
      mState = STATE_LOADING;
      threadedInit();
    } else if (mState == STATE_TRANSITION_IN) {
      Log.d(TAG, "STATE_RUNNING");
      mState = STATE_RUNNING;
    } else {
      Assert.assertTrue(false);
    }
  }
  
  protected Screen newScreen(int screenType) {
    Screen newScreen = null;
    switch (screenType) {
      case SCREEN_SPLASH:
        newScreen = new SplashScreen();
        break;
      case SCREEN_MENU:
        newScreen = new MenuScreen();
        break;
      case SCREEN_GAME:
        newScreen = new GameScreen();
        break;
      case SCREEN_WORLD_MAP:
        newScreen = new WorldMapScreen();
        break;
      case SCREEN_UPSELL:
        newScreen = new UpsellScreen();
        break;
      case SCREEN_CREDITS:
        newScreen = new CreditsScreen();
        break;
      case SCREEN_HOW_TO:
        newScreen = new HowToScreen();
        break;
      case SCREEN_STORY:
        newScreen = new StoryScreen();
        break;
      case SCREEN_CHECKING_LICENSE:
        newScreen = new CheckingLicenseScreen();
        break;
      default:
        break;
    }
    
    return newScreen;
  }

  /**
   * Unlike later switches, the first screen is built and initialised on the calling thread. The
   * game starts in STATE_TRANSITION_IN with a 1 to 0 fade over INITIAL_FADE_TIME. If the loading
   * image cannot be read from assets, the error is only printed.
   */
  public void init() {
    try (InputStream in = Environment.sInstance.mRes.getAssets().open("common/loading.png")) {
      mLoadingImage = BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      e.printStackTrace();
    }
    final Environment env = Environment.sInstance;
    env.setMutedChangedListener(this);
    SharedPreferences prefs = env.mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    env.setMuted(prefs.getBoolean("muted", false));
    
    mTargetScreen = SCREEN_SPLASH;
    mCurrentScreen = SCREEN_SPLASH;
    mState = STATE_TRANSITION_IN;
    mShowLoading = false;
    
    if (env.mBundle != null) {
      Screen.sSharedArgs = env.mBundle.getString("screen_shared_args");      
      mCurrentScreen = env.mBundle.getInt("game_current_screen", mCurrentScreen);
      mTargetScreen = mCurrentScreen;
      mShowLoading = env.mBundle.getBoolean("game_show_loading", mShowLoading);

      // Only the world map and game screens are restored; any other saved screen restarts at the
      // splash screen and the bundle is discarded.
      if (mCurrentScreen != SCREEN_WORLD_MAP && mCurrentScreen != SCREEN_GAME) {
        mCurrentScreen = SCREEN_SPLASH;
        mTargetScreen = SCREEN_SPLASH;
        mShowLoading = false;
        env.mBundle = null;
      } else if (Globals.PAID_BUILD && License.instance().notReadyOrBad()) {
        Log.d(TAG, "Restored game going to license checking screen");
        pushScreen(mCurrentScreen);
        mCurrentScreen = SCREEN_CHECKING_LICENSE;
        mTargetScreen =  SCREEN_CHECKING_LICENSE;
      } else {
        Log.d(TAG, "Restored game going directly to destination screen");
        Globals.init();
      }
      
      // The bundle is cleared for the world map, but left in place when restoring the game screen.
      if (mCurrentScreen == SCREEN_WORLD_MAP) {
        env.mBundle = null;
      }
    }
    
    mFadeTween.init(1, 0, INITIAL_FADE_TIME);

    mScreen = newScreen(mCurrentScreen);
    env.mScreen = mScreen;
    mScreen.init();
  }
  
  /**
   * Writes the keys init reads back; only the game screen adds its own state.
   */
  public void saveState(Bundle out) {
    out.putString("screen_shared_args", Screen.sSharedArgs);
    out.putInt("game_current_screen", mCurrentScreen);
    out.putBoolean("game_show_loading", mShowLoading);    
    if (mCurrentScreen == SCREEN_GAME) {
      mScreen.saveState(out);
    }
  }

  public Dialog onCreateDialog(int id) {
    return mScreen.onCreateDialog(id);
  }
  
  public void onPrepareDialog(int id, Dialog d) {
    mScreen.onPrepareDialog(id, d);
  }
  
  /**
   * Input is forwarded only while running, so touches during delays, fades and loading are
   * dropped.
   */
  public void onInputEvent(InputEvent e) {
    if (mState == STATE_RUNNING) {
      mScreen.onInputEvent(e);
    }
  }

  public void update(float dt) {
    switch (mState) {
      case STATE_RUNNING:
        mScreen.update(dt);
        break;
        
      // During the pre-fade delay the old screen keeps updating but receives no input.
      case STATE_TRANSITION_DELAY:
        mScreen.update(dt);
        mFadeDelay.update(dt);
        break;
        
      case STATE_TRANSITION_OUT:
      case STATE_TRANSITION_IN:
        mFadeTween.update(dt);
        break;
          
      case STATE_LOADING:
        break;
        
      // Loading has finished on the other thread; the fade in is started here on the game thread
      // with a 1 to 0 tween over FADE_TIME.
      case STATE_LOAD_COMPLETE:
        System.gc();
        mFadeTween.init(1, 0, FADE_TIME);
        Log.d(TAG, "TRANSITION_IN");
        mState = STATE_TRANSITION_IN;
        break;
        
      case STATE_LOAD_FAILED:
        System.gc();
        break;
        
      default:
        Log.e(TAG, "Unexpected game state: " + mState);
        break;
    }
  }
  
  public void draw(Canvas c) {
    final Environment env = Environment.sInstance;
    c.drawColor(Color.BLACK);
    if (mState == STATE_LOADING) {
      if (mShowLoading) {
        c.drawBitmap(mLoadingImage, (env.mScreenWidth - mLoadingImage.getWidth()) / 2.0f, (env.mScreenHeight - mLoadingImage.getHeight()) / 2.0f, null);
      }
    } else {
      mScreen.draw(c);
      
      if (env.mDrawPhysics) {
        c.setMatrix(env.mCamera.mView);
        env.mDebugPaint.setStyle(Paint.Style.STROKE);
        env.mPhysics.draw(c, env.mDebugPaint);
      }
      
      c.setMatrix(null);
      
      // Fade overlay: black with alpha 255 times the tween value. For example, 0.5 gives alpha
      // 127, so the screen darkens as the tween rises to 1 and clears as it returns to 0.
      if (mState != STATE_RUNNING) {
        env.mDebugPaint.setColor(Color.BLACK);
        env.mDebugPaint.setStyle(Paint.Style.FILL);
        env.mDebugPaint.setAlpha((int) (255 * mFadeTween.mValue));            
        c.drawRect(0, 0, env.mScreenWidth, env.mScreenHeight, env.mDebugPaint);
      }
    }    
  }
  
  /**
   * Saves the new mute flag under the same preferences key that init reads, then lets the current
   * screen react; mScreen is null until init creates the first screen.
   */
  public void mutedChanged(boolean muted) {
    final Environment env = Environment.sInstance;
    final SharedPreferences prefs = env.mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);  
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("muted", muted);
    editor.commit();
    
    if (mScreen != null) {
      mScreen.onMutedChanged(muted);
    }
  }
  
  public boolean onPrepareOptionsMenu(Menu menu) {
    return true;
  }
  
  /**
   * Menu items are added only in a debug build; returning false otherwise means Android does not
   * show the options menu.
   */
  public boolean onCreateOptionsMenu(Menu menu)  {
    boolean handled = false;
     
    if (Globals.DEBUG_BUILD) {
      MenuItem draw = menu.add(Menu.NONE, Game.MENU_DRAW_PHYSICS_ID, Menu.NONE, "Draw Physics On/Off");
      draw.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {        
        public boolean onMenuItemClick(MenuItem item) {
          Environment.sInstance.mDrawPhysics = !Environment.sInstance.mDrawPhysics;
          return true;
        }
      });
      
      MenuItem dump = menu.add("Dump Maps");
      dump.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
          Environment.sInstance.mLevel.debugDumpResourceMaps();
          return true;
        }
      });

      MenuItem pause = menu.add("Toggle Paused");
      pause.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
          final boolean paused = Environment.sInstance.getArtificiallyPaused();
          Environment.sInstance.setArtificiallyPaused(!paused);
          return true;
        }
      });
      
      MenuItem warp = menu.add("Warp");
      warp.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {        
        public boolean onMenuItemClick(MenuItem item) {
          Environment.sInstance.mActivity.showDialog(DIALOG_WARP);
          return true;
        }
      });
      
      handled = true;      
    }
    
    return handled;
  }
}
