/*
 * Drives the main screen through notification taps and checks which tab each push action opens and
 * whether its list is fetched again. Each tap builds a UMessage whose custom field carries the
 * action and hands it to PushAgent's deliverNotificationClick. The test then picks up the screen
 * it started, either through AppDriver.next or by building MainActivity_ from the next started
 * intent. The helpers render rows straight from the home list's adapter, so assertions see adapter
 * contents rather than only laid-out children. Tests add their own task definitions on the server
 * that the static block sets up.
 */
package com.velriria.letwee.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.MainActivity_;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.constants.NotificationActions;
import com.velriria.letwee.fragment.TaskDescFragment;
import com.velriria.letwee.fragment.TaskStateIngFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushClickTest {
    static { AppDriver.freshServer(); }

    @After
    public void quiet() {
        AppDriver.quiet();
    }

    /** The host delivers a tap on a notification carrying custom. */
    private static void tap(String custom) {
        UMessage msg = new UMessage();
        // A null custom is delivered as is; anyOtherPushOpensTheDefaultHomeTab relies on that to
        // send a tap with no action.
        msg.custom = custom;
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliverNotificationClick(msg);
    }

    private static String remainingOfFirstTask(FragmentActivity main) {
        ListView lv = MainScreens.visible(main, TaskDescFragment.class).getView().findViewById(R.id.lv);
        // An empty adapter gives "" instead of rendering row 0. Integer.parseInt would fail on it,
        // so the first test waits for at least one row before parsing.
        return lv.getAdapter().getCount() == 0 ? "" : ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvTaskRemainder)).getText().toString();
    }

    private static void take(String token, String defId) {
        // A nonzero result means the server refused the take, and the assertion stops the test
        // there.
        assertEquals(0, AppDriver.post("takeTask", "accessToken", token, "taskDefId", defId).getIntValue("result"));
    }

    private static String newDef(String name) {
        // Returns the id from the taskDef object of the admin reply. The name goes into the query
        // string as given, so callers pass only letters and digits.
        return JSON.parseObject(AppDriver.get("/admin/addTaskDef?name=" + name)).getJSONObject("taskDef").getString("id");
    }

    @Test
    public void newTaskPushOpensHomeAndReloadsTheTaskList() {
        tap(NotificationActions.NEW_TASK_PUBLISHED);
        // next(null) picks up the screen that the tap started, since no screen is open yet.
        FragmentActivity main = AppDriver.next(null);
        AppDriver.waitFor(() -> MainScreens.rows(MainScreens.visible(main, TaskDescFragment.class)) > 0);
        assertEquals("1000 TaskDescFragment", MainScreens.tabs(main));
        // The count shown on the first row before anyone else takes a task. For example, if it
        // shows 5, the wait below expects 4.
        int before = Integer.parseInt(remainingOfFirstTask(main));

        take(MainScreens.account("13800000101"), "D1"); // someone else takes the first task
        // The second tap reaches the screen that is already open. The wait passes only once the
        // row shows the count lowered by the other account's take, that is, after the list is
        // loaded again.
        tap(NotificationActions.NEW_TASK_PUBLISHED);
        AppDriver.waitFor(() -> String.valueOf(before - 1).equals(remainingOfFirstTask(main)));
        // The reload must not move the screen off the home tab.
        assertEquals("1000 TaskDescFragment", MainScreens.tabs(main));
    }

    private static List<String> titles(FragmentActivity main) {
        ListView lv = MainScreens.visible(main, TaskDescFragment.class).getView().findViewById(R.id.lv);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            titles.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void newTaskPushReloadsEveryLoadedPage() {
        // With whatever the server already holds, these ten definitions fill at least the first
        // page of ten rows.
        for (int i = 0; i < 10; i++) newDef("MainPage" + i);
        tap(NotificationActions.NEW_TASK_PUBLISHED);
        FragmentActivity main = AppDriver.next(null);
        ListView lv = MainScreens.visible(main, TaskDescFragment.class).getView().findViewById(R.id.lv);
        AppDriver.waitFor(() -> lv.getAdapter().getCount() == 10);
        lv.setSelection(9); // scrolled to the end: the next page loads
        AppDriver.waitFor(() -> lv.getAdapter().getCount() > 10);
        // Lets any late reply land before the titles are captured, so shown holds both loaded
        // pages.
        AppDriver.quiet();
        List<String> shown = titles(main);

        for (int i = 0; i < 5; i++) { // each reload shows the pages in the server's order
            // Five taps in a row: each reload of every loaded page must give the same titles in
            // the same order, with no duplicated or reordered second page.
            tap(NotificationActions.NEW_TASK_PUBLISHED);
            AppDriver.quiet();
            assertEquals(shown, titles(main));
        }

        for (int i = 0; i < 7; i++) newDef("MainPageMore" + i); // a third page on the server
        tap(NotificationActions.NEW_TASK_PUBLISHED);
        // Exactly twenty rows after the reload: the two pages it had loaded, even though the
        // server now holds more. The third page comes only on scrolling.
        AppDriver.waitFor(() -> lv.getAdapter().getCount() == 20);
        AppDriver.quiet();
        lv.setSelection(19); // scrolled to the end after the reload: the third page loads
        AppDriver.waitFor(() -> lv.getAdapter().getCount() > 20);
    }

    @Test
    public void taskChangedPushOpensMyTasksAndReloadsTheTasksInProgress() {
        // Tasks in progress belong to the logged-in account, so the test logs in before taking
        // one.
        AppDriver.loggedIn("13800000102", "pw123456");
        String token = LeTweeApp.getInstance().getAccessToken();
        take(token, newDef("MainPushA"));
        tap(NotificationActions.TASK_CHANGED);
        // Built through a controller from the started intent, unlike the other tests, so the test
        // can later cycle and destroy this screen.
        ActivityController<MainActivity_> c = Robolectric.buildActivity(MainActivity_.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        FragmentActivity main = c.get();
        AppDriver.waitFor(() -> MainScreens.rows(MainScreens.visible(main, TaskStateIngFragment.class)) == 1);
        assertEquals("0100 TasksFragment", MainScreens.tabs(main));
        main.findViewById(R.id.homeBtn).performClick(); // the click's action is not sent again on a return
        // Replays leaving the screen and coming back. After it the home tab chosen by the click
        // above must still be selected.
        c.pause().stop().restart().start().resume();
        AppDriver.idleFor(100);
        assertEquals("1000 TaskDescFragment", MainScreens.tabs(main));

        take(token, newDef("MainPushB"));
        tap(NotificationActions.TASK_CHANGED);
        // A tap while the screen is open on home must bring back the in-progress list with both
        // tasks taken so far.
        AppDriver.waitFor(() -> MainScreens.rows(MainScreens.visible(main, TaskStateIngFragment.class)) == 2);
        c.pause().stop().destroy(); // the closed screen leaves no receiver of the clicks behind
        // Checked after destroy, so any receiver the screen registered for the click broadcast and
        // left behind makes this fail.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(NotificationActions.BROADCAST_ACTION)));
    }

    @Test
    public void anyOtherPushOpensTheDefaultHomeTab() {
        AppDriver.loggedIn("13800000103", "pw123456");
        // A message with no action must open the home tab.
        tap(null);
        FragmentActivity main = AppDriver.next(null);
        AppDriver.idleFor(100);
        assertEquals("1000 TaskDescFragment", MainScreens.tabs(main));

        // Moving to my tasks first makes the next tap visible: an action that is not one of the
        // known ones must bring the open screen back to home.
        main.findViewById(R.id.taskHistoryBtn).performClick();
        AppDriver.idleFor(100);
        assertEquals("0100 TasksFragment", MainScreens.tabs(main));
        tap("somethingElse"); // while the screen is open
        AppDriver.idleFor(100);
        assertEquals("1000 TaskDescFragment", MainScreens.tabs(main));
    }
}
