/*
 * Robolectric tests for searching task definitions from the home screen, taking tasks from the
 * search results, and the task details screen opened for a result. The tests seed definitions and
 * accounts on the test server, then tap through the activities. They capture the intents those
 * taps start and deliver results by hand, copying intents through a Parcel the way Android does,
 * so that the extras must survive parcelling. Row lookups and server reads come from HomeTest, so
 * both classes depend on the same helpers. The static block runs AppDriver.freshServer once, when
 * the class loads.
 */
package com.velriria.letwee.home;

import static com.velriria.letwee.home.HomeTest.def;
import static com.velriria.letwee.home.HomeTest.row;
import static com.velriria.letwee.home.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.LoginActivity_;
import com.velriria.letwee.activity.MainActivity_;
import com.velriria.letwee.activity.SearchActivity_;
import com.velriria.letwee.activity.TaskDetailsActivity_;
import com.velriria.letwee.activity.WebViewActivity_;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.configs.LeTweeApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Searching task definitions, taking from the results, and the task details screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchDetailsTest {
    static { AppDriver.freshServer(); }

    @After
    public void quiet() {
        AppDriver.quiet();
    }

    private static String token(String phone) {
        // Leaves the app logged in as phone; the returned token is what the server calls need.
        AppDriver.loggedIn(phone, "pw");
        return LeTweeApp.getInstance().getAccessToken();
    }

    private static Intent parcelled(Intent intent) {
        // Copies the intent through a Parcel, as Android does when it hands intents between
        // activities. The read position must be reset to 0 before the copy is read back, and the
        // parcel is recycled afterwards.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void searchShowsTheMatchingDefinitionsPagedAndTakesFromThem() {
        // Twelve matching names give a full first page of 10 and a second page of 2.
        for (int i = 0; i < 12; i++) {
            AppDriver.get("/admin/addTaskDef?name=SrchA" + i);
        }
        // A definition with a single instance, taken by another user below, so that none is left
        // to take.
        String zero = JSON.parseObject(AppDriver.get("/admin/addTaskDef?name=SrchB&count=1"))
                .getJSONObject("taskDef").getString("id");
        AppDriver.post("takeTask", "taskDefId", zero, "accessToken", token("13500000011"));
        // The token is cleared so that the app's search runs logged out.
        LeTweeApp.getInstance().setAccessToken("");

        MainActivity_ main = HomeTest.home();
        main.findViewById(R.id.vSearch).performClick();
        SearchActivity_ search = AppDriver.next(main);
        ListView lv = search.findViewById(R.id.lv);
        ((EditText) search.findViewById(R.id.searchText)).setText("SrchA");
        search.findViewById(R.id.vSearch).performClick();
        // Starting a search hides the tip at once, before any reply arrives.
        assertEquals(View.GONE, search.findViewById(R.id.tipContent).getVisibility());
        AppDriver.waitFor(() -> lv.getAdapter().getCount() == 10);
        lv.setSelection(9);
        // Reaching row 9 loads the second page, which brings the count to 12.
        AppDriver.waitFor(() -> lv.getAdapter().getCount() == 12);
        lv.setSelection(11);
        AppDriver.idleFor(10);
        AppDriver.quiet();
        // After the last page, reaching the end loads nothing more.
        assertEquals(12, lv.getAdapter().getCount());

        row(lv, "SrchA3").findViewById(R.id.vReceive).performClick();
        // A tap while logged out opens the login screen; the test then logs in directly instead of
        // using it.
        assertEquals(LoginActivity_.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        token("13500000012");
        // location switched off: the failure is shown and nothing is taken; switched on, a tap again takes it
        LocationManager location = (LocationManager) search.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        row(lv, "SrchA3").findViewById(R.id.vReceive).performClick();
        AppDriver.waitFor(() -> ShadowToast.showedToast("获取定位数据失败，请重试。"));
        AppDriver.quiet();
        // With the provider off, the take fails before the server is asked, so the remaining count
        // stays at 10.
        assertEquals("10", text(row(lv, "SrchA3"), R.id.tvTaskRemainder));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HomeTest.fix();
        row(lv, "SrchA3").findViewById(R.id.vReceive).performClick();
        AppDriver.waitFor(() -> "1".equals(text(row(lv, "SrchA3"), R.id.tvMine)));
        // After one take the remaining count drops from 10 to 9.
        assertEquals("9", text(row(lv, "SrchA3"), R.id.tvTaskRemainder));
        HomeTest.takeTwoQuickly(lv, "SrchA4"); // and SrchA5, the row below
        assertEquals("1", text(row(lv, "SrchA4"), R.id.tvMine));
        assertEquals("1", text(row(lv, "SrchA5"), R.id.tvMine));

        // 详情 on a row, 领取 there: the result comes back to the row as Android hands it, a parcelled copy
        int left = Integer.parseInt(text(row(lv, "SrchA6"), R.id.tvTaskRemainder));
        row(lv, "SrchA6").findViewById(R.id.vDetailsGreen).performClick();
        // The details screen is opened for a result, so that the take there can update the row.
        ShadowActivity.IntentForResult toDetails = shadowOf(search).getNextStartedActivityForResult();
        TaskDetailsActivity_ details = Robolectric.buildActivity(TaskDetailsActivity_.class,
                parcelled(toDetails.intent)).setup().get();
        details.findViewById(R.id.vReceive).performClick();
        AppDriver.waitFor(() -> "1".equals(text(details.getWindow().getDecorView(), R.id.tvMine)));
        // Delivers the details' result to the search activity as a parcelled copy, the form in
        // which it would arrive.
        shadowOf(search).receiveResult(toDetails.intent, Activity.RESULT_OK,
                parcelled(shadowOf(details).getResultIntent()));
        assertEquals("1", text(row(lv, "SrchA6"), R.id.tvMine));
        assertEquals(left - 1, Integer.parseInt(text(row(lv, "SrchA6"), R.id.tvTaskRemainder)));

        ((EditText) search.findViewById(R.id.searchText)).setText("SrchB");
        search.findViewById(R.id.vSearch).performClick();
        // The old list is scrolled before the new reply, and the reply must still replace it with
        // the single match.
        lv.scrollListBy(lv.getHeight()); // the shown list scrolled on before the reply
        AppDriver.waitFor(() -> lv.getAdapter().getCount() == 1);
        row(lv, "SrchB").findViewById(R.id.vReceive).performClick();
        // The only instance was taken by another account, so the toast says none are left and the
        // user's count stays 0.
        assertEquals("任务已被全部领取完毕", ShadowToast.getTextOfLatestToast());
        AppDriver.quiet();
        assertEquals("0", def(zero).getString("myInstanceCount"));
    }

    @Test
    public void detailsTakeTheTaskAfterLoginAndHandTheResultToTheHomeList() {
        // A second account, used below to take an instance while details waits on login.
        String other = token("13500000013");
        token("13500000014");
        // Both accounts exist on the server; the app starts logged out.
        LeTweeApp.getInstance().setAccessToken("");
        MainActivity_ main = HomeTest.home();
        ListView home = main.findViewById(R.id.lv);
        row(home, "门店到店签到").findViewById(R.id.vDetailsGreen).performClick();
        ShadowActivity.IntentForResult toDetails = shadowOf(main).getNextStartedActivityForResult();
        // Details are opened for a result with the home screen's request code, which receiveResult
        // below reuses.
        assertEquals(Keys.reqToDetails, toDetails.requestCode);
        TaskDetailsActivity_ details = Robolectric.buildActivity(TaskDetailsActivity_.class, toDetails.intent)
                .setup().get();
        assertEquals("门店到店签到", text(details.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("城南咖啡", text(details.getWindow().getDecorView(), R.id.tvDescription));
        WebView browser = details.findViewById(R.id.browser);
        // The task's notes are loaded as HTML data, not from a URL.
        assertTrue(shadowOf(browser).getLastLoadDataWithBaseURL().data.contains("到店后在App内签到"));

        // a link in the notes opens in WebViewActivity
        assertTrue(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser,
                "http://invalid.com/www.example.com/a"));
        Intent web = shadowOf(details).getNextStartedActivity();
        assertEquals(WebViewActivity_.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.com/a", web.getStringExtra("url"));

        details.findViewById(R.id.vReceive).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(details).getNextStartedActivityForResult();
        // A logged-out take on details starts login for a result, under its own request code.
        assertEquals(Keys.reqDetailsToLoggin, toLogin.requestCode);
        // meanwhile another user takes one; logging in refreshes the counts from the server
        AppDriver.post("takeTask", "taskDefId", "D2", "accessToken", other);
        Activity login = HomeTest.logIn(toLogin.intent, "13500000014");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Read after the other user's take, so it already counts that take; the details screen
        // must show it once login returns.
        String remaining = def("D2").getString("remainingInstanceCount");
        shadowOf(details).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        AppDriver.waitFor(() -> remaining.equals(text(details.getWindow().getDecorView(), R.id.tvTaskRemainder)));

        HomeTest.fix();
        details.findViewById(R.id.vReceive).performClick();
        AppDriver.waitFor(() -> "1".equals(text(details.getWindow().getDecorView(), R.id.tvMine)));
        // No dialog is left showing once the take is done.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)); // nothing blocks the screen
        assertEquals(Integer.parseInt(remaining) - 1,
                Integer.parseInt(text(details.getWindow().getDecorView(), R.id.tvTaskRemainder)));
        assertEquals("1", def("D2").getString("myInstanceCount"));
        Intent result = shadowOf(details).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        // Hands the details' result to home, which must mark its row as taken without a reload.
        shadowOf(main).receiveResult(toDetails.intent, Activity.RESULT_OK, result);
        AppDriver.idleFor(10);
        assertEquals("1", text(row(home, "门店到店签到"), R.id.tvMine));
    }
}
