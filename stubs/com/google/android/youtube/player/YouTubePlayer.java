/*
 * Stand-in for the YouTube Android Player API: the player handed to OnInitializedListener, with
 * the listener and provider types that the API's callers use.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer
{
	void loadVideo(String videoId);

	void setFullscreen(boolean fullscreen);

	void setPlaybackEventListener(PlaybackEventListener listener);

	interface Provider
	{
	}

	interface OnInitializedListener
	{
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlaybackEventListener
	{
		void onSeekTo(int position);

		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);
	}
}
