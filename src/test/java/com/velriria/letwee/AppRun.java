package com.velriria.letwee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.velriria.letwee.activity.MainLoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. Starts the app from its launcher in Robolectric against
 * the server replacement named by -Dletwee.server and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // the host's part: a location fix
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Activity splash = Robolectric.buildActivity(MainLoadingActivity.class).setup().get();
        System.out.println(AppDriver.screen(splash));
        AppDriver.idleFor(2000);
        Activity guide = AppDriver.next(splash);
        System.out.println(AppDriver.screen(guide));
        AppDriver.idleFor(0);
        guide.findViewById(R.id.vStart).performClick();
        Activity main = AppDriver.next(guide);
        AppDriver.quiet();
        System.out.println(AppDriver.screen(main));
    }
}
