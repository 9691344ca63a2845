package com.velriria.letwee.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.velriria.letwee.AppDriver;
import com.velriria.letwee.R;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.net.volley.MyRequestQueue;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/** Reading the main screen in this package's tests. */
final class MainScreens {

    /** The selected bottom buttons (home, my tasks, LeQuan, me as 1/0) and the visible tab fragments. */
    static String tabs(FragmentActivity main) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[] {R.id.homeBtn, R.id.taskHistoryBtn, R.id.rankBtn, R.id.userBtn}) {
            sb.append(main.findViewById(id).isSelected() ? '1' : '0');
        }
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                sb.append(' ').append(f.getClass().getSimpleName().replace("_", ""));
            }
        }
        return sb.toString();
    }

    /** The visible fragment of the given type, or among its child fragments. */
    static Fragment visible(FragmentActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isVisible()) continue;
            if (type.isInstance(f)) return f;
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c)) return c;
            }
        }
        return null;
    }

    /** Rows of the fragment's list (R.id.lv), -1 while it has none. */
    static int rows(Fragment f) {
        ListView lv = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv);
        return lv == null || lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    /** Idles the main looper until the app's reply to the given server method has been handled. */
    static void awaitReply(String method, Runnable start) {
        AtomicBoolean done = new AtomicBoolean();
        RequestQueue.RequestFinishedListener<Object> listener = r -> done.compareAndSet(false, r.getUrl().endsWith("/" + method));
        RequestQueue queue;
        try {
            Field f = MyRequestQueue.class.getDeclaredField("mQueue");
            f.setAccessible(true);
            queue = (RequestQueue) f.get(LeTweeApp.getInstance().getMyRequestQueue());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        queue.addRequestFinishedListener(listener);
        try {
            start.run();
            AppDriver.waitFor(done::get);
        } finally {
            queue.removeRequestFinishedListener(listener);
        }
    }

    /** Registers phone on the server, logs it in there and returns its access token (the app stays logged out). */
    static String account(String phone) {
        String smsId = AppDriver.post("getSmsVerifyCode", "phone", phone).getString("smsId");
        AppDriver.post("register", "cnName", "Tester", "userName", phone, "password", "pw123456", "smsId", smsId,
                "code", AppDriver.get("/admin/sms?phone=" + phone));
        return AppDriver.post("login", "userName", phone, "password", "pw123456").getString("accessToken");
    }

    private MainScreens() {
    }
}
