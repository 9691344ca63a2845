package com.velriria.letwee.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.LoginActivity_;
import com.velriria.letwee.configs.LeTweeApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static { AppDriver.server(); }

    @Before
    public void grant() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void loginScreen() {
        AppDriver.loggedIn("13600000001", "pw1");
        LeTweeApp.getInstance().setAccessToken("");
        LoginActivity_ a = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity_.class));
        System.out.println(AppDriver.screen(a));
        ((EditText) a.findViewById(R.id.editTextUserName)).setText("13600000001");
        ((EditText) a.findViewById(R.id.editTextPassword)).setText("pw1");
        a.findViewById(R.id.vLogin).performClick();
        AppDriver.waitFor(a::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(LeTweeApp.getInstance().isLogined());
    }
}
