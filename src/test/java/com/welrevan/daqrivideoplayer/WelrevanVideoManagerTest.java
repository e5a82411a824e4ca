/*
 * Checks WelrevanVideoManager's two entry points against a fresh host activity. Each call starts a
 * player activity from the Unity activity, and the test builds that activity from the intent. For
 * YouTube, a valid key leads to a "loadVideo <id>" log under the YouTube tag, and an empty key
 * leads to an error toast with no load. For Vimeo, the content view is the HTML5WebView's layout,
 * loading the player page for the id. Back on either player sends the event id to Unity, restarts
 * the Unity activity and finishes the player.
 */
package com.welrevan.daqrivideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.welrevan.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelrevanVideoManagerTest
{
	private Activity unity;

	@Before
	public void setUp()
	{
		unity = UnityHost.start();
	}

	@Test
	public void youtubePlaysTheGivenVideoAndBackReportsTheEvent()
	{
		WelrevanVideoManager.PlayYoutubeVideo("key", "dQw4w9WgXcQ", "Game", "OnVideoEnd", 7);
		WelrevanYoutubeActivity player = Robolectric.buildActivity(WelrevanYoutubeActivity.class, started(unity, WelrevanYoutubeActivity.class)).setup().get();

		// This log line shows that the video id reached the player.
		assertEquals("loadVideo dQw4w9WgXcQ", ShadowLog.getLogsForTag("YouTube").get(0).msg);
		closeAndCheck(player, "Game.OnVideoEnd(7)");
	}

	@Test
	public void youtubeWithoutKeyShowsTheError()
	{
		WelrevanVideoManager.PlayYoutubeVideo("", "dQw4w9WgXcQ", "Game", "OnVideoEnd", 7);
		Robolectric.buildActivity(WelrevanYoutubeActivity.class, started(unity, WelrevanYoutubeActivity.class)).setup();

		assertEquals("There was an error initializing the YouTubePlayer (INVALID_DEVELOPER_KEY)", ShadowToast.getTextOfLatestToast());
		// No video is loaded after the initialization error.
		assertTrue(ShadowLog.getLogsForTag("YouTube").isEmpty());
	}

	@Test
	public void vimeoShowsThePlayerPageAndBackReportsTheEvent()
	{
		WelrevanVideoManager.PlayVimeoVideo("76979871", "Game", "OnVimeoEnd", 12);
		WelrevanVimeoActivity player = Robolectric.buildActivity(WelrevanVimeoActivity.class, started(unity, WelrevanVimeoActivity.class)).setup().get();

		ViewGroup content = player.findViewById(android.R.id.content);
		HTML5WebView web = UnityHost.find(content, HTML5WebView.class).get(0);
		// The activity's content view is the web view's wrapping layout, not the web view itself,
		// so full-screen video can be laid over the page.
		assertSame(web.getLayout(), content.getChildAt(0));
		assertEquals("https://player.vimeo.com/video/76979871", shadowOf(web).getLastLoadedUrl());
		closeAndCheck(player, "Game.OnVimeoEnd(12)");
	}

	/**
	 * Removes the next started intent and fails unless it targets the expected activity class.
	 */
	private static Intent started(Activity from, Class<?> activity)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Back sends the event id to Unity, brings the Unity activity forward and closes the player. */
	private void closeAndCheck(Activity player, String message)
	{
		// Only the Vimeo or YouTube message is expected, so Back must send exactly one event.
		player.onBackPressed();
		assertEquals(List.of(message), UnityHost.messages());
		started(player, unity.getClass());
		assertTrue(player.isFinishing());
	}
}
