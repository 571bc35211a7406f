/*
 * The main menu screen. init loads menu.svg into a new Level, makes it the environment's current
 * level, and finds the mute button, player select panel and main button panel by their ids. It
 * centers the camera and then initializes the level. draw and update walk every level layer under
 * the camera. On a touch-down, the first ready control gets the tap, and the back key quits. The
 * screen also builds the delete-confirmation and enter-name dialogs, then re-attaches fresh button
 * listeners each time one is prepared. Those listeners forward the user's choice to the player
 * select panel.
 */
package com.belberix.squibble;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belberix.common.Environment;
import com.belberix.common.Globals;
import com.belberix.common.InputEvent;
import com.belberix.common.Level;
import com.belberix.common.LevelLoader;

/**
 * The environment calls this screen's init, draw, update, input and dialog hooks while it is the
 * active screen.
 */
public class MenuScreen extends Screen {

    public static final String TAG = "MenuScreen";

    public Level mLevel;
    public MuteEntity mMute;
    public PlayerSelectPanel mPlayerSelectPanel;
    public MainButtonPanel mMainButtonPanel;

    public Paint mPaint;

    @Override
    public void init() {
        Environment env = Environment.sInstance;

        mLevel = new Level("menu");
        // Entity init methods such as MainButtonPanel.init and MuteEntity.init read env.mLevel, so
        // it must refer to this level before mLevel.init runs below.
        env.mLevel = mLevel;

        mLevel.registerGeometry();

        LevelLoader loader = new LevelLoader(mLevel, new EntityFactory());
        loader.load("menu.svg");

        // A failed load is only logged; init still goes on to look up entities and set up the
        // camera.
        if (!mLevel.mLoaded)
            Log.e(TAG, "Level load failed");

        mMute = (MuteEntity) mLevel.mEntityIds.get("mute");
        mPlayerSelectPanel = (PlayerSelectPanel) mLevel.mEntityIds.get("player_select_panel");
        mMainButtonPanel = (MainButtonPanel) mLevel.mEntityIds.get("main_button_panel");

        // The camera position and target are both set to half the screen size, for example (240,
        // 160) on a 480x320 screen, so the menu starts with no panning.
        float camx = env.mScreenWidth / 2.0f;
        float camy = env.mScreenHeight / 2.0f;

        env.mCamera.move(camx, camy);
        env.mCamera.setTarget(camx, camy);
        env.mCamera.calculateMatrices();

        // Debug builds overwrite profile 2 with a reset profile named "Unlocked!" and save it. All
        // twenty lab, forest, beach and dock levels are marked complete with the value 0.5.
        if (Globals.DEBUG_BUILD) {
            ProfileManager pm = (ProfileManager) ProfileManager.instance();
            pm.setCurrentProfile(2);
            Profile profile = (Profile) pm.getProfile();
            profile.reset();
            profile.mName = "Unlocked!";
            profile.setLevelComplete("lab_1", 0.5f);
            profile.setLevelComplete("lab_2", 0.5f);
            profile.setLevelComplete("lab_3", 0.5f);
            profile.setLevelComplete("lab_4", 0.5f);
            profile.setLevelComplete("lab_5", 0.5f);
            profile.setLevelComplete("forest_1", 0.5f);
            profile.setLevelComplete("forest_2", 0.5f);
            profile.setLevelComplete("forest_3", 0.5f);
            profile.setLevelComplete("forest_4", 0.5f);
            profile.setLevelComplete("forest_5", 0.5f);
            profile.setLevelComplete("beach_1", 0.5f);
            profile.setLevelComplete("beach_2", 0.5f);
            profile.setLevelComplete("beach_3", 0.5f);
            profile.setLevelComplete("beach_4", 0.5f);
            profile.setLevelComplete("beach_5", 0.5f);
            profile.setLevelComplete("dock_1", 0.5f);
            profile.setLevelComplete("dock_2", 0.5f);
            profile.setLevelComplete("dock_3", 0.5f);
            profile.setLevelComplete("dock_4", 0.5f);
            profile.setLevelComplete("dock_5", 0.5f);
            pm.saveProfile();
        }

        // Runs after the debug profile setup, so entities that read profile data during init see
        // the unlocked profile.
        mLevel.init();

        {
            // The entity with id "lite" is shown only when Globals.freeMode() is true.
            HidableEntity e = (HidableEntity) env.mLevel.mEntityIds.get("lite");
            e.setVisible(Globals.freeMode());
        }

        // Copyright
        mPaint = new Paint();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        // The color is semi-transparent grey in ARGB form; the text is 12 px and centered on the x
        // coordinate given to drawText.
        mPaint.setColor(0x88444444);
        mPaint.setTextSize(12f);

    }

    @Override
    public void draw(Canvas c) {
        Environment env = Environment.sInstance;

        c.save();
        c.concat(env.mCamera.mView);
        {
            for (int i = 0, end = env.mLevel.mLayers.length; i < end; ++i)
                env.mLevel.mLayers[i].draw(c);

            c.drawText(env.mContext.getString(R.string.copyright), env.mScreenWidth / 2.0f,
                    env.mScreenHeight - 6.0f, mPaint);
        }
        c.restore();
    }

    @Override
    public void update(float timeSpan) {
        Environment env = Environment.sInstance;

        // The camera is updated before the layers, so entities see this frame's camera state.
        env.mCamera.update(timeSpan);

        for (int i = 0, end = env.mLevel.mLayers.length; i < end; ++i)
            env.mLevel.mLayers[i].update(timeSpan);
    }

    @Override
    public void onInputEvent(InputEvent e) {
        // Only touch-down events act. The checks run in the order mute, player select panel, main
        // button panel, and at most one of them takes the tap; a panel that is sliding (isReady
        // false) is skipped.
        if (e.mEventType == InputEvent.EVENT_TYPE_TOUCH) {
            if (e.mAction == InputEvent.ACTION_TOUCH_DOWN) {
                if (mMute.checkTap(e.mPos.x, e.mPos.y)) {
                    // mute button
                    mMute.toggle();
                } else if (mPlayerSelectPanel.isReady()) {
                    mPlayerSelectPanel.checkTap(e.mPos.x, e.mPos.y);
                } else if (mMainButtonPanel.isReady()) {
                    mMainButtonPanel.checkTap(e.mPos.x, e.mPos.y);
                }
            }
        } else if (e.mAction == InputEvent.ACTION_KEY_DOWN && e.mKeyCode == KeyEvent.KEYCODE_BACK) {
            Environment.sInstance.quit();
        }
    }

    /**
     * Pairs an integer function code with an optional argument.
     */
    protected static class DialogResponse {
        public int mFunction;
        public Object mArg;

        public DialogResponse(int function, Object arg) {
            mFunction = function;
            mArg = arg;
        }
    }

    /**
     * Builds listeners for DIALOG_CONFIRM_DELETE and DIALOG_ENTER_NAME. Any other id returns null.
     */
    protected DialogInterface.OnClickListener createDialogListener(final int dialogId) {
        DialogInterface.OnClickListener listener = null;

        switch (dialogId) {
            case Game.DIALOG_CONFIRM_DELETE:
                listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clicks other than the positive and negative buttons are ignored.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Log.d(TAG, "Enqueueing dialog response " + "confirm_delete_yes");
                                mPlayerSelectPanel.confirmDeleteYes();
                                Log.d(TAG, "Done enqueueing dialog response");

                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Log.d(TAG, "Enqueueing dialog response " + "confirm_delete_no");
                                mPlayerSelectPanel.confirmDeleteNo();
                                Log.d(TAG, "Done enqueueing dialog response");

                                break;
                            }
                        }
                    }
                };
                break;

            case Game.DIALOG_ENTER_NAME:
                listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Finds the EditText by the id 1 that onCreateDialog gave it.
                                EditText edit = (EditText) ((AlertDialog) dialog)
                                        .findViewById(1);
                                mPlayerSelectPanel.enterNameYes(edit.getText().toString());
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                                mPlayerSelectPanel.enterNameNo();
                                break;
                        }
                    }
                };
                break;
        }

        return listener;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        // Assumes every dialog reaching this screen is an AlertDialog, which holds for both
        // dialogs built in onCreateDialog. The current button labels are kept, and a new listener
        // from createDialogListener is attached to both buttons.
        AlertDialog d = (AlertDialog) dialog;
        CharSequence ok = d.getButton(DialogInterface.BUTTON_POSITIVE).getText();
        CharSequence cancel = d.getButton(DialogInterface.BUTTON_NEGATIVE).getText();

        DialogInterface.OnClickListener listener = createDialogListener(id);

        d.setButton(DialogInterface.BUTTON_POSITIVE, ok, listener);
        d.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, listener);

        // Only the name dialog has a view with id 1, so the confirm dialog skips this step.
        // Setting the text to "" fires the TextWatcher with length 0, which disables OK until a
        // name is typed again.
        View edit = ((AlertDialog) dialog).findViewById(1);
        if (edit != null)
            ((EditText) edit).setText("");
    }

    @Override
    public Dialog onCreateDialog(int dialogId) {
        Environment env = Environment.sInstance;

        AlertDialog dialog = null;

        if (dialogId == Game.DIALOG_CONFIRM_DELETE) {
            DialogInterface.OnClickListener dialogClickListener = createDialogListener(dialogId);

            AlertDialog.Builder builder = new AlertDialog.Builder(env.mContext);
            builder.setMessage(R.string.confirm_delete).setPositiveButton(R.string.yes,
                    dialogClickListener).setNegativeButton(R.string.no, dialogClickListener);

            dialog = builder.create();
        } else if (dialogId == Game.DIALOG_ENTER_NAME) {
            LinearLayout view = new LinearLayout(env.mContext);
            view.setPadding(10, 10, 10, 10);

            EditText edit = new EditText(env.mContext);

            // Names are limited to 10 characters as they are entered.
            edit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(10)
            });

            // The id 1 is how the listener and onPrepareDialog find this field later.
            edit.setId(1);

            DialogInterface.OnClickListener dialogClickListener = createDialogListener(dialogId);

            // The dialog cannot be cancelled, so the user must press OK or Cancel and a listener
            // callback always runs.
            final AlertDialog nameDialog = new AlertDialog.Builder(env.mContext).setTitle(
                    R.string.enter_name).setView(view).setCancelable(false).create();

            edit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            edit.setSingleLine();
            edit.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // OK is enabled only while the field is not empty: typing "A" enables it, and
                    // deleting that letter disables it again.
                    nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.length() > 0);
                }

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
            });

            view.addView(edit);
            // The buttons are added to the built dialog rather than through the Builder, with
            // labels from string resources.
            nameDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    env.mContext.getString(R.string.ok), dialogClickListener);
            nameDialog.setButton(DialogInterface.BUTTON_NEGATIVE, env.mContext
                    .getString(R.string.cancel), dialogClickListener);

            dialog = nameDialog;
        }

        // null for any id other than the two handled above.
        return dialog;
    }

    @Override
    public void onMutedChanged(boolean muted) {
        // Forwards the new mute state to the mute button so its icon matches.
        mMute.onMutedChanged(muted);
    }
}
