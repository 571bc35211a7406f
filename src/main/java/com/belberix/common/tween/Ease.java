package com.belberix.common.tween;

/**
 * Defines easing functions to control easing of tweens
 * 
 * @see Tween, VectorTween
 */
public class Ease {
/**
 * Shared instances. They hold no state, so one can serve many tweens.
 */
public static EaseBase sEaseIn = new EaseBase()
{
    public float ease(float t) {
        return easeIn(t);
    }
};

public static EaseBase sEaseOut = new EaseBase()
{
    public float ease(float t) {
        return easeOut(t);
    }
};

public static EaseBase sEaseInOut = new EaseBase()
{
    public float ease(float t) {
        return easeInOut(t);
    }
};

public static EaseBase sEaseOutIn = new EaseBase()
{
    public float ease(float t) {
        return easeOutIn(t);
    }
};

	/**
	 * easeIn
	 * 
	 * @param t
	 *            time value normalize to [0..1] range
	 * @return normalized value from 0 to 1 in range given by ease formula
	 */
	public static float easeIn(float t) {
		return t * t;
	}

	/**
	 * easeOut
	 * 
	 * @param t
	 *            time value normalize to [0..1] range
	 * @return normalized value from 0 to 1 in range given by ease formula
	 */
	public static float easeOut(float t) {
		// Mirror of easeIn: a fast start and a slow finish. E.g. t = 0.25 gives 1 - 0.5625 =
		// 0.4375.
		return 1f - easeIn(1f - t);
	}

	/**
	 * easeInOut
	 * 
	 * @param t
	 *            time value normalize to [0..1] range
	 * @return normalized value from 0 to 1 in range given by ease formula
	 */
	public static float easeInOut(float t) {
		// Each half runs its curve at double speed and half height, and the halves meet at 0.5
		// when t = 0.5. E.g. t = 0.25 gives 0.125.
		return (t < .5f) ? easeIn(t * 2f) / 2f : easeOut((t - .5f) * 2f) / 2f + .5f;
	}

	/**
	 * easeOutIn
	 * 
	 * @param t
	 *            time value normalize to [0..1] range
	 * @return normalized value from 0 to 1 in range given by ease formula
	 */
	public static float easeOutIn(float t) {
		// E.g. t = 0.25 gives easeOut(0.5) / 2 = 0.375.
		return (t < .5f) ? easeOut(t * 2f) / 2f : easeIn((t - .5f) * 2f) / 2f + .5f;
	}
	
public static abstract class EaseBase
{
    protected EaseBase() {}

    public abstract float ease(float t);
}
}
