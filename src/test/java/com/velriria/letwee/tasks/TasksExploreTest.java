package com.velriria.letwee.tasks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.MainActivity;
import com.velriria.letwee.activity.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TasksExploreTest {
    static { AppDriver.server(); }

    @Test
    public void explore() {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23); fix.setLongitude(121.47); fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", fix);
        AppDriver.loggedIn("13700000001", "pw123456");
        MainActivity main = AppDriver.launch(new Intent(app, MainActivity_.class));
        long end = System.currentTimeMillis() + 2000;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
        System.out.println(AppDriver.screen(main));
        main.findViewById(R.id.taskHistoryBtn).performClick();
        long end2 = System.currentTimeMillis() + 2000;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end2);
        System.out.println(AppDriver.screen(main));
    }
}
