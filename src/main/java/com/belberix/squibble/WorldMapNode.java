/*
 * Represents one level on the world map, with a lock state that picks its animation track and
 * spreads to linked nodes. In init, each node registers with the static sOwnerGraph to get its
 * index and starts locked. The graph then calls resolveConnections on every node, which records
 * each listed link on both ends, and afterwards finalizeConnections, which turns the temporary
 * lists into arrays. mConnectionList and mPaths are parallel: entry i holds the neighbor's index
 * and the path with its direction.
 */
package com.belberix.squibble;

import android.graphics.Canvas;

import com.belberix.common.Environment;
import com.belberix.common.Globals;
import com.belberix.common.entity.AnimatedEntity;

import java.util.ArrayList;

import junit.framework.Assert;

public class WorldMapNode extends AnimatedEntity {
    public static final int STATE_LOCKED = 0;
    public static final int STATE_UNLOCKED = 1;
    public static final int STATE_COMPLETE = 2;

    public static final float TAP_RADIUS = 40.0f;
    public static final float TAP_RADIUS_SQ = TAP_RADIUS * TAP_RADIUS;

    /**
     * Must be set before any node's init runs, which asserts it is non-null. Nodes also look up
     * neighbors in its node list.
     */
    public static WorldMapGraph sOwnerGraph;

    public int mNodeIndex;
    public int mState;
    public int[] mConnectionList;
    public Connection[] mPaths;

    public int getState() { return mState; }

    /**
     * In free mode, a level that is not included shows the "pay" track whatever its state.
     */
    protected void setTrack(String prefix) {
        if (Globals.freeMode() && !Globals.isLevelIncluded(mProps.id)) {
            mAnimState.setTrack("pay");
        } else {
            mAnimState.setTrack(prefix);
        }
    }

    /**
     * Completing a node unlocks its forward neighbors. Locking a node relocks every neighbor in
     * both directions, and each relocked neighbor recurses in turn. Both cases index
     * mConnectionList, so they assume finalizeConnections has run.
     */
    public void setState(int state) {
        mState = state;
        switch (mState) {
        case STATE_LOCKED:
            setTrack("locked");
            lockChildren();
            break;

        case STATE_UNLOCKED:
            setTrack("unlocked");
            break;

        case STATE_COMPLETE:
            setTrack("complete");
            unlockChildren();
            break;
        }
    }

    public static class Connection {
        public boolean mPathReverse;
        public WorldMapPath mPath;

        /**
         * Looks up the path entity by id in the current level. reverse marks the copy stored on
         * the far end of the link.
         */
        public Connection(String id, boolean reverse) {
            Environment env = Environment.sInstance;
            mPath = (WorldMapPath) env.mLevel.mEntityIds.get(id);
            mPathReverse = reverse;
        }
    }

    protected ArrayList<Integer> mTempConnectionList;
    protected ArrayList<Connection> mTempPaths;

    public void addConnection(int index, Connection c) {
        mTempConnectionList.add(Integer.valueOf(index));
        mTempPaths.add(c);
    }

    /**
     * Linear search for a neighbor's slot. The index is valid in both mConnectionList and mPaths,
     * and it is -1 when the node is not linked.
     */
    public int findConnection(int nodeIndex) {
        for (int i = 0; i < mConnectionList.length; ++i) {
            if (mConnectionList[i] == nodeIndex) {
                return i;
            }
        }
        return -1;
    }

    protected void unlockChildren() {
        for (int i = 0; i < mConnectionList.length; ++i) {
            // Only forward links, the ones this node listed itself, open their neighbor and enable
            // their path.
            if (!mPaths[i].mPathReverse) {
                WorldMapNode n = sOwnerGraph.mNodes.get(mConnectionList[i]);
                if (n.getState() == STATE_LOCKED) {
                    n.setState(STATE_UNLOCKED);
                }
                mPaths[i].mPath.mEnabled = true;
            }
        }
    }

    protected void lockChildren() {
        for (int i = 0; i < mConnectionList.length; ++i) {
            WorldMapNode n = sOwnerGraph.mNodes.get(mConnectionList[i]);
            if (n.getState() != STATE_LOCKED) {
                n.setState(STATE_LOCKED);
            }
            mPaths[i].mPath.mEnabled = false;
        }
    }

    public void resolveConnections() {
        final Environment env = Environment.sInstance;
        // The property holds node and path ids in pairs. For example, "n2,p1,n3,p2" links this
        // node to n2 over p1 and to n3 over p2, adding forward entries here and reversed ones on
        // n2 and n3.
        if (!"".equals(mProps.connections)) {
            String[] split = mProps.connections.split(",");
            Assert.assertTrue(split.length % 2 == 0);
            for (int i = 0; i < split.length; i += 2) {
                String nodeId = split[i].trim();
                String pathId = split[i + 1].trim();

                // The named node must already be registered and not yet finalized, since its index
                // is read and its temporary lists are appended to.
                int index = ((WorldMapNode)env.mLevel.mEntityIds.get(nodeId)).mNodeIndex;
                addConnection(index, new Connection(pathId, false));
                sOwnerGraph.mNodes.get(index).addConnection(mNodeIndex,
                    new Connection(pathId, true));
            }

        }
    }

    public void finalizeConnections() {
        mConnectionList = new int[mTempConnectionList.size()];
        for (int i = 0; i < mTempConnectionList.size(); ++i) {
            mConnectionList[i] = mTempConnectionList.get(i).intValue();
        }
        // With the temporary lists dropped, addConnection can no longer be used on this node.
        mTempConnectionList = null;

        mPaths = new Connection[mTempPaths.size()];
        // toArray fills the presized array in insertion order, so mPaths stays parallel to
        // mConnectionList.
        mPaths = mTempPaths.toArray(mPaths);
        mTempPaths = null;
    }

    @Override
    public void init() {
        super.init();
        Assert.assertTrue(sOwnerGraph != null);
        mNodeIndex = sOwnerGraph.reportNode(WorldMapNode.this);
        mTempConnectionList = new ArrayList<Integer>(10);
        mTempPaths = new ArrayList<Connection>(10);

        // The state is set directly rather than through setState, because the connection arrays
        // that lockChildren walks do not exist yet.
        mState = STATE_LOCKED;
        setTrack("locked");
    }

    @Override
    public void draw(Canvas c) {
        c.save();
        c.concat(mMatrix);

        c.drawBitmap(mAnimState.mCurrent, 0, 0, Environment.sInstance.mPaint);
        drawChildren(c);

        c.restore();
    }
}
