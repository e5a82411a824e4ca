/*
 * Stand-in for the Unity engine host, which loads these plug-ins on a device. It holds only what
 * the plug-ins use: the activity Unity runs in, and UnitySendMessage, which here logs each message
 * (tag "Unity") so that a run shows what the plug-ins sent back to the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
