package com.pelritor.pluralisticmediation;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.task.model.User;
import com.pelritor.pluralisticmediation.task.util.SPUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend replacement once per test JVM, points the app at it, and waits on the app's calls. */
public final class TestBackend {
    private static backend.Server server;

    /** Called before each test: resets the framework singletons that outlive a test, and starts the backend. */
    public static backend.Server start() {
        try {
            // FileProvider caches its roots statically, and each test has its own storage folder.
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Glide is a singleton too: each test gets one bound to its own application.
        com.bumptech.glide.Glide.tearDown();
        for (String path : answered) http().removeContext(path);
        answered.clear();
        return server();
    }

    private static final java.util.List<String> answered = new java.util.ArrayList<>();

    /**
     * Until the next test starts, the backend answers path (and every path that begins with it) with
     * reply; a null reply drops the connection unanswered, as a failed network does.
     */
    public static void answer(String path, String reply) {
        http().createContext(path, ex -> {
            if (reply != null) {
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
            }
            ex.close();
        });
        answered.add(path);
    }

    private static com.sun.net.httpserver.HttpServer http() {
        try {
            java.lang.reflect.Field http = backend.Server.class.getDeclaredField("http");
            http.setAccessible(true);
            return (com.sun.net.httpserver.HttpServer) http.get(server());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized backend.Server server() {
        if (server == null) {
            try {
                server = backend.Server.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("mediation.server", "http://127.0.0.1:" + server.port());
        }
        return server;
    }

    /** Logs a seeded account in on the backend and saves the user as LoginActivity does. */
    public static User login(String mobile) {
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("password", "123456");
        User user = JSON.parseObject(call("/api/user/login", body.toJSONString())).getObject("data", User.class);
        SPUtils.setObject(RuntimeEnvironment.getApplication(), "user", user);
        return user;
    }

    /** One POST of a JSON body to the backend, as a second device would send it; returns the reply. */
    public static String call(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            User user = SPUtils.getObject(RuntimeEnvironment.getApplication(), "user", User.class);
            if (user != null) c.setRequestProperty("token", user.getToken());
            try (OutputStream o = c.getOutputStream()) {
                o.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 张明 files a case (the body of case/add) and gets back its id. */
    public static String file(String caseJson) {
        login("13800000001");
        ok("/api/case/add", caseJson);
        return JSON.parseObject(call("/api/case/list", "{\"status\":\"applying\"}")).getJSONArray("data").getJSONObject(0).getString("id");
    }

    /** The site admin sends the case to organisation 1, its leader gives it to 王丽, and she accepts it and stays logged in. */
    public static void takeOn(String caseId) {
        login("13800000005");
        ok("/api/case/audit/organ", "{\"id\":\"" + caseId + "\",\"organ_id\":\"1\"}");
        login("13800000004");
        ok("/api/case/distribute/mediator", "{\"id\":\"" + caseId + "\",\"mediator_id\":\"3\"}");
        login("13800000003");
        ok("/api/case/accept", "{\"id\":\"" + caseId + "\"}");
    }

    /** A call that must answer "200"; gives back the reply. */
    public static String ok(String path, String json) {
        String reply = call(path, json);
        assertEquals(path + ": " + reply, "200", JSON.parseObject(reply).getString("code"));
        return reply;
    }

    /** Runs the main looper until the condition holds (the app's calls answer on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The text of the first page of the PDF shown in root, read off the page the pager draws. */
    public static String pdfPage(android.view.ViewGroup root) {
        waitFor(() -> root.getChildCount() > 0 && root.getChildAt(0) instanceof android.support.v4.view.ViewPager
                && ((android.view.ViewGroup) root.getChildAt(0)).getChildCount() > 0);
        return String.valueOf(((android.view.ViewGroup) root.getChildAt(0)).getChildAt(0).getContentDescription());
    }

    private TestBackend() {
    }
}
