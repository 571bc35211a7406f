package com.belberix.common.physics;

/**
 * Mutable 2D vector. Every operation works in place.
 */
public class Vector2
{
	public static final Vector2 ZERO = new Vector2(0.0f, 0.0f);
	public static final Vector2 UP = new Vector2(0.0f, -1.0f);
	public static final Vector2 DOWN = new Vector2(0.0f, 1.0f);

	public float x;
	public float y;

	public Vector2()
	{
	}

	public Vector2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public void set(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public void set(Vector2 v)
	{
		x = v.x;
		y = v.y;
	}

	public void add(Vector2 v)
	{
		x += v.x;
		y += v.y;
	}

	public void add(float dx, float dy)
	{
		x += dx;
		y += dy;
	}

	public void subtract(Vector2 v)
	{
		x -= v.x;
		y -= v.y;
	}

	public void multiply(float s)
	{
		x *= s;
		y *= s;
	}

	public void divide(float s)
	{
		x /= s;
		y /= s;
	}

	public void zero()
	{
		x = y = 0.0f;
	}

	public float dot(Vector2 v)
	{
		return x * v.x + y * v.y;
	}

	public float cross(Vector2 v)
	{
		return x * v.y - y * v.x;
	}

	public float length()
	{
		return (float) Math.sqrt(x * x + y * y);
	}

	public float lengthSq()
	{
		return x * x + y * y;
	}

	/**
	 * Scales to unit length; a zero vector stays zero.
	 * @return the length before normalizing.
	 */
	public float normalize()
	{
		final float len = length();
		if (len > 0.0f)
		{
			x /= len;
			y /= len;
		}
		return len;
	}

	/**
	 * Turns (x, y) into (-y, x).
	 */
	public void perp()
	{
		final float t = x;
		x = -y;
		y = t;
	}

	/**
	 * @return atan2(y, x) in radians.
	 */
	public float angle()
	{
		return (float) Math.atan2(y, x);
	}

	/**
	 * @return the angle in degrees measured from +y towards +x, as the sprites are drawn.
	 */
	public float angleDegrees()
	{
		return (float) Math.toDegrees(Math.atan2(x, y));
	}

	public static float distanceSq(Vector2 a, Vector2 b)
	{
		final float dx = a.x - b.x;
		final float dy = a.y - b.y;
		return dx * dx + dy * dy;
	}
}
