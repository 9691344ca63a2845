/*
 * Drives a user-center screen that shows the signed-in user's name, id and balances and routes
 * taps to login, bills, help pages, logout and a withdraw-or-mall flow. Each activation either
 * resets the views to a logged-out state or fetches personal info, whose reply fills the views and
 * stores personlInfo and yue for later taps. Every network action queues a FastJsonRequest on
 * mQueue, then shows a busy indicator that each of its callbacks cancels. The withdraw flow chains
 * calls: getDuibaSwitch, then either withDraw or getDuibaUrl, which ends in OpenDuibaUrl.
 */
package com.velriria.letwee.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.CBillsActivity;
import com.velriria.letwee.activity.CSettingActivity;
import com.velriria.letwee.activity.CreditActivity;
import com.velriria.letwee.activity.MainActivity_;
import com.velriria.letwee.activity.RegisterActivity;
import com.velriria.letwee.activity.WebViewActivity_;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.utils.DebugUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.Account;
import com.velriria.letwee.vo.GetDuibaSwitchResponse;
import com.velriria.letwee.vo.GetDuibaUrlResponse;
import com.velriria.letwee.vo.GetPersonalInfoResponse;
import com.velriria.letwee.vo.PersonalInfo;
import com.velriria.letwee.vo.ServerResponse;
import com.umeng.message.PushAgent;

/**
 * All views register this fragment as their click listener, so every tap goes through the single
 * onClick switch below.
 */
public class UserInfoFragment extends BaseV4Fragment {

	private ImageButton btnBack;
	private LinearLayout ll_Agreement;
	private Button btnLogout;
	/**
	 * Stays null until the first successful personal-info reply; onClick tests it for null before
	 * any path that reaches withDraw or getDuibaUrl, both of which read it without a check.
	 */
	private PersonalInfo personlInfo;
	private TextView tv_name, tv_Id, zh_tixian, zh_yue, tv_left,
			textTixianAmount;
	private ImageView btn_setting;
	private ToastUtil toastUtil;
	/**
	 * Holds the total reward from the last successful info reply and is passed to CBillsActivity
	 * as the "yue" extra; it stays empty until that reply arrives.
	 */
	private String yue = "";

	/**
	 * Runs from onCreateView and from onResume, so the views are refreshed every time the screen
	 * returns. When logged out, the balance texts are reset at once; when logged in, the views
	 * change only later, when the reply to getPersonalInfo arrives.
	 */
	@Override
	public void actived() {
		if (!LeTweeApp.getInstance().isLogined()) {
			zh_tixian.setText("0.0");
			zh_yue.setText("0.0");
			textTixianAmount.setText("0");
			initNotLoginState();
		} else {
			getPersonalInfo();
		}
	}

	/**
	 * The view is created before onResume runs, so when the fragment is first shown while logged
	 * in, actived runs twice and two info requests are queued.
	 */
	@Override
	public void onResume() {
		super.onResume();
		actived();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.user_center_layout, null);
		// Created before the actived call at the end of this method, because getPersonalInfo calls
		// showBusy on it.
		toastUtil = new ToastUtil(fragActivity);
		btnBack = (ImageButton) rootView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		ll_Agreement = (LinearLayout) rootView.findViewById(R.id.ll_Agreement);
		ll_Agreement.setOnClickListener(this);
		btnLogout = (Button) rootView.findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(this);

		tv_name = (TextView) rootView.findViewById(R.id.tv_name);
		tv_name.setOnClickListener(this);

		tv_Id = (TextView) rootView.findViewById(R.id.tv_Id);
		tv_Id.setOnClickListener(this);

		zh_tixian = (TextView) rootView.findViewById(R.id.zh_tixian);
		zh_tixian.setOnClickListener(this);
		zh_yue = (TextView) rootView.findViewById(R.id.zh_yue);
		zh_yue.setOnClickListener(this);

		btn_setting = (ImageView) rootView.findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(this);
		
		tv_left=(TextView) rootView.findViewById(R.id.tv_left);
		textTixianAmount=(TextView) rootView.findViewById(R.id.textTixianAmount);
		// The remaining rows get no field; onClick tells them apart only by view id.
		rootView.findViewById(R.id.ll_liushui).setOnClickListener(this);
		rootView.findViewById(R.id.ll_liushui1).setOnClickListener(this);
		rootView.findViewById(R.id.ll_tixian).setOnClickListener(this);
		rootView.findViewById(R.id.ll_yongjin).setOnClickListener(this);
		rootView.findViewById(R.id.ll_safe).setOnClickListener(this);
		rootView.findViewById(R.id.ll_yijian).setOnClickListener(this);
		rootView.findViewById(R.id.ll_duiba).setOnClickListener(this);
		rootView.findViewById(R.id.ll_dianqian).setOnClickListener(this);
		rootView.findViewById(R.id.ll_yaoqing).setOnClickListener(this);
		rootView.findViewById(R.id.ll_left).setOnClickListener(this);
		rootView.findViewById(R.id.ll_right).setOnClickListener(this);
		rootView.findViewById(R.id.ll_invite).setOnClickListener(this);
		// Must run after every view above is bound, since both branches of actived write to these
		// views.
		actived();
		return rootView;
	}

	/**
	 * Posts ServerManager.getPersonalInfo() to getPersonalInfoURL. A successful reply fills the
	 * views, a server-side failure drops to the logged-out state, and a network error only shows a
	 * toast and leaves the views as they were.
	 */
	private void getPersonalInfo() {
		String url = ServerManager.getPersonalInfoURL;
		FastJsonRequest<GetPersonalInfoResponse> request = new FastJsonRequest<GetPersonalInfoResponse>(
				url, GetPersonalInfoResponse.class, ServerManager
						.getPersonalInfo(),
				new Response.Listener<GetPersonalInfoResponse>() {
					@Override
					public void onResponse(GetPersonalInfoResponse response) {
						// Every callback cancels toastUtil first, pairing with the showBusy()
						// call made after each request is queued.
						toastUtil.cancel();
						if (response.isSuccessful()) {
							personlInfo = response.getPersonalInfo();
							// Login state is tested again when the reply arrives, because it can
							// change while the request is in flight.
							if (!LeTweeApp.getInstance().isLogined()) {
								initNotLoginState();
							} else {
								zh_tixian.setVisibility(View.VISIBLE);
								zh_yue.setVisibility(View.VISIBLE);
								tv_name.setVisibility(View.VISIBLE);
								btnLogout.setVisibility(View.VISIBLE);
								tv_left.setText("昵称：");
								tv_Id.setText("id: "
										+ personlInfo.getUserName());
								tv_name.setText(personlInfo.getCnName());
								// A null dian balance is shown as "0.0" rather than passed to
								// setText.
								zh_tixian
										.setText(personlInfo.getDianBalance() == null ? "0.0"
												: personlInfo.getDianBalance());
								zh_yue.setText(personlInfo.getTotalReward());
								textTixianAmount.setText(String.valueOf(personlInfo.getWithDrawAmount()));
								yue = personlInfo.getTotalReward();
							}
						} else {
							// A non-success reply is treated as a lost session: initNotLoginState
							// also clears the stored user name, token and uid.
							ToastUtil.showLongToast(fragActivity, "获取个人数据失败,"
									+ response.getMsg());
							initNotLoginState();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						toastUtil.cancel();
						ToastUtil.showLongToast(fragActivity,
								"获取个人数据失败，请确认网络可以使用");
					}
				});
		mQueue.add(request);
		toastUtil.showBusy();
	}

	/**
	 * On a successful reply, removes the push alias, clears the stored credentials and sets
	 * currentFragment to -1. Both a success and a server-side failure then re-run actived to
	 * redraw the screen; a network error only shows a toast.
	 */
	private void doLogout() {
		String url = ServerManager.logoutURL;
		FastJsonRequest<ServerResponse> request = new FastJsonRequest<ServerResponse>(
				url, ServerResponse.class, ServerManager.logout(fragActivity),
				new Response.Listener<ServerResponse>() {
					@Override
					public void onResponse(ServerResponse response) {
						toastUtil.cancel();
						if (response.isSuccessful()) {
							// Runs before the user name is cleared below, because removeAlias
							// reads the current user name. Any exception from the push SDK is
							// swallowed so that the local logout still completes.
							PushAgent mPushAgent = PushAgent
									.getInstance(fragActivity);
							try {
								mPushAgent.removeAlias(LeTweeApp.getInstance()
										.getUserName(), "letwee");
							} catch (Exception e) {
							}
							LeTweeApp.getInstance().setUserName("");
							LeTweeApp.getInstance().setAccessToken("");
							LeTweeApp.getInstance().setUid("");
							LeTweeApp.getInstance().currentFragment = -1;
							ToastUtil.showLongToast(fragActivity, "退出登录成功");
						} else {
							ToastUtil.showLongToast(fragActivity, "退出登录失败,"
									+ response.getMsg());
						}
						actived();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						toastUtil.cancel();
						ToastUtil.showLongToast(fragActivity, "退出登录失败");
					}
				});
		mQueue.add(request);
		toastUtil.showBusy();
	}

	/**
	 * Starts CreditActivity with the nav and title colours and the URL, then installs callbacks in
	 * a static field. Each call replaces that field, so only the listener from the latest opening
	 * stays active.
	 */
	private void OpenDuibaUrl(String mDuibaUrl) {
		Intent intent = new Intent();
		intent.setClass(fragActivity, CreditActivity.class);
		intent.putExtra("navColor", "#0acbc1");
		intent.putExtra("titleColor", "#ffffff");
		intent.putExtra("url", mDuibaUrl);
		startActivity(intent);
		CreditActivity.creditsListener = new CreditActivity.CreditsListener() {

			@Override
			public void onShareClick(WebView webView, String shareUrl,
					String shareThumbnail, String shareTitle,
					String shareSubtitle) {
				// The dialogs here only display information: their buttons have null listeners and
				// simply dismiss the dialog.
				new AlertDialog.Builder(webView.getContext())
						.setTitle("分享信息")
						.setItems(
								new String[] { "标题：" + shareTitle,
										"副标题：" + shareSubtitle,
										"缩略图地址：" + shareThumbnail,
										"链接：" + shareUrl }, null)
						.setNegativeButton("确定", null).show();
			}

			@Override
			public void onLoginClick(WebView webView, String currentUrl) {
				new AlertDialog.Builder(webView.getContext())
						.setTitle("跳转登录").setMessage("跳转到登录页面？")
						.setPositiveButton("是", null)
						.setNegativeButton("否", null).show();
			}

			@Override
			public void onCopyCode(WebView webView, String code) {
				new AlertDialog.Builder(webView.getContext())
						.setTitle("复制券码")
						.setMessage("已复制，券码为：" + code)
						.setPositiveButton("是", null)
						.setNegativeButton("否", null).show();
			}

			@Override
			public void onLocalRefresh(WebView mWebView, String credits) {
				// The credits value passed in is ignored; balances are reloaded from the server
				// instead.
				getPersonalInfo();
			}
		};
	}

	
	/**
	 * Requests a withdrawal of the whole total reward from the last info reply. On success it
	 * reloads personal info so the new balances appear.
	 */
	private void withDraw() {
		String url = ServerManager.withDrawURL;
		FastJsonRequest<ServerResponse> request = new FastJsonRequest<ServerResponse>(
				url,
				ServerResponse.class,
				ServerManager.withDraw(personlInfo.getTotalReward() + ""),
				new Response.Listener<ServerResponse>() {
					@Override
					public void onResponse(ServerResponse response) {
						toastUtil.cancel();
						if (response.isSuccessful()) {						
							ToastUtil.showLongToast(fragActivity, "提现成功，请查收你的账户。");							
							getPersonalInfo();
						} else {
							ToastUtil.showLongToast(fragActivity, "提现失败,"
									+ response.getMsg());
							DebugUtil.DebugE(response.getMsg());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						toastUtil.cancel();
						ToastUtil.showLongToast(fragActivity, "提现失败");
					}
				});
		mQueue.add(request);
		toastUtil.showBusy();
		
	}
	
	// type "1" opens the Duiba mall, any other type the points account
	private void getDuibaUrl(final String type) {
		// This branch sends only the user name. The other branch also needs the dian account id
		// from personlInfo.
		if(type.equals(Account.LETWEETYPE)){
			String url = ServerManager.getDuibaUrlURL;
			FastJsonRequest<GetDuibaUrlResponse> request = new FastJsonRequest<GetDuibaUrlResponse>(
					url,
					GetDuibaUrlResponse.class,
					ServerManager.getDuibaUrl(LeTweeApp.getInstance().getUserName()),
					new Response.Listener<GetDuibaUrlResponse>() {
						@Override
						public void onResponse(GetDuibaUrlResponse response) {
							toastUtil.cancel();
							if (response.isSuccessful()) {
								String duibaUrl= response.getDuibaUrl();							
								OpenDuibaUrl(duibaUrl);
							} else {
								ToastUtil.showLongToast(fragActivity, "提现失败,"
										+ response.getMsg());
								DebugUtil.DebugE(response.getMsg());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							toastUtil.cancel();
							ToastUtil.showLongToast(fragActivity, "提现失败");
						}
					});
			mQueue.add(request);
			toastUtil.showBusy();
		}else{
			// When there is no account id, only a short toast is shown: no request is queued and
			// no busy indicator appears.
			if(personlInfo.getDianAccountId()==null){
				toastShort("积分账户未开通");
			}else{
				String url = ServerManager.getDuibaUrlURLForClickMoney;
				FastJsonRequest<GetDuibaUrlResponse> request = new FastJsonRequest<GetDuibaUrlResponse>(
						url,
						GetDuibaUrlResponse.class,
						ServerManager.getDuibaUrlForClickMoney(
								personlInfo.getDianAccountId(),
								LeTweeApp.getInstance().getUserName()),
						new Response.Listener<GetDuibaUrlResponse>() {
							@Override
							public void onResponse(GetDuibaUrlResponse response) {
								toastUtil.cancel();
								if (response.isSuccessful()) {
									String duibaUrl= response.getDuibaUrl();							
									OpenDuibaUrl(duibaUrl);
								} else {
									ToastUtil.showLongToast(fragActivity, "提现失败,"
											+ response.getMsg());
									DebugUtil.DebugE(response.getMsg());
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								toastUtil.cancel();
								ToastUtil.showLongToast(fragActivity, "提现失败");
							}
						});
				mQueue.add(request);
				toastUtil.showBusy();
			}
		}
		
	}
	
	/**
	 * The server switch picks the path. "off" leads to withDraw, and any other value, null
	 * included, leads to getDuibaUrl with the given type. On the "off" path the type is not used,
	 * so both mall rows withdraw the full total reward. Each step cancels its busy indicator
	 * before the next request shows a new one.
	 */
	private void getDuibaSwitch(final String type) {
		String url = ServerManager.getDuibaSwitchURL;
		FastJsonRequest<GetDuibaSwitchResponse> request = new FastJsonRequest<GetDuibaSwitchResponse>(
				url, GetDuibaSwitchResponse.class, ServerManager
						.getDuibaSwitch(),
				new Response.Listener<GetDuibaSwitchResponse>() {
					@Override
					public void onResponse(GetDuibaSwitchResponse response) {
						toastUtil.cancel();
						if (response.isSuccessful()) {
							if ("off".equals(response.getDuibaSwitch())) {
								withDraw();
							} else {
								getDuibaUrl(type);							
							}
						} else {
							ToastUtil.showLongToast(fragActivity, "提现失败,"
									+ response.getMsg());
							DebugUtil.DebugE(response.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						toastUtil.cancel();
						ToastUtil.showLongToast(fragActivity, "提现失败");
					}
				});
		mQueue.add(request);
		toastUtil.showBusy();
	}
	
	@Override
	public void onClick(View v) {
		// Rows that need account data check both personlInfo and login state and send the user to
		// login otherwise. ll_left and ll_right do nothing while the user is logged in.
		switch (v.getId()) {
		case R.id.btnBack:
			nextActivity(MainActivity_.class);
			break;
		case R.id.btn_setting:
			nextActivity(CSettingActivity.class);
			break;
		case R.id.ll_left:
			if (!LeTweeApp.getInstance().isLogined()) {
				toLogin();
			}
			break;
		case R.id.ll_right:
			if (!LeTweeApp.getInstance().isLogined()) {
				Intent intent=new Intent(getActivity(),RegisterActivity.class);
				startActivity(intent);			
			}
			break;
		case R.id.ll_duiba:
			if (personlInfo == null
					|| !LeTweeApp.getInstance().isLogined()) {
				toLogin();
			} else {
				getDuibaSwitch(Account.LETWEETYPE);			      
			}
			break;
		case R.id.ll_dianqian:
			if (personlInfo == null
					|| !LeTweeApp.getInstance().isLogined()) {
				toLogin();
			} else {
				getDuibaSwitch(Account.CLICKMONEY);
			}
			break;
		case R.id.ll_liushui:
		// Both bill rows share one handler and pass yue from the last info reply.
		case R.id.ll_liushui1:
			if (personlInfo == null
					|| !LeTweeApp.getInstance().isLogined()) {
				toLogin();
			} else {
				Intent intentInfo = new Intent(getActivity(),
						CBillsActivity.class);
				intentInfo.putExtra("yue", yue);
				startActivity(intentInfo);		
			}
			break;
		case R.id.ll_tixian:
			intoWebViewActivity("http://www.help.example/help/withDraw.html",
					"提现问题");
			break;
		case R.id.ll_yongjin:
			intoWebViewActivity("http://www.help.example/help/reward.html", getString(R.string.jiazhi)+"问题");
			break;
		case R.id.ll_safe:
			intoWebViewActivity("http://www.help.example/help/security.html",
					"安全问题");
			break;
		case R.id.ll_invite:
			if (!LeTweeApp.getInstance().isLogined()) {
				toLogin();
			}else{
				// The invite page URL is built from the server prefix plus the current user name
				// as a query parameter.
				intoWebViewActivity(ServerManager.SERVER_PREFIX
						+ "/backend/app/invite/index?userName="
						+ LeTweeApp.getInstance().getUserName(),"邀请");
			}
			break;
		case R.id.ll_Agreement:
			intoWebViewActivity("http://www.help.example/help/protocol.html",
					"用户协议");
			break;
		case R.id.ll_yijian:
			intoWebViewActivity("http://www.help.example/help/feedback.html",
					"意见反馈");
			break;
		case R.id.btnLogout:
			doLogout();
			break;
		default:
			break;
		}
	}

	/**
	 * Every help, agreement and invite page opens in WebViewActivity_ with the url and title
	 * passed as extras.
	 */
	private void intoWebViewActivity(String url, String title) {
		WebViewActivity_.intent(fragActivity).extra("url", url)
				.extra("title", title).start();
	}

	/**
	 * Clears the stored user name, access token and uid as well as changing the labels, so calling
	 * it ends the local session. It does not touch the balance texts; only actived's logged-out
	 * branch zeroes those.
	 */
	private void initNotLoginState() {
		tv_name.setVisibility(View.GONE);
		btnLogout.setVisibility(View.GONE);
		tv_Id.setText("注册");
		tv_left.setText("登录");
		LeTweeApp.getInstance().setUserName("");
		LeTweeApp.getInstance().setAccessToken("");
		LeTweeApp.getInstance().setUid("");
	}
}
