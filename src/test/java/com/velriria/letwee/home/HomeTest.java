/*
 * Robolectric tests that drive the home tab of the main activity against the test server reached
 * through AppDriver. They seed task definitions with admin requests, launch MainActivity_, and
 * check the banners, paged loading and pull-to-refresh of the task list, taking tasks from rows,
 * and the share dialog. The static lookup and action helpers are package-visible and are reused by
 * the other home tests, so changes to them reach those tests too. Rows are always found by title
 * through the adapter rather than by position, because seeded definitions shift positions from run
 * to run. AppDriver.freshServer runs once before the class, and AppDriver.quiet runs after each
 * test.
 */
package com.velriria.letwee.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.LoginActivity_;
import com.velriria.letwee.activity.MainActivity_;
import com.velriria.letwee.activity.WebViewActivity_;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.ui.MyRefreshLayout;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home tab: banners, the paged task list, taking a task from a row, sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** Not a static block: other classes borrow these helpers, and their data must stay. */
    @BeforeClass
    public static void freshServer() {
        AppDriver.freshServer();
    }

    @After
    public void quiet() {
        AppDriver.quiet();
    }

    /**
     * Launches the main activity and returns only once the home list holds at least one row, so
     * callers can look rows up at once.
     */
    static MainActivity_ home() {
        MainActivity_ main = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
        ListView lv = main.findViewById(R.id.lv);
        // The adapter is null until the list is first filled, so it is checked before getCount is
        // called.
        AppDriver.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return main;
    }

    /** The host's part: a GPS fix for the location stand-in. */
    static void fix() {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(31.2);
        loc.setLongitude(121.5);
        loc.setTime(System.currentTimeMillis());
        // Sets Robolectric's last known GPS location on the app's LocationManager; tests call this
        // before taps on a take button that are expected to succeed.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    /** The text of the view id in the row with the title; null while there is no such row. */
    static String cell(ListView lv, String title, int id) {
        // Scans the adapter, not the shown children, so a row that is off screen is still found;
        // only a match scrolls to the row through row(). Returning null lets waitFor poll until a
        // reloaded list contains the title.
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            // A null convertView makes getView build a fresh view, so the scan does not disturb
            // the rows on screen.
            if (title.equals(text(lv.getAdapter().getView(p, null, lv), R.id.tvTitle))) {
                return text(row(lv, title), id);
            }
        }
        return null;
    }

    /** The shown row of the list whose title is the given one (scrolled to). */
    static View row(ListView lv, String title) {
        // Builds each row afresh to find the position of the title, selects that position so the
        // list lays the row out, then maps the position to a child index; for example, position 12
        // with first visible position 8 gives child 4.
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            View v = lv.getAdapter().getView(p, null, lv);
            if (title.equals(text(v, R.id.tvTitle))) {
                lv.setSelection(p);
                // Lets the layout pass after setSelection run, so that getChildAt sees the
                // scrolled rows.
                AppDriver.idleFor(10);
                return lv.getChildAt(p - lv.getFirstVisiblePosition());
            }
        }
        // Fails the test at once, instead of returning null, when no row carries the title.
        throw new AssertionError("no row " + title);
    }

    static String text(View v, int id) {
        // The id must name a TextView inside v; a missing id ends in a NullPointerException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static JSONObject def(String id) {
        // Uses the app's current access token, so per-user fields such as myInstanceCount belong
        // to whoever is logged in at the time of the call.
        return AppDriver.post("getTaskDef", "taskDefId", id, "accessToken", LeTweeApp.getInstance().getAccessToken())
                .getJSONObject("taskDef");
    }

    private static boolean focused(ViewGroup dots, int i) {
        // A dot counts as focused when its background was inflated from dot_focused; the
        // drawable's shadow records the resource id it was created from.
        return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.dot_focused;
    }

    public static void pull(View layout) {
        // Simulates a downward drag at x 100: a press at y 10, twenty moves from y 30 to 600 in
        // 30-pixel steps stamped t+y, then a release at t+700.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // the spinner's settle animation ends in a draw pass, which Robolectric does not make
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(layout, "mCircleView"), "onAnimationEnd");
    }

    @Test
    public void homeTabShowsBannersAndPagesTheTaskListToTheLast() {
        // Nine more definitions, together with those the server already holds, give at least the
        // two pages that the assertion below requires.
        for (int i = 0; i < 9; i++) {
            AppDriver.get("/admin/addTaskDef?name=HomePage" + i);
        }
        int pages = AppDriver.post("getTaskDefList", "page", "1").getIntValue("totalPageCount");
        // Full pages hold 10 rows, so the total is the full pages plus the size of the last page;
        // for example, 3 pages with 4 rows on the last give 2*10+4 = 24.
        int total = (pages - 1) * 10
                + AppDriver.post("getTaskDefList", "page", String.valueOf(pages)).getJSONArray("list").size();
        assertTrue(pages >= 2);

        MainActivity_ main = home();
        ListView lv = main.findViewById(R.id.lv);
        ViewPager vp = main.findViewById(R.id.vp);
        ViewGroup dots = main.findViewById(R.id.layDots);
        // The banners arrive separately from the list, so the test waits for both banner pages
        // before it counts the dots.
        AppDriver.waitFor(() -> vp.getAdapter().getCount() == 2);
        assertEquals(10, lv.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        assertTrue(focused(dots, 0));
        vp.setCurrentItem(1);
        // Gives the page change time to reach the listener that moves the focused dot.
        AppDriver.idleFor(500);
        assertTrue(focused(dots, 1));
        assertTrue(!focused(dots, 0));

        // banner 0 links to a page, banner 1 is "#"
        vp.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so the later null check sees only
        // what the second banner starts.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity_.class.getName(), web.getComponent().getClassName());
        assertEquals(AppDriver.server() + "/backend/app/lequan/hotEvent", web.getStringExtra("url"));
        assertEquals("新手任务", web.getStringExtra("title"));
        // Launching the captured intent checks that the page loads exactly that URL and shows the
        // title from the extra.
        Activity page = AppDriver.launch(web);
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(AppDriver.screen(page).contains("tvTitle: 新手任务"));
        vp.getChildAt(1).performClick();
        // The banner whose link is "#" must start nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        assertEquals("暂停", text(row(lv, "新品试用"), R.id.tvState));
        assertEquals("正常", text(row(lv, "下载体验乐推App"), R.id.tvState));

        // Each pass scrolls to the last row, which triggers the next page, and waits until the
        // count grows; the loop runs pages-1 times.
        for (int p = 2; p <= pages; p++) {
            int before = lv.getAdapter().getCount();
            lv.setSelection(before - 1);
            AppDriver.waitFor(() -> lv.getAdapter().getCount() > before);
        }
        assertEquals(total, lv.getAdapter().getCount());
        // Reaching the end after the last page must not load more: once everything is idle, the
        // count is still the total.
        lv.setSelection(total - 1);
        AppDriver.idleFor(10);
        AppDriver.quiet();
        assertEquals(total, lv.getAdapter().getCount());

        lv.setSelection(0);
        AppDriver.idleFor(100);
        MyRefreshLayout layout = main.findViewById(R.id.refreshLayout);
        pull(layout);
        // Scrolling while the refresh is still waiting checks that the reply still replaces the
        // list with page 1.
        lv.scrollListBy(lv.getHeight()); // scrolled on before the reply
        // After the refresh the list is back to 10 rows, and the layout has stopped refreshing and
        // is enabled again.
        AppDriver.waitFor(() -> lv.getAdapter().getCount() == 10 && !layout.isRefreshing() && layout.isEnabled());
        // Reaching row 9 loads page 2 again, which shows that the refresh reset the paging state.
        lv.setSelection(9); // page 1 again, then more can be loaded again
        AppDriver.waitFor(() -> lv.getAdapter().getCount() > 10);
    }

    /** Logs in on the login screen the intent opens; the account exists already. */
    static Activity logIn(Intent toLogin, String phone) {
        // The permission is granted before the login screen launches, so the login screen finds it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity login = AppDriver.launch(toLogin);
        ((EditText) login.findViewById(R.id.editTextUserName)).setText(phone);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("pw");
        login.findViewById(R.id.vLogin).performClick();
        // The login activity finishing is taken as the sign that the login completed.
        AppDriver.waitFor(login::isFinishing);
        return login;
    }

    /** More than one page of definitions on the server. */
    static void twoPages() {
        // Adds definitions with unique names (a nanoTime suffix) until page 1 reports at least two
        // pages; it adds nothing when the server already has two.
        while (AppDriver.post("getTaskDefList", "page", "1").getIntValue("totalPageCount") < 2) {
            AppDriver.get("/admin/addTaskDef?name=HomeMore" + System.nanoTime());
        }
    }

    @Test
    public void takingATaskFromARowNeedsLoginThenCountsItOrShowsTheRefusal() {
        twoPages();
        AppDriver.loggedIn("13500000001", "pw");
        // The user takes D3 on the server, then the app token is cleared, so the app starts logged
        // out while the server already holds that instance.
        AppDriver.post("takeTask", "taskDefId", "D3", "accessToken", LeTweeApp.getInstance().getAccessToken());
        LeTweeApp.getInstance().setAccessToken("");
        // The controller is kept so that the test can drive the activity's lifecycle around the
        // trip to login.
        ActivityController<MainActivity_> c = Robolectric.buildActivity(MainActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class)).setup();
        MainActivity_ main = c.get();
        ListView list = main.findViewById(R.id.lv);
        AppDriver.waitFor(() -> list.getAdapter().getCount() > 0);
        // While logged out, the row shows no count of the user's own instances, even though one
        // exists on the server.
        assertEquals(View.INVISIBLE, row(list, "消费习惯问卷").findViewById(R.id.tvMine).getVisibility());
        list.setSelection(9);
        // Loads a second page, so that the reload after login has to restore more than one page.
        AppDriver.waitFor(() -> list.getAdapter().getCount() > 10); // two pages shown
        int shown = list.getAdapter().getCount();
        row(list, "下载体验乐推App").findViewById(R.id.vReceive).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        // Pauses and stops home, as leaving it for the login screen would.
        c.pause().stop();
        logIn(toLogin, "13500000001");
        c.restart().start().resume(); // back on home: the shown pages reload with the user's counts
        // The reload is done once at least as many rows are back and the row taken on the server
        // shows the user's count of 1.
        AppDriver.waitFor(() -> list.getAdapter().getCount() >= shown
                && "1".equals(cell(list, "消费习惯问卷", R.id.tvMine)));
        AppDriver.quiet();
        // A set of titles catches any page loaded twice: its size must equal the row count.
        Set<String> titles = new HashSet<String>(); // each page once
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            titles.add(text(list.getAdapter().getView(p, null, list), R.id.tvTitle));
        }
        assertEquals(list.getAdapter().getCount(), titles.size());

        fix();
        View r = row(list, "下载体验乐推App");
        // Remembers the remaining count shown before the take, to check that it drops by exactly
        // one.
        String remaining = text(r, R.id.tvTaskRemainder);
        assertEquals(View.INVISIBLE, r.findViewById(R.id.tvMine).getVisibility());
        takeTwoQuickly(list, "下载体验乐推App"); // and 门店到店签到, the row below
        r = row(list, "下载体验乐推App");
        assertEquals("1", text(r, R.id.tvMine));
        // For example, a remaining count of 10 before the take must read 9 after it.
        assertEquals(Integer.parseInt(remaining) - 1, Integer.parseInt(text(r, R.id.tvTaskRemainder)));
        assertEquals(View.VISIBLE, r.findViewById(R.id.vDetailsOrange).getVisibility());
        assertEquals("1", text(row(list, "门店到店签到"), R.id.tvMine));
        // The server's own count confirms that the take reached it, not just the row.
        assertEquals("1", def("D1").getString("myInstanceCount"));

        row(list, "消费习惯问卷").findViewById(R.id.vReceive).performClick();
        // The task taken on the server at the start cannot be taken again; the refusal is shown as
        // a toast and the row's count stays 1.
        AppDriver.waitFor(() -> ShadowToast.showedToast("领取任务失败,您已领取过该任务"));
        assertEquals("1", text(row(list, "消费习惯问卷"), R.id.tvMine));
    }

    /** Taps 领取 on the row with the title, then on the row below it before the first reply. */
    static void takeTwoQuickly(ListView lv, String title) {
        View first = row(lv, title);
        // The second row is the next child on screen, so the row below the title must be laid out.
        View second = lv.getChildAt(lv.indexOfChild(first) + 1);
        first.findViewById(R.id.vReceive).performClick();
        // Both taps happen before any reply is handled; quiet then lets both replies arrive.
        second.findViewById(R.id.vReceive).performClick();
        AppDriver.quiet();
    }

    @Test
    public void shareTheAppFromHome() {
        MainActivity_ main = home();
        main.findViewById(R.id.vShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Lets the dialog's grid lay out its children before they are read.
        AppDriver.idleFor(100);
        GridView grid = dialog.findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("微信朋友圈", text(grid.getChildAt(1), R.id.tv_content));
        // The toast history is cleared so that the wait sees only toasts from this share.
        ShadowToast.reset();
        grid.getChildAt(3).performClick();
        AppDriver.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful share also dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }
}
