/*
 * Shows a web page in an Android activity started from a Unity player activity, with a top bar
 * (Done, plus optional Save and Share), an optional bottom bar for refresh, forward and back, and
 * dialogs for sharing and saving. Init must run first, because it sets the Unity activity and
 * resource path that later calls use. LoadURL packs its arguments into the intent extras. When the
 * activity resumes or gains focus, process hands them once to LoadURLInternal, which builds the
 * views and loads the page. Share choices are decoded from a ShareOption bitmask into send
 * intents. Saved entries collect in savedStr and go back to Unity, together with the close
 * callback, when Done or back is pressed.
 */
package com.welrevan.daqriweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WelrevanWebviewActivity extends Activity {
	/**
	 * Stored in packages when no installed activity matches any prefix for an option; shareSocial
	 * compares against it and shows the login dialog instead of sending.
	 */
	private static final String NO_PACKAGE = "None"; 
	
	/**
	 * Unity object and method names passed to UnityPlayer.UnitySendMessage on close;
	 * saveCallbackMethod is the method that receives savedStr.
	 */
	private String gameObject;
	private String callbackMethod;
	private String saveCallbackMethod;
	
	private boolean showControls;
	private boolean toShare;
	private boolean toSave;
	
	private AlertDialog myShareDialog;
	private AlertDialog myAlertDialog;
	private AlertDialog mySaveDialog;
	
	private LinearLayout myControlLayout;
	private LinearLayout myMainLayout;
	private LinearLayout mySubLayout;
	
	private ArrayList<String> buttons;
	
	private WebView myWebView;
	private VideoView myVideoView;
	
	private Button doneButton;
	private Button shareButton;
	private Button saveButton;
	
	private ImageButton refreshButton;
	private ImageButton forwardButton;
	private ImageButton backButton;
	
	private DisplayMetrics metrics;
	
	private String myDestEmail;
	private String myImagePath;
	private String shareUrl;
	private String shareMessage;
	private String savedStr;
	
	/**
	 * Static, so every instance shares these; Init sets resPath and myUnityActivity, and
	 * createOptionPackages refills packages and list.
	 */
	private static String resPath;
	private static HashMap<ShareOption, String> packages;
	private static Activity myUnityActivity;
	private static List<ResolveInfo> list;
	
	/**
	 * onResume and onWindowFocusChanged both call process, so this flag makes the bundle turn into
	 * views only once per instance.
	 */
	private boolean doneOnce;
	
	/**
	 * Options decoded from the bitmask in ShareOption declaration order; the share dialog's item
	 * index maps straight into this array.
	 */
	private ShareOption[] myOptions;
	private String strID;

	/**
	 * Must be called before LoadURL, since LoadURL, createOptionPackages and closeApp use
	 * myUnityActivity, and the control icons load from resPath.
	 */
	public static void Init(String resourcePath){	
		myUnityActivity = UnityPlayer.currentActivity;
		resPath = resourcePath;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		shareUrl = "";
		shareMessage = "";
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		myMainLayout = new LinearLayout(this);
		myMainLayout.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
		this.setContentView(myMainLayout);
		myMainLayout.setOrientation(LinearLayout.VERTICAL);
		
		myMainLayout.setFocusable(true); 
		myMainLayout.setFocusableInTouchMode(true);
	}
	
	@Override
	public void onBackPressed() {
		if(myShareDialog != null && myShareDialog.isShowing()){
			myShareDialog.cancel();
		}
		if(myAlertDialog != null && myAlertDialog.isShowing()){
			myAlertDialog.cancel();
		}
		
		UnityPlayer.UnitySendMessage(gameObject, callbackMethod, "");
		// savedStr becomes non-empty only after the save dialog's OK has been pressed at least
		// once.
		if(toSave && savedStr.length() > 0){
			UnityPlayer.UnitySendMessage(gameObject, saveCallbackMethod, savedStr);
		}
		closeApp();

		super.onBackPressed();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Works with the focus handler below; whichever runs first with the extras present builds
		// the page, and doneOnce stops the other.
		process();
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
        	process();
        }
    }
	
	/**
	 * Swaps the web view for the given VideoView at full size in the root layout; restoreWebVew
	 * puts the web view back in its place.
	 */
	public void replaceWebVew(VideoView vView){
		myVideoView = vView;
		int index = myMainLayout.indexOfChild(myWebView);
		myMainLayout.removeView(myWebView);
		myMainLayout.addView(myVideoView, index, new LinearLayout.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public void restoreWebVew(){
		int index = myMainLayout.indexOfChild(myVideoView);
		myMainLayout.removeView(myVideoView);
		myMainLayout.addView(myWebView, index, myWebView.getLayoutParams());
	}
	
	/**
	 * shareOptions is a ShareOption bitmask, e.g. 5 selects Facebook and Email. With
	 * REORDER_TO_FRONT an already running instance is brought forward, and getIntent then still
	 * returns that instance's first intent.
	 */
	public static void LoadURL(String url, String message, boolean showControls, boolean showShareButton, boolean showSavebutton, 
			int shareOptions, String gameObject, String callbackMethod, String saveCallbackMethod, int intID){
	
		final Intent webviewIntent = new Intent(myUnityActivity, WelrevanWebviewActivity.class);
		webviewIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Bundle b = new Bundle();
		// Keys written here must match the ones process reads back.
		b.putString("shareStr", url);
		b.putString("shareMessage", message);
		b.putString("gameObject", gameObject);
		b.putString("callbackMethod", callbackMethod);
		b.putString("saveCallbackMethod", saveCallbackMethod);
		b.putBoolean("toShare", showShareButton);
		b.putBoolean("showControls", showControls);
		b.putBoolean("toSave", showSavebutton);
		b.putInt("shareOptions", shareOptions);
		b.putInt("intID", intID);
		
		webviewIntent.putExtras(b);
		myUnityActivity.startActivity(webviewIntent);
	}
	
	private void process(){
		// Req from Unity in bundle
		Bundle b = this.getIntent().getExtras();
		// Runs only with extras holding shareStr, so an intent without them leaves the empty
		// layout.
		if(!doneOnce && b != null && b.containsKey("shareStr")){
			doneOnce = true; 
			Log.i("DebugMan", "Sam");
			LoadURLInternal(b.getString("shareStr"), b.getString("shareMessage"), b.getBoolean("showControls"), 
						b.getBoolean("toShare"), b.getBoolean("toSave"), 
						b.getInt("shareOptions"), b.getString("gameObject"), b.getString("callbackMethod"), 
						b.getString("saveCallbackMethod"), b.getInt("intID"));
		}
	}
	
	private void LoadURLInternal(String url, String message, boolean showControls, boolean showShareButton, 
			boolean showSavebutton, int shareOptions, String gameObject, String callbackMethod, String saveCallbackMethod, int intID){
		
		// Fills packages before any share choice can look them up.
		createOptionPackages();
		
		shareUrl = url;
		savedStr = "";
		shareMessage = message;
		toShare = showShareButton;
		// Example: 6 gives [Twitter, Email]; myOptions must be set before createButtons, because
		// createShareDialog reads it.
		myOptions = ShareOption.getOptions(shareOptions);
		toSave = showSavebutton;
		// intID is kept only as text in strID.
		strID = String.valueOf(intID);
		this.showControls = showControls;
		
		this.gameObject = gameObject;
		this.callbackMethod = callbackMethod;
		this.saveCallbackMethod = saveCallbackMethod;
		
		// Order matters: createButtons adds the top bar first so it sits above the web view, and
		// it sets metrics, which createWebView and createControls read.
		createButtons();
		createWebView();
		
		if(showControls){
			createControls();
		}
		
		myWebView.loadUrl(shareUrl);
	}
	
	// Create the top bar buttons
	private void createButtons(){ 
		metrics  = new DisplayMetrics();	
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);

    	// 60dp bar height and 70dp button width converted to pixels for the screen density;
    	// buttons are 10dp shorter with a 5dp top margin, so they sit centred in the bar.
    	int layoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics);
    	int buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, metrics);
    	
    	mySubLayout = new LinearLayout(this);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, layoutHeight);
    	myMainLayout.addView(mySubLayout, params);
    	mySubLayout.setOrientation(LinearLayout.HORIZONTAL);
    	
    	mySubLayout.setFocusable(true); 
    	mySubLayout.setFocusableInTouchMode(true);
    	mySubLayout.setBackgroundColor(0xFFAAAAAA);
    	
    	//Create the done button
		doneButton = new Button(this);
		doneButton.setText("Done");
		doneButton.setTextSize(14);
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
    	
		LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(buttonWidth, layoutHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics));
		doneParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
		doneParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
		
		// Done always comes first, 10dp from the left edge.
		mySubLayout.addView(doneButton, doneParams);
    	
    	//Create the save button, if required
		if(toSave){
			
	    	saveButton = new Button(this);
	    	saveButton.setText("Save");
	    	saveButton.setTextSize(14);
	    	
	    	saveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					createTextAlertDialog();
					mySaveDialog.show();
				}
			});
	    	
			LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(buttonWidth, layoutHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics));
			saveParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
			
			if(toShare){
				// Pushes Save and Share to the right edge. At density 1, width 720: margin is 720
				// - (210 + 30) = 480, so Done (10+70), Save (480+70) and Share (10+70) end at 710,
				// 10px from the edge.
				saveParams.leftMargin = metrics.widthPixels - (buttonWidth * 3+ (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics));
			}else{
				// Without Share, Save is last: 720 - (140 + 20) = 560, so 10+70+560+70 ends at
				// 710.
				saveParams.leftMargin = metrics.widthPixels - (buttonWidth * 2 + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics));
			}		
			mySubLayout.addView(saveButton, saveParams);
		}
		
		//Create the share button, if required
		if(toShare){
			shareButton = new Button(this);
			shareButton.setText("Share");
			shareButton.setTextSize(14);
			
			shareButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					myShareDialog.show();
				}
			});
	    	
			LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(buttonWidth, layoutHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics));
			shareParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
			if(toSave){
				// With Save present, Share follows it at 10dp, after Save's margin has already
				// pushed it right.
				shareParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
			}else{
				// Share alone takes Save's place, using the same sum that leaves a 10px right gap.
				shareParams.leftMargin = metrics.widthPixels - (buttonWidth * 2 +
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics));
			}
						
			mySubLayout.addView(shareButton, shareParams);
			// The dialog is built once here; the Share button only shows it.
			createShareDialog();
		}
	}
	
	private void createWebView(){
		// Create the web view
		myWebView = new WebView(this);
		myWebView.setFocusable(true); 
		myWebView.setFocusableInTouchMode(true);
		
		myWebView.setWebChromeClient(new WebChromeClient());
		// Save is disabled while a page loads and enabled when it finishes, so a save picks up the
		// title and URL of a loaded page.
		myWebView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				if(toSave){
					if(saveButton != null){
						saveButton.setEnabled(false);
					}
				}
	        }
			
			public void onPageFinished(WebView view, String url) {
				if(toSave){
					if(saveButton != null){
						saveButton.setEnabled(true);
					}
				}
	        }
	    });
		
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);
		// Pages are fetched without the cache, and JavaScript and DOM storage are on for scripted
		// pages.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.OFF);
		
		LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
				
		if(showControls){
			// Leaves room for the 60dp top bar and the 60dp control bar; without controls,
			// FILL_PARENT takes the space below the top bar.
			webParams.height = metrics.heightPixels - 
			(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, metrics);
		}
		myMainLayout.addView(myWebView, webParams);
	}
	
	// Create the three buttons for the controls and add to the layout
	private void createControls(){
		// Image buttons are 50dp square; buttonMargin is half of that, so refresh is centred on
		// the quarter-width point.
		int buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics);
    	int buttonMargin = buttonWidth / 2;
    	
    	int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
    	int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics);
    	
    	myControlLayout = new LinearLayout(this);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
    	myMainLayout.addView(myControlLayout, params);
    	myControlLayout.setOrientation(LinearLayout.HORIZONTAL);    	
    	myControlLayout.setFocusable(true); 
    	myControlLayout.setFocusableInTouchMode(true);
    	myControlLayout.setBackgroundColor(0xFFAAAAAA);	
    	
    	// Refresh Button
    	refreshButton = new ImageButton(this);
    	// resPath is joined into a URL string, so it must form a URL that java.net.URL can open;
    	// if loading fails, loadBitmap returns null.
    	refreshButton.setImageBitmap(loadBitmap(resPath + "/AndroidImages/ic_menu_refresh.png"));  	
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				myWebView.reload(); 
			}
		});
    	
		LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(buttonWidth, buttonWidth);
		// Example at density 1, width 720: 180 - 25 = 155px.
		refreshParams.leftMargin = metrics.widthPixels / 4 - buttonMargin;
		refreshParams.topMargin = topMargin;
		myControlLayout.addView(refreshButton, refreshParams);
		
		
		// Forward Button
		forwardButton = new ImageButton(this);
		forwardButton.setImageBitmap(loadBitmap(resPath + "/AndroidImages/ic_menu_forward.png"));
		forwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				myWebView.goForward(); 
			}
		});
		
		LinearLayout.LayoutParams forwardParams = new LinearLayout.LayoutParams(buttonWidth, buttonWidth);
		// Forward and back sit a quarter width minus one button width after the previous button,
		// in the order refresh, forward, back.
		forwardParams.leftMargin = metrics.widthPixels / 4 - buttonWidth;
		forwardParams.topMargin = topMargin;
		myControlLayout.addView(forwardButton, forwardParams);
		
		
		// Back Button
		backButton = new ImageButton(this);
		backButton.setImageBitmap(loadBitmap(resPath + "/AndroidImages/ic_menu_back.png"));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				myWebView.goBack();
			}
		});
		
		LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(buttonWidth, buttonWidth);
		backParams.leftMargin = metrics.widthPixels / 4 - buttonWidth;
		backParams.topMargin = topMargin;
		myControlLayout.addView(backButton, backParams);

	}
	
	// Create the dialog with social media buttons for Share
	private void createShareDialog(){
		// Cancels any earlier dialog so only one instance stays referenced.
		if(myShareDialog != null){
			myShareDialog.cancel();
			myShareDialog = null;
		}
		
		if(buttons == null){
			buttons = new ArrayList<String>();
		}
		buttons.clear();	

		for (int i = 0; i < myOptions.length; i++) {
			// Labels are the enum constant names, so the dialog order equals myOptions order and
			// processIntent can index by position.
			buttons.add(myOptions[i] + "");
		}
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Share With");
		builder.setIcon(0);
		builder.setItems(buttons.toArray(new String[buttons.size()]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				processIntent(which);
			}
		});
		
		builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		myShareDialog = builder.create();
		// Touching outside does not dismiss; only a choice or Cancel closes it.
		myShareDialog.setCanceledOnTouchOutside(false);
	}
	
	// Allow the user to login if the required app is not signed in
	private void createAlertDialog(String missingService){
		if(myAlertDialog != null){
			myAlertDialog.cancel();
			myAlertDialog = null;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Login Required");
		builder.setIcon(0);
		builder.setMessage("Please login to " + missingService + " on your device to share content.");
		
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				myShareDialog.show();
			}
		});
		myAlertDialog = builder.create();
		myAlertDialog.setCanceledOnTouchOutside(false);
		myAlertDialog.show();
	}
	
	// Ask for the name of the content to be saved
	private void createTextAlertDialog(){
		if(mySaveDialog != null){
			mySaveDialog.cancel();
			mySaveDialog = null;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Save to Favorites");
		builder.setIcon(0);
		
		final EditText text = new EditText(this);
		text.setHint("Favorites Name");
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(62) });
		text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		text.setMaxLines(1);
		text.setText(myWebView.getTitle().length() > 62 ? myWebView.getTitle().substring(0,62) : myWebView.getTitle());
		
		builder.setView(text);
		
        // The button labelled OK is the negative button; it performs the save, and the TextWatcher
        // below looks it up as BUTTON_NEGATIVE.
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if(!savedStr.equals("")){
    				savedStr += ">";
    			}	
                savedStr += text.getText().toString().replace(">", "") + ">" + myWebView.getUrl();
            }
        });

        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                
            }
        });
		
		mySaveDialog = builder.create();
		mySaveDialog.setCanceledOnTouchOutside(false);
		
		// Added after setText, so the prefilled title does not fire it before the dialog and its
		// buttons exist.
		text.addTextChangedListener(new TextWatcher(){

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Looked up on each edit, because the dialog's buttons are available only once it
				// is shown.
				Button bt =  mySaveDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				
				//Remove any new line characters in the user string
				for(int i = s.length(); i > 0; i = Math.min(i - 1, s.length())){
					if(s.subSequence(i-1, i).toString().equals("\n")){
						s.replace(i-1, i, "");
					}
				}
				
				// An empty name disables the save button.
				bt.setEnabled(s.length() > 0);		
			}
		});
	}
	// Check the type of share being called
	private void processIntent(int choice){
		// getOptions never yields None, so the switch covers every option it can hold.
		ShareOption shareOption = myOptions[choice];
		switch(shareOption){			
			case Facebook:
			case Twitter:
				shareSocial(shareOption);
				break;
			case Email:
				sendEmail();
				break;
			case Text:
				SendText();
		}
	}
	
	// Create and send the email intent
	private void sendEmail(){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		// With an image path, the file is attached as a stream; otherwise the mail is plain text.
		// The body is the message, CRLF, then the URL.
		if(myImagePath != null && !myImagePath.trim().equals("")){
	    	emailIntent.setType("application/image");
	    	emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(new File(myImagePath)));
	    }else{
	    	emailIntent.setType("text/plain");
	    }	
	    
		emailIntent.putExtra(Intent.EXTRA_EMAIL, myDestEmail);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, shareMessage);
		emailIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + "\r\n" + shareUrl);                           
		// The chooser lets the user pick which mail app handles the send.
		startActivity(Intent.createChooser(emailIntent, "Send Email"));
	}
	
	// If the required package doesn't exist, call for help
	private void shareSocial(ShareOption shareOption){
		// Only Facebook and Twitter reach here, and createOptionPackages always puts both keys, so
		// the lookup finds an entry.
		String packageName = packages.get(shareOption); 
		if(packageName.equals(NO_PACKAGE)){
			// The alert shows the enum name, e.g. "Twitter".
			createAlertDialog(shareOption+"");
		}else{		
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			// Limits the send to the package found at load time, skipping the system chooser.
			intent.setPackage(packageName);
			
			if(myImagePath != null && !myImagePath.trim().equals("")){
		    	intent.setType("application/image");
		    	intent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(new File(myImagePath)));
		    }else{
		    	intent.setType("text/plain");
		    }
		    
			intent.putExtra(Intent.EXTRA_SUBJECT, shareMessage);
			intent.putExtra(Intent.EXTRA_TEXT, shareMessage + "\r\n" + shareUrl);  
			
			startActivity(intent);
		}		
	}
	
	private void SendText(){		
		// ACTION_VIEW with the SMS/MMS directory type and the sms_body extra opens a messaging app
		// with the text filled in.
		Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
		
		smsIntent.putExtra("sms_body", shareMessage + "\r\n" + shareUrl);  
		
		if(myImagePath != null && !myImagePath.trim().equals("")){
			smsIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(new File(myImagePath)));
	    }
		
		smsIntent.setType("vnd.android-dir/mms-sms");
		startActivity(smsIntent);
	}
	
	// Make sure WebView is stopped and return to the Unity activity
	private void closeApp(){	
		// Stops the page, brings the existing Unity activity's class back to the front, then
		// finishes this activity.
		myWebView.stopLoading();
		Intent intent = new Intent(this, myUnityActivity.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivity(intent);
		finish();	
	}

	// Simple loader to load bitmaps for icons from a given url
	private Bitmap loadBitmap(String url){
	    Bitmap bm = null;
	    
	    try{
	    	InputStream in = (InputStream) new URL(url).getContent();
	    	bm = BitmapFactory.decodeStream(in);
	    	in.close();
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return bm;
	}
	
	private void createOptionPackages(){
		if(packages != null){
			packages.clear();
		}else{
			packages = new HashMap<ShareOption, String>();
		}
		
		// A dummy plain-text send intent, used only to list which installed activities accept
		// shares.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "test");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "test");
		
		// Stored in the static list that findPackage scans; resolved through the Unity activity's
		// package manager.
		list = myUnityActivity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		
		findPackage(ShareOption.Facebook, 	new String[]{"com.facebook.katana"});
		findPackage(ShareOption.Twitter, 	new String[]{"com.twitter.android", "com.twidroid", "com.handmark.tweetcaster", "com.thedeck.android"} );
	}
	
	/**
	 * Tries prefixes in order, and the first prefix matching any resolved activity wins, so
	 * earlier entries take priority. If the second and third Twitter prefixes are both installed,
	 * the second one's package is stored.
	 */
	private void findPackage(ShareOption shareOption, String apps[]){
		
		boolean found = false;
		String p = null;
		for(int i = 0; i < apps.length; i++){
	
			for(ResolveInfo res : list){
				p = res.activityInfo.packageName;		
				if(p != null && p.startsWith(apps[i])){
					found = true;
					break;
				}
			}
			
			if(found){
				break;
			}
		}
		// p holds the matched package name only when found; otherwise the sentinel is stored.
		packages.put(shareOption, found ? p : NO_PACKAGE); 
	}
	
	/**
	 * Each value is a single bit, so an int can combine options, e.g. Facebook|Text = 9; None is
	 * 0.
	 */
	private enum ShareOption{
		None(0),
		Facebook(1),
		Twitter(2),
		Email(4),
		Text(8);
		
		private int value;
		private ShareOption(int val){
			value = val;
		}
		
		public boolean containsValue(int val){
			// Tests bit overlap; for None, 0 & val is always 0, so None never matches.
			return (value & val) > 0;
		}
		
		/**
		 * Keeps declaration order. Example: 13 (1+4+8) gives [Facebook, Email, Text].
		 */
		public static ShareOption[] getOptions(int val){
			ArrayList<ShareOption> optionList = new ArrayList<ShareOption>();
			ShareOption options[] = ShareOption.values();
			for(int i = 0; i < options.length; i++){
				if(options[i].containsValue(val)){
					optionList.add(options[i]);
				}
			}	
				
			return optionList.toArray(new ShareOption[optionList.size()]);
		}
	}
}
