package com.velriria.letwee.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;

import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.MainActivity_;
import com.velriria.letwee.fragment.LeQuanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {
    static { AppDriver.freshServer(); }

    private static FragmentActivity main() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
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
        MainScreens.account("13800000104");
        FragmentActivity main = main();
        assertEquals("1000 TaskDescFragment", MainScreens.tabs(main));
        assertEquals("0100 LoginFragment", click(main, R.id.taskHistoryBtn));

        ((EditText) main.findViewById(R.id.editTextUserName)).setText("13800000104");
        ((EditText) main.findViewById(R.id.editTextPassword)).setText("pw123456");
        main.findViewById(R.id.vLogin).performClick();
        AppDriver.waitFor(() -> MainScreens.tabs(main).equals("0100 TasksFragment"));
        assertTrue(AppDriver.screen(main).contains("进行中"));

        assertEquals("0010 LeQuanFragment", click(main, R.id.rankBtn));
        assertEquals("0001 UserInfoFragment", click(main, R.id.userBtn));
        assertEquals("0100 TasksFragment", click(main, R.id.taskHistoryBtn));
        assertEquals("1000 TaskDescFragment", click(main, R.id.homeBtn));

        main.onBackPressed();
        assertEquals("请再点击一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWarnsAgainAfterTwoSecondsAndWalksTheLeQuanPagesFirst() {
        FragmentActivity main = main();
        main.onBackPressed();
        AppDriver.idleFor(2000);
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("请再点击一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        AppDriver.idleFor(2000);

        click(main, R.id.rankBtn);
        WebView web = MainScreens.visible(main, LeQuanFragment.class).getView().findViewById(R.id.webBrowser);
        shadowOf(web).pushEntryToHistory(web.getUrl()); // the host's history: the index, then a page opened in it
        shadowOf(web).pushEntryToHistory(AppDriver.server() + "/backend/app/lequan/hotEvent");
        ShadowToast.reset();
        main.onBackPressed();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(web.canGoBack());
        main.onBackPressed();
        assertEquals("请再点击一次退出", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
