package com.velriria.letwee.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.MainActivity_;
import com.velriria.letwee.configs.LeTweeApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Small steps of the account tests: what a user opens, types, taps and reads. */
final class Ui {

    static <T extends Activity> T open(Class<T> screen) {
        return AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The main screen on its 4th tab, the user centre. */
    static ActivityController<MainActivity_> userCentre() {
        ActivityController<MainActivity_> c = Robolectric.buildActivity(MainActivity_.class).setup();
        c.get().findViewById(R.id.userBtn).performClick();
        AppDriver.idleFor(0);
        AppDriver.quiet();
        return c;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the first toast it leads to other than the busy one (waiting for the server when needed). */
    static String tapToast(Activity a, int id) {
        int n = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        String[] text = new String[1];
        AppDriver.waitFor(() -> {
            List<Toast> shown = shadowOf(a.getApplication()).getShownToasts();
            for (Toast t : shown.subList(n, shown.size())) {
                text[0] = ReflectionHelpers.getField(Shadow.extract(t), "text");
                if (!"加载中...".equals(text[0])) return true;
            }
            return false;
        });
        return text[0];
    }

    /** Waits until the activity starts a screen, asserts it is the given one and returns its intent. */
    static Intent started(Activity a, Class<?> screen) {
        AppDriver.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    /** Asks for an SMS code on a register or reset screen and types the code the server sent. */
    static void smsCode(Activity a, String phone) {
        type(a, R.id.editTextPhone, phone);
        a.findViewById(R.id.getVeriBtn).performClick();
        AppDriver.quiet();
        type(a, R.id.editTextVerifyCode, AppDriver.get("/admin/sms?phone=" + phone));
    }

    /** Gives the logged-in account a reward: a task of its own taken, submitted and passed. */
    static void earn(String reward) {
        String token = LeTweeApp.getInstance().getAccessToken();
        String def = JSON.parseObject(AppDriver.get("/admin/addTaskDef?name=acct&count=1&reward=" + reward))
                .getJSONObject("taskDef").getString("id");
        AppDriver.post("takeTask", "accessToken", token, "taskDefId", def);
        String task = AppDriver.post("getTaskList", "accessToken", token, "state", "1")
                .getJSONArray("list").getJSONObject(0).getString("id");
        AppDriver.post("submitTask", "accessToken", token, "taskId", task);
        AppDriver.get("/admin/review?pass=1&taskId=" + task);
    }

    private Ui() {
    }
}
