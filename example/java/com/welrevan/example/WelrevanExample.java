/*
 * Plays the Unity host's part for the plug-ins under Robolectric: it makes the activity Unity would
 * run in, stands in for the apps a device has installed, calls each public entry once with real
 * input, presses the buttons a user would, and prints every UnitySendMessage (the "I/Unity:"
 * lines) and every activity or intent the plug-ins start. Run it with the README's example command.
 */
package com.welrevan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;
import com.welrevan.daqrialert.WelrevanAlertManager;
import com.welrevan.daqrishare.WelrevanSharePanel;
import com.welrevan.daqrivideoplayer.WelrevanVideoManager;
import com.welrevan.daqrivideoplayer.WelrevanVimeoActivity;
import com.welrevan.daqrivideoplayer.WelrevanYoutubeActivity;
import com.welrevan.daqriweb.WelrevanWebviewActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * Robolectric supplies the Android framework, so the one test method can drive the plug-ins on a
 * plain JVM. main runs that method through JUnitCore so the class also works as a program.
 */
@RunWith(RobolectricTestRunner.class)
public class WelrevanExample
{
	/**
	 * This activity is published as UnityPlayer.currentActivity. install registers apps in its
	 * package manager, and tap and started read the intents launched from it.
	 */
	private Activity unity;

	/**
	 * Prints each failure's stack trace, then exits with 0 only if every test passed and 1
	 * otherwise, so a script can check the result.
	 */
	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(WelrevanExample.class);
		for(Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception
	{
		// Sending Robolectric's log to standard output is what prints the plug-ins' Unity
		// messages, since they are logged under the tag "Unity" that UnityHost.messages also
		// reads.
		ShadowLog.stream = System.out;
		// A desktop JVM turns a .png URL's content into an AWT image source; Android, like this,
		// gives the web view's icon loader the plain stream.
		URLConnection.setContentHandlerFactory(type -> new ContentHandler()
		{
			// The factory ignores the MIME type, so every content type gets the raw stream.
			// URLConnection accepts a factory only once per JVM and throws an Error on a second
			// call, so this setup can run only once per process.
			@Override
			public Object getContent(URLConnection connection) throws IOException
			{
				return connection.getInputStream();
			}
		});
		// setup() takes the activity through create, start and resume. It has to become
		// currentActivity before any plug-in call, because the plug-ins find their host activity
		// through that field.
		unity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = unity;

		section("Alert: two fields, OK");
		WelrevanAlertManager alerts = new WelrevanAlertManager();
		// The first flag adds a Cancel button, as the alert tests show. The last two flags ask for
		// both text fields, whose hints come next, and the typed text goes to OnAlertText.
		alerts.createAlert("Sign in to save your score", "Account", "Menu", "OnAlert", true, true, true, "Name", "PIN", "OnAlertText");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is a LinearLayout holding the two fields in order, name and then PIN.
		// The direct casts depend on that layout.
		LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
		((EditText) fields.getChildAt(0)).setText("alice");
		((EditText) fields.getChildAt(1)).setText("4242");
		// When a Cancel button is shown, OK sits in the negative slot. click also idles the main
		// looper so any work the listener posts runs before the next section.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);

		section("Alert: message over 255 characters, Cancel");
		// "Terms of use. " is 14 characters, repeated 20 times for 280, which passes the 255
		// limit. The alert therefore shows the text read-only in a scroll view, and both field
		// flags are false.
		alerts.createAlert("Terms of use. ".repeat(20), "Terms", "Menu", "OnAlert", true, false, false, "", "", "OnAlertText");
		// With the Cancel flag set, Cancel is the positive button, so the reply is "cancel".
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

		section("YouTube player, then Back");
		// The call only starts an intent from the Unity activity. Robolectric does not launch it,
		// so the player is built by hand from the intent that started returns.
		WelrevanVideoManager.PlayYoutubeVideo("developer-key", "dQw4w9WgXcQ", "Video", "OnVideoEnd", 7);
		Activity player = Robolectric.buildActivity(WelrevanYoutubeActivity.class, started(unity)).setup().get();
		// Back sends the event id 7 to Unity and starts the Unity activity again. started(player)
		// prints that second intent.
		player.onBackPressed();
		started(player);

		section("Vimeo player, then Back");
		WelrevanVideoManager.PlayVimeoVideo("76979871", "Video", "OnVideoEnd", 8);
		player = Robolectric.buildActivity(WelrevanVimeoActivity.class, started(unity)).setup().get();
		player.onBackPressed();
		started(player);

		section("Share panel with no SMS app: Text is dropped; tap Print");
		// These handlers answer ACTION_SEND for plain text, and the print app answers ACTION_VIEW
		// with no type. No SMS handler is installed, so the Text option cannot appear.
		install("com.example.mail", Intent.ACTION_SEND, "text/plain");
		install("com.facebook.katana", Intent.ACTION_SEND, "text/plain");
		install("com.twitter.android", Intent.ACTION_SEND, "text/plain");
		install("com.dynamixsoftware.printershare", Intent.ACTION_VIEW, null);
		WelrevanSharePanel share = new WelrevanSharePanel();
		// The mask is 1|2|4|8|16 = 31, which asks for Facebook, Twitter, Email, Text and Print.
		// Without an SMS app Text is dropped, so four items are offered and Print moves from the
		// fifth place to index 3. tap finds it by label. The final 21 is the event id reported to
		// OnShare.
		share.createSharePanel("Share", "OnShare", "I scored 300 points", "New high score", "friend@example.com", "/sdcard/score.png", 1 | 2 | 4 | 8 | 16, "", "", 21);
		tap("Print");

		section("Share panel with an SMS app: tap Twitter, then Text");
		// An ACTION_VIEW filter for the SMS MIME type is what makes Text available.
		install("com.example.sms", Intent.ACTION_VIEW, "vnd.android-dir/mms-sms");
		// The mask is 15 and there is no image path, so the panel offers Facebook, Twitter, Email
		// and Text.
		share.createSharePanel("Share", "OnShare", "I scored 300 points", "New high score", "friend@example.com", "", 1 | 2 | 4 | 8, "", "", 22);
		tap("Twitter");
		// A fresh panel is created for each tap, so every tap works on a newly shown dialog.
		share.createSharePanel("Share", "OnShare", "I scored 300 points", "New high score", "friend@example.com", "", 1 | 2 | 4 | 8, "", "", 23);
		tap("Text");

		section("Share panel with an image: tap Gallery");
		// The mask is 32, which asks for Gallery alone, and the option needs the image path given
		// here.
		share.createSharePanel("Share", "OnShare", "I scored 300 points", "New high score", "", "/sdcard/score.png", 32, "", "", 24);
		tap("Gallery");
		// Prints the content values of the first insert on the Unity activity's resolver. The
		// gallery test shows these as the image's path and the image/png type.
		System.out.println("media store row " + shadowOf(unity.getContentResolver()).getInsertStatements().get(0).getContentValues());

		section("Direct share calls");
		// These checks read the package manager state built by the install calls above.
		System.out.println("isEmailAvailable " + share.isEmailAvailable() + ", isSMSAvailable " + share.isSMSAvailable() + ", isPrintAvailable " + share.isPrintAvailable());
		// With the HTML flag set, the body is turned into styled text whose plain form is "300
		// points". The two empty strings mean no attachment.
		share.sendEmail("Share", "OnEmail", "friend@example.com", "Score", "<b>300</b> points", true, "", "");
		// Each direct call starts an intent from the Unity activity. Printing it right away pairs
		// each call with what it launched.
		started(unity);
		share.sendSMS("Share", "OnSMS", "300 points");
		started(unity);
		share.printImage("/sdcard/score.png");
		started(unity);

		section("Web view with controls, Share and Save: Save, then Done");
		// Init has to run before LoadURL. It sets the base URL the control icons load from, which
		// is why the content handler above returns raw streams.
		WelrevanWebviewActivity.Init(new File("example/resources").toURI().toString());
		// The three flags turn on controls, Share and Save. The mask 1|4 limits Share to Facebook
		// and Email, and 30 is the event id.
		WelrevanWebviewActivity.LoadURL("https://example.com/news", "Read this", true, true, true, 1 | 4, "Web", "OnWebClosed", "OnWebSaved", 30);
		WelrevanWebviewActivity web = Robolectric.buildActivity(WelrevanWebviewActivity.class, started(unity)).setup().get();
		// Child 2 of the root is the control bar, after the top bar at child 0 and the web view at
		// child 1.
		LinearLayout controls = (LinearLayout) mainLayout(web).getChildAt(2);
		for(int i = 0; i < controls.getChildCount(); i++)
		{
			// The casts assume each control is an ImageButton holding a BitmapDrawable, so the
			// loop also checks that every icon was decoded.
			Bitmap icon = ((BitmapDrawable) ((ImageButton) controls.getChildAt(i)).getDrawable()).getBitmap();
			System.out.println("control " + i + " shows a " + icon.getWidth() + "x" + icon.getHeight() + " icon");
		}
		// Save opens a dialog whose whole view is one EditText for the entry name. Its OK button
		// is in the negative slot.
		button(web, "Save").performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Morning news");
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		// Done sends the close event and then the saved entries, and it starts the Unity activity
		// again. started(web) prints that intent.
		button(web, "Done").performClick();
		started(web);
	}

	/**
	 * The blank line and "==" header separate each scenario's output.
	 */
	private static void section(String title)
	{
		System.out.println();
		System.out.println("== " + title);
	}

	/** Registers an app activity that answers action for the given MIME type, or for none. */
	private void install(String packageName, String action, String type) throws Exception
	{
		// The ".Main" class name only has to be unique, because the shadow package manager just
		// records the component.
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		IntentFilter filter = new IntentFilter(action);
		// Implicit intents resolved for startActivity match only filters that carry
		// CATEGORY_DEFAULT, so without it the app would not be found.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// A null type leaves the filter with no data type at all.
		if(type != null)
		{
			filter.addDataType(type);
		}
		// The activity must be registered before a filter is added, or addIntentFilterForActivity
		// throws NameNotFoundException. That is why the method declares Exception.
		shadowOf(unity.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(unity.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/** Taps the share panel's item with the given label, after printing the items it offers. */
	private void tap(String label)
	{
		// The panel must be the most recently shown dialog, because the items are read from the
		// latest one.
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		System.out.println("panel offers " + Arrays.toString(items) + ", tapping " + label);
		// The label must match an offered item exactly, because the position passed to clickOnItem
		// comes from indexOf.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(items).indexOf(label));
		// Running the main looper's pending work lets anything the item's handler posts finish
		// before the intents are read.
		shadowOf(Looper.getMainLooper()).idle();
		started(unity);
	}

	private static void click(AlertDialog dialog, int button)
	{
		// The button constant must exist on the dialog, since getButton returns null for a slot
		// that has no button.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints each activity or intent that from started since the last call; returns the last. */
	private static Intent started(Activity from)
	{
		Intent last = null;
		// getNextStartedActivity removes each intent from the shadow's queue, so every intent is
		// printed once. The result is null when nothing new was started, and buildActivity callers
		// need at least one intent.
		for(Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity())
		{
			System.out.println("started " + intent + (intent.getData() == null ? "" : " data " + intent.getData()) + " " + intent.getExtras());
			last = intent;
		}
		return last;
	}

	/** The web view activity's root: top bar, web view, then the control bar. */
	private static LinearLayout mainLayout(Activity activity)
	{
		// android.R.id.content is the frame that holds the view passed to setContentView, so its
		// first child is the activity's own root.
		return (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static Button button(Activity activity, String text)
	{
		// Only the top bar is searched, and every child there is cast to Button.
		LinearLayout topBar = (LinearLayout) mainLayout(activity).getChildAt(0);
		for(int i = 0; i < topBar.getChildCount(); i++)
		{
			if(((Button) topBar.getChildAt(i)).getText().toString().equals(text))
			{
				return (Button) topBar.getChildAt(i);
			}
		}
		// Fails at once when no top-bar button carries exactly this text.
		throw new IllegalStateException("no " + text + " button");
	}
}
