package com.velriria.letwee.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velriria.letwee.AppDriver;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.vo.LoginResponse;
import com.velriria.letwee.vo.TaskDefListResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Requests through the app's own ServerManager, FastJsonRequest and request queue. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    static {
        AppDriver.freshServer();
    }

    private final Object[] reply = new Object[1];

    private <T> T call(String url, Class<T> type, Map<String, String> params) {
        reply[0] = null;
        LeTweeApp.getInstance().getMyRequestQueue().add(new FastJsonRequest<T>(url, type, params,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        reply[0] = response;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        reply[0] = error;
                    }
                }));
        AppDriver.waitFor(() -> reply[0] != null);
        assertTrue(String.valueOf(reply[0]), type.isInstance(reply[0]));
        return type.cast(reply[0]);
    }

    @Test
    public void loginGivesASessionOnlyForTheRightPassword() {
        AppDriver.loggedIn("13900000001", "secret1");
        LoginResponse ok = call(ServerManager.loginURL, LoginResponse.class,
                ServerManager.login(LeTweeApp.getInstance(), "13900000001", "secret1", "imei", ""));
        assertTrue(ok.isSuccessful());
        assertNotNull(ok.getAccessToken());
        assertNotNull(ok.getUid());

        LoginResponse wrong = call(ServerManager.loginURL, LoginResponse.class,
                ServerManager.login(LeTweeApp.getInstance(), "13900000001", "secret2", "imei", ""));
        assertFalse(wrong.isSuccessful());
        assertEquals("用户名或密码错误", wrong.getMsg());
    }

    @Test
    public void taskDefinitionsComeInPages() {
        for (int i = 0; i < 10; i++) {
            AppDriver.get("/admin/addTaskDef?name=paged" + i + "&reward=1&count=5&timeLimit=2");
        }
        TaskDefListResponse first = call(ServerManager.getTaskDefListURL, TaskDefListResponse.class,
                ServerManager.getTaskDefList(1));
        assertTrue(first.isSuccessful());
        assertEquals(10, first.getList().size());
        assertTrue(first.getTotalPageCount() >= 2);
        TaskDefListResponse second = call(ServerManager.getTaskDefListURL, TaskDefListResponse.class,
                ServerManager.getTaskDefList(2));
        assertFalse(second.getList().isEmpty());
        assertFalse(first.getList().get(0).getId().equals(second.getList().get(0).getId()));
    }
}
