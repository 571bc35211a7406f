/*
 * Groups the activity, context, handler, game, resources and saved bundle into one mutable holder
 * with public fields and no logic.
 */
package com.belberix.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import com.belberix.squibble.Game;

/**
 * What the host activity hands to Environment.create.
 */
public class EnvironmentArgs {
	public Activity activity;
	public Context context;
	public Handler handler;
	public Game game;
	public Resources res;
	public Bundle bundle;
}
