/*
 * Static entry points that hand a video request to one of two player activities and bring that
 * player in front of the current Unity activity. Each one writes the key, video ID, callback
 * target and event ID into static fields before calling startActivity, because the player reads
 * those fields when it starts. The event ID is stored here so the player can send it back to Unity
 * when it closes.
 */
package com.welrevan.daqrivideoplayer;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class WelrevanVideoManager
{
    public static String strEventID;

    public static void PlayYoutubeVideo(String youtubeKey, String videoID, String unityObjectName, String unityMethodName, int eventID)
    {
    	WelrevanYoutubeActivity.youtubeKey = youtubeKey;
    	WelrevanYoutubeActivity.videoID = videoID;
    	WelrevanYoutubeActivity.gameObjectName = unityObjectName;
    	WelrevanYoutubeActivity.onPlaybackEndMethod = unityMethodName;
    	// There is only one slot for the event ID, shared by both players. The int is stored as
    	// text because UnitySendMessage takes a string, so event 7 is sent back as "7".
    	strEventID = String.valueOf(eventID);
		Intent intent = new Intent(UnityPlayer.currentActivity, WelrevanYoutubeActivity.class);
		// With this flag, Android brings an existing instance of the player in this task to the
		// front instead of stacking a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void PlayVimeoVideo(String videoID, String unityObjectName, String unityMethodName, int eventID)
    {
    	WelrevanVimeoActivity.videoID = videoID;
    	WelrevanVimeoActivity.gameObjectName = unityObjectName;
    	WelrevanVimeoActivity.onPlaybackEndMethod = unityMethodName;
    	strEventID = String.valueOf(eventID);
		Intent intent = new Intent(UnityPlayer.currentActivity, WelrevanVimeoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		UnityPlayer.currentActivity.startActivity(intent);
    }
}
