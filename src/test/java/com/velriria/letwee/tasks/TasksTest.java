/*
 * Drives the my-tasks tab of the main screen against the test server: its four lists, the submit
 * and modify screens, giving up, and paging with refresh. Server state is arranged directly
 * through take, session and the admin endpoints. The UI is reached through openTasks, which keeps
 * the controller in ctl and the screen in main for the list, frag, tab and row helpers. Host
 * behaviour the screens rely on is faked here: @Before sets a GPS fix and registers Gallery as the
 * media provider, and camera and pickFromGallery answer activity results by hand. Definitions are
 * cached in DEFS, so each name is created on the server once per class.
 */
package com.velriria.letwee.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.MainActivity_;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.fragment.TaskDescFragment;
import com.velriria.letwee.fragment.TasksFragment;
import com.velriria.letwee.home.HomeTest;
import com.velriria.letwee.ui.MyRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/** My tasks tab: the four lists, submitting, giving up, modify/check. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    static { AppDriver.freshServer(); }

    /**
     * Positions of the tabs in the indicator and of the pages in the pager. The server states used
     * with tasks here are "1" for in progress and "2" for auditing.
     */
    static final int ING = 0, AUDITING = 1, PASSED = 2, FAILED = 3;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * ctl and main are set by openTasks and replaced after recreate. Helpers that read main work
     * only after a screen has been opened.
     */
    ActivityController<MainActivity_> ctl;
    Activity main;

    @Before
    public void host() {
        // The last known GPS fix offered to the app, stamped with the current time, for example
        // for check-in.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Robolectric.buildContentProvider(Gallery.class).create("media");
    }

    @After
    public void quiet() {
        AppDriver.quiet();
    }

    @Test
    public void aTaskTakenOnHomeShowsUnderInProgressAndAnotherAccountSeesItsOwn() {
        // Another account takes a task first, so the first account must start with an empty
        // in-progress list and must not see that task.
        take("13700000009", def("TasksPlain", "0"));
        openTasks("13700000001");
        String screen = AppDriver.screen(main);
        assertTrue(screen, screen.contains("进行中") && screen.contains("审核中") && screen.contains("已通过")
                && screen.contains("未通过"));
        assertEquals(0, list(ING).getAdapter().getCount());
        main.findViewById(R.id.homeBtn).performClick();
        ListView home = (ListView) frag(TaskDescFragment.class).findViewById(R.id.lv);
        // Takes the seed task from its home row. The mine marker shows that the take went through
        // before the tab is switched.
        AppDriver.waitFor(() -> find(home, "下载体验乐推App") != null);
        find(home, "下载体验乐推App").findViewById(R.id.vReceive).performClick();
        AppDriver.waitFor(() -> find(home, "下载体验乐推App").findViewById(R.id.tvMine).isShown());
        main.findViewById(R.id.taskHistoryBtn).performClick();
        row(ING, "下载体验乐推App");
        assertEquals(1, list(ING).getAdapter().getCount());

        main.findViewById(R.id.userBtn).performClick(); // log out on 我的, log in the other account on 我的任务
        AppDriver.quiet();
        main.findViewById(R.id.btnLogout).performClick();
        AppDriver.waitFor(() -> !LeTweeApp.getInstance().isLogined());
        main.findViewById(R.id.taskHistoryBtn).performClick();
        // The logged-out my-tasks tab shows the login form, which is filled in below.
        AppDriver.idleFor(0);
        ((EditText) main.findViewById(R.id.editTextUserName)).setText("13700000009");
        ((EditText) main.findViewById(R.id.editTextPassword)).setText("pw123456");
        main.findViewById(R.id.vLogin).performClick();
        row(ING, "TasksPlain");
        assertEquals(1, list(ING).getAdapter().getCount());

        ctl.recreate(); // turned: the pages come back from the saved state, and a take elsewhere reaches them
        main = ctl.get();
        take(null, def("TasksCheckIn", "1"));
        // After the recreate, this broadcast plus a tab round trip must bring the in-progress list
        // to two rows. That shows the restored pages still get it.
        app.sendBroadcast(new Intent(Keys.actiongTask).putExtra(Keys.exListDiff, Keys.listDiffIng));
        tab(AUDITING);
        tab(ING);
        AppDriver.waitFor(() -> list(ING).getAdapter().getCount() == 2);
    }

    @Test
    public void submittingChecksInSavesItemsAndMovesTheTaskToAuditing() {
        // needCheckIn "1" makes the submit screen show the check-in button.
        String id = take("13700000002", def("TasksCheckIn", "1")).getString("id");
        Activity submit = openSubmit();
        View checkIn = submit.findViewById(R.id.vCheckIn);
        assertEquals(View.VISIBLE, checkIn.getVisibility());
        checkIn.performClick();
        AppDriver.waitFor(() -> ShadowToast.showedToast("签到成功"));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)); // nothing blocks the screen
        // A second check-in on the same task is refused with the already-checked-in toast.
        checkIn.performClick();
        assertTrue(ShadowToast.showedToast("已经签到！！！"));
        ((EditText) submit.findViewById(R.id.tvContent)).setText("工号 A-17");
        pickFromGallery(submit);
        AppDriver.whileFailing("savePicCheckItem", () -> { // the picture's save fails: nothing is submitted
            submit.findViewById(R.id.vSubmit).performClick();
            AppDriver.waitFor(() -> ShadowToast.showedToast("保存图片失败"));
            AppDriver.quiet();
        });
        // The failed picture save stopped everything: the screen stays open and the same task is
        // still in state 1 on the server.
        assertFalse(submit.isFinishing());
        assertEquals(id, tasks("1").getJSONObject(0).getString("id"));
        submit.findViewById(R.id.vSubmit).performClick();
        AppDriver.waitFor(submit::isFinishing);
        assertTrue(ShadowToast.showedToast("提交任务成功"));
        back(submit, true);
        assertEquals(0, list(ING).getAdapter().getCount());
        // The picture item's content is filled in after the task moves, so wait for it before
        // reading. Item 0 is the picture, holding a /pics/ path, and item 1 is the text.
        AppDriver.waitFor(() -> items(tasks("2").getJSONObject(0)).getJSONObject(0).getString("content") != null);
        JSONObject sent = tasks("2").getJSONObject(0);
        assertEquals(id, sent.getString("id"));
        assertTrue(items(sent).getJSONObject(0).getString("content").contains("/pics/"));
        assertEquals("工号 A-17", items(sent).getJSONObject(1).getString("content"));
        tab(AUDITING);
        row(AUDITING, "TasksCheckIn");
    }

    @Test
    public void givingUpFromTheSubmitScreenAndFromAFailedRowDropsTheTask() {
        // The plain task stays in progress and needs no check-in, so it is the row openSubmit
        // opens and its check-in button is gone.
        take("13700000003", def("TasksPlain", "0"));
        String failed = take(null, def("TasksCheckIn", "1")).getString("id");
        // The check-in task is checked in, submitted and rejected with remark blurred, so it lands
        // in the failed list with that reason.
        session("checkIn", failed);
        session("submitTask", failed);
        AppDriver.get("/admin/review?taskId=" + failed + "&pass=0&remark=blurred");
        Activity submit = openSubmit();
        assertEquals(View.GONE, submit.findViewById(R.id.vCheckIn).getVisibility());
        submit.findViewById(R.id.vGiveUp).performClick();
        confirmGiveUp(submit);
        AppDriver.waitFor(submit::isFinishing);
        back(submit, true);
        assertEquals(0, list(ING).getAdapter().getCount());
        tab(FAILED);
        View row = row(FAILED, "TasksCheckIn");
        assertEquals("blurred", ((TextView) row.findViewById(R.id.tvFailReason)).getText().toString());
        row.findViewById(R.id.vGiveUp).performClick();
        confirmGiveUp(main);
        AppDriver.waitFor(() -> list(FAILED).getAdapter().getCount() == 0);
        assertTrue(ShadowToast.showedToast("放弃任务成功"));
        // Neither task remains in states 1 or 4 on the server.
        assertEquals(0, tasks("1").size() + tasks("4").size());
    }

    @Test
    public void modifyResubmitsAndPassedTasksOpenReadOnly() {
        // One plain task rejected and one check-in task passed, both arranged on the server before
        // the screen opens.
        String failed = take("13700000004", def("TasksPlain", "0")).getString("id");
        session("submitTask", failed);
        AppDriver.get("/admin/review?taskId=" + failed + "&pass=0");
        String passed = take(null, def("TasksCheckIn", "1")).getString("id");
        session("checkIn", passed);
        session("submitTask", passed);
        AppDriver.get("/admin/review?taskId=" + passed + "&pass=1");
        openTasks(null);
        tab(FAILED);
        row(FAILED, "TasksPlain").findViewById(R.id.vModify).performClick();
        Activity modify = AppDriver.next(main);
        pickFromGallery(modify);
        modify.findViewById(R.id.vSubmit).performClick();
        AppDriver.waitFor(modify::isFinishing);
        // No result is delivered here, so the failed list must empty on its own reload.
        back(modify, false);
        assertEquals(failed, tasks("2").getJSONObject(0).getString("id"));
        AppDriver.waitFor(() -> list(FAILED).getAdapter().getCount() == 0);
        tab(AUDITING);
        // The picture saved by the first resubmit. The second resubmit changes only the text and
        // must keep it.
        String pic = items(tasks("2").getJSONObject(0)).getJSONObject(0).getString("content");
        row(AUDITING, "TasksPlain").findViewById(R.id.vModify).performClick();
        modify = AppDriver.next(main);
        ((EditText) modify.findViewById(R.id.tvContent)).setText("second try");
        modify.findViewById(R.id.vSubmit).performClick();
        AppDriver.waitFor(modify::isFinishing);
        back(modify, false);
        JSONArray items = items(tasks("2").getJSONObject(0));
        assertEquals(pic, items.getJSONObject(0).getString("content"));
        assertEquals("second try", items.getJSONObject(1).getString("content"));
        // Keeping the unchanged picture never raised the picture-save failure toast.
        assertFalse(ShadowToast.showedToast("保存图片失败"));

        tab(PASSED);
        // A passed row opens read-only: the camera is invisible and the text field cannot take
        // focus.
        row(PASSED, "TasksCheckIn").performClick();
        Activity check = AppDriver.next(main);
        assertEquals(View.INVISIBLE, check.findViewById(R.id.camera).getVisibility());
        assertFalse(check.findViewById(R.id.tvContent).isFocusable());
        check.findViewById(R.id.vDetails).performClick();
        Activity details = AppDriver.next(check);
        // Opened from the check screen, the details page hides the definition layout but still
        // names the task.
        assertEquals(View.GONE, details.findViewById(R.id.taskDefLayout).getVisibility());
        assertTrue(AppDriver.screen(details).contains("TasksCheckIn"));
    }

    @Test
    public void listsPageOnAndARefreshAsksAgainForThePagesHeld() {
        String def = def("TasksPlain", "0");
        AppDriver.loggedIn("13700000005", "pw123456");
        // Eleven passed tasks, one more than a page of ten, so the second page holds a single row.
        for (int i = 0; i < 11; i++) takePassed(def);
        openTasks(null);
        tab(PASSED);
        row(PASSED, "TasksPlain");
        assertEquals(10, list(PASSED).getAdapter().getCount());
        // Selecting the last row of the first page loads the next page.
        list(PASSED).setSelection(9);
        AppDriver.waitFor(() -> list(PASSED).getAdapter().getCount() == 11);
        // what a submit elsewhere sends; the passed list refreshes when its tab is selected again
        app.sendBroadcast(new Intent(Keys.actiongTask).putExtra(Keys.exListDiff, Keys.listDiffOthers));
        tab(AUDITING);
        tab(PASSED);
        AppDriver.waitFor(() -> list(PASSED).getAdapter().getCount() >= 11);
        AppDriver.quiet(); // any further page would arrive
        // The refresh asks again for both pages held, so the count comes back to 11 and no more.
        assertEquals(11, list(PASSED).getAdapter().getCount());

        for (int i = 0; i < 10; i++) takePassed(def); // a third page: after the refresh of pages 1..2, more loads
        app.sendBroadcast(new Intent(Keys.actiongTask).putExtra(Keys.exListDiff, Keys.listDiffOthers));
        tab(AUDITING);
        tab(PASSED);
        // Twenty rows: the refresh reloads the two pages held and not the third, which arrives
        // only when scrolled to the end. That makes 21 in all.
        AppDriver.waitFor(() -> list(PASSED).getAdapter().getCount() == 20);
        AppDriver.quiet();
        list(PASSED).setSelection(19);
        AppDriver.waitFor(() -> list(PASSED).getAdapter().getCount() == 21);

        list(PASSED).setSelection(0); // pulled at the top, then scrolled on before the first page is back
        AppDriver.idleFor(100);
        MyRefreshLayout layout = (MyRefreshLayout) list(PASSED).getParent();
        HomeTest.pull(layout);
        list(PASSED).scrollListBy(list(PASSED).getHeight());
        // The pull wins over the scroll: the list ends on the first page of ten rows and stops
        // refreshing.
        AppDriver.waitFor(() -> list(PASSED).getAdapter().getCount() == 10 && !layout.isRefreshing());
    }

    @Test
    public void submitNeedsTheRequiredItemsAndACheckInFirst() {
        String checkIn = take("13700000006", def("TasksCheckIn", "1")).getString("id");
        take(null, "D1"); // the seed task: picture and text both required
        // The seed task was taken last and lists first, so openSubmit opens it.
        Activity submit = openSubmit();
        submit.findViewById(R.id.vSubmit).performClick();
        AppDriver.waitFor(() -> ShadowToast.showedToast("请选择应用首页截图"));
        pickFromGallery(submit);
        submit.findViewById(R.id.vSubmit).performClick();
        AppDriver.waitFor(() -> ShadowToast.showedToast("请填写注册手机号"));
        assertFalse(submit.isFinishing());
        // Both tasks are still in progress on the server, and the newest one's picture item has no
        // content, so nothing was saved.
        assertEquals(2, tasks("1").size());
        assertEquals(null, items(tasks("1").getJSONObject(0)).getJSONObject(0).getString("content"));
        submit.onBackPressed(); // leaving without acting keeps the row
        back(submit, true);
        assertEquals(2, list(ING).getAdapter().getCount());

        row(ING, "TasksCheckIn").findViewById(R.id.vToActivity).performClick();
        submit = AppDriver.next(main);
        pickFromGallery(submit);
        submit.findViewById(R.id.vSubmit).performClick();
        AppDriver.waitFor(() -> ShadowToast.showedToast("提交任务失败,请先签到"));
        assertFalse(submit.isFinishing());
        // The check-in task is at index 1, being the older of the two in a newest-first list.
        assertEquals(checkIn, tasks("1").getJSONObject(1).getString("id"));
    }

    @Test
    public void aCameraPictureIsUsedOnlyOnceConfirmed() throws Exception {
        String id = take("13700000007", def("TasksCheckIn", "1")).getString("id");
        session("checkIn", id); // checked in on an earlier visit
        Activity submit = openSubmit();
        submit.findViewById(R.id.vCheckIn).performClick();
        assertTrue(ShadowToast.showedToast("已经签到！！！"));
        Activity capture = camera(submit, false);
        // A dismissed picture returns RESULT_CANCELED, and the file the camera helper wrote is
        // gone from the app's files.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        assertEquals(0, app.fileList().length);
        submit.findViewById(R.id.vSubmit).performClick();
        // With no picture confirmed, submit is refused for the missing picture.
        AppDriver.waitFor(() -> ShadowToast.showedToast("请选择截图"));
        capture = camera(submit, true);
        submit.findViewById(R.id.vSubmit).performClick();
        AppDriver.waitFor(submit::isFinishing);
        assertTrue(items(tasks("2").getJSONObject(0)).getJSONObject(0).getString("content").contains("/pics/"));
    }

    @Test
    public void aRefusedGiveUpKeepsTheRow() {
        String id = take("13700000008", def("TasksPlain", "0")).getString("id");
        session("submitTask", id);
        openTasks(null);
        tab(AUDITING);
        View row = row(AUDITING, "TasksPlain");
        AppDriver.get("/admin/review?taskId=" + id + "&pass=1"); // the reviewer is quicker
        row.findViewById(R.id.vGiveUp).performClick();
        confirmGiveUp(main);
        // The server refuses the give-up because the task has passed, and the row stays.
        AppDriver.waitFor(() -> ShadowToast.showedToast("放弃任务失败任务已通过审核"));
        assertEquals(1, list(AUDITING).getAdapter().getCount());
    }

    // ---------------------------------------------------------------- host and helpers

    /** Takes a picture with ImageCaptureActivity for the first picture item, confirmed or not. */
    Activity camera(Activity screen, boolean confirm) throws Exception {
        screen.findViewById(R.id.camera).performClick();
        // Item 1 of the source dialog is the camera; pickFromGallery uses item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent start = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity capture = AppDriver.launch(start);
        // The capture screen asks the camera for a picture at EXTRA_OUTPUT. The helper writes a
        // 16x16 JPEG in the app's files directory under that URI's last segment.
        Intent shoot = shadowOf(capture).getNextStartedActivityForResult().intent;
        Uri out = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = new FileOutputStream(app.getFileStreamPath(out.getLastPathSegment()))) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The camera's OK makes the capture screen open its preview screen.
        shadowOf(capture).receiveResult(shoot, Activity.RESULT_OK, null);
        Activity show = AppDriver.next(capture);
        show.findViewById(confirm ? R.id.vOK : R.id.vDismiss).performClick();
        // Results are handed back by hand in the order the system would deliver them: the
        // preview's result to the capture screen, then the capture screen's result to the calling
        // screen.
        shadowOf(capture).receiveResult(show.getIntent(), shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        assertTrue(capture.isFinishing());
        shadowOf(screen).receiveResult(start, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return capture;
    }


    /** The host's gallery: MediaStore rows give the path of the image the host wrote. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that pickFromGallery can set it before the screen queries. Each query returns
         * a one-row cursor with only the DATA column, whatever the URI or selection.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Only query matters to the screens; the write methods change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Chooses the gallery for the first picture item; the host answers with an image it wrote. */
    void pickFromGallery(Activity screen) {
        screen.findViewById(R.id.camera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The file must exist before the result is delivered, since the screen reaches it through
        // the path Gallery returns.
        try {
            File f = new File(app.getCacheDir(), "gallery.png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Gallery.path = f.getAbsolutePath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    void confirmGiveUp(Activity screen) {
        // The give-up confirmation is a popup window, reached through the application's shadow
        // rather than the screen's.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.sure).performClick();
    }

    /** Logs in (when phone is given), opens the main screen on my tasks and waits for the lists. */
    void openTasks(String phone) {
        if (phone != null) AppDriver.loggedIn(phone, "pw123456");
        // A new controller on each call; ctl and main then point to this screen for every helper.
        ctl = Robolectric.buildActivity(MainActivity_.class, new Intent(app, MainActivity_.class)).setup();
        main = ctl.get();
        main.findViewById(R.id.taskHistoryBtn).performClick();
        // Waits until all four pages have views and none is refreshing, so first loads are done
        // before a test reads counts.
        AppDriver.waitFor(() -> {
            for (int tab = ING; tab <= FAILED; tab++)
                if (list(tab) == null || ((MyRefreshLayout) list(tab).getParent()).isRefreshing()) return false;
            return true;
        });
    }

    Activity openSubmit() {
        openTasks(null);
        AppDriver.waitFor(() -> list(ING).getChildCount() > 0);
        // Child 0 is the first row laid out, which in these tests is the newest task in progress.
        list(ING).getChildAt(0).findViewById(R.id.vToActivity).performClick();
        return AppDriver.next(main);
    }

    /** Back on the main screen from a closed screen: its restart, and the result when one was asked for. */
    void back(Activity closed, boolean result) {
        // The same order as returning to a screen: a requested result arrives after start and
        // before resume, as onActivityResult does.
        ctl.pause().stop().restart().start();
        if (result) {
            shadowOf(main).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
                    shadowOf(closed).getResultIntent());
        }
        ctl.resume();
        AppDriver.idleFor(0);
    }

    /** A task of the definition taken, submitted and passed. */
    void takePassed(String def) {
        String id = take(null, def).getString("id");
        session("submitTask", id);
        AppDriver.get("/admin/review?taskId=" + id + "&pass=1");
    }

    void tab(int index) {
        // The indicator's first child holds one view per tab, in ING to FAILED order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) frag(TasksFragment.class).findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        AppDriver.idleFor(0);
    }

    ListView list(int tab) {
        View tasks = frag(TasksFragment.class);
        if (tasks == null) return null;
        ViewPager vp = (ViewPager) tasks.findViewById(R.id.vp);
        Fragment f = ((FragmentPagerAdapter) vp.getAdapter()).getItem(tab);
        // null while that page's fragment has no view yet, which openTasks waits through.
        return f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv);
    }

    /** The view of the main screen's fragment of that class. */
    View frag(Class<?> cls) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView();
        return null;
    }

    /** The shown row of that title in a tab's list, once the list holds it. */
    View row(int tab, String title) {
        // find looks only at laid-out children, so a row scrolled off screen is not found.
        AppDriver.waitFor(() -> find(list(tab), title) != null);
        return find(list(tab), title);
    }

    static View find(ListView lv, String title) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.tvTitle);
            if (tv != null && title.equals(tv.getText().toString())) return lv.getChildAt(i);
        }
        return null;
    }

    /** A task definition of these tests (check items: picture required, text optional), made once. */
    static String def(String name, String needCheckIn) {
        // needCheckIn is "1" or "0" as the tests pass it.
        if (!DEFS.containsKey(name)) {
            JSONObject r = JSONObject.parseObject(AppDriver.get("/admin/addTaskDef?name=" + name
                    + "&count=500&needCheckIn=" + needCheckIn));
            DEFS.put(name, r.getJSONObject("taskDef").getString("id"));
        }
        return DEFS.get(name);
    }

    private static final Map<String, String> DEFS = new HashMap<String, String>();

    /** Logs in (when phone is given) and takes the task on the server; the new task. */
    JSONObject take(String phone, String defId) {
        if (phone != null) AppDriver.loggedIn(phone, "pw123456");
        // taskId goes out blank for a take; the definition travels as taskDefId.
        JSONObject r = session("takeTask", null, "taskDefId", defId);
        assertEquals(r.toString(), 0, r.getIntValue("result"));
        // The list is newest first, so element 0 is the task just taken.
        return tasks("1").getJSONObject(0);
    }

    static JSONObject session(String method, String taskId, String... more) {
        LeTweeApp a = LeTweeApp.getInstance();
        // Six fixed slots for token, uid and taskId, then the caller's key and value pairs. For
        // example, more of length 4 gives kv of length 10.
        String[] kv = new String[more.length + 6];
        kv[0] = "accessToken"; kv[1] = a.getAccessToken(); kv[2] = "uid"; kv[3] = a.getUid();
        // A null taskId is sent as an empty string.
        kv[4] = "taskId"; kv[5] = taskId == null ? "" : taskId;
        System.arraycopy(more, 0, kv, 6, more.length);
        return AppDriver.post(method, kv);
    }

    /** The logged-in user's tasks in a state, newest first (page 1). */
    static JSONArray tasks(String state) {
        // Only page 1 is read, so an assertion on size sees at most one page of tasks.
        return session("getTaskList", null, "state", state, "page", "1").getJSONArray("list");
    }

    static JSONArray items(JSONObject task) {
        return task.getJSONArray("checkItems");
    }
}
