/*
 * Collision tests between pairs of particles. check dispatches on the concrete types of the pair
 * to a circle-vs-segment, circle-vs-hull or circle-vs-circle routine. Each routine measures
 * penetration depth and, when resolve is set, hands a unit normal and the depth to
 * CollisionResolver. rayCastQuery intersects a ray with a hull's edges that face it, or with a
 * segment. Scratch vectors come from a static pool and static fields that every call shares.
 */
package com.belberix.common.physics;

import junit.framework.Assert;

public class CollisionDetector
{
    public static final String TAG = "CollisionDetector";

    /**
     * Each routine releases every vector it allocates on each return path; circleVsSegment holds
     * five at once.
     */
    protected static VectorPool sPool = new VectorPool(8);

    // reusable stuff
    private static Vector2 sRayOrigin = new Vector2();
    private static Vector2 sRayDir = new Vector2();
    private static Vector2 sSegPoint1 = new Vector2();
    private static Vector2 sSegPoint2 = new Vector2();
    public static Interval sInterval1 = new Interval();
    public static Interval sInterval2 = new Interval();

    public static void check(Particle a, Particle b)
    {
        if (a.mFixed && b.mFixed)
        {
            return;    // no collision if both are fixed
        }
        
        // Pairs not listed here, such as segment vs segment or hull vs hull, are ignored. In the
        // mixed cases the circle is always passed first whatever the argument order, so it is
        // particle A in the resolver.
        if (a instanceof CircleParticle && b instanceof SegmentParticle)
        {
            circleVsSegment((CircleParticle)a, (SegmentParticle)b, true);
        }
        else if (a instanceof SegmentParticle && b instanceof CircleParticle)
        {
            circleVsSegment((CircleParticle)b, (SegmentParticle)a, true);
        }
        else if (a instanceof ConvexHull && b instanceof CircleParticle)
        {
            circleVsHull((CircleParticle)b, (ConvexHull)a, true);
        }
        else if (a instanceof CircleParticle && b instanceof ConvexHull)
        {
            circleVsHull((CircleParticle)a, (ConvexHull)b, true);
        }
        else if (a instanceof CircleParticle && b instanceof CircleParticle)
        {
            circleVsCircle((CircleParticle)a, (CircleParticle)b, true);
        }
    }

    // returns the ray parameter of the nearest hit, -1 otherwise
    public static float rayCastQuery(Particle collider, float ox, float oy, float dx, float dy)
    {
        // The direction need not be unit length: the returned t is in multiples of it, so t = 1 is
        // the point ox + dx, oy + dy.
        sRayOrigin.set(ox, oy);
        sRayDir.set(dx, dy);
        if (collider instanceof ConvexHull)
        {
            float min = Float.MAX_VALUE;
            ConvexHull hull = (ConvexHull)collider;
            // Edges whose normal n has a non-negative dot product with the direction, parallel
            // edges included, are skipped.
            for (int i = 0; i < hull.mEdges.length; i++)
            {
                // back-face culling
                if (hull.mEdges[i].n.dot(sRayDir) >= 0.0f)
                {
                    continue;
                }

                // Edge endpoints are stored relative to the hull position, so they are moved into
                // world space before the test.
                sSegPoint1.set(hull.mPos);
                sSegPoint1.add(hull.mEdges[i].p1);
                sSegPoint2.set(hull.mPos);
                sSegPoint2.add(hull.mEdges[i].p2);
                float t = CollisionUtils.testRaySegment(sRayOrigin, sRayDir, sSegPoint1, sSegPoint2);
                if (t == Float.NaN)
                {
                    continue;
                }
                else if (t < min && t >= 0.0f)
                {
                    min = t;
                }
            }
            // Float.MAX_VALUE here means no edge gave a hit at or ahead of the origin, so the
            // method goes on to return -1.
            if (min < Float.MAX_VALUE)
            {
                return min;
            }
        }
        else if (collider instanceof SegmentParticle)
        {
            SegmentParticle segment = (SegmentParticle)collider;
            segment.getPoint1(sSegPoint1);
            segment.getPoint2(sSegPoint2);
            float t = CollisionUtils.testRaySegment(sRayOrigin, sRayDir, sSegPoint1, sSegPoint2);
            if (t != Float.NaN && t >= 0.0f)
                return t;
        }
        else if (collider instanceof CircleParticle)
        {
            // Circles and any other particle type fail the assertion and throw instead of
            // returning -1.
            Assert.assertTrue("ray cast vs circle not implemented yet", false);
        }
        else
        {
            Assert.assertTrue("Unknown particle type", false);
        }
        return -1.0f;
    }


    // Collision routines

    public static boolean circleVsCircle(CircleParticle c1, CircleParticle c2, boolean resolve)
    {
        // d points from c2 to c1. Depth is the sum of the radii minus the distance between
        // centres: radii 2 and 3 with centres 4 apart give depth 1.
        Vector2 d = sPool.allocate();
        d.set(c1.mPos.x - c2.mPos.x, c1.mPos.y - c2.mPos.y);
        float depth = (c1.getRadius() + c2.getRadius() - d.length());
        if (resolve && depth > 0.0f)
        {
            d.normalize();
            CollisionResolver.resolve(c1, c2, d, depth);
        }
        sPool.release(d);
        return depth > 0.0f;
    }

    public static boolean circleVsSegment(CircleParticle circle, SegmentParticle segment, boolean resolve)
    {
        Vector2 circlePos = sPool.allocate();
        circle.getPosition(circlePos);
        Vector2 segP1 = sPool.allocate();
        Vector2 segP2 = sPool.allocate();
        segment.getPoint1(segP1);
        segment.getPoint2(segP2);
        
        Vector2 closest = sPool.allocate();
        // n runs from the nearest point on the segment to the circle centre. For radius 1 at (0,
        // 0.5) and a segment from (-1, 0) to (1, 0), closest is (0, 0), n is (0, 0.5) and depth is
        // 0.5.
        CollisionUtils.closestPointOnSegmentToPoint(circlePos, segP1, segP2, closest);
        Vector2 n = sPool.allocate();
        n.set(circlePos.x - closest.x, circlePos.y - closest.y);
        
        float depth = circle.getRadius() - n.length();
        
        if (resolve && depth > 0.0f)
        {
            n.normalize();
            CollisionResolver.resolve(circle, segment, n, depth);
        }
        sPool.release(circlePos);
        sPool.release(segP1);
        sPool.release(segP2);
        sPool.release(closest);
        sPool.release(n);
        return depth > 0.0f;
    }

    // using SAT
    public static boolean circleVsHull(CircleParticle circle, ConvexHull hull, boolean resolve)
    {
        // Determine which axis the circle is overlapping least with:
        Vector2 temp = sPool.allocate();    // temporary variable
        // Every hull axis is tried, then the axis from the nearest vertex to the circle. The first
        // axis without overlap returns false; otherwise the smallest overlap becomes the
        // translation distance.
        float closestPointDistSq = Float.MAX_VALUE;
        Vector2 closestPointNorm = sPool.allocate();
        float mtd = Float.MAX_VALUE;
        Vector2 mtdNorm = sPool.allocate();
        // 1a: iterate over all hull axes
        for (int i = 0; i < hull.mAxes.size(); i++)
        {
            Vector2 axis = hull.mAxes.get(i);
            hull.project(axis, CollisionDetector.sInterval1);
            circle.project(axis, CollisionDetector.sInterval2);
            // Only hull max minus circle min is measured: a hull on [0, 4] and a circle on [3, 5]
            // give depth 1.
            float depth = CollisionDetector.sInterval1.max - CollisionDetector.sInterval2.min;
            if (depth <= 0.0f)
            {
                sPool.release(mtdNorm);
                sPool.release(closestPointNorm);
                sPool.release(temp);
                return false;
            }
            if (depth < mtd)
            {
                mtdNorm.set(axis);
                mtd = depth;
            }
        }
        
        // 1b: find closest vertex

        for (int i = 0; i < hull.mEdges.length; i++)
        {
            // Each edge's first point, moved by the hull position, counts as a vertex. The length
            // is recorded before normalize changes temp.
            temp.set(circle.mPos.x - (hull.mPos.x + hull.mEdges[i].p1.x),
                     circle.mPos.y - (hull.mPos.y + hull.mEdges[i].p1.y));
            if (temp.lengthSq() < closestPointDistSq)
            {
                closestPointDistSq = temp.lengthSq();
                temp.normalize();
                closestPointNorm.set(temp);
            }
        }
        
        // 1b-2: project onto the closest point axis
        hull.project(closestPointNorm, CollisionDetector.sInterval1);
        circle.project(closestPointNorm, CollisionDetector.sInterval2);
        float depth = CollisionDetector.sInterval1.max - CollisionDetector.sInterval2.min;
        // The overlap result is decided here whether or not resolve is set.
        if (depth <= 0.0f)
        {
            sPool.release(mtdNorm);
            sPool.release(closestPointNorm);
            sPool.release(temp);
            return false;
        }
        else if (resolve)
        {
            if (depth < mtd)
            {
                mtdNorm.set(closestPointNorm);
                mtd = depth;
            }
            // MTD vector's direction is positive-oriented, so object A should always be the circle
            CollisionResolver.resolve(circle, hull, mtdNorm, mtd);
        }
        sPool.release(mtdNorm);
        sPool.release(closestPointNorm);
        sPool.release(temp);
        return true;
    }
}
