/*
 * Tests WelrevanWebviewActivity end to end. LoadURL starts the activity from the host, and open
 * builds it from that intent. The icon base is set by Init before each test. The controls flag
 * adds a 60dp bar of three image buttons. Save prompts for a name and stores "name>url", joining
 * entries with ">". Closing with Done or Back sends the close event first, then any saved entries,
 * and restarts the Unity activity. Share offers only the masked options and shows a login prompt
 * when the chosen social app is missing.
 */
package com.welrevan.daqriweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welrevan.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelrevanWebviewActivityTest
{
	private static final String URL = "https://example.com/news";

	private Activity unity;

	@Before
	public void setUp()
	{
		unity = UnityHost.start();
		// Init must run before LoadURL, since it gives the base URL the control icons load from.
		WelrevanWebviewActivity.Init(new File("example/resources").toURI().toString());
	}

	@Test
	public void showsThePageAndDoneSendsCloseThenSaved()
	{
		// The mask 5 is 1|4, so Share would offer Facebook and Email.
		WelrevanWebviewActivity web = open(true, true, true, 5);
		assertEquals(URL, shadowOf(webView(web)).getLastLoadedUrl());
		List<ImageButton> controls = UnityHost.find(web.getWindow().getDecorView(), ImageButton.class);
		assertEquals(3, controls.size());
		// The bar height is 60dp turned into pixels with the screen density and then truncated by
		// the int cast.
		assertEquals((int) (60 * web.getResources().getDisplayMetrics().density), ((View) controls.get(0).getParent()).getLayoutParams().height);
		for(ImageButton control : controls)
		{
			assertNotNull(((BitmapDrawable) control.getDrawable()).getBitmap());
		}

		save(web, "News");
		button(web, "Done").performClick();

		// Close is sent first, then the saved entry as name>url.
		assertEquals(List.of("Game.OnClose()", "Game.OnSave(News>" + URL + ")"), UnityHost.messages());
		assertEquals(unity.getClass().getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());
	}

	@Test
	public void savedEntriesJoinAndBackWithoutSaveSendsOnlyClose()
	{
		open(false, false, true, 0).onBackPressed();
		assertEquals(List.of("Game.OnClose()"), UnityHost.messages());

		// Resetting the log keeps the first activity's close event out of the second check.
		ShadowLog.reset();
		WelrevanWebviewActivity web = open(false, false, true, 0);
		save(web, "A");
		// Line breaks are dropped, so the name is B. Entries are joined with ">", giving
		// A>url>B>url.
		save(web, "B\n\n");
		web.onBackPressed();
		assertEquals(List.of("Game.OnClose()", "Game.OnSave(A>" + URL + ">B>" + URL + ")"), UnityHost.messages());
	}

	@Test
	public void shareOffersTheMaskedOptions()
	{
		WelrevanWebviewActivity web = open(false, true, false, 1 | 4);
		button(web, "Share").performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(share).getItems();
		// Only the first two items are compared, so the check just fixes what comes first.
		assertArrayEquals(new String[]{"Facebook", "Email"}, new String[]{items[0].toString(), items[1].toString()});

		shadowOf(share).clickOnItem(1);
		// The email is wrapped in a chooser, so the real intent is in EXTRA_INTENT. Its text is
		// the title, CRLF, then the URL.
		Intent mail = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Read\r\n" + URL, mail.getStringExtra(Intent.EXTRA_TEXT));

		// No Facebook app is installed, so that choice opens a login prompt.
		shadowOf(share).clickOnItem(0);
		assertEquals("Please login to Facebook on your device to share content.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private WelrevanWebviewActivity open(boolean controls, boolean share, boolean save, int options)
	{
		WelrevanWebviewActivity.LoadURL(URL, "Read", controls, share, save, options, "Game", "OnClose", "OnSave", 8);
		// The intent LoadURL started from the Unity activity is not launched by Robolectric, so
		// the activity is built from it here.
		return Robolectric.buildActivity(WelrevanWebviewActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
	}

	private static void save(WelrevanWebviewActivity web, String name)
	{
		button(web, "Save").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		// The save dialog's OK is in the negative slot.
		UnityHost.click(dialog, AlertDialog.BUTTON_NEGATIVE);
	}

	private static WebView webView(Activity web)
	{
		return UnityHost.find(web.getWindow().getDecorView(), WebView.class).get(0);
	}

	private static Button button(Activity web, String text)
	{
		// Searches the whole window, not just the top bar, and returns the first button whose text
		// matches exactly.
		for(Button button : UnityHost.find(web.getWindow().getDecorView(), Button.class))
		{
			if(button.getText().toString().equals(text))
			{
				return button;
			}
		}
		throw new AssertionError("no " + text + " button");
	}
}
