/*
 * Checks the update flow. The main screen asks the server for its newest version and opens
 * UpdateActivity_ only when the offered version code is newer; UpdateService_ then downloads the
 * apk and hands it to the installer. The offered version comes from the system property
 * letwee.server.version. mainOffering sets it, builds the main screen inside awaitReply for
 * getNewestVersion, and launches whatever that screen started. runService creates the service with
 * a given intent and waits for a toast starting with the prefix that the finished and failed
 * toasts share.
 */
package com.velriria.letwee.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.MainActivity_;
import com.velriria.update.UpdateActivity_;
import com.velriria.update.UpdateService_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    static { AppDriver.freshServer(); }

    @After
    public void resetVersion() {
        AppDriver.quiet();
        // Cleared so that a version set by one test does not stay in effect for the next.
        System.clearProperty("letwee.server.version");
    }

    /** Opens the main screen with the server offering the given version code; the screen it opened, if any. */
    private static Activity mainOffering(int version) {
        System.setProperty("letwee.server.version", String.valueOf(version));
        // A one-element array lets the lambda store the built screen; a local variable could not
        // be assigned from inside it.
        Activity[] main = new Activity[1];
        MainScreens.awaitReply("getNewestVersion",
                () -> main[0] = Robolectric.buildActivity(MainActivity_.class).setup().get());
        Intent next = shadowOf(main[0]).getNextStartedActivity();
        // null means the main screen started nothing, which is how a version that is not newer
        // shows.
        return next == null ? null : AppDriver.launch(next);
    }

    /** Runs the service the screen started as the host would and waits for its closing toast. */
    private static UpdateService_ runService(Intent intent) {
        UpdateService_ service = Robolectric.buildService(UpdateService_.class, intent).create()
                .startCommand(0, 1).get();
        AppDriver.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载"));
        return service;
    }

    @Test
    public void newerVersionOffersUpdateAndSureDownloadsIt() throws Exception {
        // Version 1 opens nothing (see the next test) and version 2 opens the update screen.
        Activity update = mainOffering(2);
        assertTrue(update instanceof UpdateActivity_);
        update.findViewById(R.id.btnSure).performClick();
        assertTrue(update.isFinishing());
        Intent started = shadowOf(update).getNextStartedService();
        String url = started.getStringExtra("url");
        // The URL is built from the server address and the offered version code. For example,
        // version 7 gives /download/letwee-7.apk.
        assertEquals(AppDriver.server() + "/download/letwee-2.apk", url);

        UpdateService_ service = runService(started);
        // The file carries the last segment of the URL as its name and sits in the service's
        // external files directory.
        File apk = new File(service.getExternalFilesDir(null), "letwee-2.apk");
        assertEquals("下载完成：" + apk.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        try (InputStream in = new URL(url).openStream()) {
            // Compared against a fresh fetch of the same URL, so a partial or altered download
            // fails the test.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        Intent install = shadowOf(service).getNextStartedActivity(); // handed to the system installer
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void onlyANewerVersionIsOfferedAndTheVersionIsAskedEachTime() {
        // Version 1 is not newer, so nothing opens. The second call with 7 must ask the server
        // again and not reuse the first answer.
        assertNull(mainOffering(1));
        Activity update = mainOffering(7);
        assertTrue(update instanceof UpdateActivity_);
        assertEquals(AppDriver.server() + "/download/letwee-7.apk", update.getIntent().getStringExtra("url"));
    }

    @Test
    public void cancelClosesWithoutDownloading() {
        Activity update = mainOffering(3);
        update.findViewById(R.id.btnCancel).performClick();
        assertTrue(update.isFinishing());
        assertNull(shadowOf(update).getNextStartedService());
        assertEquals("取消下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadLeavesNoFileAndSaysSo() {
        // Built by hand, with no update screen involved. A download from the /gone/ path fails.
        Intent intent = new Intent().putExtra("url", AppDriver.server() + "/gone/letwee-9.apk");
        UpdateService_ service = runService(intent);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // No partial file may remain under the name the URL gives.
        assertFalse(new File(service.getExternalFilesDir(null), "letwee-9.apk").exists());
    }
}
