/*
 * Builds a native Android share menu for a Unity game, carries out the chosen share action through
 * intents, and reports back to a Unity object with UnitySendMessage. createSharePanel decodes a
 * bit mask into share options, stores the content and callback target in instance fields, checks
 * which apps are installed, and shows a dialog. Tapping an item goes through processIntent to one
 * private action method that reads those stored fields. The public sendEmail, sendSMS and
 * printImage methods take their own arguments, but their success callbacks still send the strID
 * stored by the last panel, and printImage(String) also uses the stored callback target.
 */
package com.welrevan.daqrishare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;

import com.welrevan.daqriweb.WelrevanWebviewActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WelrevanSharePanel {
	/**
	 * Marker stored in packages when no installed app matches an option's prefixes; shareSocial
	 * compares against it to show the login alert instead of launching an app.
	 */
	private static final String NO_PACKAGE = "None";
	
	private Activity unityActivity;
	/**
	 * Options decoded from the mask by the latest createSharePanel.
	 */
	private ShareOption[] myOptions;
	private String myShareContent;
	private String myShareMessage;
	private String myUnityGameObject;
	private String myUnityCallbackMethod;
	private String myDestEmail;
	private String myImagePath;
	private String myMediaURL;
	private String myResPath;
	/**
	 * Kept so a new panel can cancel the previous one and so the login alert's Ok button can show
	 * it again.
	 */
	private AlertDialog myShareDialog;
	private AlertDialog myAlertDialog;
	private String myShareService;
	/**
	 * Labels for the dialog items, rebuilt on each call; only options that pass
	 * createShareDialog's filters are added.
	 */
	private ArrayList<String> buttons;
	/**
	 * intID as a string; it is the message payload of most Unity callbacks, so the script can tell
	 * which request finished.
	 */
	private String strID;

	/**
	 * Result of the last plain-text ACTION_SEND query from createOptionPackages; findPackage scans
	 * it, so it must be filled first.
	 */
	private static List<ResolveInfo> list;
	
	/**
	 * Maps Facebook and Twitter to a matched package name or NO_PACKAGE; being static, it is
	 * shared by all instances and rebuilt by each createSharePanel.
	 */
	private static HashMap<ShareOption, String> packages;
	
	/**
	 * Each constant carries a distinct power-of-two value, so a caller can request several options
	 * in one int mask.
	 */
	private enum ShareOption
	{
		None(0),
		Facebook(1),
		Twitter(2),
		Email(4),
		Text(8),
		Print(16),
		Gallery(32),
		Pinterest(64);
		
		private int value;
		ShareOption(int value) {
			this.value = value;
	       }		
		/**
		 * True when this option's bit is set in val; None has value 0, so it never matches and
		 * never appears as a choice.
		 */
		public boolean containsValue(int val) {
			return  (value & val) > 0;
	       }
		
		/**
		 * Returns the set options in declaration order; for example a mask of 5 (1 | 4) yields
		 * Facebook then Email, and 0 yields an empty array.
		 */
		public static ShareOption[] getOptions(int val) {
			ArrayList<ShareOption> optionList = new ArrayList<ShareOption>();
			ShareOption[] options = ShareOption.values();
			for (int i = 0; i < options.length; i++){
				if (options[i].containsValue(val)) {
					optionList.add(options[i]);
				}
			}
			return optionList.toArray(new ShareOption[optionList.size()]);
	       }
	}
	
	/**
	 * Binds to the Activity Unity is currently running; all dialogs and intents go through it.
	 */
	public WelrevanSharePanel() {
		unityActivity = UnityPlayer.currentActivity;
	}

	/**
	 * Posts the work to the UI thread because dialogs must be created there, so this returns
	 * before the panel appears. If the mask selects nothing, no field changes, no dialog shows and
	 * no callback is sent.
	 */
	public void createSharePanel(final String gameObject, final String callbackMethod, final String content, final String message, final String email, final String imagePath, final int options, final String resPath, final String mediaUrl, final int intID) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {				
				// Refreshes the installed-app lookup on every call, so apps added or removed since
				// the last panel are seen.
				createOptionPackages();
				
				myOptions = ShareOption.getOptions(options);
				if (myOptions.length > 0) {
					myShareContent = content;					
					myShareMessage = message;
					myUnityGameObject = gameObject;
					myUnityCallbackMethod = callbackMethod;
					myDestEmail = email;
					myImagePath = imagePath;
					myResPath = resPath;
					myMediaURL = mediaUrl;
					strID = String.valueOf(intID); 
					createShareDialog();
				}
			}
		});
	}
	
	/**
	 * Asks the PackageManager whether any default activity accepts a plain-text ACTION_SEND;
	 * extras take no part in intent matching, so only the action and type matter here.
	 */
	public boolean isEmailAvailable(){
        final PackageManager packageManager = unityActivity.getPackageManager();
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, "abc@email.com");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Test");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Text test");
        List<ResolveInfo> slist = packageManager.queryIntentActivities(emailIntent,PackageManager.MATCH_DEFAULT_ONLY);
        
        return (slist.size() > 0);
	}
	
	/**
	 * Same probe for the SMS/MMS type that SendText uses; createShareDialog calls it to hide the
	 * Text option when nothing handles it.
	 */
	public boolean isSMSAvailable(){
        final PackageManager packageManager = unityActivity.getPackageManager();
        final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.putExtra("sms_body", "test");
        smsIntent.setType("vnd.android-dir/mms-sms");     
        List<ResolveInfo> slist = packageManager.queryIntentActivities(smsIntent,PackageManager.MATCH_DEFAULT_ONLY);
        
        return (slist.size() > 0);
	}
	
	/**
	 * Looks for a printing app by checking every activity that accepts a bare ACTION_VIEW against
	 * two package-name prefixes, tried in order.
	 */
	public boolean isPrintAvailable() {
       	// Test if printer application installed
        final Intent printIntent = new Intent(Intent.ACTION_VIEW);
        List<ResolveInfo> list = unityActivity.getPackageManager().queryIntentActivities(printIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String[] printerPackages = new String[]{"com.dynamixsoftware.printershare","com.dynamixsoftware.printershare.amazon"};
        String p = null;
        boolean found = false;
        for (int i = 0; i < printerPackages.length && !found; i++)
        {
        	// break leaves only this inner loop; the !found test in the outer loop condition ends
        	// the search.
        	for (ResolveInfo resolveInfo : list) {
        		p = resolveInfo.activityInfo.packageName;
        		if (p != null && p.startsWith(printerPackages[i])) {
            		found = true;
            		break;
            	}
            }
        }
        
        return found;
	}
	
	/**
	 * A non-blank attachment path switches the type to the given MIME type and adds the file as a
	 * stream; otherwise the mail is plain text.
	 */
	public void sendEmail(final String gameObject, final String callbackMethod, final String dest, final String subject, final String body, final boolean isHTML, final String filePathToAttachment, final String attachmentMimeType) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				
				if(filePathToAttachment != null && !filePathToAttachment.trim().equals("")) {
					intent.setType(attachmentMimeType);
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePathToAttachment)));
				}
				else {
					intent.setType("text/plain");
				}
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, dest);
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				// With isHTML the body is turned into styled text by Html.fromHtml; otherwise the
				// raw string is sent.
				intent.putExtra(android.content.Intent.EXTRA_TEXT, isHTML ? Html.fromHtml(body) : body);
				unityActivity.startActivity(intent);
				// The success message goes out as soon as the activity starts, not after the user
				// actually sends.
				UnityPlayer.UnitySendMessage(gameObject, callbackMethod, strID);
			}
		});
	}
	
	/**
	 * Runs the same printer search as isPrintAvailable, then opens the PNG at imagePath with
	 * ACTION_VIEW.
	 */
	public void printImage(final String imagePath) {		
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
            	// Test if printer application installed
               	final Intent printIntent = new Intent(Intent.ACTION_VIEW);
                List<ResolveInfo> list = UnityPlayer.currentActivity.getPackageManager().queryIntentActivities(printIntent, PackageManager.MATCH_DEFAULT_ONLY);
                String[] printerPackages = new String[]{"com.dynamixsoftware.printershare","com.dynamixsoftware.printershare.amazon"};
                String p = null;
                boolean found = false;
                for (int i = 0; i < printerPackages.length && !found; i++)
                {
                	for (ResolveInfo resolveInfo : list) {
                		p = resolveInfo.activityInfo.packageName;
                		if (p != null && p.startsWith(printerPackages[i])) {
                    		found = true;
                    		break;
                    	}
                    }
                }
                if (found) {
                	printIntent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/png");
					unityActivity.startActivity(printIntent);
					// On success Unity gets two messages in order, "Print OK" then the request id;
					// with no printer app it gets only the id.
					UnityPlayer.UnitySendMessage(myUnityGameObject, myUnityCallbackMethod, "Print OK");
					UnityPlayer.UnitySendMessage(myUnityGameObject, myUnityCallbackMethod, strID);
                }
                else {
                	UnityPlayer.UnitySendMessage(myUnityGameObject, myUnityCallbackMethod, strID);
                }
			}
		});
	}
	
	/**
	 * With no SMS handler, startActivity throws ActivityNotFoundException and the callback
	 * receives an error text in place of the id.
	 */
	public void sendSMS(final String gameObject, final String callbackMethod, final String body) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				try
				{
					Intent smsIntent = new Intent(Intent.ACTION_VIEW);
					smsIntent.putExtra("sms_body", body);
					smsIntent.setType("vnd.android-dir/mms-sms");     
					unityActivity.startActivity(smsIntent);
					UnityPlayer.UnitySendMessage(gameObject, callbackMethod, strID);
				}
				catch (android.content.ActivityNotFoundException ex) {
					UnityPlayer.UnitySendMessage(gameObject, callbackMethod, "Cannot send text: " + ex.getMessage());
				}
			}
		});
	}
	
	private void createShareDialog() {
        // Closes a panel left open by an earlier call, so only one share dialog exists at a time.
        if( myShareDialog != null ) {
        	myShareDialog.cancel();
        	myShareDialog = null;
        }
        if( buttons == null) {
        	buttons = new ArrayList<String>();
		}
		buttons.clear();
		for (int i = 0; i < myOptions.length; i++){
			// Drops options that cannot work with the current data: Print and Gallery need a
			// non-blank image path, Text needs an SMS handler, and Pinterest needs a non-blank
			// media URL. Facebook, Twitter and Email are listed whenever they are requested.
			if (! ((myOptions[i] == ShareOption.Print || myOptions[i] == ShareOption.Gallery) 
					&& (myImagePath == null || myImagePath.trim().equals("")))
				&& ! (myOptions[i] == ShareOption.Text && ! isSMSAvailable())
				&& ! (myOptions[i] == ShareOption.Pinterest && (myMediaURL == null || myMediaURL.trim().equals("")))) {
				// The enum constant name becomes the visible label, e.g. "Facebook".
				buttons.add(""+myOptions[i]);
			}
		}
		
		// alert dialog 
		AlertDialog.Builder builder = new AlertDialog.Builder( unityActivity );
		builder.setTitle("Share Option");
		// Icon id 0 means no icon is shown.
		builder.setIcon(0);
		builder.setItems(buttons.toArray(new String[buttons.size()]), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				processIntent(which);
			}
		});
		// Cancel and the back key send the same strID that share actions send on success, so the
		// message alone does not tell a cancel from a share.
		builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ){
				dialog.cancel();
				UnityPlayer.UnitySendMessage(myUnityGameObject, myUnityCallbackMethod, strID);
			}
		});	
		myShareDialog = builder.create();
		myShareDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	        @Override   
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {   
	            if (keyCode == KeyEvent.KEYCODE_BACK) {   
	            	dialog.cancel();
	            	UnityPlayer.UnitySendMessage(myUnityGameObject, myUnityCallbackMethod, strID);
		        }
	            // Returning false lets the dialog go on with its default key handling after the
	            // callback is sent.
	            return false;   
            }   
	    });   

		// Outside touches are ignored, so the panel closes only through its item, Cancel or back
		// handlers.
		myShareDialog.setCanceledOnTouchOutside(false);
		myShareDialog.show();
	}
	
	/**
	 * Shown when shareSocial finds no app for the chosen network; Ok shows the share panel again,
	 * which the item tap had closed.
	 */
	private void createAlertDialog(final String missingService) {
        if( myAlertDialog != null ) {
        	myAlertDialog.cancel();
        	myAlertDialog = null;
        }
        
		AlertDialog.Builder builder = new AlertDialog.Builder( unityActivity );
		builder.setTitle("Login Required");
		builder.setIcon(0);
		// missingService is the option name, such as "Twitter".
		builder.setMessage("Please login to " + missingService + " on your device to share content.");
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ){
				dialog.cancel();
				myShareDialog.show();
			}
		});	
		myAlertDialog = builder.create();
		myAlertDialog.setCanceledOnTouchOutside(false);
		myAlertDialog.show();
    }
	
    /**
     * choice is the position of the tapped item and indexes buttons, whose labels are the option
     * names; Facebook and Twitter share one handler that looks up the app for each option.
     */
    private void processIntent(int choice){
    	ShareOption shareOption = ShareOption.valueOf(buttons.get(choice));
    	switch(shareOption){
	    	case Facebook :
	    	case Twitter :
	    		shareSocial(shareOption);
	    		break;
	    	case Email :
	    		sendEmail();
	    		break;
	    	case Text :
	    		SendText();
	    		break;
	    	case Print :
	    		printImage();
	    		break;
	    	case Gallery :
	    		placeInGallery();
	    		break;
	    	case Pinterest :
	    		sendToPinterest();
	    		break;
	    }
    }
    
	/**
	 * Builds the email from the panel fields. The subject is the message, the body is message,
	 * CRLF, then content, and a non-blank image path is attached. A chooser lets the user pick the
	 * mail app.
	 */
	private void sendEmail(){
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		if (myImagePath != null && ! myImagePath.trim().equals("")) {
			intent.setType("application/image");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(myImagePath)));
		}
		else {
			intent.setType("text/plain");
		}
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, myDestEmail);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, myShareMessage);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, myShareMessage + "\r\n" + myShareContent);
		unityActivity.startActivity(Intent.createChooser(intent, "Send Email"));
		UnityPlayer.UnitySendMessage(myUnityGameObject, myUnityCallbackMethod, strID);
	}
	
	/**
	 * Launches ACTION_SEND restricted to the app found by createOptionPackages; with NO_PACKAGE it
	 * shows the login alert and returns without any Unity callback.
	 */
	private void shareSocial(ShareOption shareOption) {
		String packageName = packages.get(shareOption);
		if( packageName.equals(NO_PACKAGE)) {
	        	createAlertDialog(shareOption+"");
	        	return;	        	
		}
        
        // myShareService is decided from the package name, not from the passed option.
        if (packageName.contains("facebook")) {
        	myShareService = ShareOption.Facebook+"";
        } else {
        	myShareService = ShareOption.Twitter+"";
        }
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    sharingIntent.setPackage(packageName);
	        
	    if (myImagePath != null && ! myImagePath.trim().equals("")) {
		    sharingIntent.setType("image/png");
		    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(myImagePath)));
		}
		else {
		    sharingIntent.setType("text/plain");
		}
	    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, myShareMessage);
	    // Social text joins message and content with two spaces, while email and SMS use CRLF.
	    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, myShareMessage + "  " + myShareContent);
	    unityActivity.startActivity(sharingIntent);
	    UnityPlayer.UnitySendMessage(myUnityGameObject, myUnityCallbackMethod, strID);
	}
	
	/**
	 * Same flow as sendSMS, but the body comes from the panel fields and any image is added as a
	 * stream extra.
	 */
	private void SendText() {
		try
		{
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.putExtra("sms_body", myShareMessage + "\r\n" + myShareContent);
			if( myImagePath != null && ! myImagePath.trim().equals("") ) {
				smsIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(myImagePath)));							
			}
			smsIntent.setType("vnd.android-dir/mms-sms");     
			unityActivity.startActivity(smsIntent);
			UnityPlayer.UnitySendMessage(myUnityGameObject, myUnityCallbackMethod, strID);
		}
		catch (android.content.ActivityNotFoundException ex) {
			UnityPlayer.UnitySendMessage(myUnityGameObject, myUnityCallbackMethod, "Cannot send text: " + ex.getMessage());
		}
	}
	
	/**
	 * Registers the image with the media store by inserting a row whose DATA column is the file's
	 * absolute path; no image bytes are written here.
	 */
	private void placeInGallery() {			
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, new File(myImagePath).getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		unityActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		UnityPlayer.UnitySendMessage(myUnityGameObject, myUnityCallbackMethod, strID);
	}
	
	/**
	 * Panel version of printImage(String) with the same search; the file comes from myImagePath,
	 * which createShareDialog required to be non-blank before offering Print.
	 */
	private void printImage() {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
            	// Test if printer application installed
               	final Intent printIntent = new Intent(Intent.ACTION_VIEW);
                List<ResolveInfo> list = UnityPlayer.currentActivity.getPackageManager().queryIntentActivities(printIntent, PackageManager.MATCH_DEFAULT_ONLY);
                String[] printerPackages = new String[]{"com.dynamixsoftware.printershare","com.dynamixsoftware.printershare.amazon"};
                String p = null;
                boolean found = false;
                for (int i = 0; i < printerPackages.length && !found; i++)
                {
                	for (ResolveInfo resolveInfo : list) {
                		p = resolveInfo.activityInfo.packageName;
                		if (p != null && p.startsWith(printerPackages[i])) {
                    		found = true;
                    		break;
                    	}
                    }
                }
                if (found) {
                	printIntent.setDataAndType(Uri.fromFile(new File(myImagePath)), "image/png");
					unityActivity.startActivity(printIntent);
					UnityPlayer.UnitySendMessage(myUnityGameObject, myUnityCallbackMethod, "Print OK");
					UnityPlayer.UnitySendMessage(myUnityGameObject, myUnityCallbackMethod, strID);
                }
                else {
                	UnityPlayer.UnitySendMessage(myUnityGameObject, myUnityCallbackMethod, strID);
                }
			}
		});
	}
	
	/**
	 * Builds the pin-creation URL with each query value URL-encoded as UTF-8, then opens it in the
	 * in-app web view with the callback target and request id.
	 */
	private void sendToPinterest() {				
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Create pinterest button url
				String pinterest;
				try {
					pinterest = String.format(
							"http://www.pinterest.com/pin/create/button/?url=%s&media=%s&description=%s",
							URLEncoder.encode(myShareContent, "utf-8"),
							URLEncoder.encode(myMediaURL, "utf-8"),
							URLEncoder.encode(myShareMessage, "utf-8"));
					WelrevanWebviewActivity.Init(myResPath);
					// Integer.valueOf reverses the String.valueOf done in createSharePanel.
					WelrevanWebviewActivity.LoadURL(pinterest, "", true, false, false, 0, myUnityGameObject, myUnityCallbackMethod, "", Integer.valueOf(strID));
				}
				catch (UnsupportedEncodingException e) {
					UnityPlayer.UnitySendMessage(myUnityGameObject, myUnityCallbackMethod, "Error: " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Must run before findPackage: it fills the static list that findPackage scans, then resolves
	 * each social option to an installed package.
	 */
	private void createOptionPackages() {
		if( packages != null )
			packages.clear();
		else
			packages = new HashMap<ShareOption, String>();
		
        // A plain-text ACTION_SEND query lists every app that can receive shared text; the prefix
        // match then picks the social apps out of it.
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "test");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "test");
        list = unityActivity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        
        findPackage(ShareOption.Facebook,new String[]{"com.facebook.katana"});
        // Prefixes are tried in order, so the first listed client that is installed wins.
        findPackage(ShareOption.Twitter,new String[]{"com.twitter.android","com.twidroid","com.handmark.tweetcaster","com.thedeck.android"});
       
	}
	
	/**
	 * For each prefix in order, scans list and keeps the first package name that starts with it;
	 * for example, an installed "com.twitter.android" gives Twitter that name. With no match the
	 * option maps to NO_PACKAGE.
	 */
	private void findPackage(ShareOption shareOption, String[] apps) {
        String p = null;
        boolean found = false;
        for (int i = 0; i < apps.length && !found; i++)
        {
        	for (ResolveInfo resolveInfo : list) {
                p = resolveInfo.activityInfo.packageName;
                if (p != null && p.startsWith(apps[i])) {
                	found = true;
                	break;
                }
            }
        }
        
        // When found, p still holds the matching name, because break stops the scan right after
        // assigning it.
        packages.put(shareOption, found ? p : NO_PACKAGE);
	}
}
