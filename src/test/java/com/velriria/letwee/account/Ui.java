package com.velriria.letwee.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.MainActivity_;
import com.velriria.letwee.configs.LeTweeApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        settle();
        return c;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the next toast shown (waiting for the server when needed). */
    static String tapToast(Activity a, int id) {
        int n = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        AppDriver.waitFor(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until no busy dialog is left: the replies to the requests made so far are in. */
    static void settle() {
        AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Asserts the activity started the given screen next and returns its intent. */
    static Intent started(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    /** Asks for an SMS code on a register or reset screen and types the code the server sent. */
    static void smsCode(Activity a, String phone) {
        type(a, R.id.editTextPhone, phone);
        a.findViewById(R.id.getVeriBtn).performClick();
        settle();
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
