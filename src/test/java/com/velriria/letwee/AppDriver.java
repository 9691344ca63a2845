package com.velriria.letwee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.net.volley.MyRequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import stubs.server.LetweeServer;

/** Drives the app in Robolectric as its host would, against the server replacement. */
public final class AppDriver {

    private static String server;
    private static HttpServer running;

    /** The server replacement's address; it starts on the first call. */
    public static synchronized String server() {
        if (server == null) {
            freshServer();
        }
        return server;
    }

    /**
     * Starts the server replacement with fresh state on a free loopback port, or on the same port
     * as before (ServerManager keeps the address it first read), and points the app's
     * letwee.server setting at it. Each test class calls it first, so no class sees another's data.
     */
    public static synchronized void freshServer() {
        try {
            int port = 0;
            if (running != null) {
                port = running.getAddress().getPort();
                running.stop(0);
            }
            running = LetweeServer.start(port);
            server = "http://localhost:" + running.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("letwee.server", server);
    }

    /** A GET to the server replacement, e.g. an /admin/ call; the body as text. */
    public static String get(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server() + pathAndQuery).openConnection();
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return s.useDelimiter("\\A").hasNext() ? s.next() : "";
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A form POST to one of the server's app methods; the reply parsed. */
    public static JSONObject post(String method, String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server() + "/backend/app/" + method).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.toString().getBytes("UTF-8"));
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return JSON.parseObject(s.useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers an account on the server (code from its SMS console) and logs the app in with it. */
    public static void loggedIn(String phone, String password) {
        String smsId = post("getSmsVerifyCode", "phone", phone).getString("smsId");
        post("register", "cnName", "Tester", "userName", phone, "password", password, "smsId", smsId,
                "code", get("/admin/sms?phone=" + phone));
        JSONObject login = post("login", "userName", phone, "password", password);
        LeTweeApp app = LeTweeApp.getInstance();
        app.setUserName(phone);
        app.setAccessToken(login.getString("accessToken"));
        app.setUid(login.getString("uid"));
    }

    /** Runs the main looper until the condition holds (network replies arrive through it). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until every request the app queued has been answered and its reply handled. */
    public static void quiet() {
        waitFor(() -> {
            int inFlight = 0;
            for (Field f : MyRequestQueue.class.getDeclaredFields()) {
                f.setAccessible(true);
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == RequestQueue.class && f.get(null) != null) {
                    Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
                    current.setAccessible(true);
                    Set<?> requests = (Set<?>) current.get(f.get(null));
                    synchronized (requests) {
                        inFlight += requests.size();
                    }
                }
            }
            return inFlight == 0;
        });
    }

    /** Runs the steps while the server answers the app method with HTTP 500, as a failing network would. */
    public static void whileFailing(String method, Runnable steps) {
        HttpContext failing = running.createContext("/backend/app/" + method, exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        try {
            steps.run();
        } finally {
            running.removeContext(failing);
        }
    }

    /** Lets the main looper's clock run, e.g. past the splash delay. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts, shows and resumes the activity that the given intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the given one started (or the application, when from is null), launched. */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = from == null
                ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return launch(intent);
    }

    /** What a person sees: the text of every shown text view, one line each, with its id. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        dump(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        String id = v.getId() > 0 && v.getResources() != null ? idName(v) : "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(id).append(": ").append(((TextView) v).getText()).append('\n');
        } else if (v instanceof AbsListView) {
            sb.append("  ").append(id).append(": list of ")
                    .append(((AbsListView) v).getAdapter() == null ? 0 : ((AbsListView) v).getAdapter().getCount())
                    .append(" rows\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private AppDriver() {
    }
}
