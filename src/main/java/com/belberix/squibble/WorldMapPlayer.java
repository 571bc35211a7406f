package com.belberix.squibble;

import android.graphics.Canvas;
import android.util.Log;

import com.belberix.common.Deque;
import com.belberix.common.Environment;
import com.belberix.common.Util;
import com.belberix.common.entity.Entity;
import com.belberix.common.resource.AnimationState;
import com.belberix.common.tween.ITweenCompleteListener;
import com.belberix.common.tween.Tween;

import junit.framework.Assert;

/**
 * Walks the map along a chain of nodes. mProgress is the fraction (0..1) of the whole chain's
 * length covered so far, driven by mProgressTween; this class is that tween's completion listener.
 */
public class WorldMapPlayer extends Entity implements ITweenCompleteListener {

	public static final String TAG = "WorldMapPlayer";
	
	protected static final String ANIM_IDLE = "idle";
	protected static final float MOVE_SPEED = 140.0f;
	
	protected static final float EPSILON = 0.0001f;
	
	protected boolean mInMotion;
	
	protected Deque<WorldMapNode> mPath;
	protected float mPathLength;	
	protected float mProgress;
	protected final Tween mProgressTween = new Tween(this, null);
	
	protected class Location {
		public WorldMapNode mNode1;
		public WorldMapNode mNode2;
		
		public WorldMapPath mPath;		
		
		public float mPathProgress;
		
		public boolean mBackwards;
	}
	
	protected final Location mLocation = new Location();
	
	protected AnimationState mAnimState;

	protected WorldMapGraph mGraph;

	/**
	 * Must run before setPosition or setTarget, which both use mPath. The deque's capacity is the
	 * graph's node count.
	 */
	public void setGraph(WorldMapGraph graph) {
		mGraph = graph;
		mPath = new Deque<WorldMapNode>(mGraph.mNodes.size());
	}	

	public boolean isStationary() {
		return !mInMotion;
	}

	// Return the distance between two nodes on the path (assuming they are connected)
	protected float getDistance(int node1index, int node2index) {
		float result;

		WorldMapNode node1 = mPath.get(node1index);
		WorldMapNode node2 = mPath.get(node2index);

		if (node1==node2) {
			result = 0.0f;
		} else {
			// Find the connection from node 1 to node 2
			int connection = node1.findConnection(node2.mNodeIndex);
			Assert.assertTrue(connection!=-1);

			result = node1.mPaths[connection].mPath.getLength();
		}	

		return result;
	}

	protected float getDistance(WorldMapNode node1, WorldMapNode node2) {
		float result;		

		if (node1==node2) {
			result = 0.0f;
		} else {
			// Find the connection from node 1 to node 2
			int connection = node1.findConnection(node2.mNodeIndex);
			Assert.assertTrue(connection!=-1);

			result = node1.mPaths[connection].mPath.getLength();
		}	

		return result;
	}

	/**
	 * Turns mProgress into the current segment (mNode1 to mNode2) and a 0..1 progress along it.
	 * Example: segments of 100 and 50, so mPathLength is 150, and mProgress is 0.8. That gives
	 * pathDist 120. The first segment is passed, leaving 20, which is 0.4 of the second segment.
	 */
	protected void findLocation() {
		float pathDist;

		mLocation.mNode1 = mPath.get(0);

		// The pathDistance is how far we've traveled along the entire path
		pathDist = mPathLength * mProgress;

		// If our path contains more than one node we have to find which node is closest to our current progress
		if (mPath.getSize()>1) {

			// The node index is the index of the *second* node
			for (int nodeIndex=1; nodeIndex<mPath.getSize(); ++nodeIndex) {

				// The current location is between node1 and second. We traveled until we reached node1 so we
				// must offset our pathDist with the inbetween distance.
				mLocation.mNode2 = mPath.get(nodeIndex);	

				Assert.assertTrue(mLocation.mNode1!=mLocation.mNode2);

				// Determine the lenght of the path from node1->node2 and check if our pathDistance is
				// greater than this value. A special case is when we have reached the last node. In this case we
				// use epsilon to obtain some tolerance for floating-point round-off errors.
				float pathLength = getDistance(nodeIndex-1, nodeIndex);
				// Without the tolerance, a progress of 1.0 that rounds slightly past the total
				// would match no segment and hit the assert below.
				if (pathLength > pathDist || (nodeIndex==mPath.getSize()-1 && (pathLength + EPSILON) > pathDist)) {
					
					// Yes, obtain the local progress on this curve
					int connection = mLocation.mNode1.findConnection(mLocation.mNode2.mNodeIndex);
					
					Assert.assertTrue(connection!=-1);

					mLocation.mPath = mLocation.mNode1.mPaths[connection].mPath;
				    // The clamp absorbs the epsilon overshoot on the last segment.
				    mLocation.mPathProgress = Util.clamp(pathDist/pathLength, 0.0f, 1.0f);
					mLocation.mBackwards = mLocation.mNode1.mPaths[connection].mPathReverse;

					// Done!
					return;
				}

				// No, we haven't reached the path our current location with on it yet, so substract this path length
				// from our total distance and move along to the next node.
				pathDist -= pathLength;
				mLocation.mNode1 = mLocation.mNode2;
			}		

			Assert.assertTrue("Could not find out location on our current path", false);
		} else {
			// If the path length is one find out how far we are along the connection between our current position
			// (at node1) and node2.
			mLocation.mNode2 = mGraph.mNodes.get(mLocation.mNode1.mConnectionList[0]);
								
			mLocation.mPath = mLocation.mNode1.mPaths[0].mPath;
			mLocation.mPathProgress = 0.0f;
			mLocation.mBackwards = mLocation.mNode1.mPaths[0].mPathReverse;
		}
	}

	public void setTarget(WorldMapNode target) {

		mInMotion = false;	

		Log.d(TAG, "New target set: " + target.mProps.id);
		findLocation();
		Log.d(TAG, "Location is: " + mLocation.mNode1.mProps.id + ", " + mLocation.mNode2.mProps.id + ", " + "local progress = " + mLocation.mPathProgress);

		// mPath is handed to findPath and afterwards read as the new route, starting at mNode1.
		if (mGraph.findPath(mLocation.mNode1, target, mPath)) {
			mPathLength = 0.0f;

			// Calculate the path length from the very first node to the last node
			for (int i=1; i<mPath.getSize(); ++i) {
				mPathLength += getDistance(i-1, i);
			}
			
			mProgress = 0.0f;
			
			// Next, insert at the front the last node we passed (including in-between a specific path)
			if (mPath.getSize()>1 && mPath.get(1)==mLocation.mNode2) {
				mProgress += mLocation.mPathProgress * mLocation.mPath.getLength() / mPathLength;		
				findLocation();
				Log.d(TAG, "case1, Corrected location is: " + mLocation.mNode1.mProps.id + ", " + mLocation.mNode2.mProps.id + ", " + "local progress = " + mLocation.mPathProgress);
			} else {
				// Otherwise the player walks back, so mNode2 becomes the start and the part from
				// mNode2 to here is counted as done.
				mPath.push_front(mLocation.mNode2);
				// This must precede the next line, which divides by the enlarged total.
				mPathLength += mLocation.mPath.getLength();
				mProgress += (1.0f - mLocation.mPathProgress) * mLocation.mPath.getLength() / mPathLength;			
				findLocation();
				Log.d(TAG, "case2, Corrected location is: " + mLocation.mNode1.mProps.id + ", " + mLocation.mNode2.mProps.id + ", " + "local progress = " + mLocation.mPathProgress);
			}
			
			// We have succesfully found our most recent node on the path (the very first one in mPath).
			Log.d(TAG, "Found a path!");
			for (int i=0; i<mPath.getSize(); ++i) {
				Log.d(TAG, "NODE " + mPath.get(i).mProps.id);
			}
			Log.d(TAG, "Absolute progress = " + mProgress);
			
			float travel = 1.0f - mProgress;
			// With nothing left to travel no tween starts and mInMotion stays false.
			if (travel>0.0f) {
				// The duration is the remaining distance over MOVE_SPEED. Example: 0.5 of 280 at
				// 140 takes 1 second.
				mProgressTween.init(mProgress, 1.0f, travel * mPathLength / (MOVE_SPEED));
				mInMotion = true;
			}

		} else {			
			Log.e(TAG, "Failed to find path to node");
			setPosition(mLocation.mNode1);
		}

	}
	
	/**
	 * Resets the route to this single node and places the player at the start or end of its first
	 * path, depending on mPathReverse.
	 */
	public void setPosition(WorldMapNode node) {
		mPath.empty();		
		mPath.push_back(node);
		mPathLength = 0.0f;
		mProgress = 0.0f;
		
		float offset = (node.mPaths[0].mPathReverse)?1.0f:0.0f;
		node.mPaths[0].mPath.mCurve.evaluate(offset, mPos);
	}
	

	@Override
	public void init() {
		// Load the player animation
		Environment env = Environment.sInstance;
		int animHandle = env.mLevel.mAnims.load("common/squibble/anim.def");
		mAnimState = new AnimationState(env.mLevel.mAnims.get(animHandle));
		mAnimState.setTrack(ANIM_IDLE);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(mAnimState.mCurrent, mPos.x - (mWidth/2.0f), mPos.y - (mHeight/2.0f), null);
	}

	@Override
	public void update(float dt) {
		mAnimState.update(dt);

		// Once the tween is done, mProgress keeps its last value.
		if (!mProgressTween.isDone()) {
			mProgressTween.update(dt);
			mProgress = mProgressTween.mValue;
		}

		findLocation();
		
		// Reversed connections run their curve from the far end.
		float progress = (mLocation.mBackwards)?(1.0f-mLocation.mPathProgress):mLocation.mPathProgress;
		mLocation.mPath.mCurve.evaluate(progress, mPos);
	}

	@Override
	public void tweenComplete(Object obj) {
		mInMotion = false;
		
		findLocation();
		Log.d(TAG, "Arrived at target, current location is: " + mLocation.mNode1.mProps.id + ", " + mLocation.mNode2.mProps.id + ", " + "local progress = " + mLocation.mPathProgress);
		
		// On arrival, collapse the route to mNode2 so the next setTarget starts from it.
		if ((1.0f-mLocation.mPathProgress)<EPSILON) {
			setPosition(mLocation.mNode2);
		}
	}
	
}
