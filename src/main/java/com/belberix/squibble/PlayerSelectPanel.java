/*
 * Shows a panel of three profile slots that slides down from above the screen; a tap on a slot
 * selects that profile, and the start, delete and back buttons act on it. A tween moves the
 * panel's vertical offset from -300 to 0 at 800 units per second, so showing or hiding takes 0.375
 * s, and taps are ignored until tweenComplete sets the state back to still. The selection lives in
 * ProfileManager as its current profile, which setSelected and setSlotLabels both change. The
 * dialog callbacks act on whichever profile is current, so they rely on the slot tapped just
 * before the dialog opened.
 */
package com.belberix.squibble;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.belberix.common.Environment;
import com.belberix.common.entity.Entity;
import com.belberix.common.tween.ITweenCompleteListener;
import com.belberix.common.tween.Tween;

import junit.framework.Assert;

public class PlayerSelectPanel extends Entity implements ITweenCompleteListener
{
	public static final String TAG = "PlayerSelectPanel";
	
	public static final int STATE_STILL = 0;
	public static final int STATE_MOVING = 1;
	
	/**
	 * The panel's left edge sits this many pixels left of the screen's right edge; draw and
	 * checkTap both apply the same offset, so tap points and SLOTS share one coordinate space.
	 */
	public static final float LEFT_SIDE = 260f;
	public static final float SLOT_LEFT_PADDING = 60f;
	public static final float SLOT_BOTTOM_PADDING = 25f;
	
	/**
	 * Vertical offset of the panel: PARAM_START places it 300 pixels above its shown position, and
	 * PARAM_END is where it rests when shown.
	 */
	public static final float PARAM_START = -300f;
	public static final float PARAM_END = 0f;
	public static final float PARAM_SPEED = 800f;
	
	/**
	 * Hit boxes in panel-local coordinates, each 62.5 tall and stacked top to bottom; slot i
	 * matches highlight i+1 and profile index i.
	 */
	public static final RectF[] SLOTS = 
	{
		new RectF(0, 6f, 235f, 68.5f),
		new RectF(0, 68.5f, 235f, 131f),
		new RectF(0, 131f, 235f, 193.5f)
	};
	
	public ButtonEntity mStart;
	public ButtonEntity mBack;
	public ButtonEntity mDelete;
	
	public HidableEntity[] mHighlights = new HidableEntity[SLOTS.length];
	
	public MainButtonPanel mMainButtonPanel;
	
	/**
	 * -1 means no slot is selected; start and delete assert otherwise.
	 */
	protected int mSelectedSlotIndex;
	
	protected Tween mMoveTween;
	protected boolean mVisible;
	protected int mState;
	protected float mPositionParam;
	
	protected Paint mPaint;
	
	public String[] mSlotLabels = new String[SLOTS.length];
	
	@Override
	public void init()
	{
		Environment env = Environment.sInstance;
		
		initChildren();
		
		mVisible = false;
		mState = STATE_STILL;
		
		// Registers this panel as the tween's listener, so tweenComplete fires when a slide ends.
		mMoveTween = new Tween(this, null);
		// A tween from start to start holds the offset at -300, so the panel begins hidden above
		// the screen.
		mMoveTween.init(PARAM_START, PARAM_START, 1f);
		mPositionParam = mMoveTween.mValue;
		
		// These ids must already be in the level's entity map, or the casts below fail or leave
		// null fields.
		mStart = (ButtonEntity)env.mLevel.mEntityIds.get("start");
		mBack = (ButtonEntity)env.mLevel.mEntityIds.get("back");
		mDelete = (ButtonEntity)env.mLevel.mEntityIds.get("delete");
		
		mSelectedSlotIndex = -1;
		
		for (int i = 0; i < SLOTS.length; ++i)
		{
			mHighlights[i] = (HidableEntity)env.mLevel.mEntityIds.get("highlight" + (i + 1));
			mHighlights[i].setVisible(false);
		}
		
		mMainButtonPanel = (MainButtonPanel)env.mLevel.mEntityIds.get("main_button_panel");
		
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(18f);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setAntiAlias(true);
		mPaint.setShadowLayer(2f, 0f, 0f, 0x88000000);
		
		// Labels are filled after mSelectedSlotIndex is -1, because setSlotLabels ends by
		// restoring that index as the current profile.
		setSlotLabels();
	}
	
	/**
	 * Reads every slot's name by switching the manager's current profile to each index in turn, so
	 * it must then restore the selection; with nothing selected, -1 is passed back to the manager.
	 */
	protected void setSlotLabels()
	{
		Log.d(TAG, "Updating slot labels");
		Environment env = Environment.sInstance;
		ProfileManager pm = (ProfileManager)ProfileManager.instance();
		for (int i = 0; i < SLOTS.length; ++i)
		{
			pm.setCurrentProfile(i);
			Profile profile = (Profile)pm.getProfile();
			// A profile with a null name is shown as the empty-slot string.
			mSlotLabels[i] = (profile.mName != null) ?
				profile.mName : env.mActivity.getString(R.string.empty_slot);
		}
		pm.setCurrentProfile(mSelectedSlotIndex);
	}
	
	/**
	 * Makes index the manager's current profile and shows only the matching highlight; -1 hides
	 * all three.
	 */
	protected void setSelected(int index)
	{
		Log.d(TAG, "Setting selected index " + index);
		mSelectedSlotIndex = index;
		ProfileManager pm = (ProfileManager)ProfileManager.instance();
		pm.setCurrentProfile(index);
		for (int i = 0; i < SLOTS.length; ++i)
		{
			Log.d(TAG, String.format("Setting mHighlights[%d].mVisible = %d == %d", i, i, mSelectedSlotIndex));
			mHighlights[i].setVisible(i == mSelectedSlotIndex);
		}
	}
	
	public void setVisible(boolean visible)
	{
		// Does nothing when already in the requested state, so repeated calls never restart a
		// slide.
		if (mVisible != visible)
		{
			mVisible = visible;
			
			if (!mVisible)
			{
				// Duration is 300 / 800 = 0.375 s; hiding also clears the selection so no
				// highlight remains.
				mMoveTween.init(PARAM_END, PARAM_START, Math.abs(PARAM_START) / PARAM_SPEED);
				
				setSelected(-1);
			}
			else
			{
				mMoveTween.init(PARAM_START, PARAM_END, Math.abs(PARAM_START) / PARAM_SPEED);
				// Start and delete stay disabled on show until a slot with a name is tapped.
				mDelete.setEnabled(false);
				mStart.setEnabled(false);
			}
			
			// Moving blocks checkTap and isReady until tweenComplete.
			mState = STATE_MOVING;
			mPositionParam = mMoveTween.mValue;
		}
	}
	
	public boolean isReady()
	{
		return (mVisible && mState == STATE_STILL);
	}
	
	@Override
	public void draw(Canvas c)
	{
		Environment env = Environment.sInstance;
		c.save();
		// Shifts to the panel's left edge and the tween's vertical offset; slot 0's label
		// baseline, for example, is at 68.5 - 25 = 43.5 in panel space.
		c.translate(env.mScreenWidth - LEFT_SIDE, mPositionParam);
		drawChildren(c);
		for (int i = 0; i < SLOTS.length; ++i)
		{
			c.drawText(mSlotLabels[i], SLOTS[i].left + SLOT_LEFT_PADDING,
					SLOTS[i].bottom - SLOT_BOTTOM_PADDING, mPaint);
		}
		c.restore();
	}

	@Override
	public void update(float dt)
	{
		mMoveTween.update(dt);
		mPositionParam = mMoveTween.mValue;
		
		updateChildren(dt);
	}

	/**
	 * Returns true when the tap was consumed. Only x is shifted to panel space: taps are accepted
	 * only when visible and still, when the offset is PARAM_END, 0, so y needs no change.
	 */
	public boolean checkTap(float x, float y)
	{
		if (mVisible && mState == STATE_STILL)
		{
			Environment env = Environment.sInstance;
			ProfileManager pm = (ProfileManager)ProfileManager.instance();
			x -= (env.mScreenWidth - LEFT_SIDE);
	
			// Buttons are tested before slots, in the order start, back, delete.
			if (mStart.checkTap(x, y))
			{
				Assert.assertTrue(mSelectedSlotIndex != -1);
				Profile profile = (Profile)pm.getProfile();
				// A profile with no completed levels counts as new.
				if (profile.mLevels.size() == 0)
				{
					// Fresh profile: show the intro story first, then go on to the world map
					Screen.sSharedArgs = StoryScreen.STORY_INTRO;
					// The world map is pushed before switching to the story screen.
					env.mGame.pushScreen(Game.SCREEN_WORLD_MAP);
					env.mGame.changeScreen(Game.SCREEN_STORY);
				}
				else
				{
					// Cleared so the world map never sees a stale story path.
					Screen.sSharedArgs = null;
					env.mGame.changeScreen(Game.SCREEN_WORLD_MAP);
				}
			}
			else if (mBack.checkTap(x, y))
			{
				setVisible(false);
				mMainButtonPanel.setVisible(true);
			}
			else if (mDelete.checkTap(x, y))
			{
				Assert.assertTrue(mSelectedSlotIndex != -1);
				// Makes the selected slot current again before the dialog, since confirmDeleteYes
				// acts on the current profile.
				pm.setCurrentProfile(mSelectedSlotIndex);
				env.showDialog(Game.DIALOG_CONFIRM_DELETE);
			}
			else
			{
				for (int i = 0; i < SLOTS.length; ++i)
				{
					if (SLOTS[i].contains(x, y))
					{
						setSelected(i);
						Profile profile = (Profile)pm.getProfile();
						// An unnamed slot asks for a name; start and delete stay off until
						// enterNameYes.
						if (profile.mName == null)
						{
							mDelete.setEnabled(false);
							mStart.setEnabled(false);
							env.showDialog(Game.DIALOG_ENTER_NAME);
						}
						else
						{
							mDelete.setEnabled(true);
							mStart.setEnabled(true);
						}

						return true;
					}
				}
				
				// A tap inside the panel area but outside every slot and button is not consumed.
				return false;
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Clears and saves the current profile before setSelected(-1) changes the manager's current
	 * profile; the slot then shows as empty.
	 */
	public void confirmDeleteYes()
	{
		Log.d(TAG, "confirmDeleteYes");
		ProfileManager pm = (ProfileManager)ProfileManager.instance();
		Profile profile = (Profile)pm.getProfile();
		profile.reset();
		pm.saveProfile();
		setSelected(-1);
		setSlotLabels();
		mDelete.setEnabled(false);
		mStart.setEnabled(false);
	}
	
	public void confirmDeleteNo()
	{
		Log.d(TAG, "confirmDeleteNo");
	}
	
	/**
	 * setSlotLabels restores mSelectedSlotIndex afterwards, so the newly named slot stays current
	 * and selected.
	 */
	public void enterNameYes(String name)
	{
		Log.d(TAG, "enterNameYes");
		ProfileManager pm = (ProfileManager)ProfileManager.instance();
		Profile profile = (Profile)pm.getProfile();
		profile.mName = name;
		pm.saveProfile();
		setSlotLabels();
		mDelete.setEnabled(true);
		mStart.setEnabled(true);
	}
	
	public void enterNameNo()
	{
		Log.d(TAG, "enterNameNo");
		// Clears the selection so the unnamed slot is not left highlighted.
		setSelected(-1);
	}

	@Override
	public void tweenComplete(Object tweenData)
	{
		// Fires at the end of both the show and hide slides.
		mState = STATE_STILL;
	}
	
	public static final int FUNCTION_ENTER_NAME_YES = 0;
	public static final int FUNCTION_ENTER_NAME_NO = 1;
	public static final int FUNCTION_CONFIRM_DELETE_YES = 2;
	public static final int FUNCTION_CONFIRM_DELETE_NO = 3;
}
