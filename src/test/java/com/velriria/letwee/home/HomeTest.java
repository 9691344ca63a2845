package com.velriria.letwee.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static { AppDriver.server(); }

    @Test
    public void explore() {
        for (int i = 0; i < 9; i++) AppDriver.get("/admin/addTaskDef?name=HomeDef" + i);
        Activity main = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
        ListView lv = main.findViewById(R.id.lv);
        ViewPager vp = main.findViewById(R.id.vp);
        AppDriver.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0 && vp.getAdapter().getCount() > 0);
        System.out.println(AppDriver.screen(main));
        System.out.println("dots " + ((ViewGroup) main.findViewById(R.id.layDots)).getChildCount() + " pages " + vp.getAdapter().getCount() + " children " + vp.getChildCount());
        System.out.println("rows " + lv.getAdapter().getCount() + " visible " + lv.getChildCount());
        lv.setSelection(lv.getAdapter().getCount() - 1);
        AppDriver.idleFor(100);
        AppDriver.waitFor(() -> lv.getAdapter().getCount() > 10);
        System.out.println("rows " + lv.getAdapter().getCount());
        System.out.println(AppDriver.screen(main));
    }
}
