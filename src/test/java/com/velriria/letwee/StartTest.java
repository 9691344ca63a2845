/*
 * Drives the app's start with Robolectric against a fresh test server. splashThenNext builds the
 * splash screen, checks when it finishes and returns whatever screen it started, and both starts
 * in the test go through it. The first start must reach the guide, whose start button leads to the
 * main screen. A later start must skip the guide, and pressing back on the splash must stop it
 * from opening anything.
 */
package com.velriria.letwee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.velriria.letwee.activity.CGuideActivity;
import com.velriria.letwee.activity.MainActivity_;
import com.velriria.letwee.activity.MainLoadingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: splash, the guide on the first start of a version, the main screen on home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static {
        // Runs once when the class is loaded, before any test method.
        AppDriver.freshServer();
    }

    @After
    public void quiet() {
        AppDriver.quiet();
    }

    private Activity splashThenNext() {
        Activity splash = Robolectric.buildActivity(MainLoadingActivity.class).setup().get();
        // Idling 1900 ms and then 100 ms more brackets the splash delay: the splash must still be
        // open just before 2000 ms and finishing at 2000 ms.
        AppDriver.idleFor(1900);
        assertTrue(!splash.isFinishing());
        AppDriver.idleFor(100);
        assertTrue(splash.isFinishing());
        return AppDriver.next(splash);
    }

    @Test
    public void firstStartShowsTheGuideThenLaterStartsGoStraightToTheHomeTab() {
        Activity guide = splashThenNext();
        assertTrue(guide instanceof CGuideActivity);
        guide.findViewById(R.id.vStart).performClick();
        Activity main = AppDriver.next(guide);
        assertTrue(main instanceof MainActivity_);
        assertTrue(main.findViewById(R.id.homeBtn).isSelected());
        for (int id : new int[] {R.id.homeBtn, R.id.taskHistoryBtn, R.id.rankBtn, R.id.userBtn}) {
            assertTrue(main.findViewById(id).isShown());
        }
        ListView list = main.findViewById(R.id.lv);
        // The home list fills only after the server replies, so the test waits for a first row
        // instead of reading the list at once.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // This second start runs in the same test, after the guide was passed, and must go
        // straight to the main screen.
        Activity again = splashThenNext();
        assertEquals(MainActivity_.class, again.getClass());

        ActivityController<MainLoadingActivity> left = Robolectric.buildActivity(MainLoadingActivity.class).setup();
        left.get().onBackPressed(); // back on the splash: nothing opens after the delay
        left.pause().stop().destroy();
        AppDriver.idleFor(2000);
        // The check reads the destroyed splash's own started activities, so any start it made
        // after the 2000 ms would show here.
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
