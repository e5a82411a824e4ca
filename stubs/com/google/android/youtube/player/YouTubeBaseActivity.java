/*
 * Stand-in for the YouTube Android Player API, a player service on the device that no registry
 * serves. The base activity that hosts a YouTubePlayerView; it adds nothing to Activity here.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity
{
}
