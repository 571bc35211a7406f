/*
 * Shows a centred checking-license message until the license singleton reports ready, then either
 * moves on to the next queued screen or shows an error dialog. update polls the license each
 * frame, and mDoneChecking makes the outcome run once. The dialog built by onCreateDialog lets the
 * player continue to the next screen anyway or quit.
 */
package com.belberix.squibble;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.belberix.common.Environment;
import com.belberix.common.Globals;
import com.belberix.common.License;

public class CheckingLicenseScreen extends Screen {
    
  
  protected Paint mPaint;
  /**
   * Set once the license result has been acted on, so later frames do not call nextScreen or show
   * the dialog again.
   */
  protected boolean mDoneChecking;
  protected static final float TITLE_X = -91+6;
  protected static final float TITLE_Y = 0;

  public CheckingLicenseScreen() {
    super();
  }
  
  public void init() {
    mDoneChecking = false;
    
    mPaint = new Paint();
    mPaint.setColor(Color.WHITE);
    mPaint.setTextSize(18);
    mPaint.setTypeface(Typeface.DEFAULT_BOLD);
    mPaint.setAntiAlias(true);
  }
  
  public void update(float dt) {
    License lic = License.instance();
    if (!mDoneChecking && lic.ready()) {
      mDoneChecking = true;
      // Globals are set up here, once the license answer is known, whichever way the check turned
      // out.
      Globals.init();
      Environment env = Environment.sInstance;
      // status 1 means the license is valid
      if (lic.getStatus() == 1) {
        env.mGame.nextScreen();
      } else {
        env.showDialog(Game.DIALOG_LICENSE_ERROR);
      }
    }
  }
  
  public void draw(Canvas c) {
    Environment env = Environment.sInstance;
     
    c.save();
    // Draws in raw screen pixels: the matrix is cleared and the origin moved to the screen centre,
    // so TITLE_X and TITLE_Y are offsets from the centre.
    c.setMatrix(null);
    c.translate(env.mScreenWidth / 2.0f, env.mScreenHeight / 2.0f);
    c.drawText(env.mContext.getString(R.string.checking_license), TITLE_X, TITLE_Y, mPaint);
    c.restore();
  }
  
  public Dialog onCreateDialog(int id) {    
    final Environment env = Environment.sInstance;
    Dialog dialog = null;
    switch (id) {
      case Game.DIALOG_LICENSE_ERROR:
        dialog = new AlertDialog.Builder(env.mContext)
          .setMessage(R.string.license_error)
          .setPositiveButton(R.string.license_error_play, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // Continuing pops whatever screen was pushed onto the game's screen stack before
              // this one, such as the destination Game.init pushes when a restored paid build
              // needs a license check.
              env.mGame.nextScreen();
            }
          })
          .setNegativeButton(R.string.license_error_exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              env.quit();
            }
          })
          .create();
        break;
    }
    
    return dialog;
  }
}
