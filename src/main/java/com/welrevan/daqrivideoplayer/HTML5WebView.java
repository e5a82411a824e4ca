/*
 * A WebView that can play an embedded HTML5 video, such as the Vimeo player page. JavaScript and
 * DOM storage are on, links open inside it, and a video that asks for full screen is shown in a
 * frame laid over the web view until it leaves full screen. getLayout returns the root that holds
 * both, for the activity to use as its content view.
 */
package com.welrevan.daqrivideoplayer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class HTML5WebView extends WebView
{
	private FrameLayout myLayout;
	private FrameLayout myCustomViewContainer;
	private View myCustomView;
	private WebChromeClient.CustomViewCallback myCustomViewCallback;

	public HTML5WebView(Context context)
	{
		super(context);

		myLayout = new FrameLayout(context);
		myLayout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		myCustomViewContainer = new FrameLayout(context);
		myCustomViewContainer.setVisibility(View.GONE);
		myLayout.addView(myCustomViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// The default client keeps every link in this view instead of handing it to a browser.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback)
			{
				myCustomView = view;
				myCustomViewCallback = callback;
				myCustomViewContainer.addView(view);
				myCustomViewContainer.setVisibility(View.VISIBLE);
				setVisibility(View.GONE);
			}

			@Override
			public void onHideCustomView()
			{
				if(myCustomView == null)
				{
					return;
				}
				myCustomViewContainer.removeView(myCustomView);
				myCustomViewContainer.setVisibility(View.GONE);
				myCustomView = null;
				myCustomViewCallback.onCustomViewHidden();
				setVisibility(View.VISIBLE);
			}
		});
	}

	public FrameLayout getLayout()
	{
		return myLayout;
	}
}
