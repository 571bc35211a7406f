/*
 * Runs the game in a fullscreen activity. onCreate bundles the activity, a Handler, a new Game,
 * the resources and the saved state into EnvironmentArgs and passes them to Environment.create.
 * Later lifecycle, menu, dialog and save-state callbacks delegate through Environment.sInstance
 * and its game. A MESSAGE_SHOW_DIALOG message posted to the Handler created here leads to
 * showDialog, which calls onCreateDialog and onPrepareDialog. Flurry analytics sessions are opened
 * in onStart and closed in onStop.
 */
package com.belberix.squibble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.belberix.common.Environment;
import com.belberix.common.EnvironmentArgs;
import com.belberix.common.Globals;
import com.belberix.common.License;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Abstract, so the activity named in the manifest must be a concrete subclass that inherits this
 * setup.
 */
public abstract class MainActivity extends Activity implements Handler.Callback {

    public static final String TAG = "MainActivity";

    protected MainView mView;
    protected EnvironmentArgs mArgs;
    protected Bundle mBundle;
    /**
     * Built with this activity as its callback, so handleMessage runs on the thread that ran
     * onCreate, which is the UI thread where showDialog must be called.
     */
    protected Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // Window features must be requested before setContentView, so this call and the flags come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout must be inflated before findViewById can find main_view.
        setContentView(R.layout.main);

        // License
        License lic = License.create(this);
        // A License is always created so that onDestroy can call License.destroy, but the check
        // itself runs only in paid builds.
        if (Globals.PAID_BUILD)
            lic.check();

        // Makes the hardware volume keys adjust the music stream while this activity is in front,
        // which works with MainView passing those keys to default handling.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mView = (MainView) findViewById(R.id.main_view);
        mHandler = new Handler(this);

        mArgs = new EnvironmentArgs();
        mArgs.activity = this;
        mArgs.context = this;
        mArgs.handler = mHandler;
        // Each onCreate builds a new Game, so any game state that is not restored from the bundle
        // starts fresh.
        mArgs.game = new Game();
        mArgs.res = getResources();
        // This is null on a first launch and non-null only when the system recreates the activity.
        mArgs.bundle = savedInstanceState;

        // Later callbacks such as onCreateOptionsMenu, onCreateDialog and onSaveInstanceState use
        // Environment.sInstance without a null check, so they depend on this call having run.
        Environment.create(mArgs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // Paired with onEndSession in onStop, so each visible period of the activity is one
        // session.
        FlurryAgent.onStartSession(this, Globals.FLURRY_KEY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");

        // License
        License.destroy();

        Log.d(TAG, "calling Environment.destroy()");
        // Checked for null here, unlike the other callbacks, so teardown still completes when no
        // environment exists.
        if (Environment.sInstance != null)
            Environment.sInstance.destroy();
        else
            Log.d(TAG, "No environment instance to notify!");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the game returns false, no menu is shown and the superclass is not consulted.
        if (!Environment.sInstance.mGame.onPrepareOptionsMenu(menu))
            return false;

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!Environment.sInstance.mGame.onCreateOptionsMenu(menu))
            return false;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Log.d(TAG, "Activity.onCreateDialog...  delegating...");

        // The environment gets the first chance. Only when it returns null does the activity
        // handle DIALOG_WARP or fall back to the default, which returns null.
        Dialog d = Environment.sInstance.onCreateDialog(dialogId);
        if (d != null)
            Log.d(TAG, "Dialog object: " + d);
        else
            switch (dialogId) {
                case Game.DIALOG_WARP:
                    d = createWarpDialog();
                    break;
                default:
                    d = super.onCreateDialog(dialogId);
                    break;
            }

        return d;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        Log.d(TAG, "Activity.onPrepareDialog...  delegating...");
        Environment.sInstance.onPrepareDialog(id, dialog);
    }

    /**
     * Offers every .svg file in the asset root as a level. The name loses its last four
     * characters, so "lab_1.svg" is shown as "lab_1". If listing the assets throws an IOException,
     * the error is logged and null is returned, so no dialog is shown.
     */
    protected Dialog createWarpDialog() {
        AlertDialog warpDialog = null;

        AssetManager assets = getAssets();

        try {
            String[] files = assets.list("");

            ArrayList<String> svgs = new ArrayList<String>(10);
            for (String file : files)
                if (file.endsWith(".svg"))
                    svgs.add(file.substring(0, file.length() - 4));

            final String[] svgFiles = svgs.toArray(new String[svgs.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick a level");
            builder.setItems(svgFiles, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Uses profile 2, the same profile that MenuScreen fills in for debug builds.
                    ProfileManager.instance().setCurrentProfile(2);
                    // The chosen level name is passed to the next screen through the static
                    // Screen.sSharedArgs before the switch to SCREEN_GAME.
                    Screen.sSharedArgs = new String(svgFiles[item]);
                    Environment.sInstance.mGame.changeScreen(Game.SCREEN_GAME);
                }
            });

            warpDialog = builder.create();
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }

        return warpDialog;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");
        // Runs after super, so the environment adds its state to the bundle the platform has
        // already filled.
        Environment.sInstance.saveState(outState);

    }

    // Callback
    public boolean handleMessage(Message m) {
        boolean r = false;

        // Only MESSAGE_SHOW_DIALOG is handled; it shows the dialog whose id is in arg1. Any other
        // message returns false.
        if (m.what == Environment.MESSAGE_SHOW_DIALOG) {
            Log.d(TAG, "Activity got message, MESSAGE_SHOW_DIALOG");
            // With managed dialogs, onCreateDialog runs the first time an id is shown and
            // onPrepareDialog runs on every show.
            showDialog(m.arg1);
            r = true;
        }

        return r;
    }
}
