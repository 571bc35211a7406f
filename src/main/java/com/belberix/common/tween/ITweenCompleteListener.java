/*
 * Single-method callback for a finished tween, which it receives as a plain Object.
 */
package com.belberix.common.tween;

public interface ITweenCompleteListener {
	void tweenComplete(Object tween);
}
