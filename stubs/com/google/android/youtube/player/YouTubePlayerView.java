/*
 * Stand-in for the YouTube Android Player API: the view that hosts a player. It draws nothing.
 * initialize answers at once: with a non-empty developer key it hands the listener a player that
 * logs (tag "YouTube") each video it is asked to load and reports it playing; with an empty key it
 * reports INVALID_DEVELOPER_KEY.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider
{
	public YouTubePlayerView(Context context)
	{
		super(context);
	}

	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener)
	{
		if(developerKey == null || developerKey.isEmpty())
		{
			listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_DEVELOPER_KEY);
		}
		else
		{
			listener.onInitializationSuccess(this, new Player(), false);
		}
	}

	private static class Player implements YouTubePlayer
	{
		private String videoId;
		private PlaybackEventListener listener;

		@Override
		public void loadVideo(String videoId)
		{
			this.videoId = videoId;
			Log.i("YouTube", "loadVideo " + videoId);
			if(listener != null)
			{
				listener.onPlaying();
			}
		}

		@Override
		public void setFullscreen(boolean fullscreen)
		{
		}

		/** A listener set after loadVideo is told at once that the loaded video is playing. */
		@Override
		public void setPlaybackEventListener(PlaybackEventListener listener)
		{
			this.listener = listener;
			if(videoId != null)
			{
				listener.onPlaying();
			}
		}
	}
}
