/*
 * Checks that the main screen's four bottom buttons select exactly one tab each and show its
 * fragment, and that pressing back twice in quick succession closes the activity.
 */
package com.velriria.letwee.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.MainActivity_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {
    static { AppDriver.freshServer(); }

    @After
    public void quiet() {
        AppDriver.quiet();
    }

    private static FragmentActivity main() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Lets the first tab's fragment attach before the tab string is read.
        AppDriver.idleFor(100);
        return main;
    }

    private static String click(FragmentActivity main, int button) {
        main.findViewById(button).performClick();
        AppDriver.idleFor(100);
        return MainScreens.tabs(main);
    }

    @Test
    public void bottomButtonsSwitchTabsAndBackTwiceExits() {
        FragmentActivity main = main();
        // Four selection flags, in the order home, my tasks, LeQuan, me, followed by the simple
        // names of the visible fragments.
        assertEquals("1000 TaskDescFragment", MainScreens.tabs(main));
        // Logged out, the my-tasks tab shows the login fragment.
        assertEquals("0100 LoginFragment", click(main, R.id.taskHistoryBtn));
        assertEquals("0010 LeQuanFragment", click(main, R.id.rankBtn));
        assertEquals("0001 UserInfoFragment", click(main, R.id.userBtn));
        assertEquals("1000 TaskDescFragment", click(main, R.id.homeBtn));

        main.onBackPressed();
        // The first back press is more than two seconds old, so the next press warns again instead
        // of closing.
        AppDriver.idleFor(2000); // a second back after two seconds warns again
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("请再点击一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // A second press right after the warning closes the activity.
        assertTrue(main.isFinishing());
    }
}
