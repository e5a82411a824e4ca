/*
 * Stand-in for the YouTube Android Player API: why a player could not be initialized. The stand-in
 * fails only for a missing developer key, which the user cannot recover from.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.Dialog;

public enum YouTubeInitializationResult
{
	INVALID_DEVELOPER_KEY(false);

	private final boolean userRecoverable;

	YouTubeInitializationResult(boolean userRecoverable)
	{
		this.userRecoverable = userRecoverable;
	}

	public boolean isUserRecoverableError()
	{
		return userRecoverable;
	}

	/** A plain dialog naming the error; requestCode is unused, as no recovery activity exists here. */
	public Dialog getErrorDialog(Activity activity, int requestCode)
	{
		Dialog dialog = new Dialog(activity);
		dialog.setTitle(toString());
		return dialog;
	}
}
