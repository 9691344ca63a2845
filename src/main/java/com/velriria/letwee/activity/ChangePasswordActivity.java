/*
 * Lets a user reset a password by phone: one tap asks the server for an SMS verification code, and
 * a second action sends the phone number, code and new password to the server. getVerCode stores
 * the server's smsId in a field and starts a 60-second TimeCount that locks the code button.
 * handlerChange refuses to run until that smsId is set. Both requests go onto the shared mQueue
 * with a busy indicator that each callback cancels, and onDestroy cancels the countdown.
 */
package com.velriria.letwee.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velriria.letwee.R;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.utils.TextUtils;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.GetSmsVerifyCodeResponse;
import com.velriria.letwee.vo.ServerResponse;

public class ChangePasswordActivity extends BaseActivity {
	private ImageButton btnBack;
	private Button btnChange, getVeriBtn;
	private EditText editTextPhone, editTextPassword, editTextConfirmPassword,
			editTextVerifyCode;
	private TextView title;

	/**
	 * An empty string means no code has been obtained yet. It is set from a successful code
	 * response and cleared again when the reset request fails on the network, so the user must
	 * then request a new code.
	 */
	private String smsId;
	/**
	 * Holds the latest countdown so onDestroy can cancel it; it stays null until the first code
	 * request.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
		setContentView(R.layout.changepassword_layout);

		// toastUtil is inherited; its showBusy and cancel calls bracket every request below.
		toastUtil = new ToastUtil(this);

		smsId = "";
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnChange = (Button) findViewById(R.id.btnChange);
		getVeriBtn = (Button) findViewById(R.id.getVeriBtn);
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		editTextConfirmPassword = (EditText) findViewById(R.id.editTextConfirmPassword);
		editTextVerifyCode = (EditText) findViewById(R.id.editTextVerifyCode);

		btnBack.setOnClickListener(viewClickListener);
		btnChange.setOnClickListener(viewClickListener);
		getVeriBtn.setOnClickListener(viewClickListener);
	}

	@Override
	protected void viewClick(View v) {
		super.viewClick(v);
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.getVeriBtn:
			getVerCode();
			break;
		case R.id.btnChange:
			handlerChange();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the number with TextUtils.isMobileNO, then starts the countdown and posts the code
	 * request; an invalid number returns before either step.
	 */
	private void getVerCode() {
		if (!TextUtils.isMobileNO(editTextPhone.getText().toString())) {
			ToastUtil.showLongToast(this, "请输入正确的手机号");
			editTextPhone.clearFocus();
			editTextPhone.requestFocus();
			return;
		}

		// 60000 ms in total with 1000 ms ticks gives about sixty per-second label updates. The
		// timer starts before the request is sent, so it runs whether or not the request succeeds.
		time = new TimeCount(60000, 1000); // 构造CountDownTimer对象
		time.start(); // 开始计时

		String strPhone = editTextPhone.getText().toString();
		String url = ServerManager.getSmsVerifyCodeURL;
		FastJsonRequest<GetSmsVerifyCodeResponse> smsCodeRequest = new FastJsonRequest<GetSmsVerifyCodeResponse>(
				url, GetSmsVerifyCodeResponse.class,
				ServerManager.getSmsVerifyCode(strPhone),
				new Response.Listener<GetSmsVerifyCodeResponse>() {
					@Override
					public void onResponse(GetSmsVerifyCodeResponse response) {
						if (response.isSuccessful()) {
							// Kept for handlerChange, which sends it back with the typed code in
							// the reset request.
							smsId = response.getSmsId();
						} else {
							ToastUtil.showLongToast(ChangePasswordActivity.this, "获取验证码失败");
						}
						toastUtil.cancel();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						toastUtil.cancel();
						ToastUtil.showLongToast(ChangePasswordActivity.this, "网络错误，请确认你能上网。");
					}
				});
		mQueue.add(smsCodeRequest);
		toastUtil.showBusy();
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing a toast and moving focus
	 * to the field at fault. The reset request is sent only when every check passes.
	 */
	private void handlerChange() {
		// 判断是否已经获取了验证码
		if (TextUtils.isEmpty(smsId)) {
			ToastUtil.showLongToast(this, "请先获取验证码.");
			editTextVerifyCode.setText("");
			return;
		}
		
		// 检查手机号码是否符合规则
		if (!TextUtils.isMobileNO(editTextPhone.getText().toString())) {
			ToastUtil.showLongToast(this, "请输入正确的手机号");
			editTextPhone.clearFocus();
			editTextPhone.requestFocus();
			return;
		}

		// 检查是否输入验证码
		String code = editTextVerifyCode.getText().toString();
		// Trimmed, so a code of only spaces counts as empty. The password below is not trimmed, so
		// any spaces in it are kept and must match.
		code = code.trim();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.showLongToast(this, "验证码不能为空");
			editTextVerifyCode.clearFocus();
			editTextVerifyCode.requestFocus();
			return;
		}

		// 检查是否输入手机号码
		String userName = editTextPhone.getText().toString();
		userName = userName.trim();
		if (TextUtils.isEmpty(userName)) {
			ToastUtil.showLongToast(this, "手机号不能为空");
			editTextPhone.clearFocus();
			editTextPhone.requestFocus();
			return;
		}

		// 检查是否输入密码
		String password = editTextPassword.getText().toString();
		if (TextUtils.isEmpty(password)) {
			ToastUtil.showLongToast(this, "密码不能为空");
			editTextPassword.clearFocus();
			editTextPassword.requestFocus();
			return;
		}
		
		// 检查两次输入密码是否相同
		String confirmPassword = editTextConfirmPassword.getText().toString();
		// The comparison is exact and case-sensitive. An empty confirm field fails here because
		// the password is already known to be non-empty.
		if (!password.equals(confirmPassword)) {
			ToastUtil.showLongToast(this, "两次密码不一致，请重新输入。");
			editTextConfirmPassword.clearFocus();
			editTextConfirmPassword.requestFocus();
			return;
		}

		String url = ServerManager.resetPasswordURL;
		FastJsonRequest<ServerResponse> resetPasswordRequest = new FastJsonRequest<ServerResponse>(
				url, ServerResponse.class, ServerManager.resetPassword(
						userName, smsId, code, password),
				new Response.Listener<ServerResponse>() {
					@Override
					public void onResponse(ServerResponse response) {
						toastUtil.cancel();
						if (response.isSuccessful()) {
							ToastUtil.showLongToast(ChangePasswordActivity.this, "修改密码成功");
							// Closing on success returns the user to the screen that opened this
							// one.
							finish();
						} else {
							ToastUtil.showLongToast(ChangePasswordActivity.this,
									"修改密码失败:" + response.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Clearing smsId forces a fresh code request before the next attempt,
						// since handlerChange rejects an empty id.
						smsId = "";
						toastUtil.cancel();
						ToastUtil.showLongToast(ChangePasswordActivity.this, "网络错误，请确认你能上网。");
					}
				});
		mQueue.add(resetPasswordRequest);
		toastUtil.showBusy();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getVeriBtn.setText("重新验证");
			getVeriBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getVeriBtn.setClickable(false);
			// Integer division truncates, e.g. 44600 ms left shows as "44秒".
			getVeriBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown ends with the screen.
		if (time != null) {
			time.cancel();
		}
	}
}
