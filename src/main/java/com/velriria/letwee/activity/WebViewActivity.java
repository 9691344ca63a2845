package com.velriria.letwee.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.velriria.letwee.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Shows the page at the "url" extra under a title bar with the "title" extra. Links open in the
 * same WebView; every change of URL goes through operateURL first, which subclasses extend.
 * The layout is set in onCreate because subclasses are @EActivity without a layout.
 */
@EActivity
public class WebViewActivity extends BaseActivity {

	@Extra
	String url;
	/**
	 * Read from the "title" extra. Named apart from the subclass's private title field, which
	 * would hide it from the generated subclass.
	 */
	@Extra("title")
	String pageTitle;

	private WebView webView;
	private Button rightBtn;
	private String currentURL;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		((TextView) findViewById(R.id.tvTitle)).setText(pageTitle);
		rightBtn = (Button) findViewById(R.id.vRight);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
				if (changeURL(newUrl))
					view.loadUrl(newUrl);
				return true;
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String newUrl, boolean isReload) {
				// Back, forward and redirects change the page without shouldOverrideUrlLoading.
				if (!newUrl.equals(currentURL))
					changeURL(newUrl);
			}
		});
		if (changeURL(url))
			webView.loadUrl(url);
	}

	private boolean changeURL(String newUrl) {
		currentURL = newUrl;
		return operateURL();
	}

	/**
	 * Called whenever the page's URL changes, with getCurrentURL() already the new one. This
	 * version hides the right button again; false keeps the WebView from loading the URL.
	 */
	public boolean operateURL() {
		setRightBtnVisiable(false, null);
		return true;
	}

	public String getCurrentURL() {
		return currentURL;
	}

	public void setRightBtnVisiable(boolean visible, String text) {
		rightBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
		rightBtn.setText(text);
	}

	public Button getRightBtn() {
		return rightBtn;
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}
}
