package com.velriria.letwee.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.LoginActivity_;
import com.velriria.letwee.activity.MainActivity_;
import com.velriria.letwee.activity.WebViewActivity_;
import com.velriria.letwee.net.ServerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The LeQuan tab: its page, the links it handles, and back. */
@RunWith(RobolectricTestRunner.class)
public class LeQuanTest {
    static { AppDriver.freshServer(); }

    @After
    public void quiet() {
        AppDriver.quiet();
    }

    @Test
    public void theLeQuanTabShowsItsPageAndFollowsItsLinks() {
        Activity main = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
        main.findViewById(R.id.rankBtn).performClick();
        AppDriver.idleFor(0);
        WebView web = (WebView) main.findViewById(R.id.webBrowser);
        assertTrue(web.isShown());
        assertEquals(ServerManager.LEQUAN_INDEX, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(ServerManager.LEQUAN_INDEX); // what the engine records
        WebViewClient client = shadowOf(web).getWebViewClient(); // the page's links reach it
        // true means the client handled the link itself rather than letting the web view load it.
        assertTrue(client.shouldOverrideUrlLoading(web, ServerManager.HOT_EVENT_PAGE));
        Activity hot = AppDriver.next(main);
        assertEquals(WebViewActivity_.class, hot.getClass());
        assertEquals(ServerManager.HOT_EVENT_PAGE, shadowOf((WebView) hot.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(AppDriver.screen(hot).contains("看看大家在做什么"));

        // Not logged in yet, so the tasks link starts LoginActivity_ instead of switching tabs.
        client.shouldOverrideUrlLoading(web, "yongjin://tasks");
        assertEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppDriver.loggedIn("13700000101", "pw123456");
        // The same link once logged in hides the web view and selects home.
        client.shouldOverrideUrlLoading(web, "yongjin://tasks");
        AppDriver.idleFor(0);
        assertFalse(web.isShown());
        assertTrue(main.findViewById(R.id.homeBtn).isSelected());

        main.findViewById(R.id.rankBtn).performClick();
        AppDriver.idleFor(0);
        String other = AppDriver.server() + "/backend/app/invite/index";
        // A server page that the client routes nowhere else is loaded into the same web view.
        client.shouldOverrideUrlLoading(web, other);
        assertEquals(other, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(other);
        // With two history entries, the first back goes back once in the web view. The second back
        // has nothing left to go back to and shows the press-again toast without finishing. The
        // third back closes the screen.
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        main.onBackPressed();
        assertTrue(ShadowToast.showedToast("请再点击一次退出"));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
