/*
 * Shows the Vimeo player page for a video ID inside an HTML5WebView that fills the activity. The
 * video ID comes from a static field that WelrevanVideoManager sets before launch. Pressing back
 * tells Unity that playback has ended, then returns to the Unity activity and finishes this one.
 */
package com.welrevan.daqrivideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class WelrevanVimeoActivity extends Activity
{
    private HTML5WebView myWebview;
	public static String videoID, gameObjectName, onPlaybackEndMethod;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        myWebview = new HTML5WebView(this);
        myWebview.loadUrl("https://player.vimeo.com/video/" + videoID);
        
        setContentView(myWebview.getLayout());
	}

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	// Stores the web view's state in the bundle so a recreated activity can restore it.
    	myWebview.saveState(outState);
    }

    @Override
    public void onStop()
    {
    	super.onStop();
    	myWebview.stopLoading();
    }
    
    @Override
    public void onBackPressed()
    {
    	closeApp();
    	super.onBackPressed();
    }

	private void closeApp()
	{
		UnityPlayer.UnitySendMessage(gameObjectName, onPlaybackEndMethod, WelrevanVideoManager.strEventID);

		// Finds the running Unity activity by its class and reorders it to the front, so no new
		// Unity instance is created.
		final Class<?> activityClass = UnityPlayer.currentActivity.getClass();
		final Intent intent = new Intent(this, activityClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
}
