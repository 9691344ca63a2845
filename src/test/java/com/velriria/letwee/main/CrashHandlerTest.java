/*
 * Checks that the app installs CrashHandler as the default uncaught-exception handler. When a
 * thread dies, the handler logs the crash at error level under DebugTag, writes its log file on
 * external storage, and then passes the exception to the handler that was the default when init
 * ran. The test swaps in a recording handler before calling init, and resets the default
 * afterwards.
 */
package com.velriria.letwee.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import com.velriria.letwee.utils.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsLoggedThenHandedOn() throws InterruptedException {
        // Robolectric has created the application before the test, and that startup is expected to
        // have installed CrashHandler.
        Thread.UncaughtExceptionHandler atStart = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(atStart instanceof CrashHandler);
        // External storage is reported as mounted, so that the handler can write its log file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File log = new File(Environment.getExternalStorageDirectory(), "LetweeLogFile/Log.t");
        List<Throwable> handedOn = new ArrayList<>();
        List<Long> logOnDisk = new ArrayList<>();
        // The recording handler must be the default before init, so that init keeps it as the
        // handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            handedOn.add(e);
            logOnDisk.add(log.length());
        });
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication()); // as the app does at start

            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom in worker");
            }, "worker-1");
            worker.start();
            worker.join();

            assertEquals(1, handedOn.size());
            assertEquals("boom in worker", handedOn.get(0).getMessage());
            // The file length is read inside the recording handler, so a positive length shows the
            // file was written before the hand-off.
            assertTrue(logOnDisk.get(0) > 0); // the log was written before the crash was handed on
            String logged = "";
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DebugTag")) {
                // Joins only the error-level messages under DebugTag, so other log lines do not
                // change the prefix being checked.
                logged += item.type == Log.ERROR ? item.msg : "";
            }
            assertTrue(logged, logged.startsWith("崩溃 version 1.0, thread worker-1: java.lang.IllegalStateException: boom in worker"));
            assertTrue(logged, logged.contains("at com.velriria.letwee.main.CrashHandlerTest"));
        } finally {
            // Clearing the default first makes the second init keep null as the next handler, not
            // the recording lambda.
            Thread.setDefaultUncaughtExceptionHandler(null);
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        }
    }
}
