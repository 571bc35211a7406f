package com.belberix.common.physics;

public class CollisionUtils
{
    protected static VectorPool sPool = new VectorPool(8);

    /**
     * Returns t on the infinite line through p1 and p2 (0 at p1, 1 at p2, not clamped); result may
     * be null. Equal p1 and p2 divide by zero.
     */
    public static final float closestPointOnLineToPoint(Vector2 p, Vector2 p1, Vector2 p2, Vector2 result)
    {
        Vector2 d1 = sPool.allocate();	// pooled to avoid allocation
        Vector2 d2 = sPool.allocate();
        d1.set(p2.x - p1.x, p2.y - p1.y);
        d2.set(p.x - p1.x, p.y - p1.y);

        float t = d2.dot(d1) / d1.dot(d1);
        d1.multiply(t);
        if (result != null)
        {
            result.set(p1);
            result.add(d1);
        }
        sPool.release(d1);
        sPool.release(d2);
        return t;
    }
    
    public static final float closestPointOnSegmentToPoint(Vector2 p, Vector2 p1, Vector2 p2, Vector2 result)
    {
        Vector2 d1 = sPool.allocate();	// pooled to avoid allocation
        Vector2 d2 = sPool.allocate();
        d1.set(p2.x - p1.x, p2.y - p1.y);
        d2.set(p.x - p1.x, p.y - p1.y);

        // p1 = (0, 0), p2 = (10, 0) and p = (15, 3) give t = 1.5, clamped to 1, so the closest
        // point is p2.
        float t = d2.dot(d1) / d1.dot(d1);
        
        if (t < 0.0f)
        {
            t = 0.0f;
        }
        if (t > 1.0f)
        {
            t = 1.0f;
        }

        d1.multiply(t);
        if (result != null)
        {
            result.set(p1);
            result.add(d1);
        }
        sPool.release(d1);
        sPool.release(d2);
        return t;
    }
    
    public static final boolean testSegmentCircle(CircleParticle particle, Vector2 p1, Vector2 p2)
    {
        Vector2 closest = sPool.allocate();
        closestPointOnSegmentToPoint(particle.mPos, p1, p2, closest);
        closest.set(closest.x - particle.mPos.x, closest.y - particle.mPos.y);
        
        // Squared lengths avoid a square root; exactly touching is not a hit.
        float depth = particle.getRadiusSq() - closest.lengthSq();
        sPool.release(closest);

        return depth > 0.0f;
    }
    
    
    // twice the signed area of triangle abc
    public static final float signedTriArea(Vector2 a, Vector2 b, Vector2 c)
    {
        return (a.x - c.x) * (b.y - c.y) - (a.y - c.y) * (b.x - c.x);
    }

    /**
     * Returns t along AB at the crossing and writes the point to result, or NaN otherwise. The
     * products must be strictly negative, so collinear or endpoint-touching segments give NaN, and
     * result is written only on a hit.
     */
    public static final float testSegmentSegment(Vector2 pointA, Vector2 pointB, Vector2 pointC, Vector2 pointD, Vector2 result)
    {
        // First two triangles with apex A (start of the first line segment)
        float abd = signedTriArea(pointA, pointB, pointD);
        float abc = signedTriArea(pointA, pointB, pointC);
        if (abd * abc < 0.0f)
        {
            // Next two triangles sharing the baseline CD, apex at C and D
            float cda = signedTriArea(pointC, pointD, pointA);
            // The fourth area follows from the other three, which saves a signedTriArea call.
            float cdb = cda + abc - abd;
            if (cda * cdb < 0.0f)
            {
                // The signed area against CD goes from cda at A to cdb at B; t is where it reaches
                // zero.
                float t = cda / (cda - cdb);    // Didn't exit early, thus it's the intersection:
                
                result.set(pointA.x + (pointB.x - pointA.x) * t, pointA.y + (pointB.y - pointA.y) * t);
                return t;
            }
        }
        // no intersection
        return Float.NaN;
    }
    /**
     * The ray is taken as a segment from the origin to origin plus direction. Only the segment's
     * endpoints are required to lie on opposite sides of the ray's line, so t can be any value,
     * including negative; callers filter it.
     */
    public static final float testRaySegment(Vector2 rayOrigin, Vector2 rayDirection, Vector2 segPoint1, Vector2 segPoint2)
    {
        // second point along the ray
        Vector2 pointA = sPool.allocate();
        pointA.set(rayOrigin.x + rayDirection.x, rayOrigin.y + rayDirection.y);
        Vector2 pointB = rayOrigin;
        float abd = signedTriArea(pointB, pointA, segPoint2);
        float abc = signedTriArea(pointB, pointA, segPoint1);
        if (abd * abc < 0.0f)
        {
            // Next two triangles sharing the baseline CD, apex at C and D
            float cda = signedTriArea(segPoint1, segPoint2, pointB);
            float cdb = cda + abc - abd;
            float t = cda / (cda - cdb);    // Didn't exit early, thus it's the intersection:
            sPool.release(pointA);
            return t;
        }
        sPool.release(pointA);
        // no intersection
        return Float.NaN;
    }

}
