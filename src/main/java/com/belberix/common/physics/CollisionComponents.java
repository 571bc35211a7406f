package com.belberix.common.physics;

/**
 * A velocity split into normal and tangent parts; both vectors exist from construction on.
 */
public class CollisionComponents
{
    public Vector2 vn;    // component of velocity along the normal
    public Vector2 vt;    // component of velocity along the tangent
    
    public CollisionComponents()
    {
        vn = new Vector2();
        vt = new Vector2();
    }
}
