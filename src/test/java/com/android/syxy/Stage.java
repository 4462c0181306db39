package com.android.syxy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.syxy.globalconstant.GlobalConstant;
import com.android.syxy.ui.MainActivity;
import com.android.syxy.utils.CacheUtils;
import com.android.syxy.utils.JpushDao;
import com.android.syxy.widget.SignInStatus;
import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The host's part for the tests: the backend stand-in (one per sandbox, its store reset for each
 * test, the proxy pointed at it), a logged-out start, and waiting while the main looper runs.
 */
public final class Stage {
    private static Backend backend;

    private Stage() {
    }

    /** A fresh store, a fresh image loader and a logged-out app without push tags; returns the backend. */
    public static Backend fresh() {
        try {
            if (backend == null) {
                backend = new Backend();
                backend.startAsProxy();
            } else {
                backend.store.reset();
                backend.failing.clear();
                Backend.pointProxyAt(backend.port());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        GlobalConstant.USER_ID = null;
        SignInStatus.changeStatus(false);
        // the push tags' table outlives a test, as the app's database does
        JpushDao.getJpushDao().removeAllKey();
        // Glide keeps the previous test's application and its unfinished loads
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        return backend;
    }

    /** Adds a row of the given keys and values to a table of the store. */
    public static void add(String table, String... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        backend.store.table(table).add(row);
    }

    /** Logs a seeded user in the way the app keeps a login. */
    public static void loginAs(String userid) {
        GlobalConstant.USER_ID = userid;
        CacheUtils.putString(SyxyApplication.getInstance(), "userid", userid);
        SignInStatus.changeStatus(true);
    }

    /**
     * Runs the main looper until the condition holds (15 s at most), moving its clock on 20 ms a
     * round so that delayed hand-overs (Picasso's, timers) come due.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Makes an action answer HTTP 500 with an empty body, as a failing server does. */
    public static void failing(String action) {
        backend.failing.add(action);
    }

    /** Runs the main looper for a second, long enough for an answer to come back and be handled. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the main screen and taps a tab's label, as a user does. */
    public static MainActivity tab(int label) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, label);
        return activity;
    }

    /** The next activity the given one started, or null. */
    public static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
