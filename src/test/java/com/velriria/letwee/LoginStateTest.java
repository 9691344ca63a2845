package com.velriria.letwee;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.utils.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {

    @Test
    public void loginStateFollowsTheStoredToken() {
        LeTweeApp app = LeTweeApp.getInstance();
        assertFalse(app.isLogined());
        app.setAccessToken("token");
        assertTrue(app.isLogined());
        app.setAccessToken("");
        assertFalse(app.isLogined());
    }

    @Test
    public void phoneNumbersAreElevenDigitsStartingWithOne() {
        assertTrue(TextUtils.isMobileNO("13800000000"));
        assertFalse(TextUtils.isMobileNO("23800000000"));
        assertFalse(TextUtils.isMobileNO("1380000000"));
        assertFalse(TextUtils.isMobileNO(""));
    }
}
