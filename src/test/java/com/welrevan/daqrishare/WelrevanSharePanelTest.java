/*
 * Exercises WelrevanSharePanel against a fresh host activity whose installed apps each test sets
 * up with UnityHost.install. The mask bits pick options in a fixed order: 1 Facebook, 2 Twitter, 4
 * Email, 8 Text, 16 Print, 32 Gallery and 64 Pinterest. Text needs an SMS app, Print and Gallery
 * need an image path, and Pinterest needs a media URL. Tapping an item starts that option's intent
 * and reports the event id to Unity. A missing social app instead shows a login prompt over the
 * panel. The direct calls sendEmail, sendSMS and printImage report the id of the most recent
 * panel.
 */
package com.welrevan.daqrishare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.welrevan.UnityHost;
import com.welrevan.daqriweb.WelrevanWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelrevanSharePanelTest
{
	/**
	 * A handler for this MIME type under ACTION_VIEW is what counts as an installed SMS app.
	 */
	private static final String SMS = "vnd.android-dir/mms-sms";

	private Activity unity;
	private WelrevanSharePanel panel;

	@Before
	public void setUp()
	{
		unity = UnityHost.start();
		panel = new WelrevanSharePanel();
	}

	@Test
	public void panelSharesThroughTheInstalledSocialApp() throws Exception
	{
		UnityHost.install("com.facebook.katana", Intent.ACTION_SEND, "text/plain");
		// The mask 1|4 puts Facebook first, so item 0 is the social share.
		panel.createSharePanel("Game", "OnShare", "content", "msg", "a@b.c", "", 1 | 4, "", "", 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		Intent sent = shadowOf(unity).getNextStartedActivity();
		assertEquals("com.facebook.katana", sent.getPackage());
		// The shared text is the message, two spaces, then the content.
		assertEquals("msg  content", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(List.of("Game.OnShare(3)"), UnityHost.messages());
	}

	@Test
	public void maskAndDataDecideTheButtons() throws Exception
	{
		// 127 sets all seven bits, but with no image, SMS app or media URL only the first three
		// options remain.
		panel.createSharePanel("Game", "OnShare", "c", "m", "", "", 127, "", "", 1);
		assertArrayEquals(new String[]{"Facebook", "Twitter", "Email"}, items());

		UnityHost.install("com.example.sms", Intent.ACTION_VIEW, SMS);
		// With an SMS app, an image path and a media URL present, all seven options appear in bit
		// order.
		panel.createSharePanel("Game", "OnShare", "c", "m", "", "/img.png", 127, "", "http://x/y.png", 2);
		assertArrayEquals(new String[]{"Facebook", "Twitter", "Email", "Text", "Print", "Gallery", "Pinterest"}, items());
	}

	@Test
	public void tappedItemRunsItsOwnOptionWhenAnEarlierOneIsDropped() throws Exception
	{
		UnityHost.install("com.dynamixsoftware.printershare", Intent.ACTION_VIEW, null);
		// 8|16 asks for Text and Print, but without an SMS app only Print is shown. Tapping item 0
		// must run Print and not the dropped Text.
		panel.createSharePanel("Game", "OnShare", "c", "m", "", "/img.png", 8 | 16, "", "", 9);
		assertArrayEquals(new String[]{"Print"}, items());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		Intent print = shadowOf(unity).getNextStartedActivity();
		assertEquals(Uri.parse("file:///img.png"), print.getData());
		// Print sends its own "Print OK" before the event id.
		assertEquals(List.of("Game.OnShare(Print OK)", "Game.OnShare(9)"), UnityHost.messages());
	}

	@Test
	public void missingSocialAppAsksForLoginAndCancelReportsTheId()
	{
		// Twitter alone is requested and no Twitter app is installed, so the tap opens a login
		// prompt and starts nothing.
		panel.createSharePanel("Game", "OnShare", "c", "m", "", "", 2, "", "", 4);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(share).clickOnItem(0);

		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please login to Twitter on your device to share content.", shadowOf(login).getMessage());
		assertNull(shadowOf(unity).getNextStartedActivity());
		UnityHost.click(login, AlertDialog.BUTTON_NEUTRAL);
		// Dismissing the prompt leaves the share panel open, and closing the panel reports the
		// event id.
		assertTrue(share.isShowing());
		UnityHost.click(share, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(List.of("Game.OnShare(4)"), UnityHost.messages());
	}

	@Test
	public void galleryRegistersTheImageInTheMediaStore()
	{
		panel.createSharePanel("Game", "OnShare", "c", "m", "", "/data/pic.png", 32, "", "", 7);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(unity.getContentResolver()).getInsertStatements();
		assertEquals(1, inserts.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		// The media store row records the file path and a PNG MIME type.
		assertEquals("/data/pic.png", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
		assertEquals("image/png", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
		assertEquals(List.of("Game.OnShare(7)"), UnityHost.messages());
	}

	@Test
	public void pinterestOpensTheWebViewWithAnEncodedPinUrl()
	{
		// The eighth argument is the resource base the web view uses, and the ninth is the image
		// URL to pin.
		panel.createSharePanel("Game", "OnShare", "http://a/b?c=d", "my pin", "", "", 64, "file:/res", "http://x/y.png", 5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		Intent web = shadowOf(unity).getNextStartedActivity();
		assertEquals(WelrevanWebviewActivity.class.getName(), web.getComponent().getClassName());
		// Content and image URL are form-encoded into the url and media parameters, and the
		// message becomes the description with its space written as "+".
		assertEquals("http://www.pinterest.com/pin/create/button/?url=http%3A%2F%2Fa%2Fb%3Fc%3Dd&media=http%3A%2F%2Fx%2Fy.png&description=my+pin",
				web.getStringExtra("shareStr"));
	}

	@Test
	public void directCallsFindAndStartTheApps() throws Exception
	{
		// With nothing installed, every availability check is false.
		assertFalse(panel.isEmailAvailable() || panel.isSMSAvailable() || panel.isPrintAvailable());
		UnityHost.install("com.example.mail", Intent.ACTION_SEND, "text/plain");
		UnityHost.install("com.example.sms", Intent.ACTION_VIEW, SMS);
		// The print check also accepts this package, which has an extra suffix on its name.
		UnityHost.install("com.dynamixsoftware.printershare.amazon", Intent.ACTION_VIEW, null);
		assertTrue(panel.isEmailAvailable() && panel.isSMSAvailable() && panel.isPrintAvailable());

		// The panel is opened and closed only to set the event id to 6, which the later direct
		// calls report.
		panel.createSharePanel("Game", "OnShare", "c", "m", "", "", 4, "", "", 6);
		UnityHost.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		panel.sendEmail("Game", "OnMail", "a@b.c", "Hi", "<b>Bold</b>", true, "/a.pdf", "application/pdf");
		Intent mail = shadowOf(unity).getNextStartedActivity();
		// The attachment's MIME type becomes the intent type, replacing the text type.
		assertEquals("application/pdf", mail.getType());
		// With the HTML flag set, the tags are dropped and the plain text is "Bold".
		assertEquals("Bold", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		panel.sendSMS("Game", "OnSMS", "hello");
		assertEquals("hello", shadowOf(unity).getNextStartedActivity().getStringExtra("sms_body"));
		panel.printImage("/img.png");
		assertEquals(Uri.parse("file:///img.png"), shadowOf(unity).getNextStartedActivity().getData());

		assertEquals(List.of("Game.OnShare(6)", "Game.OnMail(6)", "Game.OnSMS(6)", "Game.OnShare(Print OK)", "Game.OnShare(6)"), UnityHost.messages());
	}

	@Test
	public void smsWithoutAnAppReportsTheError()
	{
		// With checkActivities on, startActivity throws when no app resolves the intent. sendSMS
		// then reports the error to its callback with a "Cannot send text: " prefix.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		panel.sendSMS("Game", "OnSMS", "hello");
		assertTrue(UnityHost.messages().get(0).startsWith("Game.OnSMS(Cannot send text: "));
	}

	private static String[] items()
	{
		// The dialog items are CharSequences, so they are turned into Strings for
		// assertArrayEquals.
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		String[] labels = new String[items.length];
		for(int i = 0; i < items.length; i++)
		{
			labels[i] = items[i].toString();
		}
		return labels;
	}
}
