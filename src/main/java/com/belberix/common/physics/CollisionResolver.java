package com.belberix.common.physics;

public class CollisionResolver
{
    public static final String TAG = "CollisionResolver";
    
    protected static VectorPool sPool = new VectorPool(8); 

    /**
     * n is the unit normal pointing from b toward a, as the detector builds it, and depth is the
     * positive overlap.
     */
    public static void resolve(Particle a, Particle b, Vector2 n, float depth)
    {
        Vector2 mtd = sPool.allocate();
        mtd.set(n);
        mtd.multiply(depth);    // mtd = n * depth
        // Elasticities are summed: 0.5 each gives e = 1.
        float e = a.mElasticity + b.mElasticity;    // total elasticity
        // One minus the summed friction, clamped to [0, 1]: frictions 0.2 and 0.3 keep half the
        // tangent velocity.
        float frictionCoefficient = 1.0f - (a.mFriction + b.mFriction);
        if (frictionCoefficient > 1.0f)
        {
            frictionCoefficient = 1.0f;
        }
        else if (frictionCoefficient < 0.0f)
        {
            frictionCoefficient = 0.0f;
        }
        float aMass = a.mMass;
        float bMass = b.mMass;
        float aInvMass = 0.0f;
        float bInvMass = 0.0f;
        // A fixed particle gets zero inverse mass and takes none of the push. If both were fixed,
        // totalInvMass would be 0 and the divisions below would give NaN or infinity; check()
        // filters that pair out.
        if (a.mFixed)
        {
            aInvMass = 0.0f;
        }
        else
        {
            aInvMass = 1.0f / aMass;
        }
        if (b.mFixed)
        {
            bInvMass = 0.0f;
        }
        else
        {
            bInvMass = 1.0f / bMass;
        }
        float totalInvMass = aInvMass + bInvMass;
        // first, find the normal and tangent components of the velocity
        CollisionComponents comp1 = a.getCollisionComponents(n);
        CollisionComponents comp2 = b.getCollisionComponents(n);

        // Next, find the final velocities along (scalar!) n after collision
        Vector2 aFinalVel = sPool.allocate();
        Vector2 bFinalVel = sPool.allocate();
        // With equal masses and e = 0, both particles end with the average of their normal
        // velocities.
        float normalx = (comp2.vn.x * (aInvMass * (1.0f+e)) + comp1.vn.x * (bInvMass - (e*aInvMass))) / totalInvMass;
        float normaly = (comp2.vn.y * (aInvMass * (1.0f+e)) + comp1.vn.y * (bInvMass - (e*aInvMass))) / totalInvMass;
        aFinalVel.set(normalx, normaly);
        normalx = (comp1.vn.x * (bInvMass * (1.0f+e)) + comp2.vn.x * (aInvMass - (e*bInvMass))) / totalInvMass;
        normaly = (comp1.vn.y * (bInvMass * (1.0f+e)) + comp2.vn.y * (aInvMass - (e*bInvMass))) / totalInvMass;
        bFinalVel.set(normalx, normaly);

        // Next, find the final velocities along that tangent after collision. If \delta is the friction coefficient,
        // then the final velocity is \delta * u
        comp1.vt.multiply(frictionCoefficient);
        comp2.vt.multiply(frictionCoefficient);
        
        // Combine the final velocities to find the total final velocities after the collision.
        Vector2 mtd1 = sPool.allocate();
        Vector2 mtd2 = sPool.allocate();
        // The push is shared by inverse mass, a along n and b against it: equal masses and depth 2
        // move each by 1, and a fixed b leaves the whole depth to a.
        mtd1.set(mtd.x * (aInvMass / totalInvMass), mtd.y * (aInvMass / totalInvMass));
        mtd2.set(mtd.x * (-bInvMass / totalInvMass), mtd.y * (-bInvMass / totalInvMass));
        aFinalVel.add(comp1.vt);
        bFinalVel.add(comp2.vt);
        // both callbacks always run; either one returning 0 vetoes the resolution
        boolean doCollide = true;
        // a receives sign -1 and b receives +1 in both onCollide and resolveCollision.
        if (a.onCollide(b, mtd1, aFinalVel, n, depth, -1.0f) == 0)
        {
            doCollide = false;
        }
        if (b.onCollide(a, mtd2, bFinalVel, n, depth, 1.0f) == 0)
        {
            doCollide = false;
        }
        if (doCollide)
        {
            a.resolveCollision(mtd1, aFinalVel, n, depth, -1.0f);
            b.resolveCollision(mtd2, bFinalVel, n, depth, 1.0f);
        }
        sPool.release(mtd);
        sPool.release(aFinalVel);
        sPool.release(bFinalVel);
        sPool.release(mtd1);
        sPool.release(mtd2);
    }
}
