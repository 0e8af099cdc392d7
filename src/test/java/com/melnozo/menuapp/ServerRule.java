package com.melnozo.menuapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import server.ApiServer;

/** Starts the server stand-in for a test class and points the app at it; waits for answers on the main looper. */
public class ServerRule extends ExternalResource {
    public ApiServer server;

    @Override
    protected void before() {
        server = ApiServer.start(0);
        System.setProperty("menuapp.server", server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("menuapp.server");
        server.stop();
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the main looper for a while, so that answers of the stand-in are handled. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end);
    }

    /** Runs the main looper until the condition holds (answers from the stand-in arrive on other threads). */
    public static boolean await(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
