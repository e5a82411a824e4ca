/*
 * Hosts a YouTube Android Player API view that fills the screen, using the key and video ID that
 * WelrevanVideoManager put in static fields. Initialization is asynchronous. If it succeeds, the
 * video loads and is switched to fullscreen. If it fails, the user sees either a recovery dialog
 * or a toast. A recovery action from that dialog leads back here through onActivityResult, which
 * retries initialization. Pressing back reports the end of playback to Unity and returns to the
 * Unity activity.
 */
package com.welrevan.daqrivideoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.unity3d.player.UnityPlayer;

public class WelrevanYoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener
{
	public static String videoID, gameObjectName, onPlaybackEndMethod, youtubeKey;
	/**
	 * Tags the recovery dialog, so that onActivityResult can tell its result apart from any other.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;

	private FrameLayout myMainLayout;
	private YouTubePlayerView myYoutubeView;
	/**
	 * Set to true by onStopped, and set back to false by onPlaying or onBuffering.
	 */
	private boolean myVideoHasStopped;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Create main layout
		myMainLayout = new FrameLayout(this);
		myMainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(myMainLayout);
		
		// Make sure the main layout has focus
		myMainLayout.setFocusable(true);
		myMainLayout.setFocusableInTouchMode(true);
		
		// Create and initialize youtube layout
		myYoutubeView = new YouTubePlayerView(this);
		myYoutubeView.setFocusable(true);
		myYoutubeView.setFocusableInTouchMode(true);
		myMainLayout.addView(myYoutubeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The outcome arrives later, through onInitializationSuccess or onInitializationFailure on
		// this activity.
		myYoutubeView.initialize(youtubeKey, this);
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason)
	{
		if(errorReason.isUserRecoverableError())
		{
			// The dialog is started with RECOVERY_DIALOG_REQUEST, so its result comes back to
			// onActivityResult.
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		}
		else
		{
			String errorMessage = String.format("There was an error initializing the YouTubePlayer (%1$s)", errorReason.toString());
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored)
	{
		// A restored player resumes its own playback; otherwise loadVideo starts playback as soon
		// as the video is ready.
		if(!wasRestored)
		{
			player.loadVideo(videoID);
		}
		player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener()
		{
			@Override public void onSeekTo(int pos) {}
			@Override public void onPlaying() {myVideoHasStopped = false;}
			@Override public void onPaused() {}
			@Override public void onStopped() {myVideoHasStopped = true;}
			@Override public void onBuffering(boolean isBuffering) {myVideoHasStopped = false;}
		});
		
		player.setFullscreen(true);
	}

	@Override
	public void onBackPressed()
	{
		closeApp();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Retry initialization if user performed a recovery action
		if(requestCode == RECOVERY_DIALOG_REQUEST)
		{
			// This retries initialization whatever resultCode the recovery dialog returned.
			myYoutubeView.initialize(youtubeKey, this);
		}
	}

	private void closeApp()
	{
		// Calls onPlaybackEndMethod on gameObjectName in Unity, passing the stored event ID
		// string.
		UnityPlayer.UnitySendMessage(gameObjectName, onPlaybackEndMethod, WelrevanVideoManager.strEventID);
		final Class<?> activityClass = UnityPlayer.currentActivity.getClass();
		final Intent intent = new Intent(this, activityClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
}
