/*
 * Hosts a WebView that shows the LEQUAN_INDEX page and routes its link taps. The hot-event page
 * opens in a separate web activity. Links with the yongjin scheme either send the user to login or
 * broadcast a request for the task-description fragment to the main action. Other URLs load in
 * place. onBackPress walks back through the WebView history before finishing the activity.
 */
package com.velriria.letwee.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velriria.letwee.R;
import com.velriria.letwee.activity.WebViewActivity_;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.constants.FragmentConsts;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_lequan)
public class LeQuanFragment extends BaseV4Fragment {

	@ViewById
	WebView webBrowser;

	private final String url = ServerManager.LEQUAN_INDEX;

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	void inti() {
		WebSettings webSettings = webBrowser.getSettings();
		// DOM storage and JavaScript are switched on for the page's scripts, and LOAD_DEFAULT uses
		// the cache under normal HTTP rules.
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setJavaScriptEnabled(true);
		webBrowser.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.equals(ServerManager.HOT_EVENT_PAGE)) {
					WebViewActivity_.intent(fragActivity).extra("url", url)
							.extra("title", "看看大家在做什么").start();
				} else if (url.startsWith("yongjin://")) {
					// Login is checked at tap time on the app singleton, not from the snapshot
					// taken in onCreate.
					if (!LeTweeApp.getInstance().isLogined()) {
						toLogin();
					} else {
						Intent intent = new Intent(Keys.actionMain);
						intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskDesc);
						getActivity().sendBroadcast(intent);
					}
				} else {
					view.loadUrl(url);
				}
				// Returning true after every branch means the WebView never navigates on its own;
				// loads happen only through the explicit loadUrl call.
				return true;
			}
		});
		// With saved view state off, a recreated WebView starts again from the index URL loaded
		// next.
		webBrowser.setSaveEnabled(false);
		webBrowser.loadUrl(url);
	}

	public void onBackPress() {
		if (webBrowser.canGoBack()) {
			webBrowser.goBack();
		} else {
			fragActivity.finish();
		}
	}

}
