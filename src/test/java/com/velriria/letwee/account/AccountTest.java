/*
 * Exercises the account screens against the test server: login from several gates, registration
 * with an SMS code, and password reset. Each test sets up an account through AppDriver or the Ui
 * helpers, types into the fields and taps a button. It then reads back the first toast, the screen
 * that was started or the app's login state. The toasts checked are the app's own validation and
 * server messages. Their order in the register and reset tests follows the order in which those
 * screens check their input.
 */
package com.velriria.letwee.account;

import static com.velriria.letwee.account.Ui.open;
import static com.velriria.letwee.account.Ui.started;
import static com.velriria.letwee.account.Ui.tapToast;
import static com.velriria.letwee.account.Ui.text;
import static com.velriria.letwee.account.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.CSettingActivity;
import com.velriria.letwee.activity.ChangePasswordActivity;
import com.velriria.letwee.activity.LoginActivity_;
import com.velriria.letwee.activity.MainActivity_;
import com.velriria.letwee.activity.RegisterActivity;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.configs.LeTweeApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, register, reset password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static { AppDriver.freshServer(); }

    /**
     * The application singleton read and written directly: its token and user name show whether
     * the app counts as logged in.
     */
    private final LeTweeApp app = LeTweeApp.getInstance();

    /**
     * Called after every test, the same call the tests make before reading what background work
     * produced, so each test ends with that work settled.
     */
    @After
    public void quiet() {
        AppDriver.quiet();
    }

    /** An account on the server; the app is logged out. */
    private void account(String phone, String pw) {
        // loggedIn leaves the app holding a token. Blanking the token keeps the account on the
        // server while the app sees itself logged out, so the login screens have a real account to
        // log into.
        AppDriver.loggedIn(phone, pw);
        app.setAccessToken("");
    }

    private static void passwords(Activity a, String pw, String confirm) {
        type(a, R.id.editTextPassword, pw);
        type(a, R.id.editTextConfirmPassword, confirm);
    }

    @Test
    public void loginScreenFromALoginGate() {
        account("13600000001", "pw1");
        // While logged out, tapping user info in settings starts the login screen; started()
        // asserts that, and its intent is launched as a real activity.
        Activity settings = open(CSettingActivity.class);
        settings.findViewById(R.id.user_info).performClick();
        Activity login = AppDriver.launch(started(settings, LoginActivity_.class));
        // The spaces around the number are dropped before login, since the stored user name
        // checked below has none.
        type(login, R.id.editTextUserName, " 13600000001 ");
        type(login, R.id.editTextPassword, "pw1");
        // On success the login screen shows the success toast and finishes itself.
        assertEquals("登录成功", tapToast(login, R.id.vLogin));
        assertTrue(login.isFinishing());
        assertTrue(app.isLogined());
        assertEquals("13600000001", app.getUserName());
        // login reads the device id: below target 23 the permission is granted at install on devices from Android 6 on
        assertTrue(login.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M);
    }

    @Test
    public void myTasksTabLogsInThenShowsTheTasks() {
        account("13600000001", "pw1");
        // the phone-state permission taken back in the phone's settings: the login goes on without the IMEI
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        // While logged out, the task-history tab shows an inline login form; idleFor(0) lets the
        // tab switch happen before anything is typed into it.
        Activity main = open(MainActivity_.class);
        main.findViewById(R.id.taskHistoryBtn).performClick();
        AppDriver.idleFor(0);
        type(main, R.id.editTextUserName, "13600000001");
        type(main, R.id.editTextPassword, "pw1 "); // the password is sent as typed
        assertEquals("登录错误,用户名或密码错误", tapToast(main, R.id.vLogin));
        type(main, R.id.editTextPassword, "pw1");
        main.findViewById(R.id.vLogin).performClick();
        // The login button leaving the screen marks success; after that, the tab must show its
        // in-progress list.
        AppDriver.waitFor(() -> !main.findViewById(R.id.vLogin).isShown());
        assertTrue(app.isLogined());
        assertTrue(AppDriver.screen(main).contains("进行中"));
    }

    @Test
    public void loginMessagesAndTheResultForTheTaskDetailsGate() {
        account("13600000001", "pw1");
        // Started with the request code of the task-details gate, so a successful login must hand
        // a result back to its caller.
        Activity login = AppDriver.launch(LoginActivity_.intent(RuntimeEnvironment.getApplication()).extra(Keys.exReqCode, Keys.reqDetailsToLoggin).get());
        // Whitespace alone counts as an empty field, and focus moves to the field that failed, as
        // both focus checks show.
        type(login, R.id.editTextUserName, "  ");
        assertEquals("手机号不能为空", tapToast(login, R.id.vLogin));
        assertTrue(login.findViewById(R.id.editTextUserName).isFocused());
        type(login, R.id.editTextUserName, "13600000001");
        assertEquals("密码不能为空", tapToast(login, R.id.vLogin));
        assertTrue(login.findViewById(R.id.editTextPassword).isFocused());
        type(login, R.id.editTextPassword, "pw2");
        assertEquals("登录错误,用户名或密码错误", tapToast(login, R.id.vLogin));
        // A refused login neither finishes the screen nor logs the app in.
        assertFalse(login.isFinishing() || app.isLogined());
        type(login, R.id.editTextPassword, "pw1");
        tapToast(login, R.id.vLogin);
        // RESULT_OK is what the task-details gate receives after the login succeeds.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void registerThenTheAutomaticLoginOpensTheMainScreen() {
        Activity login = open(LoginActivity_.class);
        // The register link on the login screen starts the register screen as the next activity.
        login.findViewById(R.id.vRegiter).performClick();
        Activity reg = AppDriver.next(login);
        type(reg, R.id.editTextPhone, "13600000011");
        reg.findViewById(R.id.getVeriBtn).performClick();
        // After one second the code button shows a countdown and cannot be clicked. The pattern
        // accepts 50 to 59 seconds, so the exact tick does not matter.
        AppDriver.idleFor(1000);
        assertTrue(text(reg, R.id.getVeriBtn).matches("5\\d秒"));
        assertFalse(reg.findViewById(R.id.getVeriBtn).isClickable());
        // quiet lets the code request reach the server before the admin endpoint is asked for the
        // code it sent to that phone.
        AppDriver.quiet();
        type(reg, R.id.editTextVerifyCode, AppDriver.get("/admin/sms?phone=13600000011"));
        type(reg, R.id.editTextUserName, "张三");
        passwords(reg, "secret ", "secret "); // the password is kept as typed, so it logs in
        reg.findViewById(R.id.register_btn).performClick();
        // Registration goes on to an automatic login, which starts the main screen and shows the
        // login success toast.
        started(reg, MainActivity_.class);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13600000011", app.getUserName());
        // The profile on the server, read with the new token, holds the name typed at
        // registration.
        assertEquals("张三", AppDriver.post("getPersonalInfo", "accessToken", app.getAccessToken())
                .getJSONObject("personalInfo").getString("cnName"));
    }

    @Test
    public void registerRulesInTheCodesOrder() {
        // Each step fixes one field and expects the message of the next rule, so a change in the
        // order of the screen's checks breaks this test.
        Activity reg = open(RegisterActivity.class);
        // A number starting with 2 is rejected before any request, and the button keeps its label
        // without starting a countdown.
        type(reg, R.id.editTextPhone, "23600000012");
        assertEquals("请输入正确的手机号", tapToast(reg, R.id.getVeriBtn));
        assertEquals("获取验证码", text(reg, R.id.getVeriBtn)); // no countdown for a bad number
        type(reg, R.id.editTextVerifyCode, "123456");
        // Registering before asking for a code is refused and also clears the typed code.
        assertEquals("请先获取验证码.", tapToast(reg, R.id.register_btn));
        assertEquals("", text(reg, R.id.editTextVerifyCode));

        Ui.smsCode(reg, "13600000012");
        String code = text(reg, R.id.editTextVerifyCode);
        // Ten digits fail the phone rule at register time as well.
        type(reg, R.id.editTextPhone, "1360000001");
        assertEquals("请输入正确的手机号", tapToast(reg, R.id.register_btn));
        type(reg, R.id.editTextPhone, "13600000012");
        assertEquals("用户姓名不能为空", tapToast(reg, R.id.register_btn));
        type(reg, R.id.editTextUserName, "李四");
        // A single space counts as an empty code.
        type(reg, R.id.editTextVerifyCode, " ");
        assertEquals("验证码不能为空", tapToast(reg, R.id.register_btn));
        type(reg, R.id.editTextVerifyCode, code);
        assertEquals("密码不能为空", tapToast(reg, R.id.register_btn));
        passwords(reg, "secret", "secret2");
        assertEquals("两次密码不一致，请重新输入。", tapToast(reg, R.id.register_btn));
        passwords(reg, "secret", "secret");
        // An unknown referrer code passes the local checks and is refused by the server, whose
        // reason follows the failure prefix.
        type(reg, R.id.editTextReferrer, "LT0");
        assertEquals("注册失败:推荐码不存在", tapToast(reg, R.id.register_btn));
        type(reg, R.id.editTextReferrer, "");
        // Picks a code that is certainly not the one sent: 000001 if the sent code happens to be
        // 000000, otherwise 000000.
        type(reg, R.id.editTextVerifyCode, code.equals("000000") ? "000001" : "000000");
        assertEquals("注册失败:验证码错误", tapToast(reg, R.id.register_btn));
        assertFalse(app.isLogined());
        // After 60 s in all the countdown has run out, and the button reads its retry label and is
        // clickable again.
        AppDriver.idleFor(60000); // the countdown ends
        assertEquals("重新验证", text(reg, R.id.getVeriBtn));
        assertTrue(reg.findViewById(R.id.getVeriBtn).isClickable());

        type(reg, R.id.editTextVerifyCode, code); // registered, but the automatic login fails: the login screen opens
        // Inside this block the server's login fails, so registration succeeds but the login after
        // it does not, and the app falls back to the login screen.
        AppDriver.whileFailing("login", () -> {
            reg.findViewById(R.id.register_btn).performClick();
            started(reg, LoginActivity_.class);
        });
        assertTrue(ShadowToast.showedToast("登录错误"));
    }

    @Test
    public void forgotPasswordSetsANewOneThatLogsIn() {
        account("13600000021", "old");
        Activity login = open(LoginActivity_.class);
        // The forgot-password link starts the reset screen as the next activity.
        login.findViewById(R.id.vForget).performClick();
        Activity reset = AppDriver.next(login);
        Ui.smsCode(reset, "13600000021");
        passwords(reset, "new", "new");
        assertEquals("修改密码成功", tapToast(reset, R.id.btnChange));
        // The reset screen finishes on success, and from then on the old password is refused.
        assertTrue(reset.isFinishing());
        type(login, R.id.editTextUserName, "13600000021");
        type(login, R.id.editTextPassword, "old");
        assertEquals("登录错误,用户名或密码错误", tapToast(login, R.id.vLogin));
        type(login, R.id.editTextPassword, "new");
        assertEquals("登录成功", tapToast(login, R.id.vLogin));
        // logged in, settings' "change password" opens the same screen
        Activity settings = open(CSettingActivity.class);
        settings.findViewById(R.id.update_psw).performClick();
        started(settings, ChangePasswordActivity.class);
    }

    @Test
    public void resetRulesAndRefusal() {
        // As on the register screen, changing before any code request is refused and clears the
        // typed code.
        Activity reset = open(ChangePasswordActivity.class);
        type(reset, R.id.editTextVerifyCode, "1");
        assertEquals("请先获取验证码.", tapToast(reset, R.id.btnChange));
        assertEquals("", text(reset, R.id.editTextVerifyCode));
        type(reset, R.id.editTextPhone, "136");
        assertEquals("请输入正确的手机号", tapToast(reset, R.id.getVeriBtn));
        // The code request still gets a code for a number with no account; the refusal comes only
        // when the change itself is sent.
        Ui.smsCode(reset, "13600000022"); // no account: the server refuses
        passwords(reset, "a", "b");
        // Here a mismatch is checked before emptiness: a and b give the mismatch message, while
        // two empty passwords pass that check and give the empty message.
        assertEquals("两次密码不一致，请重新输入。", tapToast(reset, R.id.btnChange));
        passwords(reset, "", "");
        assertEquals("密码不能为空", tapToast(reset, R.id.btnChange));
        passwords(reset, "a", "a");
        assertEquals("修改密码失败:该手机号未注册", tapToast(reset, R.id.btnChange));
        // A change the server refuses leaves the screen open.
        assertFalse(reset.isFinishing());
    }
}
