/*
 * Robolectric tests for the forwarding web page that opens from an image on the home tab. When
 * logged out, the page sends the user to login and loads nothing. When logged in, it loads a
 * signed URL. The share button appears only on article links that carry query parameters, and
 * sharing to grid entry 1 credits one point once per article. Points are always read back from the
 * server's personal info, so the checks do not depend on what the page displays. The static block
 * resets through AppDriver.freshServer once, when the class loads.
 */
package com.velriria.letwee.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;

import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.LoginActivity_;
import com.velriria.letwee.activity.MainActivity_;
import com.velriria.letwee.activity.WzfWebViewActivity_;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.net.ServerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The micro-forward page: login first, the share button on article pages, the reward for Moments. */
@RunWith(RobolectricTestRunner.class)
public class MicroForwardTest {
    static { AppDriver.freshServer(); }

    @After
    public void quiet() {
        AppDriver.quiet();
    }

    private static WzfWebViewActivity_ openForward() {
        MainActivity_ main = HomeTest.home();
        main.findViewById(R.id.ivQTITwo).performClick();
        // AppDriver.next returns the activity that the home screen started from the image tap.
        return AppDriver.next(main);
    }

    /** A tap on a link of the shown page. */
    private static void follow(WzfWebViewActivity_ page, String url) {
        WebView web = page.findViewById(R.id.webView);
        // Calls the page's WebViewClient directly, as a tap on a link would, so the page's URL
        // rules run without a real load.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static String points() {
        LeTweeApp app = LeTweeApp.getInstance();
        // The balance is kept as a string so that it can be compared exactly and added to with
        // BigDecimal.
        return AppDriver.post("getPersonalInfo", "accessToken", app.getAccessToken(), "uid", app.getUid())
                .getJSONObject("personalInfo").getString("dianBalance");
    }

    /** Shares on the grid's platform (0 WeChat, 1 Moments) and lets the replies arrive. */
    private static void share(Button btn, int platform) {
        btn.performClick();
        // Lets the share dialog and its grid lay out before an entry is tapped.
        AppDriver.idleFor(100);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        grid.getChildAt(platform).performClick();
        AppDriver.quiet();
    }

    @Test
    public void loggedOutTheForwardPageSendsToLogin() {
        WzfWebViewActivity_ page = openForward();
        assertEquals(LoginActivity_.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // When logged out, the web view is never given a URL.
        assertNull(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void sharingAnArticleToMomentsPostsTheRewardOnce() {
        AppDriver.loggedIn("13500000021", "pw");
        String uid = LeTweeApp.getInstance().getUid();
        WzfWebViewActivity_ page = openForward();
        Uri signed = Uri.parse(page.getIntent().getStringExtra("url"));
        String ts = signed.getQueryParameter("timestamp");
        assertEquals(uid, signed.getQueryParameter("uid"));
        // The key is the MD5 hex of timestamp, then uid, then the fixed key string; the test
        // rebuilds it from the URL's own timestamp.
        assertEquals(ServerManager.md5Hex(ts + uid + "YOUR_WZF_TASK_KEY"), signed.getQueryParameter("key"));
        String opened = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(page.getIntent().getStringExtra("url"), opened);
        assertTrue(opened.startsWith(AppDriver.server() + "/"));
        // The first href on the served page gives an article link; the HTML-escaped ampersands are
        // restored before the link is followed.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]*)\"")
                .matcher(AppDriver.get(opened.substring(AppDriver.server().length())));
        assertTrue(link.find());
        String article = link.group(1).replace("&amp;", "&");
        Button btn = page.findViewById(R.id.vRight);
        // Before any article is opened, the share button is gone.
        assertEquals(View.GONE, btn.getVisibility());

        follow(page, article);
        assertEquals(View.VISIBLE, btn.getVisibility());
        String before = points();
        // Grid entry 0 leaves the balance unchanged and keeps the button, so a second share is
        // possible.
        share(btn, 0); // WeChat friends: no reward
        assertEquals(before, points());
        assertEquals(View.VISIBLE, btn.getVisibility());

        share(btn, 1);
        assertEquals("入账成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, btn.getVisibility());
        // BigDecimal keeps the server's scale; for example, "3.00" plus one gives "4.00", which
        // must equal the new balance string.
        assertEquals(new java.math.BigDecimal(before).add(java.math.BigDecimal.ONE).toString(), points());

        ShadowToast.reset();
        // The same article shared again credits nothing, and the button stays visible.
        follow(page, article); // the same article again: the server answers REPEAT
        share(btn, 1);
        assertFalse(ShadowToast.showedToast("入账成功"));
        assertEquals(View.VISIBLE, btn.getVisibility());
        assertEquals(new java.math.BigDecimal(before).add(java.math.BigDecimal.ONE).toString(), points());

        // Without a query string the link is treated as a plain page and the button goes.
        follow(page, article.substring(0, article.indexOf('?'))); // the article's own page
        assertEquals(View.GONE, btn.getVisibility());
        // A parameter with no "=" still counts, so the button shows.
        follow(page, article + "&from"); // a link with a parameter without "="
        assertEquals(View.VISIBLE, btn.getVisibility());
    }
}
