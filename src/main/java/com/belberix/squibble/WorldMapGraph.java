/*
 * Holds the world-map nodes as an indexed graph, picks the node nearest a tap, and finds walking
 * routes between nodes. Nodes register through reportNode, which hands back the index used in
 * every per-node array. init must run after all nodes have registered, because it sizes the search
 * arrays to the node count and builds each node's links. findPath resets those arrays, runs a
 * Dijkstra search that skips locked nodes and respects path direction, and rebuilds the route from
 * the predecessor array.
 */
package com.belberix.squibble;

import android.util.Log;

import com.belberix.common.Deque;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class WorldMapGraph {
    public static final String TAG = "WorldMapGraph";

    public WorldMapNode mRoot;
    protected final ArrayList<WorldMapNode> mNodes = new ArrayList<WorldMapNode>(20);

    /**
     * The returned position becomes the node's mNodeIndex and indexes mPrevious, mDistance and
     * mVisited, which init sizes to the count registered by then.
     */
    public int reportNode(WorldMapNode n) {
        mNodes.add(n);
        return mNodes.size() - 1;
    }

    /**
     * Finds the node whose center (position plus half its size) is closest to the tap by squared
     * distance, and ties keep the earlier node. For example, a 40x40 node at (100, 100) has its
     * center at (120, 120). A tap at (150, 160) is 30²+40² = 2500 from it, which is over
     * TAP_RADIUS_SQ of 1600, so the result is null.
     */
    public WorldMapNode checkTap(float x, float y) {
        WorldMapNode closest = null;
        float distSq = Float.MAX_VALUE;
        for (int i = 0; i < mNodes.size(); ++i) {
            WorldMapNode node = mNodes.get(i);
            float tapX = x - node.mPos.x - node.mWidth / 2;
            float tapY = y - node.mPos.y - node.mHeight / 2;
            float nodeDistSq = tapX * tapX + tapY * tapY;
            if (nodeDistSq < distSq) {
                closest = node;
                distSq = nodeDistSq;
            }
        }

        // Returns null when no nodes are registered, or when even the nearest center lies beyond
        // TAP_RADIUS.
        if (closest == null || distSq > WorldMapNode.TAP_RADIUS_SQ) {
            return null;
        }

        return closest;
    }

    protected int[] mPrevious;
    protected float[] mDistance;
    protected boolean[] mVisited;

    public void init(final WorldMapNode root) {
        mRoot = root;
        // Unlocking goes through setState, so the root's animation track changes along with its
        // state.
        if (mRoot.getState() == WorldMapNode.STATE_LOCKED) {
            mRoot.setState(WorldMapNode.STATE_UNLOCKED);
        }
        mPrevious = new int[mNodes.size()];
        mDistance = new float[mNodes.size()];
        mVisited = new boolean[mNodes.size()];

        // Resolving a node also adds reverse connections to other nodes, so all
        // nodes are resolved before any is finalized
        for (int i = 0; i < mNodes.size(); ++i) {
            mNodes.get(i).resolveConnections();
        }
        for (int i = 0; i < mNodes.size(); ++i) {
            mNodes.get(i).finalizeConnections();
        }
    }

    /**
     * On success, nodeList is emptied and refilled from 'from' through 'to', inclusive. If from
     * equals to, it holds just that node. On failure, nodeList is left as it was.
     */
    public boolean findPath(
            WorldMapNode from,
            WorldMapNode to,
            Deque<WorldMapNode> nodeList) {

        // The three arrays are shared across calls, so every search starts by resetting them.
        Arrays.fill(mDistance, Float.POSITIVE_INFINITY);
        Arrays.fill(mPrevious, -1);
        Arrays.fill(mVisited, false);

        boolean pathFound = dijkstra(from, to);
        if (pathFound) {
            // Walk the chain of previous nodes to build the walk list
            nodeList.empty();
            nodeList.push_front(to);
            int nodeIndex = to.mNodeIndex;
            while (mPrevious[nodeIndex] != -1) {
                nodeIndex = mPrevious[nodeIndex];
                nodeList.push_front(mNodes.get(nodeIndex));
            }
        }

        return pathFound;
    }

    /**
     * An O(n²) Dijkstra over the node arrays. Each round picks the unvisited, non-locked node with
     * the smallest tentative distance and returns true once that node is the target. Otherwise it
     * relaxes that node's edges by path length. It relies on findPath having reset the arrays.
     */
    protected boolean dijkstra(final WorldMapNode from, final WorldMapNode to) {
        mDistance[from.mNodeIndex] = 0;
        for(int k = 0; k < mNodes.size(); ++k) {
            int nearestIndex = 0;
            float nearestDistance = Float.POSITIVE_INFINITY;
            for (int i = 0; i < mDistance.length; ++i) {
                if (!mVisited[i] &&
                    mNodes.get(i).getState() != WorldMapNode.STATE_LOCKED &&
                    mDistance[i] < nearestDistance) {
                    nearestIndex = i;
                    nearestDistance = mDistance[i];
                }
            }

            // Fail out if we are trying to consider disconnected nodes
            if (mDistance[nearestIndex] == Float.POSITIVE_INFINITY) {
                break;
            }

            WorldMapNode nearest = mNodes.get(nearestIndex);
            mVisited[nearestIndex] = true;

            // The target's distance can no longer shrink once it is picked, so mPrevious already
            // holds its whole chain.
            if (nearest == to) {
                Log.d(TAG, "Aborting, found target node");
                return true;
            }

            for (int i = 0; i < nearest.mConnectionList.length; ++i) {
                int neighborIndex = nearest.mConnectionList[i];
                if (mVisited[neighborIndex]) {
                    continue;
                }
                WorldMapNode neighbor = mNodes.get(neighborIndex);

                // Verify path availability
                if (nearest.getState() == WorldMapNode.STATE_UNLOCKED &&
                    !nearest.mPaths[i].mPathReverse) {
                    continue;
                }
                if (neighbor.getState() == WorldMapNode.STATE_UNLOCKED &&
                    nearest.mPaths[i].mPathReverse) {
                    continue;
                }

                // Path length is the edge weight. For example, a node at distance 120 across a
                // path of length 80 offers 200, which is kept only if it is below the neighbor's
                // current distance.
                float distance = mDistance[nearest.mNodeIndex] +
                    nearest.mPaths[i].mPath.getLength();
                if (distance < mDistance[neighborIndex]) {
                    mDistance[neighborIndex] = distance;
                    mPrevious[neighborIndex] = nearest.mNodeIndex;
                }
            }
        }
        return false;
    }

    /**
     * Orders nodes by their tentative distance in mDistance, ascending. The result only means
     * something while the arrays hold a search's values.
     */
    protected class NodeDistanceComparator
			implements Comparator<WorldMapNode> {
        public int compare(final WorldMapNode a, final WorldMapNode b) {
            float aDist = mDistance[a.mNodeIndex];
            float bDist = mDistance[b.mNodeIndex];

            return aDist - bDist < 0 ? -1 : aDist - bDist > 0 ? 1 : 0;
        }
    }

}
