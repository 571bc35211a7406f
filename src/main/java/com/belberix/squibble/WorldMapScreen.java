package com.belberix.squibble;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.view.KeyEvent;

import com.belberix.common.Environment;
import com.belberix.common.Globals;
import com.belberix.common.InputEvent;
import com.belberix.common.Level;
import com.belberix.common.LevelLoader;
import com.belberix.common.Util;
import com.belberix.common.physics.Vector2;

import java.util.Iterator;

/**
 * Loads the world map level, wires the graph, player and HUD, and turns touches into camera drags,
 * HUD actions or player targets.
 */
public class WorldMapScreen extends Screen {

	public static final String TAG = "WorldMapScreen";
	public static final String FIRST_LEVEL = "lab_1";
	public static final String LAST_LEVEL = "dock_5";
	
	public Level mLevel;

	public WorldMapPlayer mPlayer;
	public WorldMapHud mHud;

	public WorldMapGraph mGraph;
	protected WorldMapNode mTapDownTarget;
	protected final Vector2 mTapDownLocation = new Vector2();

	protected final Vector2 mDragAnchor = new Vector2();	
	protected final Vector2 mCameraTarget = new Vector2();	
	
	public MuteEntity mMute;
	
	protected final RectF mTemp = new RectF();	
	protected final Matrix mButtonInv = new Matrix();
	protected final float mPoint[] = new float[2];	

	@Override
	public void init() {
		Environment env = Environment.sInstance;
		Profile profile = (Profile) ProfileManager.instance().getProfile();

		// Load the pre-exported level
		mLevel = new Level("world_map");
		// Assigned before loading and mLevel.init(), because entity init reads
		// Environment.sInstance.mLevel, as WorldMapPlayer.init does.
		env.mLevel = mLevel;
		mLevel.registerGeometry();

		// Manually create the LevelLoader and load the world map.
		LevelLoader loader = new LevelLoader(mLevel, new EntityFactory());
		loader.load("world_map.svg");
		if (mLevel.mLoaded==false) {
			Log.e(TAG, "Level load failed");
		}

		mMute = (MuteEntity) mLevel.mEntityIds.get("mute");
		
		// Construct a world graph that can be used to find paths between stages.
		mGraph = new WorldMapGraph();

		// Hacky solution to gain access to the graph from all graph nodes.
		WorldMapNode.sOwnerGraph = mGraph;

		// Initialize all entities in the level
		mLevel.init();

		// Look for the start node with the pre-defined level name. This is a magic value and must exist.
		WorldMapNode startNode = (WorldMapNode) mLevel.mEntityIds.get(FIRST_LEVEL);

		// Initialize this graph with the semi-random node (we should scan the level for the *first*
		// node instead of just one random one
		mGraph.init(startNode);		
		
		// Go throug the profile and enable all the levels we have unlocked.
		Iterator<String> entries = profile.mLevels.keySet().iterator();
		while(entries.hasNext()) {

			// Obtain the name of this level and find it in the current level
			String name = entries.next();
			WorldMapNode node = (WorldMapNode) mLevel.mEntityIds.get(name);

			// Enable it or report an error to logcat
			if (node!=null) {	
				// Only node ids present as profile keys are complete. Keys with no matching node
				// are logged and skipped.
				node.setState(WorldMapNode.STATE_COMPLETE);
			} else {
				Log.e(TAG, "Found a level key in the profile that does not exist in the level: " + name);
			}
		}		

		// Find our player objet (again we use magic names here)
		mPlayer = (WorldMapPlayer) mLevel.mEntityIds.get("player");
		// Must precede setPosition below, which needs the mPath created here.
		mPlayer.setGraph(mGraph);

		// Find the HUD entity
		mHud = (WorldMapHud) mLevel.mEntityIds.get("hud");

		WorldMapNode playerNode = startNode;
		// sSharedArgs may name a node id. If it is null or matches no node, the player starts at
		// FIRST_LEVEL.
		if (Screen.sSharedArgs!=null) {
			playerNode = (WorldMapNode) mLevel.mEntityIds.get(Screen.sSharedArgs);

			if (playerNode==null) {
				playerNode = startNode;
			}
		}
		
		mPlayer.setPosition(playerNode);		
		mHud.setData(playerNode);
		
		// Warp our camera to the current location
		mCameraTarget.set(mPlayer.mPos);
		// The camera is moved as well as targeted so the map opens on the player without panning.
		env.mCamera.move(mCameraTarget);
		env.mCamera.setTarget(mCameraTarget);
		env.mCamera.calculateMatrices();

	}

	@Override
	public void draw(Canvas canvas) {		
		Environment env = Environment.sInstance;		

		// Setup camera transform
		canvas.save();
		canvas.concat(env.mCamera.mView);

		// Draw the level using this camera
		final int layers = env.mLevel.mLayers.length;
		for (int i=0; i<layers; ++i) {
			env.mLevel.mLayers[i].draw(canvas);
		}
		
		// Undo camera
		canvas.restore();
	}

	@Override
	public void update(float dt) {
		Environment env = Environment.sInstance;
		
		// When the player is in motion follow it along the path.
		// Otherwise move to a target location that can be different than the one the player has paths to.	
		if (mPlayer.mInMotion) {
			mCameraTarget.set(mPlayer.mPos);
		}
		// This keeps the view inside the level. Example: screen width 800 and level width 2000
		// limit x to between 400 and 1600.
		mCameraTarget.x = Util.clamp(mCameraTarget.x, env.mScreenWidth / 2.0f, env.mLevel.mWidth - env.mScreenWidth / 2.0f);
        mCameraTarget.y = Util.clamp(mCameraTarget.y, env.mScreenHeight / 2.0f, env.mLevel.mHeight - env.mScreenHeight / 2.0f);
		
		env.mCamera.setTarget(mCameraTarget);
		env.mCamera.update(dt);

		// Update all layers in the level
		final int layers = env.mLevel.mLayers.length;
		for (int i=0; i<layers; ++i) {
			env.mLevel.mLayers[i].update(dt);
		}
		
		mHud.setActive(mPlayer.isStationary());
	}

	@Override
	public void onInputEvent(InputEvent input) {
		if (input.mEventType==InputEvent.EVENT_TYPE_TOUCH) {
			Environment env = Environment.sInstance;

			// Map the touch coordinate to world coordinates
			mPoint[0] = input.mPos.x;
			mPoint[1] = input.mPos.y;
			env.mCamera.mViewInv.mapPoints(mPoint);
			float tapX = mPoint[0];
			float tapY = mPoint[1];

			// Check what kind of event we're dealing with
			if (input.mAction == InputEvent.ACTION_TOUCH_MOVE) {
				// For drag-events we simply move the camera.
				float dx = input.mPos.x - mDragAnchor.x;
				float dy = input.mPos.y - mDragAnchor.y;
				
				mCameraTarget.x -= dx;
		        mCameraTarget.y -= dy;
				
				// Update our anchor indicating we've processed this event
				mDragAnchor.set(input.mPos);		

				// Once the player moves beyond a certain distance we cancel the tap target.
				float distSq = Vector2.distanceSq(mTapDownLocation, input.mPos);
				// Squared 40-unit slop, which avoids a square root.
				if (distSq>(40.0f*40.0f)) {
					mTapDownTarget = null;
				}

			} else if (input.mAction == InputEvent.ACTION_TOUCH_DOWN) {
				// Record our current anchor and check if our touch-point is inside a graph node.			     	
				mDragAnchor.set(input.mPos);

				// Check tap with HUD buttons first
				if (mHud.checkPlayTap(input.mPos.x, input.mPos.y)) {
					WorldMapNode node = mHud.getData();
					
					// Passes the chosen level id to the next screen. lab_1 gets one extra screen
					// pushed after the first.
					Screen.sSharedArgs = new String(node.mProps.id);				
					GameScreen.sLevelAttempts = 0;
					
					env.mGame.pushScreen(Game.SCREEN_GAME);
					if (node.mProps.id.equals("lab_1")) {
						env.mGame.pushScreen(Game.SCREEN_HOW_TO);
					}
					env.mGame.nextScreen();
				} else if (mMute.checkTap(input.mPos.x, input.mPos.y)) {
					mMute.toggle();
				} else { 
					WorldMapNode tapNode = mGraph.checkTap(tapX, tapY);
					mTapDownTarget = tapNode;
					mTapDownLocation.set(input.mPos);
				}

			} else if (input.mAction == InputEvent.ACTION_TOUCH_UP) {
				// Check if we let go on the previous target and start moving the player if so.
				if (mTapDownTarget!=null) {

					WorldMapNode tapNode = mGraph.checkTap(tapX, tapY);			        
					// The tap must begin and end on the same node.
					if (tapNode!=null && tapNode==mTapDownTarget) {
						if (Globals.freeMode()==false || Globals.isLevelIncluded(tapNode.mProps.id)) {
							
							// Locked nodes are ignored.
							if (tapNode.getState()!=WorldMapNode.STATE_LOCKED) {
								mPlayer.setTarget(tapNode);			        	    
								mHud.setData(tapNode);	

								// Request a garbage collection to free up memory.
								System.gc();
							}						

						} else {
							// In free mode, a level outside the included set switches screens with
							// the HUD's current node id.
							Screen.sSharedArgs = new String(mHud.getData().mProps.id);
							env.mGame.changeScreen(Game.SCREEN_UPSELL);  
						}						
					}
				}
			}

		} else if (input.mAction == InputEvent.ACTION_KEY_DOWN) {
			// The back button is used to quit at this stage
			if (input.mKeyCode == KeyEvent.KEYCODE_BACK) {			
				Environment.sInstance.mGame.changeScreen(Game.SCREEN_MENU);
			}
		}
	}
	
	@Override
	public void onMutedChanged(boolean muted) {
		mMute.onMutedChanged(muted);
	}

}
