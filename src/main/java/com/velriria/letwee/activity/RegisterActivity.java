/*
 * Lets a user sign up with a phone number, SMS verification code, name, password and optional
 * referrer, then logs them in on success. The flow runs in a fixed order: getVerCode asks the
 * server for a code and stores the returned smsId, and handlerRegiter refuses to submit until
 * smsId is non-empty. A successful registration chains straight into processLogin, which stores
 * the session in LeTweeApp and opens the main screen. All requests go through the inherited
 * mQueue, and each response callback calls toastUtil.cancel to end the busy state shown right
 * after enqueueing. A TimeCount countdown locks the code button for sixty seconds after each
 * request.
 */
package com.velriria.letwee.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velriria.letwee.R;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.utils.TextUtils;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.GetSmsVerifyCodeResponse;
import com.velriria.letwee.vo.LoginResponse;
import com.velriria.letwee.vo.ServerResponse;

import java.util.Map;

/**
 * Screen for new-account registration; button clicks reach viewClick through the inherited
 * viewClickListener.
 */
public class RegisterActivity extends BaseActivity {

    private ImageButton btnBack;
    private Button register_btn, getVeriBtn;
    private EditText editTextUserName, editTextPhone, editTextPassword, editTextConfirmPassword, editTextReferrer, editTextVerifyCode;
    private TextView title;
    /**
     * volley请求服务器返回的sms验证码ID,其取值需从获取验证码接口返回的json数据中解析获得
     */
    private String smsId;
    /**
     * Created anew on each code request and only read again in onDestroy, so it stays null until
     * the user first asks for a code.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.register_layout);
        toastUtil = new ToastUtil(this);

        // Starts empty so that registering before any code request is rejected by the smsId check
        // in handlerRegiter.
        smsId = "";

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        register_btn = (Button) findViewById(R.id.register_btn);
        getVeriBtn = (Button) findViewById(R.id.getVeriBtn);

        editTextUserName = (EditText) findViewById(R.id.editTextUserName);
        editTextPhone = (EditText) findViewById(R.id.editTextPhone);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        editTextConfirmPassword = (EditText) findViewById(R.id.editTextConfirmPassword);
        editTextReferrer = (EditText) findViewById(R.id.editTextReferrer);
        editTextVerifyCode = (EditText) findViewById(R.id.editTextVerifyCode);

        // All three buttons share one listener, so viewClick must tell them apart by view id.
        btnBack.setOnClickListener(this.viewClickListener);
        register_btn.setOnClickListener(this.viewClickListener);
        getVeriBtn.setOnClickListener(this.viewClickListener);
    }


    @Override
    protected void viewClick(View v) {
        super.viewClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.register_btn:
                handlerRegiter();
                break;
            case R.id.getVeriBtn:
                getVerCode();
                break;
        }
    }

    /**
     * Countdown that disables the code button while it runs and turns it back into a retry button
     * when it ends; inner class so it can reach getVeriBtn.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            getVeriBtn.setText("重新验证");
            getVeriBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            getVeriBtn.setClickable(false);
            getVeriBtn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * 获取短信验证码
     */
    private void getVerCode() {
        // The number is checked before the timer starts, so a badly formatted number neither locks
        // the button nor reaches the server.
        if (!com.velriria.letwee.utils.TextUtils.isMobileNO(editTextPhone.getText().toString())) {
            ToastUtil.showLongToast(this, "请输入正确的手机号");
            editTextPhone.clearFocus();
            editTextPhone.requestFocus();
            return;
        }

        // Sixty seconds in one-second steps. The timer starts before the request is sent, so the
        // button stays locked for the full minute even if the request fails.
        time = new TimeCount(60000, 1000);

        time.start();
        String strPhone = editTextPhone.getText().toString();


        String url = ServerManager.getSmsVerifyCodeURL;
        Map<String, String> param = ServerManager.getSmsVerifyCode(strPhone);
        FastJsonRequest<GetSmsVerifyCodeResponse> smsCodeRequest = new FastJsonRequest<GetSmsVerifyCodeResponse>(
                url,
                GetSmsVerifyCodeResponse.class,
                param,
                new Response.Listener<GetSmsVerifyCodeResponse>() {
                    @Override
                    public void onResponse(GetSmsVerifyCodeResponse response) {

                        // Only a successful reply sets smsId. On a failed reply smsId keeps its
                        // previous value, which is empty unless an earlier request succeeded.
                        if (response.isSuccessful()) {
                            smsId = response.getSmsId();
                        } else {
                            ToastUtil.showLongToast(RegisterActivity.this, "获取验证码失败:" + response.getMsg());
                        }
                        //获取结束，取消dialog
                        toastUtil.cancel();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //获取失败，取消dialog
                        toastUtil.cancel();
                        ToastUtil.showLongToast(RegisterActivity.this, "网络错误，请确认你能上网。");
                    }
                });
        // The request runs asynchronously; showBusy below is reached right after enqueueing,
        // before either callback fires.
        mQueue.add(smsCodeRequest);
        //显示等待
        toastUtil.showBusy();
    }

    /**
     * Logs in with the phone number and password just used to register, using the same device
     * identifiers as registration. On success the session is saved and the main screen opens; on a
     * rejected or failed request the login screen opens instead.
     */
    private void processLogin() {

        // The phone field is used as the login name and is trimmed, while the password is sent
        // exactly as typed, matching how handlerRegiter sent them.
        final String userName = editTextPhone.getText().toString().trim();
        final String password = editTextPassword.getText().toString();

        String url = ServerManager.loginURL;

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId throws SecurityException without the phone-state permission; the exception
        // is swallowed so imei simply stays null and login still proceeds.
        String imei = null; // none without the phone-state permission
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
        }
        //IDFA值
        final String idfa = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        FastJsonRequest<LoginResponse> loginRequest = new FastJsonRequest<LoginResponse>(
                url,
                LoginResponse.class,
                ServerManager.login(this, userName, password, imei, idfa),
                new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        //登录结束，取消dialog
                        toastUtil.cancel();

                        if (response.isSuccessful()) {
                            ToastUtil.showLongToast(RegisterActivity.this, "登录成功");
                            //保存用户名
                            LeTweeApp.getInstance().setUserName(userName);

                            //保存accessToken、uid
                            LeTweeApp.getInstance().setAccessToken(response.getAccessToken());
                            LeTweeApp.getInstance().setUid(response.getUid());
                            // The user name, access token and uid are saved before the main screen
                            // starts, so that screen can read them from LeTweeApp.
                            startActivity(new Intent(activity, MainActivity_.class));
                        } else {
                            ToastUtil.showLongToast(RegisterActivity.this, "登录错误");
                            nextActivity(LoginActivity_.class);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //获取失败，取消dialog
                        toastUtil.cancel();
                        ToastUtil.showLongToast(RegisterActivity.this, "登录错误");
                        nextActivity(LoginActivity_.class);
                    }
                });

        mQueue.add(loginRequest);
        //显示等待
        toastUtil.showBusy();
    }

    /**
     * Checks run in this order and stop at the first failure, with a toast and focus moved to the
     * field at fault: code requested, phone format, name, code entered, phone non-empty, password,
     * confirmation. The referrer is trimmed but never checked, so it may be empty.
     */
    private void handlerRegiter() {

        // This comes first because no registration can succeed without the id from a prior code
        // request; the typed code is cleared so the user enters the new one.
        if (TextUtils.isEmpty(smsId)) {
            ToastUtil.showLongToast(RegisterActivity.this, "请先获取验证码.");
            editTextVerifyCode.setText("");
            return;
        }
        if (!com.velriria.letwee.utils.TextUtils.isMobileNO(editTextPhone.getText().toString())) {
            ToastUtil.showLongToast(this, "请输入正确的手机号");
            editTextPhone.clearFocus();
            editTextPhone.requestFocus();
            return;
        }
        // 如果用户名为空，则做出提示
        String cnName = editTextUserName.getText().toString();
        cnName = cnName.trim();
        if (TextUtils.isEmpty(cnName)) {
            ToastUtil.showLongToast(this, "用户姓名不能为空");
            editTextUserName.clearFocus();
            editTextUserName.requestFocus();
            return;
        }

        String code = editTextVerifyCode.getText().toString();
        code = code.trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showLongToast(this, "验证码不能为空");
            editTextVerifyCode.clearFocus();
            editTextVerifyCode.requestFocus();
            return;
        }
        String associateCode = editTextReferrer.getText().toString();
        associateCode = associateCode.trim();

        // This repeats the phone check on the trimmed value; a number that passed isMobileNO above
        // is not expected to fail here.
        String userName = editTextPhone.getText().toString();
        userName = userName.trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showLongToast(this, "手机号不能为空");
            editTextPhone.clearFocus();
            editTextPhone.requestFocus();
            return;
        }


        // 如果密码为空，则做出提示
        String password = editTextPassword.getText().toString();
        // The password is not trimmed, so leading or trailing spaces become part of it and must
        // match in the confirmation field.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showLongToast(this, "密码不能为空");
            editTextPassword.clearFocus();
            editTextPassword.requestFocus();
            return;
        }

        String confirmPassword = editTextConfirmPassword.getText().toString();
        // An exact, case-sensitive comparison: "abc" and "abc " differ and are rejected.
        if (!password.equals(confirmPassword)) {
            ToastUtil.showLongToast(this, "两次密码不一致，请重新输入。");
            editTextConfirmPassword.clearFocus();
            editTextConfirmPassword.requestFocus();
            return;
        }

        String url = ServerManager.registerURL;


        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // Same fallback as in processLogin: without the permission the IMEI is sent as null and
        // registration continues.
        String IMEI = null; // none without the phone-state permission
        try {
            IMEI = tm.getDeviceId();
        } catch (SecurityException e) {
        }
        //IDFA值
        final String IDFA = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        FastJsonRequest<ServerResponse> registerRequest = new FastJsonRequest<ServerResponse>(
                url,
                ServerResponse.class,
                ServerManager.register(cnName, userName, password, smsId, code, associateCode, IMEI, IDFA),
                new Response.Listener<ServerResponse>() {
                    @Override
                    public void onResponse(ServerResponse response) {
                        toastUtil.cancel();
                        // toastUtil.cancel runs before the result toast, so the busy state has
                        // ended by the time login starts and shows it again.
                        if (response.isSuccessful()) {
                            ToastUtil.showLongToast(RegisterActivity.this, "注册成功");
                            processLogin();
                        } else {
                            ToastUtil.showLongToast(RegisterActivity.this, "注册失败:" + response.getMsg());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure clears smsId, so the user must request a fresh code
                        // before trying again; a server-side rejection keeps it.
                        smsId = "";
                        //获取失败，取消dialog
                        toastUtil.cancel();
                        ToastUtil.showLongToast(RegisterActivity.this, "网络错误，请确认你能上网。");
                    }
                });
        mQueue.add(registerRequest);
        //显示等待
        toastUtil.showBusy();
    }

    private void handlerBack() {
        // Opens the main screen through the inherited nextActivity helper.
        nextActivity(MainActivity_.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        if (time != null) {
            // Cancelling stops any further onTick or onFinish calls that would change getVeriBtn
            // after the activity is destroyed.
            time.cancel();
        }
    }
}
