/*
 * Callback whose onCollide answers DENY or ALLOW; Particle answers ALLOW when no listener is set.
 */
package com.belberix.common.physics;

/**
 * See {@link Particle}.
 *
 */
public interface ICollisionListener
{
	public static final int DENY = 0;
	public static final int ALLOW = 1;
	
	public abstract int onCollide(Particle other, Vector2 mtd, Vector2 vel, Vector2 n, float depth, float dir);
}
