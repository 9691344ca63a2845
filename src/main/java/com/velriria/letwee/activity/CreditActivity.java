package com.velriria.letwee.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velriria.letwee.R;

/**
 * The Duiba points mall: opens the "url" extra in a WebView under a title bar coloured by the
 * "navColor" and "titleColor" extras. The page calls back through the JavaScript object
 * duiba_app, and each call is handed to the static creditsListener on the UI thread.
 */
public class CreditActivity extends BaseActivity {

	/**
	 * Set by the opener; static, so the last assignment serves every open mall page.
	 */
	public static CreditsListener creditsListener;

	public interface CreditsListener {
		void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle);

		void onLoginClick(WebView webView, String currentUrl);

		void onCopyCode(WebView webView, String code);

		void onLocalRefresh(WebView webView, String credits);
	}

	private WebView mWebView;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		findViewById(R.id.layTitle).setBackgroundColor(Color.parseColor(getIntent().getStringExtra("navColor")));
		final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTextColor(Color.parseColor(getIntent().getStringExtra("titleColor")));
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				tvTitle.setText(title);
			}
		});
		mWebView.addJavascriptInterface(new DuibaApp(), "duiba_app");
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * Methods the mall page calls as duiba_app.login() and so on. They run on a WebView thread.
	 */
	private class DuibaApp {
		@JavascriptInterface
		public void login() {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					if (creditsListener != null)
						creditsListener.onLoginClick(mWebView, mWebView.getUrl());
				}
			});
		}

		@JavascriptInterface
		public void share(final String shareUrl, final String thumbnail, final String title, final String subtitle) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					if (creditsListener != null)
						creditsListener.onShareClick(mWebView, shareUrl, thumbnail, title, subtitle);
				}
			});
		}

		@JavascriptInterface
		public void copyCode(final String code) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					if (creditsListener != null)
						creditsListener.onCopyCode(mWebView, code);
				}
			});
		}

		@JavascriptInterface
		public void localRefresh(final String credits) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					if (creditsListener != null)
						creditsListener.onLocalRefresh(mWebView, credits);
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			super.onBackPressed();
	}
}
