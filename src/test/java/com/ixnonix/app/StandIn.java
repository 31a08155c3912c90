package com.ixnonix.app;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** The stand-in server for the tests: one per run, with the address setting pointed at it. */
public class StandIn {
    private static StandInServer server;

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(0, new File("src/main/assets"));
            System.setProperty("ixnonix.server", server.address());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (the app's server calls run on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
