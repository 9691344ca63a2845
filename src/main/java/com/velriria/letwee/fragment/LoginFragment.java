/*
 * Shows the login form and sends credentials to the server. Button clicks reach onClick, which
 * dispatches by view id to open the register or change-password activity, or to run handlerLogin.
 * handlerLogin checks that both fields are non-empty, gathers the device id when permitted and the
 * secure ANDROID_ID, queues a login request and shows a busy toast. A successful reply stores the
 * user name, access token and uid on the app singleton, sets the push alias, and broadcasts to the
 * main action with the tasks fragment id.
 */
package com.velriria.letwee.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.ChangePasswordActivity;
import com.velriria.letwee.activity.RegisterActivity;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.utils.TextUtils;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.LoginResponse;
import com.velriria.letwee.constants.FragmentConsts;
import com.umeng.message.PushAgent;

public class LoginFragment extends BaseV4Fragment {
	private Button regiterBtn;
	private Button forgetBtn;
	private Button loginBtn;

	private EditText editTextUserName;
	private EditText editTextPassword;

	private TextView title;

	private ToastUtil toastUtil;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's XML layout params are not resolved against
		// a container.
		View root = inflater.inflate(R.layout.login_layout, null);
		// A new ToastUtil is made on each view creation. It is shown as the busy indicator after
		// queuing and cancelled in both callbacks.
		toastUtil = new ToastUtil(getActivity());
		initResource(root);
		return root;
	}

	void initResource(View rootView) {
		editTextUserName = (EditText) rootView
				.findViewById(R.id.editTextUserName);
		editTextPassword = (EditText) rootView
				.findViewById(R.id.editTextPassword);
		loginBtn = (Button) rootView.findViewById(R.id.vLogin);
		regiterBtn = (Button) rootView.findViewById(R.id.vRegiter);
		forgetBtn = (Button) rootView.findViewById(R.id.vForget);
		ImageButton back = (ImageButton) rootView.findViewById(R.id.vBack);
		// The shared login layout's back button is hidden in this fragment.
		back.setVisibility(View.GONE);
		// The fragment itself is the listener, so all three buttons arrive in onClick below.
		loginBtn.setOnClickListener(this);
		regiterBtn.setOnClickListener(this);
		forgetBtn.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vRegiter:
			handlerRegiter();
			break;
		case R.id.vForget:
			handlerForget();
			break;
		case R.id.vLogin:
			handlerLogin();
			break;
		default:
			break;
		}
	}

	private void handlerForget() {
		nextActivity(ChangePasswordActivity.class);
	}

	private void handlerLogin() {
		// The user name is trimmed, so whitespace-only input counts as empty; the password is not
		// trimmed and is sent as typed.
		final String userName = editTextUserName.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			ToastUtil.showLongToast(getActivity(), "手机号不能为空");
			// Clearing and then requesting focus moves the cursor back to the empty field.
			editTextUserName.clearFocus();
			editTextUserName.requestFocus();
			return;
		}
		final String password = editTextPassword.getText().toString();
		if (TextUtils.isEmpty(password)) {
			ToastUtil.showLongToast(getActivity(), "密码不能为空");
			editTextPassword.clearFocus();
			editTextPassword.requestFocus();
			return;
		}
		
		// getDeviceId needs the phone-state permission. On newer Android versions it may return
		// null or throw SecurityException; the login then goes on without the IMEI.
		TelephonyManager tm = (TelephonyManager) fragActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		try {
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
		}
		// ANDROID_ID is what gets passed as the idfa argument of the login parameters.
		String idfa = Settings.Secure.getString(fragActivity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String url = ServerManager.loginURL;
		FastJsonRequest<LoginResponse> loginRequest = new FastJsonRequest<LoginResponse>(
				url, LoginResponse.class, ServerManager.login(getActivity(),
						userName, password, imei, idfa),
				new Response.Listener<LoginResponse>() {
					@Override
					public void onResponse(LoginResponse response) {
						// The busy toast is dismissed before either outcome is handled.
						toastUtil.cancel();
						if (response.isSuccessful()) {
							LeTweeApp.getInstance().setUserName(userName);
							LeTweeApp.getInstance().setAccessToken(response.getAccessToken());
							LeTweeApp.getInstance().setUid(response.getUid());
							PushAgent mPushAgent = PushAgent.getInstance(getActivity());
							// The alias is the entered user name under the fixed alias type
							// letwee.
							mPushAgent.setAlias(userName, "letwee");
							
							// After login, the app moves on by a broadcast to the main action; the
							// fragmentid extra carries the tasks fragment id.
							Intent intent=new Intent(Keys.actionMain);
							intent.putExtra("fragmentid", FragmentConsts.FragmentIdTasks);
							getActivity().sendBroadcast(intent);
						} else {
							ToastUtil.showLongToast(getActivity(), "登录错误,"+response.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastUtil.cancel();
						ToastUtil.showLongToast(getActivity(), "登录错误，请确认网络可以使用");
					}
				});
		mQueue.add(loginRequest);
		// The busy toast is shown only after the request has been queued.
		toastUtil.showBusy();
	}

	private void handlerRegiter() {
		nextActivity(RegisterActivity.class);
	}

}
