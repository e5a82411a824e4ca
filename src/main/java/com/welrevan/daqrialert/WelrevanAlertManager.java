/*
 * Shows native Android alert dialogs for Unity and reports the user's choice back through
 * UnityPlayer.UnitySendMessage. createAlert moves onto the UI thread and cancels the dialog it
 * showed before. Messages over 255 characters go in a scrolling read-only view. Shorter ones show
 * as plain text with zero, one or two single-line text fields. Each button or Back key press sends
 * "ok" or "cancel" to callbackMethod on gameObject. When text fields are shown, OK also sends
 * their contents to textCallBackMethod, with two fields joined by "|||".
 */
package com.welrevan.daqrialert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class WelrevanAlertManager
{
/**
 * Captured once, when the manager is constructed; every dialog is built against and posted to this
 * activity.
 */
private Activity unityActivity = UnityPlayer.currentActivity;
/**
 * The dialog most recently shown; it is read and replaced only inside the UI-thread runnable, so
 * each new call cancels the previous dialog before building its own.
 */
private AlertDialog myAlertDialog;

/**
 * addText and addText2 matter only for messages of 255 characters or fewer; addText2 lays out two
 * fields, each with its TextWatcher, regardless of addText.
 */
public void createAlert(final String message,
                        final String title,
                        final String gameObject,
                        final String callbackMethod,
                        final boolean addCancel,
                        final boolean addText,
                        final boolean addText2,
                        final String hintText,final String hintText2,final String textCallBackMethod)
{
	
	
	// Dialogs must be built and shown on the UI thread, and the caller may be on another thread,
	// so all work is posted here.
	unityActivity.runOnUiThread(new Runnable()
	{
		public void run()
		{			
			// kill any current alerts
			if(myAlertDialog != null)
			{
				myAlertDialog.cancel();
				myAlertDialog = null;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(unityActivity);
			builder.setTitle(title);
			builder.setIcon(0);
			
			// A 300-character message, for example, takes this branch and ignores addText,
			// addText2 and both hints.
			if(message.length() > 255)
			{
				ScrollView sc = new ScrollView(unityActivity);
				final EditText txField = new EditText(unityActivity); 
				txField.setText(message);
				// With no key listener the EditText keeps the text but cannot be typed into.
				txField.setKeyListener(null);
				txField.setClickable(false);
				sc.addView(txField, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
				builder.setView(sc);
				
				if(addCancel)
				{
					// With addCancel, OK sits in the negative slot and Cancel in the positive
					// slot; Unity only sees the strings sent, not which slot was pressed.
					builder.setNegativeButton("OK",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
							UnityPlayer.UnitySendMessage(gameObject,callbackMethod,"ok");
						}
					});
					
					builder.setPositiveButton("Cancel",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
							UnityPlayer.UnitySendMessage(gameObject,callbackMethod,"cancel");
						}
					});
				}
				else
				{
					builder.setNeutralButton("OK",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
							UnityPlayer.UnitySendMessage(gameObject,callbackMethod,"ok");
						}
					});
				}
				
				myAlertDialog = builder.create();
				
				// Back would otherwise cancel the dialog without telling Unity; this listener
				// cancels it itself, reports "cancel", and returns true to stop the default
				// handling.
				myAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event)
							{
	                            boolean consume = false;

								if (keyCode == KeyEvent.KEYCODE_BACK)
								{
									dialog.cancel();
									consume = true;
									UnityPlayer.UnitySendMessage(gameObject,callbackMethod,"cancel");
								}
								return consume;
							}
				});
				// An outside touch would close the dialog without sending anything to Unity, so it
				// is turned off.
				myAlertDialog.setCanceledOnTouchOutside(false);
				myAlertDialog.show();
				
				
				
			}
			else
			{
			

				builder.setMessage(message);
				final EditText txField = new EditText(unityActivity);  
				final EditText txField2 = new EditText(unityActivity);

				
				if(addText2)
				{
					LinearLayout ll = new LinearLayout(unityActivity);
	                builder.setView(ll);
					ll.setOrientation(LinearLayout.VERTICAL);
					
					txField.setHint(hintText);
					// Each field caps input at 128 characters and uses the visible-password type
					// so characters stay shown; with one max line and the newline stripping below,
					// each value stays on a single line.
					txField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(128) });
					txField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					txField.setMaxLines(1);
					ll.addView(txField);
					
					txField2.setHint(hintText2);
					txField2.setFilters(new InputFilter[] {new InputFilter.LengthFilter(128) });
					txField2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					txField2.setMaxLines(1);

					ll.addView(txField2);
				
				}
				else
				{
				
					if(addText)
					{
						txField.setHint(hintText);
						txField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(128) });
						txField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						txField.setMaxLines(1);
						builder.setView(txField);
					}
				}
				if(addCancel)
				{
					builder.setNegativeButton("OK",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							String returnStr  = "";
							if(addText2)
							{
								// Two fields come back as one string, e.g. "alice" and "42" give
								// "alice|||42", so Unity must split on "|||".
								returnStr = txField.getEditableText().toString()+"|||"+txField2.getEditableText().toString();
							}
							else
							if(addText)
							{
								returnStr = txField.getEditableText().toString();
							}
							
							dialog.cancel();
							// The button result is sent before the text, so Unity gets "ok" first
							// and then the field contents on textCallBackMethod.
							UnityPlayer.UnitySendMessage(gameObject,callbackMethod,"ok");
							if(addText || addText2)
							{
								UnityPlayer.UnitySendMessage(gameObject,textCallBackMethod,returnStr);
							}
							
						}
					});
					
					builder.setPositiveButton("Cancel",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
							UnityPlayer.UnitySendMessage(gameObject,callbackMethod,"cancel");
						}
					});
				}
				else
				{
					builder.setNeutralButton("OK",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							String returnStr  = "ok";
							if(addText2)
							{
								returnStr = txField.getEditableText().toString()+"|||"+txField2.getEditableText().toString();
							}
							else
							if(addText)
							{
								returnStr = txField.getEditableText().toString();
							}
							
							dialog.cancel();
							UnityPlayer.UnitySendMessage(gameObject,callbackMethod,"ok");
							if(addText || addText2)
							{
								UnityPlayer.UnitySendMessage(gameObject,textCallBackMethod,returnStr);
							}
							
							
						}
					});
				}
				
				// the OK button is the negative one when a Cancel button exists, otherwise the neutral one
				final int okButton = addCancel ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
				
				// Created before the watchers are attached because they look up the OK button
				// through myAlertDialog.
				myAlertDialog = builder.create();
				if(addText || addText2)
				{
					txField.addTextChangedListener(new TextWatcher()
					{

						public void onTextChanged(CharSequence s, int start, int before, int count)
						{
						}

						public void beforeTextChanged(CharSequence s, int start, int count, int after)
						{
						}

						public void afterTextChanged(Editable s)
						{
							Button bt = myAlertDialog.getButton(okButton);
							// Walks from the end so a removal only shifts characters already
							// checked: "a\nb" checks b at i=3, removes the newline at i=2 giving
							// "ab", then checks a at i=1. The replace re-enters this watcher, which
							// may strip further newlines, so i is kept within the shortened text.
							for(int i = s.length();i > 0;i = Math.min(i - 1, s.length()))
							{
								if(s.subSequence(i-1, i).toString().equals("\n"))
								{
									s.replace(i-1, i, "");
								}
							}
							
							if(addText2)
							{
								// OK is enabled only when both fields hold at least one character.
								bt.setEnabled(txField.getEditableText().length() > 0 && txField2.getEditableText().length()>0);
							}
							else
							{
								bt.setEnabled(s.length() > 0);
							}
						}
					});
				}
				
				if(addText2)
				{
					txField2.addTextChangedListener(new TextWatcher()
					{

						public void onTextChanged(CharSequence s, int start, int before, int count)
						{
						}

						public void beforeTextChanged(CharSequence s, int start, int count, int after)
						{
						}

						public void afterTextChanged(Editable s)
						{
							// Same stripping and enabling as the first field's watcher, so typing
							// in either field re-evaluates OK.
							Button bt = myAlertDialog.getButton(okButton);
							for(int i = s.length();i > 0;i = Math.min(i - 1, s.length()))
							{
								if(s.subSequence(i-1, i).toString().equals("\n"))
								{
									s.replace(i-1, i, "");
								}
							}
							
							
							bt.setEnabled(txField.getEditableText().length() > 0 && txField2.getEditableText().length()>0);
						}
					});
				}
				
				myAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event)
							{
	                            boolean consume = false;

								if (keyCode == KeyEvent.KEYCODE_BACK)
								{
									dialog.cancel();
									consume = true;
									UnityPlayer.UnitySendMessage(gameObject, callbackMethod, "cancel");
								}
								return consume;
							}
				});
				myAlertDialog.setCanceledOnTouchOutside(false);
				myAlertDialog.show();
				
				if(addText || addText2)
				{
					// show() has created the buttons by now; OK starts disabled to match the empty
					// fields, and the watchers enable it once text arrives.
					myAlertDialog.getButton(okButton).setEnabled(false);
				}
				((TextView) myAlertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
			}
		}
	});
}


}
