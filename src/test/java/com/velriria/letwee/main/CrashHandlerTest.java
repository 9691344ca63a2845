package com.velriria.letwee.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.velriria.letwee.utils.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsLoggedThenHandedOn() throws InterruptedException {
        Thread.UncaughtExceptionHandler atStart = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(atStart instanceof CrashHandler);
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication()); // as the app does at start
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication()); // again: still hands on only once
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom in worker");
            }, "worker-1");
            worker.start();
            worker.join();

            assertEquals(1, handedOn.size());
            assertEquals("boom in worker", handedOn.get(0).getMessage());
            String logged = "";
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DebugTag")) {
                logged += item.type == Log.ERROR ? item.msg : "";
            }
            assertTrue(logged, logged.startsWith("崩溃 version 1.0, thread worker-1: java.lang.IllegalStateException: boom in worker"));
            assertTrue(logged, logged.contains("at com.velriria.letwee.main.CrashHandlerTest"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        }
    }
}
