/*
 * Shows the page at ServerManager.LEQUAN_INDEX in an embedded WebView with JavaScript, DOM storage
 * and file access turned on. A link to exactly HOT_EVENT_PAGE opens a separate WebViewActivity_
 * with its own title, while any other link loads in the same WebView. The back button broadcasts
 * FragmentIdTaskDesc on the shared communication action instead of navigating itself.
 */
package com.velriria.letwee.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.velriria.letwee.MainActivity;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.BaseActivity;
import com.velriria.letwee.activity.WebViewActivity_;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.constants.FragmentConsts;

@SuppressLint("SetJavaScriptEnabled")
public class RankinglistFragment extends BaseFragment {

	/**
	 * Start page, loaded once at the end of init each time the view is created.
	 */
	private String url = ServerManager.LEQUAN_INDEX;
	private MainActivity mainActivity;
	private ToastUtil toastUtil;

	private WebView webBrowser;
	private ImageButton backBtn;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(
				R.layout.rankinglist_layout, null);
		mainActivity = (MainActivity) getActivity();
		toastUtil = new ToastUtil(getActivity());
		mQueue = ((BaseActivity) getActivity()).mQueue;
		
		backBtn = (ImageButton) root.findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Goes back by broadcasting the task description fragment id; the receiver of this
				// action does the switch.
				Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
				intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskDesc);
				getActivity().sendBroadcast(intent);
			}
		});
		webBrowser = (WebView) root.findViewById(R.id.webBrowser);
		init();
		return root;
	}

	@SuppressWarnings("deprecation")
	private void init() {
		WebSettings webSettings = webBrowser.getSettings();
		// DOM storage lets the page use localStorage; LOAD_DEFAULT lets cache headers decide
		// between a cached copy and the network.
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setJavaScriptEnabled(true);
		webBrowser.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The match is exact string equality, so the same page with an extra query or a
				// trailing slash loads inline instead of opening the activity.
				if (url.equals(ServerManager.HOT_EVENT_PAGE)) {
					WebViewActivity_.intent(mainActivity).extra("url", url)
							.extra("title", "看看大家在做什么").start();
				} else {
					view.loadUrl(url);
				}
				// Returning true in both branches means the WebView never hands a link to another
				// app; this client decides every navigation.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});

		// With saving off, the framework does not restore page state; the page comes back only
		// through the loadUrl below when the view is recreated.
		webBrowser.setSaveEnabled(false);
		webBrowser.loadUrl(url);
	}
}
