package com.belberix.common;

public class Util
{
	/**
	 * Keeps v within [min, max]; when max < min the lower bound wins.
	 */
	public static float clamp(float v, float min, float max)
	{
		return Math.max(min, Math.min(max, v));
	}
}
