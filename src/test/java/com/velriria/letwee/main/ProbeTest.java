package com.velriria.letwee.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.MainActivity_;
import com.velriria.update.UpdateService_;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    static { AppDriver.server(); }

    @Test
    public void probe() throws Exception {
        System.out.println("HANDLER " + Thread.getDefaultUncaughtExceptionHandler());
        System.setProperty("letwee.server.version", "2");
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        AppDriver.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity up = AppDriver.next(main);
        System.out.println(AppDriver.screen(up));
        up.findViewById(R.id.btnSure).performClick();
        Intent si = shadowOf(up).getNextStartedService();
        System.out.println("SERVICE " + si + " " + si.getExtras() + " finishing " + up.isFinishing());
        UpdateService_ s = Robolectric.buildService(UpdateService_.class, si).create().startCommand(0, 1).get();
        long end = System.currentTimeMillis() + 3000;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("FILES " + java.util.Arrays.toString(s.getExternalFilesDir(null).listFiles()));
        System.out.println(AppDriver.screen(main));
        main.findViewById(R.id.taskHistoryBtn).performClick();
        AppDriver.idleFor(100);
        System.out.println(AppDriver.screen(main));
        UMessage m = new UMessage();
        m.custom = "taskChanged";
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliverNotificationClick(m);
        Activity m2 = AppDriver.next(null);
        AppDriver.idleFor(100);
        System.out.println(m2.getIntent() + " " + AppDriver.screen(m2));
    }
}
