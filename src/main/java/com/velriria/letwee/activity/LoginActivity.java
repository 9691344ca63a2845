/*
 * Signs a user in with phone number and password. handlerLogin checks both fields, gathers device
 * identifiers and posts a login request on mQueue. On success it stores the name, token and uid in
 * the app object, registers a push alias and closes the screen; it also reports success to an
 * opener that asked for it through reqCode.
 */
package com.velriria.letwee.activity;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velriria.letwee.R;
import com.velriria.letwee.configs.LeTweeApp_;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.utils.TextUtils;
import com.velriria.letwee.vo.LoginResponse;
import com.umeng.message.PushAgent;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.login_layout)
public class LoginActivity extends BaseActivity {

	@Extra
	int reqCode;

	@ViewById
	EditText editTextUserName;

	@ViewById
	EditText editTextPassword;

	@Click
	void vLogin() {
		handlerLogin();
	}

	@Click
	void vRegiter() {
		nextActivity(RegisterActivity.class);
	}

	@Click
	void vForget() {
		nextActivity(ChangePasswordActivity.class);
	}

	private void handlerLogin() {
		// Only the user name is trimmed; the password is sent exactly as typed.
		final String userName = editTextUserName.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			toastShort("手机号不能为空");
			editTextUserName.clearFocus();
			editTextUserName.requestFocus();
			return;
		}

		String password = editTextPassword.getText().toString();
		if (TextUtils.isEmpty(password)) {
			toastShort("密码不能为空");
			editTextPassword.clearFocus();
			editTextPassword.requestFocus();
			return;
		}

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null; // imei, none without the phone-state permission
		try {
			// The SecurityException is swallowed, so login goes on with a null imei instead of
			// stopping.
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
		}

		String idfa = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID); // 安卓机式devieceid

		String url = ServerManager.loginURL;
		FastJsonRequest<LoginResponse> loginRequest = new FastJsonRequest<LoginResponse>(
				url, LoginResponse.class, ServerManager.login(this, userName,
						password, imei, idfa),
				new Response.Listener<LoginResponse>() {
					@Override
					public void onResponse(LoginResponse response) {
						toastUtil.cancel();
						if (response.isSuccessful()) {
							toastShort("登录成功");
							mApp.setUserName(userName);
							mApp.setAccessToken(response.getAccessToken());
							mApp.setUid(response.getUid());
							
							// Ties this device's push registration to the phone number, under the
							// "letwee" alias type.
							PushAgent mPushAgent = PushAgent.getInstance(activity);
							mPushAgent.setAlias(userName, "letwee");
							// The uid is also written to the LeTweeApp_ singleton, alongside the
							// mApp copy set above.
							LeTweeApp_.getInstance().setUid(response.getUid());

							if (reqCode == Keys.reqDetailsToLoggin) {
								// Other openers get no explicit result, which Android reports to
								// them as RESULT_CANCELED.
								setResult(RESULT_OK);
							}

							finish();
						} else {
							toastShort("登录错误," + response.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						toastUtil.cancel();
						toastShort("登录错误，请确认网络可以使用");
					}
				});
		mQueue.add(loginRequest);
		toastUtil.showBusy();
	}
}
