/*
 * Stand-in for the YouTube Android Player API: why a player could not be initialized. The stand-in
 * fails only for a missing developer key, which the user cannot recover from.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.Dialog;

public enum YouTubeInitializationResult
{
	INVALID_DEVELOPER_KEY;

	public boolean isUserRecoverableError()
	{
		return false;
	}

	/** A plain dialog naming the error; requestCode is unused, as no recovery activity exists here. */
	public Dialog getErrorDialog(Activity activity, int requestCode)
	{
		Dialog dialog = new Dialog(activity);
		dialog.setTitle(toString());
		return dialog;
	}
}
