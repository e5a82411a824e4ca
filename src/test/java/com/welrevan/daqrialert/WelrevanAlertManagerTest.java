/*
 * Drives WelrevanAlertManager.createAlert against a fresh host activity and checks the dialog's
 * buttons, fields and replies. UnityHost.messages is used to read what each dialog sends to Unity.
 * The tests show the button layout: with the Cancel flag set, OK sits in the negative slot and
 * Cancel in the positive one, and otherwise OK is neutral. The last two flags add text fields,
 * whose values are joined with "|||" and sent after the OK reply. A message longer than 255
 * characters replaces the fields with read-only scrolling text.
 */
package com.welrevan.daqrialert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ScrollView;

import com.welrevan.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelrevanAlertManagerTest
{
	private WelrevanAlertManager manager;

	@Before
	public void setUp()
	{
		// start resets the log, so messages() holds only what this test's dialogs sent.
		UnityHost.start();
		manager = new WelrevanAlertManager();
	}

	@Test
	public void twoFieldAlertEnablesOkWhenBothHoldTextAndSendsThemJoined()
	{
		manager.createAlert("Sign in", "Account", "Game", "OnAlert", true, true, true, "name", "pin", "OnText");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<EditText> fields = UnityHost.find(shadowOf(dialog).getView(), EditText.class);

		// OK stays disabled until both fields hold text, and filling only the first field is not
		// enough.
		assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
		fields.get(0).setText("alice");
		assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
		// The typed line break is stripped, so the PIN reaches Unity as 42.
		fields.get(1).setText("4\n2");
		assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());

		UnityHost.click(dialog, AlertDialog.BUTTON_NEGATIVE);
		// The OK reply comes first, then the field values joined by "|||".
		assertEquals(List.of("Game.OnAlert(ok)", "Game.OnText(alice|||42)"), UnityHost.messages());
	}

	@Test
	public void pastedLineBreaksAreStrippedFromEitherField()
	{
		// With the Cancel flag false, OK moves to the neutral slot.
		manager.createAlert("Sign in", "Account", "Game", "OnAlert", false, true, true, "name", "pin", "OnText");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<EditText> fields = UnityHost.find(shadowOf(dialog).getView(), EditText.class);

		// Both inner and trailing line breaks are removed, giving alicesmith and 42.
		fields.get(0).setText("alice\nsmith\n");
		fields.get(1).setText("4\n2\n");

		UnityHost.click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(List.of("Game.OnAlert(ok)", "Game.OnText(alicesmith|||42)"), UnityHost.messages());
	}

	@Test
	public void buttonsAndBackAnswerOkOrCancel()
	{
		manager.createAlert("Saved", "Done", "Game", "OnAlert", false, false, false, "", "", "OnText");
		UnityHost.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		manager.createAlert("Quit?", "Exit", "Game", "OnAlert", true, false, false, "", "", "OnText");
		UnityHost.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		manager.createAlert("Quit?", "Exit", "Game", "OnAlert", true, false, false, "", "", "OnText");
		// The back key counts as cancel, just like the Cancel button.
		ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertEquals(List.of("Game.OnAlert(ok)", "Game.OnAlert(cancel)", "Game.OnAlert(cancel)"), UnityHost.messages());
	}

	@Test
	public void longMessageShowsReadOnlyTextAndIgnoresFields()
	{
		// The message is 256 characters, one more than the 255 allowed before the long-text layout
		// takes over.
		String message = "x".repeat(256);
		manager.createAlert(message, "Terms", "Game", "OnAlert", false, true, false, "name", "", "OnText");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ScrollView scroll = (ScrollView) shadowOf(dialog).getView();

		EditText text = (EditText) scroll.getChildAt(0);
		assertEquals(message, text.getText().toString());
		// A null key listener means the text cannot be edited.
		assertNull(text.getKeyListener());
		UnityHost.click(dialog, AlertDialog.BUTTON_NEUTRAL);
		// The first field flag is set, yet only the OK reply is sent, because the long layout has
		// no fields to read.
		assertEquals(List.of("Game.OnAlert(ok)"), UnityHost.messages());
	}
}
