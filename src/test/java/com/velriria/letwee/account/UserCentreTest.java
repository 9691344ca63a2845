/*
 * Tests the main screen's fourth tab and the screens it leads to, against a fresh test server.
 * Ui.userCentre builds the main screen on that tab. Ui.earn gives the logged-in account a passed
 * task reward, so balances and bills have data. Withdrawals, share rewards and logouts are made
 * directly on the server through AppDriver.post. The property letwee.server.duiba chooses whether
 * the balance buttons withdraw or open a web mall, and the @After method clears it so one test's
 * choice does not carry into the next.
 */
package com.velriria.letwee.account;

import static com.velriria.letwee.account.Ui.open;
import static com.velriria.letwee.account.Ui.started;
import static com.velriria.letwee.account.Ui.tapToast;
import static com.velriria.letwee.account.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.BindNewPhoneActivity;
import com.velriria.letwee.activity.CSettingActivity;
import com.velriria.letwee.activity.ChangePasswordActivity;
import com.velriria.letwee.activity.CreditActivity;
import com.velriria.letwee.activity.LoginActivity_;
import com.velriria.letwee.activity.MainActivity_;
import com.velriria.letwee.activity.RegisterActivity;
import com.velriria.letwee.activity.WebViewActivity_;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.view.VeriCodeTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The user centre, withdrawal and mall, bills, settings, bind phone and code button. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    static { AppDriver.freshServer(); }

    /**
     * Supplies the token and uid that the direct server calls below are made with.
     */
    private final LeTweeApp app = LeTweeApp.getInstance();

    /**
     * Settles background work and clears the switch after every test, so tests that never set it
     * run with the property absent.
     */
    @After
    public void duibaSwitchBack() {
        AppDriver.quiet();
        System.clearProperty("letwee.server.duiba");
    }

    @Test
    public void loggedOutOffersLoginAndRegisterLoggedInShowsTheAccountLogoutRedraws() {
        // While logged out, the two header items read login and register and start those screens.
        ActivityController<MainActivity_> c = Ui.userCentre();
        Activity m = c.get();
        assertEquals("登录", text(m, R.id.tv_left));
        assertEquals("注册", text(m, R.id.tv_Id));
        m.findViewById(R.id.ll_left).performClick();
        started(m, LoginActivity_.class);
        m.findViewById(R.id.ll_right).performClick();
        started(m, RegisterActivity.class);

        // The account earns 5 and withdraws all 5 on the server. The controller then replays
        // leaving and returning to the screen, so the tab reloads with the login.
        AppDriver.loggedIn("13600000031", "pw");
        Ui.earn("5");
        AppDriver.post("withDraw", "accessToken", app.getAccessToken(), "amount", "5");
        c.pause().stop().restart().start().resume(); // back from the login screen
        // The name comes from the server's reply, so its arrival marks the reload as done.
        AppDriver.waitFor(() -> "Tester".equals(text(m, R.id.tv_name)));
        assertEquals("id: 13600000031", text(m, R.id.tv_Id));
        // The first two figures are formatted with two decimals, while the third shows the
        // withdrawn 5 as it is.
        assertEquals("0.00 0.00 5", text(m, R.id.zh_yue) + " " + text(m, R.id.zh_tixian) + " "
                + text(m, R.id.textTixianAmount));
        m.findViewById(R.id.ll_left).performClick(); // does nothing while logged in
        assertNull(shadowOf(m).getNextStartedActivity());

        String token = app.getAccessToken();
        // After logout the header returns to login and register, the figures read 0.0 and 0 (a
        // different format from the logged-in 0.00), and the logout button is hidden.
        assertEquals("退出登录成功", tapToast(m, R.id.btnLogout));
        assertFalse(app.isLogined());
        assertEquals("登录", text(m, R.id.tv_left));
        assertEquals("注册", text(m, R.id.tv_Id));
        assertEquals("0.0 0", text(m, R.id.zh_yue) + " " + text(m, R.id.textTixianAmount));
        assertFalse(m.findViewById(R.id.btnLogout).isShown());
        // The logout reached the server too: getPersonalInfo now answers the old token with result
        // 2.
        assertEquals(2, AppDriver.post("getPersonalInfo", "accessToken", token).getIntValue("result"));
    }

    @Test
    public void aSessionTheServerRefusesIsDroppedAndGatesLeadToLogin() {
        AppDriver.loggedIn("13600000032", "pw");
        // The token is ended on the server while the app still holds it. Opening the tab shows the
        // failure toast and drops the app's login.
        AppDriver.post("logout", "accessToken", app.getAccessToken()); // ended elsewhere
        Activity m = Ui.userCentre().get();
        assertEquals("获取个人数据失败,请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isLogined());
        assertEquals("登录", text(m, R.id.tv_left));
        // Each of these four items requires a login and starts the login screen instead.
        for (int id : new int[] {R.id.ll_duiba, R.id.ll_dianqian, R.id.ll_liushui, R.id.ll_invite}) {
            m.findViewById(id).performClick();
            started(m, LoginActivity_.class);
        }
    }

    @Test
    public void withDuibaOffTheBalanceIsWithdrawn() {
        // With the switch off, both balance buttons withdraw instead of opening a web page.
        System.setProperty("letwee.server.duiba", "off");
        AppDriver.loggedIn("13600000041", "pw");
        Ui.earn("5");
        Activity m = Ui.userCentre().get();
        // The 5 earned shows as 5.00. Withdrawing moves it into the withdrawn total, and the
        // balance read back from the server reaches 0.00.
        assertEquals("5.00", text(m, R.id.zh_yue));
        assertEquals("提现成功，请查收你的账户。", tapToast(m, R.id.ll_duiba));
        AppDriver.waitFor(() -> "0.00".equals(text(m, R.id.zh_yue)));
        assertEquals("5", text(m, R.id.textTixianAmount));
        // the points button withdraws too; nothing is left, and the server's refusal is shown
        assertEquals("提现失败,提现金额必须大于0", tapToast(m, R.id.ll_dianqian));
    }

    @Test
    public void otherwiseTheMallOrThePointsAccountOpens() {
        // With the switch on, the first button opens a url ending in type=1 and the uid. The
        // second opens type=2 with a points account id that is D followed by the uid.
        System.setProperty("letwee.server.duiba", "on");
        AppDriver.loggedIn("13600000042", "pw");
        String uid = app.getUid();
        Activity m = Ui.userCentre().get();
        m.findViewById(R.id.ll_duiba).performClick();
        Intent mall = started(m, CreditActivity.class);
        String url = mall.getStringExtra("url");
        assertTrue(url, url.endsWith("/duiba/index?type=1&uid=" + uid));
        m.findViewById(R.id.ll_dianqian).performClick();
        String points = started(m, CreditActivity.class).getStringExtra("url");
        assertTrue(points, points.endsWith("type=2&dianAccountId=D" + uid + "&uid=" + uid));
        // Launching the mall intent must load exactly its url extra into the web view.
        Activity credit = AppDriver.launch(mall);
        assertEquals(url, shadowOf((WebView) credit.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** A bill row as shown: amount and icon. */
    private static String row(ListView lv, int i) {
        // The icon is found by the resource id its drawable was created from; any icon other than
        // tixian or tuikuan is labelled yongjin.
        View v = lv.getAdapter().getView(i, null, lv);
        int icon = shadowOf(((ImageView) v.findViewById(R.id.img_left)).getDrawable()).getCreatedFromResId();
        return ((TextView) v.findViewById(R.id.tv_monney)).getText()
                + (icon == R.drawable.tixian ? " tixian" : icon == R.drawable.tuikuan ? " tuikuan" : " yongjin");
    }

    @Test
    public void billsShowMonthBalanceAndPagesByTheCursor() {
        AppDriver.loggedIn("13600000051", "pw");
        // Twelve entries are made: a reward of 5, ten withdrawals of 0.01, and a share reward. The
        // share reward's key is the MD5 of the timestamp, uid, article id and a fixed suffix.
        Ui.earn("5"); // opType 1, type 1
        for (int i = 0; i < 10; i++) { // opType 2, type 2
            AppDriver.post("withDraw", "accessToken", app.getAccessToken(), "amount", "0.01");
        }
        String ts = "1700000000000"; // a share reward: opType 7, type 1
        AppDriver.post("posting", "uid", app.getUid(), "timestamp", ts, "wzfId", "w1",
                "key", ServerManager.md5Hex(ts + app.getUid() + "w1wzfkey"));

        Activity m = Ui.userCentre().get();
        m.findViewById(R.id.ll_liushui).performClick();
        Activity bills = AppDriver.next(m);
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()), text(bills, R.id.tv_time));
        // 4.90 is 5.00 less ten times 0.01, so the +1.00 entry at the top of the list is not
        // counted in this balance.
        assertEquals("账户余额：4.90元", text(bills, R.id.tv_zhye));
        ListView lv = bills.findViewById(R.id.lv_bill);
        // The first page holds 10 rows, newest first: the +1.00 entry, then nine withdrawals.
        AppDriver.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
        assertEquals("+1.00 yongjin", row(lv, 0));
        assertEquals("-0.01 tixian", row(lv, 1));
        // Reaching the last row fetches the next page after the last row shown. That page holds
        // the tenth withdrawal and the task reward, giving 12 rows.
        lv.setSelection(9); // to the end: the next page follows the cursor
        AppDriver.waitFor(() -> lv.getAdapter().getCount() == 12);
        assertEquals("-0.01 tixian", row(lv, 10));
        assertEquals("+5.00 yongjin", row(lv, 11)); // a task reward
        // The second page had 2 rows, fewer than the 10 of a full page, so reaching its end asks
        // for nothing more and the count stays at 12.
        lv.setSelection(11); // a short page ended the paging
        AppDriver.idleFor(10);
        AppDriver.quiet();
        assertEquals(12, lv.getAdapter().getCount());
    }

    @Test
    public void settingsInfoAndThePagesOfTheUserCentre() {
        AppDriver.loggedIn("13600000061", "pw");
        // The 2.5 earned must show as 2.50 waiting to be withdrawn, with one finished task.
        Ui.earn("2.5");
        Activity m = Ui.userCentre().get();
        m.findViewById(R.id.btn_setting).performClick();
        Activity settings = AppDriver.next(m);
        settings.findViewById(R.id.user_info).performClick();
        Activity info = AppDriver.next(settings);
        AppDriver.waitFor(() -> !"姓名：".equals(text(info, R.id.tv_name))); // the layout's text until the reply
        assertEquals("姓名：Tester 手机号：13600000061 推荐人： 任务完成总数：1 待提现价值：2.50 已提现价值：0",
                String.join(" ", text(info, R.id.tv_name), text(info, R.id.tv_phone), text(info, R.id.tv_referer),
                        text(info, R.id.tv_task), text(info, R.id.tv_wait), text(info, R.id.tv_ready)));
        settings.findViewById(R.id.update_psw).performClick();
        started(settings, ChangePasswordActivity.class);
        // Both items only show the not-yet-available toast and open nothing.
        assertEquals("功能暂未开通，敬请期待", tapToast(settings, R.id.ll_im));
        assertEquals("功能暂未开通，敬请期待", tapToast(settings, R.id.clear_file));

        // Each row gives a view id name, the expected page title and the url ending. Ids are
        // looked up by name at run time, so a renamed id fails here. The invite url carries the
        // logged-in phone as userName.
        String[][] pages = {{"ll_tixian", "提现问题", "/help/withDraw.html"}, {"ll_yongjin", "价值问题", "/help/reward.html"},
                {"ll_safe", "安全问题", "/help/security.html"}, {"ll_Agreement", "用户协议", "/help/protocol.html"},
                {"ll_yijian", "意见反馈", "/help/feedback.html"},
                {"ll_invite", "邀请", "/backend/app/invite/index?userName=13600000061"}};
        Intent page = null;
        for (String[] p : pages) {
            m.findViewById(m.getResources().getIdentifier(p[0], "id", m.getPackageName())).performClick();
            page = started(m, WebViewActivity_.class);
            assertEquals(p[1], page.getStringExtra("title"));
            assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith(p[2]));
        }
        // The last intent, the invite page, is launched to check its title bar and that the web
        // view loads exactly the url passed.
        Activity invite = AppDriver.launch(page);
        assertEquals("邀请", text(invite, R.id.tvTitle));
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) invite.findViewById(R.id.webView)).getLastLoadedUrl());

        app.setAccessToken(""); // logged out, info and password lead to login
        settings.findViewById(R.id.user_info).performClick();
        started(settings, LoginActivity_.class);
        settings.findViewById(R.id.update_psw).performClick();
        started(settings, LoginActivity_.class);
    }

    @Test
    public void bindNewPhoneAnnouncesTheBindingAndBackOpensTheMainScreen() {
        // Bind only shows a toast naming its action; back starts the main screen without finishing
        // the bind screen.
        Activity bind = open(BindNewPhoneActivity.class);
        assertEquals("执行新手机号绑定", tapToast(bind, R.id.btnBind));
        bind.findViewById(R.id.btnBack).performClick();
        started(bind, MainActivity_.class);
        assertFalse(bind.isFinishing());
    }

    @Test
    public void codeButtonCountsDownFromSixtyThenResets() {
        // The code button is built by hand inside a real screen's content view, so attaching and
        // removing it run as they would in a layout.
        FrameLayout root = open(CSettingActivity.class).findViewById(android.R.id.content);
        VeriCodeTextView v = new VeriCodeTextView(root.getContext());
        root.addView(v);
        assertEquals("获取验证码", v.getText().toString());
        v.startTime();
        // startTime shows 60 s at once and disables the view. Each 1000 ms lowers the count by
        // one. After 60000 ms in all, the label, the enabled state and the inTime flag are back to
        // their start.
        assertEquals("稍后60s再点", v.getText().toString());
        assertFalse(v.isEnabled());
        AppDriver.idleFor(1000);
        assertEquals("稍后59s再点", v.getText().toString());
        AppDriver.idleFor(59000);
        assertEquals("获取验证码", v.getText().toString());
        assertTrue(v.isEnabled() && !v.inTime);
        v.startTime();
        AppDriver.idleFor(3000);
        // Removing the view in the middle of a count restores the label at once, and 2000 ms more
        // do not bring the countdown back.
        root.removeView(v); // leaving the screen stops the count
        assertEquals("获取验证码", v.getText().toString());
        AppDriver.idleFor(2000);
        assertEquals("获取验证码", v.getText().toString());
        assertFalse(v.inTime);
    }
}
