package com.belberix.common;

import android.graphics.Color;
import android.util.Log;

import com.belberix.common.entity.Entity;
import com.belberix.common.physics.CollisionGroup;
import com.belberix.common.resource.AnimationResourceMap;
import com.belberix.common.resource.BitmapResourceMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data structure to hold all state for an individual game level
 * 
 * This data structure is filled in by the LevelLoader class.  Once
 * loaded, the Level's geometry should be registered with the physics
 * engine and its state reset via the init() method.
 * 
 * The level holds its layers, the complete list of entities, and an
 * id->entity map mapping the entity ids defined in the source SVG to
 * the actual entities themselves.
 */
public class Level
{
	public static final String TAG = "Level";
	
	// --- Source data ---
	public final String mName;
	/**
	 * LevelLoader sets this only after every layer has been read. It stays false when loading
	 * aborts.
	 */
	public boolean mLoaded;
	public float mWidth, mHeight;
	public Layer[] mLayers;
	// Entity uids are offsets into mEntities 
	public HashMap<String, Layer> mLayerIds = new HashMap<String, Layer>(8);
	public HashMap<String, Entity> mEntityIds = new HashMap<String, Entity>(64);
	public ArrayList<Entity> mEntities = new ArrayList<Entity>(64);

	// --- Rendering data ---
	public BitmapResourceMap mBitmaps = new BitmapResourceMap(32);
	public AnimationResourceMap mAnims = new AnimationResourceMap(32, mBitmaps);
	
	// --- Collision data ---
	public CollisionGroup mCollisionGeom = new CollisionGroup(256, Color.WHITE);
	public CollisionGroup mBoundaryGeom = new CollisionGroup(8, Color.GRAY);
	public CollisionGroup mHurtyGeom = new CollisionGroup(128, Color.RED);
	public CollisionGroup mHurtyNPCGeom = new CollisionGroup(16, Color.RED);
	public CollisionGroup mNeutralNPCGeom = new CollisionGroup(16, Color.RED);
	public CollisionGroup mPlayerGeom = new CollisionGroup(4, Color.GREEN);
	public CollisionGroup mItemGeom = new CollisionGroup(128, Color.CYAN);
	public CollisionGroup mExitGeom = new CollisionGroup(8, Color.YELLOW);
	
	// --- progress data ---
	public int mItemsCollected;		// Items collected by player
	public int mTotalItems;			// Items available in level
	
	
	public Level(String name)
	{
		mName = name;
	}
	
	
	/**
	 * Call once after a successful load and before init(). Only the player group gets collision
	 * targets here, and it is checked against all seven other groups.
	 */
	public void registerGeometry()
	{
		Environment env = Environment.sInstance;
		
		// Tell the player who he should collide with
		mPlayerGeom.mCollidesWith.add(mCollisionGeom);
		mPlayerGeom.mCollidesWith.add(mBoundaryGeom);
		mPlayerGeom.mCollidesWith.add(mHurtyGeom);
		mPlayerGeom.mCollidesWith.add(mHurtyNPCGeom);
		mPlayerGeom.mCollidesWith.add(mNeutralNPCGeom);
		mPlayerGeom.mCollidesWith.add(mItemGeom);
		mPlayerGeom.mCollidesWith.add(mExitGeom);
		
		// Register collision groups with the physics engine
		env.mPhysics.registerGroup(mPlayerGeom);
		env.mPhysics.registerGroup(mCollisionGeom);
		env.mPhysics.registerGroup(mBoundaryGeom);
		env.mPhysics.registerGroup(mHurtyGeom);
		env.mPhysics.registerGroup(mHurtyNPCGeom);
		env.mPhysics.registerGroup(mNeutralNPCGeom);
		env.mPhysics.registerGroup(mItemGeom);
		env.mPhysics.registerGroup(mExitGeom);
	}
	
	
	/**
	 * Needs mLayers, which only a finished load sets; calling it earlier throws
	 * NullPointerException. The counters are zeroed before the layers init, so any counts made
	 * during that init are kept.
	 */
	public void init()
	{
		mItemsCollected = 0;
		mTotalItems = 0;
		
		// Allow the layers to tell their children to init their state
		for (int i = 0; i < mLayers.length; i++)
			mLayers[i].init();
	}
	
	
	public void debugDumpResourceMaps()
	{
		Log.d(TAG, "Bitmaps:");
		mBitmaps.debugDump();
		
		Log.d(TAG, "Animations:");
		mAnims.debugDump();
	}
}
